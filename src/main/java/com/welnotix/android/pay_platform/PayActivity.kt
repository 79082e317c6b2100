/*
 * Runs a top-up screen where the user picks a preset amount or types one, sees how many coupons
 * fit that amount, may pick one, and confirms to open PayDialogActivity with a PayBuilder.
 * onCreate requests the pay count and loads pay config, then wires clicks, registers observers and
 * builds the amount grid, so the observers are in place before bindDataAndView posts the default
 * amount of 50. Each selected amount reaches onDataChanged through DataChangeNotification, which
 * stores it, passes it to the coupon dialog and starts a coupon count request. Requests in flight
 * are tracked in requestList and cancelled in onPause once the activity is finishing, and a pay
 * success or failure notification closes the screen.
 */
package com.welnotix.android.pay_platform

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.welnotix.android.adapter.ChooseMoneyAdapter
import com.welnotix.android.cloudapi.PayAPI
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.config.PayType
import com.welnotix.android.cloudapi.data.PayChooseData
import com.welnotix.android.cloudapi.data.PayMoneyConfigDetail
import com.welnotix.android.cloudapi.result.BannerResult
import com.welnotix.android.cloudapi.result.CouponListResult
import com.welnotix.android.cloudapi.result.FirstChargeResult
import com.welnotix.android.cloudapi.result.PayCountResult
import com.welnotix.android.cloudapi.result.QueryCouponCountResult
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.ObserverGroup
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.helper.PayManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.PayBuilder
import com.welnotix.android.sdk.lib.request.Request
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.banner.SimpleImageBanner
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.dialog.CouponChooseDialog
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose

import java.lang.reflect.Method
import java.math.BigDecimal

@EnableDragToClose
class PayActivity : BaseActivity(), View.OnClickListener, OnDataChangeObserver {

    val activityName: String = PayActivity::class.java.simpleName
    /**
     * Amount chosen in the grid, 0.0 until the first selection arrives; the confirm button refuses
     * any value of 0 or below.
     */
    private var mSelectedMoney : Double = 0.0
    /**
     * Selected amount times PayManager.defaultPayValue, truncated to a Long; for example 50.0 with
     * a value of 10 gives 500.
     */
    private var mSelectedLemonNum: Long = 0
    lateinit var mCouponChooseDialog: CouponChooseDialog
    /**
     * Evaluated when the activity object is built, so it reads the pay map before loadPayConfig
     * runs in onCreate.
     */
    var channelPayConfig = PayManager.getPayMapItem()
    private lateinit var payBuilder: PayBuilder
    /**
     * Each request is added before it executes and its callback removes it, so the list holds only
     * requests still pending when onPause cancels them.
     */
    val requestList: MutableList<Request<out BaseResult>> = ArrayList()
    /**
     * Latest coupon count request; callbacks of older requests compare against it and drop their
     * result, so a slow reply for an earlier amount cannot overwrite the count for the current
     * one.
     */
    private var mCouponRequest: Request<out BaseResult>? = null

    lateinit var mChooseMoneyAdapter: ChooseMoneyAdapter

    /**
     * All four views route to onClick, which tells them apart by comparing the clicked view with a
     * fresh findViewById lookup.
     */
    private fun bindClickListener() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layoutCoupon).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rootLayout).setOnClickListener(this)
        findViewById<TextView>(R.id.tvConfrim).setOnClickListener(this)
    }

    /**
     * The coupon dialog's listener writes to payBuilder, which is created only a few lines later;
     * that is safe because the listener runs only after the user picks a coupon.
     */
    private fun bindDataAndView() {
        initBannerView()
        initCouponDialog()

        // The "extentions" extra is passed to the builder as is, including when it is null.
        val extentions = intent.getStringExtra("extentions")
        payBuilder = PayBuilder()
        payBuilder.setShowOtherPayItem(true)
        payBuilder.setExtentions(extentions)

        // 充值组
        val mDataList = ArrayList<PayChooseData>()

        // 普通充值
        for (detail: PayMoneyConfigDetail in channelPayConfig.pay_activity_list) {
            val choose = PayChooseData()
            // The comparison is on string forms, so a preset whose money prints as "50.0" starts
            // selected, matching the 50.0f broadcast at the end of this method.
            choose.isSelected = detail.money.toString() == 50.0.toString()
            choose.price = detail.money.toString()
            // Type 1 marks a preset cell; the single type 2 cell appended after the loop is the
            // free-input cell, which starts at price "0" and unselected.
            choose.type = 1
            val text = detail.support_text
            // The gift tip is shown only when support_text is neither null nor empty.
            choose.isShowGiftTip = !(text.isNullOrEmpty())
            choose.tipText = detail.support_text
            mDataList.add(choose)
        }

        // 输入框
        val choose = PayChooseData()
        choose.isSelected = false
        choose.price = "0"
        choose.type = 2
        mDataList.add(choose)

        // Lays out the cells in three vertical columns.
        val layoutManager = NoScrollStaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.moneyRecyclerView).layoutManager = layoutManager

        // The adapter gets the last pay bank saved in Cache, or WCHATPAY when none is saved.
        mChooseMoneyAdapter = ChooseMoneyAdapter(this, Cache.getLastPayBank() ?: PayType.WCHATPAY)
        findViewById<RecyclerView>(R.id.moneyRecyclerView).adapter = mChooseMoneyAdapter
        mChooseMoneyAdapter.setData(mDataList)

        // Posts the default amount so mSelectedMoney and the coupon count are set without a tap;
        // 50.0f prints as "50.0", which onDataChanged parses to 50.0.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SELECTED_PAY_AMOUNT, 50.0f)
    }

    private fun bindDataNotification() {
        // Only the selected-amount subscription names a group; the three others use the
        // two-argument overload.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SELECTED_PAY_AMOUNT, this, ObserverGroup.getDefaultGroup())
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GET_USER_PAYCOUNT_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PAY_RESULT_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PAY_RESULT_FAILED, this)
    }

    /**
     * Clears any chosen coupon from the builder and hides all three panels, then shows the "none"
     * panel for a count of 0 or the "available" panel with the count otherwise; a negative count
     * also takes the else branch. Because every new count goes through here, changing the amount
     * drops a coupon picked for the old amount.
     */
    private fun checkCouponCanShow(count: Int) {
        payBuilder.setCouponData(null)
        findViewById<LinearLayout>(R.id.layout_discount_use).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_discount_wu).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_discount_hasone).visibility = View.GONE
        if (count == 0) {  // 无
            findViewById<LinearLayout>(R.id.layout_discount_wu).visibility = View.VISIBLE
        } else { // 可用
            findViewById<RoundTextView>(R.id.tvCouponNumCanUse).text = "${count}个可用"
            findViewById<LinearLayout>(R.id.layout_discount_hasone).visibility = View.VISIBLE
        }
    }

    /**
     * The banner is hidden on failure, on a null result and on an empty list; one poster disables
     * auto-scroll and uses setLoopEnable(true, false), while more posters use setLoopEnable(true,
     * true).
     */
    private fun initBannerView() {
        val request =  PublicAPI.getChargePosters()
        requestList.add(request)
        request.execute(object : RequestCallback<BannerResult> {
            override fun onRequestSuccess(result: BannerResult?) {
                requestList.remove(request)
                if (result == null) {
                    findViewById<SimpleImageBanner>(R.id.mSimpleImageBanner).visibility = View.GONE
                } else {
                    if (result.dataList.size > 0) {
                        findViewById<SimpleImageBanner>(R.id.mSimpleImageBanner).setButtonId("A063t01l00")
                        findViewById<SimpleImageBanner>(R.id.mSimpleImageBanner).visibility = View.VISIBLE
                        if (result.dataList.size <= 1) {
                            findViewById<SimpleImageBanner>(R.id.mSimpleImageBanner).setAutoScroll(false)
                            findViewById<SimpleImageBanner>(R.id.mSimpleImageBanner).setLoopEnable(true, false)
                        } else {
                            findViewById<SimpleImageBanner>(R.id.mSimpleImageBanner).setLoopEnable(true, true)
                        }
                        findViewById<SimpleImageBanner>(R.id.mSimpleImageBanner).setData(result).startScroll()
                    } else {
                        findViewById<SimpleImageBanner>(R.id.mSimpleImageBanner).visibility = View.GONE
                    }
                }
            }

            override fun onRequestFailure(result: BannerResult?) {
                requestList.remove(request)
                findViewById<SimpleImageBanner>(R.id.mSimpleImageBanner).visibility = View.GONE
            }

        })
    }

    /**
     * Builds the dialog once; picking a coupon stores it on the builder and switches the coupon
     * row to show the discount.
     */
    private fun initCouponDialog() {
        mCouponChooseDialog = CouponChooseDialog(this)
        mCouponChooseDialog.onSelectedListener = object : CouponChooseDialog.OnCouponSelectedListener {
            override fun onCouponSelected(couponData: CouponListResult.Data) {
                payBuilder.setCouponData(couponData)
                showCouponNum()
            }
        }
    }

    private fun requestCoupon(price : String) {
        // The token is passed both when building the request and again to execute.
        val request = PayAPI.getUsableCouponCount(price, UserUtils.getTokenKey())
        mCouponRequest = request
        requestList.add(request)
        request.execute(UserUtils.getTokenKey(), object : RequestCallback<QueryCouponCountResult> {
            override fun onRequestFailure(result: QueryCouponCountResult) {
                requestList.remove(request)
                // The request is removed from requestList before the staleness check, so a stale
                // request still leaves the list.
                if (request !== mCouponRequest) return
                checkCouponCanShow(0)
                // A toast appears only when handleErrorCode returns false and the server sent a
                // non-empty message.
                if (!AppUtils.handleErrorCode(result.code) && !TextUtils.isEmpty(result.message)) {
                    PromptUtils.showToast(result.message)
                }
            }

            override fun onRequestSuccess(result: QueryCouponCountResult?) {
                requestList.remove(request)
                if (request !== mCouponRequest) return
                // A null success result leaves the coupon panels as they were.
                result?.let {
                    checkCouponCanShow(it.count)
                }
            }
        })
    }

    /**
     * With no coupon picked this falls back to checkCouponCanShow(0), which shows the "none" panel
     * even when coupons were counted; otherwise it shows the discount with a minus sign, so
     * coupon_cny of 5 reads "-5".
     */
    private fun showCouponNum() {
        if (payBuilder.couponData == null) {
            checkCouponCanShow(0)
        } else {
            findViewById<LinearLayout>(R.id.layout_discount_use).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_discount_wu).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_discount_hasone).visibility = View.GONE
            findViewById<RoundTextView>(R.id.tvUseCouponNum).text = "-${payBuilder.couponData?.coupon_cny}"
        }
    }

    override fun onClick(v: View?) {
        if (v == findViewById<TextView>(R.id.tvConfrim)) {
            InputMethodUtils.hideSoftInputForActivity(this)
            if (mSelectedMoney <= 0) {
                PromptUtils.showToast("请输入金额")
                return
            } else {
                // Building the BigDecimal from the Double's string keeps the decimal the user
                // sees: 0.1 becomes exactly 0.1 instead of the long binary expansion the Double
                // constructor would give.
                payBuilder.setBigDecimal(BigDecimal(mSelectedMoney.toString()))
                // Copies the picked coupon's id onto the builder, or null when no coupon is
                // picked.
                payBuilder.setCouponId(payBuilder.couponData?.id)
                payBuilder.setCouponData(payBuilder.couponData)
                // PayDialogActivity opens only when checkMinPayAmount returns true; otherwise this
                // method does nothing further.
                if (PayManager.getInstance().checkMinPayAmount(payBuilder.getBigDecimal())) {
                    PayDialogActivity.launch(this, payBuilder, true)
                }
            }
        } else if (v == findViewById<ImageView>(R.id.ivBack)) {
            SensorsAutoTrackUtils.getInstance().trackEvent("A063b014")
            finish()
        } else if (v == findViewById<RelativeLayout>(R.id.layoutCoupon)) {
            SensorsAutoTrackUtils.getInstance().trackEvent("A063b010")
            mCouponChooseDialog.show()
        } else if (v == findViewById<RelativeLayout>(R.id.rootLayout)) {
            InputMethodUtils.hideSoftInputForActivity(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pay_for_default)
        immersionBar().titleBar(findViewById<View>(R.id.statusBar)).init()

        // The command carries this class's simple name as its argument.
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_PAYCOUNT, PayActivity::class.java.simpleName))
        PayManager.getInstance().loadPayConfig()

        bindClickListener()
        bindDataNotification()
        bindDataAndView()
    }

    override fun onDataChanged(issueKey: IssueKey, obj: Any?) {
        if (issueKey == IssueKey.ISSUE_SELECTED_PAY_AMOUNT) {
            obj?.let {
                try {
                    // Parsing the value's string form accepts a Float, a Double or a numeric
                    // String; text that does not parse throws NumberFormatException, which zeroes
                    // both amounts and skips the coupon request.
                    mSelectedMoney = it.toString().toDouble()
                    mCouponChooseDialog.mPayMoney = mSelectedMoney
                    // With 50.0 selected and a defaultPayValue of 10, this gives 50.0 × 10 = 500,
                    // stored as a Long.
                    mSelectedLemonNum = (BigDecimal(mSelectedMoney.toString()).multiply(BigDecimal(
                        PayManager.defaultPayValue.toString()))).toLong()
                    requestCoupon(mSelectedMoney.toString())
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    mSelectedMoney = 0.0
                    mSelectedLemonNum = 0
                }
            }
        } else if (issueKey == IssueKey.ISSUE_GET_USER_PAYCOUNT_SUCCESS) {
            // The pay count becomes the adapter's selection mode, defaulting to 1 when the result
            // is null.
            val result = obj as PayCountResult?
            mChooseMoneyAdapter.selectedMode = result?.count ?: 1
        } else if (issueKey == IssueKey.ISSUE_PAY_RESULT_FAILED
            || issueKey == IssueKey.ISSUE_PAY_RESULT_SUCCESS
        ) {
            // Both success and failure of a payment close this screen.
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.error("pay", "onDestory")
    }

    /**
     * Both user-info commands map to onUpdateUserInfo by name, so renaming that method makes the
     * lookup throw NoSuchMethodException.
     */
    @Throws(NoSuchMethodException::class)
    override fun onLoadCommandMap(commandMap: MutableMap<CommandID, Method>) {
        CommandMapBuilder.create(this, commandMap)
            .add(CommandID.REQUEST_USER_INFO_SUCCESS, "onUpdateUserInfo")
            .add(CommandID.REQUEST_USER_INFO_FAIL, "onUpdateUserInfo")
    }

    override fun onPause() {
        super.onPause()
        // Cleanup runs only when the activity is finishing, so moving to the background keeps
        // requests and observers alive; removing the observer stops notifications reaching a
        // closed screen.
        if (isFinishing) {
            for (request in requestList) {
                request.cancel()
            }
            requestList.clear()
            DataChangeNotification.getInstance().removeObserver(this)
        }
    }

    override fun onResume() {
        super.onResume()
        SensorsUtils.currentInstance.reportScreenView("A063")
        // Requests user info on every resume; the success or failure command reaches
        // onUpdateUserInfo through the command map.
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_INFO))
    }

    // Called by reflection through the command map
    fun onUpdateUserInfo() {
        // Shows the cached coin count when the user info, its data and its finance part are all
        // present, and the failure string in every other case.
        val userInfoResult = Cache.getUserInfo()
        if (userInfoResult != null && userInfoResult.data != null && userInfoResult.data.finance != null) {
            findViewById<DinNumTextView>(R.id.tvRemain).text = StringUtils.formatCount(userInfoResult.data.finance.coinCount)
            return
        }
        findViewById<DinNumTextView>(R.id.tvRemain).text = getString(R.string.request_coin_failed)
    }

    companion object {
        private const val TAG = "PayActivity"
        private const val LOG_TAG = "PayDemo"
        private const val SDK_PAY_FLAG = 1
        private const val PLUGIN_NOT_INSTALLED = -1
        private const val PLUGIN_NEED_UPGRADE = 2
        /**
         * Held in the companion object, so one value is shared by all instances for the life of
         * the process.
         */
        private var CoinBeforePay = 0L

        fun getCoinBeforePay(): Long {
            return CoinBeforePay
        }

        fun setCoinBeforePay(coinBeforePay: Long) {
            Companion.CoinBeforePay = coinBeforePay
        }

        /**
         * Asks the server whether this user's next charge is the first and stores that flag in
         * SensorsConfig.isFirstRecharge; a failed request leaves the flag unchanged.
         */
        fun payStatistics(lemon: Long, money: Float, payType: String) {
            val token = UserUtils.getTokenKey()
            // Without a token no request is made and SensorsConfig.isFirstRecharge is left as it was.
            if (!StringUtils.isEmpty(token)) {
                val request = UserSystemAPI.getFirstCharge(token)
                request.execute(UserUtils.getTokenKey(), object : RequestCallback<FirstChargeResult> {
                    override fun onRequestFailure(result: FirstChargeResult) {
                    }

                    override fun onRequestSuccess(result: FirstChargeResult) {
                        // Any exception while reading the result, such as a null data field, is
                        // caught and printed, and the flag keeps its previous value.
                        try {
                            val data = result.data
                            SensorsConfig.isFirstRecharge = data.isFirstCharge
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            }
        }
        private var CONFIG_ENVIRONMENT: String = ""
        private var CONFIG_CLIENT_ID: String = ""
        private const val REQUEST_CODE_PAYMENT = 1
        private const val REQUEST_CODE_FUTURE_PAYMENT = 2
        private const val REQUEST_CODE_PROFILE_SHARING = 3
        private const val REQUEST_CODE_USE_COUPON = 4
    }

}
