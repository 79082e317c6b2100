/*
 * Shows a live room's audience in an UltimateRecyclerView and reports the head count through
 * DataChangeNotification. The shared darkMode flag picks one of two data paths. The normal path
 * fetches the whole list once over Retrofit and builds titled VIP and audience sections in
 * setData. The dark path pages through LiveAPI.getRoomViewers with a PageBean, driven by load-more
 * callbacks. Both paths end by assigning a list to adapter.mData and, when anyone is present,
 * appending a FooterItem notice. onViewCreated must run before any request, because it creates
 * pageBean and adapter and sets up the list view.
 */
package com.welnotix.android.fragment.live

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welnotix.android.adapter.LiveAudienceAdapter
import com.welnotix.android.cloudapi.LiveAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.cloudapi.data.Audience
import com.welnotix.android.cloudapi.result.AudienceListResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.base.PageBean
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.FooterItem
import com.welnotix.android.utils.getEmptyRankNotice
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.zallevan.android.R
import kotlin.jvm.JvmStatic

/**
 * Acts as its own refresh and load-more listener: onRefresh asks for the list again from the
 * start, and loadMore asks for the next page.
 */
@Suppress("UNCHECKED_CAST")
class LiveAudienceFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener {

    lateinit var adapter: LiveAudienceAdapter
    val TAG = "LiveAudienceFragment"
    /**
     * Holds the paged rows for the dark path only; the normal path uses dataList instead.
     */
    lateinit var pageBean: PageBean<Any>
    var dataList = mutableListOf<Any>()
    var isLoading = false

    /**
     * darkMode and isAudienceListShow live in the companion, so every instance shares them rather
     * than keeping its own.
     */
    companion object {

        @JvmStatic
        fun newInstance(isDarkMode: Boolean = false): LiveAudienceFragment {
            darkMode = isDarkMode
            return LiveAudienceFragment()
        }

        private var darkMode:Boolean = false

        fun getDarkMode():Boolean {
            return darkMode
        }

        fun setDarkMode(isDarkMode: Boolean) {
            darkMode = isDarkMode
        }

        /**
         * True between a view's creation and destruction; because the flag is shared, destroying
         * any one fragment's view clears it even if another fragment's view remains.
         */
        fun isAudienceListShow(): Boolean {
            return isAudienceListShow
        }

        fun setAudienceListShow(isAudienceListShow: Boolean) {
            this.isAudienceListShow = isAudienceListShow
        }

        private var isAudienceListShow = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_audience, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isAudienceListShow = true
        pageBean = PageBean()
        view.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).layoutManager = NoScrollStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        view.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setDefaultOnRefreshListener(this)
        // Pull-to-refresh is turned off here, although the fragment stays registered as the
        // refresh listener.
        view.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setEnableRefresh(false)
        view.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).enableLoadMore()
        view.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setEmptyView(R.layout.empty_rank_text, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_POLICY)
        // The dark empty layout replaces the light one set just above; the notice text is set
        // afterwards, so it lands on whichever empty view is current.
        if (darkMode) {
            view.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setEmptyView(R.layout.empty_rank_text_dark, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_POLICY)
        }
        (view.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).emptyView.findViewById<TextView>(R.id.tvEmptyText)).text = getEmptyRankNotice(ExpenseType.LIVEAUDIENCE_RANK)
        view.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setLoadMoreView(LayoutInflater.from(view.context).inflate(R.layout.layout_refresh_footer, null))
        view.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setOnLoadMoreListener(this)
        adapter = LiveAudienceAdapter()
        adapter.setDarkMode(darkMode)
        view.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).adapter = adapter
        view.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).updateEmptyState()

        // Makes the list, the parent layout and the inner recycler view transparent so the dark
        // host behind them shows through.
        if (darkMode) {
            view.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent))
            view.findViewById<RelativeLayout>(R.id.layParent).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent))
            view.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setRecylerViewBackgroundColor(resources.getColor(R.color.transparent))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isAudienceListShow = false
    }

    /**
     * Clears dataList before the call, so setData rebuilds the rows from scratch instead of adding
     * to an old response; the call is retried up to 3 times and parsed as Audience.
     */
    fun requestAudice()
    {
        dataList.clear()
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java)
                .normalRoomLiveAudice()
                .retry(3)
                .setTag(TAG)
                .setClass(Audience::class.java)
                .enqueue({ setData(it) })
    }


    /**
     * Only the dark path uses isRefresh; the normal path ignores it and always reloads everything.
     */
    @Suppress("UNCHECKED_CAST")
    fun requestAudience(isRefresh: Boolean) {

        if (!darkMode) { //普通直播间用 Retrofit 接口，Dark 用分页接口
            requestAudice()
            return
        }

        // Marks a request as in flight, which makes loadMore return early; finishLoading in either
        // callback ends that state.
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.setLoadingData(true)
        // The refresh flag is stored on pageBean before getPage() is read, and it is passed again
        // to addData when the page arrives.
        pageBean.setRefresh(isRefresh)
        val b = LiveAPI.getRoomViewers(LiveCommonData.getStarId(), pageBean.getPage(), pageBean.getPageSize())
        // Each request is kept in requestList while pending and removed in both callbacks.
        requestList.add(b)
        b.setTag(activityName).execute(object : RequestCallback<AudienceListResult> {
            override fun onRequestFailure(result: AudienceListResult?) {
                requestList.remove(b)
                val rv = requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
                rv?.finishLoading()
            }

            override fun onRequestSuccess(result: AudienceListResult?) {
                requestList.remove(b)
                if (result != null) {
                    // The users list is cast to List<Any>, which is why unchecked casts are
                    // suppressed.
                    pageBean.addData(isRefresh, result.data.users as List<Any>)
                    requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.finishLoading()
                    // Nothing happens on a page that is not the last one; once the last page
                    // arrives, load-more is switched off.
                    if (pageBean.isLastPage()) {
                        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.disableLoadMore()
                        if (pageBean.dataList.size > 0) {
                            // The count sent is the number of rows before the footer is added, so
                            // 20 viewers report 20.
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFRESH_TOP_USERCOUNT, pageBean.dataList.size);

                            // The footer is added only when the list is not empty, so an empty
                            // room shows the empty view instead of a lone notice.
                            if (!TextUtils.isEmpty("游客用户暂不展示")) {
                                val item = FooterItem()
                                item.text = "游客用户暂不展示"
                                pageBean.dataList.add(item)
                            }

                        }
                    }
                    adapter.mData = pageBean.dataList
                }
            }
        })
    }

    override fun onRefresh() {
        requestAudience(true)
    }

    /**
     * itemsCount and maxLastVisiblePosition are unused; the isLoadingData guard stops a second
     * page request while one is pending.
     */
    override fun loadMore(itemsCount: Int, maxLastVisiblePosition: Int) {
        val rv = requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
        if (rv?.isLoadingData() == true) {
            return
        }
        requestAudience(false)
    }

    /**
     * Builds the flat row list: a VIP title row carrying vipNum, the VIPs, an audience title row
     * carrying num and vipNum, the other users, and a footer. For example, 2 VIPs and 3 users give
     * 8 rows and report 5; each title row is skipped when its section is empty.
     */
    fun setData(result: Audience?) {
       if (result != null) {
           var hasVIP = false
           val usersNUM = result.getmUsers().size
           val vipNUM = result.vips.size
           if (vipNUM != 0) {
               val user = Audience.User();
               user.vipNum = vipNUM
               user.setItem_type(Audience.User.TITLE_VIP)
               dataList.add(user)
               hasVIP = true
           }
           for (user:Audience.User in result.vips) {
               dataList.add(user);
           }
           if (usersNUM != 0) {
               val user = Audience.User()
               user.num = usersNUM
               user.vipNum = vipNUM
               user.setItem_type(Audience.User.TITLE_AUDIENCE);
               dataList.add(user);
           }
           for (user:Audience.User in result.getmUsers()) {
               dataList.add(user);
           }
           val count = usersNUM + vipNUM;

           if (count > 0) {
               DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFRESH_TOP_USERCOUNT, count)
               val item = FooterItem();
               item.text = "游客用户暂不展示";
               dataList.add(item);
           }
           // The adapter shows its spacer only when a VIP section was built.
           adapter.setSpaceVisible(hasVIP);
       }
        // The whole list arrives in one response, so load-more is switched off even when result is
        // null; in that case the adapter receives the list cleared in requestAudice.
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.disableLoadMore()
        adapter.mData = dataList;
    }
}
