/*
 * Shows a successful recharge (the current time, the purchased coin amount from the arguments and
 * the account's total balance) and then polls until the balance reflects the payment.
 * onViewCreated registers for the noble info notification, fills the views and executes the noble
 * info command. It then starts a one-second poll on mHandler that refreshes user info until
 * PayManager's coin count rises above the count PayActivity recorded before paying. User info
 * results reach onUpdateUserInfo through the command map, which redraws the total. onDestroyView
 * stops the poll and the progress dialog, and onDetach unregisters the observer.
 */
package com.welnotix.android.activity.user.my.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welnotix.android.activity.user.my.MyRecordActivity
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.helper.PayManager
import com.welnotix.android.pay_platform.PayActivity
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.utils.RequestUtils
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.dialog.NobleUpdateDialog
import com.zallevan.android.R
import java.lang.reflect.Method

class PaySuccessFragment : BaseFragment(), OnDataChangeObserver {

    lateinit var mHandler: Handler

    /**
     * Counts the refreshes the poll has made; nothing resets it, so the limit of 8 applies once
     * per fragment instance.
     */
    var mRequestCount: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_pay_success, container, false)


    var rechargeCoinNum: Long = 0L
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Falls back to 0 when the fragment was not created through newInstance.
        rechargeCoinNum = arguments?.getLong("recharge_coin_num", 0L) ?: 0L

        view.findViewById<TextView>(R.id.tvData).text =
            TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.DateFormat.YYYYMMDDHHMM)
        view.findViewById<TextView>(R.id.tvLemonGet).text =
            StringUtils.formatCount(rechargeCoinNum)

        // Registered before REQUEST_NOBLE_INFO is executed below; the matching removal is in
        // onDetach, not onDestroyView.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOBLE_INFO_SUCCESS, this)
        // Draws the total from whatever user info is already cached, before any refresh returns.
        onUpdateUserInfo()
        view.findViewById<RoundTextView>(R.id.tvCloseBut).setOnClickListener {
            // CLEAR_TOP with SINGLE_TOP reuses an existing MyRecordActivity in the task and drops
            // the activities above it, and then the host activity is finished.
            startActivity(
                Intent(
                    activity,
                    MyRecordActivity::class.java
                )
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )

            activity?.finish()
        }

        // Must be assigned before requestInfoHandle, which posts to it.
        mHandler = Handler()
        requestInfoHandle()
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_NOBLE_INFO))
        RequestUtils.refreshUserInfoAndBag(view.findViewById<TextView>(R.id.tvData).context)
    }

    private fun requestInfoHandle() {
        // Re-entering this method on each retry would otherwise stack another progress dialog.
        if (!PromptUtils.isProgressDialogShowing()) {
            PromptUtils.showProgressDialog(view!!.findViewById<TextView>(R.id.tvLemonAll).context, "加载中...")
        }

        mHandler.postDelayed(object : Runnable {
            override fun run() {
                // Payment counts as arrived only when the balance is strictly above the
                // pre-payment balance: with 100 before paying, 100 keeps polling and 150 stops.
                if (PayManager.getCurrentCoinCount() <= PayActivity.getCoinBeforePay()) {
                    //继续请求
                    if (mRequestCount < 8) {
                        // With counts 0 through 7 this refreshes 8 times, at roughly 1 to 8
                        // seconds; the tick near 9 seconds finds the count at 8 and gives up with
                        // a toast.
                        RequestUtils.refreshUserInfoAndBag(view!!.findViewById<TextView>(R.id.tvData).context)
                        mRequestCount++
                        requestInfoHandle()
                    } else {
                        PromptUtils.dismissProgressDialog()
                        PromptUtils.showToast("由于网络原因，柠檬币到账时间可能延迟，请耐心等待")
                    }
                } else {
                    PromptUtils.dismissProgressDialog()
                    mHandler.removeCallbacksAndMessages(null)
                }
            }
        }, 1000)

    }

    override fun onDataChanged(key: IssueKey?, value: Any?) {
        if (IssueKey.ISSUE_NOBLE_INFO_SUCCESS === key) {
            // Shows the noble update dialog whenever the noble info success notification arrives.
            NobleUpdateDialog.showNobleDialog(context)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the poll so its runnable, which dereferences view!!, cannot run after the view is
        // gone.
        mHandler.removeCallbacksAndMessages(null)
        PromptUtils.dismissProgressDialog()
    }

    override fun onDetach() {
        super.onDetach()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    /**
     * Both success and failure of the user info request call onUpdateUserInfo, which is named here
     * as a string, so renaming that method means updating these entries.
     */
    override fun onLoadCommandMap(commandMap: MutableMap<CommandID, Method>?) {
        CommandMapBuilder.create(this, commandMap)
            .add(CommandID.REQUEST_USER_INFO_SUCCESS, "onUpdateUserInfo")
            .add(CommandID.REQUEST_USER_INFO_FAIL, "onUpdateUserInfo")
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the one right after onViewCreated, so the first display
        // triggers two refreshes.
        RequestUtils.refreshUserInfoAndBag(view!!.findViewById<TextView>(R.id.tvData).context)
    }

    /**
     * Reads only cached user info; if the user, its data or its finance is null, it shows 0 and a
     * failure toast.
     */
    fun onUpdateUserInfo() {
        val userInfo = Cache.getUserInfo()
        if (userInfo?.data == null || userInfo.data.finance == null) {
            view!!.findViewById<TextView>(R.id.tvLemonAll).text = 0L.toString()
            PromptUtils.showToast(getString(R.string.request_coin_failed))
            return
        }

        val finance = userInfo.data.finance
        val lemonAll = finance.coinCount
        val lemonAllBuilder = StringBuilder()
        // Caps the display: a balance of 12345678 shows formatCount(9999999) followed by "+",
        // while 9999999 itself shows with no plus.
        if (lemonAll > 9999999L) {
            lemonAllBuilder.append(StringUtils.formatCount(9999999L))
            lemonAllBuilder.append("+")
        } else {
            lemonAllBuilder.append(StringUtils.formatCount(lemonAll))
        }
        view!!.findViewById<TextView>(R.id.tvLemonAll).text = lemonAllBuilder.toString()
    }

    companion object {
        @JvmStatic
        fun newInstance(rechargeCoinNum: Long): PaySuccessFragment {
            return PaySuccessFragment().apply {
                arguments = Bundle().apply {
                    putLong("recharge_coin_num", rechargeCoinNum)
                }
            }
        }
    }
}
