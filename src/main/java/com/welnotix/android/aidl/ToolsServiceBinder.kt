/*
 * Serves tool commands from another process. Most calls forward to HeartTools,
 * GiftDownLoadManager, ShowConfig or the data-change notifier. setName plays an SVGA animation
 * from a URL in a full-screen transparent overlay window, which is created and added once on the
 * main handler and then reused for later URLs. playSvgaAnimation hides the view after 3000 ms or
 * when the animation finishes, whichever comes first.
 */
package com.welnotix.android.aidl

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.welnotix.android.IToolsAidlInterface
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.GiftDownLoadManager
import com.welnotix.android.utils.HeartTools
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.net.URL

class ToolsServiceBinder(context: Context?) : IToolsAidlInterface.Stub() {
    var handler: Handler = Handler(Looper.getMainLooper()) // 初始化一个主线程的 handler
    /**
     * Null until the first setName call; once it is set, setName skips building the window and
     * only replays.
     */
    var imageView: SVGAImageView? = null

    private val timeoutMs: Long = 15000 // 设置超时时间为 15 秒

    private val retryDelayMs: Long = 5000 // 设置每次重试的延迟时间为 5 秒
    private var context: Context? = null

    init {
        this.context = context
    }

    override fun setName(url: String?) {
        // Later calls post straight to playback on the main thread, and url must be non-null when
        // the runnable runs.
        if (imageView != null) {
            handler.post(Runnable {
                // 执行SVGA动画
                playSvgaAnimation(url!!)

            })


            return
        }

        var windowManager: WindowManager =
            BaseApplication.application.getSystemService(Context.WINDOW_SERVICE) as WindowManager;
        var layoutParams = WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSPARENT;
        //指定Gravity的首选值。
        layoutParams.gravity = (Gravity.LEFT or Gravity.TOP);
        // The overlay ignores focus and touches, so input passes to whatever is underneath, and it
        // fills the screen with a transparent format.
        layoutParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                );

        //类型
        //设置显示的类型，TYPE_PHONE - 在所有应用程序之上，但不在状态栏之上或输入法窗口的下方
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later need TYPE_APPLICATION_OVERLAY for app overlays; older versions
            // use TYPE_PHONE.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        try {


            // context comes from the constructor and must be non-null here, while the window
            // manager comes from the application.
            imageView = SVGAImageView(context!!)

            if (imageView != null) imageView!!.setBackgroundColor(Color.TRANSPARENT)


            // If addView throws, the error is logged and playback is skipped for this call.
            // imageView stays assigned, so later calls take the replay branch.
            handler.post(Runnable {
                try {
                    windowManager.addView(imageView, layoutParams);
                } catch (e: Exception) {
                    LogUtils.error("tools_", Log.getStackTraceString(e))
                    return@Runnable
                }
                // 执行SVGA动画
                playSvgaAnimation(url!!)

            })


        } catch (e: Exception) {
            LogUtils.error("tools_", Log.getStackTraceString(e))
        }


    }

    override fun startTools() {

        // Stops the heart task, the same thing clearTools and refreshTools do.
        HeartTools.stopHeartTask()
    }

    override fun pauseTools() {
        try {
            // Starts gift downloads, and finishTools stops them. Exceptions are logged rather than
            // returned to the caller.
            GiftDownLoadManager.startDownload();

        } catch (e : Exception) {
            LogUtils.logException("exceptionStackTrace", e, true)
        }

    }

    override fun finishTools() {
        try {
            GiftDownLoadManager.stopDownload();
        } catch (e : Exception) {
            LogUtils.logException("exceptionStackTrace", e, true)
        }

    }

    override fun setDelay(roomId: Long) {

        // The notification is posted to the main thread with the room id as its value.
        Manager.getInstance().postToMainThread(Runnable {
            DataChangeNotification.getInstance().notifyDataChanged(
                IssueKey.ISSUE_MULTI_PK_ENTER_ROOM, roomId);
        })
    }

    override fun setMode(connectServerType: Int) {
        ShowConfig.setConnectServerType(connectServerType);

    }

    override fun setOffset(roomId: Long) {
        // setOffset and setInterval both start the room heart task and differ only in isMultiPk,
        // which is set before the task starts.
        val instance = HeartTools
        instance.isMultiPk = true
        instance.startRoomHeartTask(roomId)

    }

    override fun setDuration(roomId: Long) {

        HeartTools.startShenhaoHeartTask(roomId);
    }

    override fun resetTools() {
        HeartTools.release()
    }

    override fun clearTools() {
        HeartTools.stopHeartTask()
    }

    override fun refreshTools() {
        HeartTools.stopHeartTask()
    }

    override fun setInterval(roomId: Long) {
        val instance = HeartTools
        instance.isMultiPk = false
        instance.startRoomHeartTask(roomId)

    }

    @Throws(RemoteException::class)
    override fun exit() {

        // Ends the whole process that hosts this binder, so every pool binder in that process dies
        // and linked death recipients in clients fire.
        System.exit(0)
    }

    fun playSvgaAnimation(url: String) {
        // This hide is scheduled at call time, however long decoding takes or the animation lasts.
        handler.postDelayed(Runnable {
            if (imageView != null) {
                imageView!!.setVisibility(View.GONE)
            }
        }, 3000)
        try {
            val callback: SVGACallback = object : SVGACallback {
                override fun onFinished() {
                    if (imageView != null) {
                        imageView!!.setVisibility(View.GONE)
                    }
                    LogUtils.debug("AnimationType", "onFinished")
                }

                override fun onRepeat() {
                    LogUtils.debug("AnimationType", "onRepeat")
                }

                override fun onStep(frame: Int, percentage: Double) {

                }

                override fun onPause() {
                    LogUtils.debug("AnimationType", "onPause")
                }

            }
            // The callback hides the view when the single loop ends.
            if (imageView != null) {
                imageView!!.setCallback(callback)
            }

            val parser: SVGAParser = SVGAParser(BaseApplication.getAppContext())
            // Decoding fetches the URL asynchronously. onComplete shows the view and plays the
            // drawable once, and onError only stops any current animation, leaving visibility to
            // the scheduled hide.
            parser.decodeFromURL(URL(url), object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val drawable: SVGADrawable = SVGADrawable(videoItem)
                    imageView!!.setVisibility(View.VISIBLE)
                    imageView!!.setImageDrawable(drawable)
                    imageView!!.setLoops(1)
                    imageView!!.startAnimation()
                }

                override fun onError() {
                    if (imageView != null) {
                        imageView!!.stopAnimation()
                    }
                }
            })
        } catch (e: Exception) {
            LogUtils.logException("exceptionStackTrace", e, true)
        }
    }


}
