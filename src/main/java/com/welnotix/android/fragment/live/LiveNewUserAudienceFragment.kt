/*
 * Shows the new users of a live room in a single-column list with load-more. Refresh events call
 * requestAudience(true) and load-more events call requestAudience(false). Each response is merged
 * into pageBean, which keeps the accumulated list. On the last page an optional notice row is
 * appended, and the adapter then receives the list. Requests carry TAG, which onDestroyView
 * unregisters.
 */
package com.welnotix.android.fragment.live

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welnotix.android.adapter.LiveNewUserAudienceAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.base.PageBean
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.request.RoomNewUserViewerResult
import com.welnotix.android.utils.FooterItem
import com.welnotix.android.utils.getEmptyRankNotice
import com.welnotix.android.utils.getRankNotice
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.zallevan.android.R
import kotlinx.android.synthetic.main.fragment_live_new_user_audience.view.*

/**
 * 直播间新用户
 *
 */
class LiveNewUserAudienceFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener {

    // The same string tags each request and is used to unregister them, so both uses must match.
    val TAG = "LiveNewUserAudienceFragment"
    lateinit var pageBean: PageBean<Any>
    lateinit var adapter: LiveNewUserAudienceAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_new_user_audience, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pageBean = PageBean<Any>()
        // A span count of 1 in vertical orientation gives a plain single-column list.
        view.mUltimateRecyclerView.setLayoutManager(NoScrollStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL))
        view.mUltimateRecyclerView.setDefaultOnRefreshListener(this)
        // The pull gesture is switched off, so refreshes come only from code such as startRefresh
        // below.
        view.mUltimateRecyclerView.setEnableRefresh(false)
        view.mUltimateRecyclerView.enableLoadMore()
        view.mUltimateRecyclerView.setEmptyView(R.layout.empty_rank_text, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_POLICY)
        view.mUltimateRecyclerView.emptyView.findViewById<TextView>(R.id.tvEmptyText).text = getEmptyRankNotice(ExpenseType.LIVEAUDIENCE_RANK)
        view.mUltimateRecyclerView.setLoadMoreView(LayoutInflater.from(view.context).inflate(R.layout.layout_refresh_footer, null))
        view.mUltimateRecyclerView.setOnLoadMoreListener(this)
        adapter = LiveNewUserAudienceAdapter()
        view.mUltimateRecyclerView.adapter = adapter
        // 触发首次刷新
        view.mUltimateRecyclerView.startRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Callbacks still reach the view through ?. because view is null after this point.
        RetrofitManager.unregister(TAG)
    }

    override fun onRefresh() {
        requestAudience(true)
    }

    override fun loadMore(itemsCount: Int, maxLastVisiblePosition: Int) {
        // Skips a new page request while one is already in flight. requestAudience sets this flag
        // before enqueueing.
        if (view?.mUltimateRecyclerView?.isLoadingData() == true) {
            return
        }
        requestAudience(false)
    }

    fun requestAudience(isReload: Boolean) {
        // The flag is set before enqueueing so that the loadMore guard sees it right away.
        view?.mUltimateRecyclerView?.setLoadingData(true)
        // isReload reaches pageBean here and in addData, where it decides how the new items join
        // the existing list.
        pageBean.setRefresh(isReload)
        // 新用户API
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV2Url(), ApiV2Service::class.java).getNewUserRoomViewer().setTag(TAG).retry(3)
                .enqueue(object : RequestCallback<RoomNewUserViewerResult> {
                    // On failure only the refresh indicator stops. pageBean and the adapter keep
                    // their previous data.
                    override fun onRequestFailure(result: RoomNewUserViewerResult?) {
                        view?.mUltimateRecyclerView?.stopRefresh()
                    }

                    override fun onRequestSuccess(result: RoomNewUserViewerResult?) {
                        // A null result leaves pageBean and the adapter untouched.
                        result?.apply {
                            pageBean.addData(isReload, result.items as List<Any>)
                            view?.mUltimateRecyclerView?.stopRefresh()
                            // The notice row is added only on the last page, only when the list
                            // has at least one item, and only when getRankNotice returns non-empty
                            // text. For example, 12 users produce a notice for 12, appended as a
                            // 13th entry of type FooterItem.
                            if (pageBean.isLastPage()) {
                                view?.mUltimateRecyclerView?.disableLoadMore()
                                if (pageBean.dataList.size > 0) {
                                    val footerView = getRankNotice(ExpenseType.LIVEAUDIENCE_RANK, pageBean.dataList.size)
                                    if (!TextUtils.isEmpty(footerView)) {
                                        val item = FooterItem()
                                        item.text = footerView!!
                                        pageBean.dataList.add(item)
                                    }
                                }
                            }
                            // The adapter is given pageBean's own list, including any FooterItem,
                            // rather than a separate list of users.
                            adapter.mData = pageBean.dataList
                        }
                    }
                })
    }
}
