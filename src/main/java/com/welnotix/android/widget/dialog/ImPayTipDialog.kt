/*
 * Shows a centered prompt about the chat limit, with the peer's head image, a message, a hint and
 * a go button, whose texts come from a config read once when the dialog is built. showWithInfo
 * compares the cached recharge value with the first and last entries of the cached limit list to
 * pick style 1 or 2 and their texts. Tapping go hands the current style and config to goListener
 * and then dismisses; the close icon and cancel only dismiss.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.cloudapi.result.ImPayTipConfig
import com.welnotix.android.cloudapi.result.ZoneUserInfoResult
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.widget.common.RoundImageView
import com.zallevan.android.R

class ImPayTipDialog(context: Context?) : BaseDialog(context, R.layout.dialog_im_pay_tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER) {

    /**
     * Stored by showWithInfo; nothing inside the dialog reads it back.
     */
    var memeUserInfo: ZoneUserInfoResult? = null
    var imPayTipConfig: ImPayTipConfig
    var goListener: GoListener? = null


    init {
        imPayTipConfig = PropertiesUtils.getImPayTipConfig()
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        setCancelable(true)
        findViewById<TextView>(R.id.tvGo).setOnClickListener {
            if (goListener != null) {
                goListener!!.goStyle(style, imPayTipConfig)
            }
            dismiss()
        }
    }

    companion object {
        val DIALOG_STYPE1 = 1
        val DIALOG_STYPE2 = 2
    }

    /**
     * Set only by showWithInfo and kept across calls, so when the value reaches the last entry the
     * previous style and texts stay. It is declared after init, but the click lambda reads it only
     * later, once it is initialized.
     */
    private var style = DIALOG_STYPE1

    fun showWithInfo(memeUserInfo: ZoneUserInfoResult?) {
        this.memeUserInfo = memeUserInfo
        val imLimitInfo = Cache.getImLimitInfo()
        ImageUtils.loadUrlWithMaxSize(findViewById<RoundImageView>(R.id.rivHead), memeUserInfo?.data?.pic, R.drawable.default_room_user)
        imLimitInfo?.let {

            val chatDayLimitKey = it.limit_key
            val chatDayLimitRemainedCount = it.recharge

            // Since let is inline, this return leaves showWithInfo, so an empty list means show()
            // is never called; a null imLimitInfo instead shows the layout's default texts.
            if (it.limit_infos.isNullOrEmpty()) return

            val chatDayLimitInfoFirst = it.limit_infos[0]
            val chatDayLimitInfoFirstDiamond = chatDayLimitInfoFirst.recharge

            val chatDayLimitInfoLast = it.limit_infos[it.limit_infos.size - 1]
            val chatDayLimitInfoLastDiamond = chatDayLimitInfoLast.recharge

            // With a first recharge of 10 and a last of 100, a value of 5 gives style 1, 150 keeps
            // the current texts, and 50 gives style 2.
            if (chatDayLimitRemainedCount <= chatDayLimitInfoFirstDiamond) {
                style = DIALOG_STYPE1
                findViewById<TextView>(R.id.tvMessage).text = imPayTipConfig.text_message_1
                findViewById<TextView>(R.id.tvGo).text = imPayTipConfig.but_txt_1
                findViewById<TextView>(R.id.tvHint).text = imPayTipConfig.text_hint_1
            } else if (chatDayLimitRemainedCount >= chatDayLimitInfoLastDiamond) {
                // 不修改文案
            } else {
                style = DIALOG_STYPE2
                findViewById<TextView>(R.id.tvMessage).text = imPayTipConfig.text_message_2
                findViewById<TextView>(R.id.tvGo).text = imPayTipConfig.but_txt_2
                findViewById<TextView>(R.id.tvHint).text = imPayTipConfig.text_hint_2
            }
        }
        show()
    }

    interface GoListener {
        fun goStyle(style: Int, imPayTipConfig: ImPayTipConfig)
    }
}
