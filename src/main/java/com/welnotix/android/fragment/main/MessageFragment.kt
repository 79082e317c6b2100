/*
 * Shows the message centre: a pull-to-refresh list of conversations under a header view, loaded
 * through ImHelper. Each loaded conversation gets its live state and finance totals from the
 * cached friend and favourite-star lists, and live ones are sorted first. A load goes from
 * getConversationList to ImHelper, which calls back onGetConversationListSuccess or
 * onGetConversationListFailed; both lead to refreshList, which pushes the stored
 * conversationListResult into the adapter on the view's handler. Observers registered in onCreate
 * react to IM notifications by reloading or editing local storage, and onDestroy removes them.
 * onResume seeds default rows into AppDataManager when they are missing, then starts a load.
 */
package com.welnotix.android.fragment.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welnotix.android.activity.MainActivity
import com.welnotix.android.activity.friend.FriendsListActivity
import com.welnotix.android.adapter.FriendApplyListNewAdapter
import com.welnotix.android.adapter.MessageListNewAdapter
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.BannerType
import com.welnotix.android.cloudapi.data.Conversation
import com.welnotix.android.cloudapi.data.FavStar
import com.welnotix.android.cloudapi.result.BannerResult
import com.welnotix.android.cloudapi.result.ConversationListResult
import com.welnotix.android.cloudapi.result.FriendApplyListResult
import com.welnotix.android.cloudapi.result.FriendListResult
import com.welnotix.android.cloudapi.result.LocalMessageResult
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.storage.abatis.AppDataManager
import com.welnotix.android.framework.storage.abatis.OnAppDataProvider
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.IMUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.helper.OnSlidingUpListener
import com.welnotix.android.helper.Updatable
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.widget.friend.MessageCenterHeaderView
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager
import com.zallevan.android.R
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Method
import java.util.Collections
import java.util.Comparator
import java.util.HashMap

/**
 * getConversationList passes this fragment to ImHelper, so the override callbacks below are how
 * loaded conversations come back.
 */
class MessageFragment : BaseFragment(), OnAppDataProvider,
    OnDataChangeObserver, View.OnClickListener,
    OnSlidingUpListener, SwipeRefreshLayout.OnRefreshListener, Updatable {
    private var mUltimateRecyclerView: UltimateRecyclerView? = null
    private var mMessageCenterHeaderView: MessageCenterHeaderView? = null
    private var mAdapter: MessageListNewAdapter? = null
    /**
     * Last successfully loaded conversations. A failed load keeps it, so the list shows the
     * previous data again; it is replaced only when a success delivers a non-null list.
     */
    private var conversationListResult: ConversationListResult? = null
    /**
     * Starts true and is set true again on every onResume. The next setUserVisibleHint call spends
     * it on a single load attempt and then clears it.
     */
    private var isRequestFavStarList = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Shows the loading state first. The result arrives later through onGetConversationListSuccess
     * or onGetConversationListFailed, not as a return value.
     */
    private fun getConversationList() {
        mUltimateRecyclerView?.setLoadingData(true)
        ImHelper.getConversationList2(this)
    }

    override fun onClearStrangersConversationSuccess() {
        // Reloads only while attached and logged in, so a callback that arrives after detach or
        // logout does nothing.
        if (isAdded && UserUtils.isLoggedIn()) {
            getConversationList()
        }
    }

    override fun onClick(v: View) {
        // Opens the friend list and then records a message_center tracking event. The tracking is
        // wrapped in try, so a JSON or tracking error is only printed and cannot undo the
        // navigation already started.
        if (v.id == R.id.A049b001) {
            val intent = Intent()
            intent.setClass(activity!!, FriendsListActivity::class.java)
            startActivity(intent)

            try {
                val obj = JSONObject()
                // The user id is added only when it is positive; otherwise the event carries just
                // the type.
                if (UserUtils.getUserId() > 0) {
                    obj.put("user_memeid", UserUtils.getUserId().toString())
                }
                obj.put("type", SensorsConfig.MessageCenterType.FRIEND_LIST.value)
                SensorsUtils.track2("message_center", obj)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (v.id == R.id.img_abc_back) {
            // Back finishes the host activity; with no host attached it starts the main activity
            // from the context instead.
            if (activity != null) {
                activity?.finish()
            } else {
                MainActivity.startMainActivity(context)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Eight keys are registered here, and the single removeObserver(this) in onDestroy drops
        // them all together.
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_RECEIVE_MSG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_FRIEND_ACCEPT_MSG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_NOTIFY_SYS_MSG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_FRIEND_DEL_MSG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_SYS_LIVE_OPEN_MSG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_LOCAL_FRIEND_ACCEPT_MSG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_UPDATE_FRIEND_APPLY_MSG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_NOTIFY_SYS_OPERATION, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent, so the root is not attached here; the fragment framework
        // adds the returned view.
        val rootView = inflater.inflate(R.layout.fragment_message_center_layout, null)
        rootView.findViewById<View>(R.id.A049b001).setOnClickListener(this)
        rootView.findViewById<View>(R.id.img_abc_back).setOnClickListener(this)
        mUltimateRecyclerView = rootView.findViewById(R.id.recycler_view)
        mUltimateRecyclerView?.setHasFixedSize(false)
        mUltimateRecyclerView?.setRecylerViewBackgroundColor(
            resources
                .getColor(com.faceunity.R.color.transparent)
        )
        mAdapter = MessageListNewAdapter()
        // A grid layout manager with a span count of 1, so items lay out as a single column.
        mUltimateRecyclerView?.setLayoutManager(
            BasicGridLayoutManager(
                inflater
                    .context, 1, mAdapter
            )
        )
        //顶部的头部
        mMessageCenterHeaderView = activity?.let { MessageCenterHeaderView(it, false) }
        mMessageCenterHeaderView?.showFriendApply = false

        mUltimateRecyclerView?.setNormalHeader(mMessageCenterHeaderView)
        mUltimateRecyclerView?.setEmptyView(
            R.layout.empty_view,
            UltimateRecyclerView.EMPTY_VIEW_POLICY,
            UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY
        )
        // The empty view is set up but kept hidden, so an empty result shows only the header.
        mUltimateRecyclerView?.setNeedShowEmpty(false)
        mUltimateRecyclerView?.setAdapter(mAdapter)
        // Pull-to-refresh calls onRefresh on this fragment.
        mUltimateRecyclerView?.setDefaultOnRefreshListener(this)
        mUltimateRecyclerView?.enableRefresh()
        setAutoTrack()

        return rootView
    }


    override fun onDataChanged(key: IssueKey?, value: Any?) {

        // This check stands apart from the else-if chain below. It rewrites the text of the
        // conversation with id 3 for the current user: a formatted notice with the applicant's
        // nickname when the status equals the pending status, otherwise the no_friend_apply text.
        if (key === IssueKey.IM_UPDATE_FRIEND_APPLY_MSG) {
            if (value is FriendApplyListResult.Data) {
                var content: String = getString(R.string.no_friend_apply)
                if (value.status == FriendApplyListNewAdapter.getStatusPending()) {
                    val strContent = BaseApplication.getApplication()
                        .getString(com.xiaoneng.xnchatui.R.string.friends_apply_notice)
                    content = String.format(strContent, value.nickName)
                }
                AppDataManager
                    .getInstance(BaseApplication.getApplication())
                    .updateConversationContent(
                        UserUtils.getUserId(), 3, content,
                        System.currentTimeMillis()
                    )
            }
        }

        // A system notice refreshes only the header; the conversation list is not reloaded.
        if (key === IssueKey.IM_NOTIFY_SYS_MSG) {
            mMessageCenterHeaderView?.refresh()
        } else if (key === IssueKey.IM_RECEIVE_MSG || key === IssueKey.IM_FRIEND_ACCEPT_MSG || key === IssueKey.IM_SYS_LIVE_OPEN_MSG || key === IssueKey.IM_NOTIFY_SYS_OPERATION) {
            //刷新界面显示
            if (isAdded) {
                getConversationList()
            }
        } else if (key === IssueKey.IM_FRIEND_DEL_MSG) {
            // Only a Long friend id is handled. The friend's messages and conversation are deleted
            // locally, the friend list is requested again through CommandCenter, and the list
            // reloads; onRefresh does nothing if a refresh or load-more is already running.
            if (value is Long) {
                AppDataManager
                    .getInstance(BaseApplication.getApplication())
                    .deleteMessageByUserId(UserUtils.getUserId(), value)
                AppDataManager
                    .getInstance(BaseApplication.getApplication())
                    .deleteSingleConversation(UserUtils.getUserId(), value)
                CommandCenter.getInstance().execute(Command(CommandID.REQUEST_FRIEND_LIST))
                onRefresh()
            }
        } else if (key === IssueKey.IM_LOCAL_FRIEND_ACCEPT_MSG) {
            // Builds a JSON object with action system.friend.accept and a data object holding the
            // applicant's id, picture, nickname, privilege value, current time in milliseconds and
            // finance totals. It is handed to IMUtils.dispatchMessage. A JSONException is only
            // printed, and then nothing is dispatched.
            if (value is FriendApplyListResult.Data) {
                try {
                    val jsonData = JSONObject()
                    val jsonPic = JSONObject()
                    jsonPic.put("_id", value.uId)
                    jsonPic.put("pic", value.pic)
                    jsonPic.put("nick_name", value.nickName)
                    jsonPic.put("priv", value.privType.value)
                    jsonPic.put("ts", System.currentTimeMillis())

                    val jsonFinance = JSONObject()
                    jsonFinance.put("bean_count_total", value.finance.beanCountTotal)
                    jsonFinance.put("coin_spend_total", value.finance.coinSpendTotal)
                    jsonPic.put("finance", jsonFinance)
                    jsonData.put("action", "system.friend.accept")
                    jsonData.put("data", jsonPic)
                    IMUtils.dispatchMessage(jsonData.toString())
                    LogUtils.debug(TAG, jsonData.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    /**
     * Shows the earlier conversationListResult again through refreshList. The extra direct
     * setListResult runs only while isInLayout is true.
     */
    override fun onGetConversationListFailed() {
        refreshList()
        if (isInLayout) {
            setListResult(conversationListResult, REFRESH_LIST)
        }
    }

    override fun onGetConversationListSuccess(conversationList: List<Conversation>?) {
        // A null list leaves the previous result in place. Otherwise updateList enriches and sorts
        // the list in place, and that list becomes the new result.
        if (conversationList != null) {
            conversationListResult = ConversationListResult()
            conversationListResult?.let {
                it.setDataList(updateList(conversationList))
            }
        }
        refreshList()
    }

    /**
     * Commands are bound to methods by name, and a missing name throws NoSuchMethodException.
     * onLogout and onRequestFavStarListSuccess must therefore keep these exact names and stay
     * public.
     */
    @Throws(NoSuchMethodException::class)
    override fun onLoadCommandMap(commandMap: MutableMap<CommandID, Method>) {
        CommandMapBuilder.create(this, commandMap)
            .add(CommandID.LOGOUT, "onLogout")
            .add(CommandID.REQUEST_FAV_STAR_LIST_SUCCESS, "onRequestFavStarListSuccess")
    }

    fun onLogout() {
        if (isAdded) {
            // Passing null to the adapter clears the shown list; the conversationListResult field
            // itself is left unchanged.
            setListResult(null, REFRESH_LIST)
        }
    }

    override fun onRefresh() {
        // The !! calls require mUltimateRecyclerView to exist, which is why slidingUp checks it
        // first. A running load-more blocks a refresh, and an already running refresh is not
        // restarted, so repeated pulls do not stack requests.
        if (mUltimateRecyclerView?.isLoadingMore()!!) {
            return
        }
        if (!mUltimateRecyclerView?.isRefreshing()!!) {
            mUltimateRecyclerView?.scrollToPosition(0)
            mUltimateRecyclerView?.setRefreshing(true)
            getConversationList()
        }
    }

    fun onRequestFavStarListSuccess() {
        // Loads only when logged in and the visible hint is true, so a hidden fragment does not
        // fetch.
        if (UserUtils.isLoggedIn() && userVisibleHint) {
            LogUtils.debug(TAG, "onRequestFavStarListSuccess")
            getConversationList()
        }
    }

    override fun onResume() {
        super.onResume()
        /** 进入我的消息要刷新  */
        if (isAdded) {
            /** 更新参与有礼  */
            if (AppDataManager
                    .getInstance(BaseApplication.getApplication())
                    .queryConversation(UserUtils.getUserId(), 10) == null
            ) {
                val conversation1 = Conversation()
                conversation1.cid = 10
                conversation1.uid = UserUtils.getUserId()
                conversation1.fid = 10
                conversation1.tag = 10
                conversation1.message = "参与有礼"
                conversation1.unReadCount = 1
                AppDataManager.getInstance(BaseApplication.getApplication())
                    .insertConversation(conversation1)
            }

            // Same seeding for the conversation with id 9, this time with a timestamp and the
            // system-operation hint text.
            if (AppDataManager
                    .getInstance(BaseApplication.getApplication())
                    .queryConversation(UserUtils.getUserId(), 9) == null
            ) {
                val conversation1 = Conversation()
                conversation1.cid = 9
                conversation1.uid = UserUtils.getUserId()
                conversation1.fid = 9
                conversation1.tag = 9
                conversation1.timeStamp = System.currentTimeMillis()
                conversation1.message = getString(R.string.im_systemoperation_default_hint)
                conversation1.unReadCount = 1
                AppDataManager.getInstance(BaseApplication.getApplication())
                    .insertConversation(conversation1)
            }

            // When the message query for id 100 returns null or an empty list, insertDB adds the
            // default local messages.
            val daLocalMessageResultList = AppDataManager
                .getInstance(BaseApplication.getApplication())
                .queryMessagesById(UserUtils.getUserId(), 100L, 10, 0)
            if (daLocalMessageResultList == null
                || daLocalMessageResultList.size == 0
            ) {
                insertDB()

            }
            // Logged in: a load is attempted, still subject to the visible-hint check. Logged out:
            // the adapter is cleared.
            if (UserUtils.isLoggedIn()) {
                onRequestFavStarListSuccess()
            } else {
                setListResult(null, REFRESH_LIST)
            }
            // Re-arms the one-shot load in setUserVisibleHint for the next visibility change after
            // this resume.
            isRequestFavStarList = true
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // super runs first, so userVisibleHint already holds the new value when
        // onRequestFavStarListSuccess checks it. A call that hides the fragment therefore uses up
        // the flag without loading anything.
        super.setUserVisibleHint(isVisibleToUser)
        if (isRequestFavStarList) {
            onRequestFavStarListSuccess()
            isRequestFavStarList = false
        }
    }


    override fun onGetMessageDataFailed() {}

    override fun onGetMessageDataSuc(arraList: List<*>) {}

    /**
     * Writes two local messages for the current user. Ids 100 and 101 use tags 8 and 9, both with
     * cover "local", and each has title and message set to the same string resource. Only the
     * second gets a link, built from the mobile host.
     */
    private fun insertDB() {
        var msg = BaseApplication.getApplication().getString(R.string.im_systemmsg_default_hint)
        var msgResult = LocalMessageResult()
        msgResult.uid = UserUtils.getUserId()
        msgResult.fid = 100
        msgResult.sendStatus = 0
        msgResult.tag = 8
        msgResult.setTitle(msg)
        msgResult.setMessage(msg)
        msgResult.setCover("local")
        msgResult.linkUrl = ""
        msgResult.timeStamp = System.currentTimeMillis()
        AppDataManager.getInstance(BaseApplication.getApplication()).insertMessageInTb(msgResult)


        msgResult = LocalMessageResult();
        msg = BaseApplication.getApplication().getString(R.string.im_systemoperation_default_hint)
        msgResult.uid = UserUtils.getUserId()
        msgResult.fid = 101
        msgResult.sendStatus = 0
        msgResult.tag = 9
        msgResult.setTitle(msg)
        msgResult.setMessage(msg)        //系统公告


        msgResult.setCover("local");
        msgResult.setLinkUrl(APIConfig.getMobileHost() + "/activity/2016/pay.html");
        msgResult.setTimeStamp(System.currentTimeMillis());
        AppDataManager.getInstance(BaseApplication.getApplication()).insertMessageInTb(msgResult);
    }

    override fun slidingUp() {
        // Guards the null view, because onRefresh dereferences it with !!.
        if (mUltimateRecyclerView != null) {
            onRefresh()
        }
    }

    private fun refreshList() {
        mUltimateRecyclerView?.let { ultimate ->
            ultimate.handler?.post {
                // The list, the header and the unread-count notification are updated only while
                // the fragment is visible. The progress dialog is dismissed either way.
                if (isVisible) {
                    setListResult(conversationListResult, REFRESH_LIST)
                    if (mMessageCenterHeaderView != null) {
                        mMessageCenterHeaderView?.refresh()
                    }
                    /**
                     * 更新未读消息数
                     */
                    DataChangeNotification.getInstance()
                        .notifyDataChanged(IssueKey.IM_NOTIFY_MSG_UNREAD_COUNT)
                }
                PromptUtils.dismissProgressDialog()
            }
        }
    }

    private fun setListResult(
        conversationList: ConversationListResult?,
        type: Int
    ) {
        // Stops the refresh spinner first, so the spinner ends even when the result is null. A
        // null result clears the adapter, then a full redraw follows.
        mUltimateRecyclerView?.stopRefresh()
        if (mAdapter != null) {
            mAdapter?.setResult(conversationList)
        }
        mAdapter?.notifyDataSetChanged();
    }

    override fun update() {

        // A screen view is tracked only while the visible hint is true.
        if (userVisibleHint) {
            trackViewScreen()
        }
    }

    private fun updateBannerMessage() {
        // On a successful banner request with at least one item, inserts the conversation with id
        // 10 carrying the banner's message and one unread item. A failure is ignored.
        PublicAPI.getBanner(BannerType.MESSAGE).execute(object :
            RequestCallback<BannerResult> {
            override fun onRequestSuccess(bannerResult: BannerResult?) {
                if (bannerResult != null && bannerResult.dataList.size > 0) {
                    val conversation1 = Conversation()
                    conversation1.cid = 10
                    conversation1.uid = UserUtils.getUserId()
                    conversation1.fid = 10
                    conversation1.tag = 10
                    conversation1.message = bannerResult.message
                    conversation1.unReadCount = 1
                    AppDataManager.getInstance(BaseApplication.getApplication())
                        .insertConversation(conversation1)
                }
            }

            override fun onRequestFailure(bannerResult: BannerResult) {

            }
        })
    }

    private fun updateList(
        conversationList: List<Conversation>?
    ): List<Conversation> {
        // Builds two lookups from the cached lists, friend id to user and star id to star info.
        // Each conversation is then matched by its fid. A null cache simply leaves its map empty.
        val friendListResult = Cache.getFriendList()
        val favStarListResult = Cache.getFavStarList()
        /** 在线状态  */
        val userIds = HashMap<Long, FriendListResult.User>()
        val livingStarIds = HashMap<Long, FavStar.StarInfo>()
        if (friendListResult != null) {
            for (user in friendListResult.getData().getUsersList()) {
                userIds[user.getId()] = user
            }
        }
        if (favStarListResult != null) {
            for (starInfo in favStarListResult.getData().getStarInfoList()) {
                livingStarIds[starInfo.getRoom().getStarId()] = starInfo
            }
        }
        // Uses !!, so the caller must pass a non-null list; onGetConversationListSuccess checks
        // for null before calling.
        for (conversation in conversationList!!) {
            if (conversation.getTag() == 2) {
                // Unread items on tag-2 conversations expire after 60*60*1000 = 3,600,000 ms. For
                // example, a timestamp two hours old gives 7,200,000 > 3,600,000, so the count is
                // set to 0 both in memory and in storage.
                if (System.currentTimeMillis() - conversation.getTimeStamp() > 60 * 60 * 1000) {
                    conversation.setUnReadCount(0)
                    AppDataManager
                        .getInstance(BaseApplication.getApplication())
                        .clearConversationUnreadCount(
                            UserUtils.getUserId(),
                            conversation.getCid()
                        )
                }
            }
            /** 更新在播状态  */
            val star = livingStarIds[conversation.fid]
            // When a fid is in both lookups, the star block runs second, so its live state and
            // totals overwrite the friend's.
            val user = userIds[conversation.fid]
            if (user != null) {
                conversation.isLive = user.isLive
                conversation.beanCount =
                    user.finance.beanCountTotal
                conversation.spendCoin =
                    user.finance.coinSpendTotal
                // Saves the bean total to storage as well, so the stored conversation matches what
                // is shown.
                AppDataManager
                    .getInstance(activity)
                    .updateConversationBeanCount(
                        conversation.uid, conversation
                            .cid,
                        user.finance.beanCountTotal
                    )
            }
            if (star != null) {
                conversation.isLive = star.room.isLive
                conversation.beanCount =
                    star.room.finance.beanCountTotal
                conversation.spendCoin =
                    star.room.finance.coinSpendTotal
                AppDataManager
                    .getInstance(activity)
                    .updateConversationBeanCount(
                        conversation.uid, conversation
                            .cid,
                        star.room.finance.beanCountTotal
                    )
            }
        }
        /** 按照在线状态排序  */
        Collections.sort(conversationList!!, object : Comparator<Conversation> {
            override fun compare(
                conversation1: Conversation,
                conversation2: Conversation
            ): Int {
                val live1 = if (conversation1.isLive) 1 else 0
                val live2 = if (conversation2.isLive) 1 else 0
                return if (live1 < live2) {
                    1
                } else {
                    if (conversation1.isLive > conversation2.isLive) -1 else 0
                }
            }
        })
        return conversationList
    }

    /**
     * REFRESH_LIST is the type value every caller passes to setListResult, and TAG labels this
     * class's debug logs.
     */
    companion object {
        private const val SIZE = 100
        private val TAG = MessageFragment::class.java.simpleName
        private const val REFRESH_LIST = 0
    }
}
