/*
 * Shows a recharge list and the user's coin balance, and reacts when a payment succeeds. Every
 * onResume sends two separate requests: one fills mAdapter with the pay_list from the client
 * params, and the other writes finance.coin_count into the balance text. Tapping a row stores it
 * in selectItem and opens PPPayDialog for it. When ISSUE_PAY_SUCCESS_NOTIFY arrives, both requests
 * run again, and the stored item's money may open a web page. The observer is added in initViews
 * and removed in onDestroy, where requests tagged TAG are also unregistered.
 */
package com.elvedor.android.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.faceunity.ui.adapter.SpaceItemDecoration
import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PPPayListInfo
import com.welnotix.android.cloudapi.data.PersonInfoResult
import com.welnotix.android.cloudapi.data.PickParamsResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.elvedor.android.PPConstant
import com.elvedor.android.adapter.PPPayAdapter
import com.elvedor.android.base.LocalActivity
import com.elvedor.android.dialog.PPPayDialog
import com.zallevan.android.R

class PPPayActivity : LocalActivity(), OnDataChangeObserver {
    /**
     * Tag attached to the client-params request, so onDestroy can unregister it using the same
     * value.
     */
    val TAG = "PPPayActivity"
    /**
     * The single adapter instance; onInitAdapter binds it to the RecyclerView, and every
     * successful getClientParams call refills it.
     */
    val mAdapter = PPPayAdapter()
    /**
     * Last row tapped, kept so onDataChanged can branch on the paid item; while it is null, a
     * pay-success event only reloads data.
     */
    var selectItem: PPPayListInfo? = null
    override fun getLayoutId(): Int = R.layout.pp_activity_pay

    override fun initViews() {
        // Registers for pay-success events; the removeObserver call in onDestroy is its
        // counterpart.
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_PAY_SUCCESS_NOTIFY, this)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        onInitAdapter()
    }

    /**
     * Loads the pay list with the current token and user id; failures are ignored, and a null
     * result, data or pay_list leaves the current rows unchanged.
     */
    private fun getClientParams() {
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .getClientParams(UserUtils.getTokenKey(), UserUtils.getUserId().toString())
            .setTag(TAG)
            .setClass(PickParamsResult::class.java)
            .enqueue(object : RequestCallback<PickParamsResult> {
                override fun onRequestSuccess(result: PickParamsResult?) {
                    // setList replaces all rows, so reloads from onResume and from pay success
                    // never add duplicates.
                    result?.data?.pay_list?.apply {
                        mAdapter.setList(this)
                    }
                }

                override fun onRequestFailure(result: PickParamsResult?) {
                }
            })
    }

    /**
     * Fetches the user's profile only to show its coin count as the balance.
     */
    private fun getCommonUserInfo() {
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .getPersonInfo(UserUtils.getTokenKey(), UserUtils.getUserId())
            .enqueue(object : RequestCallback<PersonInfoResult> {
                override fun onRequestSuccess(result: PersonInfoResult?) {
                    // A null anywhere along result.data.finance.coin_count returns early, so the
                    // previous balance text stays on screen.
                    val d = result?.data?.finance?.coin_count ?: return
                    this@PPPayActivity.findViewById<TextView>(R.id.mTVBalanceData).text = d.toString()
                }

                override fun onRequestFailure(result: PersonInfoResult?) {
                }
            })
    }

    private fun onInitAdapter() {
        findViewById<RecyclerView>(R.id.mRVRecharge).apply {
            layoutManager = LinearLayoutManager(this@PPPayActivity)
            val spaceHorizontal = DisplayUtils.dpToPx(12)
            val spaceVertical = DisplayUtils.dpToPx(4)
            addItemDecoration(SpaceItemDecoration(spaceHorizontal, spaceVertical, DisplayUtils.dpToPx(8), 0))
        }
        // Registers the icon as a child-click view, so taps on it reach onItemChildClick rather
        // than the row's item click.
        mAdapter.addChildClickViewIds(R.id.mIVIcon)
        findViewById<RecyclerView>(R.id.mRVRecharge).adapter = mAdapter
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int

            ) {
                // Stored before the dialog opens, so a later pay-success notification can branch
                // on this item's money.
                selectItem = (adapter.data[position] as PPPayListInfo)
                PPPayDialog(this@PPPayActivity, selectItem!!).apply {
                    // The dialog cannot be dismissed by tapping outside it; it has to be closed
                    // from within.
                    setCanceledOnTouchOutside(false)
                }.show()
            }


        })
        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if (view.id == R.id.mIVIcon) {
                    CommonWebActivity.open(
                        this@PPPayActivity,
                        PPConstant.signPhoneUrl
                    )
                }
            }

        })
        findViewById<TextView>(R.id.mTVDetail).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Records the tracking event before leaving for the detail page.
                SensorsAutoTrackUtils.getInstance().trackEvent("A056b010")
                val intent = Intent(
                    this@PPPayActivity,
                    BannerActivity::class.java
                )
                // Starts BannerActivity with show_action_bar set to false and the flow detail URL
                // passed as click_url.
                intent.putExtra(
                    "show_action_bar",
                    false
                )
                intent.putExtra(
                    "click_url",
                    PPConstant.flowDetailUrl
                )
                startActivity(intent)
            }


        })
    }

    /**
     * Reloading on every resume refreshes the list and the balance after the user returns from the
     * dialog's flow or from a web page.
     */
    override fun onResume() {
        super.onResume()
        getClientParams()
        getCommonUserInfo()
    }

    override fun onDestroy() {
        super.onDestroy();
        // Cancels requests tagged TAG and stops pay-success callbacks once the activity is gone.
        RetrofitManager.unregister(TAG)
        DataChangeNotification.getInstance().removeObserver(this)
    }

    /**
     * Only ISSUE_PAY_SUCCESS_NOTIFY is handled, and its result payload is not used; every other
     * key falls into the empty else.
     */
    override fun onDataChanged(key: IssueKey?, result: Any?) {
        when (key) {
            IssueKey.ISSUE_PAY_SUCCESS_NOTIFY -> {
                getClientParams()
                getCommonUserInfo()
                selectItem?.apply {
                    // Only two amounts open a page: 50 opens payBackUrl and 99 opens signPhoneUrl.
                    // Any other amount, or a null money, opens nothing.
                    when (money?.toInt()) {
                        50 -> CommonWebActivity.open(this@PPPayActivity, PPConstant.payBackUrl)
                        99 -> CommonWebActivity.open(this@PPPayActivity, PPConstant.signPhoneUrl)
                    }
                }
            }
            else -> {}
        }
    }
}
