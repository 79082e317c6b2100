package com.welnotix.android.fragment.live

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.LianmaiV3UserInfo
import com.welnotix.android.cloudapi.result.MicRequestResult
import com.welnotix.android.cloudapi.result.StarMicAllowResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.utils.getAgreeType
import com.welnotix.android.utils.getRefuseType
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.zallevan.android.R

/**
 * Lists pending mic requests for the current star, with accept and refuse actions, or shows a
 * switch that turns requests on.
 */
class MicRequestFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, OnDataChangeObserver {

    private lateinit var adapter: MicRequestAdapter
    var mMicRequestResult: MicRequestResult? = null
    var mStarMicAllowResult: StarMicAllowResult? = null
    val TAG: String = MicRequestFragment::class.java.simpleName

    companion object {
        fun newInstance(): MicRequestFragment {
            return MicRequestFragment()
        }
    }

    private fun checkSwitchAction() {
        val token = UserUtils.getTokenKey()
        if (token != null) {
            val request = RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiHostService::class.java)
                ?.getLianmaiSetting(token)
                ?.setClass(StarMicAllowResult::class.java)
                ?.setTag(TAG)!!
            // The request is retried up to three times; on final failure nothing changes on
            // screen.
            request.retry(3).enqueue(object : RequestCallback<StarMicAllowResult> {
                override fun onRequestSuccess(result: StarMicAllowResult?) {
                    mStarMicAllowResult = result
                    if (result != null) {
                        // When allowed, the list panel replaces the switch panel and the list is
                        // fetched; when not, the switch panel is shown instead.
                        if (result.isAllow) {
                            this@MicRequestFragment.requireView().findViewById<RelativeLayout?>(R.id.layoutAllowSwitch)?.setVisibility(View.GONE)
                            this@MicRequestFragment.requireView().findViewById<RelativeLayout?>(R.id.layoutList)?.setVisibility(View.VISIBLE)
                            requestMicList()
                        } else {
                            this@MicRequestFragment.requireView().findViewById<RelativeLayout?>(R.id.layoutAllowSwitch)?.setVisibility(View.VISIBLE)
                            this@MicRequestFragment.requireView().findViewById<RelativeLayout?>(R.id.layoutList)?.setVisibility(View.GONE)
                        }
                    }
                }

                override fun onRequestFailure(result: StarMicAllowResult?) {
                }
            })
        }
    }

    private fun lianmaiStarAction(isAccept: Boolean, user_id: Long) {
        val token = UserUtils.getTokenKey()
        if (token != null) {
            val type  = if (isAccept) getAgreeType() else getRefuseType()
            val request = RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiHostService::class.java)
                ?.lianmaiStarAction(token,user_id.toString(), type)
                ?.setTag(TAG)
                ?.setClass(BaseResult::class.java)!!
            request.retry(3).enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestSuccess(result: BaseResult?) {
                    // Only acceptance changes the live mic state, so only acceptance notifies the
                    // mode and mic-list observers; both choices reload this list.
                    if (isAccept) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_USER_AUDIO_LIANMAIV3_MODE)
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIANMAI_MICING_REFRESH)
                    }
                    (this@MicRequestFragment.requireView().findViewById<UltimateRecyclerView?>(R.id.mUltimateRecyclerView))?.autoRefresh()
                }

                override fun onRequestFailure(result: BaseResult?) {
                    // Failures show a toast only when the server sent a message; otherwise they
                    // are silent.
                    if (result != null && !TextUtils.isEmpty(result?.serverMsg)) {
                        PromptUtils.showToast(result?.serverMsg)
                    }
                }
            })
        }
    }

    private fun requestMicList() {
        // This list call needs no token; it is keyed by the current star id.
        val request = RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiHostService::class.java)
            ?.getMicRequestList(LiveCommonData.getStarId().toString())
            ?.setTag(TAG)
            ?.setClass(MicRequestResult::class.java)!!
        request.retry(3).enqueue(object : RequestCallback<MicRequestResult> {
            override fun onRequestSuccess(result: MicRequestResult?) {
                mMicRequestResult = result
                if (result != null) {
                    val sizeStr = result.invite_list.size
                    if (result.isAllow()) {
                        this@MicRequestFragment.requireView().findViewById<RelativeLayout?>(R.id.layoutAllowSwitch)?.setVisibility(View.GONE)
                        this@MicRequestFragment.requireView().findViewById<RelativeLayout?>(R.id.layoutList)?.setVisibility(View.VISIBLE)
                    } else {
                        // Even when requests are not allowed, pending invites still show the list,
                        // so existing requests can be handled; the switch panel appears only when
                        // the list is empty too.
                        if (sizeStr > 0) {
                            this@MicRequestFragment.requireView().findViewById<RelativeLayout?>(R.id.layoutAllowSwitch)?.setVisibility(View.GONE)
                            this@MicRequestFragment.requireView().findViewById<RelativeLayout?>(R.id.layoutList)?.setVisibility(View.VISIBLE)
                        } else {
                            this@MicRequestFragment.requireView().findViewById<RelativeLayout?>(R.id.layoutAllowSwitch)?.setVisibility(View.VISIBLE)
                            this@MicRequestFragment.requireView().findViewById<RelativeLayout?>(R.id.layoutList)?.setVisibility(View.GONE)
                        }
                    }

                    adapter.mData = result.invite_list
                    adapter.notifyDataSetChanged()

                    // The tip shows the number of pending invites and allow_count, for example "3"
                    // and "5" for three invites against five allowed.
                    if (sizeStr > 0) {
                        this@MicRequestFragment.requireView().findViewById<TextView>(R.id.tvRequestTip).setVisibility(View.VISIBLE)
                        this@MicRequestFragment.requireView().findViewById<TextView>(R.id.tvRequestTip)
                            .setText(getString(R.string.micing_num_tip, sizeStr.toString(), result.allow_count.toString()))
                    } else {
                        this@MicRequestFragment.requireView().findViewById<TextView>(R.id.tvRequestTip).setVisibility(View.GONE)
                    }
                }
            }

            override fun onRequestFailure(result: MicRequestResult?) {
            }
        })
    }

    private fun setStarMicAllow() {
        val token = UserUtils.getTokenKey()
        if (token != null) {
            var data  = mutableMapOf<String, Boolean>().also {
                it["allow"] = true
                // The follow flag comes from the last list result; before any list has loaded it
                // is sent as true.
                it["follow"] = if (mMicRequestResult != null) mMicRequestResult?.isFollow!! else true
            }
            val request = RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiHostService::class.java)
                ?.setLianmaiSetting(token, data)
                ?.setClass(BaseResult::class.java)
                ?.setTag(TAG)!!
            request.retry(3).enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestSuccess(result: BaseResult?) {
                    // Reloading the list lets its allow flag swap the switch panel for the list.
                    requestMicList()
                }

                override fun onRequestFailure(result: BaseResult?) {
                }
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mic_request, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<UltimateRecyclerView?>(R.id.mUltimateRecyclerView)?.apply {
            layoutManager  = LinearLayoutManager(view.context,RecyclerView.VERTICAL,false)
            setEmptyView(R.layout.empty_mic_request, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY)
            setRecylerViewBackgroundColor(this@MicRequestFragment.resources.getColor(R.color.transparent))
            // The lateinit adapter must be assigned here, before the also block hands it to
            // setAdapter, or that access throws.
            this@MicRequestFragment.adapter = MicRequestAdapter()
        }.also {
            it!!.setAdapter(adapter)
        }
        // Pull-to-refresh is turned off, but autoRefresh still drives the listener, so loads
        // happen only from code.
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setEnableRefresh(false)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setDefaultOnRefreshListener(this)
        (requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).resetLoadMore())
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).autoRefresh()
        // Both panels start hidden; the first list result decides which one appears.
        requireView().findViewById<RelativeLayout?>(R.id.layoutAllowSwitch)?.setVisibility(View.GONE)
        requireView().findViewById<RelativeLayout?>(R.id.layoutList)?.setVisibility(View.GONE)

        requireView().findViewById<TextView>(R.id.tvAllowBut).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    setStarMicAllow()
                }
            })
        }

        // Both issues reload the list: one through the view's autoRefresh, the other by calling
        // onRefresh directly.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_INVITE_V3, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_REFRESH_LIANMAI_INVITELIST, this)
    }

    inner class MicRequestAdapter : BaseRecyclerViewAdapter() {
        var mData: List<LianmaiV3UserInfo>? = null

        override fun getAdapterItemCount(): Int {
            // With no data yet, the adapter reports zero rows, so the empty view is shown.
            return if (mData != null) mData!!.size else 0
        }

        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_mic_request, parent, false)
            return MicRequestViewHolder(view)
        }

        override fun onExtendBindView(holder: RecyclerView.ViewHolder?, position: Int) {
            // Each row binds its own user, so accept and refuse act on the user_id shown in that
            // row.
            val  data  = if (mData != null) mData!!.get(position) else null

            holder?.itemView?.apply {
                ImageUtils.loadUrlWithMaxSize(findViewById<RoundImageView?>(R.id.rivHead), data?.pic_url, R.drawable.default_room_user)
                findViewById<TextView>(R.id.tvNickName).setText(data?.nickname)
                var time = TimeUtils.formatTimeAgo(data?.timestamp!!)
                // formatTimeAgo gives either the "just now" text or a span such as "5分钟", and only
                // the span gets the "ago" suffix.
                if (time != "刚刚") {
                    time += "前"
                }
                findViewById<TextView>(R.id.tvTime).setText(time)
                findViewById<TextView>(R.id.tvRefuse).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (data != null) lianmaiStarAction(false, data.user_id)
                    }
                })
                findViewById<TextView>(R.id.tvAccept).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (data != null) lianmaiStarAction(true, data.user_id)
                    }
                })
            }
        }

        /**
         * Every row spans the full width regardless of view type.
         */
        override fun isFullItem(type: Int): Boolean {
            return true
        }

        inner class MicRequestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }

    }

    override fun onRefresh() {
        requestMicList()
    }

    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        when (issue) {
            IssueKey.ISSUE_LIANMAI_INVITE_V3 -> {
                (requireView().findViewById<UltimateRecyclerView?>(R.id.mUltimateRecyclerView))?.autoRefresh()
            }

            IssueKey.ISSUE_REFRESH_LIANMAI_INVITELIST -> {
                onRefresh()
            }

            else -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Every request here is tagged with TAG so this call can unregister them all; their
        // callbacks call requireView(), which throws once the view is gone.
        RetrofitManager.unregister(TAG)
        // Pairs with the two addObserver calls in onViewCreated, so issues posted after the view
        // is destroyed do not reach requireView().
        DataChangeNotification.getInstance().removeObserver(this)
    }
}
