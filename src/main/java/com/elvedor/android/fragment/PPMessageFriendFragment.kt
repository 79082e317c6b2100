/*
 * Shows one kind of friend list, chosen by type, as a paged list with pull-to-refresh and
 * load-more, taking 20 items per request. Each load goes through loadNewData, which requests page
 * currentPage and passes the result to setData on success or to setErrorView on failure. Refresh
 * and resume reset currentPage to 1, and load-more moves it up by one. Page 1 replaces the list or
 * shows an empty view, and later pages append. A page shorter than 20 items ends load-more, and a
 * failed later page moves currentPage back so it is fetched again.
 */
package com.elvedor.android.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.effective.android.panel.utils.DisplayUtil
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.elvedor.android.PPAPIService
import com.elvedor.android.adapter.PPMessageFriendAdapter
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.bean.PPFRIENDTYPE
import com.elvedor.android.bean.PPFriendsDataInfo
import com.elvedor.android.bean.PPFriendsInfo
import com.elvedor.android.manager.PPUIManager
import com.elvedor.android.view.PPRoomListMoreView
import com.elvedor.android.widget.PPFindItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sensetime.utils.NetworkUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.pp_fragment_message_friend.*

class PPMessageFriendFragment : LocalFragment(), OnRefreshListener, OnLoadMoreListener {

    // Must be set before mAdapter is first read, because the lazy adapter takes this value when it
    // is created and keeps it.
    var type : PPFRIENDTYPE = PPFRIENDTYPE.MESSAGE_FRIENDS

    companion object {
        /**
         * Sets the type right after construction, before any lifecycle callback can create the
         * adapter, so the adapter and each request use the chosen type.
         */
        fun newInstance(type: PPFRIENDTYPE): PPMessageFriendFragment {
            val fragment = PPMessageFriendFragment()
            fragment.type = type
            return fragment
        }
    }

    val mAdapter: PPMessageFriendAdapter by lazy { PPMessageFriendAdapter(type) }
    val loadMoreModule: BaseLoadMoreModule by lazy { mAdapter.loadMoreModule }
    // Page number sent with each request, starting at 1. Page 1 means replace and later pages mean
    // append, both in setData and in setErrorView.
    var currentPage = 1

    override fun onResume() {
        super.onResume()
        // Every resume reloads from the first page, so the list is rebuilt rather than extended.
        currentPage = 1
        loadNewData()
    }

    override fun getLayoutId(): Int {
        return R.layout.pp_fragment_message_friend
    }

    override fun onInitFastData() {
        onInitRv()
    }

    override fun onInitLazyData() {
        loadNewData()
    }

    private fun onInitRv() {
        mSmartAnchor?.setOnRefreshListener(this)
        mRVAnchor.layoutManager = LinearLayoutManager(requireContext())
        mRVAnchor.addItemDecoration(
            PPFindItemDecoration(
                DisplayUtil.dip2px(
                    requireContext(),
                    12f
                ), DisplayUtil.dip2px(requireContext(), 24f)
            )
        )
        loadMoreModule.isAutoLoadMore = true
        loadMoreModule.setOnLoadMoreListener(this@PPMessageFriendFragment)
        loadMoreModule.isEnableLoadMore = true
        // With this off, load-more is not triggered when the first page does not fill the list.
        loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        loadMoreModule.loadMoreView = PPRoomListMoreView("—— 已经到底了 ——")
        mRVAnchor.adapter = mAdapter
        // The first empty view shows a loading text until a response replaces it with a hint or
        // error view.
        val emptyView = createEmptyView(com.xiaoneng.xnchatui.R.drawable.pp_icon_message_friends_empty,"正在加载...")
        mAdapter.setEmptyView(emptyView)
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val data = adapter.data as MutableList<PPFriendsInfo>
            val sourceRoom: PPFriendsInfo = data[position]
            // The event name is built from type.index plus 3 and the 1-based position formatted
            // with pattern "000". For example, index 0 at position 4 gives "Af002t03+" followed by
            // 5 formatted that way, with the item id as the value.
            SensorsAutoTrackUtils.getInstance().trackEvent(null,"Af002t0${type.index + 3}+" + StringUtils.formatNumber("000", position + 1),sourceRoom.id)
            val rooms = data.map { it.id.toString() }
            // Passes the ids of every loaded item along with the tapped position, so the opened
            // screen knows the whole list and where the user started.
            PPUIManager.openPersonInfo(rooms as ArrayList<String>,requireContext(),0,position,false)
        }
    }

    // Also used as the request tag, so onDestroy can unregister every request this fragment
    // started.
    val TAG = "PPMessageFriendFragment"

    private fun getHintText(): String {
        return when (type) {
            PPFRIENDTYPE.MESSAGE_INTIMACY -> "您还没有密友哦~"
            PPFRIENDTYPE.MESSAGE_ATTENTION -> "还没有关注，快去找人聊天吧~"
            PPFRIENDTYPE.MESSAGE_FANS -> "还没有粉丝，快去找人聊天吧~"
            else -> "还没有好友，快去找人聊天吧~"
        }
    }

    private fun createEmptyView(img:Int, text: String) : View{
        val emptyView = View.inflate(requireContext(), R.layout.pp_user_friends_empty, null)
        emptyView.findViewById<ImageView>(R.id.mIvEmptyHint).setImageResource(img)
        emptyView.findViewById<TextView>(R.id.mIvContactHint).text = text
        return emptyView
    }

    private fun loadNewData() {
        val url = APIConfig.getPebbleApiV1Url()
        // Page size 20 here matches the less-than-20 checks in setData, which treat a short page
        // as the last one.
        RetrofitManager.getApiService(url,PPAPIService::class.java).getFollowList(type.title, currentPage, 20)
            .setClass(PPFriendsDataInfo::class.java).setTag(TAG).enqueue(object : RequestCallback<PPFriendsDataInfo> {
                override fun onRequestSuccess(result: PPFriendsDataInfo?) {
                    setData(result)
                }

                override fun onRequestFailure(result: PPFriendsDataInfo?) {
                    setErrorView(result)
                }
            })
    }

    private fun setData(result: PPFriendsDataInfo?) {
        // Ends the refresh indicator on every response, including load-more responses where no
        // refresh is running.
        mSmartAnchor?.finishRefresh()
        val data = result?.data?.items
        if(currentPage == 1){
            // Scrolls to the top only when the first page has items, so a refresh does not stay at
            // an old scroll position.
            if((data?.size ?: 0) > 0){
                mRVAnchor.smoothScrollToPosition(0)
            }
            mAdapter.setList(data)
            // An empty or missing first page swaps the loading text for the hint that matches the
            // type. For example, 13 items instead go to the next branch and end load-more.
            if (data.isNullOrEmpty()){
                val emptyView = createEmptyView(com.xiaoneng.xnchatui.R.drawable.pp_icon_message_friends_empty,getHintText())
                mAdapter.setEmptyView(emptyView)
            } else if(data.size < 20){
                loadMoreModule.loadMoreEnd()
            }
        } else {
            // A later page with no items ends paging. A full page of 20 marks loading complete, so
            // the next onLoadMore asks for the following page.
            when{
                data.isNullOrEmpty() ->loadMoreModule.loadMoreEnd()
                else -> {
                    mAdapter.addData(data)
                    if(data.size < 20){
                        loadMoreModule.loadMoreEnd()
                    } else{
                        loadMoreModule.loadMoreComplete()
                    }
                }
            }
        }
    }

    private fun setErrorView(result: PPFriendsDataInfo?) {
        mSmartAnchor?.finishRefresh()
        if(currentPage == 1){
            when{
                !NetworkUtils.isNetworkAvailable(requireContext()) -> {
                    val emptyView = createEmptyView(com.xiaoneng.xnchatui.R.drawable.pp_icon_friends_no_network,"网络开小差啦")
                    mAdapter.setEmptyView(emptyView)
                }
                // A failure with code 1 is shown as the normal empty hint rather than as an error.
                result != null && result.code == 1 ->{
                    val emptyView = createEmptyView(com.xiaoneng.xnchatui.R.drawable.pp_icon_message_friends_empty,getHintText())
                    mAdapter.setEmptyView(emptyView)
                }
                else -> {
                    val emptyView = createEmptyView(com.xiaoneng.xnchatui.R.drawable.pp_icon_message_friends_empty, "加载出错，请稍后重试")
                    mAdapter.setEmptyView(emptyView)
                }
            }
        }else{
            // On later pages, code 1 likewise ends paging instead of counting as a failure.
            if(result != null && result.code == 1){
                loadMoreModule.loadMoreEnd()
            }else{
                // step back so the failed page is requested again
                if(currentPage > 1){
                    currentPage--
                }
                loadMoreModule.loadMoreFail()
            }
        }
    }

    override fun onLoadMore() {
        // Moves the page forward before the request. If that page fails, setErrorView moves it
        // back.
        currentPage++
        loadNewData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // A pull-to-refresh starts again from page 1, so setData replaces the list.
        currentPage = 1
        loadNewData()
    }

    override fun onDestroy() {
        super.onDestroy()
        RetrofitManager.unregister(TAG)
    }
}
