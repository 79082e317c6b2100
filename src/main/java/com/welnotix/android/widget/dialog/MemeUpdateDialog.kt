/*
 * Shows a full-screen update dialog listing release notes, and holds a nested service that
 * downloads the new APK, shows its progress in a notification and launches the installer when it
 * finishes. Clicking update either installs a file already present at the version's APK path or
 * starts the service with the download URL and version code as extras. The service then posts the
 * download-start issue, which the dialog observes once shown and uses to swap its button for a
 * progress bar. Both the dialog and the service register as DownloadManager callbacks: the dialog
 * moves its seek bar and dismisses itself on finish or error, while the service updates its
 * notification, reports the outcome, installs or shows a toast, and stops itself. Through the
 * dialog queue, the dialog opens via doShowAction and closes via doDismissAction.
 */
package com.welnotix.android.widget.dialog

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ishumei.smantifraud.SmAntiFraud
import com.welnotix.android.activity.MainActivity
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.VersionContenInfo
import com.welnotix.android.cloudapi.result.DialogLevelConfig
import com.welnotix.android.cloudapi.result.UpdateAppResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.DownloadManager
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.report.cancel_version_dialog
import com.welnotix.android.framework.utils.report.click_version_dialog
import com.welnotix.android.framework.utils.report.show_version_dialog
import com.welnotix.android.framework.utils.report.version_down_error
import com.welnotix.android.framework.utils.report.version_down_success
import com.welnotix.android.framework.utils.report.version_install
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.core.download.Task
import com.welnotix.android.sdk.core.download.TaskInfo
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.FileUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.DialogQueueManager
import com.welnotix.android.utils.VersionUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.dialog_meme_update.*
import kotlinx.android.synthetic.main.meme_update_adapter_item.view.*
import java.io.File
import org.json.JSONObject

class MemeUpdateDialog(context: Context?) : BaseDialog(
    context,
    R.layout.dialog_meme_update,
    WindowManager.LayoutParams.MATCH_PARENT,
    WindowManager.LayoutParams.MATCH_PARENT,
    Gravity.CENTER
), DialogQueueManager.DialogController, OnDataChangeObserver, DownloadManager.DownLoadCallback {

    /**
     * Uses the same tag as the service, so log lines from the dialog and the service appear under
     * one name.
     */
    val TAG = "ApkUpdateSerVice"
    lateinit var adapter: MemeUpdateAdapter
    var updateInfo: UpdateAppResult? = null
    /**
     * Each report event the dialog sends includes this object, so the flags set by show() and by
     * the install path travel with later reports.
     */
    var info = VersionContenInfo()
    /**
     * Holds the last progress value shown, so onDownloadProgress can skip repeated values.
     */
    var dialogProgress = 0
    var isClickManually = false

    init {
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        adapter = MemeUpdateAdapter()
        recyclerView.adapter = adapter

        // The seek bar only shows progress; disabling it stops the user from dragging it.
        seekBar.isEnabled = false

        tvUpdate.setOnClickListener {
            VersionUtils.reportUpdateEvent(click_version_dialog)
            // The path is keyed by version code, the same key the service downloads to, so a
            // finished download is found here on a later click.
            val path = VersionUtils.getApkPath(updateInfo?.version_code?.toString() ?: "")
            val file = File(path)
            // Install right away when the APK is already downloaded, otherwise start the download service
            if (file.exists()) {
                // Marks that the package was already on disk before this click, so the report can
                // tell a direct install from a fresh download.
                info.isPreload = true
                VersionUtils.reportUpdateEvent(click_version_dialog, info.toString())
                Preferences.currentEditor().putString("install_version", "8.9.2").commit()
                FileUtils.installApk(context, path)
            }else{
                // The service reads these two extras under the same keys; if the URL is missing or
                // empty it shows a toast and stops without downloading.
                context?.startService(Intent(context,ApkUpdateSerVice::class.java).also {
                    it.putExtra("updateInfo", updateInfo?.apk_url)
                    it.putExtra("version", updateInfo?.version_code?.toString())
                })
                VersionUtils.reportUpdateEvent(click_version_dialog, info.toString())
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc122b002")
            }
        }

        // Reports the cancel with the current info, dismisses (which also unregisters the
        // callbacks), then tells the server the user refused the update, retrying up to three
        // times with no result callback.
        ivClose.setOnClickListener {
            VersionUtils.reportUpdateEvent(cancel_version_dialog, info.toString())
            dismiss()
            RetrofitManager.getApiService(
                APIConfig.getCryoliteApiV1Url(),
                ApiV1SerVice::class.java
            ).updateAppRefuse(
                UserUtils.getTokenKey(),
                MemeReporter.getInstance().getAppVersionCode(getContext()),
                EnvironmentUtils.getBusinessChannel(),
                SmAntiFraud.getDeviceId()
            ).retry(3).enqueue(null)
            // Sends the seek bar value at close time, so tracking records how far a running
            // download had got when the dialog was closed.
            val extras = JSONObject()
            extras.put("\$element_content", seekBar?.progress.toString())
            SensorsAutoTrackUtils.getInstance()
                .trackViewClick("Atc122b001", extras)
        }
    }

    /**
     * The dialog queue checks this to learn whether the dialog is still on screen.
     */
    override fun checkIsShowing(): Boolean {
        return isShowing
    }

    /**
     * Unregisters after closing so a dismissed dialog no longer gets progress or download-start
     * events; show() registers them again.
     */
    override fun dismiss() {
        super.dismiss()
        DownloadManager.getInstance().removeCallback(this)
        DataChangeNotification.getInstance().removeObserver(this)
    }
    /**
     * A closeable update allows back-key cancel and shows the close button. A non-closeable one
     * also blocks touches outside the dialog and hides the button, so only the end of a download
     * (finish or error) closes it.
     */
    fun bindUpdateInfo(updateInfo: UpdateAppResult) {
        this.updateInfo = updateInfo
        if (updateInfo.isCloseable) {
            setCancelable(true)
            ivClose.visibility = View.VISIBLE
        } else {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            ivClose.visibility = View.GONE
        }
        adapter.setData(updateInfo.desc.items)
        tvTitle.text = updateInfo.desc.title
    }

    override fun doDismissAction() {
        dismiss()
    }

    /**
     * Null progress is ignored, and equal values are dropped: for 40, 40, 41 only 40 and 41 update
     * the seek bar and label.
     */
    override fun onDownloadProgress(dstFilePath: String?, progress: Int?) {
        if (progress != null) {
            if (dialogProgress == progress) {
                return
            }
            dialogProgress = progress
            LogUtils.info(
                TAG,
                "dialog :onDownloadProgress:${dialogProgress}"
            )
            LogUtils.info(
                TAG,
                "正在更新 ${dialogProgress}   ${tvUpdateProgress == null}  ${Thread.currentThread()}"
            )
            seekBar?.progress = progress
            tvUpdateProgress?.text = "正在更新 ${dialogProgress}%"
        }
    }


    /**
     * The dialog only closes on error; the service handles the report and the failure toast.
     */
    override fun onError(taskInfo: TaskInfo?, error: Task.DownloadError?) {
        dismiss()
    }

    /**
     * The dialog only closes here; the service handles reporting and launching the installer.
     */
    override fun onFinished(taskInfo: TaskInfo?) {
        dismiss()
    }

    /**
     * The queue always opens the dialog as not user-requested; show(true) is for callers acting on
     * a user click.
     */
    override fun doShowAction(config: DialogLevelConfig) {
        show(false)
    }

    /**
     * Registration happens after super.show() and matches the removal in dismiss(), so each show
     * and dismiss pair leaves no callback behind.
     */
    fun show(isClickManually: Boolean) {
        super.show()
        info.isClickManually = isClickManually
        VersionUtils.reportUpdateEvent(show_version_dialog, info.toString())
        SensorsUtils.currentInstance.reportScreenView("Atc122")
        DownloadManager.getInstance().addCallback(this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_APK_DOWNLOAD_START, this)
    }

    /**
     * Only the download-start issue is handled. It hides the update button so the download cannot
     * be started twice and shows the progress views.
     */
    override fun onDataChanged(issue: IssueKey?, o: Any?) {
        when (issue) {
            IssueKey.ISSUE_APK_DOWNLOAD_START -> {
                tvUpdate?.visibility = View.GONE
                seekBar?.visibility = View.VISIBLE
                tvUpdateProgress?.visibility = View.VISIBLE
            }
            else -> {}
        }
    }

    inner class MemeUpdateAdapter : BaseRecyclerViewAdapter() {

        /**
         * setData replaces this whole list; each entry becomes one row.
         */
        val data = mutableListOf<String>()

        override fun onExtendCreateView(
            parent: ViewGroup?,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.meme_update_adapter_item, parent, false)
            return MemeUpdateViewHolder(view)
        }

        override fun onExtendBindView(holder: RecyclerView.ViewHolder?, position: Int) {
            holder as MemeUpdateViewHolder
            // Each row shows one release-note string, taken by position from data.
            holder.itemView.tvContent.text = data[position]
        }

        override fun getAdapterItemCount(): Int {
            return data.size
        }

        override fun isFullItem(type: Int): Boolean {
            return false
        }

        /**
         * Clears, refills and refreshes the whole list; an empty list leaves the view with no
         * rows.
         */
        fun setData(list: List<String>) {
            data.clear()
            data.addAll(list)
            notifyDataSetChanged()
        }

        inner class MemeUpdateViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {}

    }

    /**
     * A started service, not a bound one: one start command sets the URL and version, begins the
     * download and posts the notification, and the download callbacks end it with stopSelf.
     */
    class ApkUpdateSerVice : Service(), DownloadManager.DownLoadCallback {

        val TAG = "ApkUpdateSerVice"
        var NOTIFICATION_CHANNEL_ID = "meme_id"
        /**
         * This one id is used to post every progress notification and to cancel it on error or
         * finish, so each update replaces the one before.
         */
        val updateId = 1000

        private var mNotifyMgr: NotificationManager? = null
        private var builder: Notification.Builder? = null
        private var contentIntent: PendingIntent? = null
        /**
         * Set on each start command; it picks the APK path used for the delete, the download
         * target and the install.
         */
        var version = ""
        override fun onBind(intent: Intent?): IBinder? {
            return null
        }


        private fun endServiceAction() {
            stopSelf()
        }

        var currentProgress = 0

        override fun onCreate() {
            super.onCreate()
        }

        override fun onDestroy() {
            super.onDestroy()
            LogUtils.info(TAG, "onDestroy")
            DownloadManager.getInstance().removeCallback(this)
        }

        var url: String? = null

        /**
         * Resets progress so a value left from an earlier run does not suppress the first update
         * of this download.
         */
        override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            currentProgress = 0
            url = intent?.getStringExtra("updateInfo")
            version = intent?.getStringExtra("version")?:""
            if (TextUtils.isEmpty(url)) {
                PromptUtils.showToast("更新信息异常！")
                endServiceAction()
                return super.onStartCommand(intent, flags, startId)
            }
            initNotifications()

            // Removes any file already at the target path before downloading the new APK into it.
            val apkFile = File(VersionUtils.getApkPath(version))
            if (apkFile.exists() == true) {
                apkFile.delete()
            }
            DownloadManager.getInstance().download(url, VersionUtils.getApkPath(version), null)
            // Registers for progress after starting the download, then posts the start issue so an
            // open dialog switches to its progress view.
            DownloadManager.getInstance().addCallback(this)
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_APK_DOWNLOAD_START)
            return super.onStartCommand(intent, flags, startId)
        }

        /**
         * Builds the progress notification. Tapping it brings MainActivity forward without a new
         * instance. On O and above it uses a high-importance channel with sound disabled; below O
         * it uses a builder without a channel. setOnlyAlertOnce keeps repeated progress updates
         * from alerting again.
         */
        private fun initNotifications() {
            mNotifyMgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra(
                MainActivity.DELAY_INIT_AFTER_SPLASH_COMPLETE,
                false
            )
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            val flags = 0
            contentIntent = PendingIntent.getActivity(
                this,
                0, intent, flags
            )

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    "meme_zhibo", NotificationManager.IMPORTANCE_HIGH
                )
                channel.setSound(null, null)
                mNotifyMgr?.createNotificationChannel(channel)
                builder = Notification.Builder(
                    this,
                    NOTIFICATION_CHANNEL_ID
                )
                builder?.setContentTitle("西瓜聊")
                builder?.setSmallIcon(com.xiaoneng.xnchatui.R.drawable.app_icon)
                builder?.setOnlyAlertOnce(true)
            } else {
                builder = Notification.Builder(this)
                // This if has no braces, so it only guards the setSound call; the title, icon,
                // lights and alert-once calls always run.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder?.setSound(null, null);
                builder?.setContentTitle("西瓜聊")
                builder?.setSmallIcon(com.xiaoneng.xnchatui.R.drawable.app_icon)
                builder?.setDefaults(Notification.DEFAULT_LIGHTS)
                builder?.setOnlyAlertOnce(true)
            }
            builder?.setContentIntent(contentIntent)
        }

        /**
         * Uses the same duplicate filter as the dialog, then posts a determinate bar out of 100;
         * for example, a progress of 37 shows the bar at 37 of 100.
         */
        override fun onDownloadProgress(dstFilePath: String?, progress: Int?) {
            if (progress != null) {
                if (currentProgress == progress) {
                    return
                }
                currentProgress = progress
                LogUtils.info(
                    TAG,
                    "onDownloadProgress:${currentProgress}"
                )
                builder?.setProgress(100, currentProgress, false)
                mNotifyMgr?.notify(updateId, builder?.notification)
            }
        }


        /**
         * Reports the error's string form, shows a failure toast, removes the progress
         * notification and stops the service.
         */
        override fun onError(taskInfo: TaskInfo?, error: Task.DownloadError?) {
            LogUtils.info(
                TAG,
                "onError"
            )
            VersionUtils.reportUpdateEvent(
                version_down_error,
                error.toString()
            )
            PromptUtils.showToast("apk下载失败")
            mNotifyMgr?.cancel(updateId)
            endServiceAction()
        }

        /**
         * Reports success with both preload and manual flags set, removes the notification,
         * reports the install, opens the installer for the version's path, and stops the service.
         */
        override fun onFinished(taskInfo: TaskInfo?) {
            LogUtils.info(
                TAG,
                "onFinished"
            )
            val contenInfo = VersionContenInfo()
            contenInfo.isPreload = true
            contenInfo.isClickManually = true
            VersionUtils.reportUpdateEvent(version_down_success, contenInfo.toString())
            mNotifyMgr?.cancel(updateId)
            VersionUtils.reportUpdateEvent(version_install)
            FileUtils.installApk(this, VersionUtils.getApkPath(version))
            endServiceAction()
        }
    }
}
