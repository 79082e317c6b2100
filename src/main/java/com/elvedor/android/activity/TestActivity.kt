/*
 * Provides a manual test screen for live-room features. It shows the current user id and pre-fills
 * the room id saved in preferences. Three buttons enter a live room, open a multi-gift dialog, or
 * open a profile page for the entered id. Each button repeats the same check: it accepts only text
 * that parses as a Long, and otherwise shows a toast and does nothing.
 */
package com.elvedor.android.activity

import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView

import com.welnotix.android.activity.mobile.room.controller.RoomUnitManager
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.widget.dialog.RoomGiftDialog.OnComboListener
import com.welnotix.android.widget.dialog.RoomMultipleGiftDialog
import com.elvedor.android.base.LocalActivity
import com.zallevan.android.R

class TestActivity : LocalActivity() {
    /**
     * Created once in initViews and reused by every tap of the send-gift button. It is null until
     * then, hence the safe calls.
     */
    var mRoomMultipleGiftDialog: RoomMultipleGiftDialog? = null
    override fun getLayoutId(): Int {
        return R.layout.pp_test
    }


    override fun initViews() {
        // RoomUnitManager is initialised and given the gift track container before the dialog can
        // be opened.
        RoomUnitManager.init(this)
        RoomUnitManager.addGiftTrack(findViewById(R.id.layoutRoomGift))
        val userId=UserUtils.getUserId()
        LiveCommonData.setGiftEffectOn(true)
        findViewById<TextView>(R.id.tev_id).text="本账号ID:"+userId
        mRoomMultipleGiftDialog = RoomMultipleGiftDialog(this)
        // Tapping the dialog's gift button sends through the same dialog with true. Combo show and
        // hide events are ignored.
        mRoomMultipleGiftDialog?.comBoListener = object : OnComboListener {
            override fun clickGiftButton() {
                mRoomMultipleGiftDialog?.sendGift(true)
            }

            override fun showCombo(show: Boolean) {

            }
        }
        // Falls back to "0" when no id was saved. That value still parses as a Long, so it passes
        // the button checks.
        val roomId =Preferences.getPreferences().getString("room_id","0")
        val mEditID=findViewById<EditText>(R.id.edit_id)
        mEditID.setText(roomId)
        findViewById<TextView>(R.id.tev_start).setOnClickListener {
            val mRoomId=mEditID.text.toString()
            // Example: "" or "abc" shows the toast and returns, while "123" passes. A number
            // beyond Long range also fails, because toLongOrNull gives null for it.
            if(TextUtils.isEmpty(mRoomId) || mRoomId.toLongOrNull()==null){
                PromptUtils.showToast("请输入邀请人ID")
                return@setOnClickListener
            }
            Preferences.currentEditor().putString("room_id",mRoomId)
            startActivity(Intent(this,PPLiveActivity::class.java).apply {
                // The input must be digits within Long range. The check above returns early
                // otherwise.
                putExtra("EXTRA_INVITE_ID",mRoomId.toLong())
                putExtra("EXTRA_USER_ACTIVE",true)
                putExtra("EXTRA_SYSTEM_PROXY",false) })
        }
        findViewById<TextView>(R.id.tev_send_gift).setOnClickListener {
            val mRoomId=mEditID.text.toString()
            if(TextUtils.isEmpty(mRoomId) || mRoomId.toLongOrNull()==null){
                PromptUtils.showToast("请输入邀请人ID")
                return@setOnClickListener
            }
            // The owner id comes from the input, while the nick name and star id are fixed. All of
            // them, and the show flag, are set before show() is called.
            LiveCommonData.setRoomOwnerId(mRoomId.toLong())
            LiveCommonData.setStarNickName("kkkk")
            LiveCommonData.setStarId(20889931)
            ShowConfig.setShowFlag(false)
            mRoomMultipleGiftDialog?.show()
        }
        // The safe call lets the screen run even when this button is missing from the layout.
        findViewById<TextView>(R.id.tev_person_info)?.setOnClickListener {
            val mRoomId=mEditID.text.toString()
            if(TextUtils.isEmpty(mRoomId) || mRoomId.toLongOrNull()==null){
                PromptUtils.showToast("请输入邀请人ID")
                return@setOnClickListener
            }
            // PersonInfoActivity reads the ids as a list of strings
            startActivity(Intent(this,PersonInfoActivity::class.java).apply {
                // Passing the text through toLong normalises it, so "007" is sent as "7".
                putStringArrayListExtra("EXTRA_USER_ID", arrayListOf(mRoomId.toLong().toString()))
            })
        }


    }
}
