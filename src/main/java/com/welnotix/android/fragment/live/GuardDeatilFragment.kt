/*
 * Shows the paged guard ranking for the current live star as a single-column list with an empty
 * notice and a load-more footer. onViewCreated builds the list and adapter, then starts a refresh.
 * Both refresh and load-more go through requestData, which asks LiveAPI.getGuarders for the page
 * held in pageBean. Results either replace the adapter's data or are appended to it. pageBean
 * keeps the running total, so once the last page arrives loading stops and a count-based notice
 * can be added as a footer.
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

import com.welnotix.android.adapter.GuardRankAdapter
import com.welnotix.android.cloudapi.LiveAPI
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.cloudapi.result.RoomRankResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.base.PageBean
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.FooterItem
import com.welnotix.android.utils.getEmptyRankNotice
import com.welnotix.android.utils.getRankNotice
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.zallevan.android.R

import kotlin.jvm.JvmStatic

class GuardDeatilFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener {
    /**
     * Created in onViewCreated; on a refresh the result replaces its rankResult, otherwise it is
     * appended.
     */
    lateinit var adapter: GuardRankAdapter
    /**
     * Holds the page position and the rows loaded so far; it decides the page requested and when
     * the last page is reached.
     */
    lateinit var pageBean: PageBean<Any>

    /**
     * A load-more that fires while a request is still marked as loading is dropped, so at most one
     * page request starts from here at a time.
     */
    override fun loadMore(itemsCount: Int, maxLastVisiblePosition: Int) {
        val mUltimateRecyclerView: UltimateRecyclerView? = requireView().findViewById(R.id.mUltimateRecyclerView)
        if (mUltimateRecyclerView != null && mUltimateRecyclerView.isLoadingData()) {
            return
        }
        requestData(false)
    }

    /**
     * The layout must contain mUltimateRecyclerView, which every other method looks up by id.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_audience, container, false)
    }

    override fun onRefresh() {
        requestData(true)
    }

    /**
     * pageBean and adapter are only set here, so calling requestData before this point throws on
     * the uninitialised lateinit fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pageBean = PageBean()
        // One vertical column, so the staggered grid lays out as a plain list.
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setLayoutManager(NoScrollStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL))
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setDefaultOnRefreshListener(this)
        // Pull-to-refresh is turned off; refreshes start only from code, such as the startRefresh
        // call at the end of this method.
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setEnableRefresh(false)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).enableLoadMore()
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setEmptyView(R.layout.empty_rank_text, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY)
        val tvEmptyText = requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).emptyView.findViewById<TextView>(R.id.tvEmptyText)
        // The empty view shows the empty-list notice for the LIVEAUDIENCE_RANK expense type.
        tvEmptyText.text = getEmptyRankNotice(ExpenseType.LIVEAUDIENCE_RANK)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setLoadMoreView(LayoutInflater.from(view.context).inflate(R.layout.layout_refresh_footer, null))
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setOnLoadMoreListener(this)
        adapter = GuardRankAdapter()
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setAdapter(adapter)
        // Nothing else here requests the first page, so the first load relies on this refresh
        // reaching onRefresh through the listener registered above.
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).startRefresh()
    }

    /**
     * isRefresh true reloads from the start and replaces the list; false fetches the next page and
     * appends it.
     */
    fun requestData(isRefresh: Boolean) {
        val MUltimateRecyclerView: UltimateRecyclerView? = requireView().findViewById(R.id.mUltimateRecyclerView)
        if (MUltimateRecyclerView != null) {
            // This flag is what loadMore checks to skip overlapping requests.
            MUltimateRecyclerView.setLoadingData(true)
        }
        // The refresh flag is stored before page and pageSize are read for the request below.
        pageBean.setRefresh(isRefresh)
        // The star id is read when each request is made, not when the fragment is created.
        val starId = LiveCommonData.getStarId()
        val request = LiveAPI.getGuarders(starId, pageBean.page, pageBean.pageSize)
        // The request stays in requestList until either callback removes it.
        requestList.add(request)
        request.setTag(activityName).execute(object : RequestCallback<RoomRankResult> {
            // On failure only the refresh indicator is stopped; the adapter and pageBean keep
            // their data.
            override fun onRequestFailure(result: RoomRankResult?) {
                requestList.remove(request)
                val MUltimateRecyclerView: UltimateRecyclerView? = requireView().findViewById(R.id.mUltimateRecyclerView)
                if (MUltimateRecyclerView != null) {
                    MUltimateRecyclerView.stopRefresh()
                }
            }

           override fun onRequestSuccess(result: RoomRankResult?) {
                requestList.remove(request)
                // A null result leaves the adapter, pageBean and the list indicators unchanged.
                if (result != null) {
                    if (!isRefresh) {
                        adapter.appendItems(result)
                        adapter.notifyDataSetChanged()
                    } else {
                        adapter.rankResult = result
                        adapter.notifyDataSetChanged()
                    }
                    // pageBean gets the same items as the adapter, so its dataList size matches
                    // the rows shown.
                    pageBean.addData(isRefresh, result.items as List<Any>)
                    //停止刷新
                    requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.stopRefresh()
                    // The last-page check runs after addData, so it takes the page just received
                    // into account.
                    if (pageBean.isLastPage) {
                        //停止加载更多
                        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.finishLoading()
                        // A footer notice is built only when at least one row has loaded; for
                        // example, with 12 rows getRankNotice gets 12, and an empty notice adds no
                        // footer.
                        if (pageBean.dataList.size > 0) {
                            val footText = getRankNotice(ExpenseType.LIVEAUDIENCE_RANK, pageBean.dataList.size)
                            if (!TextUtils.isEmpty(footText)) {
                                val footerItem = FooterItem()
                                footerItem.text = footText
                                adapter.addFooter(footText)
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        })
    }

    companion object {
        @JvmStatic
        fun newInstance(): GuardDeatilFragment {
            return GuardDeatilFragment()
        }
    }
}
