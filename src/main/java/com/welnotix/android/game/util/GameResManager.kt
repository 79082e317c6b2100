/*
 * Keeps the game resources in the game cache folder in step with the configured resource URL,
 * downloading and unzipping them when they are missing or stale. checkGameResReady decides whether
 * a download is needed, and requestGameRes starts one unless a download is marked running. On
 * success, the download callback unzips the archive into the cache folder. The unzip then stores
 * the current URL in preferences, which lets later checks pass the URL comparison. updateDownState
 * changes the downloading flag through a post to the main thread, so a call made before that post
 * runs still sees false.
 */
package com.welnotix.android.game.util

import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.DownloadManager
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.core.download.Task
import com.welnotix.android.sdk.core.download.TaskInfo
import com.welnotix.android.sdk.lib.util.FileUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.UrlUtils
import com.welnotix.android.sdk.lib.util.ZIPUtils
import java.io.File

object GameResManager {
    private var downloading = false

    /**
     * The downloaded archive is saved in a meme subfolder of the cache folder, under the file name
     * taken from the URL.
     */
    private fun getMemeDirPath() = ShowConfig.getGameCacheFolderPath() + "/meme"

    /**
     * 请求游戏资源
     */
    private fun requestGameRes(url: String, ) {
        // A call made while a download is marked running is ignored without notice.
        if (downloading){
            return
        }
        val destPath = getMemeDirPath() + File.separator + UrlUtils.getFileName(url)
        DownloadManager.getInstance().download(
            url,
            destPath,
            TaskInfo(url, ShowConfig.getGameCacheFolderPath()),
            object : Task.Callback() {
                override fun onError(taskInfo: TaskInfo?, error: Task.DownloadError?) {
                    super.onError(taskInfo, error)
                    removeTask(taskInfo)
                    updateDownState(false)
                }

                override fun onFinished(taskInfo: TaskInfo?) {
                    updateDownState(false)
                    super.onFinished(taskInfo)
                    removeTask(taskInfo)
                    val savePath = taskInfo!!.savePath
                    val dest = ShowConfig.getGameCacheFolderPath()
                    // The archive is unzipped straight into the cache folder root, so its contents
                    // must produce the GameRes directory, with an app entry, that
                    // checkGameResReady looks for.
                    unzipGameRes(savePath, dest)
                }
            })

        // The flag is set only after the download has been handed off, and only through a
        // main-thread post.
        updateDownState(true)
    }

    /**
     * 检查游戏资源是否已经准备好
     */
    fun checkGameResReady(): Boolean {
        val gameResDirFile = File(getGameResDir())
        val url = PropertiesUtils.getMmGameResourceUrl()
        val oldUrl = Preferences.getString("game_down_url", "")
        // A URL that differs from the one saved after the last unzip wipes the whole cache folder,
        // unless a download is running into it, and starts a fresh download.
        if (oldUrl != url) {
            if (!getDownloading()) {
                FileUtils.deleteFile(ShowConfig.getGameCacheFolderPath())
            }
            requestGameRes(url)
            return false
        }

        // 存在就不用下载
        if (gameResDirFile.exists() && gameResDirFile.isDirectory) {
            // Any entry whose name contains app counts, including names like myapp. Here
            // return@forEach only ends the current iteration, not the loop.
            var appDir = false
            gameResDirFile.listFiles()?.forEach {
                if (it.name.contains("app")){
                    appDir = true
                    return@forEach
                }
            }
            if (!appDir){
                requestGameRes(url)
                return false
            }
            return true
        }else{
            requestGameRes(url)
            return false
        }
    }

    /**
     * 获取游戏资源文件夹
     */
    fun getGameResDir() = ShowConfig.getGameCacheFolderPath() + "/GameRes"

    /**
     * 是否正在下载
     */
    fun getDownloading(): Boolean {
        return downloading
    }

    /**
     * 移除下载任务
     */
    fun removeTask(taskInfo: TaskInfo?) {
        val path = taskInfo?.savePath
        // Tasks are removed by save path, and a null or empty path removes nothing.
        if (!path.isNullOrEmpty())
            DownloadManager.getInstance().getTasks().remove(path)
    }

    /**
     * 设置是否正在下载
     */
    fun setDownloading(value: Boolean) {
        downloading = value
    }

    /**
     * 解压游戏资源
     */
    fun unzipGameRes(src: String, dest: String) {
        val file = File(dest)
        if (!file.exists() && file.isDirectory) {
            FileUtils.deleteFile(dest)
        }
        if (!file.exists()) {
            file.mkdirs()
        }
        // If the unzip fails, the archive is deleted and no URL is saved. The next check then sees
        // a changed URL, wipes the cache and downloads again.
        try {
            ZIPUtils.unzip(src, file.absolutePath + File.separator)
        } catch (e: Exception) {
            e.printStackTrace()
            FileUtils.deleteFile(src)
            return
        }
        FileUtils.deleteFile(src)
        // 保存本次下载的地址
        Preferences.currentEditor()
            .putString("game_down_url", PropertiesUtils.getMmGameResourceUrl()).commit()
    }

    /**
     * 更新下载状态
     */
    fun updateDownState(start: Boolean) {
        // The flag only changes once the posted block runs on the main thread.
        Manager.getInstance().postToMainThread {
            setDownloading(start)
        }
    }

}
