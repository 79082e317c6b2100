/*
 * A bottom strip for a room's gift panel that shows the count to send, the user's coin balance,
 * send and pay buttons, and a toggle for the marquee option. bindGift stores the selected gift and
 * resets the count to 1. Each edit of the count runs the TextWatcher, which caps the count,
 * re-checks whether count times coinPrice reaches marqueuePrice to show the toggle, and tells
 * onCountChangedListener. switchMode restyles the strip between normal and edit looks through
 * posted runnables. Send clicks are only broadcast through DataChangeNotification; the strip also
 * listens there for counts set elsewhere and for room teardown.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.welnotix.android.cloudapi.data.UserInfo
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.pay_platform.PayActivity
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.welnotix.android.widget.dialog.RoomChooseGiftCountPop
import com.welnotix.android.widget.live.H5JsActivityComWindow
import com.zallevan.android.R

/**
 * The layout is inflated in init, so every findViewById below depends on init having run first.
 */
class RoomGiftBottomLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), OnDataChangeObserver, View.OnClickListener {

    /**
     * Created lazily on the first clickView tap, then reused for later taps.
     */
    var mChooseGiftCountPop: RoomChooseGiftCountPop? = null

    /**
     * A null gift hides the send button and the marquee toggle and shows the unable-to-send label.
     */
    var mSelectedGift: GiftListResult.Gift? = null

    /**
     * A threshold in coins, read once at construction: the toggle shows when count times the
     * gift's coinPrice is at least this value.
     */
    var marqueuePrice: Long = PropertiesUtils.getGiftBoardMarqueeVisiblePrice()

    /**
     * Holds the last value passed to switchMode, even when that value matches neither normalMode()
     * nor editMode().
     */
    var mode: Int = normalMode()

    /**
     * Kept across clicks so the same window can be shown again for the same link.
     */
    var mActivityH5Windows: H5JsActivityComWindow? = null

    /**
     * The link that mActivityH5Windows was built for; a different link makes the click handler
     * build a new window.
     */
    private var mActivityH5Link: String? = null

    /**
     * Called after each change to the count field that gets through the watcher without an
     * exception.
     */
    var onCountChangedListener: OnCountChangedListener? = null

    /**
     * Only onClick reads this, to pick the popup's bag or normal mode; bindGift checks the gift's
     * own tabName instead.
     */
    var tabName: String = ""//Tab名称

    interface OnCountChangedListener {
        fun onCountChange()
    }

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(
            charSequence: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // Any exception ends the body at once. For example, an empty field makes toBigInteger
            // throw, so the toggle check and the listener call are skipped for that edit.
            try {
                // Keeps the cursor at the end of the text after each change.
                this@RoomGiftBottomLayout.findViewById<EditText>(R.id.tvCountEdit)
                    .setSelection(charSequence?.length ?: 0)
                // The text is compared as a BigInteger, so a long run of digits cannot overflow;
                // any value of 9999 or more shows the max-count toast.
                if (charSequence.toString().toBigInteger() >= 9999.toBigInteger()) {
                    PromptUtils.showCustomToast(max_gift_count_view, 1, 17, 0, 0)
                }
                // Five or more characters are replaced with "9999". That setText fires this method
                // again with "9999", which shows the toast once more but has only four characters,
                // so the reset stops there. For example, typing "12345" ends as "9999".
                if ((charSequence?.length  ?: 0)>= 5) {
                    this@RoomGiftBottomLayout.findViewById<EditText>(R.id.tvCountEdit)
                        .setText(9999.toString())
                    this@RoomGiftBottomLayout.findViewById<EditText>(R.id.tvCountEdit)
                        .setSelection(charSequence?.length  ?: 0)
                }
                updateTrackLayout()
                onCountChangedListener?.onCountChange()
            } catch (e: Exception) {
            }
        }

        override fun afterTextChanged(editable: Editable?) {

        }
    }
    /**
     * Inflated once with no parent and reused as the custom view of the max-count toast.
     */
    lateinit var max_gift_count_view: View

    init {
        // Must run before any findViewById call in this block.
        LayoutInflater.from(context).inflate(R.layout.room_gift_bottom_layout, this)
        max_gift_count_view = LayoutInflater.from(context).inflate(R.layout.max_gift_count, null)

        // The send button does not send anything here; it broadcasts a click event for observers
        // and logs a tracking event.
        findViewById<TextView>(R.id.tvGiftSend).setOnClickListener {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_GIFT_SEND_CLICK)
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc022b007")
        }
        findViewById<TextView>(R.id.tvPay).setOnClickListener {
            context.startActivity(Intent(context, PayActivity::class.java))
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc022b005")
        }
        // Called after inflation because it sets the checkTrack view.
        resetMarqueeCheck()
        // The saved preference is the inverse of the check's selected state: a selected check
        // stores false for "send_gift_marquee".
        findViewById<LinearLayout>(R.id.LayoutTrack).setOnClickListener {
            findViewById<ImageView>(R.id.checkTrack).isSelected =
                !findViewById<ImageView>(R.id.checkTrack).isSelected
            Preferences.currentEditor().putBoolean("send_gift_marquee", !findViewById<ImageView>(R.id.checkTrack).isSelected).apply()
            SensorsAutoTrackUtils.getInstance().trackEvent(if(findViewById<ImageView>(R.id.checkTrack).isSelected) "Atc022b009" else "Atc022b006")
        }

        findViewById<View>(R.id.clickView).setOnClickListener(this)
        findViewById<EditText>(R.id.tvCountEdit).addTextChangedListener(textWatcher)
        // Both observers stay registered until ISSUE_ROOM_ONDESTORY arrives, and onDataChanged
        // then removes this observer.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CHANGE_BOTTOM_EDIT_NUM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_ONDESTORY, this)
        switchMode(normalMode())
    }

    /**
     * Posted, so it runs after the current message: it shows the editable count with focus and the
     * soft keyboard, uses dark text on a white background, and reloads the coin balance.
     */
    private fun enterEditMode() {
        post {
            //clickView
            findViewById<View>(R.id.clickView).setVisibility(View.GONE)
            //ivCountEdit
            findViewById<ImageView>(R.id.ivCountEdit).setVisibility(View.GONE)
            //tvCountEdit
            findViewById<EditText>(R.id.tvCountEdit).setVisibility(View.VISIBLE)
            // Focusability has to be restored before requestFocus, because exitEditMode turns it
            // off.
            findViewById<EditText>(R.id.tvCountEdit).isFocusable = true
            findViewById<EditText>(R.id.tvCountEdit).isFocusableInTouchMode = true
            findViewById<EditText>(R.id.tvCountEdit).requestFocus()
            InputMethodUtils.showSoftInput2(findViewById<EditText>(R.id.tvCountEdit))

            findViewById<DinNumTextView>(R.id.tvLemonNum).setTextColor(Color.parseColor("#ff292929"))
            findViewById<EditText>(R.id.tvCountEdit).setTextColor(Color.parseColor("#ff292929"))

            findViewById<TextView>(R.id.tvBagDate).setTextColor(Color.parseColor("#ff292929"))
            findViewById<TextView>(R.id.tvNoTrack).setTextColor(Color.parseColor("#ffa3a3a3"))
            findViewById<ImageView>(R.id.checkTrack).setImageResource(R.drawable.sel_grey_gift_circle_but)
            findViewById<ImageView>(R.id.ivDateArrow).setImageResource(R.drawable.black_arrow_right)

            setBackgroundColor(context.resources.getColor(R.color.colorWhite))   // 设置背景颜色
            updateLemonNum()
        }
    }

    /**
     * Posted like enterEditMode. The count field stays visible but cannot take focus, and
     * clickView becomes visible again and sends taps to onClick, which opens the count popup.
     */
    private fun exitEditMode() {
        post {
            //clickView
            findViewById<View>(R.id.clickView).setVisibility(View.VISIBLE)
            //ivCountEdit
            findViewById<ImageView>(R.id.ivCountEdit).setVisibility(View.VISIBLE)
            //tvCountEdit
            findViewById<EditText>(R.id.tvCountEdit).isFocusable = false
            findViewById<EditText>(R.id.tvCountEdit).isFocusableInTouchMode = false
            findViewById<EditText>(R.id.tvCountEdit).visibility = View.VISIBLE

            findViewById<DinNumTextView>(R.id.tvLemonNum).setTextColor(context.resources.getColor(R.color.colorWhite))
            findViewById<EditText>(R.id.tvCountEdit).setTextColor(context.resources.getColor(R.color.colorWhite))

            findViewById<TextView>(R.id.tvBagDate).setTextColor(context.resources.getColor(R.color.colorWhite))
            findViewById<TextView>(R.id.tvNoTrack).setTextColor(context.resources.getColor(R.color.colorWhite))
            findViewById<ImageView>(R.id.checkTrack).setImageResource(R.drawable.sel_gift_circle_but)
            findViewById<ImageView>(R.id.ivDateArrow).setImageResource(R.drawable.gift_arrow_right)

            setBackgroundColor(context.resources.getColor(com.faceunity.R.color.transparent))   // 设置背景颜色
        }
    }

    /**
     * Example: a count of 10 and a coinPrice of 100 give 1000, so the toggle shows if
     * marqueuePrice is 1000 or less. An unparsable count leaves visibility as it was.
     */
    private fun updateTrackLayout() {
        try {
            val value: Int =
                Integer.parseInt(findViewById<EditText>(R.id.tvCountEdit).getText().toString())
            if (mSelectedGift != null) {
                if (value * mSelectedGift!!.coinPrice >= marqueuePrice) {
                    findViewById<LinearLayout>(R.id.LayoutTrack).setVisibility(View.VISIBLE)
                } else {
                    findViewById<LinearLayout>(R.id.LayoutTrack).setVisibility(View.GONE)
                }
            } else {
                findViewById<LinearLayout>(R.id.LayoutTrack).setVisibility(View.GONE)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * The gift is stored before setText("1"), so the watcher fired by that setText already checks
     * the new gift and calls the count listener. The direct updateTrackLayout call after it
     * repeats the check.
     */
    fun bindGift(gift: GiftListResult.Gift?) {
        this.mSelectedGift = gift
        findViewById<EditText>(R.id.tvCountEdit).setText("1")
        updateTrackLayout()
        //LayoutGiftBut
        if (mSelectedGift != null) {
            findViewById<RelativeLayout>(R.id.LayoutGiftBut).setVisibility(View.VISIBLE)
            findViewById<RelativeLayout>(R.id.LayoutGiftBut).setEnabled(true)
            findViewById<TextView>(R.id.tvUnableSendBut).setVisibility(View.GONE)

            // Bag gifts with a positive clean_time show their expiry date in place of the token
            // area. All other cases show the token area.
            if (mSelectedGift!!.tabName == "背包") {
                if (mSelectedGift!!.clean_time > 0) {
                    findViewById<ConstraintLayout>(R.id.layoutToken).setVisibility(View.GONE)
                    findViewById<ConstraintLayout>(R.id.layoutDate).setVisibility(View.VISIBLE)

                    var cleanTimeString =
                        TimeUtils.formatTime(mSelectedGift!!.clean_time, TimeUtils.DateFormat.MMDD);
                    findViewById<TextView>(R.id.tvBagDate).text = "${cleanTimeString}过期"
                    // The listener is set again on each bind and reads mSelectedGift when it is
                    // clicked, not when it is bound. It does nothing when the gift has no
                    // desc_link.
                    findViewById<ImageView>(R.id.ivDateArrow).setOnClickListener {
                        if (!TextUtils.isEmpty(mSelectedGift?.desc_link)) {
                            // The window is built on the first click and reused on later clicks
                            // until the gift's link changes, which builds a new one.
                            if (mActivityH5Windows == null || mActivityH5Link != mSelectedGift!!.desc_link) {
                                mActivityH5Windows?.destroyWebView()
                                mActivityH5Link = mSelectedGift!!.desc_link
                                mActivityH5Windows = H5JsActivityComWindow(
                                    context,
                                    mSelectedGift!!.desc_link
                                )
                                mActivityH5Windows?.makeTransparent()
                                mActivityH5Windows?.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                                mActivityH5Windows?.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                                mActivityH5Windows?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                mActivityH5Windows?.setShowLoadingPrompt(true)
                            }
                            // The window is anchored to the bottom of the host activity's decor
                            // view. After it is shown, the code calls onCleanup and broadcasts a
                            // request to dismiss the gift dialog.
                            mActivityH5Windows?.showAtLocation(
                                ActivityManager.getActivity(context).window.decorView,
                                Gravity.BOTTOM, 0, 0
                            )
                            mActivityH5Windows?.onCleanup()
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_DISMISS_ROOM_GIFT_DIALOG)
                        }
                    }
                } else {
                    findViewById<ConstraintLayout>(R.id.layoutToken).setVisibility(View.VISIBLE)
                    findViewById<ConstraintLayout>(R.id.layoutDate).setVisibility(View.GONE)
                }
            } else {
                findViewById<ConstraintLayout>(R.id.layoutToken).setVisibility(View.VISIBLE)
                findViewById<ConstraintLayout>(R.id.layoutDate).setVisibility(View.GONE)
            }


        } else {
            findViewById<ConstraintLayout>(R.id.layoutToken).setVisibility(View.VISIBLE)
            findViewById<ConstraintLayout>(R.id.layoutDate).setVisibility(View.GONE)

            // INVISIBLE rather than GONE, so the disabled button still takes up its space in the
            // layout.
            findViewById<RelativeLayout>(R.id.LayoutGiftBut).setVisibility(View.INVISIBLE)
            findViewById<RelativeLayout>(R.id.LayoutGiftBut).setEnabled(false)
            findViewById<TextView>(R.id.tvUnableSendBut).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Values other than normalMode() and editMode() only update mode; the styling stays as it was.
     */
    fun switchMode(newMode: Int) {
        mode = newMode
        if (newMode == normalMode()) {
            exitEditMode()
        } else if (newMode == editMode()) {
            enterEditMode()
        }
    }


    /**
     * Returns 0 when the field is empty or cannot be parsed as a Long.
     */
    fun getGiftCount(): Long {
        try {
            return findViewById<EditText>(R.id.tvCountEdit).getText().toString().toLong()
        } catch (e: Exception) {
        }
        return 0L
    }

    fun hideInputMethod() {
        InputMethodUtils.hideSoftInputForView(findViewById<EditText>(R.id.tvCountEdit))
    }

    /**
     * Destroys the window's web view but keeps the window reference.
     */
    fun dismissActivityWindow() {
        mActivityH5Windows?.destroyWebView()
    }

    /**
     * The new count passes through the TextWatcher, so values above the cap are still limited.
     * Non-numeric, empty and non-positive values are ignored.
     */
    override fun onDataChanged(issue: IssueKey?, value: Any?) {
        issue?.let {
            when (issue) {
                IssueKey.ISSUE_CHANGE_BOTTOM_EDIT_NUM -> {
                    value?.let {
                        if (!TextUtils.isEmpty(value.toString())) {
                            var num = 0
                            try {
                                num = Integer.parseInt(value.toString())
                            } catch (e: Exception) {
                            }
                            if (num > 0) {
                                findViewById<EditText>(R.id.tvCountEdit).setText(num.toString())
                            }
                        }
                    }
                }

                IssueKey.ISSUE_ROOM_ONDESTORY -> {
                    DataChangeNotification.getInstance().removeObserver(this)
                }

                else -> {
                }
            }
        }
    }

    /**
     * 恢复默认值
     */
    fun resetMarqueeCheck() {
        // Restores the default: the preference is true and the check is unselected, which matches
        // the inverse mapping used by the toggle's click handler.
        Preferences.currentEditor().putBoolean("send_gift_marquee", true).apply()
        findViewById<ImageView>(R.id.checkTrack).isSelected = false
    }

    /**
     * Shows the coin balance from the cached user info, or 0 when finance is null. Balances above
     * 9999999 show as the formatted cap followed by "+", so 12000000 shows as formatCount(9999999)
     * plus "+".
     */
    fun updateLemonNum() {
        var userInfoResultNew = UserUtils.getUserInfoResult()
        userInfoResultNew?.let {
            val userInfo: UserInfo = it!!.data
            var coinCount = 0L
            userInfo.finance?.let {
                coinCount = it.coinCount
            }
            val sb = java.lang.StringBuilder()
            if (coinCount > 9999999) {
                sb.append(StringUtils.formatCount(9999999))
                sb.append("+")
            } else {
                sb.append(StringUtils.formatCount(coinCount))
            }
            findViewById<DinNumTextView>(R.id.tvLemonNum).setText(sb.toString())
        }
    }

    /**
     * Only clickView is handled. A popup that is already showing is dismissed first. The popup is
     * then re-bound to the current gift, set to bag or normal mode from tabName, and shown
     * anchored to layoutSendGiftNum.
     */
    override fun onClick(v: View?) {

        if (v == findViewById<View>(R.id.clickView)) {
            //判断弹窗是否弹出
            if (mChooseGiftCountPop != null && mChooseGiftCountPop!!.isShowing) {
                mChooseGiftCountPop?.dismiss()
            }
            if (mChooseGiftCountPop == null) {
                mChooseGiftCountPop =
                    RoomChooseGiftCountPop(ActivityManager.getActivity(context))
            }
            mChooseGiftCountPop?.bindSelectGift(mSelectedGift)
            if (tabName == "背包") {
                mChooseGiftCountPop?.setBagMode()
            } else {
                mChooseGiftCountPop?.setNormalMode()
            }
            mChooseGiftCountPop?.show(findViewById<RoundRelativeLayout>(R.id.layoutSendGiftNum))

            SensorsAutoTrackUtils.getInstance().trackEvent("Atc022b008")
        }
    }
}
