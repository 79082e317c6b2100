/*
 * A full-screen dialog that plays one SVGA or MP4 animation described by the H5PlayAnimAsyncInfo
 * set on it before it is shown. onViewCreated attaches end listeners to both player views and
 * picks a path from the info's type (URL, GIFT or CAR). It then hands that path to playGiftAnim,
 * which chooses a player by file extension. SVGA is decoded from a cached file or straight from
 * the URL. MP4 plays only from the local mp4 directory, and a missing file is downloaded first so
 * that onFinished can resume playback. Finishing, parse or play failure, a missing path, an
 * unknown extension and a download error all lead to onAnimComplete, which signals the info's
 * handler and dismisses the dialog.
 */
package com.welnotix.android.activity.mobile.room

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.RequiresApi
import com.welnotix.android.cloudapi.data.MountInfo
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.utils.DownloadManager
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.hybrid.dsbridge.data.H5PlayAnimAsyncInfo
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.core.download.Task
import com.welnotix.android.sdk.core.download.TaskInfo
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.UrlUtils
import com.welnotix.android.utils.GiftDownLoadManager
import com.welnotix.android.utils.GiftUtils
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tencent.qgame.animplayer.AnimConfig
import com.tencent.qgame.animplayer.AnimView
import com.tencent.qgame.animplayer.inter.IAnimListener
import com.zallevan.android.R
import java.io.File
import java.io.FileInputStream
import java.net.URL

/**
 * 该页面为h5通信页面
 */
class H5AnimPlayDialog : BaseDialogFragment(), DownloadManager.DownLoadCallback {

    /**
     * Width-to-height ratio of the dialog view, compared against the animation's own ratio to
     * choose a scale type; onComplete recomputes it once the SVGA is decoded.
     */
    private var sizeRatio: Float = 0f
    override var TAG: String = "H5AnimPlay"
    /**
     * Must be set before the view is created, or onViewCreated dismisses the dialog at once; the
     * MP4 replay decrements its loop field in place.
     */
    var info: H5PlayAnimAsyncInfo? = null
    /**
     * Receives show() when the window appears and dismiss() from onDestroy.
     */
    var showListener: DialogShowListener? = null

    //svag解析完成回调
    var parseCompletion: SVGAParser.ParseCompletionDetailed? = null


    @RequiresApi
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCancelable = true
        // Transparent, undimmed and match-parent, so the animation overlays the whole screen
        // without darkening what is behind it.
        dialog?.window?.run {
            setDimAmount(0f)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        dialog?.setOnShowListener {
            showListener?.show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_h5_anim_play, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sent from onDestroy, so the listener hears about the close whichever path dismissed the
        // dialog.
        showListener?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops and clears both players and unregisters from DownloadManager, so later download
        // events no longer reach this dialog.
        requireView().findViewById<SVGAImageView>(R.id.svgaView)?.stopAnimation(true)
        requireView().findViewById<SVGAImageView>(R.id.svgaView)?.clearAnimation()
        requireView().findViewById<SVGAImageView>(R.id.svgaView)?.clear()
        requireView().findViewById<AnimView>(R.id.mp4View)?.stopPlay()
        DownloadManager.getInstance().removeCallback(this)
    }

    /**
     * Resolved animation source; onFinished compares downloads against it and the MP4 loop replays
     * it.
     */
    var path: String? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sizeRatio = view.width / view.height.toFloat()
        // The SVGA drawable is cleared when the animation stops.
        requireView().findViewById<SVGAImageView>(R.id.svgaView)?.setClearsAfterStop(true)
        requireView().findViewById<SVGAImageView>(R.id.svgaView)?.setCallback(object : SVGACallback {
            override fun onFinished() {
                // The view's loop count is set before starting, so this fires once after all loops
                // have run.
                onAnimComplete()
            }

            override fun onStep(frame: Int, percentage: Double) {
            }

            override fun onRepeat() {

            }

            override fun onPause() {

            }
        })
        requireView().findViewById<AnimView>(R.id.mp4View)?.setAnimListener(object : IAnimListener {
            override fun onFailed(errorType: Int, errorMsg: String?) {
                // An MP4 failure ends the dialog the same way a normal finish does.
                onAnimComplete()
            }

            override fun onVideoComplete() {
                //播放循环
                var leftLoop = info?.loop ?: 0
                // With loop = 3, the first finish leaves 2 and replays, the second leaves 1 and
                // replays, and the third reaches 0 and completes, for three plays in all; a loop
                // of 0 or null goes to -1 and completes after one play.
                leftLoop--
                if (leftLoop > 0) {
                    info?.loop = leftLoop
                    // startMp4 checks the cached file again on every replay.
                    startMp4(path)
                } else {
                    onAnimComplete()
                }
            }

            override fun onVideoDestroy() {
            }

            override fun onVideoRender(frameIndex: Int, config: AnimConfig?) {
            }

            override fun onVideoStart() {
            }
        })
        if (info != null) {
            val info = this.info
            // URL type prefers svgaUrl over mp4Url; if both are empty, path stays null and
            // playGiftAnim completes immediately.
            if (info!!.type.equals("URL")) {
                if (info!!.svgaUrl.isNotEmpty()) {
                    path = info!!.svgaUrl
                } else if (info!!.mp4Url.isNotEmpty()) {
                    path = info!!.mp4Url
                }
            } else if (info!!.type == "GIFT") {
                // GIFT looks up the gift by id and tries svga_pc_url, then svgaUrl, then the MP4
                // URL; an unknown id leaves path null.
                val gift: GiftListResult.Gift? = GiftUtils.findGiftById(info.id)
                if (gift != null) {
                    //如果svg可用
                    path = gift.svga_pc_url
                    if (path.isNullOrEmpty()) {
                        path = gift.svgaUrl
                    }
                    if (path.isNullOrEmpty()) {
                        path = gift.getmMp4Url()
                    }
                }
            } else if (info!!.type == "CAR") {
                // CAR tries the mount's svgaUrl, then its MP4 URL.
                val mountInfo = MountInfo.getMountInfoFromMountId(info.id)
                if (mountInfo != null) {
                    path = mountInfo.svgaUrl
                    if (path.isNullOrEmpty()) {
                        path = mountInfo.getmMp4Url()
                    }
                }
            }
            // Any other type also arrives here with a null path and completes without playing.
            playGiftAnim(path)
        } else {
            dismiss()
        }
    }

    private fun playGiftAnim(path: String?) {
        if (path.isNullOrEmpty()) {
            LogUtils.info(TAG, "playGiftAnim path null")
            onAnimComplete()
            return
        }
        LogUtils.info(TAG, "playGiftAnim $path")
        val fileName: String = UrlUtils.getFileName(path)
        // Only names ending in .svga or .mp4 play; any other ending completes at once.
        if (fileName.endsWith(".svga")) {
            //播放svag动画
            startSvga(path)
        } else if (UrlUtils.getFileName(path).endsWith(".mp4")) {
            //播放mp4动画
            startMp4(path)
        } else {
            onAnimComplete()
        }
    }

    private fun startMp4(path: String?) {
        if (path.isNullOrEmpty()) {
            onAnimComplete()
            return
        }
        val fileName: String = UrlUtils.getFileName(path)
        // Plays only from a local copy named by the URL's file name, so two URLs with the same
        // file name share one cache entry.
        val file = File(ShowConfig.mp4Dir() + File.separator + fileName)
        if (file.exists()) {
            // The player is started from the IO executor rather than the calling thread.
            Manager.getInstance().executeOnIo {
                requireView().findViewById<AnimView>(R.id.mp4View)?.startPlay(file)
            }

        } else {
            // A missing file is downloaded with this dialog as the callback; onFinished or onError
            // continues from there.
            LogUtils.error(TAG, "${file.absolutePath}    mp4 file notfound,gift play failed      重新下载：$path")
            //重新下载
            GiftDownLoadManager.downloadMp4(path, this)
        }
    }

    /**
     * The SVGA cache uses the same naming by URL file name, inside ShowConfig.svgaDir.
     */
    private fun getSvagFile(path: String): File {
        val svagFileName: String = UrlUtils.getFileName(path)
        val file = File(ShowConfig.svgaDir() + File.separator + svagFileName)
        return file
    }

    fun startSvga(path: String?) {
        if (path.isNullOrEmpty()) {
            onAnimComplete()
            return
        }
        //解析日志监听 parseCompletion
        if (parseCompletion == null) {
            // The callback is built only once and kept in the field; it reads the view's current
            // size when decoding completes, not when it was created.
            parseCompletion = object : SVGAParser.ParseCompletionDetailed {
                override fun onError(e: Exception) {
                    onAnimComplete()
                }

                override fun onComplete(svgaItem: SVGAVideoEntity) {
                    val view = requireView().findViewById<SVGAImageView>(R.id.svgaView)

                    if (view != null) {
                        val svgaDrawable = SVGADrawable(svgaItem)
                        // For a 1080x1920 view the ratio is 0.5625; a 750x1334 animation gives
                        // about 0.5622, so 0.5625 >= 0.5622 picks CENTER_CROP, while a square 1.0
                        // animation picks FIT_CENTER and stays fully visible.
                        sizeRatio = requireView().width / requireView().height.toFloat()
                        val videoSizeRatio = (svgaItem.videoSize.width.toDouble() / svgaItem.videoSize.height)
                        LogUtils.info(
                            TAG,
                            "svga动画尺寸 height：${svgaItem.videoSize.height} width：${svgaItem.videoSize.width}  videoSizeRatio:$videoSizeRatio  sizeRatio:$sizeRatio"
                        )
                        view.scaleType =
                            if (sizeRatio >= videoSizeRatio)
                                ImageView.ScaleType.CENTER_CROP
                            else
                                ImageView.ScaleType.FIT_CENTER
                        view.setImageDrawable(svgaDrawable)
                        // Falls back to a single loop when there is no info or no loop count.
                        view.loops = info?.loop?.takeIf { it > 0 } ?: 1
                        view.startAnimation()
                        LogUtils.info(TAG, "开始播放动画 ${path!!}")
                    }
                }

                override fun onError() {
                    onAnimComplete()
                }
            }

        }
        LogUtils.info(TAG, "开始解析动画 ${path!!}")
        val file = getSvagFile(path)
        // On a cache hit the file is decoded from a local stream; on a miss the parser fetches the
        // URL itself, bypassing the download manager.
        if (file.exists()) {
            try {
                LogUtils.info(TAG, "svga 动画缓存命中")
                SVGAParser.shareParser().decodeFromInputStream(
                    FileInputStream(file), path,parseCompletion,true
                )
            } catch (e: Exception) {
                LogUtils.error(TAG, "onFailed errorType=${e.javaClass.simpleName} errorMsg=${e.message}")
            }
        } else {
            LogUtils.info(TAG, "svga 动画缓存未命中，开始下载 ${path!!}")
            SVGAParser.shareParser().decodeFromURL(URL(path), parseCompletion)
        }

    }

    fun onAnimComplete() {
        // The handler is told first; dismissAllowingStateLoss still closes the dialog if the
        // host's state has already been saved.
        info?.handler?.complete()
        dismissAllowingStateLoss()
    }

    override fun onDownloadProgress(dstFilePath: String?, progress: Int?) {


    }

    override fun onError(taskInfo: TaskInfo?, error: Task.DownloadError?) {
        // A download error ends playback through the same completion path.
        onAnimComplete()
    }

    override fun onFinished(taskInfo: TaskInfo?) {
        // Only this dialog's own download is played; other downloads also reach this callback.
        if (taskInfo?.sourceUrl != path) return
        // The finished URL goes through extension dispatch again; for MP4, startMp4 now finds the
        // cached file.
        playGiftAnim(taskInfo?.sourceUrl)
    }

    /**
     * Hooks for the host to track when this dialog appears and when it is destroyed.
     */
    interface DialogShowListener {
        fun dismiss()

        fun show()
    }
}
