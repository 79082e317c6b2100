/*
 * Shows the current live room's top three spenders as a horizontal avatar strip with an audience
 * count, and opens a rank dialog when tapped. getRankData picks one of three requests by room
 * mode. Each success handler rebuilds top3UserList, publishes up to three spender ids to
 * LiveCommonData through setRankTop3, refills the adapter and updates the count unless the
 * audience list is showing. The view registers with RoomRouter when constructed; roomStartLoad
 * subscribes to count-refresh notifications, and roomStopLoad unsubscribes and cancels requests
 * tagged with TAG. The count can also be set by the two audience-list requests or by
 * onDataChanged.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.adapter.RoomRankUserAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.Audience
import com.welnotix.android.cloudapi.result.AudienceListResult
import com.welnotix.android.cloudapi.result.RoomRankResult
import com.welnotix.android.cloudapi.result.RoomRankUser
import com.welnotix.android.cloudapi.result.StageInfoUserWrap
import com.welnotix.android.fragment.live.LiveAudienceFragment
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.clickDelay
import com.welnotix.android.widget.dialog.LiveRankDialog
import com.welnotix.android.widget.dialog.LiveRankDialogNew
import com.zallevan.android.R
import kotlinx.android.synthetic.main.layout_room_title_top_rank.view.*
import java.util.LinkedList
import java.util.Random

/**
 * 直播间房间信息顶部榜单显示
 */
class TopRankUserView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), ControllerProxy, OnDataChangeObserver {

    /**
     * Every request in this class is tagged with this value, so cancelWithTag(TAG) in onDestory
     * and roomStopLoad drops whichever of them are still in flight.
     */
    val TAG = "TopRankUserView"
    var adapter: RoomRankUserAdapter? = null
    /**
     * Set once in init to a value from 1 to 4, because nextInt(4) yields 0..3 and one is added.
     */
    var randomNum = 0
    var random: Random? = null
    /**
     * Holds the last value shown by refreshCount; the audience requests also assign it directly
     * just before calling refreshCount.
     */
    var count: Int = 0
    var liveRankDialog: LiveRankDialog? = null
    /**
     * Created as a LinkedList on the first successful rank response, then cleared and refilled in
     * place by later responses, so the same instance is passed to the adapter each time.
     */
    var top3UserList: MutableList<RoomRankUser>? = null
    /**
     * Seeded with the construction time, so item taps within the first second after the view is
     * created are ignored as well.
     */
    var adapterClickTime: Long = 0

    init {
        // Registers under the room mode current at construction time.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        // The property initializer has already run and left random null, so this branch always
        // executes once per view.
        if (random == null) {
            random = Random()
            randomNum = random!!.nextInt(4) + 1
        }
        // Inflation must come before initRv, which reaches rvRankUsers, tvCount and imgIcon
        // through synthetic accessors on this view.
        LayoutInflater.from(context).inflate(R.layout.layout_room_title_top_rank, this, true)
        initRv()
        adapterClickTime = System.currentTimeMillis()
    }

    /**
     * Used for any mode other than modeStandard and modeLinkMic, including modeUnset.
     */
    private fun getNormRankData() {
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV2Url(), ApiV2Service::class.java).getRoomUserRank(LiveCommonData.getStarId().toString())
                .setTag(TAG)
                .enqueue(object : RequestCallback<RoomRankResult> {

                    override fun onRequestSuccess(result: RoomRankResult?) {
                        val items = result?.items
                        // Ids keep the server's order because this handler does no sorting by
                        // value, unlike the stage and PK handlers.
                        val imIds = if (result != null && items != null) {
                            val imids: MutableList<Long> = mutableListOf()
                            for (bean in items) {
                                imids.add(bean.uid)
                            }
                            imids
                        } else {
                            null
                        }
                        // A null list leaves the previously stored top spender ids untouched.
                        setRankTop3(imIds)
                        if (top3UserList != null) {
                            top3UserList?.clear()
                        } else {
                            top3UserList = LinkedList()
                        }
                        top3UserList?.let { rankUserList ->
                            if (result != null && items != null) {
                                for (bean in items) {
                                    // Only the first three items are kept, in response order,
                                    // before any sorting, so a larger fourth item is never shown.
                                    if (top3UserList!!.size < 3) {
                                        top3UserList?.add(RoomRankUser(bean.lemon.toString(), bean.avatar, bean.group_info?.guard_type
                                                ?:0,bean.decorator))
                                    }
                                }
                            } else {
                                // With no result or no items the list is emptied and the adapter
                                // cleared; the replaceData call below then passes the same empty
                                // list again.
                                top3UserList?.let {
                                    it.clear()
                                    adapter?.replaceData(it)
                                }
                            }
                            // Reorders the kept entries by chargeNum, highest first; zero or one
                            // entry needs no sort.
                            if (top3UserList?.size ?: 0 > 1) {
                                top3UserList?.sortByDescending { it.chargeNum.toLong() }
                            }
                            adapter?.replaceData(rankUserList)
                            result?.let {
                                // This return leaves onRequestSuccess entirely, since let is
                                // inline, so the count is not touched while the audience list is
                                // on screen.
                                if (LiveAudienceFragment.isAudienceListShow()) {
                                    return
                                }
                                refreshCount(it.count)
                            }
                        }
                    }

                    // Failures are ignored, so the strip keeps whatever it last displayed.
                    override fun onRequestFailure(result: RoomRankResult?) {

                    }
                })
    }

    /**
     * Used in modeLinkMic; unlike the other two rank requests it goes through NetCallBack instead
     * of RequestCallback.
     */
    private fun getPkRankData() {
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java).getStagePayRankTop(LiveCommonData.getStarId().toString(), 3, 1)
                .setTag(TAG)
                .enqueue(object : NetCallBack<StageInfoUserWrap>() {

                    override fun onRequestSuccess(result: StageInfoUserWrap?) {

                        if (top3UserList != null) {
                            top3UserList?.clear()
                        } else {
                            top3UserList = LinkedList()
                        }
                        // Sorting happens only with two or more items. After it, the first id
                        // given to setRankTop3 belongs to the highest v.
                        if (result != null && result.items != null && result.items?.size ?: 0 > 1) {
                            // Items are ordered descending by v before anything else. Both the ids
                            // passed to setRankTop3 and the three kept entries follow that
                            // descending order.
                            result.items = result.items.sortedByDescending { it.v.toLong() }
                        }

                        val imIds = if (result != null && result.items != null) {
                            val imids: MutableList<Long> = mutableListOf()
                            for (bean in result.items!!) {
                                imids.add(bean.uid.toLong())
                            }
                            imids
                        } else {
                            null
                        }
                        setRankTop3(imIds)
                        top3UserList?.let { rankUserList ->
                            if (result != null && result.items != null) {
                                for (bean in result.items!!) {
                                    if (top3UserList!!.size < 3) {
                                        // A missing decorator is replaced with a new
                                        // RankDecorator; bean.attrs itself is dereferenced without
                                        // a null check.
                                        top3UserList?.add(RoomRankUser(bean.v, bean.avatar, bean.group_info?.guard_type
                                                ?:0,bean.attrs.decorator?: RoomRankResult.RankDecorator()))
                                    }
                                }
                            } else {
                                top3UserList?.let {
                                    it.clear()
                                    adapter?.replaceData(it)
                                }
                            }
                            // A second descending sort, this time by chargeNum, runs over the
                            // three entries taken from the v-sorted list.
                            if (top3UserList?.size ?: 0 > 1) {
                                top3UserList?.sortByDescending { it.chargeNum.toLong() }
                            }
                            adapter?.replaceData(rankUserList)
                            result?.let {
                                if (LiveAudienceFragment.isAudienceListShow()) {
                                    return
                                }
                                refreshCount(it.count)
                            }
                        }
                    }

                    override fun onRequestFailure(result: StageInfoUserWrap?) {

                    }
                })
    }

    /**
     * The handler is chosen from the room mode at tap time: modeStandard gives stageClick,
     * modeLinkMic gives pkClick, and modeUnset or any other mode gives normalClick.
     */
    private fun getRankClick(): ()-> Unit {

        // When ensureLoggedIn returns false, an empty function is returned, so the tap has no
        // further effect.
        if(!UserUtils.ensureLoggedIn()) return fun() {}
        return when (LiveCommonData.getRoomMode()) {
            LiveCommonData.modeStandard -> {
                stageClick
            }
            LiveCommonData.modeLinkMic -> {
                pkClick
            }
            LiveCommonData.modeUnset -> {
                normalClick
            }
            else -> {
                normalClick
            }
        }
    }

    /**
     * 排位赛排行榜点击
     */
    var stageClick: () -> Unit = {
        (ActivityManager.getActivity(context) as? FragmentActivity)?.let {
            // Reached only when the activity resolved from context is a FragmentActivity;
            // otherwise the tap does nothing. Only this path fires a tracking event.
            val fragment = LiveRankDialogNew.newInstance(LiveCommonData.getStarId().toString(), 1, LiveCommonData.modeStandard)
            fragment.show(it.supportFragmentManager,"LiveRankDialogNew")
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b066")
        }
    }
    /**
     * 偶像乐园排行榜点击
     */
    var pkClick: () -> Unit = {
        (ActivityManager.getActivity(context) as? FragmentActivity)?.let {
            // A new dialog instance is created and shown on every accepted tap, with no check for
            // one already being added.
            val fragment = LiveRankDialogNew.newInstance(LiveCommonData.getStarId().toString(), 0,  LiveCommonData.modeLinkMic)
            fragment.show(it.supportFragmentManager, "LiveRankDialogNew")
        }
    }

    /**
     * 普通房间排行榜点击
     */
    var normalClick: () -> Unit = {
        if (liveRankDialog == null)
            liveRankDialog = LiveRankDialog()
        if (ActivityManager.getInstance().getCurrentActivity() is BroadCastRoomActivity) {
            // The one LiveRankDialog is reused across taps, and the isAdded check keeps it from
            // being shown twice. Nothing is shown unless the current activity is a
            // BroadCastRoomActivity.
            if (liveRankDialog != null && !liveRankDialog!!.isAdded) {
                liveRankDialog?.showImmediately((ActivityManager.getInstance().getCurrentActivity() as BroadCastRoomActivity).supportFragmentManager, "liveRankDialog")
            }
        }
    }

    /**
     * Used in modeStandard; the response is handled the same way as in getPkRankData, including
     * the sort by v and the three-entry limit.
     */
    private fun getStageRankData() {
        //排位赛排行榜数据
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java).getStagePayRank(LiveCommonData.getStarId().toString(), 3, 1)
                .setTag(TAG)
                .enqueue(object : RequestCallback<StageInfoUserWrap> {


                    override fun onRequestSuccess(result: StageInfoUserWrap?) {


                        if (top3UserList != null) {
                            top3UserList?.clear()
                        } else {
                            top3UserList = LinkedList()
                        }
                        if (result != null && result.items != null && result.items?.size ?: 0 > 1) {
                            result.items = result.items.sortedByDescending { it.v.toLong() }
                        }
                        val imIds = if (result != null && result.items != null) {
                            val imids: MutableList<Long> = mutableListOf()
                            for (bean in result.items!!) {
                                imids.add(bean.uid.toLong())
                            }
                            imids
                        } else {
                            null
                        }
                        setRankTop3(imIds)
                        top3UserList?.let { rankUserList ->
                            if (result != null && result.items != null) {
                                for (bean in result.items!!) {
                                    if (top3UserList!!.size < 3) {
                                        top3UserList?.add(RoomRankUser(bean.v, bean.avatar, bean.group_info?.guard_type
                                                ?:0,bean.attrs.decorator?:RoomRankResult.RankDecorator()))
                                    }
                                }
                            } else {
                                top3UserList?.let {
                                    it.clear()
                                    adapter?.replaceData(it)
                                }
                            }
                            if (top3UserList?.size ?: 0 > 1) {
                                top3UserList?.sortByDescending { it.chargeNum.toLong() }
                            }

                            adapter?.replaceData(rankUserList)
                            result?.let {
                                if (LiveAudienceFragment.isAudienceListShow()) {
                                    return
                                }
                                refreshCount(it.count)
                            }
                        }
                    }

                    override fun onRequestFailure(result: StageInfoUserWrap?) {

                    }
                })
    }

    /**
     * Zero hides the number and shows the icon. 1 to 99 is shown as-is, and anything larger is
     * capped, so 42 reads "42" and 150 reads "99+".
     */
    private fun refreshCount(userCount: Int) {
        count = userCount
        if (count == 0) {
            tvCount.visibility = View.GONE
            imgIcon.visibility = View.VISIBLE
            return
        } else {
            tvCount.visibility = View.VISIBLE
            imgIcon.visibility = View.GONE
        }
        if (count > 99) {
            tvCount.text = "99+"
        } else {
            tvCount.text = count.toString()
        }
    }

    /**
     * 初始化房门信息里的上三个排行榜数据
     */
    private fun setRankTop3(ids: List<Long>?) {
        // Missing positions are stored as 0, so ids [7, 9] give top1 7, top2 9 and top3 0, and an
        // empty list sets all three to 0.
        ids?.let {
            LiveCommonData.setTop1SpenderId(it.getOrNull(0) ?: 0)
            LiveCommonData.setTop2SpenderId(it.getOrNull(1) ?: 0)
            LiveCommonData.setTop3SpenderId(it.getOrNull(2) ?: 0)
        }

    }

    fun getRankData() {
        // The mode is read at call time, so calling again after a mode change fetches from the
        // matching endpoint.
        if (LiveCommonData.getRoomMode() == LiveCommonData.modeStandard) {
            getStageRankData()
        } else if (LiveCommonData.getRoomMode() == LiveCommonData.modeLinkMic) {
            getPkRankData()
        } else {
            getNormRankData()
        }
    }

    fun initRv() {
        adapter = RoomRankUserAdapter()
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvRankUsers.layoutManager = layoutManager
        adapter?.onAttachedToRecyclerView(rvRankUsers)
        rvRankUsers.adapter = adapter
        // Item taps use their own timestamp gate, while the count and icon rely on clickDelay.
        adapter?.setOnItemClickListener { _, _, _ ->
            // ignore repeated taps within one second
            if (System.currentTimeMillis() - adapterClickTime > 1000) {
                // The first call selects the handler for the current mode and login state, and the
                // second invokes it.
                getRankClick()()
                // The timestamp moves only when a tap is accepted, so rapid taps do not keep
                // extending the blocked window.
                adapterClickTime = System.currentTimeMillis()
            }
        }
        tvCount.clickDelay {
            getRankClick()()
        }
        imgIcon.clickDelay {
            getRankClick()()
        }
    }

    override fun onDataChanged(issue: IssueKey?, o: Any?) {
        when(issue){
            // Only Int payloads are applied, and unlike the rank handlers this path does not check
            // whether the audience list is showing.
            IssueKey.ISSUE_REFRESH_TOP_USERCOUNT -> if (o is Int) refreshCount(o)
            else -> {}
        }
    }

    /**
     * Cancels pending requests but leaves the data-change observer registered; roomStopLoad does
     * both.
     */
    fun onDestory() {
        RetrofitManager.cancelWithTag(TAG)
    }

    fun requestMultipleAudiceCount() {
        RetrofitManager.getApiService(APIConfig.getApiUrl(), ApiHostService::class.java).multipleAudicelist(LiveCommonData.getStarId(), 1, 1000)
                .retry(3)
                .setTag(TAG).setClass(AudienceListResult::class.java)
                .enqueue({ result ->
                    result?.let {
                        // The count is the size of the user list in this single response, with a
                        // null list counting as 0.
                        count = it.data.users?.size ?: 0
                        refreshCount(count)
                    }
                })
    }

    fun requestNormalAudiceCount() {
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java).normalRoomLiveAudice()
                .retry(3)
                .setTag(TAG).setClass(Audience::class.java)
                .enqueue({ result ->
                    result?.let {
                        // Regular users and vips are added together, and either list being null
                        // counts as 0.
                        count = (it.getmUsers()?.size ?: 0) + (it.vips?.size ?: 0)
                        refreshCount(count)
                    }
                })
    }

    override fun roomStartLoad() {
        // Paired with removeObserver in roomStopLoad, so count-refresh notifications reach this
        // view only between those two calls.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_REFRESH_TOP_USERCOUNT, this)
    }

    override fun roomStop() {
        super.roomStop()
    }

    override fun roomStopLoad() {
        // Removes this observer without naming a key, then cancels the requests tagged with TAG.
        DataChangeNotification.getInstance().removeObserver(this)
        RetrofitManager.cancelWithTag(TAG)
    }

    /**
     * Does nothing; within this class, rank data is fetched only when getRankData is called.
     */
    override fun roomDataLoad(refresh: Boolean) {
    }

    override fun roomDestoryLoad() {
    }
}
