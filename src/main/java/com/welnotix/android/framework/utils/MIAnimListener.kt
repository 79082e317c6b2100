/*
 * Adapts the animation player's listener callbacks to caller-supplied lambdas, forwarding each
 * event with its arguments. On failure, completion and destroy it also evicts the two image keys
 * held in fetchData from the shared Mp4Utils.bitmapCache. Start and render events are only
 * forwarded.
 */
package com.welnotix.android.framework.utils

import com.welnotix.android.sdk.lib.util.LogUtils
import com.tencent.qgame.animplayer.AnimConfig
import com.tencent.qgame.animplayer.inter.IAnimListener

class MIAnimListener(
    var monFailed: (Int, String?) -> Unit,
    var mOnVideoComplete: () -> Unit,
    var mOnVideoDestroy: () -> Unit,
    var mOnVideoRender: (Int, AnimConfig?) -> Unit,
    var mOnVideoStart: () -> Unit,
    var onVideoConfigReady: (AnimConfig) -> Unit,
    var fetchData: FetchData
) : IAnimListener {
    override fun onFailed(errorType: Int, errorMsg: String?) {
        monFailed.invoke(errorType, errorMsg)
        // Eviction runs after the callback returns, so the cached bitmaps are still present while
        // the caller handles the failure.
        releaseBitmaps()
    }

    override fun onVideoComplete() {
        mOnVideoComplete.invoke()
        LogUtils.info(Mp4Utils.tag, "remove bitmap imgUser: ${fetchData.imgUser}")
        LogUtils.info(Mp4Utils.tag, "remove bitmap imgAnchor: ${fetchData.imgAnchor}")
        releaseBitmaps()
    }

    override fun onVideoConfigReady(config: AnimConfig): Boolean {
        onVideoConfigReady.invoke(config)
        // The lambda returns Unit, so the returned value comes from the interface's default
        // implementation.
        return super.onVideoConfigReady(config)
    }

    override fun onVideoDestroy() {
        mOnVideoDestroy.invoke()
        releaseBitmaps()
    }

    override fun onVideoRender(frameIndex: Int, config: AnimConfig?) {
        mOnVideoRender.invoke(frameIndex, config)
    }

    override fun onVideoStart() {
        mOnVideoStart.invoke()
    }

    /**
     * Both cache entries are keyed by fetchData's image values and live in the shared Mp4Utils
     * cache.
     */
    fun releaseBitmaps() {
        Mp4Utils.bitmapCache.remove(fetchData.imgUser)
        Mp4Utils.bitmapCache.remove(fetchData.imgAnchor)
    }
}
