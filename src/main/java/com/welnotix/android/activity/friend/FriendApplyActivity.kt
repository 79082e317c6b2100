/*
 * Shows the signed-in user's friend application records in a paged list with pull-to-refresh. A
 * refresh requests a page computed with no cached result, merges the response by id into
 * mFriendApplyListResult, sorts it, and hands it to the adapter. The list is redrawn only when the
 * RecyclerView is idle. The cached result is shared by paging, merging and sorting, so each
 * request reads it before its callback replaces it.
 */
package com.welnotix.android.activity.friend

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welnotix.android.adapter.FriendApplyListNewAdapter
import com.welnotix.android.cloudapi.FriendAPI
import com.welnotix.android.cloudapi.result.FriendApplyListResult
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.ResultUtils
import com.welnotix.android.widget.common.IFontTextView
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose
import java.util.ArrayList
import java.util.HashSet

/**
 * 社交好友申请记录
 */
@EnableDragToClose
class FriendApplyActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {
    private var mAdapter: FriendApplyListNewAdapter? = null
    /**
     * Accumulated result across pages; it is null until the first successful response and is
     * replaced on each success.
     */
    private var mFriendApplyListResult: FriendApplyListResult? = null
    private var mUltimateRecyclerView: UltimateRecyclerView? = null
    private fun addActionBarAction() {
        val tvBack = findViewById<IFontTextView>(R.id.tvBack)
        tvBack.setOnClickListener { view ->
            this@FriendApplyActivity.finish()
        }
        val tvSetting = findViewById<IFontTextView>(R.id.tvSetting)
        tvSetting.setOnClickListener { view ->
            if (UserUtils.isLoggedIn()) {
                val intent = Intent(this@FriendApplyActivity,
                        FriendApplySettingActivity::class.java)
                startActivity(intent)
            } else {
                AppUtils.showLogin(this@FriendApplyActivity)
            }
        }
    }

    private fun requestApplyList(isRefresh: Boolean) {
        if (UserUtils.isLoggedIn()) {
            // On refresh the cached result is ignored, so the page is computed as if nothing had
            // been loaded; isRefresh is captured and reused in the callback to decide whether to
            // merge.
            val page = ResultUtils.getNextPage(if (isRefresh) null else this@FriendApplyActivity.mFriendApplyListResult, SIZE)
            mUltimateRecyclerView?.setLoadingData(true)
            FriendAPI.getFriendApplyList(UserUtils.getTokenKey(), page, SIZE).execute(UserUtils.getTokenKey(), object : RequestCallback<FriendApplyListResult?> {
                override fun onRequestFailure(dataResult: FriendApplyListResult?) {
                    mUltimateRecyclerView?.finishLoading()
                }

                override fun onRequestSuccess(dataResult: FriendApplyListResult?) {
                    if (dataResult != null) {
                        // The response is stamped with the requested page and SIZE, so later
                        // getNextPage and combineResults calls see the page that was actually
                        // asked for.
                        dataResult.page = page
                        dataResult.size = SIZE
                        // A refresh passes null as the cache, so combineResults returns dataResult
                        // itself and older entries are dropped; otherwise the new page is appended
                        // after id deduplication. A null dataResult leaves both the list and the
                        // loading state as they were.
                        mFriendApplyListResult = combineResults(if (isRefresh) null else this@FriendApplyActivity.mFriendApplyListResult, dataResult)
                        sortList()
                        updateItem()
                    }
                }
            })
        }
    }

    private fun sortList() {
        if (mFriendApplyListResult != null) {
            // Sorts in place by ascending status, then newest timeStamp first, so the head holds
            // the most recent entry of the lowest status.
            mFriendApplyListResult?.dataList?.sortWith(FriendApplyStatusComparator.STATUS_COMPARATOR)
            if (mFriendApplyListResult!!.dataList != null && mFriendApplyListResult!!.dataList!!.isNotEmpty()) {
                // Only the head entry is checked: if its status is pending, it is broadcast under
                // IM_UPDATE_FRIEND_APPLY_MSG with the entry as payload.
                val cacheApplyMsg = mFriendApplyListResult!!.dataList!![0]
                cacheApplyMsg.apply {
                    if (this.status == FriendApplyListNewAdapter.getStatusPending())
                        DataChangeNotification.getInstance()
                                .notifyDataChanged(IssueKey.IM_UPDATE_FRIEND_APPLY_MSG, this)
                }
            }
        }
    }

    private fun updateItem() {
        // An empty result is passed on as well, so the adapter drops its previous data.
        if (mFriendApplyListResult != null) {
            if (mAdapter != null) {
                mAdapter!!.setResult(mFriendApplyListResult)
            }
        }
        mUltimateRecyclerView?.startLoading()
        mUltimateRecyclerView?.finishLoading()
        // RecyclerView throws IllegalStateException when notified while computing a layout, so the
        // redraw is skipped then, while scrolling, and while finishing; setResult above has
        // already given the adapter the new data.
        if (!isFinishing && mUltimateRecyclerView!!.recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE && !mUltimateRecyclerView!!.recyclerView.isComputingLayout()) {
            if (mAdapter != null) {
                mAdapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_apply)
        addActionBarAction()
        mUltimateRecyclerView = this.findViewById<View>(R.id.recycler_view) as UltimateRecyclerView
        mUltimateRecyclerView?.setHasFixedSize(false)
        mUltimateRecyclerView?.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        mUltimateRecyclerView?.setRecylerViewBackgroundColor(resources.getColor(R.color.white))
        mUltimateRecyclerView?.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY)
        mAdapter = FriendApplyListNewAdapter(this)
        mUltimateRecyclerView?.setAdapter(mAdapter)
        mUltimateRecyclerView?.setDefaultOnRefreshListener(this)
        mUltimateRecyclerView?.startLoading()
    }

    override fun onRefresh() {
        // The request is skipped while a refresh or load-more is running, so onResume and a pull
        // gesture cannot start overlapping requests that both replace mFriendApplyListResult.
        if (!isFinishing && mUltimateRecyclerView != null && !mUltimateRecyclerView!!.isRefreshing && !mUltimateRecyclerView!!.isLoadingMore) {
            mUltimateRecyclerView?.scrollToPosition(0)
            mUltimateRecyclerView?.isRefreshing = true
            requestApplyList(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume, including the first one after onCreate and on return from the
        // settings screen.
        onRefresh()
    }

    companion object {
        val TAG = FriendApplyActivity::class.java.simpleName
        private const val SIZE = 50
        /**
         * When both results exist, cacheResult is mutated and returned. For example, cache ids [1,
         * 2] with new ids [2, 3] give [1, 2, 3], taking the new page and size. With one side null,
         * the other is returned unchanged; both null throw IllegalArgumentException.
         */
        fun combineResults(cacheResult: FriendApplyListResult?, newResult: FriendApplyListResult?): FriendApplyListResult {
            if (cacheResult == null && newResult == null) {
                throw IllegalArgumentException("combineResult failed!" + "Both result are null!" + "CacheResult:[" + cacheResult + "] " + "newResult:[" + newResult + "]")
            } else if (newResult != null && cacheResult != null) {
                val totalList: MutableList<FriendApplyListResult.Data> = ArrayList()
                totalList.addAll(cacheResult.dataList)

                // 首先添加缓存数据
                val idSet: MutableSet<Any?> = HashSet()
                for (data in cacheResult.dataList) {
                    idSet.add(data.id)
                }

                // 然后添加最新拉取的数据
                for (data in newResult.dataList) {
                    // Ids already in the cache or seen earlier in this page are skipped, so the
                    // first copy wins.
                    if (idSet.contains(data.id)) {
                        continue
                    }
                    idSet.add(data.id)
                    totalList.add(data)
                }

                // 更新缓存结果,当前页码和每页展示数量信息等
                cacheResult.page = newResult.page
                cacheResult.size = newResult.size
                cacheResult.dataList = totalList
                return cacheResult
            } else {
                return newResult ?: cacheResult!!
            }
        }
    }
}
