/*
 * Shows a centred dialog with a star's avatar that offers to jump to that star's room. When the
 * current room already belongs to that star, jumping instead asks for the gift dialog to be
 * opened. bindStarInfo must be called for the jump button to do anything; the other button only
 * closes the dialog.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.cloudapi.result.LianMaiInviteResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.widget.common.RoundImageView
import com.zallevan.android.R

/**
 * Desc: PK 跳转直播间弹窗
 */
class PkJumpRoomDialog(context: Context?) : BaseDialog(context, R.layout.dialog_pk_jump_room, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER) {


    init {
        findViewById<TextView>(R.id.tvNoJump).setOnClickListener { dismiss() }
        setCancelable(true)
    }


    fun bindStarInfo(info: LianMaiInviteResult.Data?) {
        // With null info, tvJump gets no listener, so tapping it does nothing.
        if (info == null) return
        info.let {
            ImageUtils.loadUrlWithMaxSize(findViewById<RoundImageView>(R.id.rivHead),it.pic_url,R.drawable.default_room_user)
            findViewById<TextView>(R.id.tvJump).setOnClickListener {
                // This compares the current room's owner with the star in info.
                if (LiveCommonData.getOwnerId() != info.star_id){
                    if (LiveCommonData.isOwnerMe()){
                        // the owner stays in the room and the dialog stays open
                        return@setOnClickListener
                    }else {
                        // info.star_id is sent as both room_id and star_id, and the current room's
                        // star id goes along as pre_room_id.
                        context.startActivity(Intent(context, BroadCastRoomActivity::class.java).apply {
                            putExtra("room_id", info.star_id)
                            putExtra("star_id", info.star_id)
                            putExtra ("pre_room_id",LiveCommonData.getStarId())
                        })
                    }
                }else{
                    // In the star's own room, viewers get the gift dialog notification, while the
                    // owner only sees the dialog close.
                    if (!LiveCommonData.isOwnerMe()) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GIFT_DIALOG)
                    }
                }
                dismiss()
            }
        }


    }
}
