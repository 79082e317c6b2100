/*
 * Drives app startup: it fetches and caches the launch image, picks the server environment, then
 * fires the start-up requests and announces that launch preparation is done. start() chooses the
 * path. Debug builds either reuse the default server or show a one-time environment picker.
 * Release builds reset stored state when the saved server type is not the normal one. Environment
 * choices that complete run initRequest() and then notifyPrepareLaunchComplete(), and the debug
 * paths also re-initialize IM. Server type, custom host and first-launch flag live in Preferences,
 * while the launch image config lives in a JSON file that the companion reads back and memoizes.
 */
package com.welnotix.android.helper

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.Toast

import com.welnotix.android.Application
import com.welnotix.android.activity.im.provider.ImProviderManager
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.LaunchImageData
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.cloudapi.result.LaunchImageResult
import com.welnotix.android.cloudapi.result.TimeStampResult
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.cache.WebViewCache
import com.welnotix.android.framework.widget.dialog.ListBaseDialog
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.FileUtils
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.ZegoApiManager
import com.welnotix.android.utils.requestCatGifts
import com.welnotix.android.widget.window.FloatWindowManager
import com.zallevan.android.R

import java.io.File

import tinker.welnotix.android.util.MemeSopHixHelper

/**
 * Keeps the context for dialogs, resources and activity lookup, and keeps the picker dialog so
 * isDialogShowing can report on it.
 */
class LauncherController(mContext: Context) {
    private val context: Context = mContext
    private var logTag = "LauncherController"
    private var selectModeDialog: Dialog? = null

    /**
     * The launch image request goes out first on every path, so it does not wait for the
     * environment choice or the user's pick in the debug dialog.
     */
    fun start() {
        LogUtils.info(logTag, "LauncherController")
        //请求开屏图片
        requestLaunchImage()

        // In debug mode the release reset below is skipped. With a non-default server, requests
        // start only after the user picks an item in the dialog.
        if (EnvironmentUtils.Config.isDebugMode()) {
            if (EnvironmentUtils.Config.useDefaultServer()) {
                resetConnectionState()

            } else {
                showSelectModeDialog()
                //对于其他环境，总是清空本地网址缓存
                Preferences.currentEditor().putString("last_connect_server_api_host","")
            }
        } else {

            //终端用户正式环境
            if (CheckUtils.normalizeIndex(Preferences.getInt("last_connect_server_type_key",1)) != 1) {
                // Reached when the normalized stored type, read as 1 when none is stored, is not
                // 1. The session and caches from another environment are dropped before the
                // start-up requests go out.
                clearCaches()
                UserUtils.logout()
            }
            initRequest()
            notifyPrepareLaunchComplete()
        }
    }
    /**
     * Default-server path: it pins the stored type to 0 with a synchronous commit before the
     * requests start, so later reads see server type 0.
     */
    private fun resetConnectionState() {
        //本地服务器，总是不使用过滤服务器
        ZegoApiManager.getInstance().setFilterPreference(false)
        ZegoApiManager.getInstance().loadAndInit()
        ShowConfig.setServerType(0)
        Preferences.currentEditor().putInt("last_connect_server_type_key", 0).commit()
        initRequest()
        notifyPrepareLaunchComplete()
        ImHelper.initIm(BaseApplication.appContext, APIConfig.getAppKey(), ImProviderManager.getConversationProviders(), ImProviderManager.getMessageProviders())
    }

    /**
     * Clears memory, WebView and JSON caches and then every preference. The stored server type,
     * custom host and first-launch flag go too, so callers write new preference values only after
     * calling this.
     */
    private fun clearCaches() {
        Cache.clearMemoryCache()
        WebViewCache.closeCache()
        PropertiesUtils.clearJsonCache()
        Preferences.currentEditor().clear().apply()
    }

    /**
     * The picker is shown at most once per process because the flag lives in the companion and
     * outlives this instance. It is not cancelable, so the user must pick an item.
     */
    private fun showSelectModeDialog() {
        LogUtils.info(logTag, "LauncherController")
        if (selectModeShown) {
            return
        }

        // Stays -1 when no type was ever stored, and boldItem receives that value as is.
        val currentConnectServer = Preferences.getInt("last_connect_server_type_key", -1)
        selectModeDialog = ListBaseDialog(context)
                .withTitle(context.resources.getString(R.string.select_mode))
                .withItems(arrayListOf(
                        context.resources.getString(R.string.test_server_ws),
                        context.resources.getString(R.string.qa_server_ws),
                        context.resources.getString(R.string.formal_server_ws),
                        context.resources.getString(R.string.custom_server_ws),
                        context.resources.getString(R.string.grey_server_ws),
                        context.resources.getString(R.string.develop_server_ws),
                        context.resources.getString(R.string.open_debug_window)
                ), DialogInterface.OnClickListener { dialog, selectIndex ->
                    val selected = CheckUtils.normalizeIndex(selectIndex)
                    // Branches on the normalized index. Index 2 opens a host-input dialog, 5
                    // enables the float window, 0, 1 and 3 also reset ZegoApiManager, and every
                    // other index only switches the server type.
                    when (selected) {
                        2 -> {
                            val textView: View = LayoutInflater.from(context).inflate(R.layout.layout_custom_server_dialog, null)
                            val mEditText = textView.findViewById<View>(R.id.text_input_server) as EditText

                            // Prefills the input with the last custom host so it can be reused. An
                            // empty stored string leaves the field blank.
                            val lastConnectHost = Preferences.getString("last_connect_server_api_host", "")
                            if ("" != lastConnectHost) {
                                mEditText.setText(lastConnectHost)
                            }
                            AlertDialog.Builder(context)
                                    .setView(textView)
                                    .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which -> InputMethodUtils.hideSoftInputForView(mEditText) })
                                    .setPositiveButton("确定", DialogInterface.OnClickListener { _, _ ->
                                        val inputValue = mEditText.text.toString().trim { it <= ' ' }.toLowerCase()
                                        if (inputValue.length > 2 && inputValue.contains(".")) {
                                            val apiHost = if (inputValue.endsWith("/")) inputValue.substring(0, inputValue.length - 1) else inputValue
                                            val finalApiHost = if (apiHost.startsWith("http://") || apiHost.startsWith("https://")) apiHost else "http://" + apiHost
                                            val lastConnectedEnvironment = Preferences.getInt("last_connect_server_type_key", 1)
                                            val currentEnvironment = selected

                                            // The session survives only when both the environment
                                            // and the host match the last connection. A changed
                                            // host in the same environment, or any other
                                            // environment, clears caches and logs out.
                                            if (currentEnvironment == lastConnectedEnvironment) {
                                                if (finalApiHost != lastConnectHost) {
                                                    clearCaches()
                                                    UserUtils.logout()
                                                }
                                            } else {
                                                clearCaches()
                                                UserUtils.logout()
                                            }
                                            // The clear and logout above run before these writes,
                                            // because clearCaches wipes all preferences and would
                                            // otherwise erase the new type and host.
                                            ShowConfig.setCustomApiHost(finalApiHost)
                                            ShowConfig.setServerType(selected)
                                            ImHelper.initIm(BaseApplication.appContext, APIConfig.getAppKey(), ImProviderManager.getConversationProviders(), ImProviderManager.getMessageProviders())
                                            Preferences.currentEditor().putInt("last_connect_server_type_key", selected).commit()
                                            Preferences.currentEditor().putString("last_connect_server_api_host", finalApiHost).commit()
                                            initRequest()
                                            MemeSopHixHelper.instance.checkSopHixLoad()
                                            notifyPrepareLaunchComplete()
                                            // The picker is closed only after a valid host is
                                            // stored. Invalid input leaves it in place behind a
                                            // toast.
                                            dismissDialog(dialog, true)
                                        } else {
                                            PromptUtils.showToast(context.resources.getString(R.string.custom_server_input_fail_toast), Toast.LENGTH_SHORT)
                                        }
                                        InputMethodUtils.hideSoftInputForView(mEditText)
                                    })
                                    .setCancelable(true)
                                    .show()
                            // Runs as soon as the input dialog is shown. It marks the picker as
                            // not showing, so the automatic dismiss after an item click does
                            // nothing and the list stays open.
                            dismissDialog(dialog, false)
                        }
                        // Enables the float window on the activity found for this context. It does
                        // not start requests, change the environment or dismiss the picker, so
                        // another item can still be chosen.
                        5 -> {
                            val growingFloatWindowEnable = context
                            val activity = ActivityManager.getActivity(growingFloatWindowEnable)
                            if (activity != null) {
                                FloatWindowManager.enableFloatWindow(activity)
                            }
                        }
                        // These indices turn off the filter preference and reload ZegoApiManager
                        // before switching. If the normalized index differs from the stored
                        // environment (default taken from CheckUtils.getEnvironmentFlag()), the
                        // old session is dropped.
                        0, 1, 3 -> {
                            //本地服务器，总是不使用过滤服务器
                            ZegoApiManager.getInstance().setFilterPreference(false)
                            ZegoApiManager.getInstance().loadAndInit()
                            ShowConfig.setServerType(selected)
                            val lastEnvironment = CheckUtils.normalizeIndex(Preferences.getInt("last_connect_server_type_key", CheckUtils.getEnvironmentFlag()))
                            if (selected != lastEnvironment) {
                                clearCaches()
                                UserUtils.logout()
                            }
                            // The raw selectIndex is stored here, while the comparison above uses
                            // the normalized value.
                            Preferences.currentEditor().putInt("last_connect_server_type_key", selectIndex).commit()
                            initRequest()
                            notifyPrepareLaunchComplete()
                            ImHelper.initIm(BaseApplication.appContext, APIConfig.getAppKey(), ImProviderManager.getConversationProviders(), ImProviderManager.getMessageProviders())

                            dismissDialog(dialog, true)
                            MemeSopHixHelper.instance.checkSopHixLoad()
                        }
                        else -> {
                            // Same sequence as the branch above, without touching ZegoApiManager.
                            ShowConfig.setServerType(selected)

                            //如果切换环境
                            val lastEnvironment = CheckUtils.normalizeIndex(Preferences.getInt("last_connect_server_type_key", CheckUtils.getEnvironmentFlag()))
                            if (selected != lastEnvironment) {
                                clearCaches()
                                UserUtils.logout()
                            }

                            Preferences.currentEditor().putInt("last_connect_server_type_key", selectIndex).commit()
                            initRequest()
                            notifyPrepareLaunchComplete()
                            ImHelper.initIm(BaseApplication.appContext, APIConfig.getAppKey(), ImProviderManager.getConversationProviders(), ImProviderManager.getMessageProviders())
                            dismissDialog(dialog, true)
                            MemeSopHixHelper.instance.checkSopHixLoad()
                        }
                    }
                }).boldItem(currentConnectServer).withCancelable(false)
        if (selectModeDialog != null) {
            selectModeDialog!!.show()
        }
        selectModeShown = true
    }

    /**
     * Android's Dialog.dismiss() returns early when its private mShowing flag is false. Writing
     * false keeps the dialog on screen after a list click, and writing true lets the dismiss()
     * below actually close it.
     */
    private fun dismissDialog(dialog: DialogInterface, dismiss: Boolean) {
        try {
            // The field is looked up on the direct superclass of the dialog's runtime class. If it
            // is absent or inaccessible, the exception is printed and only the dismiss step below
            // still applies.
            val field = dialog.javaClass.superclass.getDeclaredField("mShowing")
            field.isAccessible = true
            // 通过反射修改mShowing标记
            field[dialog] = dismiss
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (dismiss) {
            // 关闭dialog
            dialog.dismiss()
        }
    }
    /**
     * Posts every start-up command to the main thread in one batch. The location command goes
     * first, and the login-on-start command goes only when an access token exists, using the
     * refresh token.
     */
    private fun initRequest() {
        LogUtils.info(logTag, "initRequest")
        Manager.getInstance().postToMainThread {
            CommandCenter.getInstance().execute(Command(false, CommandID.LOCATION).setTag("init"))

            if (UserUtils.hasAccessToken()) {
                CommandCenter.getInstance().execute(Command(CommandID.LOGIN_WHEN_APP_START, UserUtils.getRefreshToken()))
            }

            //请求配置属性
            CommandCenter.getInstance().execute(Command(CommandID.REQUEST_PROPERTIES_PUBLIC))
            CommandCenter.getInstance().execute(Command(CommandID.REQUEST_PROPERTIES_HYBRID_LINK))
            CommandCenter.getInstance().execute(Command(CommandID.REQUEST_MOUNTS))

            /* 请求礼物列表 */
            CommandCenter.getInstance().execute(Command(CommandID.INIT_GIFTS_AND_SAVE_PICS))
            CommandCenter.getInstance().execute(Command(CommandID.REQUEST_PUBLIC_INFO))
            CommandCenter.getInstance().execute(Command(CommandID.CACHE_BANNER_PICS))
            CommandCenter.getInstance().execute(Command(CommandID.INIT_PLAZA_DATA))
            CommandCenter.getInstance().execute(Command(CommandID.REQUEST_MEDALS_LIST))

            CommandCenter.getInstance().execute(Command(CommandID.REQUEST_PROPERTIES_TINKER))
            CommandCenter.getInstance().execute(Command(CommandID.REQUEST_PROPERTIES_ANDROID))
            CommandCenter.getInstance().execute(Command(CommandID.REQUEST_PROPERTIES_ZALLEVAN))
            CommandCenter.getInstance().execute(Command(CommandID.REQUEST_PROPERTIES_MINI_APP))
            CommandCenter.getInstance().execute(Command(CommandID.REQUEST_PROPERTIES_COMMON_PUBLIC))
            // 加载猫粮礼物配置
            requestCatGifts()

            //同步服务器时间戳
            syncServerTimeStamp()

            //上报广点通激活
            reportGuangDianTong()
        }
    }

    /**
     * Sends the device activation once. The flag is cleared right after the request is issued,
     * whatever its outcome, so a failed request is not retried. Only clearCaches restores the
     * default of true.
     */
    private fun reportGuangDianTong() {
        LogUtils.info(logTag, "reportGuangDianTong")
        if (Preferences.getBoolean("user_first_launcher", true)) {
            PublicAPI.activateDevice().execute(object : RequestCallback<BaseResult> {
                override fun onRequestSuccess(result: BaseResult?) {
                }

                override fun onRequestFailure(result: BaseResult?) {
                }
            })
            Preferences.currentEditor().putBoolean("user_first_launcher", false).apply()
        }
    }

    /**
     * False when the picker was never created.
     */
    val isDialogShowing: Boolean
        get() = selectModeDialog?.isShowing ?:false
    /**
     * Failures are ignored, and the offset set by an earlier success is left unchanged.
     */
    private fun syncServerTimeStamp() {
        PublicAPI.getTimeStamp().execute(object : RequestCallback<TimeStampResult> {
            override fun onRequestFailure(result: TimeStampResult?) {
            }

            override fun onRequestSuccess(result: TimeStampResult?) {
                if (null != result) {
                    //本地当前时间
                    val serverTimeStamp = System.currentTimeMillis()
                    //服务器返回的十六进制时间戳（秒）
                    val currentTimestamp = result.hexTimeStamp
                    // Despite its name, serverTimeStamp holds the local clock. For example,
                    // hexTimeStamp "64" parses to 100 seconds, or 100000 ms. A local time of
                    // 100500 ms gives an offset of 500.
                    ShowConfig.setServerTimeOffset(serverTimeStamp - currentTimestamp.toLong(16) * 1000)
                }
            }

        })
    }

    private fun notifyPrepareLaunchComplete() {
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_PREPARE_LAUNCH_COMPLETE)
    }
    /**
     * Public so it can also run outside start(). A failed request or a null result writes nothing,
     * and the previous config file stays.
     */
    fun requestLaunchImage() {
        PublicAPI.getLaunchImage().execute(object : RequestCallback<LaunchImageResult?> {
            override fun onRequestFailure(data: LaunchImageResult?) {}
            override fun onRequestSuccess(data: LaunchImageResult?) {
                data?.let { saveResult(it) }
            }
        })
    }
    /**
     * Runs on the IO executor. The whole result is written back as JSON, so entries keep their
     * server fields and gain a local path once their image is downloaded.
     */
    private fun saveResult(data: LaunchImageResult) {
        Manager.getInstance().executeOnIo {
            val dataList = data.dataList
            // With no entry list, the result is stored as received and no downloads start.
            if (dataList == null) {
                storeLaunchImageConfig(data)
                return@executeOnIo
            }
            for (imageData in dataList) {
                val imageUrl = imageData.picUrl
                if (TextUtils.isEmpty(imageUrl)) {
                    continue
                }
                ImageUtils.downloadImageFile(imageUrl, object : ImageUtils.ImageListener<File?> {
                    override fun onSuccess(resource: File?) {
                        if (resource != null && resource.exists()) {
                            val localPath = resource.absolutePath
                            imageData.setLocalPath("file://$localPath")
                            storeLaunchImageConfig(data)
                        }
                    }

                    override fun onFailure() {}
                })
            }
            // Written once more after the loop, so the config exists even when every URL is empty
            // or every download fails.
            storeLaunchImageConfig(data)
        }
    }

    /**
     * Write errors are logged and swallowed, so a failed write never reaches the IO task.
     */
    private fun storeLaunchImageConfig(data: LaunchImageResult) {
        try {
            val path: String = getConfigFilePath()
            FileUtils.writeStringToFile(JSONUtils.toJson(data), path)
        } catch (e: Exception) {
            LogUtils.info(logTag,"store launch image config file error.")
        }
    }

    companion object {
        private const val TAG = "LaunchImageManager"
        private const val CONFIG_FILE_NAME = "config.dat"
        @JvmField
        var cachedLaunchImage: LaunchImageData? = null
        /**
         * Shared by all instances, which is what limits the picker to one showing per process.
         */
        private var selectModeShown = false

        private fun getConfigFilePath(): String = buildConfigFilePath()

        /**
         * Calls ShowConfig.init on every call, before reading the data directory, and the path is
         * rebuilt each time.
         */
        private fun buildConfigFilePath(): String {
            ShowConfig.init(Application.baseContext)
            val sb = StringBuilder()
            sb.append(ShowConfig.getDataDirPath())
            sb.append(File.separator)
            sb.append(CONFIG_FILE_NAME)
            return sb.toString()
        }

        /**
         * Memoized and synchronized. Once an entry is cached, the file is never read again. A
         * missing or empty file, no entry list, or no matching entry returns null, and the next
         * call reads the file again.
         */
        @JvmStatic
        @Synchronized
        fun loadCachedLaunchImage(): LaunchImageData? {
            if (cachedLaunchImage != null) {
                return cachedLaunchImage
            } else {
                try {
                    val json: String? = FileUtils.readFileToString(getConfigFilePath())
                    val dataList = (if (!TextUtils.isEmpty(json))
                        JSONUtils.fromJson(json, LaunchImageResult::class.java).dataList
                    else
                        null) ?: return cachedLaunchImage
                    // Chooses the first entry with a non-empty URL whose window includes now, with
                    // both ends inclusive. For example, start 1000 and end 2000 match at now 1000
                    // or 2000, but not at 2001.
                    val currentTimestamp = System.currentTimeMillis()
                    for (data in dataList) {
                        if (!TextUtils.isEmpty(data.picUrl)
                                && data.startTimeStamp <= currentTimestamp
                                && currentTimestamp <= data.endTimeStamp) {
                            cachedLaunchImage = data
                            break
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return cachedLaunchImage
            }
        }

        fun isSelectModeShown(): Boolean {
            return selectModeShown
        }

        /**
         * Setting false lets the picker show again on the next showSelectModeDialog call.
         */
        fun setSelectModeShown(value: Boolean) {
            selectModeShown = value
        }

        @JvmStatic
        fun init() {
        }
    }
}
