/*
 * Turns the ui_alert_dialog layout into a two-button alert whose views are looked up by id on each
 * call. The init block wires both buttons once. Each click calls whichever listener is stored at
 * that moment and then dismisses, so setPositiveButton and setNegativeButton can be called any
 * time before a click. Every setter changes a view or the window and returns the dialog for
 * chaining. The show...Only methods hide one button and let adjustButtonLayout widen and center
 * the other.
 */
package com.welnotix.android.framework.widget.baseUi

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.ColorInt
import com.welnotix.android.framework.R
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class UiAlertDialog(context: Context?) : BaseDialog(context,R.layout.ui_alert_dialog) {
    private var negativeListener: DialogInterface.OnClickListener? = null
    private var positiveListener: DialogInterface.OnClickListener? = null

    init {
        // Relies on BaseDialog's constructor having put the layout in place, since findViewById
        // runs during construction.
        findViewById<TextView>(R.id.tvNegativeBut).setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View) {
                // The listener may be null. dismiss still runs, followed by the analytics tracking
                // call.
                negativeListener?.onClick(this@UiAlertDialog, DialogInterface.BUTTON_NEGATIVE)
                dismiss()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })
        findViewById<TextView>(R.id.tvPositiveBut).setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View) {
                positiveListener?.onClick(this@UiAlertDialog, DialogInterface.BUTTON_POSITIVE)
                dismiss()
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })
    }

    /**
     * Same steps as setTitleText, but it takes a CharSequence, so styled text is kept.
     */
    fun setDialogTitle(title: CharSequence): UiAlertDialog {
        findViewById<TextView>(R.id.tvTitle).apply {
            visibility = View.VISIBLE
            text = title
        }
        return this
    }

    fun setTitleText(title: String): UiAlertDialog {
        findViewById<TextView>(R.id.tvTitle).apply {
            visibility = View.VISIBLE
            text = title
        }
        return this
    }


    /**
     * Unlike the margin and height setters, width is passed to the window as-is and not converted
     * through DisplayUtils.dpToPx.
     */
    fun setWidth(width:Int):UiAlertDialog{
        val win = window
        val lp = win?.attributes
        lp?.width = width
        if (win != null && lp != null) {
            win.attributes = lp
        }

        return this
    }

    /**
     * addView appends, so calling this twice stacks two views. The scroll view is hidden on every
     * call.
     */
    fun setCustomView(view: View): UiAlertDialog {
        findViewById<FrameLayout>(R.id.layout_customMsg).addView(view)
        findViewById<ScrollView>(R.id.scrollView).visibility = View.GONE
        return this
    }

    fun setMessage(msg: CharSequence): UiAlertDialog {
        val tv = findViewById<TextView>(R.id.tvMessage)
        tv.text = msg
        return this
    }

    fun setMessageTextColor(@ColorInt color: Int): UiAlertDialog {
        val tv = findViewById<TextView>(R.id.tvMessage)
        tv.setTextColor(color)
        return this
    }

    fun setMessageGravity(gravity: Int): UiAlertDialog {
        val tv = findViewById<TextView>(R.id.tvMessage)
        tv.gravity = gravity
        return this
    }

    fun setNegativeButton(text: String,listener: DialogInterface.OnClickListener? = null): UiAlertDialog {
        val negativeBut = findViewById<TextView>(R.id.tvNegativeBut)
        negativeBut.text = text
        this.negativeListener = listener
        return this
    }

    fun setMessageTextSize(size: Float): UiAlertDialog {
        val tvMessage = findViewById<TextView>(R.id.tvMessage)
        tvMessage.textSize = size
        return this
    }

    /**
     * top is converted by DisplayUtils.dpToPx. If the message's params are not
     * LinearLayout.LayoutParams, nothing changes.
     */
    fun setMessageTopMargin(top: Int): UiAlertDialog {
        val tvMessage = findViewById<TextView>(R.id.tvMessage)
        val params = tvMessage.layoutParams
        if (params != null && params is LinearLayout.LayoutParams) {
            params.topMargin = DisplayUtils.dpToPx(top)
        }
        return this
    }

    fun setMessageTypeface(tf: Typeface): UiAlertDialog {
        val tvMessage = findViewById<TextView>(R.id.tvMessage)
        tvMessage.typeface = tf
        return this
    }

    fun setNegativeButtonTextColor(@ColorInt color: Int): UiAlertDialog {
        val tvNegativeBut = findViewById<TextView>(R.id.tvNegativeBut)
        tvNegativeBut.setTextColor(color)
        return this
    }

    /**
     * height is converted by DisplayUtils.dpToPx, so 200 becomes dpToPx(200) pixels, written into
     * the scroll view's existing params.
     */
    fun setScrollViewHeight(height: Int): UiAlertDialog {
        val scrollView = findViewById<ScrollView>(R.id.scrollView)
        val layoutParams = scrollView.layoutParams
        layoutParams.height = DisplayUtils.dpToPx(height)
        return this
    }

    fun setPositiveButton(text: String,listener: DialogInterface.OnClickListener? = null): UiAlertDialog {
        val posBut = findViewById<TextView>(R.id.tvPositiveBut)
        posBut.text = text
        this.positiveListener = listener
        return this
    }

    /**
     * 只显示确认按钮
     * @return
     */
    fun showPositiveButtonOnly(): UiAlertDialog {
        val tvNegativeBut = findViewById<TextView>(R.id.tvNegativeBut)
        // GONE rather than INVISIBLE frees the hidden button's space, so the remaining one can be
        // centered.
        tvNegativeBut.visibility = View.GONE

        val tvPositiveBut = findViewById<TextView>(R.id.tvPositiveBut)
        adjustButtonLayout(tvPositiveBut)
        return this
    }

    /**
     * Performs the same steps as showPositiveButtonOnly.
     */
    fun showPositiveButtonOnlyCentered(): UiAlertDialog {
        val cancelButton = findViewById<TextView>(R.id.tvNegativeBut)
        cancelButton.visibility = View.GONE

        val okButton = findViewById<TextView>(R.id.tvPositiveBut)
        adjustButtonLayout(okButton)
        return this
    }

    /**
     * 只显示取消按钮
     * @return
     */
    fun showNegativeButtonOnly(): UiAlertDialog {
        // Mirror of showPositiveButtonOnly with the two buttons' roles swapped.
        val tvPositiveBut = findViewById<TextView>(R.id.tvPositiveBut)
        tvPositiveBut.visibility = View.GONE

        val tvNegativeBut = findViewById<TextView>(R.id.tvNegativeBut)
        adjustButtonLayout(tvNegativeBut)
        return this
    }

    /**
     * show 为 true 时隐藏取消按钮，为 false 时显示取消按钮
     * @param show
     * @return
     */
    fun setNegativeButtonVisible(show: Boolean = true): UiAlertDialog {
        if (show) {
            val tvNegativeBut = findViewById<TextView>(R.id.tvNegativeBut)
            tvNegativeBut.visibility = View.GONE
        } else {
            val tvNegativeBut = findViewById<TextView>(R.id.tvNegativeBut)
            tvNegativeBut.visibility = View.VISIBLE
        }
        return this
    }


    /**
     * 调整隐藏按钮后的布局显示
     * @param btn
     */
    private fun adjustButtonLayout(btn: View) {
        // Acts only when the button sits in a RelativeLayout; otherwise the safe cast yields null
        // and nothing changes. It sets a width of dpToPx(210) and centers the button horizontally.
        // It clears any left or right parent alignment, since addRule with 0 removes a rule and
        // side anchoring would override the centering. It also zeroes the left and top margins so
        // the button isn't pushed off center.
        val layoutParams = btn.layoutParams
        val lp = layoutParams as? RelativeLayout.LayoutParams
        lp?.apply {
            width = DisplayUtils.dpToPx(210)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0)
            leftMargin = 0
            topMargin = 0
        }

    }

    /**
     * 获取确认按钮 进而设置宽度 布局等
     * @return
     */
    fun getPositiveButton(): TextView {
        // Returns the live view, so width or layout changes made through it apply directly to this
        // dialog.
        return findViewById<TextView>(R.id.tvPositiveBut)
    }

    fun hideScrollView():UiAlertDialog{
        findViewById<ScrollView>(R.id.scrollView).visibility = View.GONE
        return this
    }


    fun finish(): UiAlertDialog {
        return this
    }

}
