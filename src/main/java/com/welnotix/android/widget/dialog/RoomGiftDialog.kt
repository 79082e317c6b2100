/*
 * Shows a bottom-anchored gift picker for a live room. The cached gift list is split into named
 * tabs, each shown as a grid page in a ViewPager with a matching tab strip, and tapping a gift
 * makes it current in every tab adapter and binds it to the bottom bar, the progress bar and the
 * description panel. In the constructor and in each show, the server gift token is compared with
 * the cached one to choose between rebuilding from the cached list through update and fetching a
 * new list with requestGiftInfo. Send clicks, refreshes, room changes and dismiss requests arrive
 * as DataChangeNotification issues handled in onDataChanged, while user-info and bag results
 * arrive through registered commands. The dots on the "背包" and "特权" tabs come from cached new-gift
 * maps, which are marked looked when those tabs are viewed or when the dialog is dismissed on
 * them.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.welnotix.android.activity.mobile.room.view.RoomGiftBottomLayout
import com.welnotix.android.activity.mobile.room.view.RoomGiftExpProgressBar
import com.welnotix.android.activity.mobile.room.view.RoomLongClickSendGiftView
import com.welnotix.android.activity.mobile.room.view.marginEnd
import com.welnotix.android.activity.mobile.room.view.topOffset
import com.welnotix.android.adapter.RoomGiftAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.To
import com.welnotix.android.cloudapi.result.GiftListResult.Gift
import com.welnotix.android.cloudapi.result.PayMoneyBean
import com.welnotix.android.cloudapi.result.RoomGiftListResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV3Service
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.GiftTokenResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.utils.GiftUtils
import com.welnotix.android.utils.OnCheckGiftSendListener
import com.welnotix.android.utils.TypeViewData
import com.welnotix.android.utils.buildBagTypeViewData
import com.welnotix.android.utils.buildTabViewData
import com.welnotix.android.utils.checkGiftSendability
import com.welnotix.android.utils.fillGiftTabsPage
import com.welnotix.android.utils.getActivityName
import com.welnotix.android.utils.isInRedPacketGiftList
import com.welnotix.android.utils.recordRecentSentGift
import com.welnotix.android.utils.requestCatGiftToken2
import com.welnotix.android.utils.requestRedPacketGifts
import com.welnotix.android.utils.sendSingleGift
import com.welnotix.android.widget.common.ScrollableTabGroup
import com.welnotix.android.widget.live.H5JsActivityComWindow
import com.welnotix.android.widget.live.game.redpacket.RedPacketView
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.welnotix.android.widget.shape.SharpRelativeLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R
import com.xujiaji.happybubble.BubbleDialog
import com.xujiaji.happybubble.BubbleLayout

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Built on BaseDialog with this layout, two -1 size arguments and bottom gravity. It is its own
 * observer for DataChangeNotification issues and its own click listener for the root layout.
 */
class RoomGiftDialog(context: Context?) : BaseDialog(
    context,
    R.layout.room_gift_dialog,
    -1,
    -1,
    Gravity.BOTTOM
), OnDataChangeObserver, View.OnClickListener {
    /**
     * Receives the outcome of checkGiftToken. Each token request calls at most one method: failure
     * calls onGetTokenFailed, and a success with a token calls one of the other two. A success
     * with a null result or an empty token calls none.
     */
    interface OnCheckGiftRefreshListener {
        /**
         * different is true when the server token differs from the cached one and false when the
         * two are equal.
         */
        fun onTokenDifferent(different: Boolean)

        /**
         * Called when the token request ends in onRequestFailure.
         */
        fun onGetTokenFailed()

        /**
         * Called when no token is cached yet. The server token is saved to the cache right after
         * this call.
         */
        fun onOldTokenNull()
    }

    /**
     * Tag set on the token and gift-list requests built here, so onDestory can cancel them
     * together through RetrofitManager.unregister.
     */
    val TAG: String = RoomGiftDialog::class.java.simpleName
    /**
     * Created on first use by addBottomTodialog and reused after that. A send click dismisses it
     * if it is showing.
     */
    private var mRoomEditBottomDialog: RoomEditBottomDialog? = null

    /**
     * Bubble popup for long-press sends. longClickToShowBubble creates it once and reuses it.
     */
    var bubbleDialog: BubbleDialog? = null
    /**
     * Content shown inside the bubble popup. It is built in init with the root layout's context.
     */
    lateinit var roomLongClickSendGiftView: RoomLongClickSendGiftView

    /**
     * Column count of each tab's staggered grid. Only update reads it while building pages, so a
     * change takes effect on the next update.
     */
    var spanCount: Int = 5
    private var mAdapter: GiftViewPageAdapter? = null
    /**
     * Tab names in display order, filled by fillGiftTabsPage. Index i matches page i of the
     * ViewPager and title i of the tab group.
     */
    private val tabList: MutableList<String?> = CopyOnWriteArrayList<String?>()
    /**
     * Items for each tab name. It is cleared and refilled together with tabList.
     */
    private val pageMap = ConcurrentHashMap<String?, MutableList<TypeViewData>?>()
    /**
     * Tab ids filled by fillGiftTabsPage alongside tabList and passed to the tab group with
     * setIds.
     */
    private val idList: MutableList<String?> = CopyOnWriteArrayList<String?>()

    /**
     * Set when the "背包" page is selected during this showing. dismiss then marks every new-gift
     * record looked and resets both flags.
     */
    var haveChooseBag: Boolean = false
    /**
     * Same role as haveChooseBag, but for the "特权" page and the unlock records.
     */
    var haveChooseTequan: Boolean = false

    /**
     * When false, the next showAction resets page data with selected = true, which keeps the gift
     * chosen by selectGiftWhenShow. showAction sets it back to true at its end.
     */
    private var isShowReset: Boolean = true

    /**
     * Told to hide the combo when the dialog shows and when sendGift has no gift, and told of each
     * send click that passes the sendability check.
     */
    var comBoListener: OnComboListener? = null
    /**
     * Records whether the last send issue was the long-click one. sendGift shows its success toast
     * only in that case.
     */
    private var isLongClick: Boolean = false

    /**
     * H5 window opened from a gift's description link. It is kept together with mActivityH5Link,
     * so a tap on the same link reuses the window instead of building a new one.
     */
    private var mActivityH5Windows: H5JsActivityComWindow? = null
    private var mActivityH5Link: String? = null
    /**
     * Kept so that update can remove the previous page listener before adding a new one. Without
     * this, every rebuild would stack one more listener on the pager.
     */
    private var mPageChangeListener: ViewPager.OnPageChangeListener? = null
    /**
     * Last red-packet dialog. Its count, type and target feed sendRedPacket, and its count decides
     * whether selecting a red-packet gift opens a new one.
     */
    private var mSendRedPacketDialog: SendRedPacketDialog? = null
    /**
     * Recipient of sends. It starts as the room owner and is set back to the owner after a room
     * scroll.
     */
    lateinit var mSendTo: To
    /**
     * The gift that is currently chosen, or null. Every send path checks for it or requires it.
     */
    private var mSelectedGift: Gift? = null
    /**
     * Last selected page index, restored by checkCurrentTabIndex after a rebuild. It starts at 1,
     * which is also the fallback page.
     */
    private var mCurrentCheckTabIndex = 1
    /**
     * One pool shared by all tab recyclers, so item views can be reused across pages.
     */
    private lateinit var recyclerViewPool: RecyclerView.RecycledViewPool
    /**
     * Adapter for each tab name. It is a LinkedHashMap, so iteration follows the order in which
     * update inserted the tabs.
     */
    private lateinit var recyclerAdapters: MutableMap<String?, RoomGiftAdapter?>

    /**
     * Link to the combo control outside this dialog: showCombo toggles it, and clickGiftButton
     * reports a send click that passed the check.
     */
    interface OnComboListener {
        fun showCombo(show: Boolean)

        fun clickGiftButton()
    }

    /**
     * Restores the saved page when it is still inside the tab range, and otherwise falls back to
     * page 1. For example, a saved index of 4 with 3 tabs opens page 1, and a saved index of 2
     * with 3 tabs opens page 2.
     */
    private fun checkCurrentTabIndex() {
        val count = tabList.size
        if (this.mCurrentCheckTabIndex < 0 || count <= this.mCurrentCheckTabIndex) {
            (findViewById(R.id.viewPager) as ViewPager).setCurrentItem(1, false)
        } else {
            (findViewById(R.id.viewPager) as ViewPager).setCurrentItem(this.mCurrentCheckTabIndex, false)
        }
    }

    // Compares the server gift token with the cached one to decide whether the gift list must be reloaded.
    private fun checkGiftToken(listener: OnCheckGiftRefreshListener?) {
        // The token comes from the V2 service and is requested with retry(3) before
        // onRequestFailure reports a failure.
        val service = RetrofitManager.getApiService<ApiV2Service>(APIConfig.getCryoliteBaseUrl(), ApiV2Service::class.java)
        val call = service.requestCatGiftToken()
        call
            .setTag(TAG)
            .setClass(GiftTokenResult::class.java)
            .retry(3)
            .enqueue(object : RequestCallback<GiftTokenResult> {
                override fun onRequestFailure(result: GiftTokenResult?) {
                    if (null != listener) {
                        listener.onGetTokenFailed()
                    }
                }

                override fun onRequestSuccess(result: GiftTokenResult?) {
                    // A null result or an empty token calls no listener method and leaves the
                    // cached token unchanged.
                    if (null != result && !TextUtils.isEmpty(result.getToken())) {
                        val local = Cache.getRoomGiftToken()
                        if (null == local) {
                            if (null != listener) {
                                listener.onOldTokenNull()
                            }
                        } else if (result.getToken() != local.getToken()) {
                            if (null != listener) {
                                listener.onTokenDifferent(true)
                            }
                        } else {
                            if (null != listener) {
                                listener.onTokenDifferent(false)
                            }
                        }
                        // Saved after the comparison, so the next check compares against this
                        // server token.
                        Cache.saveRoomGiftToken(result)
                    }
                }
            })
    }

    /**
     * Marks every cached new-gift record as looked, which removes the reason for the "背包" dot. The
     * map is saved back even when it was null.
     */
    private fun clearNewGiftTipRecord() {
        val newGiftMap = Cache.getNewGetGift()
        if (newGiftMap != null) {
            for (entry in newGiftMap.entries) {
                // Every value must be non-null, because !! throws on a null one.
                entry.value!!.setHasLooked(true)
            }
        }
        Cache.saveNewGetGift(newGiftMap)
    }

    /**
     * Marks every cached unlock record as looked, which removes the reason for the "特权" dot. The
     * map is saved back even when it was null.
     */
    private fun clearNewUnLockGiftTipRecord() {
        val unlockGiftMap = Cache.getNewUnlockGift()
        if (unlockGiftMap != null) {
            for (entry in unlockGiftMap.entries) {
                entry.value!!.setHasLooked(true)
            }
        }
        Cache.saveNewUnlockGift(unlockGiftMap)
    }

    /**
     * Fetches the gift list from the V3 service, caches it and rebuilds the pages through update.
     * callBack is told the raw outcome after the rebuild. showInitPage and ifSelectGift are passed
     * straight to update, and requestGiftToken decides whether requestCatGiftToken2 also runs.
     */
    fun requestGiftInfo(
        showInitPage: Boolean = true,
        requestGiftToken: Boolean = true,
        ifSelectGift: Boolean = false,
        callBack: RequestCallback<RoomGiftListResult?>? = null
    ) {
        val service = RetrofitManager.getApiService<ApiV3Service>(APIConfig.getCryoliteApiV3Url(), ApiV3Service::class.java)
        val call = service.requestCatGifts()
        call
            .setTag(TAG)
            .retry(3)
            .enqueue(object : RequestCallback<RoomGiftListResult> {
                override fun onRequestSuccess(result: RoomGiftListResult?) {
                    // A null result still reaches callBack, but it does not touch the cache or the
                    // pages.
                    if (null != result) {
                        Cache.saveRoomGiftList(result)
                        if (requestGiftToken) {
                            // Callers pass false right after checkGiftToken has saved a fresh
                            // token, and true when no token was cached.
                            requestCatGiftToken2()
                        }
                        update(showInitPage, ifSelectGift)
                    }
                    if (null != callBack) {
                        callBack.onRequestSuccess(result)
                    }
                }

                // Falls back to whatever list is cached. If none is cached, nothing is rebuilt.
                override fun onRequestFailure(result: RoomGiftListResult?) {
                    if (null != Cache.getRoomGiftList()) {
                        update(showInitPage, ifSelectGift)
                    }
                    if (null != callBack) {
                        callBack.onRequestFailure(result)
                    }
                }
            })
    }

    /**
     * The gift list most recently read from the cache by update or resetAllPageData, or null when
     * none was cached.
     */
    var result: RoomGiftListResult? = null

    /**
     * Sets up the window, registers the observers and commands, and starts the first token check.
     * That check builds the pages either from the cache or from a fresh request.
     */
    init {
        window?.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog)
        // No dimming behind the bottom sheet.
        window?.attributes?.dimAmount = 0.0f
        // Keeps the dialog's layout from being resized when a soft keyboard opens.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        window?.addFlags(264)
        setCancelable(true)
        recyclerViewPool = RecyclerView.RecycledViewPool()
        recyclerAdapters = LinkedHashMap<String?, RoomGiftAdapter?>()

        mSendTo = To()
        mSendTo.setId(LiveCommonData.getOwnerId())

        // Each issue key registered below is routed to onDataChanged, and onDestory removes this
        // observer.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GIFT_LIST_DIALOG_NOTIFY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.SEND_GIFT_COMPLETED, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GIFT_REQUEST_FOCUS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SEND_RED_PACKET, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_GIFT_SEND_CLICK, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CHANGE_BOTTOM_EDITSELF, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.USER_UPGRADE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SEND_RED_PACKET, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_GIFT_SEND_LONG_CLICK, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_DISMISS_ROOM_GIFT_DIALOG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_BAG_GIFT_NOTENOUGH, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GIFT_REFRESH, this)

        // Hides the combo every time the dialog becomes visible.
        this.setOnShowListener(DialogInterface.OnShowListener {
            if (comBoListener != null) {
                comBoListener!!.showCombo(false)
            }
        })

        (findViewById(R.id.rootLayout) as RelativeLayout).setOnClickListener(this)

        (findViewById(R.id.roomGiftBottomLayout) as RoomGiftBottomLayout).onCountChangedListener = (object :
            RoomGiftBottomLayout.OnCountChangedListener {
            // Keeps the progress bar in step with the chosen count for the selected gift.
            override fun onCountChange() {
                (findViewById(R.id.levelProgressBar) as RoomGiftExpProgressBar).showGiftProgress(
                    mSelectedGift,
                    (findViewById(R.id.roomGiftBottomLayout) as RoomGiftBottomLayout).getGiftCount()
                )
            }
        })

        roomLongClickSendGiftView = RoomLongClickSendGiftView((findViewById(R.id.rootLayout) as RelativeLayout).context)

        // If the token request fails or the token is unchanged, the pages are rebuilt from the
        // cache. A missing cached token fetches the list and also runs requestCatGiftToken2, and a
        // changed token fetches the list without it. update(true, true) opens page 1 and reselects
        // mSelectedGift if one is set.
        checkGiftToken(object : OnCheckGiftRefreshListener {
            override fun onGetTokenFailed() {
                update(true, true)
            }

            override fun onOldTokenNull() {
                requestGiftInfo(true, true)
            }

            override fun onTokenDifferent(different: Boolean) {
                if (different) {
                    requestGiftInfo(true, false)
                } else {
                    update(true, true)
                }
            }
        })

        // Registers methods by their name strings, so these strings must keep matching the public
        // methods onRequestUserInfoSuccess and onRequestBagInfoSuccess.
        CommandMapBuilder.create(this)
            .add(CommandID.REQUEST_USER_INFO_SUCCESS, "onRequestUserInfoSuccess")
            .add(CommandID.REQUEST_BAG_GIFTS_SUCCESS, "onRequestBagInfoSuccess")
            .register()
    }

    /**
     * Sends the selected gift as a red packet, using the count, type and target from the
     * red-packet dialog. Afterwards the dialog's count is reset to 0, whether or not the send went
     * ahead.
     */
    private fun sendRedPacket() {
        val packetCount = if (null != this.mSendRedPacketDialog)
            this.mSendRedPacketDialog!!.redpacketCount
        else
            0

        // Counts below 50 are refused, including the 0 used when no red-packet dialog exists. So
        // the !! calls below only run when a dialog is present.
        if (packetCount < 50) {
            PromptUtils.showToast("红包礼物50个起送")
        } else {
            // While a red packet is showing, a new one is refused with a toast.
            if (!RedPacketView.isPacketShowing()) {
                GiftUtils.sendGiftFromDialog(
                    this,
                    this.mSelectedGift,
                    packetCount,
                    this.mSendRedPacketDialog!!.redpacketType,
                    this.mSendRedPacketDialog!!.praiseRedPacketTarget,
                    null
                )
            } else {
                PromptUtils.showToast("正在抢红包，请等待当前红包抢完后赠送！")
            }
        }
        if (null != this.mSendRedPacketDialog) {
            this.mSendRedPacketDialog!!.resetValue(0)
        }
    }

    /**
     * Makes the gift current everywhere: the progress bar, the description panel, the bottom
     * layout and every tab adapter, so the gift shows as checked on whichever page holds it.
     * scrollToPosition is passed on to each adapter.
     */
    private fun setSelectGift(selectedGift: Gift, scrollToPosition: Boolean = false) {
        this.mSelectedGift = selectedGift
        (findViewById(R.id.levelProgressBar) as RoomGiftExpProgressBar).showGiftProgress(
            this.mSelectedGift,
            (findViewById(R.id.roomGiftBottomLayout) as RoomGiftBottomLayout).getGiftCount()
        )
        bindGiftDesc(selectedGift)
        (findViewById(R.id.roomGiftBottomLayout) as RoomGiftBottomLayout).bindGift(this.mSelectedGift)
        for (entry in recyclerAdapters.entries) {
            val adapter = entry.value
            adapter!!.selectGift(selectedGift, scrollToPosition)
        }
        // Hides the bag-offline popup once a gift is picked.
        val view = findViewById(R.id.bagGiftOfflinePop) as SharpRelativeLayout?
        view?.setVisibility(View.GONE)

        // A red-packet gift opens the count dialog unless a dialog already exists with a nonzero
        // count. So reselecting the gift keeps an amount that was already entered.
        if (isInRedPacketGiftList(this.mSelectedGift)) {
            if (null == this.mSendRedPacketDialog || (null != this.mSendRedPacketDialog && this.mSendRedPacketDialog!!.redpacketCount == 0)) {
                showRedPacketDialog()
            }
        }
    }

    /**
     * Clears the choice in the bottom layout and hides the description panel. The adapters keep
     * their own check state, so callers reset it themselves, as the item-click handler does.
     */
    private fun setUnSelectGift() {
        this.mSelectedGift = null
        (findViewById(R.id.roomGiftBottomLayout) as RoomGiftBottomLayout).bindGift(this.mSelectedGift)
        val view = findViewById(R.id.layoutDesc) as FrameLayout
        view.setVisibility(View.GONE)
    }

    /**
     * Prepares the dialog each time it is shown. It can rebuild the page items, then updates the
     * recipient label and the "特权" dot, requests fresh user and bag data (whose results refresh
     * the bag dot and items), and shows the daily bag-offline popup.
     */
    fun showAction(resetPage: Boolean = true) {
        if (resetPage) {
            // When isShowReset is true this passes false, which clears the selection and opens
            // page 1. After selectGiftWhenShow it passes true, which keeps the chosen gift and
            // opens its tab.
            resetAllPageData(!this.isShowReset)
        }
        setSelectedMessageFrom(mSendTo)
        checkTeQuanRedTip()
        (findViewById(R.id.roomGiftBottomLayout) as RoomGiftBottomLayout).resetMarqueeCheck()
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_INFO))
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_BAG_GIFTS))

        // The red-packet gift list is requested only while none is held.
        if (GiftUtils.getRedPacketListResult() == null) {
            requestRedPacketGifts()
        }
        val isBagOffline =
            Preferences.getBoolean("HAS_BAG_OFFLINE_GIFT" + UserUtils.getUserId(), false)
        val showTime =
            Preferences.getLong("SHOWTIME_BAG_NEW_GIFT_POP" + UserUtils.getUserId(), 0L)
        // The popup appears at most once per calendar day for each user. The time it was shown is
        // stored under a user-keyed preference and checked with isToday.
        if (isBagOffline && !TimeUtils.isToday(showTime)) {
            val view = findViewById(R.id.bagGiftOfflinePop) as SharpRelativeLayout?
            view?.setVisibility(View.VISIBLE)
            // The time is stored with commit before the popup hides itself 3000 ms later.
            Preferences.getEditor().putLong(
                "SHOWTIME_BAG_NEW_GIFT_POP" + UserUtils.getUserId(),
                System.currentTimeMillis()
            ).commit()

            (findViewById(R.id.scrollableTabGroup) as ScrollableTabGroup).postDelayed(Runnable {
                    val view = findViewById(R.id.bagGiftOfflinePop) as SharpRelativeLayout?
                    view?.setVisibility(View.GONE)
                }, 3000)
        }
        // Restores the default reset for the next show.
        this.isShowReset = true
    }

    /**
     * A new red-packet dialog is built on each call, priced with the selected gift's coin price.
     * With no selected gift, nothing happens.
     */
    private fun showRedPacketDialog() {
        if (this.mSelectedGift == null) {
            return
        }
        this.mSendRedPacketDialog =
            SendRedPacketDialog(this.context, this.mSelectedGift!!.getCoinPrice())
        this.mSendRedPacketDialog!!.show()
    }

    /**
     * Passes the bottom layout to the edit dialog and shows it. The edit dialog is created once
     * and reused on later calls.
     */
    fun addBottomTodialog() {
        if (this.mRoomEditBottomDialog == null) {
            this.mRoomEditBottomDialog = RoomEditBottomDialog(this.context)
        }
        if (null != this.mRoomEditBottomDialog) {
            this.mRoomEditBottomDialog!!.addBottomToDialog(findViewById(R.id.roomGiftBottomLayout))
        }
        if (this.mRoomEditBottomDialog != null) {
            this.mRoomEditBottomDialog!!.show()
        }
    }

    /**
     * Shows the description panel only for gifts that have a description, loading its icon,
     * background, name and text. When the gift also has a link, tapping the panel opens that link
     * in an H5 window.
     */
    fun bindGiftDesc(selectedGift: Gift) {
        if (TextUtils.isEmpty(selectedGift.getDescription())) {
            val view = findViewById(R.id.layoutDesc) as FrameLayout?
            view?.setVisibility(View.GONE)
        } else {
            val view = findViewById(R.id.layoutDesc) as FrameLayout?
            view?.setVisibility(View.VISIBLE)
            ImageUtils.loadUrlWithMaxSize(
                findViewById(R.id.ivDesc) as ImageView?,
                selectedGift.getDesc_icon(),
                R.drawable.gift_desc_gift_place
            )
            ImageUtils.loadUrlAnimated(
                findViewById(R.id.bgDesc) as ImageView?, selectedGift.getDesc_bg_img(),
                Int.MAX_VALUE, Int.MAX_VALUE, R.drawable.room_giftdescri_bg
            )

            val tvDescName = findViewById(R.id.tvDescName) as TextView?
            tvDescName?.setText(selectedGift.getName() + ":")
            val tvDescContent = findViewById(R.id.tvDescContent) as TextView?
            tvDescContent?.setText(selectedGift.getDescription())
            // Without a link, the panel's click listener is removed. This way a panel that was
            // bound to a linked gift no longer opens the old page.
            if (!TextUtils.isEmpty(selectedGift.getDesc_link())) {
                val layoutLink = findViewById(R.id.layoutLink) as LinearLayout?
                layoutLink?.setVisibility(View.VISIBLE)

                (findViewById(R.id.layoutDesc) as FrameLayout).setOnClickListener(object :
                    View.OnClickListener {
                    @SensorsDataInstrumented
                    override fun onClick(view: View?) {
                        // The H5 window is created on first tap, for the link of the gift selected
                        // then, and reused on later taps while the link stays the same.
                        if (mActivityH5Windows == null || mActivityH5Link != selectedGift.getDesc_link()) {
                            mActivityH5Windows?.destroyWebView()
                            mActivityH5Link = selectedGift.getDesc_link()
                            mActivityH5Windows =
                                H5JsActivityComWindow(this@RoomGiftDialog.context, selectedGift.getDesc_link())
                            mActivityH5Windows?.makeTransparent()
                            mActivityH5Windows?.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                            mActivityH5Windows?.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                            mActivityH5Windows?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            mActivityH5Windows?.setShowLoadingPrompt(true)
                        }
                        if (mActivityH5Windows != null) {
                            // Shown over the activity's decor view at the bottom, with zero
                            // offsets.
                            mActivityH5Windows!!.showAtLocation(
                                ActivityManager.getActivity(this@RoomGiftDialog.context).getWindow().getDecorView(),
                                Gravity.BOTTOM,
                                0,
                                0
                            )
                        }

                        // After the H5 window is shown, this dialog dismisses itself.
                        mActivityH5Windows?.onCleanup()
                        this@RoomGiftDialog.dismiss()
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    }
                })
            } else {
                val layoutLink = findViewById(R.id.layoutLink) as LinearLayout?
                layoutLink?.setVisibility(View.GONE)
                val layoutDesc = findViewById(R.id.layoutDesc) as FrameLayout?
                layoutDesc?.setOnClickListener(null)
            }
        }
    }

    /**
     * Shrinks the gift board and the pager when 351dp + 34dp does not fit in the height left after
     * topOffset and the video area (screen ratio × screen width). Both heights lose the overflow
     * plus marginEnd. For example, 1155px needed, 1000px free and marginEnd 20 give 175, so a
     * 1053px board becomes 878 and a 792px pager becomes 617.
     */
    fun changedGiftBoardSizeByScreen() {
        val screenSize = LiveCommonData.resolveScreen()
        val heightScreen =
            DisplayUtils.getScreenHeight() - topOffset - screenSize.getRatio() * DisplayUtils.getScreenWidth()


        val heightGiftBoard = (DisplayUtils.dpToPx(351) + DisplayUtils.dpToPx(34).toDouble())

        if (heightGiftBoard > heightScreen) {
            val mRightMarginPx = heightGiftBoard - heightScreen + marginEnd

            val mRelativeLayoutParams =
                (findViewById(R.id.LayoutGiftBoard) as RelativeLayout).getLayoutParams()
            val mViewPagerParams =
                (findViewById(R.id.viewPager) as ViewPager).getLayoutParams()

            mRelativeLayoutParams.height = (DisplayUtils.dpToPx(351) - mRightMarginPx).toInt()
            mViewPagerParams.height = (DisplayUtils.dpToPx(264) - mRightMarginPx).toInt()
            (findViewById(R.id.LayoutGiftBoard) as RelativeLayout)
                .setLayoutParams(mRelativeLayoutParams)
            (findViewById(R.id.viewPager) as ViewPager)
                .setLayoutParams(mViewPagerParams)
        }
    }

    /**
     * Shows the dot on the "背包" tab when any new-gift record has not been looked at, and hides it
     * otherwise. The check is posted to the tab group, so it runs on a later pass of the UI
     * thread.
     */
    fun checkBagRedTip() {
        val scrollableTabGroup =
            findViewById(R.id.scrollableTabGroup) as ScrollableTabGroup?
        if (scrollableTabGroup != null) {
            scrollableTabGroup.post(Runnable {
                    val newGiftMap = Cache.getNewGetGift()
                    var newGift: Boolean = false
                    if (newGiftMap != null) {
                        for (entry in newGiftMap.entries) {
                            val value = entry.value
                            if (!value!!.isHasLooked()) {
                                newGift = true
                            }
                        }
                    }
                    if (newGift) {
                        val view = findViewById(R.id.scrollableTabGroup) as ScrollableTabGroup?
                        view?.showDot(findTabIndexByName("背包"))
                    } else {
                        val view = findViewById(R.id.scrollableTabGroup) as ScrollableTabGroup?
                        view?.hideDot(findTabIndexByName("背包"))
                    }
                })
        }
    }

    /**
     * Shows the dot on the "特权" tab when any unlock record has not been looked at, and hides it
     * otherwise. It is posted like checkBagRedTip.
     */
    fun checkTeQuanRedTip() {
        val scrollableTabGroup =
            findViewById(R.id.scrollableTabGroup) as ScrollableTabGroup?
        if (scrollableTabGroup != null) {
            scrollableTabGroup.post(Runnable {
                    val unlockGiftMap = Cache.getNewUnlockGift()
                    var newUnlockGift: Boolean = false
                    if (unlockGiftMap != null) {
                        for (entry in unlockGiftMap.entries) {
                            val value = entry.value
                            if (!value!!.isHasLooked()) {
                                newUnlockGift = true
                            }
                        }
                    }
                    if (newUnlockGift) {
                        val view = findViewById(R.id.scrollableTabGroup) as ScrollableTabGroup?
                        view?.showDot(findTabIndexByName("特权"))
                    } else {
                        val view = findViewById(R.id.scrollableTabGroup) as ScrollableTabGroup?
                        view?.hideDot(findTabIndexByName("特权"))
                    }
                })
        }
    }

    /**
     * Resolves a color resource through the dialog context.
     */
    fun color(@ColorRes resId: Int): Int {
        return context.getResources().getColor(resId)
    }

    /**
     * Resolves a dimension in pixels, truncated to an Int.
     */
    fun dimen(@DimenRes resId: Int): Int {
        return context.getResources().getDimension(resId).toInt()
    }

    /**
     * After the base dismiss, announces ISSUE_ROOMGIFT_DISMISS, drops pending work on the tab
     * group's handler and hides the popup. It then clears the records for a tab the user saw:
     * either that tab was selected during this showing or it is the page open now.
     */
    override fun dismiss() {
        super.dismiss()
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOMGIFT_DISMISS)

        // The open page is read here to decide which records to clear, even when its tab was never
        // selected through the page listener.
        val index = (findViewById(R.id.viewPager) as ViewPager).getCurrentItem()
        val scrollableTabGroup =
            findViewById(R.id.scrollableTabGroup) as ScrollableTabGroup?
        if (scrollableTabGroup != null) {
            val handler = scrollableTabGroup.getHandler()
            // A null token removes all pending callbacks and messages on that handler.
            handler?.removeCallbacksAndMessages(null)
        }
        val view = findViewById(R.id.bagGiftOfflinePop) as SharpRelativeLayout?
        view?.setVisibility(View.GONE)
        if (!haveChooseBag) {
            if (null != this.mAdapter && this.mAdapter!!.getPageTitle(index) == "背包") {
                clearNewGiftTipRecord()
            }
        } else {
            clearNewGiftTipRecord()
        }
        if (!haveChooseTequan) {
            if (null != this.mAdapter && this.mAdapter!!.getPageTitle(index) == "特权") {
                clearNewUnLockGiftTipRecord()
            }
        } else {
            clearNewUnLockGiftTipRecord()
        }
        // Both flags are reset so the next showing starts unmarked.
        haveChooseTequan = false
        haveChooseBag = false
    }

    /**
     * Linear scan that keeps the last match. It returns 0 when the name is absent, so a dot for a
     * missing tab is shown on or hidden from tab 0.
     */
    fun findTabIndexByName(tabName: String): Int {
        var tabIndex = 0
        for ((index, name) in tabList.withIndex()) {
            if (tabName == name) {
                tabIndex = index
            }
        }
        return tabIndex
    }

    /**
     * Shows the long-press send view in a bubble anchored to the pressed item. The bubble and its
     * layout are created once, and each call clears the view's selection and adds it as content
     * again.
     */
    fun longClickToShowBubble(view: RoomLongClickSendGiftView, clickView: View) {
        if (this.bubbleDialog == null) {
            this.bubbleDialog = BubbleDialog(ActivityManager.getActivity(this.context))
            (LayoutInflater.from(this.context)
                .inflate(R.layout.gift_bubble, null) as BubbleLayout)
                .also { this.bubbleDialog?.setBubbleLayout(it) }
            // No dimming behind the bubble.
            bubbleDialog?.getWindow()?.setDimAmount(0f)
        }
        view.clearSelection()
        if (this.bubbleDialog != null) {
            this.bubbleDialog!!.addContentView(view)
            this.bubbleDialog!!.setClickedView(clickView)
            this.bubbleDialog!!.setPosition(
                BubbleDialog.Position.BOTTOM,
                BubbleDialog.Position.TOP
            )
            // A screen-view event is reported each time the bubble is shown.
            SensorsUtils.currentInstance.reportScreenView("Atc070")

            this.bubbleDialog!!.show()
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // Only the root layout is registered with this listener, so a tap that reaches it closes
        // the dialog.
        if (v == findViewById<RelativeLayout>(R.id.rootLayout)) {
            this.dismiss()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Dispatcher for the registered issues. A null issue and any unlisted issue are ignored.
     */
    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        if (issue != null) {
            when (issue) {
                // Both send triggers close the edit and bubble dialogs, then check whether the
                // selected gift can go to mSendTo with the current count. Only a sendable result
                // calls clickGiftButton and dismisses. The send itself is not made here.
                IssueKey.ISSUE_ROOM_GIFT_SEND_CLICK, IssueKey.ISSUE_ROOM_GIFT_SEND_LONG_CLICK -> {
                    this.isLongClick = (issue == IssueKey.ISSUE_ROOM_GIFT_SEND_LONG_CLICK)

                    if (null != this.mRoomEditBottomDialog && this.mRoomEditBottomDialog!!.isShowing) {
                        this.mRoomEditBottomDialog!!.dismiss()
                    }
                    if (null != this.bubbleDialog && this.bubbleDialog!!.isShowing) {
                        this.bubbleDialog!!.dismiss()
                    }
                    if (this.mSelectedGift == null) {
                        PromptUtils.showToast(R.string.pls_choose_gift)
                    } else {
                        onlyCheckCanSendGift(object : OnCheckGiftSendListener {
                            override fun onNoEnoughMoney(needMoney: Double) {
                                // The needed amount is truncated to a whole number for the pay
                                // dialog, so 12.7 becomes 12. This issue also makes this dialog
                                // dismiss itself through the case further down.
                                DataChangeNotification.getInstance().notifyDataChanged(
                                    IssueKey.ISSUE_SHOW_LIVE_PAY_DLG,
                                    PayMoneyBean(
                                        needMoney.toLong()
                                    )
                                )
                            }

                            override fun onNoEnoughBagCount() {
                                PromptUtils.showToast(R.string.bag_gift_not_enough)
                                dismiss()
                            }

                            override fun canSendGift(type: Int) {
                                if (null != comBoListener) {
                                    comBoListener!!.clickGiftButton()
                                }
                                dismiss()
                            }
                        })
                    }
                }

                IssueKey.ISSUE_SEND_RED_PACKET -> {
                    this.sendRedPacket()
                }

                // Rebuilds with the defaults: restores the saved page and does not reselect the
                // gift.
                IssueKey.ISSUE_GIFT_LIST_DIALOG_NOTIFY -> {
                    this.update()
                }

                IssueKey.ISSUE_CHANGE_BOTTOM_EDITSELF -> {
                    addBottomTodialog()
                }

                IssueKey.SEND_GIFT_COMPLETED -> {
                    recordRecentSentGift()
                }

                IssueKey.USER_UPGRADE -> {
                    // Refreshes items in place with the gift kept selected, then rechecks the "特权"
                    // dot.
                    resetAllPageData()
                    checkTeQuanRedTip()
                }

                IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM -> {
                    // Sends go to the new room's owner after a room switch. The recipient label is
                    // only updated on the next showAction.
                    this.mSendTo.setId(LiveCommonData.getOwnerId())
                }

                IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, IssueKey.ISSUE_OPEN_HIBRID_WINDOW, IssueKey.ISSUE_DISMISS_ROOM_GIFT_DIALOG -> {
                    this.dismiss()
                }

                IssueKey.ISSUE_BAG_GIFT_NOTENOUGH -> {
                    setUnSelectGift()
                }

                IssueKey.ISSUE_GIFT_REFRESH -> {
                    // A String payload equal to the cached token means nothing changed, so the
                    // refresh is skipped. Any other payload, including null, fetches the list
                    // again, keeps the current page and reselects the current gift.
                    if (null != data) {
                        val cacheToken = Cache.getRoomGiftToken()
                        if (data is String) {
                            if (data == (cacheToken?.getToken())) {
                                return
                            }
                        }
                    }
                    requestGiftInfo(false, true, true)
                }

                else -> {
                }
            }
        }
    }

    /**
     * Cancels the tagged requests, releases each tab adapter and the shared pool, destroys the H5
     * web view and the bottom layout's activity window, and removes this dialog from the command
     * center and from DataChangeNotification.
     */
    fun onDestory() {
        RetrofitManager.unregister(TAG)

        for (entry in recyclerAdapters.entries) {
            val adapter = entry.value
            adapter!!.release()
        }
        recyclerAdapters.clear()
        recyclerViewPool.clear()

        if (this.mActivityH5Windows != null) {
            mActivityH5Windows!!.destroyWebView()
        }
        (findViewById(R.id.roomGiftBottomLayout) as RoomGiftBottomLayout?)?.dismissActivityWindow()
        CommandCenter.getInstance().unregister(this)
        DataChangeNotification.getInstance().removeObserver(this)
    }

    /**
     * Called through REQUEST_BAG_GIFTS_SUCCESS. It refreshes the bag dot and rebuilds the "背包"
     * tab's items, passing the selected gift's id only when that gift belongs to the bag tab and 0
     * otherwise.
     */
    fun onRequestBagInfoSuccess() {
        checkBagRedTip()
        val adapter = recyclerAdapters.get("背包")
        val bagId: Long = if (this.mSelectedGift?.getTabName() == "背包") {
            this.mSelectedGift?.getId() ?: 0L
        } else {
            0L
        }
        val items = buildBagTypeViewData(bagId)
        // Before the first update has built the adapters, the items are built but not applied.
        if (null != adapter) {
            adapter.updateItems(items)
        }
    }

    /**
     * Called through REQUEST_USER_INFO_SUCCESS. For a logged-in user it runs updateLemonNum on the
     * bottom layout and redraws the progress for the current gift and count.
     */
    fun onRequestUserInfoSuccess() {
        if (UserUtils.isLoggedIn()) {
            (findViewById(R.id.roomGiftBottomLayout) as RoomGiftBottomLayout).updateLemonNum()
            (findViewById(R.id.levelProgressBar) as RoomGiftExpProgressBar).showGiftProgress(
                this.mSelectedGift,
                (findViewById(R.id.roomGiftBottomLayout) as RoomGiftBottomLayout).getGiftCount()
            )
        }
    }

    /**
     * Precondition: mSelectedGift is non-null, because !! throws otherwise. This is why the
     * send-click case checks it first.
     */
    fun onlyCheckCanSendGift(listener: OnCheckGiftSendListener) {
        val giftCount = (findViewById(R.id.roomGiftBottomLayout) as RoomGiftBottomLayout).getGiftCount()
        checkGiftSendability(mSendTo.getId(), this.mSelectedGift!!, giftCount, listener)
    }

    /**
     * Refills the items of the existing tab adapters from the cached list without rebuilding the
     * pages, and skips any tab that has no adapter. With selected, the current gift is reselected
     * and its tab opened. Without it, page 1 is opened and the selection cleared, once for each
     * tab that has items.
     */
    fun resetAllPageData(selected: Boolean = true) {
        val data = Cache.getRoomGiftList()
        this.result = data
        if (null != data) {
            tabList.clear()
            pageMap.clear()
            fillGiftTabsPage(data, tabList, pageMap, idList)
            val tabCount = tabList.size
            for (i in 0..<tabCount) {
                val name = tabList.get(i)
                val list = pageMap.get(name)
                if (null != list) {
                    val adapter = recyclerAdapters.get(name)
                    // Adapters are looked up by tab name, so a tab that is new in the cache but
                    // absent from the last update gets no items here.
                    adapter?.updateItems(list)
                    if (selected) {
                        val selectedGift = this.mSelectedGift
                        if (selectedGift != null && selectedGift.getTabName() == name) {
                            setSelectGift(selectedGift)
                            (findViewById(R.id.viewPager) as ViewPager).setCurrentItem(
                                i,
                                false
                            )
                        }
                    } else {
                        (findViewById(R.id.viewPager) as ViewPager).setCurrentItem(
                            1,
                            false
                        )
                        setUnSelectGift()
                    }
                }
            }
        }
    }

    /**
     * Preselects a gift before show. Clearing isShowReset makes both the show-time refresh and
     * showAction keep this gift instead of resetting it.
     */
    fun selectGiftWhenShow(selectedGift: Gift) {
        this.isShowReset = false
        setSelectGift(selectedGift)
    }

    /**
     * Sends the selected gift with the current count to mSendTo. When the owner is the current
     * user and also the recipient, a single-button dialog is shown and the send stops. Failures
     * are silent here, and on success a custom toast appears only after a long-click send.
     */
    fun sendGift() {
        if (this.mSelectedGift == null) {
            if (comBoListener != null) {
                comBoListener!!.showCombo(false)
            }
            PromptUtils.showToast(R.string.pls_choose_gift)
        } else {
            if (LiveCommonData.getOwnerId() == UserUtils.getUserId()) {
                if (mSendTo.getId() == LiveCommonData.getOwnerId()) {
                    val mStrandSingleButDialog = StrandSingleButDialog(this.context)
                    mStrandSingleButDialog.setMessage("主播无法给自己送礼")
                    mStrandSingleButDialog.setCloseText("关闭")
                    mStrandSingleButDialog.show()
                    return
                }
            }
            // The count is read at send time from the bottom layout.
            val giftCount = (findViewById(R.id.roomGiftBottomLayout) as RoomGiftBottomLayout).getGiftCount()

            sendSingleGift(mSendTo.getId(), this.mSelectedGift!!, giftCount,
                object : RequestCallback<BaseResult?> {
                    override fun onRequestFailure(result: BaseResult?) {
                    }

                    override fun onRequestSuccess(result: BaseResult?) {
                        if (this@RoomGiftDialog.isLongClick) {
                            PromptUtils.showCustomToast(
                                LayoutInflater.from(this@RoomGiftDialog.context)
                                    .inflate(R.layout.gift_sendsuccess_toast, null),
                                0,
                                80,
                                0,
                                DisplayUtils.dpToPx(50)
                            )
                        }
                    }
                }
            )
        }
    }

    /**
     * Changes the recipient. The label shows a fixed owner text when the recipient is the room
     * owner and the recipient's nickname otherwise.
     */
    fun setSelectedMessageFrom(messageTo: To) {
        this.mSendTo = messageTo
        if (messageTo.getId() == LiveCommonData.getOwnerId()) {
            val tvSendName = findViewById(R.id.tvSendName) as TextView?
            tvSendName?.setText("主播")
        } else {
            val tvSendName = findViewById(R.id.tvSendName) as TextView?
            tvSendName?.setText(mSendTo.getNickName())
        }
    }

    /**
     * Shows first, then checks the token. An unchanged, missing or unavailable token goes straight
     * to showAction. A changed token fetches the list again and runs showAction(false) whether the
     * fetch succeeds or fails, because update has already rebuilt the pages by then.
     */
    override fun show() {
        super.show()
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOMGIFT_SHOW)
        checkGiftToken(object : OnCheckGiftRefreshListener {
            override fun onGetTokenFailed() {
                showAction()
            }

            override fun onOldTokenNull() {
                showAction()
            }

            override fun onTokenDifferent(different: Boolean) {
                if (different) {
                    // !isShowReset makes update reselect a gift chosen through selectGiftWhenShow.
                    requestGiftInfo(true, false, !isShowReset, object : RequestCallback<RoomGiftListResult?> {
                        override fun onRequestFailure(result: RoomGiftListResult?) {
                            showAction(false)
                        }

                        override fun onRequestSuccess(result: RoomGiftListResult?) {
                            showAction(false)
                        }
                    })
                } else {
                    showAction()
                }
            }
        })

        // A screen-view event is reported on every show.
        SensorsUtils.currentInstance.reportScreenView("Atc022")
    }

    // Rebuilds one recycler page per gift tab from the cached gift list, or requests the list when none is cached.
    fun update(showInitPage: Boolean = false, ifSelectGift: Boolean = false) {
        val data = Cache.getRoomGiftList()
        this.result = data
        if (null != data) {
            // Old adapters are released before new pages replace them.
            for (entry in this.recyclerAdapters.entries) {
                entry.value?.release()
            }
            this.recyclerAdapters.clear()

            tabList.clear()
            pageMap.clear()
            // Fills tabList, pageMap and idList from the list. Every later step indexes by tabList
            // order.
            fillGiftTabsPage(data, tabList, pageMap, idList)


            val pages: MutableList<UltimateRecyclerView> =
                ArrayList<UltimateRecyclerView>()
            val tabCount = tabList.size
            for (i in 0..<tabCount) {
                val refreshRecyclerView = UltimateRecyclerView(this.context)
                // The tab name is stored as the view tag, and GiftViewPageAdapter returns that tag
                // as the page title.
                refreshRecyclerView.setTag(tabList.get(i))
                refreshRecyclerView.setRecylerViewBackgroundColor(context.getResources().getColor(com.faceunity.R.color.transparent))
                refreshRecyclerView.setLayoutManager(
                    NoScrollStaggeredGridLayoutManager(
                        spanCount,
                        RecyclerView.VERTICAL
                    )
                )
                // All pages share one view pool.
                refreshRecyclerView.getRecyclerView().setRecycledViewPool(recyclerViewPool)
                refreshRecyclerView.setupRecyclerView()

                // Tab names must be non-null, because !! throws for a null name.
                val adapter = RoomGiftAdapter(tabList.get(i)!!)
                adapter.bindRecyclerView(refreshRecyclerView)
                refreshRecyclerView.setEnableRefresh(false)
                refreshRecyclerView.setHasFixedSize(true)
                refreshRecyclerView.enableLoadMore()
                refreshRecyclerView.setEmptyView(
                    R.layout.empty_gift, UltimateRecyclerView.EMPTY_VIEW_POLICY,
                    UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY
                )
                this.recyclerAdapters.put(tabList.get(i), adapter)

                pages.add(refreshRecyclerView)

                val list: MutableList<TypeViewData>? = pageMap.get(tabList.get(i))
                if (null != list) {
                    adapter.updateItems(list)
                }

                // A click toggles the choice. Tapping the selected gift again in the same tab and
                // subgroup unchecks it, and the same id in a different tab or subgroup selects
                // that copy instead.
                adapter.touchListener = (object : RoomGiftAdapter.OnGiftItemTouchListener {
                    override fun onItemClick(
                        adapter: RoomGiftAdapter,
                        viewHolder: RecyclerView.ViewHolder,
                        position: Int
                    ) {
                        // Ignores positions past the end of the adapter's data.
                        if (position >= adapter.mData.size) {
                            return
                        }
                        val obj = (adapter.mData.get(position)) as TypeViewData?
                        val `object` = obj!!.data
                        if (`object` is Gift) {
                            if (this@RoomGiftDialog.mSelectedGift != null
                                && this@RoomGiftDialog.mSelectedGift!!.getId() == `object`.getId()
                            ) {
                                if (this@RoomGiftDialog.mSelectedGift!!.getTabName() == `object`.getTabName()) {
                                    if (this@RoomGiftDialog.mSelectedGift!!.getSubGroupName() == `object`.getSubGroupName()) {
                                        `object`.isChecked = false
                                        this@RoomGiftDialog.setUnSelectGift()
                                        adapter.notifyDataSetChanged()
                                    } else {
                                        this@RoomGiftDialog.setSelectGift(`object`)
                                    }
                                } else {
                                    this@RoomGiftDialog.setSelectGift(`object`)
                                }
                            } else {
                                this@RoomGiftDialog.setSelectGift(`object`)
                            }

                            // The event name joins a fixed prefix, the parent id ("01l" when there
                            // is none), a plus sign and the gift id. For example, no parent and id
                            // 7 give "Atc022t01l+7".
                            SensorsAutoTrackUtils.getInstance().trackEvent(
                                "Atc022t" + (if (`object`.getParentId() == null) "01l" else `object`.getParentId()) + "+" + `object`.getId(),
                                "element_content",
                                `object`.getTabName()
                            )
                        }
                    }

                    override fun onItemLongClick(
                        adapter: RoomGiftAdapter,
                        viewHolder: RecyclerView.ViewHolder,
                        position: Int
                    ) {
                        // Ignores positions past the end of the adapter's data.
                        if (position >= adapter.mData.size) {
                            return
                        }
                        val obj = (adapter.mData.get(position)) as TypeViewData?
                        val `object` = obj!!.data
                        if (`object` is Gift) {
                            // A long press always selects the gift, and gifts outside the
                            // red-packet list also get the send bubble.
                            this@RoomGiftDialog.setSelectGift(`object`)
                            if (!isInRedPacketGiftList(`object`)) {
                                this@RoomGiftDialog.longClickToShowBubble(
                                    this@RoomGiftDialog.roomLongClickSendGiftView,
                                    viewHolder.itemView
                                )
                            }
                        }
                    }
                })
            }

            (findViewById(R.id.scrollableTabGroup) as ScrollableTabGroup).setSelectedTabTextBg(
                R.drawable.room_gift_tab_select
            )

            (findViewById(R.id.scrollableTabGroup) as ScrollableTabGroup)
                .setTabTextBg(R.drawable.room_gift_tab_unselect)
            (findViewById(R.id.scrollableTabGroup) as ScrollableTabGroup).resetTitles(
               tabList.toTypedArray()
            )
            (findViewById(R.id.scrollableTabGroup) as ScrollableTabGroup).setIds(idList.toTypedArray())

            // A new pager adapter is made on each update, holding this update's pages.
            this.mAdapter = GiftViewPageAdapter(pages)

            (findViewById(R.id.viewPager) as ViewPager).setAdapter(mAdapter)


            mPageChangeListener?.let {
                (findViewById(R.id.viewPager) as ViewPager).removeOnPageChangeListener(it)
            }
            mPageChangeListener = object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Remembers the page, hides its dot, lets a tab with an activity key call
                // nativeToJsWebView on its adapter, passes the tab name to the bottom layout, and
                // marks the bag or unlock records looked when those tabs open.
                override fun onPageSelected(position: Int) {
                    this@RoomGiftDialog.mCurrentCheckTabIndex = position

                    (findViewById(R.id.scrollableTabGroup) as ScrollableTabGroup).hideDot(
                        position
                    )
                    // The title is the page's tab tag, or an empty string when there is no
                    // adapter.
                    val row = mAdapter?.getPageTitle(position) ?: ""
                    val activityKey = getActivityName(row.toString())
                    if (!TextUtils.isEmpty(activityKey)) {
                        val adapter = recyclerAdapters[row.toString()]
                        adapter?.nativeToJsWebView(activityKey)
                    }

                    (findViewById(R.id.roomGiftBottomLayout) as RoomGiftBottomLayout).tabName = (
                        row.toString()
                    )


                    if (row == "背包") {
                        haveChooseBag = true
                        clearNewGiftTipRecord()
                    } else if (row == "特权") {
                        haveChooseTequan = true
                        clearNewUnLockGiftTipRecord()
                    }
                }
            }
            (findViewById(R.id.viewPager) as ViewPager).addOnPageChangeListener(mPageChangeListener!!)
            (findViewById(R.id.scrollableTabGroup) as ScrollableTabGroup)
                .setupWithViewPager(findViewById(R.id.viewPager))

            mAdapter?.notifyDataSetChanged()
            checkBagRedTip()
            checkTeQuanRedTip()

            // showInitPage opens page 1. Otherwise the last selected page is restored if it is
            // still in range.
            if (showInitPage) {
                (findViewById(R.id.viewPager) as ViewPager).setCurrentItem(1, false)
            } else {
                checkCurrentTabIndex()
            }

            // A second pass reselects mSelectedGift in its tab and, with showInitPage, opens that
            // tab.
            if (ifSelectGift) {
                val tabCount = tabList.size
                for (i in 0..<tabCount) {
                    val name = tabList.get(i)
                    val list = pageMap.get(name)
                    if (null != list) {
                        val adapter = recyclerAdapters.get(name)
                        adapter?.updateItems(list)
                        if (this.mSelectedGift != null && this.mSelectedGift!!.getTabName() == name) {
                            setSelectGift(this.mSelectedGift!!)
                            if (showInitPage) {
                                (findViewById(R.id.viewPager) as ViewPager).setCurrentItem(
                                    i,
                                    false
                                )
                            } else {
                                checkCurrentTabIndex()
                            }
                        }
                    }
                }
            }
        } else {
            requestGiftInfo()
        }
    }

    /**
     * Replaces one tab's items with newly built data. A null or empty build, or a missing adapter,
     * leaves the tab unchanged.
     */
    fun updatePage(tabName: String) {
        val adapter = recyclerAdapters.get(tabName)
        val items = buildTabViewData(tabName)
        if (null != items && !items.isEmpty() && null != adapter) {
            adapter.updateItems(items)
        }
    }

    /**
     * Pager over recycler pages built in advance. Views are added on instantiate and removed on
     * destroy, but the list is never rebuilt, so each page keeps its tag and items.
     */
    class GiftViewPageAdapter(var recyclerViews: List<UltimateRecyclerView>) :
        PagerAdapter() {
        override fun getPageTitle(position: Int): CharSequence? {
            return this.recyclerViews.get(position).getTag().toString()
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val refreshRecyclerView = this.recyclerViews.get(position)
            container.addView(refreshRecyclerView)
            return refreshRecyclerView
        }

        override fun getCount(): Int {
            return this.recyclerViews.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Each page object is its own view, so an identity comparison matches them.
            return view === `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }
}
