/*
 * Lets the user turn a stored balance, kept in hundredths, into a cash exchange by typing an
 * amount in whole units. updateUI reads the balance from the cached user info into mBeanCount and
 * vcNum, and the text watcher compares each edit against vcNum to toggle the cash button and the
 * over-limit hint. Tapping the button runs requestCash, which validates the input and passes it to
 * requestExchange. On success the cached Finance profit is lowered by mExchangeNum, the UI is
 * refreshed and the hosting activity finishes.
 */
package com.welnotix.android.activity.user.my.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.Finance
import com.welnotix.android.cloudapi.data.UserInfo
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.BaseTextWatcher
import com.welnotix.android.utils.RequestUtils
import com.noober.background.drawable.DrawableCreator
import com.zallevan.android.R
import kotlinx.android.synthetic.main.fragment_user_exchange.*

class UserExchangeFragment : BaseFragment() {
    // Balance in whole units, set by updateUI as mBeanCount / 100.0. vcNumString is the same value
    // formatted for the hint texts and stays "0" until a balance is read.
    var vcNum=0.0
    var vcNumString="0"
    // Balance in hundredths as stored in Finance profit. mExchangeNum holds the hundredths of the
    // amount being exchanged so the success callback can subtract it.
    var mBeanCount: Long = 0
    var mExchangeNum: Long = 0

    private val mTextChangeListener: BaseTextWatcher = object : BaseTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            // The raw-empty check returns early. The trimmed check below also treats
            // whitespace-only input as empty.
            if(tvEdit.text.toString().isEmpty()){
                setCashButEnbale(false)
                btDelete.visibility = View.GONE
                return
            }
            val value = tvEdit.text.trim().toString()
            if (TextUtils.isEmpty(value)) {
                setCashButEnbale(false)
                btDelete.visibility = View.GONE
            } else {
                btDelete.visibility = View.VISIBLE
                // Text that does not parse counts as 0.0, so it is never over the balance.
                val currentCash: Double = value.toDoubleOrNull() ?: 0.0
                // An amount above the balance shows the max-amount hint in place of the normal
                // hint and disables the button.
                if (currentCash > vcNum) {
                    tvMaxVc.visibility = View.VISIBLE
                    tvChangeHint.visibility = View.GONE
                    setCashButEnbale(false)
                } else {
                    tvMaxVc.visibility = View.GONE
                    tvChangeHint.visibility = View.VISIBLE
                    // With a zero balance the button is not enabled here, so it keeps whatever
                    // state it had before.
                    if (vcNum > 0)
                        setCashButEnbale(true)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_exchange, container, false)
    }

    // Re-reads the cached balance each time the screen returns, e.g. after another screen changed
    // it.
    override fun onResume() {
        super.onResume()
        SensorsUtils.currentInstance.reportScreenView(
            "A147"
        )
        updateUI()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateUI()
        bindClickListener()
    }

    private fun bindClickListener() {
        ivBack.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("A147b001")
            activity?.finish()
        }
        tvDetail.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("A147b002")
            val intent = Intent(context, BannerActivity::class.java)
            intent.putExtra("show_action_bar", false)
            intent.putExtra("click_url", APIConfig.getH5Url()+"app/star/data-detail?tab=exchange")
            startActivity(intent)
        }
        tvEdit.addTextChangedListener(mTextChangeListener)
        // Assigning filters replaces any filters the layout declared for this field.
        tvEdit.filters = arrayOf<InputFilter>(PointLengthFilter())
        tvCashBut.setOnClickListener {
            SensorsAutoTrackUtils.getInstance()
                .trackEvent("A147b003")
            requestCash()
        }
        tvAll.setOnClickListener {
            if (vcNum > 0) {
                // Fills in the full balance and moves the caret to its end.
                tvEdit.setText(vcNum.toString())
                tvEdit.setSelection(vcNum.toString().length)
            }
        }
        btDelete.setOnClickListener {
            // Clearing the text fires the watcher, which hides this button and disables cashing.
            tvEdit.setText("")
        }
    }

    private fun requestCash() {
        val value = tvEdit.text.toString().trim()
        var bean = 0.0
        // A parse failure leaves bean at 0, which falls into the empty-input dialog below.
        try {
            bean = value.toDouble()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        if (StringUtils.isEmpty(value) || bean <= 0) {
            val prompt: String = getString(R.string.exchange_input_null)
            val clickStr: String = getString(R.string.just_know_about_text)
            showDialog(prompt, clickStr)
        } else if (bean > vcNum) {
            val prompt: String = getString(R.string.exchange_coin_lack)
            val clickStr: String = getString(R.string.just_know_about_text)
            showDialog(prompt, clickStr)
        } else {
            // Converts to hundredths with rounding, so 12.34 becomes 1234 and 0.005 becomes 1.
            // This value must be set before the request so the success callback subtracts the
            // right amount.
            mExchangeNum=Math.round(bean * 100)
            requestExchange(bean)
        }
    }


    private fun requestExchange(bean: Double) {
        // Without an access token no request is made and nothing is shown.
        if (UserUtils.hasAccessToken()) {
            // Sends the same rounded hundredths value that was stored in mExchangeNum.
            UserSystemAPI.getExchangeProfit(UserUtils.getTokenKey(), Math.round(bean * 100).toInt())
                    .execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult?> {
                        override fun onRequestSuccess(result: BaseResult?) {
                            // Guards against the synthetic view lookup yielding null once the
                            // fragment's view is gone. In that case the cache update and finish
                            // are skipped too.
                            if (tvEdit != null) {
                                val view =
                                    LayoutInflater.from(tvEdit.context)
                                        .inflate(R.layout.toast_submit, null)
                                val tvSuccess = view.findViewById<TextView>(R.id.tv_submit)
                                tvSuccess.text = "兑换成功"
                                PromptUtils.showCustomToast(view, Toast.LENGTH_LONG,Gravity.CENTER,0,0)
                                tvEdit.setText("")
                                // The local balance is lowered by the exchanged hundredths: for
                                // example, 12345 minus 1234 leaves 11111.
                                mBeanCount-=mExchangeNum

                                // 更新数据
                                val userInfoResult: com.welnotix.android.cloudapi.result.UserInfoResult =
                                    UserUtils.getUserInfoResult()
                                // Writes the new profit into the cached user info object and
                                // creates a Finance if missing, so the updateUI call below reads
                                // the lowered balance back from it.
                                val userInfo: UserInfo = userInfoResult.getData()
                                var finance: Finance? = userInfo.getFinance()
                                if (finance != null) {
                                    finance.setProfit(mBeanCount)
                                } else {
                                    finance = Finance()
                                    finance.setProfit(mBeanCount)
                                    userInfo.setFinance(finance)
                                }

                                updateUI()
                                RequestUtils.refreshUserInfoFlags(
                                    activity,
                                    false,
                                    false,
                                    false,
                                    false,
                                    false,
                                    false
                                )

                                // Closes the activity hosting this fragment once the exchange
                                // succeeded.
                                val activity: Activity? = ActivityManager.getActivity(context)
                                activity?.finish()
                            }
                        }

                        // Any failure only shows a generic failure toast; the input and balance
                        // stay unchanged.
                        override fun onRequestFailure(result: BaseResult?) {
                            PromptUtils.showCustomToast(
                                R.layout.toast_submit_fail,
                                Toast.LENGTH_LONG,
                                Gravity.CENTER,
                                0,
                                0
                            )
                        }
                    })
        }
    }



    // Besides the enabled flag, swaps the background between a rounded gradient for enabled and a
    // rounded grey fill for disabled.
    private fun setCashButEnbale(isEnable: Boolean) {
        if (isEnable) {
            tvCashBut.isEnabled = true
            tvCashBut.background =
                DrawableCreator.Builder().setCornersRadius(DisplayUtils.dpToPxFloat(22f))
                    .setGradient(DrawableCreator.Gradient.Linear).setGradientAngle(0)
                    .setGradientColor(Color.parseColor("#FF5D7E"), Color.parseColor("#FF504D"))
                    .build()
        } else {
            tvCashBut.isEnabled = false
            tvCashBut.background =
                DrawableCreator.Builder().setCornersRadius(DisplayUtils.dpToPxFloat(22f))
                    .setSolidColor(Color.parseColor("#E0E0E0")).build()
        }
    }

    private fun showDialog(prompt: String, clickStr: String) {
        try {
            // Any exception while building or showing the dialog is swallowed, so no prompt
            // appears.
            val builder = StandardPromptDialog(activity, null)
            builder.setSureButtonVisible(true)
            builder.setCanceledOnTouchOutside(true)
            builder.setBuyingPromptText(prompt)
            builder.setSureButtonText(clickStr)
            builder.show()
        } catch (ignore: Exception) {
        }
    }

    // Exceptions are swallowed, so the hints below are still set from the last values. If no user
    // info is cached, mBeanCount keeps its previous value.
    private fun updateUI() {
        try {
            val userInfoResult = UserUtils.getUserInfoResult()
            if (userInfoResult != null) {
                if (userInfoResult.getData().getFinance() != null) {
                    mBeanCount = userInfoResult.getData().getFinance().getProfit()
                }
            }

            // For example, a profit of 12345 gives vcNum 123.45.
            vcNum = mBeanCount / 100.0
            vcNumString = StringUtils.formatMoney(vcNum)
        } catch (e: Exception) {

        }
        tvEdit.hint="可兑换"+vcNumString+"元"
        tvMaxVc.text="最多可兑换"+vcNumString+"元"
    }

    // Cuts typed input so that at most two digits follow the decimal point
    class PointLengthFilter : InputFilter {
        /**
         * The digit limit after the decimal point used in the trim calculation below.
         */
        private val maxDecimalPlaces = 2

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // An empty source means a deletion. Returning null keeps the change as is.
            if ("" == source.toString()) {
                return null
            }
            val dValue: String = dest.toString()
            // Splits the existing text on the dot. A second part exists only when a dot is already
            // present.
            val splitDValue = Regex("\\.").split(dValue, 0)
            // Only trims when the insert point lies after the existing dot. Edits before it are
            // left alone.
            if (splitDValue.size > 1 && dstart > dValue.indexOf('.')) {
                // With "12.3" present, diff is 1 + 1 - 2 = 0, so one typed digit is kept. With
                // "12.34", diff is 2 + 1 - 2 = 1, so one character is cut from the end of the
                // inserted text, leaving nothing for a single keystroke.
                val diff: Int = splitDValue[1].length + 1 - maxDecimalPlaces
                if (diff > 0) {
                    return source.subSequence(start, end - diff)
                }
            }
            return null
        }
    }


}
