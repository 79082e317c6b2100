/*
 * Shows live rooms as a vertical ViewPager2 feed in which the settled page is the current room,
 * and fetches more hot rooms when the user reaches either end. When a page settles,
 * selectRoomPositionAction either requests another page of rooms or calls onRoomChangedAction.
 * onRoomChangedAction writes the room into the activity intent and reloads LiveCommonData from it,
 * then waits through handler polls for the item view before addControlView moves the room's
 * control view into that page. A first-time scroll hint fake-drags the pager toward the next room
 * and back. mHandler carries every delayed step, so clearing it on each room change drops all
 * pending work for the previous room.
 */
package com.welnotix.android.activity.mobile.room

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager2.widget.ViewPager2
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.GlideApp
import com.welnotix.android.activity.mobile.room.controller.RoomBottomManager
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.adapter.RoomPager2Adapter
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.RoomItemListResult
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.base.PageBean
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.command.CommonResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.LiveIntentBuilder
import com.welnotix.android.framework.modules.live.getPlayLiveTag
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.GiftPreasureTest
import com.welnotix.android.framework.utils.LiveWatchTimeRecoder
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV3Service
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.showLeaveRoomMicDialog
import com.welnotix.android.widget.dialog.FreeGiftDialog
import com.welnotix.android.widget.dialog.GameListDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R
import java.lang.reflect.Method

class BroadCastRoomFragment : BaseFragment(), OnDataChangeObserver {
    val TAG = BroadCastRoomFragment::class.java.simpleName
    /**
     * Modes for addData and requestHotRoomList, saying whether fetched rooms go before, after or
     * on both sides of the existing list.
     */
    val MODE_ADDHEAD = 0
    val MODE_ADDFOOTER = 1
    val MODE_ADDBOTH = 2
    lateinit var pageBean: PageBean<RoomItemListResult>
    lateinit var page2Adapter: RoomPager2Adapter
    var mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * While true, a room change is not saved as a user scroll; onViewCreated's first switch,
     * onNewIntent and a successful login all set it.
     */
    var isFirstScrollRoom = true

    /**
     * Room to offer a "back" button for. notifyPrevRoom sends it once and then clears it to 0.
     */
    private var prevRoomId: Long = 0
    private var prevRoomExtensionType = LiveCommonData.modeUnset

    var isAudio = true

    var audioLeaveAlert: UiAlertDialog? = null

    /**
     * The first onPageSelected comes from initData's setCurrentItem and is not tracked. For later
     * ones, currentRoomPosition still holds the room being left, because it only changes once the
     * scroll settles at offset 0, so the comparison tells forward swipes from backward ones.
     */
    private val pageChangeCallBack: ViewPager2.OnPageChangeCallback =
            object : ViewPager2.OnPageChangeCallback() {
                var firstPageSelected = false
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    LogUtils.info(getPlayLiveTag(), "onPageSelected:$position")
                    if (firstPageSelected) {
                        val eventId: String = if (position > currentRoomPosition) {
                            "A087b060"
                        } else {
                            "A087b061"
                        }
                        SensorsAutoTrackUtils.getInstance().trackEvent(eventId)
                    } else {
                        firstPageSelected = true
                    }
                }

                // Glide loads pause while the pager is dragging or settling and resume when it is
                // idle, so cover images don't compete with the swipe; any exception from Glide
                // here is ignored.
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    when (state) {
                        ViewPager2.SCROLL_STATE_IDLE -> try {
                            GlideApp.with(context).resumeRequests()
                        } catch (e: Exception) {
                            // ignored
                        }
                        ViewPager2.SCROLL_STATE_DRAGGING -> try {
                            GlideApp.with(context).pauseRequests()
                        } catch (e: Exception) {
                            // ignored
                        }
                        ViewPager2.SCROLL_STATE_SETTLING -> try {
                            GlideApp.with(context).pauseRequests()
                        } catch (e: Exception) {
                            // ignored
                        }
                    }
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                    // Offset 0 means a page has fully settled. This callback repeats for the same
                    // page, and onRoomChanged ignores positions equal to currentRoomPosition.
                    if (positionOffset == 0f) {
                        onRoomChanged(position)
                    }

                    // 声音直播间滑动时，选择切换到其他房间提示
                    if (LiveCommonData.isTimeAdjusted()) {
                        // Near the start of a drag away from room N, a swipe toward the next room
                        // reports position N with an offset rising from 0, and a swipe toward the
                        // previous room reports N-1 with an offset falling from 1. The two bands
                        // catch both cases early, for example 0.17 or 0.9.
                        if (positionOffset in 0.15f..0.2f || positionOffset in 0.8f..0.95f) {
                            // The dialog is built once and reused. Confirming moves to the next
                            // room, or to the previous one when the current room is last: with 5
                            // rooms and current 4, 4+1 > 4, so the target is 3. Cancelling snaps
                            // back to the current room.
                            if (audioLeaveAlert == null) {
                                audioLeaveAlert = showLeaveRoomMicDialog(requireContext(),
                                        { dialog, which ->
                                            val targetPosition = if (currentRoomPosition + 1 > page2Adapter.items.size - 1) {
                                                currentRoomPosition - 1
                                            } else {
                                                currentRoomPosition + 1
                                            }
                                            requireView().findViewById<ViewPager2>(R.id.viewPager2)?.setCurrentItem(targetPosition, true)
                                            SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                                        }, { dialog, which ->
                                    requireView().findViewById<ViewPager2>(R.id.viewPager2)?.setCurrentItem(currentRoomPosition, true)
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                                }, false)
                                audioLeaveAlert?.let {
                                    it.setCancelable(false)
                                    it.setOnShowListener {
                                        // While the dialog shows, the list is pulled back to the
                                        // current room and swiping is blocked. Dismissing the
                                        // dialog unblocks it.
                                        recyclerView?.smoothScrollToPosition(currentRoomPosition)
                                        requireView().findViewById<ViewPager2>(R.id.viewPager2)?.isUserInputEnabled = false
                                    }
                                    it.setOnDismissListener { requireView().findViewById<ViewPager2>(R.id.viewPager2)?.isUserInputEnabled = true }
                                }
                            }
                            audioLeaveAlert?.apply {
                                if (!this.isShowing) {
                                    this.show()
                                }
                            }
                        }
                    }
                }
            }

    var currentRoomPosition = 0
    var mPreView: View? = null
    var mPreRoomData: RoomListResult.Data? = null

    /**
     * 根据滑动后的数据位置，添加控制层后异步加载数据
     * @param position item position
     */
    private fun addControlView(position: Int) {
        // Runs through mHandler after the RecyclerView is attached.
        val st = System.currentTimeMillis()
        val itemView = recyclerView?.layoutManager?.findViewByPosition(position)
        LogUtils.info(getPlayLiveTag(), "addControlView:itemView==null" + (itemView == null))
        if (itemView == null) {
            // The page may not be laid out yet right after a scroll, so the method tries again
            // about one frame later until the item view exists.
            mHandler.postDelayed({ addControlView(position) }, 16)
            return
        }
        val data = page2Adapter.items[position]
        val layout = itemView.findViewById<FrameLayout>(R.id.container)
        // A view can have only one parent. Both the previous control view and the new one are
        // detached before the new one is added to this page's container.
        val v = RoomRouter.getRoomView(data, requireContext())
        if (mPreView != null) {
            checkParentAndRemove(mPreView!!)
        }
        checkParentAndRemove(v)
        layout?.addView(v)
        LogUtils.debug("RoomAsyncCreater", "addControlView takes ${System.currentTimeMillis() - st} ms")
        // Pads the control view's title bar below the status bar.
        ImmersionBar.with(this).titleBar(v.findViewById<View>(R.id.root)).init()
        // Rooms of the same extension_type only stop and reload their data. A change of type stops
        // and unloads the previous type, then starts loading the new one.
        if (mPreRoomData != null && mPreRoomData?.extension_type == data.extension_type) {
            LogUtils.info(getPlayLiveTag(), "同房间类型:startRoomRefreshLoad   extension_type${data.extension_type}")
            RoomRouter.stopRoom(data.extension_type)
            RoomRouter.loadRoomData(data.extension_type)
        } else {
            if (mPreRoomData != null) {
                RoomRouter.stopRoom(mPreRoomData!!.extension_type)
                LogUtils.info(getPlayLiveTag(), "不同房间类型:stopRoomLoad   extension_type${mPreRoomData!!.extension_type}")
                RoomRouter.stopRoomLoad(mPreRoomData!!.extension_type)
            }

            LogUtils.info(getPlayLiveTag(), "不同房间类型:startRoomLoad   extension_type${data.extension_type}")
            RoomRouter.startRoomLoad(data.extension_type)
        }
        // These fields are what the next call compares against.
        mPreRoomData = data
        mPreView = v
        notifyPrevRoom()
        // Replaces any room extra info on the activity intent with an empty one once the new room
        // is set up.
        activity?.intent?.putExtra("room_extra_info", StarRoomInfo.RoomExtraInfo())
    }

    private fun notifyPrevRoom() {
        // The previous room's id and type go out in one notification. The id is then cleared, so
        // later room changes in this fragment send 0 until onNewIntent sets it again.
        val map = mapOf(
                "pre_room_id" to prevRoomId,
                "prev_room_extension_type" to prevRoomExtensionType
        )
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_BACK_PREV_LIVE_ROOM_BTN, map)
        prevRoomId = 0
    }

    /**
     * Does nothing when the view has no ViewGroup parent.
     */
    fun checkParentAndRemove(child: View) {
        val parent = child.parent
        if (null != parent && parent is ViewGroup) {
            parent.removeView(child)
        }
    }

    private fun addData(addMode: Int, roomList: List<RoomListResult.Data>) {
        // Rooms cached in LiveUtils are appended once, before the fetched list, and the cache is
        // cleared so they are never added twice.
        val roomSnapshotList = LiveUtils.cachedRoomList
        if (roomSnapshotList != null && roomSnapshotList.isNotEmpty()) {
            page2Adapter.appendData(roomSnapshotList)
        }
        LiveUtils.cachedRoomList = null
        // When stages are hidden, rooms that isOfflineShowing reports are left out. Otherwise the
        // fetched list is passed on as it is.
        val newList = if (PropertiesUtils.isHideStage()) {
            val list: MutableList<RoomListResult.Data> = ArrayList()
            roomList
                .filter { data: RoomListResult.Data -> !LiveCommonData.isOfflineShowing(data) }
                .forEach { e -> list.add(e) }
            list
        } else {
            roomList as MutableList<RoomListResult.Data>
        }

        var currentItem = 0
        // currentItem becomes the index, after the insert, of the room the user was on. Footer:
        // the old last index stays the same (10 rooms, so 9). Head: the old first room moves past
        // the prepended rooms (20 prepended, so 20). Both: with 7 fetched rooms, 3 are passed as
        // the first part and 4 as the last, and index 3 is used.
        if (addMode == MODE_ADDFOOTER) {
            currentItem = page2Adapter.itemCount - 1
            page2Adapter.appendData(newList)
        } else if (addMode == MODE_ADDHEAD) {
            currentItem = newList.size
            page2Adapter.prependData(newList)
        } else if (addMode == MODE_ADDBOTH) {
            currentItem = newList.size / 2
            val firstList = newList.subList(0, currentItem)
            val lastList = newList.subList(currentItem, newList.size)
            page2Adapter.addHeaderAndFooter(firstList, lastList)
        }
        LogUtils.info(getPlayLiveTag(), "addData:currentItem=$currentItem   addMode=$addMode")
        (recyclerView?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(currentItem, 0)
        onRoomChangedAction(currentItem)
    }

    private fun onRoomChanged(currentItem: Int) {
        LogUtils.info(getPlayLiveTag(), "onRoomChanged: currentRoomPosition=$currentRoomPosition   position=$currentItem")
        // Filters out the repeated offset-0 callbacks for a room that is already current.
        if (currentRoomPosition != currentItem) {
            selectRoomPositionAction(currentItem)
        }
    }

    private fun onRoomChangedAction(currentItem: Int) {
        // Room info is carried in the activity intent, so without an intent nothing can change.
        if (activity?.intent == null) {
            return
        }
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SCROLL_BEFORE_ROOMINFO_CAHNGED)
        // Drops pending control-view polls and scroll-hint starts left from the previous room
        // before anything for the new room is queued.
        mHandler.removeCallbacksAndMessages(null)
        cancelScrollTipAnim()
        LiveWatchTimeRecoder.resetTime(System.currentTimeMillis())
        currentRoomPosition = currentItem
        val data = page2Adapter.items[currentItem]
        LogUtils.info(getPlayLiveTag(), "onRoomChangedAction:$currentItem ${data.toString()}")
        // The builder writes the new room into the intent first. initFromIntent must come after it
        // so LiveCommonData reads the new room and not the old one.
        val builder = LiveIntentBuilder(activity?.intent)
        builder.putLiveInfoWithExtension(
                data.isLive, data.id, data.xyStarId, data.nickName, data.l, data.picUrl
        ,data.coverUrl,data.realVisitorCount,
                if (data.location != null) data.location.city else "", data.vtype, data.liveType, data.followers, data.extension_type
        )
        builder.setNearEntry(data.isShowNearEntry)
        LiveCommonData.initFromIntent(activity?.intent)
        // The gift panel is the activity's: it takes the new room's type here (a PK room has no bottom bar to do it)
        RoomBottomManager.getInstance().mRoomMultipleGiftDialog?.checkRoomType()
        if (LiveCommonData.isMobileRoom()) {
            LiveCommonData.setLiveTitle(data.topic)
        }
        CommandCenter.getInstance().execute(Command(CommandID.ADD_RECENTLY_VIEW_STAR))
        // This leads to addControlView, after the RecyclerView is attached.
        checkRecyclerViewAttach(currentItem)
        // Only later switches count as the user having scrolled. That preference suppresses the
        // scroll hint in startScrollTip.
        if (!isFirstScrollRoom) {
            Preferences.currentEditor().putBoolean("IS_USER_SCROLL_ROOM" + UserUtils.getUserId(), true).commit()
        }
        startScrollTip()
        isFirstScrollRoom = false
    }

    /**
     * 检查是否滑到底了
     * @param position currentPosition
     */
    private fun selectRoomPositionAction(position: Int) {
        // Last index of the list. It is 0 or less when the list has at most one room, so rooms are
        // fetched for both sides. At the first or last room, one side is fetched. In every fetch
        // case the room switch is made later, from addData or the failure callback.
        val positionIndex = page2Adapter.itemCount - 1
        LogUtils.info(getPlayLiveTag(), "selectRoomPositionAction:最后一条数据position：$positionIndex")
        if (positionIndex <= 0) {
            if (page2Adapter.items.size > 0) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOAD_BROADCAST_THUMB, page2Adapter.items[0])
            }
            requestHotRoomList(MODE_ADDBOTH)
        } else if (position == 0) {
            if (page2Adapter.items.size > 0) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LOAD_BROADCAST_THUMB, page2Adapter.items[0])
            }
            requestHotRoomList(MODE_ADDHEAD)
        } else if (position == positionIndex) {
            requestHotRoomList(MODE_ADDFOOTER)
        } else {
            onRoomChangedAction(position)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onBindDataNotification()
        pageBean = PageBean()
        page2Adapter = RoomPager2Adapter(this)
        // The pager's own state saving is turned off, so restoring the view doesn't bring back an
        // old page position over the one initData sets.
        requireView().findViewById<ViewPager2>(R.id.viewPager2)?.adapter = page2Adapter
        requireView().findViewById<ViewPager2>(R.id.viewPager2)?.orientation = ViewPager2.ORIENTATION_VERTICAL
        requireView().findViewById<ViewPager2>(R.id.viewPager2)?.registerOnPageChangeCallback(pageChangeCallBack)

        requireView().findViewById<ViewPager2>(R.id.viewPager2)?.isSaveEnabled = false

        // ViewPager2's first child is the RecyclerView that holds its pages. It is kept for
        // finding item views and for attach checks.
        val recycleView: View? = requireView().findViewById<ViewPager2>(R.id.viewPager2)?.getChildAt(0)

        if (recycleView is RecyclerView) {
            recyclerView = recycleView
            val animator = recyclerView?.itemAnimator
            // All item animations are set to zero, so prepending or appending rooms does not
            // visibly shift the current page.
            animator?.addDuration = 0
            animator?.changeDuration = 0
            animator?.moveDuration = 0
            animator?.removeDuration = 0
            if (animator is SimpleItemAnimator) {
                animator.supportsChangeAnimations = false
            }
        }
        initData()

        if (GiftPreasureTest.messageTestEnabled) {
            GiftPreasureTest.testMessage("{\"action\":\"lian_mai_v2.timing_pk_emergency.success\",\"data\":{\"100000002\":164640,\"100000500\":0}}", true)
        }
        // When this feature is enabled, swiping between rooms is switched off.
        // ISSUE_LIVE_ROOM_ENABLE_SCROLL respects the same check.
        if (UserUtils.isFeatureEnabled()) {
            requireView().findViewById<ViewPager2>(R.id.viewPager2)?.isUserInputEnabled = false
        }
    }

    var recyclerView: RecyclerView? = null

    /**
     * Polls every 16 ms until the RecyclerView is attached to the window, then posts
     * addControlView for the position.
     */
    private fun checkRecyclerViewAttach(position: Int) {
        LogUtils.info(getPlayLiveTag(), "checkRecyclerViewAttach:recyclerView isAttach=${recyclerView?.isAttachedToWindow}")
        if (recyclerView?.isAttachedToWindow == true) {
            mHandler.post { addControlView(position) }
        } else {
            mHandler.postDelayed({ checkRecyclerViewAttach(position) }, 16)
        }
    }

    override fun immersionBarEnabled(): Boolean {
        return true
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this).init()
    }

    /**
     * Index of the last room whose id matches LiveCommonData's star id. If none matches, the room
     * parsed from the intent is appended, so the current room is always in the list, and its index
     * is returned.
     */
    fun checkHasfindItemIndex(roomList: MutableList<RoomListResult.Data>): Int {
        var i = 0
        var hasfind = false
        var currentItem = 0
        for (data in roomList) {
            if (data.id == LiveCommonData.getStarId()) {
                hasfind = true
                currentItem = i
            }
            i++
        }
        if (!hasfind) {
            val data = LiveCommonData.parseRoomData(activity?.intent)
            roomList.add(data)
            currentItem = roomList.size - 1
        }
        return currentItem
    }

    /**
     * Same match against the adapter's items; returns 0 when nothing matches.
     */
    fun initItemIndex(): Int {
        var i = 0
        var currentItem = 0
        for (data in page2Adapter.items) {
            if (data.id == LiveCommonData.getStarId()) {
                currentItem = i
            }
            i++
        }
        return currentItem
    }

    private fun initData() {
        // Falls back to a one-room list built from the intent when LiveUtils has no hot list. With
        // one room, selectRoomPositionAction then fetches rooms for both sides.
        var roomList = LiveUtils.getHotRoomList()
        if (roomList == null || roomList.size == 0) {
            roomList = ArrayList()
            val data = LiveCommonData.parseRoomData(activity?.intent)
            LogUtils.info(getPlayLiveTag(), "roomList == null:${LiveCommonData.getOwnerId()}")
            roomList.add(data)
        }
        checkHasfindItemIndex(roomList)
        page2Adapter.setData(roomList)
        currentRoomPosition = initItemIndex()
        LogUtils.info(getPlayLiveTag(), "currentRoomPosition:$currentRoomPosition")
        // Without animation, so the opening room appears directly instead of scrolling through
        // others.
        requireView().findViewById<ViewPager2>(R.id.viewPager2)?.setCurrentItem(currentRoomPosition, false)
        selectRoomPositionAction(currentRoomPosition)
        // Called after the list has been copied into the adapter.
        LiveUtils.release(true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The count rises on each attach. startScrollTip only runs on even counts, so the hint is
        // offered in every other session.
        ++LiveWatchTimeRecoder.sessionState
        LiveCommonData.resetState()
        // LiveCommonData is reset and filled from the intent before any view is created, because
        // initData and onRoomChangedAction read it.
        LiveCommonData.parseIntent(activity?.intent)
        LiveCommonData.setInterrupted(false)
        LiveCommonData.setCameraOn(activity?.intent?.getBooleanExtra("new_user", false) ?: false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_broad_cast_room, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Tells other components the room is closing before observers and room views are torn
        // down.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_ONDESTORY)
        requireView().findViewById<ViewPager2>(R.id.viewPager2)?.unregisterOnPageChangeCallback(pageChangeCallBack)
        DataChangeNotification.getInstance().removeObserver(this)
        RoomRouter.destroyAll()
        mHandler.removeCallbacksAndMessages(null)
        // Cancels hot-room requests tagged with TAG so their callbacks don't reach a destroyed
        // view.
        RetrofitManager.unregister(TAG)
        recyclerView?.let {
            page2Adapter.onDetachedFromRecyclerView(it)
        }
        // false skips endFakeDrag while the view is being torn down.
        cancelScrollTipAnim(false)
    }

    override fun onNewIntent(intent: Intent?) {
        // Reuses this fragment for a new room: pending work and the hint stop, and the first
        // switch in the new list is not counted as a user scroll.
        mHandler.removeCallbacksAndMessages(null)
        cancelScrollTipAnim()
        isFirstScrollRoom = true
        LiveCommonData.initFromIntent(intent)
        initData()

        // Set after initData, yet still in time. addControlView, which sends it through
        // notifyPrevRoom, runs later through handler posts or after a fetch.
        val oldPreRoomId = intent?.getLongExtra("pre_room_id", 0) ?: 0
        prevRoomId = oldPreRoomId
        prevRoomExtensionType = intent?.getIntExtra("prev_room_extension_type", LiveCommonData.modeUnset)
                ?: LiveCommonData.modeUnset
    }

    override fun onLoadCommandMap(commandMap: Map<CommandID?, Method?>?) {
        super.onLoadCommandMap(commandMap)
        // The method name given here must match onLoginFinish exactly, since the command is bound
        // to it by name.
        CommandMapBuilder.create(this, commandMap)
                .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
    }

    fun onLoginFinish(result: CommonResult<*, *>) {
        if (result.resultCode == ResultCode.SUCCESS
                && UserUtils.isLoggedIn()) {
            // Reapplies the current room after login so its data reloads as the logged-in user,
            // without counting as a scroll.
            isFirstScrollRoom = true
            onRoomChangedAction(currentRoomPosition)
        }
    }

    fun requestHotRoomList(addMode: Int) {
        // Only one request runs at a time. isLoading is set in onStart and cleared in onComplete,
        // so edge hits during a fetch are ignored.
        if (pageBean.isLoading) {
            return
        }
        if (pageBean.needsRefresh()) {
            pageBean.resetPage()
        }
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV3Url(), ApiV3Service::class.java).getHotRoomList(0, pageBean.getPageSize(), pageBean.getPage(), 0, UserUtils.getUserId(), true)
                .setTag(TAG)
                .enqueue(object : NetCallBack<RoomItemListResult>() {
                    override fun onRequestFailure(result: RoomItemListResult?) {
                        LogUtils.info(getPlayLiveTag(), "getHotRoomList:onRequestFailure")
                        // On failure the room still changes, to the last index when appending and
                        // otherwise to 0, so the control view is attached even with no new rooms.
                        onRoomChangedAction(if (addMode == MODE_ADDFOOTER) page2Adapter.itemCount - 1 else 0)
                    }

                    override fun onRequestSuccess(result: RoomItemListResult?) {
                        if (result != null) {
                            LogUtils.info(getPlayLiveTag(), "getHotRoomList:onRequestSuccess:addMode=$addMode")
                            pageBean.onPageLoaded()
                            // totalCount holds the size of the latest page only.
                            pageBean.totalCount = result.dataList.size
                            addData(addMode, result.dataList)
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        pageBean.isLoading = false
                    }

                    override fun onStart() {
                        super.onStart()
                        pageBean.isLoading = true
                    }
                })
    }

    var enterAnim: ValueAnimator? = null
    var exitAnim: ValueAnimator? = null
    var mCounterTime = 0
    private fun startScrollTip() {
        val SCROLL_TIP_DISTANCE_DELTA = DisplayUtils.dpToPx(84)
        // The hint shows only to users inside the seven-day window who have never scrolled rooms
        // themselves, on even session counts.
        val bool = Preferences.getBoolean("IS_USER_SCROLL_ROOM" + UserUtils.getUserId(), false)
        if (UserUtils.isWithinSevenDays()
                && !bool
                && LiveWatchTimeRecoder.sessionState % 2 == 0) {
            if (enterAnim == null) {
                enterAnim = ValueAnimator.ofInt(0, SCROLL_TIP_DISTANCE_DELTA)
                enterAnim?.duration = 500
            }
            // fakeDragBy takes steps, not positions. Each frame drags by the change since the last
            // value; values 0, 10, 25 give -10 then -15. The steps add up to -84 dp, which pulls
            // the next room partly into view.
            var lastOffset = 0

            enterAnim?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val currentValue = animation.animatedValue as Int
                    val currentPosition = lastOffset - currentValue
                    requireView().findViewById<ViewPager2>(R.id.viewPager2)?.fakeDragBy(currentPosition.toFloat())
                    lastOffset = currentValue
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_SCROLLTIP, true)
                }
            })
            // The animators are reused, so listeners pile up over calls. cancelScrollTipAnim,
            // which runs on every room change, clears them first.
            enterAnim?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {}
                override fun onAnimationEnd(animation: Animator?) {
                    // The peek holds for one second, then stopScrollTip reverses it.
                    mHandler.postDelayed({
                        stopScrollTip()
                    }, 1000)
                }

                override fun onAnimationStart(animation: Animator?) {
                    // A fake drag must begin before fakeDragBy has any effect.
                    requireView().findViewById<ViewPager2>(R.id.viewPager2)?.beginFakeDrag()
                }

                override fun onAnimationCancel(animation: Animator?) {}
            })
            // Starts two seconds after the room change. Clearing mHandler on the next change
            // cancels a start that hasn't happened yet.
            mHandler.postDelayed({
                enterAnim?.start()
            }, 2000)
        }
    }

    private fun stopScrollTip() {
        val SCROLL_TIP_DISTANCE_DELTA = DisplayUtils.dpToPx(84)
        if (exitAnim == null) {
            exitAnim = ValueAnimator.ofInt(SCROLL_TIP_DISTANCE_DELTA, 0)
            exitAnim?.duration = 300
        }
        // Mirrors the enter animation: going from 84 dp back to 0 gives positive steps that add up
        // to +84 dp and return the pager to the current room.
        var lastOffset = SCROLL_TIP_DISTANCE_DELTA

        exitAnim?.addUpdateListener {
            val currentValue = it.animatedValue as Int
            val currentPosition = lastOffset - currentValue
            requireView().findViewById<ViewPager2>(R.id.viewPager2)?.fakeDragBy(currentPosition.toFloat())
            lastOffset = currentValue
        }
        exitAnim?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                // Once the hint has played fully, the user is marked as having scrolled, so it
                // does not show again.
                Preferences.currentEditor().putBoolean("IS_USER_SCROLL_ROOM" + UserUtils.getUserId(), true).commit()
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_SCROLLTIP, false)
                requireView().findViewById<ViewPager2>(R.id.viewPager2)?.endFakeDrag()
            }

            override fun onAnimationStart(animation: Animator?) {}
            override fun onAnimationCancel(animation: Animator?) {}
        })
        exitAnim?.start()
    }

    override fun onDataChanged(key: IssueKey?, param: Any?) {
        when (key) {
            // Other components can lock and unlock room swiping. Unlocking is refused while the
            // feature check from onViewCreated holds.
            IssueKey.ISSUE_LIVE_ROOM_STOP_SCROLL -> requireView().findViewById<ViewPager2>(R.id.viewPager2)?.isUserInputEnabled = false
            IssueKey.ISSUE_LIVE_ROOM_ENABLE_SCROLL -> {
                if (UserUtils.isFeatureEnabled()) {
                    return
                }
                requireView().findViewById<ViewPager2>(R.id.viewPager2)?.isUserInputEnabled = true
            }
            IssueKey.ISSUE_SHOW_FREE_GIFT_DLG -> FreeGiftDialog(requireContext()).apply { show(); updateState() }
            // The parameter is read as a room id through its string form. A request for the room
            // already shown is ignored.
            IssueKey.ISSUE_MULTI_PK_ENTER_ROOM -> {
                param?.let {
                    val roomId = it.toString().toLong()
                    if (LiveCommonData.getStarId() == roomId) {
                        return
                    }
                    PKRoomDialogManager.setFromType(PKRoomDialogManager.fromTypeFour)
                    // Config defaults to true: go straight to the PK room unless a game is
                    // running. Otherwise the PK room is entered, and setDelay runs on an IO
                    // thread, where exceptions are only printed.
                    val straightWayToPK = PropertiesUtils.getBooleanConfig("straightWayToPK", true)
                    if (straightWayToPK) {
                        if (!GameListDialog.isGameing) {
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SHOW_OPER_BOTTOM_VIEW)
                            PKRoomDialogManager.startBroadCastRoom(requireContext(), roomId)
                        }
                    } else {
                        PKRoomDialogManager.enterPkRoom(requireContext(), roomId)
                        //后台加入
                        Manager.getInstance().executeOnIo {
                            try {
                                PKRoomDialogManager.obtainToolsAidl().setDelay(roomId)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Called from onViewCreated and removed in onDestroyView, so notifications reach this fragment
     * only while its view exists.
     */
    private fun onBindDataNotification() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_ROOM_ENABLE_SCROLL, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_ROOM_STOP_SCROLL, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_FREE_GIFT_DLG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_VIEWMODEL_REFRESH, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MULTI_PK_ENTER_ROOM, this)
    }

    /**
     * Clears the listeners before cancelling, so the enter animation's end handler cannot schedule
     * stopScrollTip. endFakeDrag is called only while a fake drag is active, because ViewPager2
     * throws if none is.
     */
    private fun cancelScrollTipAnim(endDrag:Boolean = true) {
        enterAnim?.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
        }
        exitAnim?.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
        }
        if (endDrag){
            requireView().findViewById<ViewPager2>(R.id.viewPager2)?.apply {
                if(this.isFakeDragging){
                    endFakeDrag()
                }
            }
        }
    }

    companion object {
        fun newInstance(): BroadCastRoomFragment {
            return BroadCastRoomFragment()
        }
    }

}
