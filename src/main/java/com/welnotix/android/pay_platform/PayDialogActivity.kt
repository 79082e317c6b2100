/*
 * Bottom-sheet payment picker: it lets the user pay the PayBuilder passed in its intent by WeChat,
 * Alipay or bank card through the UnionPay plugin. onCreate binds three selectable rows and wires
 * the confirm button; the checked row's payType, held in mCurrentPayType, decides which PayManager
 * call or UnionPay order request runs. Outcomes come back three ways: the Alipay listener,
 * DataChangeNotification events for WeChat, and onActivityResult for UnionPay. Every outcome ends
 * in paySuccess or payFail, which log, broadcast an ISSUE_PAY_RESULT event and finish. onDestroy
 * cancels pending requests and drops the observer and PayManager registrations.
 */
package com.welnotix.android.pay_platform

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.cloudapi.PayAPI
import com.welnotix.android.cloudapi.config.PayType
import com.welnotix.android.cloudapi.data.PayItemDescConfig
import com.welnotix.android.cloudapi.result.UnionpayOrderNumberResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsReportHelper
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.support.umeng.UmengConfig
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.report.PAY
import com.welnotix.android.framework.utils.report.pay_click
import com.welnotix.android.framework.utils.report.pay_dialog_show
import com.welnotix.android.framework.utils.report.pay_fail
import com.welnotix.android.framework.utils.report.pay_success
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.helper.PayManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.PayBuilder
import com.welnotix.android.sdk.lib.request.Request
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.widget.dialog.NotSupportCouPonDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.umeng.analytics.MobclickAgent
import com.unionpay.UPPayAssistEx
import com.zallevan.android.R
import kotlinx.android.synthetic.main.dialog_pay_detail_desc.*
import kotlinx.android.synthetic.main.fragment_pay_dialog.*
import java.math.BigDecimal

private const val PAY_BUILD_KEY="PAY_BUILD"
private const val TO_RESULT_PAGE_KEY="TORESULTPAGE"

class PayDialogActivity : BaseActivity(), OnDataChangeObserver {

    val TAG = "PayDialogActivity"

    private var mEnumPayType: PayType? = null

    private lateinit var payBuilder: PayBuilder

    private var payItemDescConfig = PropertiesUtils.getPayItemDescConfig()

    /**
     * Only the starting value; once row 1's checkbox is checked in onCreate, its listener replaces
     * this with row 1's pay type.
     */
    private var mCurrentPayType: String? = payItemDescConfig.first_check_item

    /**
     * Holds order requests still running so onDestroy can cancel them; each callback removes its
     * own request when it returns.
     */
    val requestList: MutableList<Request<out BaseResult>> = arrayListOf()

    /**
     * Filled by bindItem in row order and used by each checkbox listener to uncheck the others, so
     * at most one row stays checked.
     */
    private var checkBoxList: MutableList<CheckBox> = arrayListOf()

    private var toResultPage: Boolean = false // 是否跳转充值结果页

    companion object {
        /**
         * Gives Java callers a two-argument overload with toResultPage false; the builder travels
         * as a Serializable in the bundle under the keys onCreate reads back.
         */
        @JvmOverloads
        fun launch(context: Context?, payBuilder: PayBuilder, toResultPage: Boolean = false) {
            val intent = Intent(context, PayDialogActivity::class.java).apply {
                val bundle = Bundle()
                bundle.putSerializable("PAY_BUILD", payBuilder)
                bundle.putBoolean("TORESULTPAGE", toResultPage)
                putExtras(bundle)
            }
            context?.startActivity(intent)
        }
    }

    override fun finish() {
        super.finish()
        // The exit animation pairs with the enter animation set in onCreate.
        overridePendingTransition(0, com.xiaoneng.xnchatui.R.anim.v5_dialog_exit)
    }

    /**
     * The UnionPay plugin started by startPay reports here through the "pay_result" extra,
     * compared ignoring case; null data or any other value leaves the dialog open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        val payResult = data.extras?.getString("pay_result")
        if (payResult.equals("success", true)) {
            val eventValue: MutableMap<String, String> = HashMap()
            val payModeEventValue: String = UmengConfig.PayModeType.BankCard.value
            eventValue["充值类型"] = payModeEventValue
            eventValue["充值状态"] = "操作成功"
            MobclickAgent.onEvent(this, "充值", eventValue)
            MobclickAgent.onEvent(this, "充值页面_充值成功")
            paySuccess()

        } else if (payResult.equals("fail", true)) {

            val eventValue: MutableMap<String, String> = HashMap()
            val payModeEventValue: String = UmengConfig.PayModeType.BankCard.value
            eventValue["充值类型"] = payModeEventValue
            eventValue["充值状态"] = "操作失败"
            MobclickAgent.onEvent(this, "充值", eventValue)
            payFail()

        } else if (payResult.equals("cancel", true)) {
            payFail()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        // Anchoring the window to the bottom at full width and content height makes the activity
        // look like a sheet.
        val wlp: WindowManager.LayoutParams = window.attributes
        wlp.gravity = Gravity.BOTTOM
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = wlp
        overridePendingTransition(com.xiaoneng.xnchatui.R.anim.v5_dialog_enter, 0)
        setContentView(R.layout.fragment_pay_dialog)
        // WeChat outcomes arrive only as these notifications; onDataChanged maps them to
        // paySuccess or payFail.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_RECHARGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_WECHAT_PAYFAIL, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_WECHAT_PAYCANCEL, this)

        intent?.also {
            // The cast fails if the extra is missing or of another type, and every later use of
            // the lateinit payBuilder depends on this assignment having run.
            payBuilder = it.getSerializableExtra("PAY_BUILD") as PayBuilder
            toResultPage = it.getBooleanExtra("TORESULTPAGE", false)
        }

        if (payBuilder.isShowOtherPayItem) {
            layoutOtherPay.visibility = View.VISIBLE
        } else {
            layoutOtherPay.visibility = View.GONE
        }

        // The first price shown has the coupon deducted; selecting bank card later recomputes it
        // without the coupon.
        setRmbWithCoupon()
        tvPayDesc.text = payBuilder.payDesc
        // Paired with the unregister call in onDestroy.
        PayManager.getInstance().register(this)


        // Only a WECHAT setting puts WeChat in row 1; any other value puts Alipay first, and bank
        // card is always row 3.
        when (payItemDescConfig.first_check_item) {
            payItemDescConfig.WECHAT -> {
                bindItem(
                    payLayout1,
                    ivLogo1,
                    tvPayItemName1,
                    tvIconText1,
                    ivQuestion1,
                    tvItemDesc1,
                    checkBox1,
                    payItemDescConfig.weChat
                )
                bindItem(
                    payLayout2,
                    ivLogo2,
                    tvPayItemName2,
                    tvIconText2,
                    ivQuestion2,
                    tvItemDesc2,
                    checkBox2,
                    payItemDescConfig.aliPay
                )
            }
            else -> {
                bindItem(
                    payLayout1,
                    ivLogo1,
                    tvPayItemName1,
                    tvIconText1,
                    ivQuestion1,
                    tvItemDesc1,
                    checkBox1,
                    payItemDescConfig.aliPay
                )
                bindItem(
                    payLayout2,
                    ivLogo2,
                    tvPayItemName2,
                    tvIconText2,
                    ivQuestion2,
                    tvItemDesc2,
                    checkBox2,
                    payItemDescConfig.weChat
                )
            }
        }
        // The bank row passes no icon-text or question view, so bindItem's safe calls skip those
        // parts for it.
        bindItem(
            payLayout3,
            ivLogo3,
            tvPayItemName3,
            null,
            null,
            tvItemDesc3,
            checkBox3,
            payItemDescConfig.bankCard
        )
        // Triggers the listener bindItem attached when row 1 has a PayDesc, which sets
        // mCurrentPayType to row 1's type, refreshes the price and unchecks the others.
        checkBox1.isChecked = true
        ivBack.setOnClickListener {
            // Closing here bypasses payFail, so no result event is broadcast.
            finish()

            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        clickConfrimPay()

        // 充值,弹窗打印
        val payLog = JSONUtils.toJson(payBuilder)
        LogUtils.info(TAG, "payDialogShow  onCreate:$payLog")
        MemeReporter.instance.reportEvent(PAY, pay_dialog_show, payLog)

    }

    /**
     * Close-recharge is treated as a successful payment; WeChat failure and cancel both go to
     * payFail.
     */
    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        /*
        关闭充值页面
         */
        if (issue === IssueKey.ISSUE_CLOSE_RECHARGE) {
            paySuccess()

        } else if (issue == IssueKey.ISSUE_WECHAT_PAYFAIL || issue == IssueKey.ISSUE_WECHAT_PAYCANCEL) {
            payFail()
        }
    }

    /**
     * Cancels orders still in flight, removes this observer from all its keys and unregisters from
     * PayManager.
     */
    override fun onDestroy() {
        super.onDestroy()
        for (request in requestList) {
            request.cancel()
        }
        requestList.clear()
        checkBoxList.clear()
        DataChangeNotification.getInstance().removeObserver(this)
        PayManager.getInstance().unregister()
    }

    override fun onResume() {
        super.onResume()
    }


    override fun onStart() {
        super.onStart()
    }

    /**
     * With a coupon attached, a confirm dialog must be accepted before bank card payment
     * continues; choosing cancel drops the payment without any result event.
     */
    private fun checkSupportCoupon(listener: OnPaySupportListener?) {
        if (payBuilder.couponData != null) {
            val dialog = NotSupportCouPonDialog(this)
            dialog.onConfrimListener = object : NotSupportCouPonDialog.OnConfrimListener {
                override fun onCancel() {}
                override fun onContinue() { listener?.onPaySupported() }
            }
            dialog.show()
        } else {
            listener?.onPaySupported()
        }
    }


    private fun clickConfrimPay() {
        tvConfrimPay.setOnClickListener {
            // The coin count is stored before any payment starts so it can be compared once the
            // result is known.
            PayActivity.setCoinBeforePay(PayManager.getCurrentCoinCount())
            // A type matching no branch pays nothing, yet the click below is still reported with
            // the previous mEnumPayType, null on the first click.
            when (mCurrentPayType) {
                payItemDescConfig.WECHAT -> {
                    mEnumPayType = PayType.WCHATPAY
                    PayManager.getInstance().payByWeChat(payBuilder)
                }
                payItemDescConfig.ALIPAY -> {
                    mEnumPayType = PayType.ALIPAY
                    PayManager.getInstance().payByAlipay(payBuilder,
                        object : PayManager.onPayStatusListener {
                            override fun onSuccess() {
                                paySuccess()
                            }

                            override fun onFailed() {
                                payFail()
                            }
                        })
                }
                payItemDescConfig.BANKCARD -> {
                    mEnumPayType = PayType.BANK
                    // Below the minimum amount the click ends here: only auto-track runs and no
                    // pay_click report is sent.
                    if (!PayManager.getInstance().checkMinPayAmount(payBuilder.bigDecimal)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(it)
                        return@setOnClickListener
                    }
                    checkSupportCoupon(object : OnPaySupportListener {
                        override fun onPaySupported() {
                            payByUnion()
                        }
                    })
                }
            }
            // Logged right after dispatch, before WeChat or UnionPay results arrive.
            val payClick =
                "支付方式：${mEnumPayType?.getName()}   payBuild:${JSONUtils.toJson(payBuilder)}"
            LogUtils.info(TAG, "payDialogShow  payClick:$payClick")
            MemeReporter.instance.reportEvent(PAY, pay_click, payClick)

            SensorsDataAutoTrackHelper.trackViewOnClick(it)

        }
    }

    private fun payByUnion() {
        // The order is built from the builder's amount, extensions, business type, body and a
        // newly generated order id; the progress dialog is shown after execute and dismissed in
        // either callback.
        val request = PayAPI.createUnionpayOrder(
            UserUtils.getTokenKey(), payBuilder.bigDecimal, null, payBuilder.extentions,
            payBuilder.bisinessType, payBuilder.bodyString, payBuilder.generateOrderId()
        )
        requestList.add(request)
        request.execute(UserUtils.getTokenKey(), object : RequestCallback<UnionpayOrderNumberResult> {
            override fun onRequestSuccess(dataResult: UnionpayOrderNumberResult) {
                requestList.remove(request)
                // The plugin starts only while this activity is still alive; otherwise the order
                // id is not used.
                if (ActivityManager.getInstance().isActivityAlive(this@PayDialogActivity)) {
                    PromptUtils.dismissProgressDialog()
                    startPay(dataResult.orderId)
                }
            }

            override fun onRequestFailure(dataResult: UnionpayOrderNumberResult) {
                requestList.remove(request)
                PromptUtils.dismissProgressDialog()
                PromptUtils.showToast(R.string.request_order_number_fail)
                // A failed order request toasts and then fails the whole payment, which finishes
                // the dialog.
                payFail()
            }
        })
        // This prompt is dismissed with PromptUtils.dismissProgressDialog() in the callbacks.
        PromptUtils.showProgressDialog(this, getString(R.string.requesting_order_number))
    }

    private fun paySuccess() {
        // Order matters: PayManager is told first, then analytics, the optional result page,
        // logging and the success broadcast, and finish comes last.
        PayManager.getInstance().onPaySuccess(payBuilder)

        SensorsUtils.currentInstance
            .reportRecharge(payBuilder.bigDecimal.toDouble(), payBuilder.lemonCount, 0, mEnumPayType?.getName())

        if (toResultPage) {
            AppUtils.showPayResult(this@PayDialogActivity, true, payBuilder.lemonCount)
        }

        // 充值成功，弹窗打印
        val payLog = JSONUtils.toJson(payBuilder)
        LogUtils.info(TAG, "payDialogShow  paySuccess:$payLog")
        MemeReporter.instance.reportEvent(PAY, pay_success, payLog)

        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_PAY_RESULT_SUCCESS, payBuilder)
        // Only business type "GIFT_BAG" adds the package-purchase event, carrying date, timestamp,
        // order id, user id and the current star id.
        if (payBuilder.bisinessType == "GIFT_BAG") {
            SensorsReportHelper()
                .put("external_date", TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.DateFormat.YYYYMMDD))
                .put("external_time", System.currentTimeMillis())
                .put("_id", payBuilder.orderId)
                .put("uid", UserUtils.getUserId())
                .put("room", LiveCommonData.getStarId()).track("user_buy_giftpackage")
        }

        finish()
    }

    /**
     * 通过银联支付插件发起支付
     */
    private fun startPay(orderInfo: String) {
        val mode = "00"
        UPPayAssistEx.startPay(this, null, null, orderInfo, mode)
    }

    fun payFail() {
        // Mirrors paySuccess with a false result and zero coins, broadcasting
        // ISSUE_PAY_RESULT_FAILED.
        if (toResultPage) {
            AppUtils.showPayResult(this@PayDialogActivity, false, 0)
        }
        // 充值失败，弹窗打印
        val payLog = JSONUtils.toJson(payBuilder)
        LogUtils.info(TAG, "payDialogShow  payFail:$payLog")
        MemeReporter.instance.reportEvent(PAY, pay_fail, payLog)
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_PAY_RESULT_FAILED, payBuilder)
        finish()
    }

    fun setRmbWithCoupon(completeCoupon: Boolean = true) {
        // With completeCoupon and a coupon present, coupon_cny is subtracted; bank card passes
        // false and shows the full amount.
        val rmb = if (completeCoupon) {
            payBuilder.couponData?.let {
                payBuilder.bigDecimal.subtract(BigDecimal(it.coupon_cny))
            } ?: payBuilder.bigDecimal
        } else {
            payBuilder.bigDecimal
        }
        // A zero fraction is dropped and a non-zero one kept: 30.00 minus 5 gives "25.00", whose
        // "00" part parses to 0 and shows "25", while 12.50 shows "12.5".
        if (rmb.toString().contains(".")) {
            val str = rmb.toString().split(".")
            if (str.size >= 1) {
                tvRmb.text = if (str[1].toDouble() > 0) {
                    rmb.toDouble().toString()
                } else {
                    rmb.toLong().toString()
                }
            } else {
                tvRmb.text = rmb.toLong().toString()
            }
        } else {
            tvRmb.text = rmb.toString()
        }

    }

    /**
     * Centered dialog showing a row's full description; the confirm text only dismisses it.
     */
    inner class PayDetailDescDialog(context: Context?) : BaseDialog(
        context,
        R.layout.dialog_pay_detail_desc,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        Gravity.CENTER
    ) {
        init {
            setCancelable(true)
            tvConfrimKnow.setOnClickListener {
                dismiss()
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        fun showDesc(desc: String) {
            super.show()
            tvDialogPayDetail.text = desc
        }
    }

    /**
     * 绑定充值item
     */
    fun bindItem(
        itemView: ViewGroup,
        logoView: ImageView?,
        nameView: TextView?,
        iconTextView: TextView?,
        questionView: ImageView?,
        descView: TextView?,
        checkBox: CheckBox,
        payDesc: PayItemDescConfig.PayDesc?
    ) {
        // Every checkbox joins the list before the null payDesc check, so a row without config is
        // still unchecked by the others.
        checkBoxList.add(checkBox)
        itemView.setOnClickListener {
            // A row tap only checks, never unchecks, so tapping the selected row keeps it
            // selected.
            if (!checkBox.isChecked) {
                checkBox.isChecked = true
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // Without a PayDesc the row keeps its layout defaults and its checkbox gets no listener.
        payDesc ?: return
        when (payDesc.payType) {
            payItemDescConfig.WECHAT -> {
                logoView?.setImageResource(R.drawable.icon_sheetbtn_pay_wechat)
                nameView?.text = "微信"
            }
            payItemDescConfig.ALIPAY -> {
                logoView?.setImageResource(R.drawable.icon_sheetbtn_pay_zhifubao)
                nameView?.text = "支付宝"
            }
            payItemDescConfig.BANKCARD -> {
                logoView?.setImageResource(R.drawable.icon_detail_bankbard)
                nameView?.text = "银行卡支付"
            }
        }

        // Unchecking the other boxes fires their own listeners with isChecked false, which only
        // run the tracking call.
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                mCurrentPayType = payDesc.payType
                setRmbWithCoupon(mCurrentPayType != payItemDescConfig.BANKCARD)
                checkBoxList.forEach {
                    if (it != buttonView) {
                        it.isChecked = false
                    }
                }
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
        }

        // Empty texts hide their views; the description dialog opens only when whole_desc is
        // non-empty.
        if (payDesc.icon_text.isNotEmpty()) {
            iconTextView?.visibility = View.VISIBLE
            iconTextView?.text = payDesc.icon_text
        } else {
            iconTextView?.visibility = View.GONE
        }

        if (payDesc.item_desc.isNotEmpty()) {
            descView?.visibility = View.VISIBLE
            descView?.text = payDesc.item_desc
        } else {
            descView?.visibility = View.GONE
        }

        if (payDesc.whole_desc.isNotEmpty()) {
            questionView?.visibility = View.VISIBLE
            questionView?.setOnClickListener {
                val dialog = PayDetailDescDialog(this@PayDialogActivity)
                dialog.showDesc(payDesc.whole_desc)

                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        } else {
            questionView?.visibility = View.GONE
        }
    }

    /**
     * Called by checkSupportCoupon once the payment may go ahead.
     */
    interface OnPaySupportListener {
        fun onPaySupported()
    }

}
