/*
 * Shows search results for a keyword in a two-column staggered grid, picking the request by
 * showType: 0 fetches rooms, stars and users in one call, 1, 2 and 3 page through a single
 * category 30 items at a time, and 10 loads guessed-like labels. onViewCreated builds the list and
 * adapter, registers for follow and favorite-star notifications and starts the first load, while
 * the adapter's load-more callback and updateKey re-enter getData later. Each callback either
 * swaps the list for the empty view or calls showResult and passes the data to one adapter section
 * method before redrawing. In modes 1 to 3, mResult keeps the last page returned and feeds the
 * next page offset.
 */
package com.welnotix.android.fragment.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.welnotix.android.adapter.SearchResultAdapter
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.result.LableListResult
import com.welnotix.android.cloudapi.result.SearchResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.report.SEARCH
import com.welnotix.android.framework.utils.report.SEARCH_RESULT_FAIL
import com.welnotix.android.framework.utils.report.SEARCH_RESULT_SUCCESS
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.ResultUtils
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.welnotix.android.widget.refresh.managers.SpacesItemDecoration
import com.zallevan.android.R
import kotlin.jvm.JvmStatic

class SearchResultFragment : BaseFragment(), OnDataChangeObserver {
    /**
     * Created only in onViewCreated. Until then getData returns early, so calling updateKey before
     * the view exists only stores the key.
     */
    private var mAdapter: SearchResultAdapter? = null
    /**
     * Selects the branch in getData. A value other than 0, 1, 2, 3 or 10 matches no branch, so no
     * request is sent and hasMore is simply left false.
     */
    var showType = 0
    val TAG = "SearchResultFragment"
    private var key: String? = null
    var isDropElement = false
    /**
     * Only modes 1 to 3 assign this, with whatever page came back, null included. showResult then
     * writes the offset and size it used into it.
     */
    var mResult: BaseResult? = null
    // 猜你喜欢分页偏移
    var likeOffset = 5;

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key is put into the arguments by newInstance; it stays null when the fragment is
        // created without them.
        arguments?.let {
            key = it.getString("key")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        saveTagName(container)
        // A global value, set again every time this view is inflated.
        SensorsConfig.videoChannel = SensorsConfig.VideoChannelType.SEARCH.value
        return inflater.inflate(R.layout.fragment_search_result, container, false)
    }

    /**
     * Both events redraw the whole list so cards reflect the new follow or star state; every other
     * key is ignored.
     */
    override fun onDataChanged(issueKey: IssueKey?, arg: Any?) {
        when (issueKey) {
            IssueKey.ADD_FOLLOWING_SUCCESS, IssueKey.DEL_FAVORITE_STAR -> if (null != mAdapter) {
                mAdapter!!.notifyDataSetChanged()
            }
            else -> {}
        }
    }

    public override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the two addObserver calls in onViewCreated, so notifications stop once the
        // view is gone.
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DataChangeNotification.getInstance().addObserver(IssueKey.ADD_FOLLOWING_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.DEL_FAVORITE_STAR, this)
        val layoutManager =
            NoScrollStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // With GAP_HANDLING_NONE the grid does not move items between the two columns to close
        // gaps.
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.layoutManager = layoutManager
        }
        // Spacing values are stored as integer dp resources and converted to pixels here.
        val itemDecoration = SpacesItemDecoration(
            DisplayUtils.dpToPx(resources.getInteger(R.integer.recycle_view_margin_space)),
            DisplayUtils.dpToPx(resources.getInteger(R.integer.recycle_view_margin_interval))
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(itemDecoration)
        mAdapter = SearchResultAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.adapter = mAdapter

        }
        // The first load is a refresh, so paging starts from the beginning.
        getData(true)
        mAdapter?.loadMoreListener = object : SearchResultAdapter.LoadMoreListener {
            override fun loadMore() {
                // Load-more continues paging with refresh false, so the offset is derived from the
                // last stored mResult.
                getData(false)
            }
        }
    }

    fun showEmpty() {
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.imgEmpty)?.visibility = View.VISIBLE
    }

    /**
     * On refresh the adapter items are cleared before the caller adds a section, so the new page
     * replaces the old one instead of appending to it.
     */
    fun showResult(isRefresh: Boolean, offset: Int, count: Int) {
        if (isRefresh) {
            mAdapter?.items?.clear()
        }
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.imgEmpty)?.visibility = View.GONE
        mResult?.page = offset
        mResult?.size = count
    }

    /**
     * Only a refresh switches to the empty view; a load-more that returns nothing or fails leaves
     * the current list on screen.
     */
    fun showEmpty(refresh: Boolean) {
        if (refresh) {
            showEmpty()
        }
    }

    /**
     * Replaces the keyword and reloads from the first page in the current showType.
     */
    fun updateKey(newKey: String) {
        this.key = newKey
        LogUtils.info(TAG, "updateKey  key:$key")
        getData(true)
    }

    fun getData(refresh: Boolean) {
        if (refresh) {
            mResult?.page = 0
            mResult?.size = 30
        }
        if (mAdapter == null) {
            LogUtils.info(TAG, "mAdapter == nul  key:$key")
            return
        }
        // Cleared before every request. Only modes 1 to 3 set it again, and only from a
        // successful, non-empty page, so modes 0 and 10 never offer load-more.
        mAdapter?.hasMore = false
        when (showType) {
            0 -> {
                PublicAPI.searchAll(key)
                    .setTag(activityName)
                    .execute(object : RequestCallback<SearchResult?> {
                        override fun onRequestSuccess(result: SearchResult?) {
                            // Treated as empty only when all three lists are null or empty; a
                            // single non-empty list is enough to show results.
                            if (result == null ||
                                (result.rooms == null || CheckUtils.isEmpty(result.rooms.items)) &&
                                (result.stars == null || CheckUtils.isEmpty(result.stars.items))
                                && (result.users == null || CheckUtils.isEmpty(result.users.items))
                            ) {
                                showEmpty(refresh)
                                return
                            }
                            // Mode 0 is a single request: it always reports offset 0 and size 30
                            // and never stores the result in mResult.
                            showResult(refresh, 0, 30)
                            mAdapter?.applySearchResult(result)
                            mAdapter?.notifyDataSetChanged()
                        }

                        override fun onRequestFailure(result: SearchResult?) {
                            showEmpty(refresh)
                        }
                    })
            }
            1 -> {
                // Decides whether this request's outcome is sent to MemeReporter.
                val showRecommend = CheckUtils.isValidId(key)
                // A refresh passes null so paging restarts; a load-more passes the last page so
                // the next offset follows from it.
                val offset = ResultUtils.getNextPage(if (refresh) null else mResult, 30)
                PublicAPI.searchStars(key, offset, 30)
                    .setTag(activityName)
                    .execute(object : RequestCallback<SearchResult.StarsList?> {
                        override fun onRequestSuccess(result: SearchResult.StarsList?) {
                            if (showRecommend) {
                                MemeReporter.instance.i(
                                    EventParam().apply {
                                        event = SEARCH
                                        event_type = SEARCH_RESULT_SUCCESS
                                        // The report carries the whole result as text, or the
                                        // literal "null" when no result came back.
                                        content = result?.toString() ?: "null"
                                    }
                                )
                            }
                            // Stored before the emptiness check, so an empty or null page also
                            // becomes the base for the next offset.
                            mResult = result
                            if (result == null || CheckUtils.isEmpty(result.items)) {
                                showEmpty(refresh)
                            } else {
                                showResult(refresh, offset, 30)
                                // A full page means more may follow. For example, 30 items set
                                // hasMore true and 18 set it false. When exactly 30 items were
                                // left, the next load-more returns empty and the list stays as it
                                // is.
                                mAdapter?.hasMore = result.items.size == 30
                                mAdapter?.addAnchorSection(result, false)
                                mAdapter?.notifyDataSetChanged()
                            }
                        }

                        override fun onRequestFailure(result: SearchResult.StarsList?) {
                            if (showRecommend) {
                                MemeReporter.instance.i(
                                    EventParam().apply {
                                        event = SEARCH
                                        event_type = SEARCH_RESULT_FAIL
                                        content = result?.toString() ?: "null"
                                    }
                                )
                            }
                            showEmpty(refresh)
                        }
                    })
            }
            2 -> {
                val offset = ResultUtils.getNextPage(if (refresh) null else mResult, 30)
                // The room search is read as a StarsList and shown through the live section of the
                // adapter.
                PublicAPI.searchRooms(key, offset, 30)
                    .setTag(activityName)
                    .execute(object : RequestCallback<SearchResult.StarsList?> {
                        override fun onRequestSuccess(result: SearchResult.StarsList?) {
                            mResult = result
                            if (result == null || CheckUtils.isEmpty(result.items)) {
                                showEmpty(refresh)
                            } else {
                                showResult(refresh, offset, 30)
                                mAdapter?.hasMore = result.items!!.size == 30
                                mAdapter?.addLiveSection(result, false)
                                mAdapter?.notifyDataSetChanged()
                            }
                        }

                        override fun onRequestFailure(result: SearchResult.StarsList?) {
                            showEmpty(refresh)
                        }
                    })
            }
            3 -> {
                val offset = ResultUtils.getNextPage(if (refresh) null else mResult, 30)
                PublicAPI.searchUsers(key, offset, 30)
                    .setTag(activityName)
                    .execute(object : RequestCallback<SearchResult.UsersData?> {
                        override fun onRequestSuccess(result: SearchResult.UsersData?) {
                            mResult = result
                            // Same flow as the room branch, but the page goes into the user
                            // section.
                            if (result == null || CheckUtils.isEmpty(result.items)) {
                                showEmpty(refresh)
                            } else {
                                mAdapter?.hasMore = result.items!!.size == 30
                                showResult(refresh, offset, 30)
                                mAdapter?.addUserSection(result, false)
                                mAdapter?.notifyDataSetChanged()
                            }
                        }

                        override fun onRequestFailure(result: SearchResult.UsersData?) {
                            showEmpty(refresh)
                        }
                    })
            }
            10 -> {
                // The page size comes from the search config. likeOffset grows by it only after a
                // non-empty response, e.g. 5 with a count of 8 becomes 13, so each call asks for
                // the next block of labels.
                var count: Int = PropertiesUtils.getSearchConfig().search_like_page_count
                PublicAPI.getGuessLikeLabels(likeOffset, count)
                    .setTag(activityName)
                    .execute(object : RequestCallback<LableListResult?> {
                        override fun onRequestSuccess(lableListResult: LableListResult?) {
                            // Items are cleared whether or not this is a refresh, so each label
                            // batch replaces the list instead of adding to it.
                            mAdapter?.items?.clear()
                            if (lableListResult == null || CheckUtils.isEmpty(lableListResult?.dataList)) {
                                showEmpty(refresh)
                            } else {
                                // Load-more is off in this mode; the next batch is fetched only
                                // when getData is called again.
                                mAdapter?.hasMore = false
                                likeOffset += count
                                showResult(refresh, 0, count)
                                mAdapter?.addRoomList(lableListResult.dataList)
                                mAdapter?.notifyDataSetChanged()
                            }
                            mAdapter?.notifyDataSetChanged()
                        }

                        override fun onRequestFailure(lableListResult: LableListResult?) {
                            showEmpty(refresh)
                        }
                    })
            }
        }
    }

    companion object {

        /**
         * Lets Java callers use SearchResultFragment.newInstance without going through the
         * companion.
         */
        @JvmStatic
        fun newInstance(key: String): SearchResultFragment {
            val fragment = SearchResultFragment()
            val bundle = Bundle()
            // Stored under the same "key" name that onCreate reads back.
            bundle.putString("key", key)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
