/*
 * Keeps one shared instance of each room overlay view (gift track, banner runway, hybrid activity,
 * new-user gift progress) in a process-wide object, and moves that same instance into whichever
 * parent the current room passes in. init must run first, because the add methods read the stored
 * context and do nothing while it is null. release tears down every view and clears that context,
 * so init has to run again before the next add. addRoomSvgaView is separate: it finds or adds a
 * centred view in the given layout and plays two asset animations in sequence.
 */
package com.welnotix.android.activity.mobile.room.controller

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.welnotix.android.activity.mobile.room.MobileHybridManager
import com.welnotix.android.activity.mobile.room.RoomGiftPlayManager
import com.welnotix.android.activity.mobile.room.view.GiftTrackLayout
import com.welnotix.android.activity.mobile.room.view.NewUserGiftProgressView
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.widget.RoomBannerRunwayView
import com.welnotix.android.widget.live.MobileHybridActivityView
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zallevan.android.R

/**
 * 房间级单例管理器 —— 统一管理所有房间共享的 View 对象
 */
@SuppressLint("StaticFieldLeak")
object RoomUnitManager {

    /**
     * Set by init and cleared by release. The add methods use it as their precondition and return
     * early while it is null.
     */
    private var appContext: Context? = null

    // ─── 单例 View ───────────────────────────────────────────────
    private var newUserGiftView: NewUserGiftProgressView? = null
    private var giftTrackLayout: GiftTrackLayout? = null   // 礼物弹幕
    private var bannerRunwayView: RoomBannerRunwayView? = null  // 系统连播
    private var hybridActivityView: MobileHybridActivityView? = null  // 活动弹幕

    // ─── 初始化 ─────────────────────────────────────────────────
    fun init(context: Context) {
        appContext = context
        // Each init builds a new progress view. Only init and release assign this field.
        newUserGiftView = NewUserGiftProgressView(context)
    }

    /**
     * 将礼物弹幕层挂到 parent 布局
     * @param parent 目标宿主 ViewGroup
     */
    fun addGiftTrack(parent: ViewGroup, bottom: View? = null) {
        // When init has not run, or release has run, nothing is attached.
        val ctx = appContext ?: return
        if (giftTrackLayout == null) {
            giftTrackLayout = GiftTrackLayout(ctx)
        }
        // 清空旧队列
        giftTrackLayout?.clearTracks()
        // The view is detached from its old parent first, because Android throws when adding a
        // view that still has a parent.
        removeFromParent(giftTrackLayout)
        parent.addView(giftTrackLayout)
    }

    /**
     * 将系统连播层挂到 parent 布局，并创建飞机 SVGA 视图
     * @param parent 目标宿主 ViewGroup
     * @param svgaParent 飞机 SVGA 挂载层
     */
    fun addBannerRunway(parent: ViewGroup, svgaParent: ViewGroup? = null): RoomBannerRunwayView? {
        // Returns null only when there is no context. Otherwise the shared runway view is
        // returned.
        val ctx = appContext ?: return null
        if (bannerRunwayView == null) {
            bannerRunwayView = RoomBannerRunwayView(ctx)
        }
        removeFromParent(bannerRunwayView)
        parent.addView(bannerRunwayView)

        // 飞机 SVGA 每次调用都会重新创建
        val svga = SVGAImageView(ctx).apply {
            clearsAfterStop = false
        }
        removeFromParent(svga)
        // With a null svgaParent, the plane view is still assigned to the runway but is never
        // attached.
        svgaParent?.addView(svga)
        bannerRunwayView?.planeSvga = svga
        return bannerRunwayView
    }

    /**
     * 将活动弹幕层挂到 parent 布局
     * @param parent 目标宿主 ViewGroup
     * @param rootLayout 传给 MobileHybridManager.attach 的根布局
     * @param isStarOpenLive 首次创建活动弹幕视图时传给 MobileHybridActivityView
     */
    fun addHybridActivity(
        parent: ViewGroup,
        rootLayout: ViewGroup,
        isStarOpenLive: Boolean = false
    ) {
        val ctx = appContext ?: return
        if (hybridActivityView == null) {
            // This flag is set only before the first creation, so isStarOpenLive has no effect on
            // later calls while the view exists.
            MobileHybridActivityView.isSkipAutoLoad = isStarOpenLive
            hybridActivityView = MobileHybridActivityView(ctx)
        }
        removeFromParent(hybridActivityView)
        parent.addView(hybridActivityView)

        // The !! holds because the field was filled above whenever it was null.
        MobileHybridManager.attach(ctx, rootLayout, hybridActivityView!!, parent)
    }

    // ─── 礼物弹幕高度 ────────────────────────────────────────────
    fun setGiftTrackHeight(height: Int) {
        // Does nothing until addGiftTrack has created the layout.
        giftTrackLayout?.setTrackHeight(height)
    }

    // ─── 工具方法 ────────────────────────────────────────────────
    fun removeFromParent(child: View?) {
        (child?.parent as? ViewGroup)?.removeView(child)
    }

    // ─── 新人礼物进度 ─────────────────────────────────────────────

    /** 重置新人礼物进度 */
    fun resetNewUserGiftProgress() {
        // Does nothing before init or after release.
        newUserGiftView?.restartHeatBeat()
    }

    /** 清空礼物弹幕队列 */
    fun resetGiftTrack() {
        giftTrackLayout?.clearTracks()
    }

    /** WebView 关闭通知 → 触发监听回调 */
    fun notifyWebClose() {
        // Sends the ISSUE_WEB_CLOSE_LISTENER key to observers registered with
        // DataChangeNotification.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_WEB_CLOSE_LISTENER)
    }

    // ─── 释放 ────────────────────────────────────────────────────
    fun release() {
        newUserGiftView?.release()
        newUserGiftView = null
        removeFromParent(bannerRunwayView)
        // The plane view is reached through bannerRunwayView, so this and the next line must run
        // before that field is set to null.
        bannerRunwayView?.planeSvga?.stopAnimation(true)
        removeFromParent(bannerRunwayView?.planeSvga)
        bannerRunwayView?.destroy()
        bannerRunwayView = null
        removeFromParent(hybridActivityView)
        // The hybrid view is detached before the manager is released.
        MobileHybridManager.release()
        hybridActivityView = null
        removeFromParent(giftTrackLayout)
        giftTrackLayout?.stopTracks()
        giftTrackLayout = null
        // Cleared last. From now on the add methods do nothing until init runs again.
        appContext = null
    }

    /**
     * 房间 SVGA 动画：在 rootLayout 中查找或添加 svgaView，然后播放开场动画
     * @param rootLayout 从哪个 ConstraintLayout 中获取/添加 svgaView
     */
    fun addRoomSvgaView(rootLayout: ViewGroup) {
        // A view that already has the svgaRoomAct id is reused, so repeated calls play again
        // instead of stacking new views.
        var svgaView = rootLayout.findViewById<SVGAImageView>(R.id.svgaRoomAct)
        if (svgaView == null) {
            svgaView = SVGAImageView(rootLayout.context)
            // Makes a 250dp square. Constraining all four edges to the parent centres it in a
            // ConstraintLayout.
            val size = DisplayUtils.dpToPx(250)
            svgaView.setLayoutParams(
                ConstraintLayout.LayoutParams(size, size).apply {
                    leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }
            )
            svgaView.id = R.id.svgaRoomAct
            rootLayout.addView(svgaView)
        }
        // Always begins with the start animation. The callback in playSvga chains the rest.
        playSvga(svgaView, true)
    }

    private fun playSvga(svgaView: SVGAImageView, isStart: Boolean) {
        val path = if (isStart) {
            "svga/act_game_start.svga"
        } else {
            "svga/act_game_show.svga"
        }
        // Decodes the asset asynchronously. The view is shown and played only once decoding
        // completes.
        SVGAParser.shareParser().decodeFromAssets(path, object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                svgaView.visibility = View.VISIBLE
                svgaView.setImageDrawable(drawable)
                // A single loop means onFinished fires after one pass, and that call drives the
                // next step of the chain.
                svgaView.loops = 1
                svgaView.startAnimation()
                svgaView.callback = object : RoomGiftPlayManager.BaseSVGACallback() {
                    override fun onFinished() {
                        // 开场动画结束后播放展示动画，展示动画结束后隐藏
                        if (isStart) {
                            playSvga(svgaView, false)
                        } else {
                            svgaView.visibility = View.GONE
                        }
                    }
                }
            }

            // On a decode failure nothing changes: the view keeps its current visibility and no
            // further animation is queued.
            override fun onError() {

            }
        })
    }
}
