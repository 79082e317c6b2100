/*
 * A bottom dialog where the user types a custom gift count and sees their coin balance. Each time
 * it is shown it clears the field, refreshes the balance and opens the keyboard. A valid count is
 * published through DataChangeNotification under ISSUE_CHANGE_BOTTOM_EDIT_NUM, both on send and
 * again from the dismiss listener. On send, the count is published before onSendGiftClick is
 * called, so receivers already hold the new count. Tapping the balance area opens PayActivity.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.welnotix.android.activity.mobile.room.view.RoomGiftMultipleBottomView
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.pay_platform.PayActivity
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.common.DinNumTextView
import com.zallevan.android.R

class RoomMultipleGiftEditDialog(context: Context?) : BaseDialog(context, R.layout.room_multiple_gift_edit_dialog,
    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM) {

    var onGiftCountChangedListener: RoomGiftMultipleBottomView.OnGiftCountChangedListener? = null
    /**
     * Upper bound on the entered length, used both to enable send and to decide whether to
     * publish; with no leading zero this allows 1 to 99999.
     */
    val maxTextLength = 5

    init {
        // A dim amount of zero leaves whatever is behind the dialog undimmed.
        window?.setDimAmount(0f)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setOnShowListener {
            // Clearing the field on every show drops the previous count and, through
            // onTextChanged, disables send until a digit is entered.
            findViewById<EditText>(R.id.etEditNum).setText("")
            updateUserCoin()
            findViewById<EditText>(R.id.etEditNum).requestFocus()
            InputMethodUtils.showSoftInput2(findViewById<EditText>(R.id.etEditNum))
        }
        setOnDismissListener {
            // Any dismissal publishes the current valid count, including closing with ivClose or
            // after send.
            notifyEdittextRefresh()
            InputMethodUtils.hideSoftInputForView(currentFocus)
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        findViewById<EditText>(R.id.etEditNum).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A gift count may not start with a zero
                if (s != null && s.startsWith("0")) {
                    findViewById<EditText>(R.id.etEditNum).setText("")
                    return
                }
                // Keeps the cursor at the end of the text.
                findViewById<EditText>(R.id.etEditNum).setSelection(s?.length ?: 0)
                // For example, "12" (length 2) enables send, while "" or "123456" disables it.
                findViewById<TextView>(R.id.tvSend).isEnabled = (1 <= (s?.length
                    ?: 0) && maxTextLength >= (s?.length ?: 0))
            }
        })

        findViewById<TextView>(R.id.tvSend)?.setOnClickListener {
            notifyEdittextRefresh()
            onGiftCountChangedListener?.onSendGiftClick()
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc022b016")
            dismiss()
        }
        findViewById<LinearLayout>(R.id.layoutMoney)?.setOnClickListener {
            context?.startActivity(Intent(context, PayActivity::class.java))
            dismiss()
        }
    }

    fun notifyEdittextRefresh() {
        val editText = findViewById<EditText>(R.id.etEditNum)
        val etEditNum = editText.text
        // Empty or over-long text is not published, so receivers keep their last count.
        if (!TextUtils.isEmpty(etEditNum) && (etEditNum?.length ?: 0) <= maxTextLength) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CHANGE_BOTTOM_EDIT_NUM, etEditNum.toString())
        }
    }

    fun updateUserCoin() {
        // Without user info the balance label stays unchanged.
        val userInfoResult = UserUtils.getUserInfoResult() ?: return
        val coinNum = userInfoResult.data.finance?.coinCount ?: 0L
        val coinBuilder = StringBuilder()
        // Balances above 9999999999 show that cap, formatted, followed by "+".
        if (coinNum > 9999999999L) {
            coinBuilder.append(StringUtils.formatCount(9999999999))
            coinBuilder.append("+")
        } else {
            coinBuilder.append(StringUtils.formatCount(coinNum))
        }
        findViewById<DinNumTextView>(R.id.tvMoney).text = coinBuilder.toString()
    }
}
