/*
 * Shows a bottom dialog where the user pays for a gift bag by WeChat or Alipay through PayManager.
 * Setting payRmbBean fills the shared payBuilder with the amount, the extentions, the business
 * type and the request body, and both pay buttons hand that builder to PayManager. Success arrives
 * either through the Alipay callback or through an ISSUE_CLOSE_RECHARGE notification. Either way
 * it leads to onPaySuccess, which works out lemonCount, reports to PayManager, tracks the purchase
 * and dismisses. PayManager is registered in onViewCreated and unregistered in onDestroyView.
 * requestBuySuccess posts the bag purchase with retries and only logs the outcome.
 */
package com.welnotix.android.widget.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.result.PayRmbBean
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsReportHelper
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.report.PAY
import com.welnotix.android.framework.utils.report.pay_boxgift
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.helper.PayManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.PayBuilder
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.zallevan.android.R
import java.math.BigDecimal

class PayRmbDialog : BaseDialogFragment() {
    /**
     * payRmbBean must be set before a pay button is tapped; otherwise PayManager receives a
     * builder that the setter has not filled.
     */
    var payBuilder: PayBuilder = PayBuilder()
    var payRmbBean: PayRmbBean? = null
        set(value) {
            field = value
            // For example, a cny of 6.0 gives an amount of 6. A null bean gives an amount of 0.
            payBuilder.bigDecimal = BigDecimal(value?.cny ?: 0.0)
            payBuilder.extentions = value?.extentions
            payBuilder.bisinessType = "GIFT_BAG"
            // bag_id falls back to 0 when the bean or its extentions is null, and platform is
            // always "Android".
            payBuilder.setBininessBody(hashMapOf<String,Any>(Pair("bag_id",value?.extentions ?: 0),Pair("platform","Android")))


            LogUtils.info("payBuilder",payBuilder.bodyJson)
        }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialogWindow: Window?
        dialogWindow = dialog?.window
        dialogWindow?.setWindowAnimations(R.style.mobileGiftDialogWindowAnim)
        val lp = dialogWindow?.attributes
        // A dim amount of 0 stops the screen behind the dialog from darkening. The transparent
        // background below lets the layout's own shape show through.
        lp?.dimAmount = 0.0f
        dialogWindow?.attributes = lp
        dialogWindow?.setGravity(Gravity.BOTTOM)
        dialogWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogWindow?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        this.isCancelable = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_pay_rum, container, false)
    }


    /**
     * Only ISSUE_CLOSE_RECHARGE is handled; every other key is ignored.
     */
    override fun onDataChanged(key: IssueKey?, `object`: Any?) {
        when (key) {
            IssueKey.ISSUE_CLOSE_RECHARGE -> {
                onPaySuccess()
            }
            else -> {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        PayManager.getInstance().unregister()
    }

    fun onPaySuccess() {
        // lemonCount is the amount times PayManager.defaultPayValue, truncated by toLong. For
        // example, an amount of 6.5 with a default value of 10 gives 65.
        payBuilder.lemonCount = BigDecimal.valueOf(payBuilder.bigDecimal.toDouble()).multiply(BigDecimal(PayManager.defaultPayValue)).toLong()
        PayManager.getInstance().onPaySuccess(payBuilder)
        // dismissAllowingStateLoss does not throw if the host has already saved its state, for
        // example when payment completes while the app is in the background.
        dismissAllowingStateLoss()
        // The event records the date, a millisecond timestamp, payBuilder's orderId, the user id
        // and the current room's star id.
        SensorsReportHelper()
            .put("external_date", TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.DateFormat.YYYYMMDD))
            .put("external_time", System.currentTimeMillis())
            .put("_id", payBuilder.orderId)
            .put("uid", UserUtils.getUserId())
            .put("room", LiveCommonData.getStarId())
            .track("user_buy_giftpackage")
        dismiss()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The WeChat button passes no callback, so for that path onPaySuccess can only be reached
        // through this notification.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_RECHARGE, this)
        // Paired with unregister() in onDestroyView.
        PayManager.getInstance().register(context)
        view?.findViewById<RoundRelativeLayout>(R.id.llWeChat)?.setOnClickListener {  PayManager.getInstance().payByWeChat(payBuilder) }
        view?.findViewById<RoundRelativeLayout>(R.id.llAlipay)?.setOnClickListener {
            PayManager.getInstance().payByAlipay(payBuilder,object : PayManager.onPayStatusListener{
                override fun onSuccess() {
                    onPaySuccess()
                }

                // A failure does nothing here, so the dialog stays open and the user can try
                // again.
                override fun onFailed() {

                }
            })
        }
    }

    fun requestBuySuccess(){
        val apiService = APIConfig.getCryoliteApiV5Url().let { RetrofitManager.getApiService(it, ApiV5Service::class.java) }
        val call = apiService.chargeBoxGiftBuy(payBuilder.extentions)
        // The call is retried up to 3 times. Success and failure are both only reported to
        // MemeReporter, together with payBuilder's string form, and nothing in the dialog changes.
        call.retry(3).enqueue(object : RequestCallback<BaseResult> {
            override fun onRequestFailure(result: BaseResult?) {
                MemeReporter.getInstance().e(EventParam().apply {
                    event = PAY
                    event_type = pay_boxgift
                    content = "onRequestFailure : $result    payBuilder:${payBuilder.toString()}"
                })
            }

            override fun onRequestSuccess(result: BaseResult?) {
                MemeReporter.getInstance().i(EventParam().apply {
                    event = PAY
                    event_type = pay_boxgift
                    content = "onRequestSuccess : result:$result    payBuilder:${payBuilder.toString()}"
                })
            }
        })
    }
}
