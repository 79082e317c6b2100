/*
 * Runs in-app update checks and provides version helpers. checkVersion first reports a pending
 * install, then checkForceUpgrade reads the cached remote properties through versionInfoModel.
 * When a forced upgrade applies or a day has passed, it calls checkUpdate. The network result goes
 * to handleUpdateResult, which either starts a background APK download or shows an update dialog,
 * at once or through DialogQueueManager. The shared downloadingApk flag keeps a second background
 * download from starting while it is set, and isVersionNewer compares version strings part by
 * part, while the list properties match the device model or channel against JSON in the same
 * cached properties.
 */
package com.welnotix.android.utils

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log

import com.google.gson.reflect.TypeToken
import com.ishumei.smantifraud.SmAntiFraud
import com.welnotix.android.activity.MainActivity
import com.welnotix.android.activity.settings.AboutActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.data.VersionContenInfo
import com.welnotix.android.cloudapi.data.VersionInfo
import com.welnotix.android.cloudapi.data.VersionInfoModel
import com.welnotix.android.cloudapi.result.DialogLevelConfig
import com.welnotix.android.cloudapi.result.UpdateAppResult
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.DownloadManager
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.okhttp.utils.ToolFileUtils
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.report.version_down_error
import com.welnotix.android.framework.utils.report.version_down_success
import com.welnotix.android.framework.utils.report.version_install_success
import com.welnotix.android.framework.utils.report.version_update
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.sdk.core.download.Task
import com.welnotix.android.sdk.core.download.TaskInfo
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.dialog.MemeUpdateDialog
import com.zallevan.android.R

import java.io.File

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

import tinker.welnotix.android.BuildInfo

object VersionUtils {
    /**
     * Set when a background APK download starts. Only the download's onError or setUpdating clears
     * it; finishing a download does not, so after a success no further background download starts
     * until something resets it.
     */
    private var downloadingApk = false

    /**
     * 校验更新结果，并根据情况下载或显示弹窗
     * @param result  更新信息
     * @param isMandatoryDisplay      是否需要立刻显示弹窗
     * @param isClickManually     是否由用户手动点击触发的
     * @return 是否成功处理更新结果（即有更新）
     */
    @JvmStatic
    fun handleUpdateResult(
        context: Context,
        result: UpdateAppResult,
        isMandatoryDisplay: Boolean = false,
        isClickManually: Boolean = false
    ): Boolean {
        // With no update this returns false and has no side effects, and every update path returns
        // true.
        if (result.isUpdate) {
            if (result.isCloseable) {
                // A closeable update is first downloaded silently to a file named after
                // version_code (see getApkPath). The dialog is shown directly only when that file
                // already exists or display is forced.
                val apkPath = getApkPath(result.version_code.toString())
                val apkFile = File(apkPath)
                if (!apkFile.exists()) {
                    //后台下载
                    if (!downloadingApk) {
                        // Creates the APK directory before the download writes into it.
                        ToolFileUtils.prepareDirectory(File(ShowConfig.getApkDir()))
                        DownloadManager.getInstance()
                            .download(result.apk_url, apkPath, null)
                        // Set right after the download is requested, so a second result arriving
                        // before completion skips this block instead of downloading the same file
                        // again.
                        downloadingApk = true
                        // A new callback is registered each time a download starts here.
                        // onFinished reports success with a preload flag and whether the user
                        // triggered the check, and onError clears downloadingApk so a later check
                        // can retry.
                        DownloadManager.getInstance()
                            .addCallback(object : DownloadManager.DownLoadCallback {
                                override fun onDownloadProgress(dstFilePath: String?, progress: Int?) {
                                    LogUtils.info("down", "progress : $progress")
                                }

                                override fun onFinished(taskInfo: TaskInfo?) {
                                    val info = VersionContenInfo()
                                    info.isPreload = true
                                    info.isClickManually = isClickManually
                                    reportUpdateEvent(
                                        version_down_success,
                                        info.toString()
                                    )
                                }

                                override fun onError(
                                    taskInfo: TaskInfo?,
                                    error: Task.DownloadError?
                                ) {
                                    // Clearing the flag lets the next update result restart the
                                    // download; the error's text is sent as the event content.
                                    downloadingApk = false
                                    reportUpdateEvent(version_down_error, error.toString())
                                }

                            })
                    }
                    // Example: a closeable update with no APK yet and isMandatoryDisplay false
                    // returns here, so the user sees nothing until a later check finds the file.
                    // With isMandatoryDisplay true it goes on to the dialog while the download
                    // runs.
                    if (!isMandatoryDisplay) {
                        return true //后台下载跳过弹窗
                    }
                }
            }
            // Queue entry tied to MainActivity at level 2 with duration 0; the same instance is
            // passed to both addQueue and dismissDialog.
            val dialogLevelConfig =
                DialogLevelConfig().setActivityName(MainActivity::class.java.simpleName)
                    .setLevel(2)
                    .setDuration(0)
            val updateDialog = MemeUpdateDialog(context)
            updateDialog.bindUpdateInfo(result)
            // Only queued dialogs call dismissDialog when closed; a forced dialog never goes
            // through the queue.
            if (!isMandatoryDisplay) {
                updateDialog.setOnDismissListener {
                    DialogQueueManager.instance
                        .dismissDialog(dialogLevelConfig)
                }
            }
            // Forced display shows the dialog at once, passing whether the user asked for the
            // check; otherwise the dialog waits its turn in DialogQueueManager.
            if (isMandatoryDisplay) {
                updateDialog.show(isClickManually)
            } else {
                DialogQueueManager.instance
                    .addQueue(updateDialog, dialogLevelConfig)
            }
            return true
        } else {
            return false
        }
    }

    @JvmStatic
    fun reportInstallSuccess() {
        // Reports only when the stored install_version is older than 8.9.2 by isVersionNewer, then
        // removes the key so the next start does not report again. With the key absent the default
        // "100000" is compared: its first part 100000 exceeds 8, so nothing is reported or
        // removed.
        val installVersion = Preferences.getString("install_version", "100000")
        if (installVersion != null && isVersionNewer(installVersion, "8.9.2", false)) {
            reportUpdateEvent(version_install_success)
            Preferences.currentEditor().remove("install_version").commit()
        }
    }

    /**
     * Start-up version check of the main screen: reports an install finished since the last run,
     * then runs the forced / once-a-day update check on the current activity (none: skipped).
     */
    @JvmStatic
    fun checkVersion() {
        reportInstallSuccess()
        // reportInstallSuccess has already run, so a missing activity only stops the update check.
        val activity = com.welnotix.android.framework.base.ActivityManager.getInstance().getCurrentActivity() ?: return
        checkForceUpgrade(activity)
    }

    /**
     * Always passes showDialog true, so an update found by these start-up checks is shown at once
     * rather than queued or only preloaded.
     */
    private fun checkUpdateWithDialog(context: Context, isManually: Boolean) {
        checkUpdate(context, isManually, true, null)
    }

    @JvmStatic
    fun checkForceUpgrade(context: Context) {
        // Nothing runs until the remote properties are cached. With a null cache neither the
        // forced check nor the daily check happens, and the timestamp is not touched.
        val updateProperties = Cache.getProperties()
        if (updateProperties != null) {
            val model = versionInfoModel

            // Forced path: the switch must be on and the force version strictly newer than the
            // running version, since an equal version does not count. It marks VersionInfo as
            // force-updated and skips the daily timer, so it runs on every call while both
            // conditions hold.
            if ((model != null) && (model.forceUpgradeInfo != null) &&
                model.forceUpgradeInfo!!.isSwitchOn &&
                isAppVersionUpgradable(context, model.forceUpgradeInfo!!.version)
            ) {
                VersionInfo.setForceUpdated(true)
                //立即强制弹出显示Dialog
                checkUpdateWithDialog(context, false)
                return
            }
            // Daily path: 24 * 60 * 60 * 1000 = 86,400,000 ms. With no saved time the default 0
            // makes the difference the whole current epoch time, so the first call checks. The
            // time is saved when the request is sent, not when it succeeds, so a failed request
            // still waits a day.
            val currentTimeMillis = System.currentTimeMillis()
            // 24小时check一次更新
            if (currentTimeMillis - Preferences.getLong(
                    "previous_check_update_time",
                    0L
                ) > 24 * 60 * 60 * 1000
            ) {
                VersionInfo.setForceUpdated(false)

                checkUpdateWithDialog(context, false)
                Preferences.currentEditor()
                    .putLong("previous_check_update_time", currentTimeMillis).commit()
            }
        }
    }

    private fun matchesUpgradeVersionList(context: Context, upgradVersion: String?): Boolean {
        if (!StringUtils.isEmpty(upgradVersion)) {
            val upgradeVersions = upgradVersion!!.split(",")
            val currentVersion = getVersionCode(context)

            for (version in upgradeVersions) {
                if (currentVersion == version.toInt()) {
                    return true
                }
            }
        }
        return false
    }

    private fun matchesUpgradeChannel(upgradeChannel: String?): Boolean {
        if (!StringUtils.isEmpty(upgradeChannel)) {
            val channel = EnvironmentUtils.Config.getChannel()

            val upgradeChannels = upgradeChannel!!.split(",")
            for (channelName in upgradeChannels) {
                if (channel == channelName) {
                    return true
                }
            }
        }
        return false
    }

    private fun isTriggerEnabled(trigger: String?): Boolean {
        return !StringUtils.isEmpty(trigger) && "true" == trigger
    }

    @JvmStatic
    fun isAppVersionUpgradable(context: Context, versionName: String?): Boolean {
        // BuildInfo.VERSION_NAME replaces the installed versionName whenever they differ, and when
        // they are equal they are the same value, so the comparison always uses
        // BuildInfo.VERSION_NAME.
        var appVersion = getVersionName(context)
        val tinkerVersion = BuildInfo.VERSION_NAME
        if (!StringUtils.isEqual(appVersion, tinkerVersion))
            appVersion = tinkerVersion
        // Because equalUpgrade is false, an identical version gives false, so only a strictly
        // newer versionName counts as upgradable.
        return isVersionNewer(appVersion, versionName, false)
    }

    @JvmStatic
    fun isVersionNewer(
        appVersion: String,
        versionName: String?,
        equalUpgrade: Boolean
    ): Boolean {
        // An empty string on either side, or a null versionName, gives false before any parsing.
        if (TextUtils.isEmpty(appVersion) || TextUtils.isEmpty(versionName))
            return false
        Log.d("Tinker", "checkVersionName :appVersion " + appVersion + "  updateVersion:" + versionName)
        // Parts are compared as numbers, not as text, so "1.10" is newer than "1.9". A non-numeric
        // part makes Integer.parseInt throw NumberFormatException, which is not caught here.
        val appVersionArray = appVersion.split(".")
        val updateVersionArray = versionName!!.split(".")

        // The loop covers the longer list and pads the shorter one with 0. Example: app "1.2"
        // against update "1.2.1" compares 1=1, 2=2, then 0<1 and returns true. App "1.2" against
        // "1.2.0" matches in every part, so the result equals equalUpgrade.
        var copyLength =
            if (appVersionArray.size >= updateVersionArray.size) appVersionArray.size else updateVersionArray.size

        // 所有位都相同时，由 equalUpgrade 决定结果
        var isSame = false
        for (i in 0 until copyLength) {
            val oriNumber = if (appVersionArray.size > i) Integer.parseInt(appVersionArray[i]) else 0
            val newNumber = if (updateVersionArray.size > i) Integer.parseInt(updateVersionArray[i]) else 0
            if (newNumber > oriNumber) {
                return true
            }

            if (newNumber < oriNumber) {
                return false
            }
            // Any differing part has already returned, so reaching the end means all parts were
            // equal, and isSame is true only if equalUpgrade asked for that.
            if (newNumber == oriNumber && equalUpgrade) {
                isSame = true
            }
        }

        return isSame
    }

    @JvmStatic
    fun getVersionCode(context: Context): Int {
        // Falls back to 0 if the package lookup throws; the exception is only printed.
        var version = 0
        try {
            version = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return version
    }

    @JvmStatic
    fun getVersionName(context: Context): String {
        // Falls back to an empty string on failure, which isVersionNewer treats as not newer.
        var version = ""
        try {
            version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return version
    }

    private fun getUpgradeInfo(forceUpgrade: Boolean): VersionInfo? {
        val updateProperties = Cache.getProperties()
        var versionInfo: VersionInfo? = null
        if (updateProperties != null) {
            try {
                val model = versionInfoModel

                versionInfo = VersionInfo()
                if (forceUpgrade) {
                    versionInfo.versionName = model!!.forceUpgradeInfo!!.version
                    versionInfo.fileSize = model.forceUpgradeInfo!!.fileSize
                    versionInfo.downloadUrl = model.forceUpgradeInfo!!.downloadUrl
                    versionInfo.updateLog = model.forceUpgradeInfo!!.logMessage
                } else {
                    versionInfo.versionName = model!!.versionName
                    versionInfo.fileSize = model.fileSize
                    versionInfo.downloadUrl = model.downloadUrl
                    versionInfo.updateLog = updateProperties["upgrade_v2_version_log"]
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return versionInfo
    }

    /**
     * try to get upgrade info from properties, return null if not found
     */
    private val versionInfoModel: VersionInfoModel?
        get() {
            // Reads and parses the cached properties again on each access. Returns null when the
            // cache or the upgrade_v2_version_info entry is missing or empty, or when fromJson
            // fails.
            var model: VersionInfoModel? = null
            val updateProperties = Cache.getProperties()
            if (updateProperties != null) {
                val versionInfo = updateProperties["upgrade_v2_version_info"]
                if (!StringUtils.isEmpty(versionInfo)) {
                    try {
                        val hashMapType = object : TypeToken<VersionInfoModel>() {}
                        model = JSONUtils.fromJson(
                            versionInfo,
                            hashMapType.type
                        )

                        // The same JSON is read again for a per-package download base, keyed by
                        // the package name with dots replaced by underscores. Example: package
                        // "a.b.c" looks up "a_b_c", and a value "base_" with channel "ch1" gives
                        // downloadUrl "base_ch1.apk". Without that key the parsed downloadUrl is
                        // kept, and if this second parse throws, the model from fromJson is still
                        // returned.
                        val versionObject = JSONObject(versionInfo)
                        val packageName = EnvironmentUtils.getPackageName()
                        val downloadUrl = versionObject.optString(packageName!!.replace(".", "_"))
                        if (!TextUtils.isEmpty(downloadUrl)) {
                            val url =
                                downloadUrl + EnvironmentUtils.Config.getChannel() + ".apk"
                            if (model != null) {
                                model.downloadUrl = url
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            return model
        }

    /**
     * Every update event is sent under version_update, with eventType as its subtype and data as
     * its content.
     */
    fun reportUpdateEvent(eventType: String, data: String = "") {
        val event = EventParam()
        event.event = version_update
        event.event_type = eventType
        event.content = data
        event.reportEvent()
    }

    /**
     * When isManually is true a progress dialog is shown during the request, and showDialog is
     * passed on as isMandatoryDisplay. The callback is called only with true and only when an
     * update was handled. If there is no update or the request fails it is never called, and a
     * failure only dismisses the progress dialog.
     */
    fun checkUpdate(
        context: Context,
        isManually: Boolean,
        showDialog: Boolean,
        callBack: AboutActivity.Callback?
    ) {
        if (isManually) {
            PromptUtils.showProgressDialog(context, context.resources.getText(R.string.wait) as String)
        }
        val call = RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV1Url(),
            ApiV1SerVice::class.java
        ).updateApp(
            UserUtils.getTokenKey(),
            MemeReporter.instance.getAppVersionCode(context),
            EnvironmentUtils.getBusinessChannel(),
            android.os.Build.VERSION.RELEASE,
            android.os.Build.BRAND, SmAntiFraud.getDeviceId()
        )
        call.retry(3).setClass(UpdateAppResult::class.java)
            .enqueue(object : RequestCallback<UpdateAppResult> {
                override fun onRequestSuccess(result: UpdateAppResult?) {
                    // Dismissed on both outcomes, also for automatic checks where no progress
                    // dialog was shown.
                    PromptUtils.dismissProgressDialog()
                    if (result != null && handleUpdateResult(context, result, showDialog, isManually)
                    ) {
                        callBack?.onCheckResult(true)
                    }
                }

                override fun onRequestFailure(result: UpdateAppResult?) {
                    PromptUtils.dismissProgressDialog()
                }
            })
    }

    /**
     * Example: version "123" gives the APK directory plus "welnotix_123.apk". handleUpdateResult
     * uses this path both to test for an existing APK and as the download target, so the file name
     * depends only on the version.
     */
    fun getApkPath(version: String): String {
        return ShowConfig.getApkDir() + File.separator + "welnotix_" + version + ".apk"
    }

    fun getServerVersion(context: Context): String {
        var versionName = EnvironmentUtils.Config.getVersionName()
        // Any environment other than 1 returns a fixed string resource instead of a version;
        // otherwise the last 11 characters of the configured version name are dropped.
        if (ShowConfig.getEnvironment() != 1) {
            return context.getString(R.string.test_server_ws)
        } else {
            versionName = versionName.substring(
                0,
                versionName.length - 11
            )
            return versionName
        }
    }

    fun getVersionDisplayName(context: Context): String {
        var versionName = EnvironmentUtils.Config.getVersionName()
        // Like getServerVersion but drops 12 characters and appends the version suffix. A name of
        // 12 characters or fewer leaves an empty prefix, so only the suffix is returned.
        val length = versionName.length - 12
        return if (ShowConfig.getEnvironment() != 1) {
            context.getString(R.string.test_server_ws)
        } else {
            versionName.substring(
                0,
                if ((length > 0)) length else 0
            ) + EnvironmentUtils.Config.getVersionSuffix()
        }
    }

    /**
     * Lets reportUpdateEvent pass an EventParam straight to the reporter.
     */
    fun EventParam.reportEvent() {
        MemeReporter.instance.i(this)
    }

    /**
     * True only when the video_publish JSON has a white_list array with an entry exactly equal to
     * Build.MODEL (case-sensitive). A missing property, invalid JSON or a missing white_list gives
     * false, and the JSONException is only printed.
     */
    val isInVideoPublishWhiteList: Boolean
        get() {
            val properties = Cache.getProperties()
            if (properties != null) {
                val property = properties["video_publish"]
                if (property != null) {
                    try {
                        val jsonObject = JSONObject(property)
                        val jsonArray = jsonObject.getJSONArray("white_list")
                        if (jsonArray != null) {
                            val size = jsonArray.length()
                            for (i in 0 until size) {
                                if (jsonArray.getString(i) == Build.MODEL) {
                                    return true
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            return false
        }

    /**
     * Same pattern for hudong_room_abtest: true when its channel_list holds exactly the current
     * channel.
     */
    val isInHudongChannelList: Boolean
        get() {
            val properties = Cache.getProperties()
            if (properties != null) {
                val property = properties["hudong_room_abtest"]
                if (property != null) {
                    try {
                        val jsonObject = JSONObject(property)
                        val jsonArray = jsonObject.getJSONArray("channel_list")
                        if (jsonArray != null) {
                            val size = jsonArray.length()
                            for (i in 0 until size) {
                                if (EnvironmentUtils.Config.getChannel() == jsonArray.getString(i)) {
                                    return true
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            return false
        }

    /**
     * Mirrors isInVideoPublishWhiteList on the black_list array of the same video_publish
     * property. Each list is checked on its own, so a model listed in both makes both properties
     * true.
     */
    val isInVideoPublishBlackList: Boolean
        get() {
            val properties = Cache.getProperties()
            if (properties != null) {
                val property = properties["video_publish"]
                if (property != null) {
                    try {
                        val jsonObject = JSONObject(property)
                        val jsonArray = jsonObject.getJSONArray("black_list")
                        if (jsonArray != null) {
                            val size = jsonArray.length()
                            for (i in 0 until size) {
                                if (jsonArray.getString(i) == Build.MODEL) {
                                    return true
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            return false
        }

    /**
     * Read-only view of downloadingApk. setUpdating writes it directly, which also decides whether
     * handleUpdateResult may start another background download.
     */
    val isUpdating: Boolean
        get() {
            return downloadingApk
        }

    fun setUpdating(downloadingApk: Boolean) {
        VersionUtils.downloadingApk = downloadingApk
    }
}
