/*
 * Full-screen bottom dialog that previews the camera in a rounded TextureView, prepares the beauty
 * filter, and drives a RoomStageLiveManager to go on stage. Construction checks the Zego filter,
 * sets up the filter and wires the buttons. showStage must be called next to attach the manager,
 * because the start and close-camera handlers do nothing while mcManager is null. onStop releases
 * BeautyHelperManager, and init in the next showStage sets it up again.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.faceunity.utils.DensityUtil
import com.welnotix.android.activity.mobile.room.RoomStageLiveManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.TextureVideoViewOutlineProvider
import com.welnotix.android.utils.ZegoApiManager
import com.welnotix.android.utils.beauty.BeautyHelperManager
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager
import com.sensetime.SenseTimeManagerForFilter
import com.zallevan.android.R

class StageVideoDialog(context: Context?, layoutResId: Int = R.layout.layout_mc_video) :
    BaseDialog(context, layoutResId, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM) {

    /**
     * Set by showStage and read lazily by StarLiveClickListener and the close-camera button.
     */
    var mcManager: RoomStageLiveManager? = null
    /**
     * Reassigned from ZegoApiManager on every init call and may be null, so each use of it is
     * null-safe.
     */
    var filter: SenseTimeManagerForFilter? = null

    override fun onStop() {
        super.onStop()
        BeautyHelperManager.release()
    }

    init {
        // 确保 Zego 初始化
        ensureZegoInit()

        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            dismiss()
        }
        ZegoApiManager.getInstance().setupVideoFactories()
        init()
        // Outline clipping needs API 21. On older devices the 18dp rounded corners are not
        // applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<TextureView>(R.id.textureView).run {
                val outlineProvider =
                    TextureVideoViewOutlineProvider(DensityUtil.dp2px(18f, context), true)
                setOutlineProvider(outlineProvider)
                setClipToOutline(true)
            }
        }
        BeautyHelperManager.initHelper()
        findViewById<Button>(R.id.starLive).setOnClickListener(StarLiveClickListener(this))
        findViewById<ImageView>(R.id.imgProps).setOnClickListener(PropsClickListener)
        findViewById<ImageView>(R.id.imgFilter).setOnClickListener(FilterClickListener)
        findViewById<ImageView>(R.id.imgBeauty).setOnClickListener(BeautyClickListener)
        // Switches to audio only, and StarLiveClickListener then reports voiceMode as "voice" when
        // it applies for the stage.
        findViewById<TextView>(R.id.closeCamera).setOnClickListener {
            mcManager?.setVideoEnabled(false)
            mcManager?.voiceMode = true
        }
    }

    /**
     * Enables beauty and stickers on the shared filter, then hands context and filter to
     * BeautyHelperManager. It runs from the constructor and again on every showStage.
     */
    private fun init() {
        val zegoApiManager = ZegoApiManager.getInstance()
        filter = zegoApiManager.senseTimeManager
        filter?.init()
        filter?.setBeautyEnabled(true)
        filter?.enableSticker(true)

        val beautyHelperManager = BeautyHelperManager
        beautyHelperManager.initHelper()
        beautyHelperManager.init(context, filter)
    }

    companion object {
        /**
         * 视频滤镜未创建时重置 Zego 并刷新房间
         */
        fun ensureZegoInit() {
            val zegoApiManager = ZegoApiManager.getInstance()
            // Only when the filter is not ready does it reset the SDK, stop the star's stream and
            // broadcast a room refresh.
            if (!zegoApiManager.getFilterStatus()) {
                LogUtils.debug("Zego", "videoFilterCreate 没有初始化")
                ZegoApiManager.getInstance().resetSdk(false)
                StreamPlayerManager.player.stopStream(LiveCommonData.getStarId().toString())
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_REFRESH);
            }
        }
    }

    fun showStage(mcManager: RoomStageLiveManager) {
        super.show()
        this.mcManager = mcManager

        // 每次显示时重新初始化滤镜
        init()

        // StarLiveClickListener sets this to true, so resetting it here scopes it to this showing.
        mcManager.startClicked = false
        mcManager.setPreviewView2(findViewById<TextureView>(R.id.textureView))
        // While recording, preview and publish parameters are not set up again. The preview is
        // still refreshed, and mic and video are turned back on.
        if (!mcManager.isRecording()) {
            mcManager.startPreview2()
            mcManager.configurePublishParams()
        }
        mcManager.refreshPreview()
        mcManager.setMicEnabled(true)
        mcManager.setVideoEnabled(true)

        filter?.onResume2()
        filter?.setCallbackHandler(null)
        // While recording, closeCamera is shown only in voice mode and otherwise keeps its
        // previous visibility.
        if (mcManager.isRecording()) {
            findViewById<Button>(R.id.starLive).visibility = View.GONE
            if (mcManager.voiceMode)
                findViewById<TextView>(R.id.closeCamera).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.starLive).visibility = View.VISIBLE
            findViewById<TextView>(R.id.closeCamera).visibility = View.GONE
        }
    }
}
