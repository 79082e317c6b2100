/*
 * Receives the result of parsing an SVGA gift file and drives its playback. On success it copies
 * the video's size, frame count and fps into the manager's videoEntry, finds the view for the
 * gift, and picks a scale type by comparing aspect ratios. It then plays the animation once. A
 * finish callback reports success, stops the manager and hides and recycles the view. On either
 * error path it reports a failure; the exception path also deletes the cached file.
 */
package com.welnotix.android.activity.mobile.room

import android.util.Log
import android.view.View
import android.widget.ImageView
import com.welnotix.android.cloudapi.data.SwfInfo
import com.welnotix.android.framework.utils.ClearUtils
import com.welnotix.android.framework.utils.SvgaUtils
import com.welnotix.android.framework.utils.report.trace_gift_play_success
import com.welnotix.android.sdk.lib.util.LogUtils
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zallevan.android.R
import kotlin.jvm.internal.Ref

/**
 * elementRef is a shared holder whose view gets its poll resource tag cleared when playback
 * finishes or parsing fails.
 */
class SvgaParseCallback(
    private val manager: RoomGiftPlayManager,
    private val path: String,
    private val info: SwfInfo,
    private val elementRef: Ref.ObjectRef<SVGAImageView?>
) : SVGAParser.ParseCompletionDetailed {

    override fun onError(e: Exception) {
        val sTra = Log.getStackTraceString(e)
        manager.reportPlayFailure(path, sTra, manager.svgaType)
        // Removing the cached file means a later attempt at this path does not parse the same file
        // again.
        SvgaUtils.getCacheFile(path)?.delete()
        LogUtils.info(manager.logTag, "解析动画失败 " + path + " " + Log.getStackTraceString(e))
    }

    override fun onComplete(videoItem: SVGAVideoEntity) {
        LogUtils.info(manager.logTag, "解析动画完成 " + path)
        manager.videoEntry.fps = videoItem.FPS
        manager.videoEntry.totalFrames = videoItem.frames
        manager.videoEntry.videoWidth = videoItem.videoSize.width.toInt()
        manager.videoEntry.videoHeight = videoItem.videoSize.height.toInt()
        // configReadyMillis marks when parsing finished, before playback starts.
        manager.videoEntry.configReadyMillis = System.currentTimeMillis()
        val view = manager.findSvgaView(info)
        if (view != null) {
            // The callback is installed only when the view has none, so a reused view keeps its
            // first callback and its captured path.
            if (view.callback == null) {
                view.callback = object : RoomGiftPlayManager.BaseSVGACallback() {
                    override fun onFinished() {
                        manager.reportTraceEvent(trace_gift_play_success, path, "svga播放动画完成：" + path, manager.svgaType)
                        manager.stopAnim()
                        view.visibility = View.GONE
                        elementRef.element?.setTag(R.string.view_poll_res_id, null)
                        LogUtils.info(manager.logTag, "播放动画完成 " + path)
                        ClearUtils.recycleSvga(view)
                    }

                    override fun onStep(frame: Int, percentage: Double) {
                        super.onStep(frame, percentage)
                        // The frame percentage (0 to 1) is stored as 0 to 100; for example 0.25
                        // becomes 25.0.
                        manager.videoEntry.playingPercentage = percentage * 100
                    }
                }
            }
            // A running animation is stopped before the new drawable replaces it.
            if (view.isAnimating) {
                view.stopAnimation(true)
            }
            view.visibility = View.VISIBLE
            val drawable = SVGADrawable(videoItem)
            val width = videoItem.videoSize.width.toDouble()
            val height = videoItem.videoSize.height
            val videoSizeRatio = width / height
            LogUtils.info(manager.logTag, "svga动画尺寸 height：" + videoItem.videoSize.height + " width：" + videoItem.videoSize.width + "  videoSizeRatio:" + videoSizeRatio + "  sizeRatio:" + manager.sizeRatio)
            // For example, a 750 by 1334 video gives a ratio of about 0.562. With a sizeRatio of
            // 0.6 that is CENTER_CROP; with 0.5 it is FIT_CENTER.
            if (manager.sizeRatio >= videoSizeRatio) {
                view.scaleType = ImageView.ScaleType.CENTER_CROP
            } else {
                view.scaleType = ImageView.ScaleType.FIT_CENTER
            }
            view.setImageDrawable(drawable)
            // One loop means onFinished fires after a single pass, which hides and recycles the
            // view.
            view.setLoops(1)
            view.startAnimation()
            val swfInfo = manager.currentSwf
            if (swfInfo != null) {
                // The play area comes from the manager's current gift, not from info, and is
                // applied only when one is set.
                manager.applyPlayArea(view, swfInfo.giftPlayArea)
            }
            LogUtils.info(manager.logTag, "开始播放动画 " + path)
        }
    }

    override fun onError() {
        manager.reportPlayFailure(path, "解析动画失败 onError " + path, manager.svgaType)
        LogUtils.info(manager.logTag, "解析动画失败 onError " + path)
        val view = manager.findSvgaView(info)
        // A view that is still animating is left alone so a running gift is not cut off.
        if (view != null && !view.isAnimating) {
            elementRef.element?.setTag(R.string.view_poll_res_id, null)
            view.visibility = View.GONE
        }
    }
}
