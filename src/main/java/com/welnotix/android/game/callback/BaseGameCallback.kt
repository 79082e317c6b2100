/*
 * Default callback for the game view that writes each render and start event to the log under a
 * tag that callers can replace. Subclasses override only the events they need.
 */
package com.welnotix.android.game.callback

import android.view.View
import com.welnotix.android.sdk.lib.util.LogUtils
import com.dorviria.xeengine.IXEngine
import com.dorviria.xeengine.game.IXGameView

open class BaseGameCallback : IXGameView.Callback {
    private var logTag: String = "[XENGINE]"

    fun getLogTag(): String {
        return logTag
    }

    fun setLogTag(logTag: String) {
        this.logTag = logTag
    }

    override fun onRenderSizeChanged(width: Int, height: Int) {
        LogUtils.info(logTag, "onRenderSizeChanged $width   $height")
    }

    override fun onRenderViewCreate(view: View?) {
        LogUtils.info(logTag, "onRenderViewCreate ")
    }

    override fun onStart(engine: IXEngine?) {
        LogUtils.info(logTag, "onStart ")
    }

    override fun onStartFailed(msg: String?) {
        LogUtils.info(logTag, "onStartFailed $msg")
    }

    /**
     * Download progress reports are dropped without being logged.
     */
    override fun onEngineDynamicLinkLibraryDownloadProcess(progress: Int, max: Double) {

    }
}
