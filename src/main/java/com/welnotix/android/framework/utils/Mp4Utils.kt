/*
 * Plays animplayer mp4 animations on an AnimView and fills the animation's image and text slots
 * from a FetchData. startPlayMp4WithUrl maps a URL to a local file named by the MD5 of the URL. It
 * plays that file if it exists, or else downloads it and plays once the task with that save path
 * finishes. startPlayMp4 sets up the view's listener and resource fetcher, then loads the anchor
 * and user avatars on the IO dispatcher into bitmapCache, keyed by URL. Back on the main thread it
 * checks the file and starts playback, so fetchImage can read the cache synchronously once the
 * player asks for images.
 */
package com.welnotix.android.framework.utils

import android.graphics.Bitmap
import com.welnotix.android.cloudapi.data.SwfInfo
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.core.download.Task
import com.welnotix.android.sdk.core.download.TaskInfo
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.SecurityUtils
import com.tencent.qgame.animplayer.AnimView
import com.tencent.qgame.animplayer.inter.IFetchResource
import com.tencent.qgame.animplayer.mix.Resource
import com.tencent.qgame.animplayer.util.ScaleType
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object Mp4Utils {
    /**
     * Also used as the log tag by the file-level helpers createTransparentBitmap and
     * setInitLogger.
     */
    val tag = "Mp4Utils"
    /**
     * Holds the last placeholder built by createTransparentBitmap, which replaces it on every
     * call.
     */
    var defaultBitmap: Bitmap? = null
    /**
     * Keyed by image URL and filled in startPlayMp4 before playback. Nothing here removes entries,
     * so each distinct avatar URL stays cached across plays.
     */
    var bitmapCache = ConcurrentHashMap<String, Bitmap>()
    /**
     * Scope for the avatar-load coroutines; its jobs start on the main dispatcher.
     */
    private val scope = MainScope()

    /**
     * Runs once, on first access to Mp4Utils, so the player's logger is routed to LogUtils before
     * any view plays.
     */
    init {
        setInitLogger()
    }

    /**
     * Returns null when the URL was never loaded or its load failed; fetchImage then substitutes a
     * transparent bitmap.
     */
    fun getCachedBitmap(url: String): Bitmap? = bitmapCache[url]
    /**
     * 检查播放mp4动画资源是否存在，存在则播放
     */
    private fun checkFile2Play(mp4View: AnimView?, path: String, onStart: () -> Unit) {
        if (mp4View == null) return
        val mp4File = File(path)
        // onStart runs on the calling thread before startPlay is handed to the Manager IO
        // executor, so it fires even if playback later fails.
        if (mp4File.exists()) {
            // 开始播放
            onStart()
            Manager.getInstance().executeOnIo { mp4View.startPlay(mp4File) }
        } else {
            // A missing file only logs; onStart is not called and nothing plays.
            LogUtils.error(tag, mp4File.absolutePath+"mp4 file notfound,gift play failed")
        }
    }

    private fun prepareMp4View(
        mp4View: AnimView?,
        data: FetchData,
        listener: MIAnimListener?
    ) {
        // A null view skips all setup; startPlayMp4 reports the null itself after this call
        // returns.
        if (mp4View == null) return
        mp4View.setScaleType(ScaleType.CENTER_CROP)

        // 设置动画执行的监听
        if (listener != null) {
            // The listener gets the same FetchData used for the slots. With no listener,
            // setAnimListener is not called and the view keeps any listener it already had.
            listener.fetchData = data
            mp4View.setAnimListener(listener)
        }
        // 设置资源获取方式
        mp4View.setFetchResource(object : IFetchResource {
            // Image tags match by substring or by exact bracketed form, so any tag containing
            // imgUser gets the user avatar, and imgUser is tested before imgAnchor. A missing
            // cached avatar falls back to a new transparent bitmap rather than null.
            override fun fetchImage(resource: Resource, result: (Bitmap?) -> Unit) {
                // 返回缓存的图片资源，或者返回本地预制bitmap
                when {
                    resource.tag.contains("imgUser") || resource.tag == "[userimg]" -> {
                        val bitmap = getCachedBitmap(data.imgUser)
                        result(bitmap ?: createTransparentBitmap())
                    }
                    resource.tag.contains("imgAnchor") || resource.tag == "[zhuboimg]" -> {
                        val bitmap = getCachedBitmap(data.imgAnchor)
                        result(bitmap ?: createTransparentBitmap())
                    }
                    else -> {
                        // 如果没有匹配的tag，返回一张默认的透明图
                        result(createTransparentBitmap())
                        // Unknown tags still receive a transparent bitmap before the error is
                        // logged.
                        LogUtils.error(tag, "srcTag:${resource.tag} 没找到，请询问美术tag的配置情况")
                    }
                }
            }

            // Unlike fetchImage, text tags must match exactly; for example "textUserName" falls to
            // the else branch and gets an empty string.
            override fun fetchText(resource: Resource, result: (String?) -> Unit) {

                // 通过tag给资源填充文字动态内容
                when (resource.tag) {
                    "textUser", "[textUser]" -> {
                        result(data.textUser)
                    }
                    "textAnchor", "[textAnchor]" -> {
                        result(data.textAnchor)
                    }
                    "[text]" -> {
                        result(data.vapText)
                    }
                    else -> {
                        result("")
                        LogUtils.error(tag, "srcTag:${resource.tag} 没找到，请询问美术tag的配置情况")
                    }
                }
            }

            // Called by the player with the resources it used; each non-null bitmap among them is
            // recycled.
            override fun releaseResource(resources: List<Resource>) {
                for (res in resources) {
                    res.bitmap?.recycle()
                }
            }
        })
    }

    /**
     * 设置资源，播放mp4
     * @param mp4View 视频视图对象
     * @param listener mp4动画的监听
     */
    fun startPlayMp4(
        mp4View: AnimView?,
        data: FetchData,
        path: String,
        listener: MIAnimListener? = null,
        onStart: () -> Unit = {},
    ) {

        // 设置资源获取方式及动画初始化设置
        prepareMp4View(mp4View, data, listener)
        // This check comes after prepareMp4View, which has already returned early for a null view.
        if (mp4View == null) {
            LogUtils.logException(tag, IllegalArgumentException("mp4view ==null"));
            return
        }

        // Launched on Main so that checkFile2Play, and with it onStart, runs on the main thread
        // only after both avatar loads have finished.
        scope.launch(Dispatchers.Main) {
            // The two loads run one after the other on IO. Each is skipped for a null or empty
            // URL, and a failed load only logs, leaving the cache without that key.
            withContext(Dispatchers.IO) {
                // 加载 bitmap
                if (!data.imgAnchor.isNullOrEmpty()) {
                    // Avatars are requested at 20dp by 20dp.
                    val bitmap =
                        ImageUtils.loadBitmapSync(
                            mp4View.context,
                            data.imgAnchor,
                            DisplayUtils.dpToPx(20),
                            DisplayUtils.dpToPx(20),
                            true
                        )
                    if (bitmap == null) {
                        LogUtils.info(tag, "mbitmapStar==null: ${data.imgAnchor}")
                    } else {
                        bitmapCache[data.imgAnchor] = bitmap
                    }
                }
                if (!data.imgUser.isNullOrEmpty()) {
                    val bitmap =
                        ImageUtils.loadBitmapSync(
                            mp4View.context,
                            data.imgUser,
                            DisplayUtils.dpToPx(20),
                            DisplayUtils.dpToPx(20),
                            true
                        )
                    if (bitmap == null) {
                        LogUtils.info(tag, "mbitmapUser==null: ${data.imgUser}")
                    } else bitmapCache[data.imgUser] = bitmap
                }
            }
            // 开始播放 mp4
            checkFile2Play(mp4View, path, onStart)
        }

    }

    /**
     * Returns without playing when the view is null or the URL is empty, logging an
     * IllegalArgumentException in each case.
     */
    fun startPlayMp4WithUrl(
        mp4url: String,
        mp4View: AnimView?, data: FetchData,
        listener: MIAnimListener? = null,
        onStart: () -> Unit = {},
    ) {
        if (mp4View == null) {
            LogUtils.logException(tag, IllegalArgumentException("mp4view ==null")); return
        }
        if (mp4url.isEmpty()) {
            LogUtils.logException(
                tag,
                IllegalArgumentException("mp4url should not be null or empty")
            ); return
        }

        // Because the file name is the MD5 of the URL, the same URL always maps to the same file,
        // so a later call reuses an earlier download.
        val path =
            ShowConfig.getDownloadDir() + File.separator + SecurityUtils.MD5.encode(mp4url)
        if (File(path).exists()) {
            LogUtils.info(tag, "mp4View  exist start play")
            startPlayMp4(mp4View, data, path, listener, onStart)
        } else {
            LogUtils.info(tag, "mp4View not exist start download")
            // The download starts before the callback is registered. The callback compares save
            // paths, so finishes and errors of other downloads are ignored.
            DownloadManager.getInstance().download(mp4url, path, SwfInfo(mp4url, path, SwfInfo.TAG_PREVIEW))
            DownloadManager.getInstance()
                .addCallback(object : DownloadManager.DownLoadCallback {
                    // Progress is ignored; only finish and error matter here.
                    override fun onDownloadProgress(dstFilePath: String?, precent: Int?) {
                    }

                    // Failure is only logged; there is no retry and onStart is not called. This URL's
                    // failure ends this callback.
                    override fun onError(task: TaskInfo?, e: Task.DownloadError?) {
                        if (task?.savePath == path) DownloadManager.getInstance().removeCallback(this)
                        LogUtils.logException(
                            tag,
                            Exception(e?.name ?: "download mp4 failed")
                        )
                    }

                    override fun onFinished(task: TaskInfo?) {
                        // Plays only when the task's path is this URL's path; that task ends this
                        // callback.
                        val savePath = task?.savePath
                        if (savePath != null && savePath == path && mp4View != null) {
                            DownloadManager.getInstance().removeCallback(this)
                            LogUtils.info(tag, "mp4View download success,start playing")
                            // Playback is skipped if the view's activity is missing, finishing or
                            // destroyed. The callback is already removed, and the file now exists,
                            // so a later call plays it directly.
                            val activity = ActivityManager.getActivity(mp4View.context)
                            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                                startPlayMp4(mp4View, data, savePath, listener, onStart)
                            }
                        }
                    }

                })
        }

    }


}
