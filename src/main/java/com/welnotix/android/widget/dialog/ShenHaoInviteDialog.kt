/*
 * Builds and shows an invite dialog from Message.BigrInviteInfo, with a greeting, an invite text
 * with two bold parts, and agree and cancel buttons.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.widget.ImageView
import android.widget.TextView

import com.welnotix.android.activity.mobile.room.BIGR_INVITE_VIDEO
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.util.StringUtils
import com.zallevan.android.R

class ShenHaoInviteDialog constructor(context: Context?, layoutResID: Int = R
        .layout.layout_shenhao_invite_dialog) : BaseDialog(context, layoutResID) {
    /**
     * Each call rewrites the texts and replaces both click handlers, then shows the dialog and
     * returns it; a null listener still lets the button dismiss the dialog.
     */
    fun showInvite(data: Message.BigrInviteInfo,
                   cancelListener: DialogInterface.OnClickListener? = null,
                   agreeListener: DialogInterface.OnClickListener? = null): ShenHaoInviteDialog {
        // 设置昵称
        findViewById<TextView>(R.id.tvNickName)?.let {
            it.text = "Dear" + UserUtils.getUserInfoResult().data.nickName
        }

        val nickname = StringUtils.truncate(data.bigr_nickname, 8)
        var invite = "神豪 $nickname"
        invite += ("\n邀请您到 专属神豪厅\n" + if (data
                .invite_type == BIGR_INVITE_VIDEO) "视频互动" else "语音连麦")
        invite += "，是否接受邀请？"

        // nickname.length + 3, nickname.length + 3+ 5 分别是两粗体文本开始的位置
        val spannableString = SpannableString(invite)
        // The offsets count from the 3-character prefix and use the truncated nickname's length.
        // For a 3-character nickname, the first bold span runs from 2 to 6, covering the space and
        // the nickname. The second runs from 11 to 17, covering the six characters from the space
        // after 邀请您到.
        spannableString.setSpan(StyleSpan(Typeface.BOLD),
                2, nickname.length + 3, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(StyleSpan(Typeface.BOLD),
                nickname.length + 3 + 5, nickname.length + 3 + 11, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE)

        val tvInviteInfo = findViewById<TextView>(R.id.tvInviteInfo)
        tvInviteInfo.text = spannableString


        findViewById<ImageView>(R.id.imgAgree).setOnClickListener {
            // Agree reports which = 0 and cancel reports 1, and the dialog is dismissed after the
            // listener returns.
            agreeListener?.onClick(this, 0)
            dismiss()
        }
        findViewById<ImageView>(R.id.imgCancel).setOnClickListener {
            cancelListener?.onClick(this, 1)
            dismiss()
        }

        show()
        return this
    }
}
