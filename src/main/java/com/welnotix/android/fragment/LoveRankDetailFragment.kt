/*
 * Shows a paged ranking list for one ExpenseType, fetched through LiveAPI for the current star,
 * with a bottom bar that describes the current user's own entry. newInstance stores the type in
 * the arguments, onCreate reads it back, and onViewCreated builds pageBean, the adapter and the
 * sticky header decoration before initWithType applies the type and starts a refresh. onRefresh
 * and loadMore both go through requestRank, which pages with pageBean and fills the adapter.
 * notifyDataSetChanged then reaches mAdapterDataObserver, which rebuilds the bottom bar from the
 * result's "me" entry and the cached user info.
 */
package com.welnotix.android.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.welnotix.android.adapter.LoveGroupRankAdapter
import com.welnotix.android.cloudapi.LiveAPI
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.cloudapi.result.RoomRankResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.base.PageBean
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.FooterItem
import com.welnotix.android.utils.getEmptyRankNotice
import com.welnotix.android.utils.getRankNotice
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.headers.StickyRecyclerHeadersDecoration

import com.zallevan.android.R

import kotlinx.android.synthetic.main.fragment_live_support_detail.*

class LoveRankDetailFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener {

    // Pushes the type into the adapter, the bottom bar, the header decoration and the empty text,
    // then reloads from the top. It reads adapter and the views, so it may run only after
    // onViewCreated has built them.
    private fun initWithType(type: ExpenseType) {
        this.mType = type;
        adapter.expenseType = type;
        layoutBottom.type = type
        // re-attach the sticky header decoration so it picks up the new type
        mUltimateRecyclerView.removeDecoration(mHeadersDecoration)
        mUltimateRecyclerView.addItemDecoration(mHeadersDecoration)

        // The empty view comes from the empty_rank_text layout set in onViewCreated, and its
        // message depends on the type.
        val emptyView = mUltimateRecyclerView.emptyView
        val textView = emptyView.findViewById<TextView>(R.id.tvEmptyText);
        textView.text = getEmptyRankNotice(type)

        layoutLastRank.setVisibility(View.GONE);
        mUltimateRecyclerView.startRefresh()
        mUltimateRecyclerView.scrollToPosition(0)

        // The bottom bar's visibility follows CanShowBottomLayout for the new type, so switching
        // types can show or hide it.
        if (CanShowBottomLayout()) {
            layoutBottom.setVisibility(View.VISIBLE);
        } else {
            layoutBottom.setVisibility(View.GONE);
        }

    }

    // the bottom bar is hidden for the historical rankings
    fun CanShowBottomLayout(): Boolean {
        // For example, HISTORY_LASTWEEK gives false and the bar is GONE, while the default LIVE
        // gives true and the bar is VISIBLE.
        if (mType == ExpenseType.HISTORY_LASTWEEK || mType == ExpenseType.HISTORY_LASTMONTH) {
            return false;
        }
        return true;

    }

    // Created in onViewCreated and read by the observer and the request callbacks, so none of
    // these may run before the view exists.
    private lateinit var adapter: LoveGroupRankAdapter
    // Nullable because it can only be built once the adapter exists in onViewCreated.
    private var mHeadersDecoration: StickyRecyclerHeadersDecoration? = null;

    // Used as is when the fragment has no arguments bundle.
    private var mType: ExpenseType = ExpenseType.LIVE;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // newInstance always stores "type". A bundle without that key fails this non-null
            // cast.
            mType = it.getSerializable("type") as ExpenseType
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_support_detail, container, false)
    }

    lateinit var pageBean: PageBean<Any>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new PageBean per view, so paging and the collected list start empty each time the view
        // is recreated.
        pageBean = PageBean()
        mUltimateRecyclerView.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        mUltimateRecyclerView.setEmptyView(R.layout.empty_rank_text,
                UltimateRecyclerView.EMPTY_VIEW_POLICY,
                UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY)
        adapter = LoveGroupRankAdapter()
        mHeadersDecoration = StickyRecyclerHeadersDecoration(adapter)
        // Registered here and unregistered in onDestroyView, so the observer only lives as long as
        // the view.
        adapter.registerAdapterDataObserver(mAdapterDataObserver)
        mUltimateRecyclerView.enableLoadMore()
        mUltimateRecyclerView.adapter = adapter;
        mUltimateRecyclerView.setEnableRefresh(false);
        mUltimateRecyclerView.setDefaultOnRefreshListener(this);
        mUltimateRecyclerView.setOnLoadMoreListener(this);
        mUltimateRecyclerView.enableLoadMore();

        // Runs last because it needs the adapter, the decoration and the empty view set above.
        initWithType(mType)
    }

    private val mAdapterDataObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        // Range changes only redraw the sticky headers and leave the bottom bar as it is.
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            super.onItemRangeChanged(positionStart, itemCount)
            if (mHeadersDecoration != null) {
                mHeadersDecoration!!.invalidateHeaders();
            }
        }

        // Called after notifyDataSetChanged in requestRank. It takes the user's own entry from the
        // adapter's current rankResult and the profile from UserUtils.
        override fun onChanged() {
            super.onChanged()

            val me = adapter.rankResult.getMe()
            val userInfoResult = UserUtils.getUserInfoResult();
            val userInfo = userInfoResult.getData()
            val decorator = userInfo.getDecorator()
            // The decorator's head id is looked up in the cached dress-ups, and the result falls
            // back to an empty string when nothing is found.
            val dressUp = Cache.findDressUpById(decorator.getHeadSvga())
            val headSvga = dressUp?.picture ?: ""

            layoutBottom.setGuardHead(me.getGuardType(),
                    UserUtils.getUserInfoResult().getData().getPicUrl(),
                    headSvga,
                    UserUtils.getUserInfoResult().getData().getDecorator().getOrnaments_guard_first()
            );
            // WEEK gets the weekly label and every other type gets the cumulative label.
            val text = if (mType == ExpenseType.WEEK) "我的本周亲密度" else "我的累计亲密度"
            layoutBottom.setSupportLabel(me.getTrueLoveValue(), text)
            layoutBottom.setRank(me.getRank()
            );
            layoutBottom.trueLoveDisance = me.getTrueLoveDisance()
            ;
        }
    }

    // Marks the list as loading, tells pageBean whether this is a refresh before reading its page
    // and page size, and keeps the request in requestList until one of the callbacks removes it.
    private fun requestRank(isRefresh: Boolean) {
        var bLoadMoreList: UltimateRecyclerView? = mUltimateRecyclerView
        // loadMore checks isLoadingData, so this flag keeps a second load from starting while this
        // one is set.
        bLoadMoreList?.setLoadingData(true)
        pageBean.setRefresh(isRefresh)
        var request = LiveAPI.getTrueLoveGroupRank(mType, LiveCommonData.getStarId(), pageBean!!.getPage(), pageBean.getPageSize())
        requestList.add(request)
        request.execute(object : RequestCallback<RoomRankResult> {
            override fun onRequestFailure(result: RoomRankResult?) {
                requestList.remove(request)
                bLoadMoreList = mUltimateRecyclerView
                bLoadMoreList?.finishLoading()
            }

            override fun onRequestSuccess(result: RoomRankResult?) {
                requestList.remove(request)

                result?.let {
                    // A load-more call binds the new result into the adapter, while a refresh
                    // replaces the adapter's items.
                    if (!isRefresh) {
                        adapter.bindRankResult(it)
                    } else {
                        adapter.refreshItems(it)
                    }
                    // The cast fits the items to PageBean<Any>, which collects every page loaded
                    // so far.
                    pageBean.addData(isRefresh, it.items as List<Any>)
                    bLoadMoreList = mUltimateRecyclerView
                    bLoadMoreList?.finishLoading()
                    // On the last page, load-more is turned off and a footer notice is added only
                    // if something is listed. The notice is built for LIVEAUDIENCE_RANK and the
                    // total count, for example 25 items, whatever mType is. An empty message adds
                    // no footer.
                    if (pageBean!!.isLastPage()) {
                        bLoadMoreList?.disableLoadMore()
                        if (pageBean!!.getDataList().size > 0) {
                            val msg: String = getRankNotice(ExpenseType.LIVEAUDIENCE_RANK, pageBean!!.getDataList().size)
                            if (!TextUtils.isEmpty(msg)) {
                                FooterItem().text = msg
                                adapter.addFooter(msg)
                            }
                        }
                    }

                    // Triggers mAdapterDataObserver.onChanged, which refreshes the bottom bar from
                    // the new data.
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    override fun onRefresh() {
        // A refresh asks pageBean to start over and replaces the adapter's items.
        requestRank(true)
    }

    override fun loadMore(itemsCount: Int, maxLastVisiblePosition: Int) {
        // Skips the call while a request is still marked as loading.
        if (mUltimateRecyclerView?.isLoadingData() == true) {
            return
        }
        requestRank(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter.unregisterAdapterDataObserver(mAdapterDataObserver)
    }

    // Puts the type under the same "type" key that onCreate reads.
    companion object {
        @JvmStatic
        fun newInstance(type: ExpenseType) =
                LoveRankDetailFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("type", type)
                    }
                }
    }
}
