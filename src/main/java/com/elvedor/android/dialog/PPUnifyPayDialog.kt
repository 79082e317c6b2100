/*
 * Shows a bottom-sheet recharge dialog that lists top-up packages in a grid, starts a WeChat or
 * Alipay payment for the selected one, and then polls the user profile until the coin balance
 * changes. show() loads the balance and the package list, and an item click records the selection.
 * A pay button first takes a snapshot of the coin count, then builds a PayBuilder with the amount.
 * onPaySuccess runs from the Alipay listener or from the ISSUE_CLOSE_RECHARGE notification, and it
 * starts the user-info polling loop. dismiss() releases PayManager, the request tag, the observer
 * and the retry handler.
 */
package com.elvedor.android.dialog

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PPPayListInfo
import com.welnotix.android.cloudapi.data.PersonInfoResult
import com.welnotix.android.cloudapi.data.PickParamsResult
import com.welnotix.android.cloudapi.result.UserInfoResult
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.ModuleID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.helper.PayManager
import com.welnotix.android.sdk.lib.request.PayBuilder
import com.welnotix.android.sdk.lib.request.Request
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.elvedor.android.adapter.PPUnifyPayAdapter
import com.elvedor.android.widget.PPPayUnifyItemDecoration
import com.zallevan.android.R
import java.math.BigDecimal

class PPUnifyPayDialog(context: Context?) : BaseDialog(
    context,
    R.layout.pp_dialog_unify_pay,
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
), OnDataChangeObserver {
    /**
     * Request tag set in loadPayList; dismiss uses the same value to cancel requests through
     * RetrofitManager.unregister.
     */
    val TAG: String
    val adapter = PPUnifyPayAdapter()
    /**
     * Index of the highlighted item. The click handler clears select at this index before moving
     * it. It starts at 0 because loadPayList preselects list[0].
     */
    var selectedPosition: Int = 0
    /**
     * Stays null until a non-empty list arrives. Until then, the pay buttons fall back to an
     * amount of 18 and onPaySuccess falls back to 18 coins.
     */
    var selectedInfo: PPPayListInfo? = null
    private var payBuilder: PayBuilder? = null
    private var payType: String? = null
    private var userInfoRequest: Request<UserInfoResult>? = null
    /**
     * Only onPaySuccess sets this flag. onGetUserInfoSuccessAfterPay ignores user-info results
     * while it is false.
     */
    private var paidPending = false
    /**
     * A value of -1 means no snapshot was taken. refreshCoinCount fills it in, and while it stays
     * -1 the balance comparison is skipped entirely.
     */
    private var coinCountBefore: Long = -1
    /**
     * Tracks whether the progress dialog is up, so it is shown once across retries and hidden on
     * every exit path.
     */
    private var recharging = false
    /**
     * Counts the scheduled re-requests and caps them at 10.
     */
    private var retryCount: Int = 0
    /**
     * dismiss clears and nulls this handler, so a queued retry cannot run and later handler?.
     * calls do nothing.
     */
    private var handler: Handler? = Handler()

    init {
        TAG = "PPUnifyPayDialog"
        // Paired with PayManager.getInstance().unregister() in dismiss.
        PayManager.getInstance().register(context)
        // On ISSUE_CLOSE_RECHARGE this observer treats the event as a completed payment. It is
        // removed in dismiss.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_RECHARGE,this)
        // Three-column grid. The decoration gets 4dp spacing and the same column count, 3.
        findViewById<RecyclerView>(R.id.mRVRecharge).layoutManager = GridLayoutManager(context,3)
        findViewById<RecyclerView>(R.id.mRVRecharge).addItemDecoration(
            PPPayUnifyItemDecoration(
                DisplayUtils.dpToPx(
                    4
                ), 3)
        )
        findViewById<RecyclerView>(R.id.mRVRecharge).adapter = adapter
        // Clears the old item and then marks the new one. Both are rebound with the "SHOW_SELECT"
        // payload for a partial update. Example: with 0 selected, tapping 2 sets item 0 to false
        // and item 2 to true, and selectedPosition becomes 2. Tapping the current item sets false
        // then true, which leaves it selected.
        adapter.setOnItemClickListener { quickAdapter, _, i ->
            val list = (quickAdapter.data as ArrayList<PPPayListInfo>)
            val info = list[i]
            list[selectedPosition].select = false
            info.select = true
            adapter.notifyItemChanged(selectedPosition, "SHOW_SELECT")
            adapter.notifyItemChanged(i, "SHOW_SELECT")
            selectedPosition = i
            selectedInfo = info
        }
        findViewById<ImageView>(R.id.mIVWeChat).setOnClickListener {
            val payMoney = selectedInfo?.money ?: 18
            payByWeChat(payMoney.toString())
        }
        findViewById<ImageView>(R.id.mIVALi).setOnClickListener {
            val payMoney = selectedInfo?.money ?: 18
            payByAlipay(payMoney.toString())
        }
    }

    /**
     * 微信支付
     */
    private fun payByWeChat(money: String?) {
        // Snapshots the balance before paying, so the post-payment poll can detect the credit.
        refreshCoinCount()
        // Stored for the recharge report in onPaySuccess.
        payType = "Weixin_App"
        payBuilder = PayBuilder()
        // The amount string is parsed to a double and then to a BigDecimal; for example "18"
        // becomes 18.0.
        payBuilder!!.setBigDecimal(BigDecimal.valueOf(money!!.toDouble()))
        SensorsAutoTrackUtils.getInstance().trackViewClick("Atc046b005", "button:微信支付")
        // No status listener is passed here. In this class, onPaySuccess is reached only from the
        // Alipay listener below or from the ISSUE_CLOSE_RECHARGE notification.
        PayManager.getInstance().payByWeChat(payBuilder)
    }



    /**
     * 支付宝支付
     */
    private fun payByAlipay(money: String) {
        refreshCoinCount()
        payType = "Zhifubao_App"
        payBuilder = PayBuilder()
        SensorsAutoTrackUtils.getInstance().trackViewClick("Atc046b006", "button:支付宝支付")
        payBuilder!!.setBigDecimal(BigDecimal.valueOf(money.toDouble()))
        // Only success acts. On failure the dialog stays open with its state unchanged.
        PayManager.getInstance().payByAlipay(payBuilder, object : PayManager.onPayStatusListener {
            override fun onSuccess() {
                onPaySuccess()
            }

            override fun onFailed() {}
        })
    }

    /**
     * 支付成功
     */
    private fun onPaySuccess() {
        // This is set before the request so that its response is evaluated as a post-payment
        // check.
        paidPending = true
        requestUserInfo()
        // payBuilder is still null when the notification arrives before any pay button was
        // pressed. A fresh builder is created so the coin count can still be set, which means the
        // next null check always passes.
        if (payBuilder == null) {
            payBuilder = PayBuilder()
        }
        if (payBuilder != null) {
            // The count is the package coin multiplied by PayManager.defaultPayValue, truncated to
            // a Long. For example, coin 60 times a value of 10 gives 600.
            payBuilder!!.setLemonCount(
                BigDecimal.valueOf(
                    (selectedInfo?.coin ?: 18).toLong()
                ).multiply(
                    BigDecimal(
                        PayManager.defaultPayValue
                    )
                ).toLong()
            )
        }
        PayManager.getInstance().onPaySuccess(payBuilder)
        // The report is sent only after a pay button set payType and a package is selected.
        // Because coin is already checked non-null, the 18 fallback inside never applies.
        if (selectedInfo?.coin != null && !TextUtils.isEmpty(payType)) {
            SensorsUtils.getSharedInstance().reportRechargePopup(
                LiveCommonData.getOwnerId(),
                selectedInfo?.coin ?: 18, payType
            )
        }
    }

    /**
     * Fetches the package list. On success it sorts the list, preselects the first entry and hands
     * it to the adapter. A failure, or a null data or pay_list, leaves the grid unchanged.
     */
    private fun loadPayList() {
        val apiHost = APIConfig.getPebbleApiV1Url()
        RetrofitManager.getApiService(apiHost, PPAPIService::class.java)
            .getClientParams(UserUtils.getTokenKey(), UserUtils.getUserId().toString())
            .setTag(TAG)
            .setClass(PickParamsResult::class.java)
            .enqueue(object : RequestCallback<PickParamsResult> {
                override fun onRequestSuccess(result: PickParamsResult?) {
                    if (result?.data != null &&
                        result.data?.pay_list != null
                    ) {
                        val list = result.data!!.pay_list!!
                        // An in-place, stable ascending sort on the sort field. It is skipped for
                        // a single element.
                        if (list.size > 1)
                            list.sortBy {
                                it.sort
                            }
                        // For an empty list, nothing is selected, selectedInfo keeps its previous
                        // value and the adapter shows nothing.
                        if (list.isNotEmpty()) {
                            list[0].select = true
                            selectedInfo = list[0]
                        }
                        adapter.setList(list)
                    }
                }

                override fun onRequestFailure(result: PickParamsResult?) {

                }
            })
    }

    private fun loadBalance() {
        val apiHost = APIConfig.getPebbleApiV1Url()
        RetrofitManager.getApiService(apiHost, PPAPIService::class.java)
            .getPersonInfo(UserUtils.getTokenKey(), UserUtils.getUserId())
            .enqueue(object : RequestCallback<PersonInfoResult> {
                override fun onRequestSuccess(result: PersonInfoResult?) {
                    // If any level of the response is null, the method returns early and the
                    // balance text keeps its previous value.
                    val coin = result?.data?.finance?.coin_count ?: return
                    findViewById<TextView>(R.id.mTVBalance).text =
                        "余额 $coin 柠檬"
                }

                override fun onRequestFailure(result: PersonInfoResult?) {
                }
            })
    }

    /**
     * Reads the cached profile only. When the user is logged out or nothing is cached,
     * coinCountBefore keeps its previous value, initially -1.
     */
    private fun refreshCoinCount() {
        if (UserUtils.isLoggedIn()) {
            val userInfoResult = UserUtils.getUserInfoResult()
            if (userInfoResult != null) {
                coinCountBefore = userInfoResult.data.finance.coinCount
            }
        }
    }

    /**
     * Each call replaces the stored request. On success the result is cached before the comparison
     * reads it back through UserUtils. On failure the error code is handled, the progress dialog
     * is hidden and the dialog closes.
     */
    private fun requestUserInfo() {
        userInfoRequest = UserSystemAPI.getUserInfo(UserUtils.getTokenKey())
        userInfoRequest?.execute(UserUtils.getTokenKey(), object : RequestCallback<UserInfoResult> {
            override fun onRequestFailure(userInfoResult: UserInfoResult) {
                AppUtils.handleErrorCode(userInfoResult.code)
                if (recharging) {
                    PromptUtils.dismissProgressDialog()
                    recharging = false
                }
                dismiss()
            }

            override fun onRequestSuccess(userInfoResult: UserInfoResult) {
                Cache.setUserInfo(userInfoResult)
                onGetUserInfoSuccessAfterPay()
            }
        })
    }

    /**
     * If the balance has not moved, shows progress once and re-requests after 1000 ms. The check
     * happens before the increment, so retryCount values 0 to 9 schedule retries and the next
     * unchanged result at 10 gives up with a toast. Example: before 100 and after 100 schedules a
     * retry; after 160 notifies the user-system module, the H5 reload and the lemon-success
     * observers, then closes.
     */
    fun onGetUserInfoSuccessAfterPay() {
        if (UserUtils.isLoggedIn()) {
            val userInfoResult = UserUtils.getUserInfoResult()
            if (userInfoResult != null) {
                val coinCountAfter = userInfoResult.data.finance.coinCount
                // Without a pending payment or a snapshot, nothing happens and the dialog stays
                // open.
                if (paidPending && coinCountBefore != -1L) {
                    if (coinCountAfter == coinCountBefore) {
                        if (!recharging) {
                            PromptUtils.showProgressDialog(context, "正在充值中…")
                        }
                        recharging = true
                        if (retryCount < 10) {
                            handler?.postDelayed({
                                requestUserInfo()
                                retryCount++
                            }, 1000)
                        } else {
                            PromptUtils.dismissProgressDialog()
                            PromptUtils.showToast("柠檬到账延迟，请稍后查看…")
                            recharging = false
                            dismiss()
                        }
                        return
                    }
                    CommandCenter.getInstance().executeInModule(
                        Command(CommandID.REQUEST_USER_INFO_SUCCESS),
                        ModuleID.USER_SYSTEM
                    )
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_H5_GAME_RELOAD_URL)
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GET_LEMON_SUCCESS)
                    PromptUtils.dismissProgressDialog()
                    recharging = false
                    dismiss()
                }
            }
        }
    }

    /**
     * Callbacks are removed before the handler is nulled, so no queued requestUserInfo runs after
     * close.
     */
    override fun dismiss() {
        PayManager.getInstance().unregister()
        RetrofitManager.unregister(TAG)
        DataChangeNotification.getInstance().removeObserver(this)
        handler?.removeCallbacksAndMessages(null)
        handler = null
        super.dismiss()
    }

    /**
     * Each show reissues both requests after the window is displayed.
     */
    override fun show() {
        super.show()
        loadBalance()
        loadPayList()
    }

    /**
     * ISSUE_CLOSE_RECHARGE is treated as payment success. Every other key is ignored.
     */
    override fun onDataChanged(issueKey: IssueKey?, data: Any?) {
        when(issueKey) {
            IssueKey.ISSUE_CLOSE_RECHARGE -> {
                onPaySuccess()
            }
            else -> {}
        }
    }
}
