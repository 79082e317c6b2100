/*
 * Shows the user's call records as a paged list, fetched 20 per page. Pull-to-refresh resets
 * currentPage to 1, and load-more increments it. Both then call loadNewData, whose callbacks go to
 * setData or setErrorView. Those two methods branch on currentPage: page 1 replaces the list or
 * picks an empty view, and later pages append rows or tell the load-more module to end or fail.
 * Tapping a row opens the profile screen, the return button starts a video call, and a long press
 * opens a dialog that can remove the row.
 */
package com.elvedor.android.fragment

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.effective.android.panel.utils.DisplayUtil
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.helper.UserTaskManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.elvedor.android.PPAPIService
import com.elvedor.android.activity.PPLiveActivity
import com.elvedor.android.adapter.PPCallRecordsAdapter
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.bean.PPDataTabListUserInfo
import com.elvedor.android.bean.PickStarInfo1
import com.elvedor.android.dialog.PPCallRecordsControlDialog
import com.elvedor.android.manager.PPUIManager
import com.elvedor.android.view.PPRoomListMoreView
import com.elvedor.android.widget.PPFindItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sensetime.utils.NetworkUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.pp_fragment_call_records.*

class PPCallRecordsFragment : LocalFragment(), OnRefreshListener, OnLoadMoreListener {

    // The layout provides mSmartAnchor and mRVAnchor, which are reached through the synthetic view
    // import.
    override fun getLayoutId(): Int {
        return R.layout.pp_fragment_call_records
    }

    companion object {
        fun newInstance(): PPCallRecordsFragment {
            return PPCallRecordsFragment()
        }
    }

    private val mAdapter: PPCallRecordsAdapter = PPCallRecordsAdapter()

    // Resolved on first use in onInitAdapter, where its listener and footer view are configured
    // before any page arrives.
    private val loadMoreModule by lazy {
        mAdapter.loadMoreModule
    }

    // One-based page index sent to getPickRecord; setData and setErrorView read it to tell a first
    // or refreshed page from an appended one.
    private var currentPage = 1
    // Every request carries this tag so onDestroyView can unregister its pending callbacks.
    private val TAG = "PPCallRecordsFragment"

    // Views and adapter are wired during fast init, while the first request waits for lazy init.
    override fun onInitFastData() {
        onInitAdapter()
    }

    override fun onInitLazyData() {
        loadNewData()
    }

    // The page size of 20 must match the "< 20" checks in setData that decide when paging ends.
    private fun loadNewData() {
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .getPickRecord(currentPage, 20)
            .setClass(PPDataTabListUserInfo::class.java)
            .setTag(TAG).enqueue(object : RequestCallback<PPDataTabListUserInfo> {
                override fun onRequestFailure(result: PPDataTabListUserInfo?) {
                    setErrorView(result)
                }

                override fun onRequestSuccess(result: PPDataTabListUserInfo?) {
                    setData(result)
                }
            })
    }

    private fun setErrorView(result: PPDataTabListUserInfo?) {
        // The refresh indicator is stopped on failure as well, or it would keep spinning.
        mSmartAnchor?.finishRefresh()
        // A failed first page leaves no rows, so an empty view is chosen: no network first, then
        // code 1, then a generic load error.
        if (currentPage == 1) {
            if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                mAdapter.setEmptyView(
                    createEmptyView(
                        R.drawable.pp_icon_friends_no_network,
                        "网络开小差啦",
                        requireContext()
                    )
                )
            } else if (result?.code == 1) {
                mAdapter.setEmptyView(
                    createEmptyView(
                        R.drawable.pp_icon_call_records,
                        "还没有通话记录，快去找人视频聊天吧~",
                        requireContext()
                    )
                )
            } else {
                mAdapter.setEmptyView(
                    createEmptyView(
                        R.drawable.pp_icon_call_records,
                        "加载出错，请稍后重试",
                        requireContext()
                    )
                )
            }
        } else {
            // On later pages, code 1 ends paging, and any other failure rolls the page back so the
            // next load-more retries it. For example, a failed page 3 resets currentPage to 2, and
            // the retry increments it back to 3.
            if (result?.code == 1) {
                loadMoreModule.loadMoreEnd()
            } else {
                if (currentPage > 1) {
                    currentPage--
                }
                loadMoreModule.loadMoreFail()
            }
        }
    }

    private fun setData(result: PPDataTabListUserInfo?) {
        mSmartAnchor?.finishRefresh()
        val data = result?.data?.list
        // setList replaces all rows, which covers both the initial load and a refresh.
        if (currentPage == 1) {
            mAdapter.setList(data)
            if (data.isNullOrEmpty()) {
                mAdapter.setEmptyView(
                    createEmptyView(
                        R.drawable.pp_icon_call_records,
                        "还没有通话记录，快去找人视频聊天吧~",
                        requireContext()
                    )
                )
            } else {
                // A short page is treated as the last one: 12 rows on page 1 ends load-more at
                // once.
                if (data.size < 20) {
                    loadMoreModule.loadMoreEnd()
                }
            }
        } else {
            // An empty later page ends paging without adding rows.
            if (data.isNullOrEmpty()) {
                loadMoreModule.loadMoreEnd()
            } else {
                mAdapter.addData(data)
                // If page 2 returns 20 rows, loadMoreComplete lets the next scroll request page 3;
                // if it returns 7, paging ends.
                if (data.size < 20) {
                    loadMoreModule.loadMoreEnd()
                } else {
                    loadMoreModule.loadMoreComplete()
                }
            }
        }
    }

    private fun onInitAdapter() {
        mSmartAnchor?.setOnRefreshListener(this)
        mRVAnchor.layoutManager = LinearLayoutManager(requireContext())
        // Adds 10dp spacing to both decoration parameters, converted to pixels for this context.
        mRVAnchor.addItemDecoration(
            PPFindItemDecoration(
                DisplayUtil.dip2px(
                    requireContext(),
                    10f
                ).toInt(), DisplayUtil.dip2px(requireContext(), 10f).toInt()
            )
        )

        // Load-more fires on its own near the end of the list, but not when the rows do not fill
        // the screen.
        loadMoreModule.isAutoLoadMore = true
        loadMoreModule.setOnLoadMoreListener(this)
        loadMoreModule.isEnableLoadMore = true
        loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        // Footer text shown once loadMoreEnd is called.
        loadMoreModule.loadMoreView = PPRoomListMoreView("—— 已经到底了 ——")

        mRVAnchor.adapter = mAdapter
        mAdapter.apply {
            // The id must be registered for the child click listener below to receive taps on that
            // view.
            addChildClickViewIds(R.id.mIVCallReturn)
            setOnItemChildClickListener { adapter, view, position ->
                if (view.id == R.id.mIVCallReturn) {
                    val pick = adapter.data[position] as PickStarInfo1
                    toPPLive(pick)
                    // The position is formatted with the "000" pattern and appended to the event
                    // name, with the user id attached.
                    val processPosition = StringUtils.formatNumber("000", position)
                    SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af002t07l+$processPosition", pick.user_id)
                }
            }
            setOnItemClickListener { adapter, view, position ->
                val list = (adapter.data as MutableList<PickStarInfo1>).map { it.user_id?.toString() }
                    .toMutableList()
                val processPosition = StringUtils.formatNumber("000", position)
                SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af002t06l+$processPosition", list[position])
                PPUIManager.openPersonInfo(list as ArrayList<String>, requireContext(), position = position)
            }
            setOnItemLongClickListener { adapter, _, position ->
                val baidPeople = adapter.data[position] as PickStarInfo1
                // The dialog gets the pressed record, and its callback removes whichever record it
                // passes back from the adapter.
                val dialog =
                    PPCallRecordsControlDialog(this@PPCallRecordsFragment.context, baidPeople) { its ->
                        mAdapter.remove(its)
                    }
                dialog.show()
                // Returning true consumes the long press, so no item click follows it.
                return@setOnItemLongClickListener true
            }
        }
    }

    override fun onLoadMore() {
        // The page advances before the request; setErrorView rolls it back if a later page fails.
        currentPage++
        loadNewData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting to page 1 makes setData replace the list instead of appending.
        currentPage = 1
        loadNewData()
    }

    private fun toPPLive(item: PickStarInfo1) {
        // Returns without starting a call when video chat is blocked.
        if (UserTaskManager.isVideoChatBlocked()) return
        LogUtils.info("PPLive", "PPCallRecordFragment start")
        // Opens the live screen with the record's user id as the invite target, the active flag
        // true and the system proxy flag false.
        val intent = Intent(context, PPLiveActivity::class.java)
        intent.putExtra("EXTRA_INVITE_ID", item.user_id)
        intent.putExtra("EXTRA_USER_ACTIVE", true)
        intent.putExtra("EXTRA_SYSTEM_PROXY", false)
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops pending callbacks for this tag so they do not reach the destroyed views.
        RetrofitManager.unregister(TAG)
    }


}
