/*
 * Plays incoming room animations (gift, room-entry mount and preview items) one at a time. Each
 * item is shown as HTML in a web view, as SVGA in an SVGAImageView or as MP4 in an AnimView.
 * Notifications arrive through onDataChanged, and dispatchSwf filters them against memory state
 * and user preferences before handing them to playGift. playGift keeps the highest-priority
 * waiting item in pendingSwf and picks a player by file suffix. startAnim claims a single play
 * slot (animPlaying, animStartMillis, animType) and clears pendingSwf; the players' completion,
 * failure and timeout paths call stopAnim, which frees the slot and reposts any waiting item.
 * Playback is held while the hybrid H5 window is open, and results are reported through
 * MemeReporter.
 */
package com.welnotix.android.activity.mobile.room

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import com.welnotix.android.activity.mobile.show.MyRoomSettingActivity
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.data.SwfInfo
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.ClearUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.FetchData
import com.welnotix.android.framework.utils.LowMemoryMonitor
import com.welnotix.android.framework.utils.MIAnimListener
import com.welnotix.android.framework.utils.Mp4Utils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.SvgaUtils
import com.welnotix.android.framework.utils.report.gift_play
import com.welnotix.android.framework.utils.report.gift_play_error
import com.welnotix.android.framework.utils.report.gift_play_receive
import com.welnotix.android.framework.utils.report.trace_gift_changeRoom
import com.welnotix.android.framework.utils.report.trace_gift_play
import com.welnotix.android.framework.utils.report.trace_gift_play_failed
import com.welnotix.android.framework.utils.report.trace_gift_play_success
import com.welnotix.android.framework.utils.report.trace_gift_playing_data
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.UrlUtils
import com.welnotix.android.widget.common.nineoldandroids.animation.Animator
import com.welnotix.android.widget.common.nineoldandroids.animation.AnimatorListenerAdapter
import com.welnotix.android.widget.common.nineoldandroids.animation.ObjectAnimator
import com.welnotix.android.widget.webView.MyWebView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.opensource.svgaplayer.utils.log.SVGALogger
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.qgame.animplayer.AnimConfig
import com.tencent.qgame.animplayer.AnimView
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zallevan.android.R
import java.io.FileInputStream
import java.net.URL

/**
 * Registers itself in init for five notification keys. onDestroy or the ISSUE_ROOM_ONDESTORY
 * notification unregisters it and clears every player. giftView is the container searched for the
 * layGiftParent, svgaGift and mp4View children.
 */
class RoomGiftPlayManager(giftView: ViewGroup): OnDataChangeObserver{
    internal val recentPaths: ArrayList<String> = ArrayList()
    /**
     * Screen width divided by screen height, set once in init. For example, 1080 by 2340 pixels
     * gives about 0.46.
     */
    internal var sizeRatio: Float = 0.0f
    private var giftParent: ViewGroup? = null
    /**
     * True between ISSUE_OPEN_HIBRID_WINDOW and ISSUE_CLOSE_H5_POP_WINDOW. While it is true,
     * playGift only stores the item in pendingSwf and plays nothing.
     */
    var h5WindowOpen = false
    /**
     * Replaced on every playSvga call, so it always belongs to the most recent parse request.
     */
    var svgaParseListener: SVGAParser.ParseCompletionDetailed? = null
    /**
     * Item most recently chosen by playGift. playMp4 reads its names and priority, and
     * reportTraceEvent reads its tag and attached gift.
     */
    var currentSwf: SwfInfo? = null
    /**
     * Created lazily by createWebView inside layGiftParent and destroyed by releaseWebView.
     */
    var webView: MyWebView? = null
    var lastPlayTime: Long = 0
    /**
     * Counts HTML plays on the current web view. playHtml rebuilds the view once the count exceeds
     * maxReloadCount, and releaseWebView resets it to 0.
     */
    var repeatCount = 0
    /**
     * The single play slot: set by startAnim and cleared by stopAnim. isAnimRunning stops
     * honouring it once timeoutMillis has passed.
     */
    var animPlaying = false
    var animStartMillis: Long = 0
    /**
     * Holds one of the four type strings below. clearAll reports it as the play type when a
     * running play is interrupted.
     */
    var animType = "noAnim"
    /**
     * The waiting item. playGift replaces it only with an item of equal or higher priority, so
     * ties go to the newer item. startAnim and clearAll set it to null.
     */
    var pendingSwf: SwfInfo? = null
    var logTag: String = "RoomGiftPlayManager"
    val htmlType = "html"
    val mp4Type = "mp4"
    val svgaType = "svga"
    val noAnimType = "noAnim"
    /**
     * After 8000 ms three things happen: a play no longer blocks others in isAnimRunning, the same
     * HTML URL may replay, and the stopAnim that playHtml posted runs.
     */
    val timeoutMillis: Long = 8000

    var context: Context = BaseApplication.appContext

    //H5动画播放超过该次数后销毁WebView
    var maxReloadCount = Int.MAX_VALUE

    /**
     * Bound to the looper of the thread that builds the manager. It carries the HTML timeout
     * callbacks that clearAll removes.
     */
    var handler = Handler()

    /**
     * One metrics record shared by all plays and overwritten field by field. reportGiftPlay sends
     * its contents.
     */
    var videoEntry = GiftVideoEntry()

    init {
        if(EnvironmentUtils.Config.isTestEnvironment()){
            // SVGA library logging is switched on only in the test environment.
            SVGALogger.setLogEnabled(true)
        }
        sizeRatio = DisplayUtils.getScreenWidth().toFloat() / DisplayUtils.getScreenHeight()
        LogUtils.info(logTag, "view尺寸 height："+DisplayUtils.getScreenWidth()+" width："+DisplayUtils.getScreenHeight()+" sizeRatio:"+sizeRatio)
        giftParent = giftView
        // onDataChanged acts on exactly these five keys.
        DataChangeNotification.getInstance().addObserver(IssueKey.DOWNLOAD_H5_COMPLETED, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_ONDESTORY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LOW_MEMORY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_H5_POP_WINDOW, this)

        // Replaces the Int.MAX_VALUE default with the configured number of HTML plays allowed
        // before the web view is rebuilt.
        maxReloadCount = PropertiesUtils.getH5RecreateTimes()
        animType = "noAnim"
    }

    /**
     * No-op SVGACallback, so a subclass overrides only the events it needs. The callback built in
     * StartSvgaParseListener overrides all four.
     */
    open class BaseSVGACallback : SVGACallback {

        override fun onRepeat() {
        }

        override fun onFinished() {
        }

        override fun onStep(frame: Int, percentage: Double) {
        }

        override fun onPause() {
        }
    }

    /**
     * Returns the svgaGift child of the gift container, or null when the container or the view is
     * absent.
     */
    internal fun findSvgaView(data: SwfInfo): SVGAImageView? {
        return giftParent?.findViewById(R.id.svgaGift)
    }

    /**
     * Returns three pixel values: screen width, an area height and a second dp-based value. Any
     * other playArea leaves all three at 0. For example, at density 3 the top half gives 720 and
     * 1290.
     */
    private fun getPlayAreaSize(playArea: Int): IntArray {
        val sizeArr = IntArray(3)
        if (playArea == SwfInfo.GIFT_PLAY_AREA_TOP_HALF) {
            sizeArr[0] = DisplayUtils.getScreenWidth()
            sizeArr[1] = DisplayUtils.dpToPx(240)
            sizeArr[2] = DisplayUtils.dpToPx(240 + 190)
            LogUtils.info(logTag, "礼物上半区" + sizeArr[2])
        } else if (playArea == SwfInfo.GIFT_PLAY_AREA_BOTTOM_HALF) {
            sizeArr[0] = DisplayUtils.getScreenWidth()
            sizeArr[1] = DisplayUtils.dpToPx(130 + 199)
            sizeArr[2] = DisplayUtils.dpToPx(109)
            LogUtils.info(logTag, "礼物下半区" + sizeArr[2])
        } else if (playArea == SwfInfo.GIFT_PLAY_AREA_FULL) {
            sizeArr[0] = DisplayUtils.getScreenWidth()
            sizeArr[1] = DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(203)
            sizeArr[2] = DisplayUtils.dpToPx(109)
            LogUtils.info(logTag, "礼物全屏" + sizeArr[2])
        }
        return sizeArr
    }

    internal fun applyPlayArea(view: View, playArea: Int) {
    }

    private fun configureWebView() {
        val webView = this.webView ?: return
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false)
        webView.getSettings().setAllowFileAccess(true)
        webView.getSettings().setJavaScriptEnabled(true)
        webView.getSettings().setDomStorageEnabled(true)
        webView.getSettings().setAppCacheEnabled(true)
        webView.getSettings().setSupportZoom(true)
        webView.getSettings().setUseWideViewPort(true)
        webView.getSettings().setLoadWithOverviewMode(true)
        webView.clearAnimation()
        // Once a page finishes loading, animateWebView fades the view in over 1500 ms.
        val client = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                animateWebView(view, true)
            }
        }
        webView.setWebViewClient(client)
        // Pages can call jsi.animationStart() and jsi.animationEnd() (removed again in releaseWebView); both only log.
        webView.addJavascriptInterface(object {
            @JavascriptInterface fun animationStart() = LogUtils.error("animation", "animationStart")
            @JavascriptInterface fun animationEnd() = LogUtils.error("animation", "animationEnd")
        }, "jsi")
    }

    /**
     * User preference, off by default. When it is on, dispatchSwf drops items while
     * LowMemoryMonitor reports a limit.
     */
    private fun isRamEffectOn(): Boolean {
       return Preferences.getBoolean("gift_ram_on", false)
     }

    /**
     * The order of checks matters. The item is merged into pendingSwf before the h5WindowOpen and
     * running checks, so a blocked item is kept and later replayed by stopAnim or by the
     * close-window notification. When removeView is set, the item is dropped without being stored.
     */
    internal fun playGift(data: SwfInfo){
        if (BroadCastRoomActivity.removeView) {
            LogUtils.info(logTag, "聊天feed打开，暂停播放礼物")
            return
        }
        if (pendingSwf != null) {
            val priority = data.getPriority()
            val priority2 = pendingSwf!!.getPriority()
            if (priority >= priority2) {
                pendingSwf = data
            }
        } else {
            pendingSwf = data
        }
        if (h5WindowOpen) {
            LogUtils.info(logTag, "h5打开，暂停播放礼物")
            return
        }
        if (isAnimRunning()) {
            LogUtils.info(logTag, "当前动画正在播放")
            return
        }
        // Plays the waiting item, which may be an earlier higher-priority one rather than data.
        // For example, with waiting priority 2 and incoming priority 1, the waiting item plays.
        // pendingSwf is cleared only when a player calls startAnim.
        val data = pendingSwf ?: data
        currentSwf = data
        val realPath = data.getSavePath()
        if(data.getExtraObj() is GiftListResult.Gift){
            videoEntry.gift = data.getExtraObj() as GiftListResult.Gift
        }
        reportReceive(realPath)
        // The player is chosen by file-name suffix. A path with any other suffix is only reported
        // as received and leaves the slot free.
        when {
            UrlUtils.getFileName(realPath).endsWith(".html") -> {
                playHtml(realPath, data)
            }
            UrlUtils.getFileName(realPath).endsWith(".svga") -> {
                // Marks the start of the decode interval that reportGiftPlay measures up to
                // configReadyMillis.
                videoEntry.decodeStartMillis = System.currentTimeMillis()
                playSvga(data, realPath)
            }
            UrlUtils.getFileName(realPath).endsWith(".mp4") -> {
                videoEntry.decodeStartMillis = System.currentTimeMillis()
                playMp4(data.getSavePath())
            }
        }
    }

    /**
     * Empties layGiftParent and destroys the web view. When the container or webView is missing it
     * does nothing, and repeatCount keeps its value.
     */
    private fun releaseWebView() {
        if (giftParent == null) {
            return
        }
        val layGiftParent = giftParent!!.findViewById<FrameLayout>(R.id.layGiftParent)
        if (layGiftParent != null && webView != null) {
            layGiftParent.removeAllViews()
            
            webView!!.removeJavascriptInterface("jsi")
            webView!!.destroy()
            webView = null
            LogUtils.error(logTag, "h5播放超过" + repeatCount + "次，已销毁")
            repeatCount = 0
        }
    }

    /**
     * Sends an error event and flushes it at once, then records a failure trace for the current
     * item.
     */
    internal fun reportPlayFailure(path: String, errMsg: String, playType: String) {
        val event = EventParam()
        event.event = gift_play
        event.event_type = gift_play_error

        event.content = "path = " + path + " errmsg = " + errMsg
        MemeReporter.getInstance().e(event)
        MemeReporter.getInstance().flush()

        reportTraceEvent(trace_gift_play_failed, path, errMsg, playType)
    }

    /**
     * Picks the URL to report from the current item's gift for the given play type, falling back
     * to path when there is no gift or that URL is null. Only items tagged TAG_GIFT are traced;
     * entry and preview items report nothing here.
     */
    internal fun reportTraceEvent(eventType: String, path: String, errMsg: String, playType: String) {
        var realPlayPath = path
        var showAutoTrace = false
        var gift: GiftListResult.Gift? = null
        if (currentSwf != null) {
            showAutoTrace = currentSwf!!.getTag() == SwfInfo.TAG_GIFT
            if (currentSwf!!.getExtraObj() != null && currentSwf!!.getExtraObj() is GiftListResult.Gift) {
                gift = currentSwf!!.getExtraObj() as GiftListResult.Gift
            }
        }
        if (playType == htmlType) {
            realPlayPath = gift?.getH5Url() ?: realPlayPath
        } else if (playType == svgaType) {
            realPlayPath = gift?.getSVGAUrl() ?: realPlayPath
        } else if (playType == mp4Type) {
            realPlayPath = gift?.getmMp4Url() ?: realPlayPath
        }
        // For the metrics report only, falls back to the gift stored by playGift. The reported URL
        // has already been chosen by this point.
        if (gift == null) {
            gift = videoEntry.gift
        }

        //打印动画播放指标 mp4或svga
        if (eventType == trace_gift_play_success
            && (playType == svgaType || playType == mp4Type)
            && showAutoTrace) {
            // Metrics are sent only for successful SVGA or MP4 gift plays. A missing gift id is
            // sent as 0.
            reportGiftPlay(gift?.getId() ?: 0L, realPlayPath, playType, videoEntry)
        }
        if (showAutoTrace) {
            MemeReporter.getInstance().reportTraceGiftPlay(eventType, "path = "+ path + " errmsg = " + errMsg,
                gift, realPlayPath, playType)
        }
    }

    /**
     * Sends and flushes one receive event for each playGift call that gets past the blocking
     * checks, carrying the local save path.
     */
    private fun reportReceive(path: String) {
        val event = EventParam()
        event.event = gift_play
        event.event_type = gift_play_receive
        // 记录收到的动画路径
        event.content = path
        MemeReporter.getInstance().e(event)
        MemeReporter.getInstance().flush()
    }

    /**
     * Filters items before play. With the RAM preference on, nothing plays while memory is
     * limited. Gifts and mounts need a save path and their own preference to be on; previews
     * always play. Items with any other tag are dropped.
     */
    private fun dispatchSwf(data: SwfInfo){
        if (isRamEffectOn()) {
            val limited: Boolean = LowMemoryMonitor.limited.get()
            if (limited) {
                return
            }
        }
        if (data.getTag() == SwfInfo.TAG_GIFT) {
            if (data.getSavePath() != null && isGiftEffectOn()) {
                playGift(data)
            }
        } else if (data.getTag() == SwfInfo.TAG_ENTER_ROOM) {
            if (data.getSavePath() != null && isMountEffectOn()) {
                playGift(data)
            }
        } else if (data.getTag() == SwfInfo.TAG_PREVIEW) {
            playGift(data)
        }
    }

    /**
     * Defaults to on when the preference has never been set, like the gift preference below.
     */
    private fun isMountEffectOn(): Boolean {
        return Preferences.getBoolean("mount_effect_on", true)
    }

    private fun isGiftEffectOn(): Boolean {
        return Preferences.getBoolean("gift_effect_on", true)
    }

    /**
     * Expects margin layout params; the cast throws for any other kind. The left, right and bottom
     * margins are reset to 0.
     */
    private fun setTopMargin(view: View, marginTop: Int) {
        val lp = view.layoutParams as ViewGroup.MarginLayoutParams
        lp.setMargins(0, marginTop, 0, 0)
        view.setLayoutParams(lp)
    }

    /**
     * Treats a play older than timeoutMillis as finished, but leaves animPlaying set. For example,
     * a play started at 0 ms and checked at 8001 ms returns false.
     */
    private fun isAnimRunning(): Boolean {
        if (animPlaying) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - animStartMillis > timeoutMillis) {
                LogUtils.info(
                    logTag,
                    "播放时间过长" + (currentTimeMillis - animStartMillis) / 1000 + " 超过阈值5秒"
                )
                return false
            }
        }
        return animPlaying
    }

    /**
     * Fades the webView field, not the view argument, between alpha 0 and 0.95 over 1500 ms. When
     * showing, view is made visible first; when hiding, it is set GONE after the fade ends. On API
     * 19 and below, or if the animator throws, visibility is set directly with no fade.
     */
    internal fun animateWebView(view: WebView?, show: Boolean) {
        LogUtils.info(logTag, "showX5ViewForAnimal url = " + view?.getUrl() + "  show = " + show)
        if (webView == null) {
            return
        }
        if (show) {
            view?.setVisibility(View.VISIBLE)
        }
        val ofFloat = if (show) ObjectAnimator.ofFloat(webView, "alpha", 0.0f, 0.95f) else ObjectAnimator.ofFloat(webView, "alpha", 0.95f, 0.0f)
        if (!show) {
            ofFloat.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view?.setVisibility(if (show) View.VISIBLE else View.GONE)
                }
            })
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            try {
                ofFloat.setDuration(1500)
                ofFloat.start()
            } catch (e: Exception) {
                LogUtils.logException("exceptionStackTrace", e, true)
                view?.setVisibility(if (show) View.VISIBLE else View.GONE)
            }
        } else {
            view?.setVisibility(if (show) View.VISIBLE else View.GONE)
        }
    }

    private fun showLowMemoryDialog() {
        if (isMountEffectOn() && isMountEffectOn()) {
            // Runs only when the mount preference is on. The dialog links to
            // MyRoomSettingActivity.
            val activity = ActivityManager.getInstance().getCurrentActivity()
            if (activity != null) {
                val dialog = UiAlertDialog(activity)
                    .setTitleText("提醒")
                    .setMessage("系统检测到当前设备内存占用较高 建议开启低内存时自动关闭动画效果功能，以确保直播观看体验。")
                    .setPositiveButton("立即设置", DialogInterface.OnClickListener { dialog, which ->
                        dialog?.dismiss()
                        // context is the application context, so FLAG_ACTIVITY_NEW_TASK is needed
                        // to start an activity from it.
                        val intent = Intent(context, MyRoomSettingActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which)
                    })
                    .setNegativeButton("取消")
                dialog.setCancelable(false)
                dialog.show()
            }
            // Set even when no activity was found, so onDataChanged does not offer the dialog
            // again.
            LowMemoryMonitor.issued.set(true)
        }
    }

    /**
     * Players call this when they commit to a play. It claims the slot and clears pendingSwf, so
     * later arrivals start a fresh wait.
     */
    internal fun startAnim(type: String) {
        pendingSwf = null
        animPlaying = true
        animType = type

        LogUtils.info(logTag, "动画开始播放")
        animStartMillis = System.currentTimeMillis()
    }

    private fun playHtml(path: String, swf: SwfInfo) {
        var xPath = path
        if (repeatCount > maxReloadCount) {
            releaseWebView()
        }
        // Returns at once while layGiftParent already has a child, so an existing web view is
        // reused.
        createWebView()
        if (webView == null) {
            return
        }
        webView!!.setVisibility(View.VISIBLE)
        if (!xPath.startsWith("http")) {
            xPath = "file://$xPath"
        }
        val currentTimeMillis = System.currentTimeMillis()
        // Compares against the URL the view already holds, which after a load is the prefixed
        // form.
        if (TextUtils.equals(webView!!.getUrl(), xPath) && currentTimeMillis - animStartMillis < timeoutMillis) {
            LogUtils.info(logTag, "动画短时间内重复 $xPath  currUrl = ${webView?.getUrl()}")
            return
        }
        startAnim(htmlType)
        handler.postDelayed({ stopAnim() }, timeoutMillis)
        repeatCount += 1
        LogUtils.info(logTag, "开始播放H5动画 $xPath  currUrl = ${webView?.getUrl()}")
        webView!!.loadUrl(xPath)
        SensorsDataAutoTrackHelper.loadUrl2(webView, xPath)
        applyPlayArea(webView!!, swf.getGiftPlayArea())
    }

    /**
     * Fills FetchData with the sender's and receiver's names, avatars and text for the MP4
     * overlay. When the item has no receiver, the streamer's name and picture are used. Without
     * currentSwf, every field stays empty.
     */
    private fun playMp4(path: String) {
        val data = FetchData("", "", "", "", "")
        if (currentSwf != null) {
            // 没有接收方信息时使用主播的昵称和头像
            val toNickName: String? = if (currentSwf!!.getToNickName().isNullOrEmpty()) {
                LiveCommonData.getStarNickName()
            } else {
                currentSwf!!.getToNickName()
            }
            val toHeadUrl: String? = if (currentSwf!!.getToHeadUrl().isNullOrEmpty()) {
                LiveCommonData.getStarPicUrl()
            } else {
                currentSwf!!.getToHeadUrl()
            }
            data.imgUser = currentSwf!!.getFromHeadUrl() ?: ""
            data.imgAnchor = toHeadUrl ?: ""
            data.textUser = currentSwf!!.getFromNickName() ?: ""
            data.textAnchor = toNickName ?: ""
            data.vapText = currentSwf!!.getVapText() ?: ""
        }

        // The failure, completion and third callbacks each free the slot. The render callback
        // updates the progress percentage, and the config-ready callback records the metrics used
        // by reportGiftPlay.
        val listener = MIAnimListener(
            { // onFailed
                    errorType, errorMsg ->
                val errorMsg: String = errorMsg ?: ""
                LogUtils.error(logTag, "onFailed errorType=${errorType} errorMsg=${errorMsg}")
                reportPlayFailure("mp4", "onFailed errorType=${errorType} errorMsg=${errorMsg}", mp4Type)
                stopAnim()
            }, {
            // onVideoComplete
            reportTraceEvent(trace_gift_play_success, videoEntry.gift?.getmMp4Url() ?: "mp4", "mp4播放完成", mp4Type)
            stopAnim()
        }, {
            stopAnim()
        }, { frameIndex: Int, config: AnimConfig? ->
            // onVideoRender
            val per: Int = config?.totalFrames ?: frameIndex
            videoEntry.playingPercentage = frameIndex / per.toDouble() * 100
        }, {
            // onVideoStart
            LogUtils.info(logTag, "开始播放mp4 gift onVideoStart")
        }, {
            // onVideoConfigReady
            LogUtils.info(logTag, "mp4 onVideoConfigReady:" + JSONUtils.toJson(it))
            videoEntry.configReadyMillis = System.currentTimeMillis()
            videoEntry.fps = it.fps
            videoEntry.totalFrames = it.totalFrames
            videoEntry.videoWidth = it.videoWidth
            videoEntry.videoHeight = it.videoHeight
        },data
        )
        val mp4View = giftParent?.findViewById<AnimView>(R.id.mp4View)
        if (mp4View != null) {
            // A running AnimView keeps its current play. The new item stays in pendingSwf because
            // startAnim has not cleared it.
            if (mp4View.isRunning()) {
                LogUtils.info(
                    logTag,
                    "mp4gift isplaying right now,cannot play current gift before previous mp4 play finished "
                )
                return
            } else {
                // Mp4PlaceHolderAction is handed to Mp4Utils as onStart. It shows the view and
                // takes the play slot through startAnim when playback starts.
                Mp4Utils.startPlayMp4(
                    mp4View, data, path, listener,
                    Mp4PlaceHolderAction(mp4View, this, data, path, listener)
                )
            }
            // High-priority items sit at the top of the container; all others are pushed down by
            // 74 dp.
            if (currentSwf != null) {
                if (currentSwf!!.getPriority() == SwfInfo.PRIORITY_HEIGHT) {
                    setTopMargin(giftParent!!.findViewById<AnimView>(R.id.mp4View), 0)
                } else {
                    setTopMargin(
                        giftParent!!.findViewById<AnimView>(R.id.mp4View),
                        DisplayUtils.dpToPx(63 + 11)
                    )
                }
            }
        }
    }

    /**
     * Skips the request when the same path is already animating in the view. Otherwise it tags the
     * view, claims the slot, and decodes from the local cache file if present or downloads from
     * the path.
     */
    private fun playSvga(data: SwfInfo, path: String) {
        val svgaView = findSvgaView(data)
        if (svgaView != null) {
            val resId = svgaView.getTag(R.string.view_poll_res_id)
            val svgaPlayingUrl = if (resId == null) null else resId.toString()
            if (svgaPlayingUrl == path) {
                if (svgaView.isAnimating) {
                    LogUtils.info(logTag, "动画与当前播放重复 等待当前动画播放完成 $path")
                    return
                }
            }
        }
        // A new listener is created for each call with that call's path, data and view.
        svgaParseListener = StartSvgaParseListener(
            this,
            path,
            data,
            svgaView
        )
        if (svgaView != null) {
            // The tag lets the next call detect a repeat of the path that is animating.
            svgaView.setTag(R.string.view_poll_res_id, path)
        }
        LogUtils.info(logTag, "开始解析动画 $path")
        startAnim(svgaType)
        val file = SvgaUtils.getCacheFile(path)
        if (file != null && file.exists()) {
            try {
                LogUtils.info(logTag, "svga 动画缓存命中")
                // Any exception thrown while opening the file or starting the decode lands in the
                // catch block and frees the slot.
                SVGAParser.shareParser().decodeFromInputStream(FileInputStream(file), path, svgaParseListener!!, true)
            } catch (e: Exception) {
                LogUtils.error(logTag, "onFailed errorType=${e.javaClass.simpleName} errorMsg=${e.message}")
                reportPlayFailure(path, "onFailed errorType=${e.javaClass.simpleName} errorMsg=${e.message}", svgaType)
                stopAnim()
            }
        } else {
            LogUtils.info(logTag, "svga 动画缓存未命中，开始下载 $path")

            // With no cached file, path is parsed as a URL and fetched, and the result reaches the
            // same listener.
            SVGAParser.shareParser().decodeFromURL(URL(path), svgaParseListener!!)
        }
    }

    /**
     * Frees the slot and reposts the waiting item through the container's post, so the next play
     * starts after the current callback returns rather than inside it.
     */
    internal fun stopAnim() {
        animPlaying = false
        animStartMillis = 0
        animType = noAnimType

        LogUtils.info(logTag, "动画停止播放 " + (pendingSwf == null))
        val swf = pendingSwf
        if (swf != null && giftParent != null) {
            giftParent!!.post { playGift(swf) }
        }
    }

    //停止正在播放的SVGAImageView并释放资源
    private fun releaseSvgaView(svgaView: SVGAImageView?) {
        // Only an animating view is stopped, recycled, detached from its callback and hidden; a
        // stopped view is left as it is.
        if (svgaView == null) {
            return
        }
        val newSvgaView: SVGAImageView? = if (svgaView.isAnimating) svgaView else null

        if (newSvgaView != null) {
            newSvgaView.stopAnimation(true)
            ClearUtils.recycleSvga(newSvgaView)
            newSvgaView.setCallback(null)
            newSvgaView.setVisibility(View.GONE)
        }

    }

    /**
     * Downloaded items are dispatched on the main thread, and are posted there when they arrive on
     * another thread, because playback touches views.
     */
    override fun onDataChanged(issueKey: IssueKey?, value: Any?) {
        if (IssueKey.DOWNLOAD_H5_COMPLETED == issueKey && value is SwfInfo) {
            val swf = value
            LogUtils.info(logTag, "收到播放动画消息 type= " + swf.getTag())
            
            if(Looper.getMainLooper() == Looper.myLooper()){
                dispatchSwf(swf)
            }else {
                giftParent?.post {
                    dispatchSwf(swf)
                }
            }
        }else if (IssueKey.ISSUE_ROOM_ONDESTORY == issueKey) {
            // The observer is removed before clearing, so no notification can start a play during
            // teardown.
            DataChangeNotification.getInstance().removeObserver(this)
            clearAll()
        }else if (IssueKey.ISSUE_LOW_MEMORY == issueKey) {
            // A true value shows a toast when the RAM preference is on, and otherwise asks once
            // through the dialog. A false value shows a toast only when the preference is off.
            val islow = value as Boolean?
            if (value != null) {
                val isEffectOn = isRamEffectOn()
                if (islow!!) {
                    if (isEffectOn) {
                        PromptUtils.showToast( "已自动关闭动画效果")
                    } else if (!LowMemoryMonitor.issued.get()) {
                        showLowMemoryDialog()
                    }
                } else if (!isEffectOn) {
                    PromptUtils.showToast("已自动恢复动画效果")
                }
            }
        } else if (IssueKey.ISSUE_OPEN_HIBRID_WINDOW == issueKey) {
            h5WindowOpen = true
        } else if (IssueKey.ISSUE_CLOSE_H5_POP_WINDOW == issueKey) {
            // Closing the H5 window resumes the waiting item, if any.
            h5WindowOpen = false
            val swf = pendingSwf
            if (swf != null && giftParent != null) {
                giftParent!!.post { playGift(swf) }
            }
        }
    }

    /**
     * Creates a web view only when layGiftParent exists and is empty. The view is built with the
     * application context and stays GONE until a page load fades it in.
     */
    fun createWebView(){
        if (giftParent == null) {
            return
        }
        val layGiftParent = giftParent!!.findViewById<FrameLayout>(R.id.layGiftParent)
        if (layGiftParent == null || layGiftParent.childCount >= 1) {
            return
        }
        if (webView != null) {
            webView!!.destroy()
        }
        layGiftParent.removeAllViews()
        webView = MyWebView(layGiftParent.context.applicationContext)
        webView?.setVisibility(View.GONE)
        layGiftParent.addView(webView)
        configureWebView()
        LogUtils.info(logTag, "webview created")
    }

    /**
     * Decode duration is configReadyMillis minus decodeStartMillis. For example, a start at 1000
     * and a ready time at 1250 give 250 ms.
     */
    fun reportGiftPlay(giftId:Long,giftUrl:String,giftUrlType:String, giftEntry: GiftVideoEntry){
        var param= EventParam()
        param.event = trace_gift_play
        param.event_type = trace_gift_playing_data
        param.gift_id = giftId
        param.gift_name = giftEntry.gift?.getName() ?:""
        param.gift_url = giftUrl
        param.gift_url_type = giftUrlType
        param.gift_width = giftEntry.videoWidth
        param.gift_height = giftEntry.videoHeight
        param.gift_fps = giftEntry.fps
        param.gift_frames = giftEntry.totalFrames
        param.gift_playing_percentage = giftEntry.playingPercentage
        param.gift_valid_fps = giftEntry.validFps
        param.gift_decode_duration = giftEntry.configReadyMillis - giftEntry.decodeStartMillis
        MemeReporter.getInstance().i(param)
    }


    /**
     * Captures the manager, path, item and view of one playSvga call. On success, it shows and
     * starts the parsed animation with callbacks that free the slot.
     */
    private class StartSvgaParseListener(private val r: RoomGiftPlayManager, private val path: String, private val data: SwfInfo,private val svgaView:SVGAImageView?) :
    SVGAParser.ParseCompletionDetailed {

        override fun onComplete(videoItem: SVGAVideoEntity) {
            LogUtils.info(r.logTag, "解析动画完成 $path")

            // With no view to draw in, the slot is freed so the queue moves on.
            if (svgaView == null) {
                r.stopAnim()
                return
            }

            svgaView.setVisibility(View.VISIBLE)
            svgaView.setVideoItem(videoItem)

            svgaView.setCallback(object : RoomGiftPlayManager.BaseSVGACallback() {
                // A completed loop counts as a successful play and ends the slot.
                override fun onRepeat() {
                    r.reportTraceEvent(trace_gift_play_success, path, "svga动画播放完成", r.svgaType)
                    r.stopAnim()
                }

                override fun onFinished() {
                    LogUtils.info(r.logTag, "svga 动画播放停止")
                    r.stopAnim()
                }

                override fun onStep(frame: Int, percentage: Double) {
                    // Converts the library's fraction to a percentage, for example 0.4 becomes
                    // 40.0.
                    r.videoEntry.playingPercentage = percentage * 100
                }

                override fun onPause() {
                    LogUtils.info(r.logTag, "svga 动画播放暂停")
                    r.stopAnim()
                }
            })
            svgaView.startAnimation()
        }

        override fun onError() {
            LogUtils.info(r.logTag, "解析动画错误 $path")
            r.reportPlayFailure(path, "解析动画错误", r.svgaType)
            r.stopAnim()
        }

    }

    /**
     * Unregisters, clears every player, then releases the web view again.
     */
    fun onDestroy() {
        DataChangeNotification.getInstance().removeObserver(this)
        clearAll()
        releaseWebView()
    }

    /**
     * Reports an interrupted play, cancels pending HTML timeouts and releases all three players.
     */
    fun clearAll() {
        if (giftParent != null) {
            if (this.animPlaying) {
                reportTraceEvent(trace_gift_changeRoom, "clear", "清除动画切换房间", animType)
            }
        }

        // Cleared before stopAnim, so stopAnim has nothing to repost.
        pendingSwf = null
        stopAnim()

        handler.removeCallbacksAndMessages(null)

        if (giftParent != null) {
            val mSvgaView = giftParent!!.findViewById<SVGAImageView>(R.id.svgaGift)
            releaseSvgaView(mSvgaView)

            val animView = giftParent?.findViewById<AnimView>(R.id.mp4View)
            animView?.stopPlay()

            releaseWebView()
        }
    }

///////////////////////////////////////////////////////////
    class GiftVideoEntry {
        // 帧率
        var fps: Int = 0
            set(value) {
                field = value
                // validFps follows every fps assignment: 25 gives false, while 30 and 60 give
                // true.
                validFps = value in 30..60
            }
        // 总帧数
        var totalFrames: Int = 0
        // 播放中进度百分比
        var playingPercentage = 0.0
            get() {
              return field
            }
        // fps是否在30至60范围
        var validFps: Boolean = false

        var videoWidth: Int = 0
        var videoHeight: Int = 0
        
        // 开始解析动画
        var decodeStartMillis: Long = 0
        // 视频配置就绪
        var configReadyMillis: Long = 0
        
        var gift: GiftListResult.Gift? = null

        constructor()
    }

}
