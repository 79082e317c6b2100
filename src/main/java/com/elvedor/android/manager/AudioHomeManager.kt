/*
 * Plays remote voice clips by URL, downloading each clip through the RongIM client and keeping an
 * in-memory map from remote URL to local path, so a clip that was fetched before goes straight to
 * AudioPlayManager. startPlay2 first stops whatever was playing, records the new URL as current,
 * then either plays the cached file or starts a download whose callback plays it only if that URL
 * is still current. Completion, stop, or a download error for the current URL clears currentUrl
 * and reports the remote URL to every registered AudioHomePlayListener. One shared instance comes
 * from getInstance.
 */
package com.elvedor.android.manager

import android.app.Activity
import android.net.Uri
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import io.rong.imkit.manager.AudioPlayManager
import io.rong.imkit.manager.IAudioPlayListener
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.HQVoiceMessage
import io.rong.message.MediaMessageContent
import java.util.LinkedList

class AudioHomeManager {
    private val listeners: LinkedList<AudioHomePlayListener> = LinkedList<AudioHomePlayListener>()

    //url ->local路径映射
    private val urlLocalCacheMap = HashMap<String, String>()

    //当前准备播放文件
    private var currentUrl: String? = null
    /**
     * onSuccess stores the url-to-path entry even when the URL is no longer current, so replaying
     * that clip later skips the download.
     */
    private var downloadCallback: IRongCallback.IDownloadMediaMessageCallback =
        object : IRongCallback.IDownloadMediaMessageCallback {
            override fun onSuccess(message: Message) {
                LogUtils.debug(logTag, "downloadSuccess, currentPlayUrl:$currentUrl")
                val mediaMessage: MediaMessageContent = message.getContent() as MediaMessageContent
                val url = mediaMessage.getMediaUrl().toString()
                val localPath = mediaMessage.getLocalPath().toString()
                urlLocalCacheMap[url] = localPath
                LogUtils.debug(logTag, "downloadSuccess, remote:" + mediaMessage.getMediaUrl())
                LogUtils.debug(logTag, "downloadSuccess, local:" + mediaMessage.getLocalPath())
                //下载成功，但是当前已经不播放这个url,则不能播放
                if (url != currentUrl) {
                    return
                }
                // Playback needs a current Activity; without one the file stays cached but nothing
                // plays and no play-end is reported.
                val activity: Activity? = ActivityManager.getInstance().getCurrentActivity()
                if (activity != null) {
                    AudioPlayManager.getInstance()
                        .startPlay(activity, mediaMessage.getLocalPath(), playListener)
                }
            }

            override fun onProgress(message: Message, progress: Int) {
            }

            override fun onCanceled(message: Message) {
                // Cancellation only shows a toast and leaves currentUrl unchanged.
                PromptUtils.showToast("语音文件下载已取消")
            }

            override fun onError(message: Message, errorCode: RongIMClient.ErrorCode) {
                LogUtils.debug(logTag, "downloadError:$errorCode, currentPlayUrl:$currentUrl")
                val url = (message.getContent() as MediaMessageContent).getMediaUrl().toString()
                // Failures for a URL that is no longer current are ignored, so a stale download
                // cannot end the clip that replaced it.
                if (url != currentUrl) {
                    return
                }
                currentUrl = null
                notifyPlayEnd(url)
            }
        }

    /** 是否为当前正在播放的链接  */
    fun isCurrentUrl(url: String?): Boolean {
        // Null or empty input never matches, even while currentUrl is null.
        if (url == null || url.isEmpty()) {
            return false
        }
        return (url == currentUrl)
    }

    /** 播放监听  */
    private var playListener: IAudioPlayListener? = object : IAudioPlayListener {
        override fun onStart(uri: Uri) {}
        // The player reports the local file URI, so it is mapped back to the remote URL that
        // listeners were given by startPlay2.
        override fun onComplete(uri: Uri) {
            LogUtils.debug(logTag, "playOnStart:$uri")
            currentUrl = null
            notifyPlayEnd(findUrlByLocalUri(uri))
        }

        override fun onStop(uri: Uri) {
            LogUtils.debug(logTag, "playOnStart:$uri")
            currentUrl = null
            notifyPlayEnd(findUrlByLocalUri(uri))
        }
    }

    /**
     * 根据本地播放链接查询远端链接
     */
    private fun findUrlByLocalUri(uri: Uri): String? {
        // Linear scan comparing each cached path with the URI string; with no match it returns
        // null and notifyPlayEnd then does nothing.
        val entrySet: Set<Map.Entry<String, String>> = urlLocalCacheMap.entries
        for (entry in entrySet) {
            if (entry.value.equals(uri.toString())) {
                return entry.key
            }
        }
        return null
    }

    private fun notifyPlayEnd(url: String?) {
        LogUtils.debug(logTag, "notifyPlayEnd:$url")
        // Null or empty URLs are dropped here, which lets callers pass currentUrl without checking
        // it.
        if (url == null || url.isEmpty()) {
            return
        }
        for (listener in listeners) {
            listener.onPlayEnd(url)
        }
    }

    fun addPlayListener(listener: AudioHomePlayListener) {
        listeners.add(listener)
    }

    /**
     * Example: playing A and then B makes stopPlay2 report A ended before currentUrl becomes B; if
     * A's download finishes later it is only cached, not played.
     */
    fun startPlay2(url: String, time: Int) {
        stopPlay2()
        LogUtils.debug(logTag, "startPlay:$url")
        currentUrl = url
        val localUrl = urlLocalCacheMap[url]
        if (localUrl == null || localUrl.isEmpty()) {
            // No cached path: the URL is wrapped in a private message with a fixed target id so
            // the RongIM download API can fetch it, and the result arrives in downloadCallback.
            val content: MediaMessageContent =
                HQVoiceMessage.obtain(Uri.parse(url), time)
            // The download callbacks read the URL back from mediaUrl and compare it with
            // currentUrl, so it must equal the string stored in currentUrl.
            content.mediaUrl = Uri.parse(url)
            val message: Message = Message()
            message.setConversationType(Conversation.ConversationType.PRIVATE)
            message.setTargetId("download")
            message.setContent(content)
            RongIMClient.getInstance().downloadMediaMessage(message, downloadCallback)
        } else {
            val activity: Activity? = ActivityManager.getInstance().getCurrentActivity()
            if (activity != null) {
                AudioPlayManager.getInstance().startPlay(activity, Uri.parse(localUrl), playListener)
            }
        }
    }

    /**
     * Stops the player, reports the current URL if there is one, then clears it; with nothing
     * current only the player stop has an effect.
     */
    fun stopPlay2() {
        LogUtils.debug(logTag, "stopPlay:" + currentUrl)
        AudioPlayManager.getInstance().stopPlay()
        notifyPlayEnd(currentUrl)
        currentUrl = null
    }

    fun removePlayListener(listener: AudioHomePlayListener) {
        listeners.remove(listener)
    }

    interface AudioHomePlayListener {
        /** 播放结束  */
        fun onPlayEnd(url: String)
    }

    companion object {
        private const val logTag = "AudioHomePlay"
        @Volatile
        private var instance: AudioHomeManager? = null

        /**
         * Returns the stored instance, or creates and stores one under the companion's lock when
         * none exists yet.
         */
        @JvmStatic
        fun getInstance(): AudioHomeManager {
            return instance
                ?: synchronized(this) {
                    AudioHomeManager().also { instance = it }
                }
        }
    }

}
