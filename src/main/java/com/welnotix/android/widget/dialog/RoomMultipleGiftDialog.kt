/*
 * Builds and runs a bottom dialog where the viewer picks a gift from tabbed pages, chooses
 * recipients and a count, then sends it. The cached gift list is turned by update() into four
 * index-aligned collections: tabList, idList, pageMap and mPageViews. The bag page is appended as
 * the last one. Paging or tab clicks lead to mViewPageSelected, then to setSelectGift, which keeps
 * the pages, the description area, the recipient view and the bottom bar on the same gift.
 * showAction loads recipients according to modeType, which follows roomType. Observers and command
 * handlers are registered in init and stay until onDestory removes them.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.binioter.guideview.GuideBuilder
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.activity.mobile.room.FollowGuideManager
import com.welnotix.android.activity.mobile.room.controller.RoomBottomManager
import com.welnotix.android.activity.mobile.room.view.GiftLuckyDescBoard
import com.welnotix.android.activity.mobile.room.view.PageBuilder
import com.welnotix.android.activity.mobile.room.view.RoomGiftMultipleBottomView
import com.welnotix.android.activity.mobile.room.view.RoomMultipleGiftPager
import com.welnotix.android.activity.mobile.room.view.RoomSendGiftUserView
import com.welnotix.android.adapter.RoomMultipleGiftAdapte
import com.welnotix.android.adapter.ViewPagerAdapter
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.data.GiftUserInfo
import com.welnotix.android.cloudapi.data.GiftUserInterface
import com.welnotix.android.cloudapi.result.BigrGiftUserResult
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.cloudapi.result.RoomGiftListResult
import com.welnotix.android.cloudapi.result.StageGiftUserResult
import com.welnotix.android.cloudapi.result.StageInfoStarWrap
import com.welnotix.android.cloudapi.result.StageRoomInfoResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.command.CommonResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.RoomGiftType
import com.welnotix.android.framework.modules.live.playLiveTag
import com.welnotix.android.framework.modules.live.singleRoomMode
import com.welnotix.android.framework.modules.live.stageRoomMode
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.storage.room.entity.GiftRedCountEntity
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.Interpolator.GiftDescInterpolator
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.VibratorHelper
import com.welnotix.android.framework.utils.crash.CrashHelper
import com.welnotix.android.framework.utils.fetchNewUserEnterInfo
import com.welnotix.android.framework.utils.report.GIFT_DIALOG
import com.welnotix.android.framework.utils.report.GIFT_DIALOG_REFRESH_SOCKET
import com.welnotix.android.framework.utils.report.GIFT_DIALOG_REQUESTINFO
import com.welnotix.android.framework.utils.report.GIFT_DIALOG_UPDATE
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV3Service
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.game.BaseBallTipsDialog
import com.welnotix.android.game.PlayBaseballDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.LuckyCritInfoResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.ClearRedGiftCallBack
import com.welnotix.android.utils.GiftUtils
import com.welnotix.android.widget.dialog.RoomGiftDialog.OnCheckGiftRefreshListener
import com.welnotix.android.widget.dialog.RoomGiftDialog.OnComboListener
import com.welnotix.android.utils.OnMultipleCheckGiftSendListener
import com.welnotix.android.utils.SendGiftBuilder
import com.welnotix.android.utils.checkMultipleGiftSendability
import com.welnotix.android.utils.clearNewGiftTipRecord
import com.welnotix.android.utils.fillGiftTabs
import com.welnotix.android.utils.getActivityName
import com.welnotix.android.utils.getSortedBagGifts
import com.welnotix.android.utils.giftCheckLimited
import com.welnotix.android.utils.giftCheckNoLimit
import com.welnotix.android.utils.giftCheckSendable
import com.welnotix.android.utils.giftCheckUnlocked
import com.welnotix.android.utils.guide.LuckGiftGuideManager
import com.welnotix.android.utils.guide.SendGiftGuideManager
import com.welnotix.android.utils.isInRedPacketGiftList
import com.welnotix.android.utils.markGiftsLooked
import com.welnotix.android.utils.modeType
import com.welnotix.android.utils.recordRecentSentGift
import com.welnotix.android.utils.requestCatGiftToken2
import com.welnotix.android.utils.requestGiftToken
import com.welnotix.android.utils.requestLuckyCritInfo
import com.welnotix.android.utils.requestRedPacketGifts
import com.welnotix.android.utils.sendMultipleRoomGift
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.welnotix.android.widget.common.ScrollableTabGroup
import com.welnotix.android.widget.dialog.checkBagRedTip as bagRedTipTask
import com.welnotix.android.widget.live.H5JsActivityComWindow
import com.welnotix.android.widget.live.game.redpacket.RedPacketView

import com.zallevan.android.R

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.android.synthetic.main.room_multiple_gift_dialog.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 选择礼物的对话框
 */
class RoomMultipleGiftDialog(context: Context?) :
    BaseDialog(context, R.layout.room_multiple_gift_dialog, WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT, Gravity.BOTTOM), OnDataChangeObserver,
    View.OnClickListener {
    /**
     * Gets clickGiftButton when a send check passes outside PK rooms and the gift is not the game
     * gift. Gets showCombo(false) when the dialog is shown and when a send starts with no gift
     * selected.
     */
    var comBoListener: OnComboListener? = null
    /**
     * Index of the page last selected in the ViewPager, written by mViewPageSelected.
     * showLuckGiftGuide reads it to find the page whose web view anchors the lucky gift guide.
     */
    var currentPagePosition = 0

    /**
     * 描述滚动动画
     */
    lateinit var descAnimationDown: TranslateAnimation
    /**
     * Plays first. Its end listener starts descAnimationDown, so the two always run as an
     * up-then-down pair that initDescAnimation wires together.
     */
    lateinit var descAnimationUp: TranslateAnimation
    /**
     * Set when the bag tab is chosen. On dismiss, resetData clears the bag red counts through
     * clearBagRedCount() and then resets this flag to false.
     */
    var haveChooseBag = false
    /**
     * Set when the "特权" tab is selected. resetData calls markGiftsLooked once more on dismiss and
     * then clears the flag.
     */
    var haveChooseTequan = false
    /**
     * True from the start of descAnimationUp until descAnimationDown ends.
     */
    var isDescAnimationRunning = false
    /**
     * Snapshot of UserUtils.isNewUserAwardAvailable() taken in update().
     * ISSUE_REFRESH_NEWUSERGIFTDIALOG rebuilds the pages only when its Boolean payload differs
     * from this value.
     */
    var isNewUserMode = false
    /**
     * When true, show() selects the first gift again after posting, and update() and
     * onRequestBagInfoSuccess do not restore the current selection.
     */
    var isShowReset = false
    private var mActivityH5Windows: H5JsActivityComWindow? = null // 跳转至超链接窗口
    var mPayLiveDialog: PayLiveDialog? = null // 充值菜单栏
    /**
     * The gift the next send acts on. Null means nothing is chosen. clickSendGift then shows a
     * toast, and sendGift shows a stock toast instead of sending.
     */
    private var mSelectedGift: GiftListResult.Gift? = null
    /**
     * Created when a red-packet gift is selected and either no dialog exists or its count is 0, so
     * a configured count is reused. sendRedPacket reads its count, type and target, then resets it
     * to 0.
     */
    private var mSendRedPacketDialog: SendRedPacketDialog? = null
    /**
     * Created and added to mViewPager only on the first update(), so later rebuilds do not stack
     * extra page listeners.
     */
    private var onPageListener: ViewPager.OnPageChangeListener? = null
    var onSendRedPacketListener: GiftUtils.OnSendRedPacketListener? = null
    /**
     * The gift list last read from Cache by update(). Null there triggers a network request
     * instead of a rebuild.
     */
    var result: RoomGiftListResult? = null
    /**
     * Told onSuccess with the gift and count, or onFailed, after sendMultipleRoomGift answers.
     */
    var sendGiftCompleteListener: SendGiftCompleteListener? = null
        set(value) {
            field = value
        }
    val TAG = "RoomMultipleGiftDialog"
    /**
     * The setter forces SINGLE_ROOM while showActivityType is stageRoomMode and then copies the
     * room type's modeType. Any assignment, including an async one from checkRoomType, therefore
     * changes how showAction picks recipients.
     */
    var roomType = RoomGiftType.NONE
        set(value) {
            field = if (showActivityType == stageRoomMode) {
                RoomGiftType.SINGLE_ROOM
            } else {
                value
            }
            resetModeWithRoomType()
        }
        get() {
            return field
        }
    /**
     * Gift ids that update() filters out of the tabs in stage mode and that sendGift refuses there
     * with a toast.
     */
    var imDisableGiftList: List<Long> = PropertiesUtils.getImDisableGiftList()
    /**
     * The setter first re-derives roomType, which calls update() itself if the type changed, and
     * then calls update(). A change of mode can therefore rebuild the pages twice.
     */
    var showActivityType = singleRoomMode
        set(value) {
            field = value
            checkRoomType()
            update()
        }
    /**
     * Indices of the pages next to the last selected one. Paging back onto prePagePosition opens
     * that page at its last sub-page, and paging onto nextPagePosition opens it at sub-page 0.
     */
    var prePagePosition = -1
    var nextPagePosition = -1
    /**
     * Name of the selected tab, with "背包" for the bag page even though its title in tabList is "".
     * checkBagRedTip and the lucky guide check read it.
     */
    var currentTabName = ""
    /**
     * True when a tab click caused the page change. mViewPageSelected then opens the new page at
     * sub-page 0, and clears the flag after each selection.
     */
    var isClickChangePos = true
    /**
     * One of the giftCheck* values. showAction branches on it to decide where the recipient list
     * comes from.
     */
    var modeType = giftCheckSendable
    /**
     * Tab titles in page order. update() appends "" as the bag page, so tabList.size - 1 is the
     * bag index, and idList and mPageViews share the same indices.
     */
    private val tabList = CopyOnWriteArrayList<String>()
    /**
     * Keyed by tab title. The bag list is stored under "背包", not under its "" title.
     */
    private val pageMap = ConcurrentHashMap<String, List<GiftListResult.Gift>>() // 页面的map集合
    private val idList = CopyOnWriteArrayList<String>() // tab的id列表
    private val mPageViews = CopyOnWriteArrayList<RoomMultipleGiftPager>()
    /**
     * A single preset recipient from setTempGiftUser. When it is not empty, showAction binds it
     * instead of requesting recipients.
     */
    private val mTempSendUsers: MutableList<GiftUserInterface> = mutableListOf()
    val LOVEGIFT_TABNAME = "推荐"
    /**
     * Runs the bag red-tip task on Dispatchers.Default. onDestory cancels it.
     */
    var scope = CoroutineScope(Dispatchers.Default)

    /**
     * One listener shared by every page. It reports the tap to analytics and then selects the gift
     * unless it is the same as the current one.
     */
    private val mGiftPageSelectListener =
        object : RoomMultipleGiftPager.OnSelectGiftListener {

            override fun onSelected(
                selectedGift: GiftListResult.Gift,
                adapter: RoomMultipleGiftAdapte,
                position: Int
            ) {
                // Bag taps report only the gift id, and other tabs also report the parentId.
                if (selectedGift.tabName == "背包") {
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc022t01l+" + selectedGift.id)
                } else {
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc022t+" + selectedGift.parentId + "+" + selectedGift.id)
                }

                // Two gifts count as the same only if id, tabName and subGroupName all match. For
                // example, a gift with the same id tapped in the bag after being picked in another
                // tab still goes through setSelectGift.
                if (mSelectedGift != null
                    && mSelectedGift!!.id == selectedGift.id
                    && mSelectedGift!!.tabName == selectedGift.tabName
                    && mSelectedGift!!.subGroupName == selectedGift.subGroupName
                )
                    return
                setSelectGift(selectedGift)
            }
        }

    init {
        val window = window
        window?.setWindowAnimations(R.style.AnimationDialog)
        // Zero dim keeps the room visible behind the panel. FLAG_NOT_FOCUSABLE keeps the window
        // from taking input focus.
        window?.attributes?.dimAmount = 0.0f
        window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        setCancelable(true)
        // Subscribes before any requests are made, so gift-refresh and dismiss notices sent during
        // setup already reach onDataChanged.
        initNotification()
        setOnShowListener {
            SensorsUtils.currentInstance.reportScreenView("Atc022")
            comBoListener?.showCombo(false)
        }
        // Routes to onClick, which selects the bag page.
        tvTabBag.setOnClickListener(this) // 背包点击
        // Tapping the full-window root layout closes the dialog.
        rootLayout.setOnClickListener {
            dismiss()
        }
        // ↓初始化命令消息监听机制
        CommandMapBuilder.create(this)
            .add(
                CommandID.REQUEST_USER_INFO_SUCCESS,
                "onRequestUserInfoSuccess"
            )
            .add(
                CommandID.REQUEST_BAG_GIFTS_SUCCESS,
                "onRequestBagInfoSuccess"
            )
            .add(
                CommandID.LOGIN_FINISHED,
                "onLoginFinish"
            )
            .register()
        // ↑
        layoutSendUser.onGiftuserChangedListener = (object : RoomSendGiftUserView.OnMultipleGiftUserChecked {
            // A change of recipients rebinds the bottom bar and refreshes the chosen-gift summary
            // with the current count and the new number of recipients.
            override fun onUserChanged(users: List<GiftUserInterface>) {
                layoutBottom?.bindGiftAndUsers(mSelectedGift, users)
                layoutSendUser?.updateChosenGift(mSelectedGift, layoutBottom.giftCount, users.size)
            }
        })
        layoutBottom.onGiftCountChangedListener = (object : RoomGiftMultipleBottomView.OnGiftCountChangedListener {
            // A count change refreshes the summary using the recipients checked for the current
            // gift.
            override fun onGiftCountChanged(giftCount: Long) {
                layoutSendUser?.updateChosenGift(
                    mSelectedGift,
                    giftCount,
                    layoutSendUser.getCheckedUsers(mSelectedGift).size
                )
            }

            // The send button goes through clickSendGift, so the sendability checks run first.
            override fun onSendGiftClick() {
                clickSendGift()
            }
        })
        guardStatus.setOnClickListener(OpenHybridWindowClickListener)
        // Reloads only when the server token differs from the cached one. It passes false so the
        // reload does not fetch the token again.
        requestGiftToken(TAG, object : OnCheckGiftRefreshListener {
            override fun onTokenDifferent(different: Boolean) {
                if (different) {
                    requestGiftInfo(false)
                }
            }

            override fun onGetTokenFailed() {
            }

            override fun onOldTokenNull() {
            }
        })
        // ↓检查房间模式及房间类型
        checkRoomType()
        // ↑
        // ↓处理礼物描述滚动
        initDescAnimation()
        // A TextView runs marquee scrolling only while it is selected, so this lets long
        // descriptions scroll if the layout uses marquee.
        tvDescContent.isSelected = true
        // ↑
        luckyGiftDescBoard.helpClickListener = (object : GiftLuckyDescBoard.OnHelpClickListener {
            // Opens the fortune_cat link from the properties in the help window and closes the
            // dialog.
            override fun onHelpClick() {
                showGiftDescHelpWindow(PropertiesUtils.getAct2339Flint().fortune_cat)
                dismiss()
            }
        })
    }

    /**
     * Stores the chooseDefault flag of the last setTabAndGift call.
     */
    var chooseDefaultFirstGift = true
    /**
     * When true, mViewPageSelected selects the first gift of the sub-page it opens. setTabAndGift
     * lowers it around its own page change so the requested gift is not replaced, then restores
     * it.
     */
    var mainPageDefaultFirstGift = true

    /**
     * Rebuilds every tab and page from the cached gift list. Without a cache it requests the list,
     * and that request calls update() again on success. All four collections are cleared together
     * so their indices stay aligned.
     */
    private fun update() {
        result = Cache.getRoomGiftList()
        if (result == null) {
            requestGiftInfo()
            return
        }
        this.isNewUserMode = UserUtils.isNewUserAwardAvailable()
        idList.clear()
        tabList.clear()
        pageMap.clear()
        mPageViews.clear()
        //根据当前的房间模式进行礼物过滤
        val imDisableList = mutableListOf<Long>()
        // Only stage mode hides the gifts in imDisableGiftList. Other modes pass an empty list.
        if (showActivityType == stageRoomMode) {
            imDisableList.addAll(imDisableGiftList)
        }
        fillGiftTabs(result!!, pageMap, tabList, idList, imDisableList, SendGiftBuilder().apply {
            count = showActivityType
        }) // 填充tab集合
        // Drops a non-bag selection whose tab vanished or no longer holds the gift, for example
        // after a refresh removed it. A bag selection is kept and matched against the rebuilt bag
        // page.
        mSelectedGift?.let {
            val tabName = it.tabName
            if (tabName != "背包") { // 不是背包
                val tabGifts = pageMap[tabName]
                if (tabGifts.isNullOrEmpty()) { // 不包含。可能是tab，或者是gift被剔出
                    mSelectedGift = null
                } else { // 是否包含该gift
                    if (!tabGifts.contains(it)) { // 不包含gift
                        mSelectedGift = null
                    }
                }
            }
        }
        // Because this entry is added last, every later use of tabList.size - 1 points at the bag
        // page.
        tabList.add("") // 标识当前页面为背包页面
        idList.add("")
        val pageList = CopyOnWriteArrayList<RoomMultipleGiftPager>()
        tabList.forEachIndexed { index, tab ->
            val page = RoomMultipleGiftPager(context)
            val gifts = pageMap[tab]
            // The last index builds the bag from getSortedBagGifts and stores it in pageMap under
            // "背包". Looking up the "" title would find nothing.
            if (index == tabList.size - 1) {
                // 初始化背包页面
                val bagGift = getSortedBagGifts()
                pageMap["背包"] = bagGift
                page.emptyText = "您的背包空空如也～"
                page.setTabGifts(
                    "背包",
                    bagGift,
                    PageBuilder(showActivityType)
                )
            } else {
                // A tab without a list in pageMap still gets a blank page, so page indices keep
                // matching tabList.
                gifts?.let {
                    page.setTabGifts(tab, gifts, PageBuilder(showActivityType))
                }
            }
            // Each page gets the freshly built list, not mPageViews, so its page-change handling
            // sees the pages of this rebuild.
            page.pageChangeListener = TabPageChangeListener(page, this, pageList)
            page.selectListener = mGiftPageSelectListener
            pageList.add(page)
        }
        mPageViews.addAll(pageList)
        // A new adapter is set on every rebuild, so the pager shows exactly the new page list.
        val mPageAdapter = ViewPagerAdapter(pageList)
        mViewPager.adapter = mPageAdapter
        mPageAdapter.notifyDataSetChanged()
        if (onPageListener == null) {
            onPageListener = object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    mViewPageSelected(position)
                    // idList has the same indices as the pages. getOrNull skips the report if a
                    // position has no id.
                    idList.getOrNull(position)?.let {
                        SensorsAutoTrackUtils.getInstance().trackEvent("Atc022l+$it")
                    }
                }
            }
            mViewPager.addOnPageChangeListener(onPageListener!!)
        }
        //给tab赋值
        scrollableTabGroup.resetTitles(tabList.toTypedArray())
        scrollableTabGroup.setIds(idList.toTypedArray())
        scrollableTabGroup.setOnTabChangeListener(
            object : ScrollableTabGroup.OnTabChangeListener {
                override fun onTabChanged(
                    group: ScrollableTabGroup?,
                    view: View?,
                    position: Int
                ) {
                    // Marks the change as a click so the target page opens at its first sub-page.
                    isClickChangePos = true
                    mViewPager?.setCurrentItem(position)
                }
            }
        )
        // Restores the surviving selection with chooseDefault false, so opening its tab does not
        // replace it with the page's first gift.
        if (!isShowReset) {
            mSelectedGift?.let {// 及时匹配选中状态
                setTabAndGift(it, false)
            }
        }
        MemeReporter.getInstance().i(
            EventParam().apply {
                event = GIFT_DIALOG
                event_type = GIFT_DIALOG_UPDATE
                // The stack trace of a new Exception records which caller started this rebuild.
                content = "update   isShowReset:$isShowReset  gift:${mSelectedGift?.id}  ${mSelectedGift?.tabName}  ${mSelectedGift?.name}\n ${Log.getStackTraceString(Exception())}"
            }
        )
    }

    /**
     * Fetches the gift list with up to three retries. On success it caches the list, optionally
     * refreshes the token, clears the selection when unselect is true, and rebuilds. On failure it
     * rebuilds from any cached list. USER_UPGRADE passes unselect false so the user's gift stays
     * selected if it survives the rebuild.
     */
    fun requestGiftInfo(
        requestGiftToken: Boolean = true, callBack: RequestCallback<RoomGiftListResult>? = null,
        unselect: Boolean = true
    ) {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV3Url(),
            ApiV3Service::class.java
        )
            .requestCatGifts()
            .setTag(
                TAG
            )
            .retry(3)
            .enqueue(object : RequestCallback<RoomGiftListResult> {
                override fun onRequestSuccess(result: RoomGiftListResult?) {
                    result?.let {
                        Cache.saveRoomGiftList(it)
                        if (requestGiftToken) requestCatGiftToken2()
                        MemeReporter.getInstance().i(
                            EventParam().apply {
                                event = GIFT_DIALOG
                                event_type = GIFT_DIALOG_REQUESTINFO
                                content = "selectGift:${mSelectedGift?.id}    ${mSelectedGift?.tabName}    ${mSelectedGift?.name}"
                            }
                        )
                        // Clearing first means update() finds no selection to restore, so show()
                        // or a later tap chooses again.
                        if (unselect) {
                            setUnSelectGift()
                        }
                        update()
                    }
                    // The caller's callback runs even when the result is null, in which case
                    // nothing was cached or rebuilt.
                    callBack?.onRequestSuccess(result)
                }

                override fun onRequestFailure(result: RoomGiftListResult?) {
                    if (Cache.getRoomGiftList() != null) update()
                    callBack?.onRequestFailure(result)
                }
            })
    }

    /**
     * Refreshes the selection display of a single gift on the page whose title is tabName. A null
     * gift or an unknown tab does nothing. An index beyond the built pages is logged instead of
     * thrown. For example, clearBagRedCount passes "", the bag page's title.
     */
    fun notifyGift(tabName: String, gift: GiftListResult.Gift?) {
        if (tabList.contains(tabName)) {
            val tabIndex = tabList.indexOf(tabName)
            if (null != gift) {
                if (tabIndex < mPageViews.size) {
                    mPageViews[tabIndex].refreshGiftSelection(gift)
                } else {
                    LogUtils.logException(TAG, IndexOutOfBoundsException("notifyGift failed index:$tabIndex length:" + mPageViews.size))
                }
            }
        }
    }

    /**
     * Redraws one tab's page and, if the tab maps to an activity name, sends that key to the
     * page's web content. It relies on tabList and mPageViews sharing indices.
     */
    private fun notifyPageTab(tabName: String) {
        if (tabList.contains(tabName)) {
            val tabIndex = tabList.indexOf(tabName)
            mPageViews[tabIndex].notifyAdaptersChanged()
            val actName = getActivityName(tabName)
            if (!actName.isNullOrEmpty()) {
                mPageViews[tabIndex]?.sendActKeyToWeb(actName)
            }
        }
    }

    /**
     * 设置当前选中礼物
     */
    fun setSelectGift(selectGift: GiftListResult.Gift) {
        // Every page receives the gift, so the highlight moves across tabs. Recipients are read as
        // checked for this gift before the bottom bar and summary are bound. In stage mode the
        // description areas stay hidden.
        mSelectedGift = selectGift
        //处理礼物描述
        if (showActivityType == stageRoomMode) {
            layoutDesc?.visibility = View.GONE
            luckyGiftDescBoard?.visibility = View.GONE
        } else {
            bindGiftDesc(selectGift)
        }

        for (pager in mPageViews) {
            pager.selectGift(selectGift)
        }

        val userList = layoutSendUser.getCheckedUsers(selectGift)
        val userCount = userList.size
        layoutBottom.bindGiftAndUsers(selectGift, userList)
        layoutSendUser?.updateChosenGift(mSelectedGift, layoutBottom.giftCount, userCount)
        if (isInRedPacketGiftList(mSelectedGift)) { // 点击了红包
            // The red-packet dialog opens only when none exists or its count is 0, so a count
            // already entered is kept.
            if (mSendRedPacketDialog == null || mSendRedPacketDialog?.redpacketCount == 0) {
                mSelectedGift ?: return
                mSendRedPacketDialog = SendRedPacketDialog(context, mSelectedGift!!.coinPrice)
                mSendRedPacketDialog?.show()
            }
        }
        // A short vibration confirms the tap.
        VibratorHelper.vibrate(5L)
    }

    /**
     * 绑定可送礼的用户及模式
     */
    private fun bindGiftUserAndMode(users: MutableList<GiftUserInterface>, modeType: Int) {
        // Stores the mode in both the dialog and the bottom bar, hands the users to the recipient
        // view, and rebinds the bottom bar with the users now checked for the current gift.
        // Network callbacks call this, so the last response to arrive decides the recipients.
        this.modeType = modeType
        layoutBottom?.modeType = modeType
        layoutSendUser?.applyUsers(users, modeType)
        layoutBottom?.bindGiftAndUsers(mSelectedGift, layoutSendUser.getCheckedUsers(mSelectedGift))
    }

    /**
     * 展示
     */
    fun showAction() {
        // Run after the dialog appears. It refreshes the lucky gift data, guides and red dots,
        // then fills the recipient list. A preset recipient from setTempGiftUser wins. Otherwise
        // modeType is re-read from roomType and picks the source.
        if (LiveCommonData.isStarOrMobileMode()) {
            // 幸运武林升级信息
            requestLuckyCritInfo(object :
                RequestCallback<LuckyCritInfoResult> {
                override fun onRequestSuccess(result: LuckyCritInfoResult?) {
                    // Redraws the "幸运武林" tab and the description so the new upgrade data shows.
                    notifyPageTab("幸运武林")
                    mSelectedGift?.let {
                        bindGiftDesc(it)
                    }
                }

                override fun onRequestFailure(result: LuckyCritInfoResult?) {}
            })
        }
        showLuckGiftGuide()
        checkBagRedTip()
        checkTeQuanRedTip()
        reportDebug()
        // 处理可选用的用户列表
        if (mTempSendUsers.size > 0) {
            // The preset recipient is bound with giftCheckSendable whatever the room type is.
            bindGiftUserAndMode(mTempSendUsers, giftCheckSendable)
        } else { // 请求对应的用户列表
            resetModeWithRoomType()
            if (modeType == giftCheckSendable) {
                // Sendable mode has a single recipient built from the owner id and the star's
                // nickname and picture.
                val sendGiftUserList = arrayListOf<GiftUserInterface>().apply {
                    add(
                        GiftUserInfo().apply {
                            userId = LiveCommonData.getOwnerId()
                            nickName = LiveCommonData.getStarNickName()
                            picUrl = LiveCommonData.getStarPicUrl()
                        }
                    )
                }
                bindGiftUserAndMode(sendGiftUserList, modeType)
            } else if (modeType == giftCheckLimited) {
                getStageUserGiftList(null)
            } else if (modeType == giftCheckNoLimit) {
                // No-limit mode loads the PK room members, sorts them with
                // MembersBeanIndexComparator, and removes the first member after sorting. For
                // example, three members leave two recipients.
                RetrofitManager.getApiService(
                    APIConfig.getCryoliteApiV5Url(),
                    ApiV5Service::class.java
                )
                    .getPkRoomInfo(LiveCommonData.getStarId()).setTag(TAG)
                    .setClass(StageRoomInfoResult::class.java)
                    .enqueue(object : RequestCallback<StageRoomInfoResult> {
                        override fun onRequestSuccess(roomInfoResult: StageRoomInfoResult?) {
                            roomInfoResult?.let {
                                if (it.members.size > 1) {
                                    val message = it.members
                                    Collections.sort(
                                        message, MembersBeanIndexComparator()
                                    )
                                }
                                it.members.let { member ->
                                    if (member.size > 0) {
                                        member.removeAt(0)
                                    }
                                    val starInfo = member
                                    bindGiftUserAndMode(
                                        starInfo.toMutableList(),
                                        modeType
                                    )
                                }
                            }
                        }

                        override fun onRequestFailure(roomInfoResult: StageRoomInfoResult?) {}
                    })
            } else if (modeType == giftCheckUnlocked) {
                // Unlocked mode loads recipients only for SHEN_HAO_ROOM and INTERACT_ROOM. Any
                // other room type leaves the recipient view as it was.
                if (roomType === RoomGiftType.SHEN_HAO_ROOM) {
                    getShenHaoUserInfo()
                } else if (roomType === RoomGiftType.INTERACT_ROOM) {
                    getStageUserGiftList(null)
                }
            }
        }
    }

    /**
     * Loads the recipient list for SHEN_HAO_ROOM, also storing it as the gift track list. A
     * failure, a null result or null items leave the current recipients as they are.
     */
    private fun getShenHaoUserInfo() {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV1Url(),
            ApiV1SerVice::class.java
        )
            .getBigrGiftUserList(LiveCommonData.getStarId()).setTag(
                TAG
            )
            .enqueue(object : RequestCallback<BigrGiftUserResult> {
                override fun onRequestFailure(result: BigrGiftUserResult?) {}
                override fun onRequestSuccess(result: BigrGiftUserResult?) {
                    if (result != null) {
                        val starInfo = result.items
                        if (starInfo != null) {
                            LiveCommonData.setGiftTrackList(starInfo.toList())
                            bindGiftUserAndMode(
                                starInfo.toMutableList(),
                                modeType
                            )
                        }
                    }
                }
            })
    }

    /**
     * Fetches the stage room info for the current star. checkRoomType uses it to tell a stage room
     * from an interact room.
     */
    private fun getStageRoomInfo(callBack: RequestCallback<StageRoomInfoResult>) {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV5Url(),
            ApiV5Service::class.java
        )
            .getRoomInfo(LiveCommonData.getStarId()).setTag(TAG)
            .setClass(StageRoomInfoResult::class.java)
            .enqueue(callBack)
    }

    /**
     * Loads the stage recipients with up to three retries, stores them as the gift track list and
     * binds them. The optional callback is told the outcome after binding.
     */
    private fun getStageUserGiftList(mCallBack: RequestCallback<StageGiftUserResult>?) {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV1Url(),
            ApiV1SerVice::class.java
        )
            .getStageUserGift(LiveCommonData.getStarId()).setTag(
                TAG
            )
            .retry(3)
            .setClass(StageGiftUserResult::class.java)
            .enqueue(object : RequestCallback<StageGiftUserResult> {
                override fun onRequestFailure(result: StageGiftUserResult?) {
                    mCallBack?.onRequestFailure(result)
                }

                override fun onRequestSuccess(result: StageGiftUserResult?) {
                    if (result != null) {
                        val rtmp = result.items
                        if (rtmp != null) {
                            LiveCommonData.setGiftTrackList(rtmp.toList())
                            bindGiftUserAndMode(
                                rtmp.toMutableList(),
                                modeType
                            )
                        }
                    }
                    mCallBack?.onRequestSuccess(result)
                }
            })
    }

    /**
     * Loads the stage star list for the current star and binds it like the other recipient
     * loaders. Failures are ignored.
     */
    private fun inteRectRoomInit() {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV1Url(),
            ApiV1SerVice::class.java
        )
            .getStageStarInfo(LiveCommonData.getStarId().toString())
            .setTag(TAG)
            .enqueue(object : RequestCallback<StageInfoStarWrap> {
                override fun onRequestSuccess(result: StageInfoStarWrap?) {
                    if (result != null) {
                        val stars = result.items
                        if (stars != null) {
                            LiveCommonData.setGiftTrackList(stars.toList())
                            bindGiftUserAndMode(
                                stars.toMutableList(),
                                modeType
                            )
                        }
                    }
                }

                override fun onRequestFailure(result: StageInfoStarWrap?) {}
            })
    }

    private fun reportDebug() {
        // In standard rooms a preset recipient whose id equals the star id is logged with a stack
        // trace and reported as an exception. Nothing is changed.
        if (LiveCommonData.getRoomMode() == LiveCommonData.MODE_STANDARD && mTempSendUsers.size > 0) {
            val giftUser = mTempSendUsers[0]
            if (giftUser.giftUserId == LiveCommonData.getStarId()) {
                val e = Exception(
                    "礼物弹窗显示了舞台房的房间对象："
                            + giftUser.giftUserNickName + "   " + giftUser.giftUserId
                )
                LogUtils.debug(
                    playLiveTag,
                    Log.getStackTraceString(e)
                )
                CrashHelper.reportException(e)
            }
        }
    }

    /**
     * 检查房间类型
     */
    fun checkRoomType() {
        // Maps the room mode to a gift room type and rebuilds only if the type changed. For
        // example, the first call moves roomType from NONE to a concrete type and runs update().
        // The later async correction in standard mode goes through the setter, which updates
        // modeType but does not rebuild.
        val oldRoomType = roomType
        if (showActivityType == stageRoomMode) {
            roomType = RoomGiftType.SINGLE_ROOM
        } else if (LiveCommonData.getRoomMode() == LiveCommonData.MODE_STANDARD) {
            roomType = RoomGiftType.INTERACT_ROOM
            getStageRoomInfo(object : RequestCallback<StageRoomInfoResult> {
                override fun onRequestSuccess(result: StageRoomInfoResult?) {
                    result?.let {
                        // A room type of 0 marks a stage room, and any other value an interact
                        // room.
                        roomType = if (it.type == 0) {
                            RoomGiftType.STAGE_ROOM
                        } else {
                            RoomGiftType.INTERACT_ROOM
                        }
                    }
                }

                override fun onRequestFailure(result: StageRoomInfoResult?) {
                }

            })
        } else if (LiveCommonData.getRoomMode() == LiveCommonData.MODE_SPECIAL) {
            roomType = RoomGiftType.SHEN_HAO_ROOM
        } else if (LiveCommonData.getRoomMode() == LiveCommonData.MODE_LINK_MIC) {
            roomType = RoomGiftType.PK_ROOM
        } else {
            roomType = RoomGiftType.SINGLE_ROOM
        }
        // Star or mobile rooms also refresh the lucky gift info so the lucky tab can show it.
        if (LiveCommonData.isStarOrMobileMode()) {
            requestLuckyCritInfo()
        }
        if (oldRoomType != roomType) {
            update()
        }
    }

    private fun showGiftDescHelpWindow(desc_link: String) {
        // The window is built once and reused. Only its URL changes on later calls.
        if (mActivityH5Windows == null) {
            mActivityH5Windows = H5JsActivityComWindow(context, desc_link)
            mActivityH5Windows!!.makeTransparent()
            mActivityH5Windows!!.width = ViewGroup.LayoutParams.MATCH_PARENT
            mActivityH5Windows!!.height = ViewGroup.LayoutParams.MATCH_PARENT
            mActivityH5Windows!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mActivityH5Windows!!.setShowLoadingPrompt(true)
            // Loading about:blank on dismiss stops the page that was showing.
            mActivityH5Windows!!.setOnDismissListener {
                if (mActivityH5Windows != null
                    && mActivityH5Windows!!.webView != null
                ) {
                    val mWebView = mActivityH5Windows!!.webView

                    mWebView!!.loadUrl("about:blank")
                }
            }
        }
        mActivityH5Windows!!.setUrl(desc_link)
        mActivityH5Windows?.showAtLocation(
            ActivityManager.getActivity(context)
                .window!!.decorView, Gravity.BOTTOM, 0, 0
        )
        mActivityH5Windows?.onCleanup()
    }

    /**
     * When the send guide is active at step 1, shows step 2 anchored on the bag tab. On its
     * dismissal, multi-user rooms other than link-mic go to step 3 and all other rooms go to step
     * 4.
     */
    private fun showGiftGuide() {
        val sendGuide = SendGiftGuideManager
        if (sendGuide.guideActive && sendGuide.currentStep == 1) {
            sendGuide.showTwoStepGuide(
                tvTabBag,
                ActivityManager.getActivity(context),
                rootLayout,
                object : GuideBuilder.OnVisibilityChangedListener {
                    override fun onDismiss(isAutoDismiss: Boolean?) {
                        if (LiveCommonData.isMultiUserMode() && LiveCommonData.getRoomMode() != LiveCommonData.MODE_LINK_MIC) {
                            showGuideStep3()
                        } else {
                            showGuideStep4()
                        }
                    }

                    override fun onShown() {}
                })
        }
    }

    /**
     * Builds the description bounce: 20 dp up in 400 ms, then back down in 400 ms with
     * GiftDescInterpolator. Both fields are lateinit, so this must run before anything starts
     * them. init calls it.
     */
    fun initDescAnimation() {
        descAnimationUp = TranslateAnimation(
            0f, 0f, 0f, (-DisplayUtils.dpToPx(20)).toFloat()
        )
        descAnimationDown = TranslateAnimation(
            0f, 0f, (-DisplayUtils.dpToPx(20)).toFloat(), 0f
        )
        descAnimationUp.duration = 400
        descAnimationDown.duration = 400
        descAnimationDown.interpolator = GiftDescInterpolator()
        descAnimationUp.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                layoutDesc?.startAnimation(descAnimationDown)
            }

            override fun onAnimationStart(animation: Animation?) {
                isDescAnimationRunning = true
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

        })
        descAnimationDown.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                isDescAnimationRunning = false
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationStart(animation: Animation?) {

            }
        })
    }

    /**
     * Subscribes this dialog to every issue that onDataChanged handles. removeObserver(this) in
     * onDestory drops them all.
     */
    fun initNotification() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GIFT_REFRESH, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, this)
        DataChangeNotification.getInstance().addObserver(
            IssueKey.ISSUE_DISMISS_ROOM_GIFT_DIALOG,
            this
        )
        DataChangeNotification.getInstance().addObserver(
            IssueKey.ISSUE_GIFT_LIST_DIALOG_NOTIFY,
            this
        )
        DataChangeNotification.getInstance().addObserver(IssueKey.SEND_GIFT_COMPLETED, this)
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this)
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_GIFT_REQUEST_FOCUS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SEND_RED_PACKET, this)
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_CHANGE_BOTTOM_EDITSELF, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.USER_UPGRADE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SEND_RED_PACKET, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, this)
        DataChangeNotification.getInstance().addObserver(
            IssueKey.ISSUE_ROOM_GIFT_SEND_LONG_CLICK,
            this
        )
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, this)
        DataChangeNotification.getInstance().addObserver(
            IssueKey.ISSUE_DISMISS_ROOM_GIFT_DIALOG,
            this
        )
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_BAG_GIFT_NOTENOUGH, this)
        DataChangeNotification.getInstance().addObserver(
            IssueKey.ISSUE_LUCKY_GIFT_PKMODE_CHANGE,
            this
        )
        DataChangeNotification.getInstance().addObserver(
            IssueKey.ISSUE_REFRESH_NEWUSERGIFTDIALOG,
            this
        )
        DataChangeNotification.getInstance().addObserver(
            IssueKey.ISSUE_LUCK_GIFT_CRIT_PROGRESS,
            this
        )
    }

    private fun updateBagPage(): Boolean {
        return false
    }

    /**
     * Dispatches the notifications subscribed in initNotification. A null issue is ignored.
     */
    override fun onDataChanged(issue: IssueKey?, o: Any?) {
        issue ?: return
        when (issue) {
            // Running out of a bag gift clears the selection so nothing stale is sent.
            IssueKey.ISSUE_BAG_GIFT_NOTENOUGH -> {
                setUnSelectGift()
            }
            IssueKey.ISSUE_GIFT_REFRESH -> {
                if (o != null) {
                    val giftToken = Cache.getRoomGiftToken()
                    MemeReporter.getInstance().i(
                        EventParam().apply {
                            event = GIFT_DIALOG
                            event_type = GIFT_DIALOG_REFRESH_SOCKET
                            content = "selectGift:${mSelectedGift?.id}    ${mSelectedGift?.tabName}    ${mSelectedGift?.name}  o=$o  giftToken=$giftToken"
                        }
                    )
                    // A String payload equal to the cached token means this list is already
                    // loaded, so nothing is fetched. Any other payload reloads, but only while the
                    // dialog is showing.
                    if (o is String && o == giftToken?.token) {
                        return
                    }
                }
                if (isShowing) requestGiftInfo()
            }
            IssueKey.ISSUE_SEND_RED_PACKET -> {
                sendRedPacket()
            }
            IssueKey.SEND_GIFT_COMPLETED -> {
                recordRecentSentGift()
            }
            IssueKey.USER_UPGRADE -> {
                checkTeQuanRedTip()
                // Reloads without clearing the selection, so after a level-up the same gift stays
                // selected if it survived.
                requestGiftInfo(true, null, false)
            }
            // Leaving for the pay dialog, a web window or an explicit close all dismiss the dialog
            // if it is shown.
            IssueKey.ISSUE_DISMISS_ROOM_GIFT_DIALOG, IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, IssueKey.ISSUE_OPEN_HIBRID_WINDOW -> if (isShowing) {
                dismiss()
            }
            IssueKey.ISSUE_LUCKY_GIFT_PKMODE_CHANGE -> {
                update()
            }
            // Rebuilds only when the new-user state really changed, compared with the snapshot
            // taken in the last update().
            IssueKey.ISSUE_REFRESH_NEWUSERGIFTDIALOG -> {
                if (o is Boolean) {
                    if (this.isNewUserMode != o) {
                        update()
                    }
                }
            }
            IssueKey.ISSUE_LUCK_GIFT_CRIT_PROGRESS -> {
                // Caches the progress, redraws that gift on the "幸运武林" tab, and re-binds the
                // description of the current gift.
                if (o is LuckyCritInfoResult.ItemsBean) {
                    Cache.saveLuckyGiftItem(o)
                    notifyGift("幸运武林", findGiftFromPageMap("幸运武林", o.giftId))
                    mSelectedGift?.let {
                        bindGiftDesc(it)
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Must be called by the owner when done, because the subscriptions, command handlers, tagged
     * requests, web view and bar settings stay active until it runs.
     */
    fun onDestory() {
        scope.cancel()
        if (mActivityH5Windows != null) {
            mActivityH5Windows!!.destroyWebView()
        }
        layoutBottom?.unregisterDataObservers()
        RetrofitManager.unregister(
            TAG
        )
        ImmersionBar.destroy(
            ActivityManager.getActivity(context),
            this
        )
        CommandCenter.getInstance().unregister(this)
        DataChangeNotification.getInstance().removeObserver(this)

        for (pager in mPageViews) pager.resetPages()
        mPageViews.clear()
    }

    /**
     * Reached through the command map after user info arrives. It refreshes the pay entry and coin
     * count only when logged in.
     */
    fun onRequestUserInfoSuccess() {
        if (UserUtils.isLoggedIn()) {
            layoutBottom.refreshPayEntry()
            layoutBottom.refreshCoinCount()
        }
    }

    /**
     * Reached through the command map after bag data arrives. It rebuilds only the bag page at
     * tabList.size - 1 and returns early if no tabs exist yet. A selected bag gift, outside reset
     * mode, passes its id to getSortedBagGifts. Otherwise the default sorted list is used.
     */
    fun onRequestBagInfoSuccess() {
        checkBagRedTip()
        if (tabList.size == 0) {
            return
        }
        if (mSelectedGift != null && mSelectedGift!!.tabName == "背包"
            && !isShowReset
        ) {
            //获取修改后的背包列表并刷新
            val bagFixedGiftList = getSortedBagGifts(mSelectedGift!!.id)
            pageMap["背包"] = bagFixedGiftList
            mPageViews[tabList.size - 1].setTabGifts(
                "背包",
                bagFixedGiftList,
                PageBuilder(showActivityType)
            )
        } else {
            val bagGift = getSortedBagGifts()
            pageMap["背包"] = bagGift
            mPageViews[tabList.size - 1].setTabGifts(
                "背包",
                bagGift,
                PageBuilder(showActivityType)
            )
        }

        // With the new-user award available, the task check runs in single-room standard or
        // audio/default rooms or in stage mode. Otherwise it runs only if the bag holds a gift
        // whose id equals SendGiftGuideManager.guideInterval.
        if (UserUtils.isNewUserAwardAvailable()) {
            if ((showActivityType == singleRoomMode
                        && (LiveCommonData.getRoomMode() == LiveCommonData.MODE_STANDARD
                        || LiveCommonData.isAudioOrDefaultMode()))
                || showActivityType == stageRoomMode
            ) {
                checkNewUserTask()
            }
        }
        else if (findGiftFromPageMap("背包", SendGiftGuideManager.guideInterval) != null) {
            checkNewUserTask()
        }
    }

    fun onLoginFinish(result: CommonResult<*, *>) {
        // A successful login reloads the gift list without fetching the token again.
        if (result.resultCode === ResultCode.SUCCESS && UserUtils.isLoggedIn()) {
            requestGiftInfo(requestGiftToken = false)
        }
    }

    /**
     * Returns the index of the last title equal to tabName, or 0 when no title matches. For
     * example, with titles ["推荐", "特权", ""], "特权" gives 1 and "x" gives 0, the first tab.
     */
    fun findTabIndexByName(tabName: String): Int {
        var tabIndex = 0
        var index = 0
        for (title in tabList) {
            if (tabName == title) {
                tabIndex = index
            }
            index++
        }
        return tabIndex
    }

    /**
     * 在页面map中按礼物id查找礼物
     */
    fun findGiftFromPageMap(tabName: String, giftId: Long): GiftListResult.Gift? {
        // Scans the list stored under tabName and keeps the last gift with the given id. It
        // returns null when the tab or the id is absent. The bag is searched under "背包".
        var gift :GiftListResult.Gift? = null
        pageMap[tabName]?.let {
            for (g in it) {
                if (giftId == g.id) {
                    gift = g
                }
            }
        }
        return gift
    }

    /**
     * Runs on dismiss. It clears bag red counts and marks gifts looked only for the tabs visited
     * this time, then resets both flags.
     */
    fun resetData() {
        if (haveChooseBag) {
            clearBagRedCount()
        }
        if (haveChooseTequan) {
            markGiftsLooked()
        }
        haveChooseTequan = false
        haveChooseBag = false
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tvTabBag) {
            selectBagTab(true)
        }
    }

    override fun dismiss() {
        // Runs before super.dismiss() so the flags set during this showing are still set when
        // read.
        resetData()
        super.dismiss()
        luckyGiftDescBoard.cancelCountDown()
        LuckGiftGuideManager.dismissAllGuides()
        // Tells other components the gift panel closed, which is the counterpart of
        // ISSUE_ROOMGIFT_SHOW in show().
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOMGIFT_DISMISS)
    }

    override fun show() {
        // A user who is not logged in never sees the dialog. ensureLoggedIn decides, and nothing
        // below runs.
        if (!UserUtils.ensureLoggedIn()) {
            return
        }
        super.show()
        tvBagNumRedTip?.visibility = View.GONE
        DataChangeNotification.getInstance()
            .notifyDataChanged(IssueKey.ISSUE_ROOMGIFT_SHOW)

        // These requests answer through the command map into onRequestUserInfoSuccess and
        // onRequestBagInfoSuccess.
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_INFO))
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_BAG_GIFTS))
        if (GiftUtils.getRedPacketListResult() == null) {
            requestRedPacketGifts()
        }
        if (isShowReset) {
            // Reset mode defers the default selection through the pager's message queue so it runs
            // after the current show pass. Otherwise the first gift is picked only when nothing is
            // selected.
            mViewPager?.post {
                defaultSelectFirstPage()
            }
        } else {
            if (mSelectedGift == null) {
                defaultSelectFirstPage()
            }
        }
        guardStatus.visibility = View.GONE
        guardStatus.setBackgroundResource(R.drawable.icon_gift_open_guard)
        // A positive love-guard level or a status of 1 switches the badge to the renew image.
        // Without a love group the badge stays hidden.
        LiveCommonData.getLoveGuardResult()?.run {
            if (level > 0 || status == 1) {
                guardStatus.setBackgroundResource(R.drawable.icon_gift_renew_guard)
            }
            if (!exist_love_group) {
                guardStatus.visibility = View.GONE
            }
        }
        // The bag tab's right margin depends on the guard badge: 12 dp when the badge is gone, 122
        // dp otherwise. It applies only under ConstraintLayout params.
        tvTabBag?.let {
            it.layoutParams?.let { lp ->
                val marginEnd = DisplayUtils.dpToPx(
                    if (guardStatus.visibility == View.GONE)
                        12
                    else
                        122
                )
                if (lp is ConstraintLayout.LayoutParams) {
                    lp.rightMargin = marginEnd
                }
            }
        }
        // Checks the gift token on every show, so a changed list can be reloaded while the dialog
        // is visible.
        requestGiftToken(TAG, ShowGiftRefreshListener(this))
        // Hides the navigation bar while the dialog is shown. onDestory releases this through
        // ImmersionBar.destroy.
        ImmersionBar.with(
            ActivityManager.getActivity(context),
            this
        ).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init()
    }

    fun showGuideStep3() {
        // Shows guide step 3 on the multiple-recipient area. Step 4 follows only when the user
        // dismissed it, not on auto-dismissal.
        val sendGuide = SendGiftGuideManager
        sendGuide.showThreeStepGuide(
            layoutSendUser.findViewById<ConstraintLayout>(R.id.layoutMultiple),
            ActivityManager.getActivity(context),
            rootLayout,
            object : GuideBuilder.OnVisibilityChangedListener {
                override fun onDismiss(isAutoDismiss: Boolean) {
                    if (!isAutoDismiss) {
                        showGuideStep4()
                    }
                }

                override fun onShown() {}
            })
    }

    fun showGuideStep4() {
        // Shows the last guide step on the gift count control of the bottom bar.
        val sendGuide = SendGiftGuideManager
        sendGuide.showFourStepGuide(
            layoutBottom.findViewById<RoundRelativeLayout>(R.id.layoutGiftNum),
            ActivityManager.getActivity(context),
            rootLayout
        )
    }

    /**
     * 处理提示、检测背包
     */
    fun checkBagRedTip() {
        // Acts only while showing. On the bag tab it marks the bag as visited and just hides the
        // badge. Otherwise it runs the bag red-tip check on the Default dispatcher through scope.
        if (!isShowing) return
        if (currentTabName == "背包") {
            haveChooseBag = true
            clearBagRedCount(true)
        } else {
            scope.launch {
                this@RoomMultipleGiftDialog.bagRedTipTask()
            }
        }
    }

    /**
     * 处理提示、检测特权
     */
    fun checkTeQuanRedTip() {
        // Posted to the tab group so the tabs exist before a dot is drawn. Any unlocked gift not
        // yet looked at shows the dot on "特权", otherwise it is hidden. A missing "特权" tab resolves
        // to index 0.
        scrollableTabGroup?.post {
            var hasNewTequan = false
            Cache.getNewUnlockGift()?.entries?.forEach {
                if (!it.value.isHasLooked) {
                    hasNewTequan = true
                }
            }
            if (hasNewTequan) {
                scrollableTabGroup?.showDot(findTabIndexByName("特权"))
            } else {
                scrollableTabGroup?.hideDot(findTabIndexByName("特权"))
            }
        }
    }

    fun clearTempGiftUser() {
        mTempSendUsers.clear()
    }

    /**
     * With onlyHideView true it only hides the badge. Otherwise it also clears the bottom bar
     * count and the stored tip records. Each cleared entity's bag gift gets unLookedCount 0 and is
     * redrawn through notifyGift with "", the bag page's title.
     */
    fun clearBagRedCount(onlyHideView: Boolean = false) {
        if (onlyHideView) {
            tvBagNumRedTip.visibility = View.GONE
        } else {
            RoomBottomManager.getInstance().showBagRedCount(false)
            clearNewGiftTipRecord(object : ClearRedGiftCallBack {
                override fun clearSuccess(entities: List<GiftRedCountEntity>?) {
                    entities?.forEach {
                        val gift = findGiftFromPageMap("背包", it.giftId)
                        gift?.unLookedCount = 0L
                        notifyGift("", gift)
                    }
                }
            })
            tvBagNumRedTip.visibility = View.GONE
        }

    }

    /**
     * 只检查能否发送礼物，不发送礼物
     * @param listener
     */
    fun onlyCheckCanSendGift(listener: OnMultipleCheckGiftSendListener) {
        // Requires a selected gift because it asserts mSelectedGift non-null. clickSendGift checks
        // for null before calling it. The count and recipients are read at call time.
        val giftNum = layoutBottom.giftCount
        val users = layoutSendUser.getCheckedUsers(mSelectedGift)
        checkMultipleGiftSendability(users, mSelectedGift!!, giftNum, roomType, listener)
    }

    /**
     * Checks sendability, then acts on the outcome. A pass sends directly for the game gift and in
     * PK rooms, and otherwise hands off to the combo listener. Too little money opens the pay
     * dialog. Too few bag gifts shows a toast. Every path except a direct game send closes the
     * dialog.
     */
    fun clickSendGift(isShowTips: Boolean = true) {
        if (mSelectedGift == null) {
            PromptUtils.showToast(R.string.pls_choose_gift)

            return
        }
        onlyCheckCanSendGift(object : OnMultipleCheckGiftSendListener {


            override fun canSendGift(type: Int, roomType: RoomGiftType) {
                // Gift 3016 shows BaseBallTipsDialog first while the "game_tips_show" preference
                // is true (its default) and isShowTips is set. Otherwise it sends at once and
                // keeps the dialog open.
                if (mSelectedGift!!.id == 3016L) {
                    if (Preferences.getBoolean("game_tips_show", true)
                        && isShowTips
                    ) {
                        BaseBallTipsDialog(context).show()
                        dismiss()
                        return
                    }
                    sendGift() // 发送游戏
                } else if (roomType == RoomGiftType.PK_ROOM) { // 多人PK房没有底栏连击（ISSUE_CLICK_COMBOVIEW 无人接），直接发送
                    sendGift()
                    dismiss()
                } else {
                    comBoListener?.clickGiftButton()
                    dismiss()
                }
            }

            override fun sensorReportEnable(): Boolean {
                return false
            }

            // The needed amount goes through UserUtils.parseIntBeforeDot on its string form before
            // reaching the pay dialog. A new PayLiveDialog is created on each shortfall.
            override fun onNoEnoughMoney(needMoney: Double, roomType: RoomGiftType) {
                PromptUtils.showToast("柠檬币余额不足")
                mPayLiveDialog = PayLiveDialog(context)
                if (!mPayLiveDialog!!.isShowing) {
                    mPayLiveDialog!!.setNeedMoney(
                        UserUtils.parseIntBeforeDot(
                            needMoney.toString()
                        )
                    )
                    mPayLiveDialog!!.show()
                }
                dismiss()
            }

            override fun onNoEnoughBagCount(roomType: RoomGiftType) {
                PromptUtils.showToast(R.string.bag_gift_not_enough)
                dismiss()
            }
        })
    }

    /**
     * Fills the description area for the selected gift. The lucky board shows only for parentId
     * "22", the baseball board only for id 3016, and the highlight image only when both a
     * background image and a link exist. With a background image the text description is skipped,
     * and an empty description hides the area before any experience text is set.
     */
    fun bindGiftDesc(selectedGift: GiftListResult.Gift) {
        // Steps one and two of the lucky gift guide hide the lucky board and skip the rest of the
        // description.
        if (LuckGiftGuideManager.isOneOrTwoStep()) {
            luckyGiftDescBoard.visibility = View.INVISIBLE
            return
        }
        if (selectedGift.parentId == 22.toString()) {
            luckyGiftDescBoard.visibility = View.VISIBLE
            luckyGiftDescBoard.bindGift(selectedGift)
        } else {
            luckyGiftDescBoard.visibility = View.GONE
        }
        //处理礼物弹窗里的棒球小游戏
        if (selectedGift.id == 3016L) {
            baseballDescBoard.show()
        } else {
            baseballDescBoard.hide()
        }
        //处理礼物弹窗里的醒目描述图片
        imgBgDesc.visibility = View.INVISIBLE
        // With a background image but no link, the image stays invisible while the description
        // area is still shown below.
        if (!selectedGift.desc_bg_img.isNullOrEmpty()) { //先判断是否有背景图，再判断是否有link
            if (!selectedGift.desc_link.isNullOrEmpty()) {
                imgBgDesc.visibility = View.VISIBLE
                imgBgDesc.setOnClickListener {
                    showGiftDescHelpWindow(selectedGift.desc_link)
                    dismiss()
                }
            }
        } else {
            //处理礼物弹窗里的描述
            if (selectedGift.description.isNullOrEmpty()) {
                layoutDesc.visibility = View.GONE
                return
            }
            tvDescContent.text = selectedGift.description
        }

        layoutDesc.visibility = View.VISIBLE
        layoutDesc.setOnClickListener(BindGiftDescClickListener)
        //处理礼物经验描述
        val getExp = run {
            // Gifts earn exp per item, plus newer_added_exp within a day of login. For example,
            // exp 10 and newer_added_exp 5 give "每赠送1个X得15点经验值". A total of 0 or less shows the
            // generic prompt.
            var exp = selectedGift.exp
            if (UserUtils.isLoggedInWithinDay()) {
                exp += selectedGift.newer_added_exp
            }
            return@run exp
        }
        if (getExp > 0) {
            tvDescGet.text =
                "每赠送1个" + selectedGift.name + "得" + getExp + "点经验值"
        } else {
            tvDescGet.text = "快向主播赠送礼物表达喜爱吧"
        }
    }

    /**
     * 实现了礼物弹窗的页面变化监听
     */
    private fun mViewPageSelected(position: Int) {
        // Runs for each page change. It records position and tab name, opens the right sub-page,
        // optionally selects its first gift, and parks the neighbouring pages at their ends. The
        // last position is named "背包" even though its title is "".
        currentPagePosition = position
        var currentTabNameRaw = tabList[position] ?: ""
        if (position == tabList.size - 1) {
            currentTabNameRaw = "背包"
        }
        val actName = getActivityName(currentTabNameRaw)
        if (!actName.isNullOrEmpty()) {
            mPageViews[position]?.sendActKeyToWeb(actName)
        }
        when (currentTabNameRaw) {
            "特权" -> {
                haveChooseTequan = true
                markGiftsLooked()
            }
            else -> {
            }
        }
        currentTabName = currentTabNameRaw
        selectBagTab(position == tabList.size - 1)
        scrollableTabGroup?.selectTab(position)

        // 处理当前翻到的页面的选取
        var selectIdx = 0
        // Paging back from page 3 to page 2 matches prePagePosition 2 and opens page 2's last
        // sub-page. A forward swipe opens sub-page 0. A tab click overrides both with 0.
        mPageViews[position].run {
            if (prePagePosition == position) {
                selectIdx = pageCount - 1
            }
            if (nextPagePosition == position) {
                selectIdx = 0
            }
            if (isClickChangePos) {
                selectIdx = 0
            }
            setCurrentPage(selectIdx)
            // Gift 0 of the opened sub-page is selected unless setTabAndGift lowered
            // mainPageDefaultFirstGift. It is restored to true right after.
            if (mainPageDefaultFirstGift) {
                getGiftAt(selectIdx, 0)?.let {
                    setSelectGift(it)
                }
            }
        }
        mainPageDefaultFirstGift = true
        //让两边页面到最后或最开始,以便下次切换能直观制切换到最后或第一页
        prePagePosition = position - 1
        if (prePagePosition in mPageViews.indices) {
            mPageViews[prePagePosition].run {
                setCurrentPage(pageCount - 1)
            }
        }
        nextPagePosition = position + 1
        if (nextPagePosition in mPageViews.indices) {
            mPageViews[nextPagePosition].run {
                setCurrentPage(0)
            }
        }
        // Opening a tab clears its red dot, and the click flag is cleared so later swipes use the
        // neighbour rules.
        scrollableTabGroup.hideDot(position)
        isClickChangePos = false
        showLuckGiftGuide()
    }

    fun selectBagTab(select: Boolean) {
        // Returns when the state is unchanged, so repeated calls do not restyle the tab or move
        // the pager.
        if (tvTabBag.isSelected == select)
            return
        tvTabBag.isSelected = select
        // The scrolling tab strip is hidden while the bag is selected, and the bag tab copies the
        // strip's selected or normal colour, size and weight.
        scrollableTabGroup.setTabVisible(!select)
        if (select) {
            haveChooseBag = true
            clearBagRedCount(true)
            scrollableTabGroup.clearSelection()
            tvTabBag.setTextColor(scrollableTabGroup!!.selectedTabTextColor)
            tvTabBag.setTextSize(TypedValue.COMPLEX_UNIT_PX, scrollableTabGroup!!.selectedTabTextSize.toFloat())
            if (scrollableTabGroup!!.isFakeBold) {
                tvTabBag.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            // The bag is the last page, so this jumps to tabList.size - 1.
            mViewPager.currentItem = tabList.size - 1
        } else {
            tvTabBag.setTextColor(scrollableTabGroup!!.tabTextColor)
            tvTabBag.setTextSize(TypedValue.COMPLEX_UNIT_PX, scrollableTabGroup!!.tabTextSize.toFloat())
            tvTabBag.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }

    fun setTabAndGift(gift: GiftListResult.Gift?, chooseDefault: Boolean = true) {
        // Opens the tab of gift and selects it. A null gift or an empty tabName does nothing. A
        // bag gift targets the last index, for example 4 with five titles, or 0 when only one
        // title exists. Other tabs go through findTabIndexByName.
        gift ?: return
        val giftTabName = gift.tabName
        if (giftTabName.isNullOrEmpty())
            return

        // Lowering this before setCurrentItem stops mViewPageSelected from replacing the requested
        // gift when chooseDefault is false.
        mainPageDefaultFirstGift = chooseDefault
        val tabIndex =
            if (giftTabName == "背包") {
                if ((tabList.size - 1) > 0) {
                    tabList.size - 1
                } else {
                    0
                }
            } else {
                findTabIndexByName(giftTabName)
            }
        chooseDefaultFirstGift = chooseDefault
        mViewPager?.setCurrentItem(tabIndex)
        if (currentTabName != giftTabName) {
            selectBagTab(giftTabName == "背包")
            currentTabName = giftTabName
        }
        mainPageDefaultFirstGift = true
        setSelectGift(gift)
    }

    fun setUnSelectGift() {
        // Clears the selection everywhere: the description, the bottom bar, the summary and every
        // page's highlight. Recipients are read without a gift filter.
        LogUtils.logException("setUnSelectGift", Exception("test"))
        mSelectedGift = null
        layoutDesc.visibility = View.GONE
        val userList = layoutSendUser.getCheckedUsers()
        val userCount = userList.size
        layoutBottom.bindGiftAndUsers(mSelectedGift, userList)
        layoutSendUser?.updateChosenGift(mSelectedGift, layoutBottom.giftCount, userCount)
        mPageViews.forEach { it.clearSelectedGift() }
    }

    /**
     * 点击发送
     */
    fun sendGift() {
        // Sends the selected gift to the checked recipients. A missing gift, an owner sending to
        // themselves, or a gift disabled in stage mode stops it. A pass dismisses any step-4 guide
        // first. On success it notifies the first recipient, the listener and the follow guides,
        // and gift 3016 also opens the baseball game and closes the dialog.
        if (mSelectedGift == null) {
            comBoListener?.showCombo(false)
            PromptUtils.showToast("礼物库存不足")
            return
        }
        val userList = layoutSendUser.getCheckedUsers(mSelectedGift)
        // A gift marked isSelf may go to the owner. Otherwise, when the current user is the owner
        // and any recipient is the owner, the send is refused with a dialog.
        val isSelf = if (mSelectedGift?.isSelf == true) false else
            userList.any { it -> LiveCommonData.getOwnerId() == UserUtils.getUserId() && it.giftUserId == LiveCommonData.getOwnerId() }
        if (isSelf) {
            val dialog: StrandSingleButDialog = StrandSingleButDialog(context)
            dialog.setMessage("主播无法给自己送礼")
            dialog.setCloseText("关闭")
            dialog.show()
            return
        }

        val sendGuide = SendGiftGuideManager
        if (sendGuide.guideActive && sendGuide.currentStep == 4) {
            val fourStep = sendGuide.fourStepGuide
            fourStep?.dismiss(false)
        }
        if (showActivityType == stageRoomMode
            && imDisableGiftList.contains(mSelectedGift!!.id)
        ) {
            PromptUtils.showToast("该礼物仅支持在直播间送出")
            return
        }
        val giftNum = layoutBottom.giftCount

        val sendGiftBuilder = SendGiftBuilder()
        sendGiftBuilder.count = showActivityType
        // Stage mode sends to the first recipient's id. Other modes use the owner id in mobile
        // rooms and the star id elsewhere.
        if (showActivityType == stageRoomMode) { //指定用户发送
            if (userList.isNotEmpty()) {
                sendGiftBuilder.roomId = userList[0].giftUserId
            }
        } else {
            sendGiftBuilder.roomId =
                if (LiveCommonData.isMobileRoom()) {
                    LiveCommonData.getOwnerId()
                } else {
                    LiveCommonData.getStarId()
                }
        }

        sendMultipleRoomGift(
            userList,
            mSelectedGift!!,
            giftNum,
            roomType,
            sendGiftBuilder,
            object : RequestCallback<BaseResult> {
                override fun onRequestFailure(result: BaseResult?) {
                    if (sendGiftCompleteListener != null) {
                        sendGiftCompleteListener!!.onFailed()
                    }
                }

                override fun onRequestSuccess(result: BaseResult?) {
                    LogUtils.error("Gift", "发送礼物成功")
                    if (userList.isNotEmpty()) {
                        DataChangeNotification.getInstance()
                            .notifyDataChanged(IssueKey.ISSUE_PK_SEND_GIFT_SUCCESS, userList[0])
                    }
                    if (mSelectedGift != null && sendGiftCompleteListener != null) {
                        sendGiftCompleteListener!!.onSuccess(mSelectedGift!!, giftNum)
                    }
                    for (user in userList) {
                        FollowGuideManager.triggerStarGuide(user.giftUserId)
                    }
                    if (mSelectedGift != null && mSelectedGift!!.id == 3016L) {
                        PlayBaseballDialog.showGame2(context, mSelectedGift)
                        if (isShowing) {
                            dismiss()
                        }
                    }
                }
            }
        )
    }

    /**
     * 点击发送
     */
    fun sendGift(isPPZhibo: Boolean? = false) {
        // Same checks as sendGift(). isPPZhibo true also uses the room owner or star id in stage
        // mode and is passed on to sendMultipleRoomGift. On success only the completion listener
        // is told.
        if (mSelectedGift == null) {
            comBoListener?.showCombo(false)
            PromptUtils.showToast("礼物库存不足")
            return
        }
        val users = layoutSendUser.getCheckedUsers(mSelectedGift)
        val isSelf = if (mSelectedGift?.isSelf == true) false else
            users.any { it -> LiveCommonData.getOwnerId() == UserUtils.getUserId() && it.giftUserId == LiveCommonData.getOwnerId() }
        if (isSelf) {
            val dialog: StrandSingleButDialog = StrandSingleButDialog(context)
            dialog.setMessage("主播无法给自己送礼")
            dialog.setCloseText("关闭")
            dialog.show()
            return
        }

        val sendGuide = SendGiftGuideManager
        if (sendGuide.guideActive && sendGuide.currentStep == 4) {
            val fourStep = sendGuide.fourStepGuide
            fourStep?.dismiss(false)
        }
        if (showActivityType == stageRoomMode
            && imDisableGiftList.contains(mSelectedGift!!.id)
        ) {
            PromptUtils.showToast("该礼物仅支持在直播间送出")
            return
        }
        val giftNum = layoutBottom.giftCount

        val sendGiftBuilder = SendGiftBuilder()
        sendGiftBuilder.count = showActivityType
        if (showActivityType == stageRoomMode && isPPZhibo != true) { //指定用户发送
            if (!users.isNullOrEmpty()) {
                sendGiftBuilder.roomId = users[0].giftUserId
            }
        } else {
            sendGiftBuilder.roomId =
                if (LiveCommonData.isMobileRoom()) {
                    LiveCommonData.getOwnerId()
                } else {
                    LiveCommonData.getStarId()
                }
        }

        sendMultipleRoomGift(
            users,
            mSelectedGift!!,
            giftNum,
            roomType,
            sendGiftBuilder,
            object : RequestCallback<BaseResult> {
                override fun onRequestFailure(result: BaseResult?) {
                    if (sendGiftCompleteListener != null) {
                        sendGiftCompleteListener!!.onFailed()
                    }
                }

                override fun onRequestSuccess(result: BaseResult?) {
                    LogUtils.error("Gift", "发送礼物成功")
                    if (mSelectedGift != null && sendGiftCompleteListener != null) {
                        sendGiftCompleteListener!!.onSuccess(mSelectedGift!!, giftNum)
                    }
                }
            },
            isPPZhibo
        )
    }

    private fun sendRedPacket() {
        // Without a red-packet dialog the count is 0, so the "50个起送" toast shows.
        val redpacketCount = if (mSendRedPacketDialog != null) {
            mSendRedPacketDialog?.redpacketCount ?: 0
        } else {
            0
        }
        // Fewer than 50 packets is refused. For example, 30 shows the toast and 60 sends, unless a
        // red packet is already showing. The dialog count is reset to 0 in every case.
        if (redpacketCount < 50) {
            PromptUtils.showToast("红包礼物50个起送")
        } else {
            if (!RedPacketView.isPacketShowing()) {
                GiftUtils.sendGiftAndNotify(
                    context,
                    mSelectedGift,
                    redpacketCount,
                    mSendRedPacketDialog!!.redpacketType,
                    mSendRedPacketDialog!!.praiseRedPacketTarget,
                    null, onSendRedPacketListener
                )
            } else {
                PromptUtils.showToast("正在抢红包，请等待当前红包抢完后赠送！")
            }
        }
        mSendRedPacketDialog?.resetValue(0)
    }

    /**
     * Implemented by whoever needs the outcome of sendGift. onSuccess receives the gift and the
     * count that was sent.
     */
    interface SendGiftCompleteListener {
        fun onSuccess(
            gift: GiftListResult.Gift,
            giftCount: Long
        )

        fun onFailed()
    }

    /**
     * Replaces any earlier preset, so showAction binds exactly this one recipient.
     */
    fun setTempGiftUser(user: GiftUserInterface) {
        clearTempGiftUser()
        mTempSendUsers.add(user)
    }

    private fun resetModeWithRoomType() {
        // Keeps modeType equal to the current room type's mode. It runs from the roomType setter
        // and at the start of showAction's request path.
        modeType = roomType.modeType
    }

    /**
     * 直接显示第一个礼物的默认选择
     */
    private fun defaultSelectFirstPage() {
        // Selects gift 0 of the first tab with the default first-gift behaviour. It does nothing
        // before update() builds tabs or when that tab is empty.
        if (tabList.size > 0 && pageMap.size > 0) {
            pageMap[tabList[0]]?.let { gift ->
                if (gift.size > 0) {
                    setTabAndGift(gift[0])
                }
            }
        }
    }

    /**
     * 显示幸运礼物引导
     */
    private fun showLuckGiftGuide() {
        // Shows the lucky gift guide on the current page's web view when the guide manager allows
        // it for currentTabName. Each guide step and the guide's end re-bind the description,
        // because bindGiftDesc hides the lucky board during steps one and two.
        val luckyManager = LuckGiftGuideManager
        if (luckyManager.shouldShowGuide(currentTabName)) {
            if (mPageViews.isNotEmpty()) {
                val pageView: RoomMultipleGiftPager = mPageViews[currentPagePosition]
                pageView.mWebView?.let {
                    luckyManager.stepListener = (object :  LuckGiftGuideManager.OnGuideStepListener {
                        override fun onStepShow(step: Int) {
                            mSelectedGift?.let {
                                bindGiftDesc(it)
                            }
                        }

                        override fun onGuideEnd() {
                            mSelectedGift?.let {
                                bindGiftDesc(it)
                            }
                        }
                    })
                    luckyManager.showGuildOneStep(
                        ActivityManager.getActivity(context),
                        it, luckyGiftDescBoard, rootLayout
                    )
                }
            }
        }
    }

    private fun checkNewUserTask() {
        // Looks up the new-user entry info under this dialog's tag. CheckNewUserTaskCallback
        // receives the result with this dialog.
        fetchNewUserEnterInfo(TAG, 0, CheckNewUserTaskCallback(this))
    }
}
