/*
 * Retention dialog that the caller configures with bindDialogInfo and setClickLisener before
 * calling show. show fills the two button labels and the message and reports a screen view. For
 * index "10" or "12" it also reveals a head container and loads one or three avatar URLs. Each
 * button tap reports a tracking event named from sensorHead, index and a button suffix, then runs
 * the caller's lambda.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.widget.common.RoundImageView
import com.zallevan.android.R

class BaseLeaveDialog(context: Context) : BaseDialog(context, R.layout.dialog_leave_dialog, WindowManager.LayoutParams.WRAP_CONTENT,
    WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER) {

    /**
     * While null, both buttons do nothing; setClickLisener replaces any earlier listener.
     */
    var buildListener: ButtonClickListener? = null
    private var leftMsg = ""
    private var rightMsg = ""
    private var headMsg = ""
    /**
     * Chooses the avatar layout in show and forms every tracking name, so it must be bound before
     * show or clicks.
     */
    var index = ""
    private var headUrlList: List<String>? = null
    val sensorHead = "Atc1"

    init {
        // Back and outside touches never close the dialog, and the button handlers here don't call
        // dismiss, so closing is left to the caller's lambdas.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        findViewById<TextView>(R.id.tv_positive).setOnClickListener {
            buildListener?.onclickRight()
        }
        findViewById<TextView>(R.id.tv_negative).setOnClickListener {
            buildListener?.onclickleft()
        }
    }

    /**
     *绑定弹窗的按钮文案、标题、Index和头像列表，展示时按Index区分样式
     */
    fun bindDialogInfo(leftMsg: String, rightMsg: String, headMsg: String, index: String, headUrlList: List<String>? = null): BaseLeaveDialog {
        // These values are only read in show, so later calls take effect on the next show.
        this.leftMsg = leftMsg
        this.rightMsg = rightMsg
        this.headMsg = headMsg
        this.index = index
        this.headUrlList = headUrlList
        // Returns the dialog so show can be chained.
        return this
    }

    fun setClickLisener(clickLeft: () -> Unit, clickRight: () -> Unit) {
        this.buildListener = object : ButtonClickListener {
            override fun onclickRight() {

                // With index "10" the right button reports "Atc110b002" and the left one, below,
                // reports "Atc110b001".
                SensorsAutoTrackUtils.getInstance().trackEvent(sensorHead + this@BaseLeaveDialog.index + "b002")
                clickRight()
            }

            override fun onclickleft() {

                SensorsAutoTrackUtils.getInstance().trackEvent(sensorHead + this@BaseLeaveDialog.index + "b001")
                clickLeft()
            }
        }
    }

    interface ButtonClickListener {
        fun onclickleft()
        fun onclickRight()
    }

    override fun show() {
        super.show()
        // The screen view name is sensorHead plus index, e.g. "Atc112" for index "12".
        SensorsUtils.currentInstance.reportScreenView(sensorHead + index)
        // Texts are written after super.show(), using whatever bindDialogInfo last stored.
        this.findViewById<TextView>(R.id.tv_negative).text = leftMsg
        this.findViewById<TextView>(R.id.tv_positive).text = rightMsg
        this.findViewById<TextView>(R.id.tv_msg).text = headMsg
        // Any index other than "10" or "12" leaves the head views untouched.
        when (index) {
            "10" -> {
                val headContainer = this.findViewById<RelativeLayout>(R.id.layHeadContainer)
                headContainer.visibility = View.VISIBLE
                // A null or empty list leaves the container visible with no avatar loaded into
                // imHead2.
                if (headUrlList != null) {
                    if (headUrlList!!.size > 0) {
                        val heads = this.findViewById<RoundImageView>(R.id.imHead2)
                        // Every avatar is requested at 40dp square, with default_user_bg passed
                        // alongside the URL.
                        ImageUtils.loadUrlAnimated(heads, headUrlList!![0], DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg)
                    }
                }
            }

            "12" -> {
                val headContainer = this.findViewById<RelativeLayout>(R.id.layHeadContainer)
                headContainer.visibility = View.VISIBLE
                // Index "12" uses all three avatar slots, adding the side heads to the middle one.
                findViewById<FrameLayout>(R.id.layHead1).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.layHead3).visibility = View.VISIBLE
                // The null case and each URL are logged under the same tag to trace what the
                // dialog received.
                if (headUrlList == null) {
                    LogUtils.error("挽留弹窗", "头像列表为空")
                }

                headUrlList?.forEach {
                    LogUtils.error("挽留弹窗", "头像列表$it")
                }

                if (headUrlList != null) {
                    // Avatars load only when exactly three URLs are given; two or four leave all
                    // three slots visible but unloaded.
                    if (headUrlList!!.size == 3) {
                        val heads1 = this.findViewById<RoundImageView>(R.id.imHead1)
                        ImageUtils.loadUrlAnimated(heads1, headUrlList!![0], DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg)
                        val heads2 = this.findViewById<RoundImageView>(R.id.imHead2)
                        ImageUtils.loadUrlAnimated(heads2, headUrlList!![1], DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg)
                        val heads3 = this.findViewById<RoundImageView>(R.id.imHead3)
                        ImageUtils.loadUrlAnimated(heads3, headUrlList!![2], DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg)
                    }
                }
            }
        }
    }

}
