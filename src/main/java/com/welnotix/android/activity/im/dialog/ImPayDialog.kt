/*
 * Lets the user recharge a chosen amount by WeChat or Alipay from a bottom sheet. setPayNum fills
 * the pay builder and labels, show registers PayManager and listens for ISSUE_CLOSE_RECHARGE, and
 * the pay button routes the builder to the checked provider. Alipay reports back through a
 * listener, while WeChat has no listener here and so only finishes through the
 * ISSUE_CLOSE_RECHARGE notification. Both routes end in completePay, and dismiss undoes both
 * registrations.
 */
package com.welnotix.android.activity.im.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.activity.im.windowHeight
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.ObserverGroup
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.helper.PayManager
import com.welnotix.android.sdk.lib.request.PayBuilder
import com.zallevan.android.R
import java.math.BigDecimal

class ImPayDialog(context: Context?) : BaseDialog(context, R.layout.dialog_im_pay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM), OnDataChangeObserver {
    private var checkBoxes = mutableListOf<CheckBox>()
    /**
     * Used only to compute the lemon count in completePay; the builder's own amount is set only in
     * setPayNum, so setPayNum must run before paying.
     */
    private var payNum: Double = 10.0
    private var payBuilder = PayBuilder()

    init {
        val attributes = getWindow()?.attributes
        attributes?.height = windowHeight()
        getWindow()?.attributes = attributes
        getWindow()?.setDimAmount(0f)
        getWindow()?.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_IMPAGE)
        }
        findViewById<TextView>(R.id.tvPay).setOnClickListener {
            // WeChat wins if checked; if neither box is checked, the click does nothing.
            if(findViewById<CheckBox>(R.id.checkWechat).isChecked) {
                PayManager.getInstance().payByWeChat(payBuilder)
            } else {
                if(findViewById<CheckBox>(R.id.checkAlipay).isChecked) {
                    PayManager.getInstance().payByAlipay(payBuilder, object: PayManager.onPayStatusListener {
                        override fun onFailed() {
                            showPayFailed()
                        }

                        override fun onSuccess() {
                            completePay()
                        }
                    })
                }
            }
        }
        checkBoxes.add(findViewById(R.id.checkWechat))
        checkBoxes.add(findViewById(R.id.checkAlipay))
        checkBoxes.forEach {
            // With two boxes, checking one clears the other and clearing one checks the other, so
            // exactly one stays checked after any user toggle. The change this makes fires the
            // other box's listener, which writes the first box's current value back; a
            // CompoundButton skips its listener when the value is unchanged, so the chain stops
            // there.
            it.setOnCheckedChangeListener { v: CompoundButton, isChecked: Boolean ->
                checkBoxes.forEach { checkbox ->
                    if(checkbox.id != v.id) {
                        checkbox.isChecked = !isChecked
                    }
                }
            }
        }
    }

    private fun showPayFailed() {
        PromptUtils.showToast("支付失败")
    }

    private fun completePay() {
        PromptUtils.showToast("支付成功")
        // The amount goes through its string form into BigDecimal, which avoids binary rounding of
        // the double; toLong then drops any fraction.
        payBuilder.setLemonCount((BigDecimal(payNum.toString()).multiply(BigDecimal(PayManager.defaultPayValue))).toLong())
        PayManager.getInstance().onPaySuccess(payBuilder)
    }


    override fun dismiss() {
        super.dismiss()
        PayManager.getInstance().unregister()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun onDataChanged(key: IssueKey?, value: Any?) {
        when(key) {
            // A recharge-close notification counts as success, which is the only place the WeChat
            // path reaches completePay.
            IssueKey.ISSUE_CLOSE_RECHARGE -> completePay()
            else -> {}
        }
    }

    fun setPayNum(num: Double) {
        this.payNum = num
        payBuilder.setBigDecimal(BigDecimal(num.toString()))
        findViewById<TextView>(R.id.tvPayNum).text = "$num"
        // This hint multiplies plain doubles, so it can read like 100.0 where the lemon count
        // stored in completePay is a whole number.
        findViewById<TextView>(R.id.tvPayHint).text = "可获得${(num * PayManager.defaultPayValue)}柠檬币"
    }

    override fun show() {
        super.show()
        PayManager.getInstance().register(context)
        // PayManager is registered after super.show(), so dismiss, which unregisters it, balances
        // each show.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_RECHARGE, this, ObserverGroup.getDefaultGroup())
    }
}
