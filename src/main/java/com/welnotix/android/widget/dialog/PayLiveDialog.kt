/*
 * A bottom-anchored recharge dialog that offers three preset amounts plus a typed "other amount",
 * keeps the current choice in mSelectedMoney, and on confirm hands it to PayDialogActivity through
 * the shared payBuilder. Every change of amount goes through setMSelectedMoney, which also passes
 * the amount to the coupon chooser and asks the server how many coupons can be used; the reply
 * decides which coupon row is shown. setNeedMoney picks the three presets from PayManager's
 * configured list and selects the first one. show registers this dialog for user-info commands;
 * dismiss unregisters it, cancels pending requests and handler posts, and resets the polling
 * state. When mPaySuccess is set and a balance from before paying has been recorded, getUserInfo
 * and onGetUserInfoSuccessAfterPay poll the balance once a second until it changes or the retries
 * run out.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.welnotix.android.cloudapi.PayAPI
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.data.NewUserShowTitleInPay
import com.welnotix.android.cloudapi.result.CouponListResult
import com.welnotix.android.cloudapi.result.PayCountResult
import com.welnotix.android.cloudapi.result.QueryCouponCountResult
import com.welnotix.android.cloudapi.result.UserInfoResult
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.ModuleID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.helper.PayManager
import com.welnotix.android.pay_platform.PayDialogActivity
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.PayBuilder
import com.welnotix.android.sdk.lib.request.Request
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R
import java.math.BigDecimal
import java.util.regex.Pattern

/**
 * The dialog is full width, wraps its content in height and sits at the bottom of the screen. It
 * is its own click listener, and onClick tells the regions apart by view identity.
 */
open class PayLiveDialog(
    private val mContext: Context?
) : BaseDialog(
    mContext,
    R.layout.pay_live_dialog,
    LayoutParams.MATCH_PARENT,
    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
), View.OnClickListener {

    /**
     * The three preset tiers each have a yuan label (real_money_N), a lemon-count label
     * (money_num_N), a "lemon" caption (tvLemonN), a selection arrow (selected_arrow_N) and a
     * rounded container whose stroke colour marks the selection.
     */
    @BindView(R.id.real_money_1)
    @JvmField
    var mRealMoney1Tv: TextView? = null

    @BindView(R.id.left_amount)
    @JvmField
    var mRemainingSum: TextView? = null

    @BindView(R.id.icon_money_layout_1)
    @JvmField
    var iconMoneyLayout1: RoundRelativeLayout? = null

    @BindView(R.id.real_money_2)
    @JvmField
    var mRealMoney2Tv: TextView? = null

    @BindView(R.id.icon_money_layout_2)
    @JvmField
    var iconMoneyLayout2: RoundRelativeLayout? = null

    @BindView(R.id.real_money_3)
    @JvmField
    var mRealMoney3Tv: TextView? = null

    @BindView(R.id.icon_money_layout_3)
    @JvmField
    var iconMoneyLayout3: RoundRelativeLayout? = null

    @BindView(R.id.other_amount_tv)
    @JvmField
    var mOtherAmountTv: TextView? = null

    /**
     * This label shows the lemon count for the typed amount next to the input box; it is visible
     * only while custom input is active.
     */
    @BindView(R.id.input_ningmeng_tv)
    @JvmField
    var mInputNMTv: TextView? = null

    @BindView(R.id.input_money)
    @JvmField
    var mEditText: EditText? = null

    @BindView(R.id.tvConfrimBut)
    @JvmField
    var tvConfirm: TextView? = null

    @BindView(R.id.money_num_1)
    @JvmField
    var mDisplayMoney1Tv: TextView? = null

    @BindView(R.id.selected_arrow_1)
    @JvmField
    var mArrowIv1: ImageView? = null

    @BindView(R.id.money_num_2)
    @JvmField
    var mDisplayMoney2Tv: TextView? = null

    @BindView(R.id.selected_arrow_2)
    @JvmField
    var mArrowIv2: ImageView? = null

    @BindView(R.id.money_num_3)
    @JvmField
    var mDisplayMoney3Tv: TextView? = null

    @BindView(R.id.selected_arrow_3)
    @JvmField
    var mArrowIv3: ImageView? = null

    @BindView(R.id.tvLemon1)
    @JvmField
    var tvLemon1: TextView? = null

    @BindView(R.id.tvLemon2)
    @JvmField
    var tvLemon2: TextView? = null

    @BindView(R.id.tvLemon3)
    @JvmField
    var tvLemon3: TextView? = null

    /**
     * The container for the custom amount. Tapping it switches the dialog from preset mode to
     * typed-input mode.
     */
    @BindView(R.id.rlInputMoney)
    @JvmField
    var mInputLayout: RoundRelativeLayout? = null

    private var mPaySuccess = false
    private var mIsLoading = false
    private var mRequestCount = 0
    /**
     * -1 means no balance was recorded. onGetUserInfoSuccessAfterPay skips polling entirely while
     * it holds this value.
     */
    private var mRemainCoinBeforePay: Long = -1 // 用于计算充值结果
    /**
     * Set by setNeedMoney. It decides which configured tier becomes the first preset.
     */
    private var mNeedMoney = 0

    /**
     * Assigned at the end of init by initCouponDialog. setMSelectedMoney writes to it, so no
     * amount may be set before init has finished.
     */
    lateinit var mCouponChooseDialog: CouponChooseDialog

    /**
     * ButterKnife.bind must run first, because every bound field below is dereferenced with !! and
     * is null until binding.
     */
    init {
        ButterKnife.bind(this)
        PayManager.getInstance().loadPayConfig()
        val window = window
        window?.setWindowAnimations(R.style.mobileGiftDialogWindowAnim)
        val wl = window?.attributes
        // A dim amount of zero leaves the screen behind the bottom sheet undimmed.
        wl?.dimAmount = 0f
        window?.attributes = wl
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        // Parses the typed text into the selected amount. For example, "50" selects 50, while "",
        // "0" or any non-digit text selects 0. The isNotEmpty check is needed because isNumeric
        // also accepts the empty string.
        mEditText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                if (s.isNotEmpty() && isNumeric(s.toString()) && s.toString()
                        .toInt() > 0
                ) {
                    setMSelectedMoney(
                        BigDecimal.valueOf(
                            s.toString().toInt()
                                .toLong()
                        )
                    )
                    // The result of this minimum-amount check is not used here. The confirm click
                    // repeats the check and stops there if it fails.
                    PayManager.getInstance().checkMinPayAmount(mSelectedMoney)
                } else {
                    setMSelectedMoney(BigDecimal.valueOf(0L))
                }

                if (null != mInputNMTv) {
                    // toInt truncates the amount, so typing 12 shows "(" + 12 ×
                    // PayManager.defaultPayValue + "柠檬)".
                    mInputNMTv!!.text =
                        "(" + mSelectedMoney!!.toInt() * PayManager.defaultPayValue + "柠檬)"
                }

            }
        })

        iconMoneyLayout1!!.setOnClickListener(this)
        iconMoneyLayout2!!.setOnClickListener(this)
        iconMoneyLayout3!!.setOnClickListener(this)
        mInputLayout!!.setOnClickListener(this)
        tvConfirm!!.setOnClickListener(this)

        // The coupon row has no bound field, so it is looked up here. onClick looks it up again to
        // compare identity.
        findViewById<View>(R.id.layoutCoupon).setOnClickListener(this)

        // This runs last, after all views are bound and listeners attached, and it assigns the
        // lateinit mCouponChooseDialog.
        initCouponDialog()
    }

    /**
     * This is the polling step after a payment. Each time getUserInfo succeeds, the cached balance
     * is refreshed and compared with mRemainCoinBeforePay. If they are equal, the credit has not
     * arrived yet.
     */
    fun onGetUserInfoSuccessAfterPay() {
        if (UserUtils.isLoggedIn()) {
            val userInfo = UserUtils.getUserInfoResult() ?: return
            val curCoin = userInfo.data.finance.coinCount
            mRemainingSum!!.text = mContext?.getString(
                R.string.pay_coin_remaining_sum,
                StringUtils.formatCount(curCoin)
            )
            LogUtils.debug(
                "dev_pay",
                "LivePayDialog,,curCoin=$curCoin,mRemainCoinBeforePay=$mRemainCoinBeforePay"
            )
            // Nothing beyond the balance label happens unless a payment succeeded and a balance
            // from before paying was recorded.
            if (mPaySuccess && mRemainCoinBeforePay != -1L) {
                if (curCoin == mRemainCoinBeforePay) {
                    // mIsLoading keeps the progress dialog from being shown again on each retry.
                    if (!mIsLoading) {
                        PromptUtils.showProgressDialog(context, "正在充值中…")
                    }
                    mIsLoading = true
                    // mRequestCount is incremented inside the posted runnable after getUserInfo is
                    // called. That gives about ten one-second retries before the toast says the
                    // credit is delayed and the dialog closes.
                    if (mRequestCount < 10) {
                        mHandler.postDelayed(object : Runnable {
                            override fun run() {
                                getUserInfo()
                                mRequestCount += 1
                            }
                        }, 1000)
                    } else {
                        PromptUtils.dismissProgressDialog()
                        PromptUtils.showToast("柠檬到账延迟，请稍后查看…")
                        mIsLoading = false
                        dismiss()
                    }
                } else {
                    CommandCenter.getInstance()
                        .executeInModule(Command(CommandID.REQUEST_USER_INFO_SUCCESS), ModuleID.USER_SYSTEM)
                    DataChangeNotification.getInstance()
                        .notifyDataChanged(IssueKey.ISSUE_NOTIFY_H5_GAME_RELOAD_URL)
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GET_LEMON_SUCCESS)
                    PromptUtils.dismissProgressDialog()
                    mIsLoading = false
                    dismiss()
                }
            }
        }
    }

    /**
     * Only refreshes the balance label. show registers this method by its name string through
     * CommandMapBuilder, so renaming it breaks the REQUEST_USER_INFO_SUCCESS routing. setNeedMoney
     * also calls it directly.
     */
    fun onRequestUserInfoSuccess() {
        if (UserUtils.isLoggedIn()) {
            val userInfo = UserUtils.getUserInfoResult() ?: return
            val curCoin = userInfo.data.finance.coinCount
            mRemainingSum!!.text = mContext?.getString(
                R.string.pay_coin_remaining_sum,
                StringUtils.formatCount(curCoin)
            )
        }
    }

    override fun show() {
        super.show()
        SensorsAutoTrackUtils.getInstance().trackViewClick("Atc046b001", String.format("button:%s元", StringUtils.formatMoney(num1)))
        // The handler is registered before REQUEST_USER_INFO is executed, so the reply reaches
        // this dialog.
        CommandMapBuilder.create(this)
            .add(CommandID.REQUEST_USER_INFO_SUCCESS, "onRequestUserInfoSuccess")
            .register()
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_INFO))
        SensorsUtils.currentInstance.reportScreenView("Atc046 ")
    }

    /**
     * dismiss is reached from the confirm click, from poll completion or timeout, and from a
     * failed user-info request, as well as from normal closing.
     */
    override fun dismiss() {
        InputMethodUtils.hideSoftInputForView(mEditText)
        CommandCenter.getInstance().unregister(this)
        // Coupon-count requests still in flight are cancelled so their callbacks do not touch a
        // closed dialog.
        for (request in requestList) {
            request.cancel()
        }
        requestList.clear()
        resetData()
        // Removing all callbacks drops any pending poll retry and the delayed keyboard show and
        // hide posts.
        mHandler.removeCallbacksAndMessages(null)
        userInfoRequest?.cancel()
        SensorsAutoTrackUtils.getInstance().trackEvent("Atc046b007")
        super.dismiss()
    }

    /**
     * One builder is shared by the amount, the extensions and the chosen coupon, and it is passed
     * whole to PayDialogActivity.
     */
    private val payBuilder by lazy { PayBuilder() }

    /**
     * The value is stored both locally and on payBuilder, so it goes with the next payment launch.
     */
    fun setExtentions(extentions: String?) {
        this.extentions = extentions
        payBuilder.extentions = extentions
    }

    private var extentions: String? = null

    override fun onClick(v: View) {
        // Each preset click highlights its tier, selects its yuan amount (num1 to num3) and
        // records a tracking click.
        if (v === iconMoneyLayout1) {
            setSelectMoneyView(iconMoneyLayout1, iconMoneyLayout2, iconMoneyLayout3)
            setMSelectedMoney(BigDecimal.valueOf(num1))
            SensorsAutoTrackUtils.getInstance().trackViewClick("Atc046b001", String.format("button:%s元", StringUtils.formatMoney(num1)))
        } else if (v === iconMoneyLayout2) {
            setSelectMoneyView(iconMoneyLayout2, iconMoneyLayout1, iconMoneyLayout3)
            setMSelectedMoney(BigDecimal.valueOf(num2))
            SensorsAutoTrackUtils.getInstance().trackViewClick("Atc046b002", String.format("button:%s元", StringUtils.formatMoney(num2)))
        } else if (v === iconMoneyLayout3) {
            setSelectMoneyView(iconMoneyLayout3, iconMoneyLayout1, iconMoneyLayout2)
            setMSelectedMoney(BigDecimal.valueOf(num3))
            SensorsAutoTrackUtils.getInstance().trackViewClick("Atc046b003", String.format("button:%s元", StringUtils.formatMoney(num3)))
        } else if (v === mInputLayout) {
            mInputLayout!!.delegate.setStrokeColor(selectColor)
            mOtherAmountTv!!.visibility = View.GONE
            mEditText!!.visibility = View.VISIBLE
            mInputNMTv!!.visibility = View.VISIBLE
            mEditText!!.requestFocus()
            // The keyboard is requested 300 ms after focus is taken, on mHandler, so dismiss can
            // cancel it.
            mHandler.postDelayed(object : Runnable {
                override fun run() {
                    InputMethodUtils.showSoftInput2(mEditText)
                }
            }, 300)
            setMSelectedMoney(BigDecimal.valueOf(0))
            iconMoneyLayout1!!.delegate.setStrokeColor(unSelectColor)
            iconMoneyLayout2!!.delegate.setStrokeColor(unSelectColor)
            iconMoneyLayout3!!.delegate.setStrokeColor(unSelectColor)
            tvLemon1!!.setTextColor(unSelectColor)
            tvLemon2!!.setTextColor(unSelectColor)
            tvLemon3!!.setTextColor(unSelectColor)

            mArrowIv1!!.visibility = View.GONE
            mArrowIv2!!.visibility = View.GONE
            mArrowIv3!!.visibility = View.GONE

            mDisplayMoney1Tv!!.setTextColor(unSelectLemonColor)
            mRealMoney1Tv!!.setTextColor(unSelectRmbColor)
            mDisplayMoney2Tv!!.setTextColor(unSelectLemonColor)
            mRealMoney2Tv!!.setTextColor(unSelectRmbColor)
            mDisplayMoney3Tv!!.setTextColor(unSelectLemonColor)
            mRealMoney3Tv!!.setTextColor(unSelectRmbColor)
            SensorsAutoTrackUtils.getInstance().trackViewClick("Atc046b004", "button:其他金额")
        } else if (v === tvConfirm) {
            // toInt truncates, so a fractional amount such as 0.5 also counts as zero and is
            // rejected with the "enter amount" toast.
            if (mSelectedMoney!!.toInt() <= 0) {
                PromptUtils.showToast("请输入金额")
                return
            }
            payBuilder.bigDecimal = mSelectedMoney
            // If the amount is below PayManager's minimum, the dialog stays open and nothing is
            // launched.
            if (!PayManager.getInstance().checkMinPayAmount(payBuilder.bigDecimal)) {
                return
            }
            PayDialogActivity.launch(mContext, payBuilder, false)
            dismiss()
        } else if (v === findViewById<View>(R.id.layoutCoupon)) {
            mCouponChooseDialog.show()
        }
    }

    /**
     * This handler is bound to the looper of the thread that builds the dialog. It carries the
     * poll retries and the keyboard delays.
     */
    private val mHandler = Handler()
    private var mPayVia: String? = null

    /**
     * Chooses the three presets from the configured list. The first entry at or above needMoney
     * becomes tier 1, and the next two entries fill tiers 2 and 3, wrapping backwards near the
     * end. For example, with [6, 30, 98, 198, 328]: need 50 gives 98, 198, 328; need 150 gives
     * 198, 328, 98; need 250 gives 328, 198, 98.
     */
    open fun setNeedMoney(needMoney: Int) {
        mNeedMoney = needMoney

        val payConfig = PayManager.getPayMapItem()
        val payDialogList = payConfig.pay_dialog_list
        // With fewer than three configured entries, the presets keep their previous values, which
        // are 0.0 before any bind.
        if (payDialogList.size >= 3) {
            var hasBind = false
            // 第一个不小于所需金额的档位作为第一档
            payDialogList.forEachIndexed { index, money ->
                if (money.money >= mNeedMoney && !hasBind) {
                    bindNum(0, money.money.toDouble())
                    if (index + 1 >= payDialogList.size) {
                        bindNum(1, payDialogList[index - 1].money.toDouble())
                        bindNum(2, payDialogList[index - 2].money.toDouble())
                    } else {
                        bindNum(1, payDialogList[index + 1].money.toDouble())
                        if (index + 2 >= payDialogList.size) {
                            bindNum(2, payDialogList[index - 1].money.toDouble())
                        } else {
                            bindNum(2, payDialogList[index + 2].money.toDouble())
                        }
                    }
                    hasBind = true
                }
            }
            // The need is above every configured amount, so for example need 500 binds 328, 198
            // and 98 in descending order.
            if (!hasBind) {
                //大于最大值,绑定给最后三位
                bindNum(0, payDialogList[payDialogList.size - 1].money.toDouble())
                bindNum(1, payDialogList[payDialogList.size - 2].money.toDouble())
                bindNum(2, payDialogList[payDialogList.size - 3].money.toDouble())
            }
        }

        // The first tier is always preselected after binding, and polling state is cleared for the
        // new session.
        setSelectMoneyView(iconMoneyLayout1, iconMoneyLayout2, iconMoneyLayout3)
        setMSelectedMoney(BigDecimal.valueOf(num1))

        resetData()
        onRequestUserInfoSuccess()
        SensorsUtils.currentInstance.reportSmallProgramPopupSimple("直播充值弹窗")
    }

    //***半屏输入原生控件相关 ---start
    var selectColor = Color.parseColor("#FF504D")
    var unSelectColor = Color.parseColor("#CCCCCC")
    var unSelectRmbColor = Color.parseColor("#A3A3A3")
    var unSelectLemonColor = Color.parseColor("#292929")

    /**
     * 当前选中的金额（默认选中第一个）
     */
    private var mSelectedMoney: BigDecimal? = null
    /**
     * The yuan amounts of the three preset tiers, written only by bindNum.
     */
    private var num1 = 0.0
    private var num2 = 0.0
    private var num3 = 0.0
    /**
     * Holds the latest user-info request so dismiss can cancel an outstanding poll.
     */
    private var userInfoRequest: Request<*>? = null
    /**
     * Coupon-count requests in flight. Each removes itself when it completes, and dismiss cancels
     * and clears whatever remains.
     */
    val requestList: MutableList<Request<out BaseResult>> = ArrayList()

    private val newUserShowTitleInPay: NewUserShowTitleInPay? = PropertiesUtils.getNewUserShowTitleInPay()

    /**
     * 将金额 money 绑定到第 pos 个档位（0、1、2），同时显示对应的柠檬数
     */
    private fun bindNum(pos: Int, money: Double) {
        when (pos) {
            0 -> {
                num1 = money
                mDisplayMoney1Tv?.text = StringUtils.formatMoney(money * PayManager.defaultPayValue)
                mRealMoney1Tv?.text = "${StringUtils.formatMoney(money)}元"
            }
            1 -> {
                num2 = money
                mDisplayMoney2Tv?.text = StringUtils.formatMoney(money * PayManager.defaultPayValue)
                mRealMoney2Tv?.text = "${StringUtils.formatMoney(money)}元"
            }
            2 -> {
                num3 = money
                mDisplayMoney3Tv?.text = StringUtils.formatMoney(money * PayManager.defaultPayValue)
                mRealMoney3Tv?.text = "${StringUtils.formatMoney(money)}元"
            }
        }
    }

    /**
     * A success caches the result and re-enters onGetUserInfoSuccessAfterPay, which may post
     * another call to this method, so the two form the polling loop. A failure closes the dialog.
     * Returns null when the API gives no request.
     */
    private fun getUserInfo(): Unit? {
        val request = UserSystemAPI.getUserInfo(UserUtils.getTokenKey())
        userInfoRequest = request
        return request?.execute(UserUtils.getTokenKey(), object : RequestCallback<UserInfoResult> {
            override fun onRequestSuccess(dataResult: UserInfoResult?) {
                Cache.setUserInfo(dataResult)
                onGetUserInfoSuccessAfterPay()
            }

            override fun onRequestFailure(dataResult: UserInfoResult?) {
                AppUtils.handleErrorCode(dataResult?.code?:0)
                if (mIsLoading) {
                    PromptUtils.dismissProgressDialog()
                }
                dismiss()
            }
        })
    }

    /**
     * After 300 ms, hides the keyboard and swaps the input box back to the "other amount" label.
     * The post goes through mHandler, so dismiss can drop it.
     */
    private fun hideSoftInputDialog() {
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                InputMethodUtils.hideSoftInputForView(mEditText)
                mEditText!!.visibility = View.GONE
                mOtherAmountTv!!.visibility = View.VISIBLE
            }
        }, 300)
    }

    /**
     * Clears only the polling flags and counter. mRemainCoinBeforePay is left as it is.
     */
    private fun resetData() {
        mPaySuccess = false
        mIsLoading = false
        mRequestCount = 0
    }

    /**
     * 设置SelectText
     */
    private fun setSelectMoneyView(
        selected: RoundRelativeLayout?,
        unselected1: RoundRelativeLayout?,
        unselected2: RoundRelativeLayout?
    ) {
        selected!!.delegate.setStrokeColor(selectColor)
        unselected1!!.delegate.setStrokeColor(unSelectColor)
        unselected2!!.delegate.setStrokeColor(unSelectColor)
        when (selected) {
            iconMoneyLayout1 -> {
                tvLemon1!!.setTextColor(selectColor)
                mDisplayMoney1Tv!!.setTextColor(selectColor)
                mRealMoney1Tv!!.setTextColor(selectColor)

                tvLemon2!!.setTextColor(unSelectLemonColor)
                mDisplayMoney2Tv!!.setTextColor(unSelectLemonColor)
                mRealMoney2Tv!!.setTextColor(unSelectRmbColor)

                tvLemon3!!.setTextColor(unSelectLemonColor)
                mDisplayMoney3Tv!!.setTextColor(unSelectLemonColor)
                mRealMoney3Tv!!.setTextColor(unSelectRmbColor)

                mArrowIv1!!.visibility = View.VISIBLE
                mArrowIv2!!.visibility = View.GONE
                mArrowIv3!!.visibility = View.GONE
            }
            iconMoneyLayout2 -> {
                tvLemon2!!.setTextColor(selectColor)
                mDisplayMoney2Tv!!.setTextColor(selectColor)
                mRealMoney2Tv!!.setTextColor(selectColor)

                tvLemon1!!.setTextColor(unSelectLemonColor)
                mDisplayMoney1Tv!!.setTextColor(unSelectLemonColor)
                mRealMoney1Tv!!.setTextColor(unSelectRmbColor)

                tvLemon3!!.setTextColor(unSelectLemonColor)
                mDisplayMoney3Tv!!.setTextColor(unSelectLemonColor)
                mRealMoney3Tv!!.setTextColor(unSelectRmbColor)

                mArrowIv2!!.visibility = View.VISIBLE
                mArrowIv1!!.visibility = View.GONE
                mArrowIv3!!.visibility = View.GONE
            }
            else -> {
                tvLemon3!!.setTextColor(selectColor)
                mDisplayMoney3Tv!!.setTextColor(selectColor)
                mRealMoney3Tv!!.setTextColor(selectColor)

                tvLemon1!!.setTextColor(unSelectLemonColor)
                mDisplayMoney1Tv!!.setTextColor(unSelectLemonColor)
                mRealMoney1Tv!!.setTextColor(unSelectRmbColor)

                tvLemon2!!.setTextColor(unSelectLemonColor)
                mDisplayMoney2Tv!!.setTextColor(unSelectLemonColor)
                mRealMoney2Tv!!.setTextColor(unSelectRmbColor)

                mArrowIv3!!.visibility = View.VISIBLE
                mArrowIv2!!.visibility = View.GONE
                mArrowIv1!!.visibility = View.GONE
            }
        }
        mInputLayout!!.delegate.setStrokeColor(unSelectColor)
        mInputNMTv!!.visibility = View.GONE
        hideSoftInputDialog()
    }

    private fun setNewUserTitleSelector(view: RoundTextView, select: Boolean) {
        if (mContext != null) {
            if (select) {
                view.delegate.setBackgroundColor(mContext.resources.getColor(R.color.color_FF2339))
                view.setTextColor(mContext.resources.getColor(R.color.colorWhite))
            } else {
                view.delegate.setBackgroundColor(mContext.resources.getColor(R.color.color_F2F2F2))
                view.setTextColor(mContext.resources.getColor(R.color.color_ff999999))
            }
        }
    }

    /**
     * The whole string must match, so "" returns true while "-5" and "1.5" return false.
     */
    private fun isNumeric(str: String): Boolean {
        val pattern = Pattern.compile("[0-9]*")
        return pattern.matcher(str).matches()
    }

    /***********************同步柠檬numCount*****************/
    private fun getNowCoinCount() {
        if (UserUtils.isLoggedIn()) {
            val userInfo = UserUtils.getUserInfoResult()
            if (userInfo != null) {
                val curCoin = userInfo.data.finance.coinCount
                mRemainCoinBeforePay = curCoin
            }
        }
    }

    //同步柠檬numCount ---end

    private fun getPayCount(result: PayCountResult?) {
        if (result != null) {
            val action = result.action
            if (!StringUtils.isEmpty(action)) {
                "payManager_initData" == action
            }
        }
    }

    private fun onPaySuccess() {
        mPaySuccess = true
        getUserInfo()
        payBuilder.lemonCount =
            mSelectedMoney!!.multiply(BigDecimal(PayManager.defaultPayValue)).toLong()
        PayManager.getInstance().onPaySuccess(payBuilder)
        if (mSelectedMoney != null && !TextUtils.isEmpty(mPayVia)) {
            SensorsUtils.currentInstance
                .reportRechargePopup(LiveCommonData.getOwnerId(), mSelectedMoney!!.toInt(), mPayVia)
        }
    }

    /**
     * The price comes from BigDecimal.toString, so a preset 30.0 sends "30.0" and a typed 50 sends
     * "50". A success with a null result leaves the coupon rows unchanged.
     */
    private fun requestCoupon(price: String) {
        val req = PayAPI.getUsableCouponCount(price, UserUtils.getTokenKey())
        requestList.add(req)
        req.execute(UserUtils.getTokenKey(), object : RequestCallback<QueryCouponCountResult> {
            override fun onRequestSuccess(dataResult: QueryCouponCountResult?) {
                requestList.remove(req)
                dataResult?.let {
                    checkCouponCanShow(it.count)
                }
            }

            // On failure the "none usable" row is shown. The server message is toasted only when
            // handleErrorCode has not already handled the code.
            override fun onRequestFailure(dataResult: QueryCouponCountResult) {
                requestList.remove(req)
                checkCouponCanShow(0)
                if (!AppUtils.handleErrorCode(dataResult.code)) {
                    if (!TextUtils.isEmpty(dataResult.message)) {
                        PromptUtils.showToast(dataResult.message)
                    }
                }
            }
        })
    }

    /**
     * Any new count clears the chosen coupon, so changing the amount always drops a selected
     * coupon. All three rows are hidden, then exactly one is shown; a count of 2, for example,
     * shows "2个可用".
     */
    private fun checkCouponCanShow(couponCount: Int) {
        payBuilder.couponData = null
        findViewById<LinearLayout>(R.id.layout_discount_use).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_discount_wu).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_discount_hasone).visibility = View.GONE
        if (couponCount == 0) {
            findViewById<LinearLayout>(R.id.layout_discount_wu).visibility = View.VISIBLE
        } else {
            findViewById<RoundTextView>(R.id.tvCouponNumCanUse).text = "${couponCount}个可用"
            findViewById<LinearLayout>(R.id.layout_discount_hasone).visibility = View.VISIBLE
        }
    }

    /**
     * With a chosen coupon, only the "in use" row is shown, with the coupon's coupon_cny value
     * after a minus sign.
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


    /**
     * The chooser is built with the dialog's own context. Picking a coupon stores it on payBuilder
     * and switches to the "in use" row.
     */
    private fun initCouponDialog() {
        mCouponChooseDialog = CouponChooseDialog(context)
        mCouponChooseDialog.onSelectedListener = (object : CouponChooseDialog.OnCouponSelectedListener {
            override fun onCouponSelected(couponData: CouponListResult.Data) {
                payBuilder.couponData = couponData
                showCouponNum()
            }

        })
    }

    /**
     * Every amount change goes through here. The coupon chooser gets the new amount, with null
     * becoming 0.0, and a new coupon-count request is sent, so each keystroke in the input box
     * triggers one request.
     */
    private fun setMSelectedMoney(selectedMoney: BigDecimal?) {
        mSelectedMoney = selectedMoney
        mCouponChooseDialog.mPayMoney = (selectedMoney?.toDouble()?:0.0)
        requestCoupon(selectedMoney.toString())
    }

    companion object {
        const val CHECK_DIALOG = "check.dialog"
        const val CHECK_TITLE = "check.title"
        private const val SDK_PAY_FLAG = 1
    }
}
