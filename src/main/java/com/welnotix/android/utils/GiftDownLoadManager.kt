/*
 * Pre-downloads gift effect files (mp4, svga or zipped h5) one at a time on a private looper
 * thread, so they are on disk before they are needed. startDownload checks the network and the
 * once-per-process flag, starts the looper thread, and then loadGiftQueue fills giftStack from the
 * cached room gift list plus extra svga/mp4 URLs and dispatches the top entry on the calling
 * thread. A finish, error or skip calls sendNextMessage, and the looper thread then pops and
 * dispatches the next entry. When the stack is empty, reportDownloadState(false) sets
 * isDownloadFinished, records the time and quits the looper. stopDownload ends a run early without
 * setting that flag.
 */
package com.welnotix.android.utils

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.welnotix.android.cloudapi.data.SwfInfo
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.environment.SecretFileUtil
import com.welnotix.android.framework.utils.DownloadManager
import com.welnotix.android.framework.utils.DownloadManager.DownLoadCallback
import com.welnotix.android.sdk.core.download.Task
import com.welnotix.android.sdk.core.download.TaskInfo
import com.welnotix.android.sdk.lib.util.EnvironmentUtils.Network
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.UrlUtils
import com.welnotix.android.utils.guide.SendGiftGuideManager
import java.io.File
import java.util.Stack
import java.util.concurrent.CountDownLatch

/**
 * Desp: 礼物下载管理器
 */
object GiftDownLoadManager {
    /**
     * Message code the looper thread reacts to; handleMessage ignores any other what value.
     */
    const val NEXT_DOWNLOAD_WHAT = 4
    //下载队列栈
    var giftStack: Stack<GiftListResult.Gift>? = null
    //下载handler
    var downloadHandler: Handler? = null
    //下载开始时间
    var startTime: Long = 0
    //计数
    var downloadCount = 0
    //只下载一次
    var isDownloadFinished = false
    var tag = "GiftDownLoadManager"

    //#region 初始化队列
    private fun initHandler() {
        // A thread is created only when no handler exists; reportDownloadState(false) and
        // stopDownload both null the field, so each run after either of them gets a fresh thread.
        if (downloadHandler == null) {
            // The handler is assigned on the new thread; this method waits until it is set.
            val ready = CountDownLatch(1)
            Thread(Runnable {
                Looper.prepare()
                downloadHandler = @SuppressLint("HandlerLeak")
                // Looper.prepare has just run on this thread, so myLooper is non-null here, and
                // this handler's messages are handled on this thread rather than the caller's.
                object : Handler(Looper.myLooper()!!) {
                    override fun handleMessage(msg: Message) {
                        if (msg.what == NEXT_DOWNLOAD_WHAT) {
                            giftStack?.apply {
                                if (size > 0) {
                                    try {
                                        // pop takes the most recently pushed entry, so the extra
                                        // svga/mp4 items that loadGiftQueue pushes last are
                                        // downloaded before the room gifts. Exceptions are only
                                        // logged, so the looper keeps running.
                                        dispatchGift(pop())
                                    } catch (e: Exception) {
                                        LogUtils.error(tag,e.message)
                                    }
                                }else{
                                    // An empty stack means every queued entry was handled; this
                                    // ends the run and quits this thread's looper.
                                    reportDownloadState(false)
                                }
                            } ?: run{
                                // A null stack is treated the same as an empty one.
                                reportDownloadState(false)
                            }
                        }
                    }
                }
                ready.countDown()
                // loop blocks until quit is called from reportDownloadState or stopDownload.
                Looper.loop()
            }).start()
            ready.await()

        }
    }

    /*
    当用户处于wifi环境时候才可以下载
     */
    fun canDownload(): Boolean {
        // Requires network type 2 and an available network. After a run has finished in this
        // process, isDownloadFinished keeps this false, so later startDownload calls return at
        // once.
        if (Network.getNetworkType() == 2 && Network.isAvailable()) {
            //当本次礼物已经下载过了 忽略
            return !isDownloadFinished
        }
        LogUtils.info(tag, "非wifi环境，不下载")
        return false
    }

    /**
     * 下载MP4特效
     */
    fun downloadMp4(mp4Url: String, callBack: DownLoadCallback) {
        //得到mp4名字
        val fileName = UrlUtils.getFileName(mp4Url)
        // The path is built even when the name is empty, so the error callback below still
        // receives a path.
        val dstPath = ShowConfig.mp4Dir() + File.separator + fileName
        if (fileName.isNotEmpty()) {
            // An existing file counts as already downloaded: the callback gets onFinished straight
            // away on the caller's thread, and no download starts.
            if (!File(dstPath).exists()) {
                // This single download is separate from the queue. It never calls sendNextMessage,
                // and callBack is registered through addCallback instead of being passed to the
                // download call.
                DownloadManager.getInstance().download(mp4Url, dstPath, SwfInfo(mp4Url, dstPath, SwfInfo.TAG_PREVIEW))
                DownloadManager.getInstance().addCallback(callBack)
                LogUtils.info(tag, "下载mp4...$mp4Url  ")
            } else {
                callBack.apply {
                    onFinished(TaskInfo(mp4Url, dstPath))
                }
            }
        } else {
            callBack.apply {
                // An empty file name is reported as FILE_CREATION without sending any request.
                onError(TaskInfo(mp4Url, dstPath), Task.DownloadError.FILE_CREATION)
            }
        }
    }

    /**
     * 下载礼物特效资源（mp4、svga或h5压缩包）
     */
    fun downloadGift(gift: GiftListResult.Gift) {
        //得到h5名字
        val h5FileName = UrlUtils.getFileName(gift.swf_url)
        //得到mp4名字
        val mp4FileName = UrlUtils.getFileName(gift.getmMp4Url())
        //得到SVGA名字
        val svgaFileName = UrlUtils.getFileName(gift.svgaUrl)
        //礼物h5路径
        val h5Path = ShowConfig.h5Dir() + File.separator + h5FileName
        //礼物video路径
        val videoPath = ShowConfig.mp4Dir() + File.separator + mp4FileName
        //礼物SVGA路径
        val svgaPath = ShowConfig.svgaDir() + File.separator + svgaFileName
        // One callback per gift. Both onError and onFinished remove the task from
        // DownloadManager's tasks by savePath and then advance the queue, so a failed file does
        // not stop the remaining downloads.
        val mDownloadCallBack = object : Task.Callback() {
            override fun onError(task: TaskInfo?, errorCode: Task.DownloadError?) {
                super.onError(task, errorCode)
                if (task != null && !TextUtils.isEmpty(task.savePath)) {
                    DownloadManager.getInstance().tasks.remove(task.savePath)
                }
                sendNextMessage()
            }

            override fun onFinished(task: TaskInfo?) {
                super.onFinished(task)
                if (task != null && !TextUtils.isEmpty(task.savePath)) {
                    DownloadManager.getInstance().tasks.remove(task.savePath)
                }
                sendNextMessage()
            }

            // downloadCount counts downloads that started, not ones that succeeded; it is only
            // used in the end-of-run log.
            override fun onStarted(task: TaskInfo?) {
                super.onStarted(task)
                //下载计数
                downloadCount++
            }
        }
        when {
            // Only one effect per gift is fetched, chosen in the order mp4, svga, h5. For example,
            // a gift with both an mp4 and an svga URL only ever gets its mp4, even when that mp4
            // file already exists and the svga does not.
            mp4FileName.isNotEmpty() -> {
                if (!File(videoPath).exists()) {
                    DownloadManager.getInstance()
                        .download(gift.getmMp4Url(), videoPath, TaskInfo(gift.getmMp4Url(), videoPath), mDownloadCallBack)
                    LogUtils.info(tag, "下载mp4...${gift.getmMp4Url()}  ")
                } else {
                    LogUtils.info(tag, "跳过mp4...${gift.h5Url} ")
                    //不需要下载
                    sendNextMessage()
                }
            }
            svgaFileName.isNotEmpty() -> {
                if (!File(svgaPath).exists()) {
                    DownloadManager.getInstance().download(
                        gift.svgaUrl,
                        svgaPath,
                        TaskInfo(gift.svgaUrl, svgaPath),
                        mDownloadCallBack
                    )
                    LogUtils.info(tag, "下载svga..." + gift.svgaUrl)
                } else {
                    LogUtils.info(tag, "跳过svga..." + gift.svgaUrl + " ")
                    sendNextMessage()
                }
            }
            h5FileName.isNotEmpty() -> {
                // An h5 file is downloaded only when its path ends in .zip; any other h5 name is
                // skipped, the same as an existing file.
                if (!File(h5Path).exists() && h5Path.endsWith(".zip")) {
                    DownloadManager.getInstance()
                        .download(gift.swf_url, h5Path, TaskInfo(gift.swf_url, h5Path), mDownloadCallBack)
                    LogUtils.info(tag, "下载h5...${gift.swf_url}")
                } else {
                    LogUtils.info(tag, "跳过h5..." + gift.swf_url + " ")
                    //不需要下载
                    sendNextMessage()
                }
            }
            else -> sendNextMessage()
        }
    }

    /**
     * 缓存任务队列
     */
    fun loadGiftQueue() {
        LogUtils.info(tag, "downLoadGiftManager")
        val h5Dir = ShowConfig.h5Dir()
        val mp4Dir = ShowConfig.mp4Dir()
        val svgaDir = ShowConfig.svgaDir()
        val hDir = File(h5Dir)
        val mp4File = File(mp4Dir)
        val svgaFile = File(svgaDir)
        // The three target folders are created up front, so every dstPath used later has an
        // existing parent folder.
        if (!hDir.exists()) {
            hDir.mkdirs()
        }
        if (!mp4File.exists()) {
            mp4File.mkdirs()
        }
        if (!svgaFile.exists()) {
            svgaFile.mkdirs()
        }
        val roomGiftListResult = Cache.getRoomGiftList()
        //重新创建下载栈
        giftStack = Stack()
        roomGiftListResult?.gifts?.forEach {
            giftStack?.push(it)
        }
        //扫描加载&进出场特效svga
        val pic_ret = PropertiesUtils.getAdditionalSvgaDownloadList()
        val entryConfig = PropertiesUtils.getGuardRoomEnterConfig()
        // Six guard-level URLs are appended; a missing value is added as an empty string.
        entryConfig?.apply {
            pic_ret.add(star.icon ?: "") //星光会员进场svga
            pic_ret.add(star.textBg ?: "") //星光会员聊天彩色气泡
            pic_ret.add(king.icon ?: "") //皇家会员进场svga
            pic_ret.add(king.textBg ?: "") //皇家会员聊天彩色气泡
            pic_ret.add(god.icon ?: "") //守护之神进场svga
            pic_ret.add(god.textBg ?: "") //守护之神聊天彩色气泡
        }
        pic_ret?.forEach {
            val gift = GiftListResult.Gift()
            // Marking the entry for sale makes dispatchGift pass it straight to downloadGift,
            // skipping the guide id check.
            gift.isForSale = true
            // Entries are typed only by suffix; an entry ending in neither svga nor mp4 gets no
            // effect URL set.
            if (it.endsWith("svga")) {
                gift.svgaUrl = it
            } else if (it.endsWith("mp4")) {
                gift.setmMp4Url(it)
            }
            giftStack?.push(gift)
        }
        //礼物全部已经缓存完毕 不需要再进行下载
        giftStack?.apply {
            if (size > 0) {
                // The timer starts only when there is something to download; for example, 40 gifts
                // plus 8 extra URLs give a size of 48.
                reportDownloadState(true, size)
            }
            //立即下载第一个，先进行启动
            if (size > 0)
                // The first entry is dispatched on the calling thread, and later entries run on
                // the looper thread through NEXT_DOWNLOAD_WHAT. With an empty stack the run ends
                // immediately, and the looper that was just started is quit.
                dispatchGift(pop())
            else
                reportDownloadState(false)
        }
    }

    //#endregion
    fun sendNextMessage() {
        val message = Message()
        message.what = NEXT_DOWNLOAD_WHAT
        // Does nothing while downloadHandler is null.
        downloadHandler?.sendMessage(message)
    }

    //#region 分发礼物|启动下载
    fun dispatchGift(gift: GiftListResult.Gift) {
        // Items not for sale are fetched only when their id equals
        // SendGiftGuideManager.guideInterval; any other such item is skipped and the queue moves
        // on.
        if (gift.isForSale) {
            //可发售礼物直接进行下载
            downloadGift(gift)
        } else {
            if (gift.id == SendGiftGuideManager.guideInterval) {
                //指定ID的礼物进行下载
                downloadGift(gift)
            } else {
                //跳过，继续下载下一个
                sendNextMessage()
            }
        }
    }

    /**
     * Order matters. The handler must exist before loadGiftQueue runs, because the first dispatch
     * can already call sendNextMessage, and that does nothing without a handler.
     */
    fun startDownload() {
        if (!canDownload()) return
        initHandler()
        loadGiftQueue()
    }

    //#endregion
    //#region 打点
    fun reportDownloadState(isStart: Boolean, mSize: Int = 0) {
        // true marks the start of a run and false its end; only the end path sets
        // isDownloadFinished and stops the thread.
        if (isStart) {
            startTime = System.currentTimeMillis()
            LogUtils.info(tag, "开始下载--")
        } else {
            isDownloadFinished = true
            // Elapsed time of the run, used only in the log. For example, a start at 1 000 ms and
            // an end at 61 000 ms give 60 000 ms.
            val spandTime = System.currentTimeMillis() - startTime
            val netType = Network.getNetworkType()
            //最后快速预加载时间
            SecretFileUtil.getInstance()
                .putString2("LAST_PRE_DOWN_GIFT_TIME", System.currentTimeMillis().toString())
            //退出下载线程
            downloadHandler?.apply {
                // The looper is quit and the field is cleared together, so the next initHandler
                // builds a new thread.
                looper?.apply {
                    quit()
                    downloadHandler = null
                }
            }
            LogUtils.info(tag, "下载完毕,个数：" + downloadCount + ",spandTime:" + spandTime + "ms,netType:" + netType)
        }
    }

    //#endregion
    //#region堆栈管理 考虑直播间切换的时候需要调用该方法
    fun stopDownload() {
        // Failures while stopping are logged rather than thrown to the caller.
        try {
            LogUtils.info(tag, "进入直播间停止下载.... ")
            // The download thread quits without ending the run, so a later startDownload (on
            // leaving the room) builds a new thread and reloads the queue.
            giftStack?.clear()
            // Pending next-download messages are removed before quitting, so no queued dispatch
            // runs afterwards.
            downloadHandler?.removeCallbacksAndMessages(null)
            downloadHandler?.looper?.quit()
            downloadHandler = null
        } catch (e: Exception) {
            LogUtils.logStackTrace(e)
        }
    }
//#endregion

}
