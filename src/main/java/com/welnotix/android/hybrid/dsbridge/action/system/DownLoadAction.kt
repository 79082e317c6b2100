/*
 * Saves a file named by the web page into the device's save directory, using one of two modes
 * chosen by "fileType". In "base64" mode the image is decoded from a data URI and saved at once.
 * In "url" mode the file is downloaded to a path that must stay inside the save directory, then
 * re-saved as a bitmap and the downloaded copy is deleted. Results reach the user only through the
 * toast texts sent with the request. Other fileType values do nothing, and callData is returned
 * unchanged in every case.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.utils.DownloadManager
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.sdk.core.download.Task
import com.welnotix.android.sdk.core.download.TaskInfo
import com.welnotix.android.utils.BitmapUtils
import com.welnotix.android.utils.ImageSaveUtil
import java.io.File

//文件下载
class DownLoadAction : BaseAction {
    override fun call(callData: CallData<*>): CallData<*> {
        val dataOfMap: LinkedTreeMap<String, String>? = callData.getData() as LinkedTreeMap<String, String>?
        if (dataOfMap != null) {
            val fileType: String? = dataOfMap["fileType"]
            val file: String? = dataOfMap["file"]
            val filename: String? = dataOfMap["filename"]
            val errorToast: String? = dataOfMap["errorToast"]
            val successToast: String? = dataOfMap["successToast"]
            when (fileType) {
                "base64" -> {
                    // Only JPEG and PNG data-URI prefixes are stripped. Any other input becomes
                    // "", which goes to decodeBase64, and the error toast is shown when no bitmap
                    // comes back.
                    val fileBase64: String = if (file?.startsWith("data:image/jpeg;base64,") == true)
                        file.replace("data:image/jpeg;base64,", "") else if (file?.startsWith("data:image/png;base64,") == true)
                        file.replace("data:image/png;base64,", "") else ""
                    val bitmap: Bitmap? = BitmapUtils.decodeBase64(fileBase64)
                    if (bitmap != null) {
                        ImageSaveUtil.saveBitmap(bitmap, filename, BaseApplication.appContext, true)
                        PromptUtils.showToast(successToast)
                    } else {
                        PromptUtils.showToast(errorToast)
                    }
                }
                "url" -> {
                    val saveDirectory: String = ImageSaveUtil.getSaveDirectory()
                    val destinationFileDir: String = saveDirectory + File.separator + filename
                    // This blocks filenames that climb out of the save directory. For example,
                    // "../a.png" under "/sd/Pictures" resolves to "/sd/a.png" and is rejected. An
                    // empty filename resolves to the directory itself, which lacks the trailing
                    // separator, so it is rejected too.
                    if (!isInsideDirectory(saveDirectory, destinationFileDir)) {
                        PromptUtils.showToast(errorToast)
                        return callData
                    }
                    DownloadManager.getInstance().download(file, destinationFileDir, null, object : Task.Callback() {
                        override fun onError(taskInfo: TaskInfo?, error: Task.DownloadError?) {
                            super.onError(taskInfo, error)
                            // Tasks are keyed by the destination path, so the entry is removed on
                            // both error and finish.
                            DownloadManager.getInstance().tasks.remove(destinationFileDir)
                            PromptUtils.showToast(errorToast)
                        }

                        override fun onFinished(taskInfo: TaskInfo?) {
                            super.onFinished(taskInfo)
                            PromptUtils.showToast(successToast)
                            DownloadManager.getInstance().tasks.remove(destinationFileDir)
                            // The downloaded file is decoded and re-saved through ImageSaveUtil
                            // before the delete below, because deleting first would leave nothing
                            // to decode.
                            ImageSaveUtil.saveBitmap(BitmapFactory.decodeFile(destinationFileDir), filename, BaseApplication.appContext, true)
                            val tempFile: File = File(destinationFileDir)
                            if (tempFile.exists()) {
                                tempFile.delete()
                            }
                        }
                    })
                }
            }
        }
        return callData
    }

    override fun getActionName(): String {
        return "system.download"
    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved before the prefix test.
     */
    private fun isInsideDirectory(directory: String, path: String): Boolean {
        val basePath = File(directory + File.separator).canonicalPath
        // canonicalPath drops the trailing separator, so it is added back here. Without it, a
        // sibling folder such as "/sd/PicturesX" would pass the prefix test for "/sd/Pictures".
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return File(path).canonicalPath.startsWith(prefix)
    }
}
