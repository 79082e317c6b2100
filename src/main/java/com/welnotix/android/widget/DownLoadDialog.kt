/*
 * A full-screen dialog that shows sticker download progress and closes when loading completes,
 * when it fails, or when the close button is tapped. Progress arrives through the StickerLoader
 * callback methods. Completion arrives through the LOAD_STICKER_COMPLETED notification, which the
 * dialog subscribes to in onStart. Every dismissal path clears the loader callback and
 * unsubscribes the observer, so no further events reach the dialog after it closes.
 */
package com.welnotix.android.widget

import android.content.Context
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.core.download.StickerLoader
import com.welnotix.android.sdk.core.download.Task
import com.welnotix.android.sdk.core.download.TaskInfo
import com.welnotix.android.utils.StickerLoaderUtils
import com.zallevan.android.R

class DownLoadDialog constructor(
    context: Context?,
    layoutResID: Int = R.layout.layout_lib_download
) : BaseDialog(
    context,
    layoutResID,
    WindowManager.LayoutParams.MATCH_PARENT,
    WindowManager.LayoutParams.MATCH_PARENT
), StickerLoader.Callback, OnDataChangeObserver {
    init {
        findViewById<ImageView>(R.id.tvClose).setOnClickListener {
            dismiss()
        }
        setOnDismissListener {
            StickerLoader.getInstance().setCallback(null)
            DataChangeNotification.getInstance().removeObserver(this)
        }
    }

    /**
     * Expects progress on a 0..100 scale, which matches the "/100" in the hint text.
     */
    fun updateProgress(progress: Int) {
        findViewById<TextView>(R.id.tvHint)?.text = "盛世美颜资源加载中 $progress/100"
        findViewById<ProgressBar>(R.id.downloadProgress).progress = progress
    }

    override fun onStart() {
        super.onStart()
        DataChangeNotification.getInstance().addObserver(IssueKey.LOAD_STICKER_COMPLETED, this)
    }

    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        // Acts only when the loader also reports its resources as loaded. It then requests storage
        // permissions with request code 2 on the current top activity before closing.
        if (IssueKey.LOAD_STICKER_COMPLETED === issue && StickerLoaderUtils.isLoaded()) {
            val top = ActivityManager.getInstance().currentActivity
            PermissionUtils.requestPermissions(
                top,
                PermissionUtils.STORAGE_PERMISSIONS,
                2
            )
            dismiss()
        }
    }

    /**
     * Posting through a view runs the update on the UI thread, whatever thread reports the
     * progress; a null progress is dropped.
     */
    override fun onDownloadProgress(dstFilePath: String?, progress: Int?) {
        findViewById<ImageView>(R.id.tvClose)?.post {
            progress?.let { updateProgress(it) }
        }
    }

    /**
     * Completion is handled in onDataChanged instead. An error just closes the dialog, and the
     * dismiss listener then unregisters it.
     */
    override fun onFinished(taskInfo: TaskInfo?) {}
    override fun onError(taskInfo: TaskInfo?, error: Task.DownloadError?) {
        dismiss()
    }
}
