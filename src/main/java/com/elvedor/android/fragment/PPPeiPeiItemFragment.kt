/*
 * Shows one tab of a paged user list in a pull-to-refresh RecyclerView, with the tab chosen by a
 * PPFRIENDTYPE. A refresh, a load-more or a matching tab-switch notification sets currentPage and
 * calls loadNewData. loadNewData requests 20 users, passing lastLogin from the previous page as a
 * cursor, and setData or setErrorView then updates the adapter, the empty view and the load-more
 * state. Tapping a row opens a private chat, and the row's action button either opens that chat or
 * sends a greeting. Row taps and greetings are reported to analytics with a per-type event id and
 * the 1-based position.
 */
package com.elvedor.android.fragment

import android.content.Context
import android.view.View
import androidx.annotation.DrawableRes
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.effective.android.panel.utils.DisplayUtil
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.viewmodel.RefreshMMCircleViewModel
import com.elvedor.android.PPAPIService
import com.elvedor.android.adapter.PPAnchorAdapter
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.bean.PPDataTabListUserInfo
import com.elvedor.android.bean.PPFRIENDTYPE
import com.elvedor.android.bean.PPSayHelloResult
import com.elvedor.android.bean.PickStarInfo
import com.elvedor.android.view.PPRoomListMoreView
import com.elvedor.android.widget.PPFindItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sensetime.utils.NetworkUtils
import com.zallevan.android.R
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import kotlinx.android.synthetic.main.pp_fragment_anchor.*
import kotlinx.android.synthetic.main.pp_user_friends_empty.view.*

fun createEmptyView(@DrawableRes img: Int, text: String, context: Context): View {
    // Inflates the friends-empty layout with no parent and fills in its image and hint, so the
    // adapter's setEmptyView can attach it.
    val view = View.inflate(context, R.layout.pp_user_friends_empty, null)
    view.img.setImageResource(img)
    view.mTVHint.text = text
    return view
}

/**
 * The fragment listens to the refresh layout, the adapter's load-more module and the app-wide data
 * change notifications.
 */
class PPPeiPeiItemFragment : LocalFragment(), OnLoadMoreListener, OnRefreshListener, OnDataChangeObserver {

    companion object {
        /**
         * type must be set before any lazy member is read, because mAdapter and TAG capture type
         * on first access and do not see later changes.
         */
        fun newInstance(type: PPFRIENDTYPE): PPPeiPeiItemFragment {
            val fragment = PPPeiPeiItemFragment()
            fragment.type = type
            return fragment
        }
    }

    var type = PPFRIENDTYPE.FIND

    val loadMoreModule by lazy {
        mAdapter.loadMoreModule
    }
    /**
     * 1-based page number sent to the server. onLoadMore raises it before the request, and
     * setErrorView lowers it again when a later page fails, so the next load-more asks for the
     * same page.
     */
    var currentPage = 1

    /**
     * Cursor sent with each page request. It holds the last_login of the last item on the most
     * recent non-empty page and is cleared whenever page 1 is loaded.
     */
    private var lastLogin: String? = null

    val model by lazy { ViewModelProvider(requireActivity()).get(RefreshMMCircleViewModel::class.java) }

    val mAdapter by lazy { PPAnchorAdapter(type) }
    /**
     * Tag put on every request this fragment starts, and used again in onDestroy to unregister
     * them. Including type keeps each tab's requests apart.
     */
    private val TAG by lazy { "PPAnchorFragment$type" }

    override fun onInitFastData() {
        onInitTag()
        onInitRv()

        // Tabs other than FIND load their first page only when this notification carries their
        // title; see onDataChanged.
        DataChangeNotification.getInstance().addObserver(IssueKey.PP_ISSUE_SWITCH_FRIENDS_TAB, this)
    }

    private fun onInitTag() {
    }


    override fun getLayoutId(): Int {
        return R.layout.pp_fragment_anchor
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // A pull-to-refresh always restarts from the first page.
        currentPage = 1
        loadNewData()
    }

    override fun onLoadMore() {
        currentPage++
        loadNewData()
    }

    private fun loadNewData() {
        // Page 1 must be requested without a cursor, or a refresh would continue from the old
        // list's last user.
        if (currentPage == 1) {
            lastLogin = null
        }
        // The page size of 20 must match the size < 20 checks in setData, which treat a shorter
        // page as the last one.
        RetrofitManager.getApiService(
                APIConfig.getPebbleApiV1Url(),
                PPAPIService::class.java
        ).getPickStarUserList(20, currentPage, type.index, lastLogin).setClass(PPDataTabListUserInfo::class.java)
                .setTag(TAG).enqueue(object : RequestCallback<PPDataTabListUserInfo> {
                    override fun onRequestSuccess(result: PPDataTabListUserInfo?) {
                        setData(result)
                    }

                    override fun onRequestFailure(result: PPDataTabListUserInfo?) {
                        setErrorView(result)
                    }
                })
    }

    private fun onInitRv() {
        mSmartAnchor?.setOnRefreshListener(this)
        mRVAnchor.layoutManager = LinearLayoutManager(requireContext())
        mRVAnchor.addItemDecoration(
                PPFindItemDecoration(
                        DisplayUtil.dip2px(requireContext(), 10f),
                        DisplayUtil.dip2px(requireContext(), 10f)
                )
        )
        loadMoreModule.apply {
            isAutoLoadMore = true
            setOnLoadMoreListener(this@PPPeiPeiItemFragment)
            isEnableLoadMore = true
            // With this off, a first page too short to fill the screen does not trigger load-more
            // on its own.
            isEnableLoadMoreIfNotFullPage = false
            loadMoreView = PPRoomListMoreView("—— 已经到底了 ——")
        }
        mRVAnchor.adapter = mAdapter
        // Registering the action button sends its taps to the child click listener below instead
        // of the row click listener.
        mAdapter.addChildClickViewIds(R.id.img_anchor_action)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val info = adapter.data[position] as PickStarInfo
            RongIM.getInstance()
                    .startConversation(context, Conversation.ConversationType.PRIVATE, info.user_id?.toString(), info.nickname)
            onItemClickReportSensData(position, info)
        }
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val info = adapter.data[position] as PickStarInfo
            if (view.id == R.id.img_anchor_action) {
                // A selected button opens the existing chat, while an unselected one sends a
                // greeting.
                if (view.isSelected) {
                    RongIM.getInstance().startConversation(
                            context,
                            Conversation.ConversationType.PRIVATE,
                            info.user_id?.toString(),
                            info.nickname
                    )
                } else {
                    sayHelloToUser(info, position)
                }
            }
        }
    }

    private fun onItemClickReportSensData(position: Int, item: PickStarInfo) {
        // The reported position is 1-based and formatted with the "000" pattern, so row index 4 is
        // sent as the formatted value of 5.
        val p = StringUtils.formatNumber("000", position + 1)
        when (type) {
            PPFRIENDTYPE.FIND -> {
                SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af001t04l+$p", item.user_id)
            }
            PPFRIENDTYPE.CROSS -> {
                SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af001t05l+$p", item.user_id)
            }
            PPFRIENDTYPE.HIGH -> {
                SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af001t08l+$p", item.user_id)
            }
            PPFRIENDTYPE.NEW_PEOPLE -> {
                SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af001t09l+$p", item.user_id)
            }
            else -> {}
        }
    }

    private fun onSayHelloToUserReportSensData(position: Int, item: PickStarInfo) {
        val p = StringUtils.formatNumber("000", position + 1)
        // The event id number is type.index plus 10, so a type with index 3 produces "Af001t13l+"
        // followed by the formatted position.
        SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af001t${type.index + 10}l+$p", item.user_id)
    }

    private fun sayHelloToUser(info: PickStarInfo, position: Int) {
        onSayHelloToUserReportSensData(position, info)
        RetrofitManager.getApiService(
                APIConfig.getPebbleApiV1Url(),
                PPAPIService::class.java
        ).sayHello(info.user_id.toString()).setClass(PPSayHelloResult::class.java)
                .setTag(TAG).enqueue(object : RequestCallback<PPSayHelloResult> {
                    override fun onRequestSuccess(result: PPSayHelloResult?) {
                        // Marking the item and refreshing only its row updates that row's button
                        // without rebinding the rest of the list.
                        info.say_hello = true
                        mAdapter?.notifyItemChanged(position)
                    }

                    override fun onRequestFailure(result: PPSayHelloResult?) {
                        // Code 500102 updates the row in the same way as a success, but a toast is
                        // still shown because every failure ends with one.
                        if (result?.code == 500102) {
                            info.say_hello = true
                            mAdapter?.notifyItemChanged(position)
                        }
                        PromptUtils.showToast(result?.serverMsg ?: "网络请求错误")
                    }
                })
    }

    private fun setData(result: PPDataTabListUserInfo?) {
        mSmartAnchor?.finishRefresh()
        val items = result?.data?.items
        if (!(items.isNullOrEmpty())) {
            // The cursor is advanced only when the page has items, so an empty page keeps the
            // previous cursor.
            lastLogin = items!![items.size - 1].last_login
        }
        if (currentPage == 1) {
            // The first page replaces the whole list, which also clears rows from before a
            // refresh.
            mAdapter.setList(items)
            if (items.isNullOrEmpty()) {
                val emptyView = createEmptyView(
                        R.drawable.pp_icon_friends_empty,
                        getHintText(), requireContext()
                )
                mAdapter.setEmptyView(emptyView)
            } else {
                // A full first page of 20 leaves load-more enabled, while a shorter one marks the
                // end right away.
                if (items.size < 20) {
                    loadMoreModule.loadMoreEnd()
                }
            }
        } else {
            if (items.isNullOrEmpty()) {
                // An empty later page means the list is exhausted, and the current rows are kept.
                loadMoreModule.loadMoreEnd()
            } else {
                mAdapter.addData(items)
                if (items.size < 20) {
                    loadMoreModule.loadMoreEnd()
                } else {
                    loadMoreModule.loadMoreComplete()
                }
            }
        }
    }

    private fun setErrorView(result: PPDataTabListUserInfo?) {
        mSmartAnchor?.finishRefresh()
        // Only the NEW_PEOPLE and HIGH tabs show a toast on a failed request, whichever page it
        // was for.
        if (type == PPFRIENDTYPE.NEW_PEOPLE || type == PPFRIENDTYPE.HIGH) {
            PromptUtils.showToast(result?.serverMsg ?: "网络请求失败")
        }
        if (currentPage == 1) {
            // The checks run in order: no network, then code 1, then the NEW_PEOPLE and HIGH tabs,
            // and finally a generic error text. Each branch returns, so only one empty view is
            // set.
            if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                val emptyView = createEmptyView(
                        R.drawable.pp_icon_friends_no_network,
                        "网络开小差啦", requireContext()
                )
                mAdapter.setEmptyView(emptyView)
                return
            }
            if (result?.code == 1) {
                val emptyView = createEmptyView(
                        R.drawable.pp_icon_friends_empty,
                        getHintText(), requireContext()
                )
                mAdapter.setEmptyView(emptyView)
                return
            }
            if (type == PPFRIENDTYPE.NEW_PEOPLE || type == PPFRIENDTYPE.HIGH) {
                val emptyView = createEmptyView(
                        R.drawable.pp_icon_friends_empty,
                        getHintText(), requireContext()
                )
                mAdapter.setEmptyView(emptyView)
                return
            }
            val emptyView = createEmptyView(
                    R.drawable.pp_icon_friends_empty,
                    "加载出错，请稍后重试", requireContext()
            )
            mAdapter.setEmptyView(emptyView)
        } else {
            if (result?.code == 1) {
                loadMoreModule.loadMoreEnd()
            } else {
                // Undoes the increment from onLoadMore, so that retrying after loadMoreFail asks
                // for the same page again.
                if (currentPage > 1) {
                    currentPage--
                }
                loadMoreModule.loadMoreFail()
            }
        }
    }

    private fun getHintText(): String {
        // FIND and any other type not listed below keep this default hint.
        var text = "暂未发现合适的用户"
        when (type) {
            PPFRIENDTYPE.CROSS -> {
                text = "你还没有和人聊过哦"
            }
            PPFRIENDTYPE.HIGH -> {
                text = "还未发现优质的用户"
            }
            PPFRIENDTYPE.NEW_PEOPLE -> {
                text = "暂未发现新人"
            }
            else -> {
            }
        }
        return text
    }

    override fun onInitLazyData() {
        // Only the FIND tab loads on its first lazy start; the other tabs wait for a tab-switch
        // notification.
        if (type == PPFRIENDTYPE.FIND) {
            currentPage = 1
            loadNewData()
        }
    }

    override fun onDataChanged(issue: IssueKey?, value: Any?) {
        when (issue) {
            IssueKey.PP_ISSUE_SWITCH_FRIENDS_TAB -> {
                // The value must be a String, and it is compared with this tab's title so that
                // only the tab being switched to reloads from page 1.
                if (value as String == type.title) {
                    currentPage = 1
                    loadNewData()
                }
            }
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DataChangeNotification.getInstance().removeObserver(this)
        // Requests still running for this fragment are unregistered by their shared tag, after the
        // observer has been removed.
        RetrofitManager.unregister(TAG)
    }
}
