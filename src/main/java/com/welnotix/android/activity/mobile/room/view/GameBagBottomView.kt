/*
 * Shows a bottom-bar entry in a live room that reflects the user's first-charge welfare and game
 * gift state, and keeps it current as room events arrive. Each load chains two requests:
 * loadFirstGift sets hasBuyFirstBag, then loadGiftShow combines it with a second answer to pick
 * mCurrentType, whose setter redraws the entry and its click action. RoomRouter drives the
 * lifecycle: roomStartLoad subscribes to pay, web-close and bag-status notifications, roomDataLoad
 * starts a load in audio or default mode, and roomStopLoad drops queued rechecks, the
 * subscriptions and tagged requests. refreshBagTip can repeat the chain every two seconds until
 * the state changes or reaches a gift state.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.openPopupUrl
import com.welnotix.android.framework.utils.refreshGameTool
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV6Service
import com.welnotix.android.sdk.lib.request.GameGiftCountResult
import com.welnotix.android.sdk.lib.request.GameGiftShowResult
import com.welnotix.android.sdk.lib.request.PayBuilder
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

class GameBagBottomView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), ControllerProxy, OnDataChangeObserver {

    val TAG = "GameBagBottomView"

    /**
     * The four display states held in mCurrentType: NONE hides the entry, the two bag states show
     * the welfare entry, and the content state shows the items entry, all opening the same popup
     * URL on click.
     */
    val NONE_GAME_TYPE = 0
    val GAME_BAG_TYPE = 1
    val GAME_BAG_HAS_CONTENT_TYPE = 2
    val GAME_CONTENT_TYPE = 3

    /**
     * The when block runs on every assignment, even when the value is unchanged, so each answer
     * from loadGiftShow redraws the label, red dot, badge and click listener.
     */
    var mCurrentType = NONE_GAME_TYPE
        set(value) {
            field = value
            when (value) {
                NONE_GAME_TYPE -> { //隐藏
                    refreshGameTool()
                    visibility = GONE
                    setOnClickListener(null)
                }
                GAME_BAG_TYPE -> { //有福利
                    findViewById<TextView>(R.id.tvGameDj)?.text = "新人\n福利"
                    visibility = VISIBLE
                    // The key joins a fixed prefix with the user id, so each account on the device
                    // keeps its own dismissed flag, and once a click has set it the red dot stays
                    // hidden.
                    if (Preferences.getBoolean("RED_CLICK_GAME_BAG_TIP" + UserUtils.getUserId(), false)) {
                        findViewById<View>(R.id.ivRedClickTip)?.visibility = GONE
                    } else {
                        findViewById<View>(R.id.ivRedClickTip)?.visibility = VISIBLE
                    }
                    setOnClickListener {
                        SensorsAutoTrackUtils.getInstance().trackEvent("A087b130")
                        findViewById<ImageView>(R.id.ivPopTip)?.visibility = GONE
                        findViewById<View>(R.id.ivRedClickTip)?.visibility = GONE
                        Preferences.getEditor().putBoolean("RED_CLICK_GAME_BAG_TIP" + UserUtils.getUserId(), true).apply()
                        openPopupUrl(
                            context,
                            PropertiesUtils.getAct2339Flint().user_first_charge_v2
                        )
                    }
                }
                GAME_BAG_HAS_CONTENT_TYPE -> { //有礼物
                    findViewById<View>(R.id.ivRedClickTip)?.visibility = GONE
                    // The count badge arrives asynchronously, and loadGiftCount may hide the red
                    // dot again when the total is above zero.
                    loadGiftCount()
                    findViewById<TextView>(R.id.tvGameDj)?.text = "新人\n福利"
                    visibility = VISIBLE
                    setOnClickListener {
                        SensorsAutoTrackUtils.getInstance().trackEvent("A087b130")
                        findViewById<ImageView>(R.id.ivPopTip)?.visibility = GONE
                        findViewById<View>(R.id.ivRedClickTip)?.visibility = GONE
                        Preferences.getEditor().putBoolean("RED_CLICK_GAME_BAG_TIP" + UserUtils.getUserId(), true).apply()
                        openPopupUrl(
                            context,
                            PropertiesUtils.getAct2339Flint().user_first_charge_v2
                        )
                    }
                }
                GAME_CONTENT_TYPE -> { //显示礼物tab
                    findViewById<TextView>(R.id.tvGameDj)?.text = "我的\n道具"
                    // In this state the tracking event fires when the state is set rather than on
                    // click, and the click leaves the red-dot preference untouched.
                    SensorsAutoTrackUtils.getInstance().trackEvent("A087b130")
                    findViewById<View>(R.id.ivRedClickTip)?.visibility = GONE
                    visibility = VISIBLE
                    loadGiftCount()
                    setOnClickListener {
                        findViewById<ImageView>(R.id.ivPopTip)?.visibility = GONE
                        openPopupUrl(
                            context,
                            PropertiesUtils.getAct2339Flint().user_first_charge_v2
                        )
                    }
                }
            }
        }
    /**
     * Only a successful, non-null answer in loadGiftShow updates this copy, just before the new
     * state is assigned; refreshBagTip compares the pair to detect that a load changed nothing.
     */
    var mPreType = NONE_GAME_TYPE

    var scope = CoroutineScope(Dispatchers.Main)

    // This view's own handler for the recheck, so a stop clears only its posts and not the
    // window's shared handler.
    val recheckHandler = Handler(Looper.getMainLooper())

    /**
     * Registers under the room mode current at construction, then inflates the layout into this
     * view. Turning clipChildren off lets children draw outside their own bounds. The entry starts
     * hidden until a load picks a state.
     */
    init {
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.view_game_bag_bottom, this)
        clipChildren = false
        visibility = GONE
    }

    //首充接口和普通充值接口是否有数据  需要本地判断
    var hasBuyFirstBag = false //是否首充
    /**
     * Both flags are recomputed on every load: hasBuyFirstBag from the first-gift answer (true
     * when it shows nothing or the request fails), and hasBuyGameBag from the gift answer.
     */
    var hasBuyGameBag = false //是否普通充值

    /**
     * webView关闭  通知有没有福袋
     * 支付成功
     * 外加每次进入直播间
     */
    var refresh_time = 0L
    /**
     * Minimum gap in milliseconds between loads started by refreshIfDue. refresh_time starts at 0,
     * so the first call always loads.
     */
    val MAX_REFRESH_TIME = 3 * 1000

    //刷新福袋状态，状态未变化时延迟重查
    fun refreshBagTip(bisType: String) {
        // Runs the full chain, then decides whether to try again. A failed gift request retries
        // after two seconds. On success, a gift state with bisType GAME_GIFT reveals the pop tip,
        // and a gift state with any other bisType stops. Any other state retries only if the load
        // left it equal to mPreType, so a change ends the loop; for example, NONE before and NONE
        // after posts another check. A null first-gift answer reaches neither callback, so no
        // recheck follows.
        loadFirstGift(callback = object : RequestCallback<GameGiftShowResult> {
            override fun onRequestFailure(result: GameGiftShowResult?) {
                delayedRecheck(bisType)
            }

            override fun onRequestSuccess(result: GameGiftShowResult?) {
                LogUtils.info(TAG, "success mCurrentType=$mCurrentType  mPreType :$mPreType")
                if (mCurrentType == GAME_BAG_HAS_CONTENT_TYPE) {
                    if ("GAME_GIFT" == bisType) {
                        findViewById<ImageView>(R.id.ivPopTip)?.visibility = VISIBLE
                    }
                } else if (mCurrentType == GAME_CONTENT_TYPE) {
                    if ("GAME_GIFT" == bisType) {
                        findViewById<ImageView>(R.id.ivPopTip)?.visibility = VISIBLE
                    }
                } else if (mCurrentType == mPreType) {
                    delayedRecheck(bisType)
                }
            }
        })
    }

    /**
     * Sums the count of every entry in dataList into a Long. For example, counts 2 and 3 give the
     * badge text "5" and hide the red dot. A total of 0, an empty list or a failed request hides
     * the badge.
     */
    fun loadGiftCount() {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java
        ).gameGiftCount(UserUtils.getTokenKey()).setTag(TAG).enqueue(object : RequestCallback<GameGiftCountResult> {
            override fun onRequestFailure(result: GameGiftCountResult) {
                findViewById<RoundTextView>(R.id.tvNum)?.visibility = GONE
            }

            override fun onRequestSuccess(result: GameGiftCountResult) {
                var totalNum = 0L
                for (item in result.dataList) {
                    totalNum += item.count
                }
                if (totalNum > 0) { //有礼物
                    findViewById<RoundTextView>(R.id.tvNum)?.visibility = VISIBLE
                    findViewById<RoundTextView>(R.id.tvNum)?.text = "$totalNum"
                    findViewById<View>(R.id.ivRedClickTip)?.visibility = GONE
                } else {
                    findViewById<RoundTextView>(R.id.tvNum)?.visibility = GONE
                }
            }
        })
    }

    fun refreshIfDue() {
        // For example, a load at 10 000 ms sets refresh_time, so a call at 11 000 ms is skipped
        // and one at 13 000 ms loads again. No callback is passed, so this path never schedules a
        // recheck.
        if (System.currentTimeMillis() - refresh_time >= MAX_REFRESH_TIME) {
            loadFirstGift()
            refresh_time = System.currentTimeMillis()
        }
    }

    /**
     * The posted runnable calls refreshBagTip, which may post again, so the loop ends only through
     * refreshBagTip's conditions or roomStopLoad.
     */
    fun delayedRecheck(bisType: String) {
        // The recheck is posted on this view's own handler, and roomStopLoad clears it there.
        recheckHandler.postDelayed({
            LogUtils.info(TAG, "delayCheckBySuccess mCurrentType=$mCurrentType")
            refreshBagTip(bisType)
        }, 2000)
    }

    /**
     * Second step of the chain. A failure hides the entry and clears hasBuyGameBag. A null success
     * leaves all state as it was. Either way the optional callback receives the result afterwards.
     */
    fun loadGiftShow(callback: RequestCallback<GameGiftShowResult>? = null) {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java
        ).gameGiftShow().setTag(TAG).enqueue(object : RequestCallback<GameGiftShowResult> {
            override fun onRequestFailure(result: GameGiftShowResult?) {
                mCurrentType = NONE_GAME_TYPE
                hasBuyGameBag = false
                callback?.onRequestFailure(result)
            }

            override fun onRequestSuccess(result: GameGiftShowResult?) {
                result?.let {
                    // refreshBagTip compares against this copy of the type before the answer to
                    // tell whether a refresh changed it.
                    mPreType = mCurrentType
                    // The game bag counts as bought only when the answer neither shows nor has
                    // status set.
                    hasBuyGameBag = !it.show && !it.status
                    // If both flags are set, have_gift decides between the items entry and hiding.
                    // Otherwise show false gives NONE when status is set and the bag-with-content
                    // state when it is not, and show true gives GAME_BAG_TYPE. For example, first
                    // gift show false, gift show false, status false and have_gift true give
                    // GAME_CONTENT_TYPE; the same answers with first gift show true give
                    // GAME_BAG_HAS_CONTENT_TYPE.
                    if (hasBuyFirstBag && hasBuyGameBag) {
                        if (it.have_gift) { //展示我的道具
                            mCurrentType = GAME_CONTENT_TYPE
                        } else { //隐藏
                            mCurrentType = NONE_GAME_TYPE
                        }
                    } else if (!it.show) { //有福利
                        if (it.status) { //隐藏
                            mCurrentType = NONE_GAME_TYPE
                        } else { //展示有福利页面，不论has_gift
                            mCurrentType = GAME_BAG_HAS_CONTENT_TYPE
                        }
                    } else {
                        mCurrentType = GAME_BAG_TYPE
                    }

                    LogUtils.info(
                        TAG,
                        "gameGift:show:${it.show}   status:${it.status}  hasBuyGameBag:${hasBuyGameBag}  mCurrentType:${mCurrentType}"
                    )
                }
                callback?.onRequestSuccess(result)
            }
        })
    }

    /**
     * First step of the chain, on the v6 service. A failure is treated as first charge already
     * bought and still goes on to loadGiftShow. A success stores the inverse of show. A null
     * success stops here without calling the callback.
     */
    fun loadFirstGift(callback: RequestCallback<GameGiftShowResult>? = null) {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV6Url(), ApiV6Service::class.java
        ).firstGiftShow().retry(3).setTag(TAG).enqueue(object : RequestCallback<GameGiftShowResult> {
            override fun onRequestFailure(result: GameGiftShowResult?) {
                hasBuyFirstBag = true
                loadGiftShow(callback)
            }

            override fun onRequestSuccess(result: GameGiftShowResult?) {
                result?.let {
                    hasBuyFirstBag = !it.show
                    LogUtils.info(TAG, "firstGift:${it.show}   hasBuyFirstBag:$hasBuyFirstBag")
                    loadGiftShow(callback)
                }
            }
        })
    }

    /**
     * A web-close event is throttled through refreshIfDue. A bag-status string is passed on as
     * bisType. A pay success continues only for GAME_GIFT or NEWUSER_GIFT payments in audio or
     * default mode. Payloads of any other type are ignored.
     */
    override fun onDataChanged(issue: IssueKey?, o: Any?) {
        when (issue) {
            IssueKey.ISSUE_WEB_CLOSE_LISTENER -> {
                refreshIfDue()
            }
            IssueKey.ISSUE_REFRESH_BAG_STATUS -> {
                if (o != null && o is String) {
                    refreshBagTip(o)
                }
            }
            IssueKey.ISSUE_PAY_RESULT_SUCCESS -> {
                if (o != null && o is PayBuilder) {
                    LogUtils.info(TAG, "bisinessType=${o.bisinessType}")
                    if (o.bisinessType == "GAME_GIFT" || o.bisinessType == "NEWUSER_GIFT") {
                        if (LiveCommonData.isAudioOrDefaultMode()) {
                            refreshBagTip(o.bisinessType)
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Outside audio or default mode the entry is hidden and no request is sent.
     */
    override fun roomDataLoad(refresh: Boolean) {
        scope.cancel()
        if (LiveCommonData.isAudioOrDefaultMode()) {
            loadFirstGift()
        } else {
            visibility = GONE
        }
    }

    /**
     * Clearing the handler stops a pending recheck loop. This undoes roomStartLoad's
     * subscriptions, so the next roomStartLoad must subscribe again.
     */
    override fun roomStopLoad() {
        scope.cancel()
        recheckHandler.removeCallbacksAndMessages(null)
        DataChangeNotification.getInstance().removeObserver(this)
        RetrofitManager.cancelWithTag(TAG)
    }

    override fun roomDestoryLoad() {
        scope.cancel()
        RetrofitManager.unregister(TAG)
    }

    /**
     * Subscribes to the three issues that onDataChanged handles; roomStopLoad removes them again.
     */
    override fun roomStartLoad() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PAY_RESULT_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_WEB_CLOSE_LISTENER, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_REFRESH_BAG_STATUS, this)
    }
}
