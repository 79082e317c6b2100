/*
 * Shows search results for a query in a two-column staggered grid and appends further pages as the
 * user scrolls. onInitFastData sets up the list and then requests page 1. onLoadMore advances
 * currentPager and requests again, and each response goes to setData or setErrorView, which switch
 * between the list and the empty view and set the load-more state. The fields key and currentPager
 * are shared by every request, and updateKey starts a new search from page 1. Tapping an item
 * either fetches a room summary and opens a live room, or opens a person-info screen.
 */
package com.elvedor.android.fragment

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.cloudapi.LiveAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.RoomStarResult
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.welnotix.android.widget.refresh.managers.SpacesItemDecoration
import com.elvedor.android.PPAPIService
import com.elvedor.android.adapter.PPSearchResultAdapter
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.bean.PPSearchResultInfo
import com.elvedor.android.bean.PickStarInfo
import com.elvedor.android.manager.PPUIManager
import com.elvedor.android.view.PPRoomListMoreView
import com.zallevan.android.R

class PPSearchResultFragment : LocalFragment(), OnLoadMoreListener {

    /**
     * The query text sent with every request; it is set by newInstance before the first load, or
     * later by updateKey.
     */
    var key = ""

    val mAdapter = PPSearchResultAdapter()

    /**
     * A 1-based page number sent with each request; setData and setErrorView use it to tell the
     * first page from appended ones.
     */
    var currentPager = 1

    /**
     * Lazy, so the adapter's load-more module is read once and then reused by every paging call.
     */
    val loadMoreModule: BaseLoadMoreModule by lazy {
        mAdapter.loadMoreModule
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_result
    }

    override fun onInitFastData() {
        // This runs before loadSearchData so the adapter and load-more listener are attached
        // before any response can arrive.
        onInitRv()

        loadSearchData()
    }

    override fun onInitLazyData() {
    }

    private fun onInitRv() {
        val staggeredGridLayoutManager = NoScrollStaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
        staggeredGridLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE

        val rvRoom = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        rvRoom?.layoutManager = staggeredGridLayoutManager

        val itemDecoration = SpacesItemDecoration(
                DisplayUtils.dpToPx(resources.getInteger(R.integer.recycle_view_margin_space)),
                DisplayUtils.dpToPx(resources.getInteger(R.integer.recycle_view_margin_interval))
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(itemDecoration)

        loadMoreModule.isAutoLoadMore = true
        loadMoreModule.setOnLoadMoreListener(this)
        loadMoreModule.isEnableLoadMore = true
        // With this off, a first page too short to fill the screen does not trigger onLoadMore by
        // itself.
        loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        loadMoreModule.loadMoreView = PPRoomListMoreView("—— 已经到底了 ——")

        val rvList = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        rvList.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val list = adapter.data as MutableList<PickStarInfo>

            val info = list[position]

            // When role equals 1, the item's id goes to starLiveRoom. Any other value collects the
            // ids of all loaded items, in adapter order, so the clicked position indexes the same
            // entry in that list.
            if (info.role == 1) {
                starLiveRoom(info.id)
            } else {
                val list1 = ArrayList<String>(list.size)
                list.forEach {
                    list1.add(it.id.toString())
                }
                // the remaining parameters keep their default values
                PPUIManager.openPersonInfo(list1, requireContext(), position = position)
            }
        }
    }

    override fun onLoadMore() {
        // This moves to the next page before the request; setErrorView steps it back if that page
        // fails.
        currentPager++
        loadSearchData()
    }

    private fun setData(result: PPSearchResultInfo?) {
        // A response can arrive after the view is destroyed, and requireView would then throw.
        if (view == null) return
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.imgEmpty).visibility = View.GONE

        val list = result?.data

        if (currentPager == 1) {
            // Page 1 replaces the adapter content even when the list is null, which clears results
            // left from an earlier key.
            mAdapter.setList(list)

            if (list == null || list.isEmpty()) {
                requireView().findViewById<TextView>(R.id.imgEmpty)?.visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
                return
            }

            val total = list.size
            // 30 is the same count requested per call, so a shorter page means nothing is left.
            // For example, 12 results on page 1 end loading at once.
            if (total < 30) {
                loadMoreModule.loadMoreEnd()
            }
            return
        } else {
            if (list == null || list.isEmpty()) {
                loadMoreModule.loadMoreEnd()
                return
            }
            mAdapter.addData(list)
            val total = list.size
            if (total < 30) {
                loadMoreModule.loadMoreEnd()
                return
            }
        }
        // Only a later page that returned a full 30 items reaches this line, leaving load-more
        // ready for the next page.
        loadMoreModule.loadMoreComplete()
    }

    private fun setErrorView(result: PPSearchResultInfo?) {
        if (view == null) return
        if (currentPager == 1) {
            requireView().findViewById<TextView>(R.id.imgEmpty)?.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
        } else {
            // A result with code 1 is treated as no further data rather than as an error.
            if (result != null && result.code == 1) {
                loadMoreModule.loadMoreEnd()
            } else {
                if (currentPager > 1) {
                    // If page 3 fails, currentPager goes back to 2, so the next onLoadMore
                    // requests page 3 again.
                    currentPager--
                }
                loadMoreModule.loadMoreFail()
            }
        }
    }

    private fun loadSearchData() {
        // The tag set here is what onDestroy unregisters, which ties pending search calls to this
        // fragment.
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(),
                PPAPIService::class.java)
                .searchPickStar(key, currentPager, 30)
                .setTag("PPSearchResultFragment")
                .setClass(PPSearchResultInfo::class.java)
                .enqueue(object : RequestCallback<PPSearchResultInfo> {
                    override fun onRequestFailure(result: PPSearchResultInfo?) {
                        setErrorView(result)
                    }

                    override fun onRequestSuccess(result: PPSearchResultInfo?) {
                        setData(result)
                    }
                })
    }

    private fun starLiveRoom(starId: Long) {
        // On success, the user and room fields of the summary fill a StarRoomInfo, and every other
        // argument is a fixed zero, empty string or null.
        LiveAPI.getRoomStarSummary(starId).execute(object : RequestCallback<RoomStarResult> {
            override fun onRequestFailure(result: RoomStarResult?) {
                PromptUtils.showToast("获取信息异常，跳转失败")
            }

            override fun onRequestSuccess(result: RoomStarResult?) {
                if (result != null) {
                    val starRoomInfo = StarRoomInfo(true, starId, result.data.user.id, result.data.user.picUrl,
                            result.data.room.appPicUrl, result.data.user.nickName, 0, 0,
                            "", 0, 0, 0L, 0, 0, null, result.data.room.extension_type)
                    // The current star id from LiveCommonData is stored as previewId before the
                    // live activity is started.
                    starRoomInfo.previewId = LiveCommonData.getStarId()
                    ShowUtils.startLiveActivity(context, starRoomInfo, BroadCastRoomActivity::class.java)
                } else {
                    PromptUtils.showToast("获取房间信息失败")
                }
            }
        })
    }

    /**
     * Lets an existing fragment run a new search. Resetting to page 1 makes setData replace the
     * list instead of appending to it.
     */
    fun updateKey(newKey: String) {
        key = newKey
        currentPager = 1
        loadSearchData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This uses the same tag as loadSearchData, so requests issued by this fragment are
        // unregistered here.
        RetrofitManager.unregister("PPSearchResultFragment")
    }

    companion object {
        /**
         * The key is set before the fragment is attached, so the first loadSearchData in
         * onInitFastData already uses it.
         */
        fun newInstance(key: String): PPSearchResultFragment {
            val fragment = PPSearchResultFragment()
            fragment.key = key
            return fragment
        }
    }
}
