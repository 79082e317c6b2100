/*
 * Bottom-aligned recharge sheet that offers data.money for data.coin and pays through WeChat or
 * Alipay via PayManager. The constructor registers with PayManager and subscribes to
 * ISSUE_CLOSE_RECHARGE, and the dismiss override undoes both, so every close path, including the
 * close button, the Alipay success listener and the issue handler, unregisters. payBuilder holds
 * the latest order so the issue handler can report it as paid; the WeChat path sets no listener
 * here and is finished in this class only by that notification.
 */
package com.elvedor.android.dialog

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.welnotix.android.cloudapi.data.PPPayListInfo
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.helper.PayManager
import com.welnotix.android.sdk.lib.request.PayBuilder
import com.zallevan.android.R
import kotlinx.android.synthetic.main.pp_dialog_pay.*
import java.math.BigDecimal

class PPPayDialog(context: Context?, var data: PPPayListInfo) :
    BaseDialog(context, R.layout.pp_dialog_pay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM),
    OnDataChangeObserver {
    private var payBuilder: PayBuilder? = null

    init {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_RECHARGE, this)
        PayManager.getInstance().register(context)
        // Any fraction of money is dropped for display; a null money shows the text "null".
        mTVMoney.text = data.money?.toInt().toString()
        mTVLemon.text = "${data.coin}柠檬"
        if (TextUtils.isEmpty(data.desc1)) {
            mTVContent.visibility = View.GONE
        } else {
            mTVContent.visibility = View.VISIBLE
            mTVContent.text = data.desc1
        }
        mIVClose.setOnClickListener {
            dismiss()
        }
        mIVWeChat.setOnClickListener {
            payWithoutCallback((data.money ?: 18).toString())
        }
        mIVALi.setOnClickListener {
            payWithCallback((data.money ?: 18).toString())
        }
    }

    /**
     * 有回调的支付
     */
    private fun payWithCallback(money: String) {
        // Each tap replaces the stored order, so a later onPaySuccess reports the most recent one.
        payBuilder = PayBuilder()
        payBuilder?.setBigDecimal(BigDecimal.valueOf(money.toDouble()))
        PayManager.getInstance().payByAlipay(payBuilder, object : PayManager.onPayStatusListener {
            override fun onSuccess() {
                PayManager.getInstance().onPaySuccess(payBuilder)
                dismiss()
            }

            override fun onFailed() {

            }
        })
    }

    /**
     * 无回调的支付
     */
    private fun payWithoutCallback(money: String) {
        payBuilder = PayBuilder()
        payBuilder?.setBigDecimal(BigDecimal.valueOf(money.toDouble()))
        PayManager.getInstance().payByWeChat(payBuilder)
    }

    /**
     * Removing the observer and unregistering before the base dismiss means no notification
     * reaches a closed dialog.
     */
    override fun dismiss() {
        DataChangeNotification.getInstance().removeObserver(this)
        PayManager.getInstance().unregister()
        super.dismiss()
    }

    override fun onDataChanged(issue: IssueKey?, value: Any?) {
        when (issue) {
            IssueKey.ISSUE_CLOSE_RECHARGE -> {
                // If no pay button was pressed yet, payBuilder is still null when it is reported
                // here.
                PayManager.getInstance().onPaySuccess(payBuilder);
                dismiss()
            }
            else -> {

            }
        }

    }
}
