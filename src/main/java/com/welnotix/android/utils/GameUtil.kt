/*
 * Turns game entries from the config file into filtered lists and room tiles, and routes a chosen
 * game to a web page, an installed app, a download or an in-app window. enterGame is the entry
 * point: it checks real-name auth, then picks a path from gameId, fullScreen, pkgName and h5Url.
 * Some ids first pass through showHintDialog, whose confirm button dispatches to the private
 * launch helpers. Several launch paths set the shared GameListDialog.isGameing flag and post
 * stop-stream notifications before leaving the screen. The rest builds token-carrying URLs for the
 * guild and fight pop-up windows and updates the cached user profile after an equipment change.
 */
package com.welnotix.android.utils

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.welnotix.android.activity.settings.HelpWebActivity
import com.welnotix.android.cloudapi.GameAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.EquipsEntity
import com.welnotix.android.cloudapi.data.GameDetailInfo
import com.welnotix.android.cloudapi.data.GameRoomData
import com.welnotix.android.cloudapi.result.GameDetailResult
import com.welnotix.android.cloudapi.result.GameUrlResult
import com.welnotix.android.cloudapi.result.UserProfileResult
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.ModuleID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.cache.ObjectCacheID
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.ConfigUtil
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog
import com.welnotix.android.sdk.lib.request.GamePermissionResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.UrlUtils
import com.welnotix.android.widget.dialog.GameListDialog
import com.welnotix.android.widget.live.H5JsActivityComWindow
import com.zallevan.android.R
import java.util.ArrayList
import java.util.HashMap

/**
 * Singleton with no mutable fields of its own; the state it changes lives in GameListDialog, the
 * cache and SensorsConfig.
 */
object GameUtil {
    /**
     * Log tag, also exposed through getTag.
     */
    private val TAG = "GameUtil"
    /**
     * Relative H5 path; showGuildWindow appends it to APIConfig.getH5Url() when the user has no
     * guild.
     */
    private val guildListPath = "app/ultraman/guild/list"
    /**
     * Relative H5 path used instead of the list path when the profile carries a guild id above
     * zero.
     */
    private val guildInfoPath = "app/ultraman/guild/info"

    /**
     * Launches an installed game by an explicit package and activity name, or starts its APK
     * download if the package is missing. It is reached only from the gameId 9 branch of
     * showHintDialog.
     */
    private fun openGameActivity(gameInfo: GameDetailInfo, mContext: Context) {
        // Both live-state checks run before anything else, so a blocked launch neither downloads
        // nor stops the stream.
        if (LiveCommonData.isInterrupted()) {
            PromptUtils.showToast("当前正在开播")
            return
        }
        if (LiveCommonData.isChatEnabled()) {
            PromptUtils.showToast("当前正在连麦，不能进行此操作")
            return
        }
        // A missing package goes straight to download; no stream notification is sent in that
        // case.
        if (!GameUtils.isPackageInstalled(mContext, gameInfo.pkgName)) {
            GameUtils.startApkDownload(gameInfo)
        } else {
            //发送停止推流的通知
            DataChangeNotification.getInstance()
                .notifyDataChanged(IssueKey.ISSUE_GAME_STOP_VIDEO_STREAM)
            try {
                // setClassName needs both gameInfo.pkgName and gameInfo.activity; a wrong activity
                // name makes startActivity throw, which the catch below handles.
                val myintent = Intent("android.intent.action.VIEW")
                myintent.setClassName(gameInfo.pkgName, gameInfo.activity)
                // NEW_TASK lets the start work even when mContext is not an Activity.
                myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                myintent.putExtra("uid", UserUtils.getUserId())
                myintent.putExtra("token", UserUtils.getTokenKey())
                LogUtils.info(TAG, "uid=" + UserUtils.getUserId())
                // The nickname comes from the cached user info; if that result or its data is
                // null, the exception goes to the catch and the launch is reported as failed.
                val result = UserUtils.getUserInfoResult()
                val userInfoData = result.data
                myintent.putExtra("nickname", userInfoData.nickName)
                // Set before startActivity so the flag is already on when the game takes over, and
                // reset in the catch if the start fails.
                GameListDialog.isGameing = true
                mContext.startActivity(myintent)
            } catch (e: Exception) {
                e.printStackTrace()
                GameListDialog.isGameing = false
                PromptUtils.showToast("游戏启动失败")
            }

        }
    }

    /**
     * Fetches a game URL from the server and opens it full-page in HelpWebActivity without an
     * action bar. It is reached from gameId 21 in showHintDialog.
     */
    private fun clickFishNew(gameInfo: GameDetailInfo, mContext: Context) {
        if (LiveCommonData.isInterrupted()) {
            PromptUtils.showToast("当前正在开播")
            return
        }
        if (LiveCommonData.isChatEnabled()) {
            PromptUtils.showToast("当前正在连麦，不能进行此操作")
            return
        }
        // The stream is told to stop before the request, so it stays stopped even if the URL
        // request then fails.
        DataChangeNotification.getInstance()
            .notifyDataChanged(IssueKey.ISSUE_GAME_STOP_VIDEO_STREAM)

        // The progress dialog is dismissed in both callbacks, so it never stays up after the
        // request ends.
        PromptUtils.showProgressDialog(mContext, R.string.requesting_handle_apply_text)
        GameAPI.getFishingGameUrl()
            .execute(object : RequestCallback<GameUrlResult> {
                override fun onRequestFailure(result: GameUrlResult?) {
                    PromptUtils.dismissProgressDialog()
                    PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error)
                }

                override fun onRequestSuccess(result: GameUrlResult?) {
                    PromptUtils.dismissProgressDialog()
                    // A response counts as usable only if result, data and a non-empty gameurl are
                    // all present; anything else shows the network-error toast.
                    if (result != null && result.data != null &&
                        !TextUtils.isEmpty(result.data.gameurl)
                    ) {
                        val intent0 = Intent(mContext, HelpWebActivity::class.java)
                        intent0.putExtra("intent_url", result.data.gameurl)
                        intent0.putExtra("intent_title", gameInfo.name)
                        intent0.putExtra("intent_actionbar_show", false)
                        mContext.startActivity(intent0)
                        GameListDialog.isGameing = true
                    } else {
                        PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error)
                    }
                }
            })
    }

    /**
     * Same request-then-open flow as clickFishNew, but with a different endpoint and without the
     * live-state checks or the stream notification. It is reached from gameId 20.
     */
    private fun clickLandlord(data: GameDetailInfo, mContext: Context) {
        PromptUtils.showProgressDialog(mContext, R.string.requesting_handle_apply_text)
        GameAPI.getPokerLandlordUrl()
            .execute(object : RequestCallback<GameUrlResult> {
                override fun onRequestFailure(result: GameUrlResult?) {
                    PromptUtils.dismissProgressDialog()
                    PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error)
                }

                override fun onRequestSuccess(result: GameUrlResult?) {
                    PromptUtils.dismissProgressDialog()
                    if (result != null && result.data != null &&
                        !TextUtils.isEmpty(result.data.gameurl)
                    ) {
                        val intent0 = Intent(mContext, HelpWebActivity::class.java)
                        intent0.putExtra("intent_url", result.data.gameurl)
                        intent0.putExtra("intent_title", data.name)
                        intent0.putExtra("intent_actionbar_show", false)
                        mContext.startActivity(intent0)
                        GameListDialog.isGameing = true
                    } else {
                        PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error)
                    }
                }
            })
    }

    /**
     * Starts an installed game through its launcher intent, or downloads its APK if the package is
     * missing. It is reached from gameId 3.
     */
    private fun openGameLauncher(gameInfo: GameDetailInfo, mContext: Context) {
        // The pay channel is tagged before the install check, so it is set even when the call only
        // starts a download.
        SensorsConfig.payChannelType = SensorsConfig.PayChannelType.LIVE_POKER_GAME.value
        if (!GameUtils.isPackageInstalled(mContext, gameInfo.pkgName)) {
            GameUtils.startApkDownload(gameInfo)
        } else {
            //发送停止推流的通知
            DataChangeNotification.getInstance()
                .notifyDataChanged(IssueKey.ISSUE_STOP_VIDEO_STREAM)
            val packageManager = mContext.packageManager
            val intent = packageManager.getLaunchIntentForPackage(gameInfo.pkgName)
            // The launcher intent's action and category are overwritten to MAIN/LAUNCHER before
            // the uid, token and nickname extras are added.
            intent!!.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.putExtra("uid", UserUtils.getUserId())
            intent.putExtra("token", UserUtils.getTokenKey())
            LogUtils.info(TAG, "uid=" + UserUtils.getUserId())
            val result = UserUtils.getUserInfoResult()
            val userInfoData = result.data
            intent.putExtra("nickname", userInfoData.nickName)
            GameListDialog.isGameing = true
            mContext.startActivity(intent)
        }
    }

    /**
     * Third request-then-open helper with its own endpoint and no stream handling; the gameId 19
     * branch of showHintDialog sends the stop notification before calling it.
     */
    private fun showFishGame(data: GameDetailInfo, mContext: Context) {
        PromptUtils.showProgressDialog(mContext, R.string.requesting_handle_apply_text)
        GameAPI.getFishkaixinGameUrl()
            .execute(object : RequestCallback<GameUrlResult> {
                override fun onRequestFailure(result: GameUrlResult?) {
                    PromptUtils.dismissProgressDialog()
                    PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error)
                }

                override fun onRequestSuccess(result: GameUrlResult?) {
                    PromptUtils.dismissProgressDialog()
                    if (result != null && result.data != null &&
                        !TextUtils.isEmpty(result.data.gameurl)
                    ) {
                        val intent0 = Intent(mContext, HelpWebActivity::class.java)
                        intent0.putExtra("intent_url", result.data.gameurl)
                        intent0.putExtra("intent_title", data.name)
                        intent0.putExtra("intent_actionbar_show", false)
                        mContext.startActivity(intent0)
                        GameListDialog.isGameing = true
                    } else {
                        PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error)
                    }
                }
            })
    }

    /**
     * Returns the permission data only when the cached object exists and is a
     * GamePermissionResult; a missing entry or one of another type both give null.
     */
    fun getGamePermission(): GamePermissionResult.GamePermissionData? {
        val cached =
            Cache.getCachedObject(ObjectCacheID.GAME_PERMISSION.name)
        if (cached != null && cached is GamePermissionResult)
            return cached.data
        return null
    }

    /**
     * Builds four fixed room tiles and attaches the matching config entry to each by gameId. Tiles
     * whose id has no entry keep whatever game info they were built with, because setGameInfo is
     * never called for them.
     */
    fun getGameRoomList(): List<GameRoomData>? {
        val list = ArrayList<GameRoomData>()
        list.add(GameRoomData("拆盲盒", 2, R.drawable.tool_blindbox))
        list.add(GameRoomData("砸金蛋", 6, R.drawable.tool_goldbox))
        list.add(GameRoomData("点球大赛", 7, R.drawable.tool_footbox))
        list.add(GameRoomData("水浒英雄", 13, R.drawable.tool_hero))
        val gameDataList = getGameDataList()
        // The four tiles are thrown away and null is returned when the config has no games.
        // Callers must therefore treat null as "no rooms", not as an empty list.
        if (gameDataList == null || gameDataList.isEmpty()) {
            return null
        }
        // Nested match in both directions, so duplicate gameIds in the config make the later entry
        // win for that tile.
        for (gameInfo in gameDataList) {
            for (room in list) {
                if (room.gameId == gameInfo.gameId) {
                    room.setGameInfo(gameInfo)
                }
            }
        }
        return list
    }

    /**
     * Shows the notice dialog and, only when the user confirms, dispatches by gameId to a launch
     * helper. Ids outside 21, 20, 3, 19 and 9 do nothing on confirm.
     */
    private fun showHintDialog(gameId: Int, data: GameDetailInfo, mContext: Context) {
        val dialog =
            StandardPromptDialog(mContext, object : StandardPromptDialog.OnPositiveButtonClickListener {
                override fun onClick() {
                    when (gameId) {
                        21 -> {
                            clickFishNew(data, mContext)
                        }
                        20 -> {
                            clickLandlord(data, mContext)
                        }
                        3 -> {
                            openGameLauncher(data, mContext)
                        }
                        19 -> {
                            //发送停止推流的通知
                            DataChangeNotification.getInstance()
                                .notifyDataChanged(IssueKey.ISSUE_GAME_STOP_VIDEO_STREAM, true)
                            showFishGame(data, mContext)
                        }
                        9 -> {
                            openGameActivity(data, mContext)
                        }
                    }
                }
            })
        dialog.setBuyingPromptText(" 抵制不良游戏,拒绝盗版游戏。 注意自我保护,谨防受骗上当。 适度游戏益脑,沉迷游戏伤身。 合理安排时间,享受健康生活。 本游戏由第三方提供，我司仅负责运营。")
        dialog.setSureButtonText("知道了")
        dialog.show()
    }

    @JvmStatic
    fun getFilteredGameList(gamePass:Int = 1): List<GameDetailInfo>? {
        // Read once before the loop; its isGame_open flag is applied last to every entry.
        val xglChannelConfig = PropertiesUtils.getYoungModeConfig()
        val gameData =
            ConfigUtil.getConfig(ConfigUtil.CONFIG_FILE, ConfigUtil.KEY_GAME_LIST, GameDetailResult::class.java)
        if (gameData != null && gameData.dataList.isNotEmpty()) {
            val dataList = gameData.dataList
            val iterator = dataList.iterator()
            while (iterator.hasNext()) {
                val info = iterator.next()
                // Each check below can only clear needShow; none sets it back, except the
                // isGame_open override at the end.
                var needShow = true
                val currentVersionCode =
                    VersionUtils.getVersionCode(BaseApplication.appContext)
                // supportVer is compared with the numeric version code. For example, a build with
                // code 120 hides an entry whose supportVer is 121.
                if (currentVersionCode < info.supportVer) {
                    needShow = false
                }
                val currentAppVersion = VersionUtils.getVersionName(BaseApplication.appContext)
                val minSupportVer = info.minSupportVer
                if (minSupportVer != null && !TextUtils.isEmpty(minSupportVer.android)) {
                    if (!TextUtils.isEmpty(currentAppVersion)) {
                        // Compares version-name strings; the entry is hidden whenever
                        // isVersionNewer returns false for this pair. The check is skipped if
                        // either string is empty.
                        if (!VersionUtils.isVersionNewer(
                                minSupportVer.android,
                                currentAppVersion,
                                true
                            )
                        ) {
                            // 当前版本不满足游戏的最小版本
                            needShow = false
                        }
                    }
                }
                val hiddenInVersion = info.hiddenInVersion
                if (hiddenInVersion != null && !TextUtils.isEmpty(currentAppVersion)) {
                    // An exact string match of the current version name against any listed version
                    // hides the entry.
                    for (version in hiddenInVersion) {
                        if (!TextUtils.isEmpty(version) && version == currentAppVersion) {
                            needShow = false
                            break
                        }
                    }
                }
                val hiddenIncludeChannels = info.hiddenIncludeChannels
                if (hiddenIncludeChannels != null) {
                    // The build channel is compared exactly with each listed channel; an empty
                    // channel skips this check.
                    val expertCode = EnvironmentUtils.Config.getChannel()
                    if (!TextUtils.isEmpty(expertCode)) {
                        for (channel in hiddenIncludeChannels) {
                            if (!TextUtils.isEmpty(channel) && channel == expertCode) {
                                needShow = false
                                break
                            }
                        }
                    }
                }
                // An empty platform means no platform limit; otherwise it must equal "android",
                // ignoring case.
                if (!TextUtils.isEmpty(info.platform)) {
                    // 当前是安卓
                    val currentPlatform = "android"
                    if (!info.platform.equals(currentPlatform, ignoreCase = true)) {
                        needShow = false
                    }
                }
                // A minSdkVersion of 0 or below means no limit. For example, a value of 26 hides
                // the entry on a device where SDK_INT is 24.
                if (info.minSdkVersion > 0) {
                    // 当前安卓版本 >= 游戏要求的最小安卓版本
                    if (Build.VERSION.SDK_INT < info.minSdkVersion) {
                        needShow = false
                    }
                }
                if (!info.isSupportOnline) {
                    // 游戏不支持联网
                    needShow = false
                }
                //游戏等级为0或高于传入的等级时不显示
                needShow = if(info.gamePass ==0
                    ||info.gamePass > gamePass){
                    false
                }else{
                    needShow && true
                }
                // When isGame_open is on, every entry is kept, overriding every check above.
                if (xglChannelConfig.isGame_open) {
                    needShow = true
                }
                if (!needShow) {
                    // Removal goes through the iterator, so the list can shrink while it is being
                    // looped over.
                    iterator.remove()
                }
            }
            return dataList
        }
        // Null is returned for a missing or empty config, never an empty list.
        return null
    }

    @JvmStatic
    fun getGameDataList(): List<GameDetailInfo>? {
        val gameDataList =
            ConfigUtil.getConfig(ConfigUtil.CONFIG_FILE, ConfigUtil.KEY_GAME_LIST, GameDetailResult::class.java)
        return if (gameDataList != null && gameDataList.dataList.isNotEmpty()) {
            gameDataList.dataList
        } else null
    }

    fun getGuildListPath(): String {
        return guildListPath
    }

    fun getGuildInfoPath(): String {
        return guildInfoPath
    }

    /**
     * Like getGameRoomList, but the tiles come from properties and the games from
     * getFilteredGameList at level 1. So a tile whose game was filtered out gets no info from this
     * call.
     */
    fun getPropertiesGameRoomList(): List<GameRoomData>? {
        val list = PropertiesUtils.getSettingGameIcons()
        if (list != null) {
            val gameList = getFilteredGameList()
            if (gameList == null || gameList.isEmpty()) {
                return null
            }
            for (info in gameList) {
                for (room in list) {
                    if (room.gameId == info.gameId) {
                        room.setGameInfo(info)
                    }
                }
            }
            return list
        }
        return null
    }

    /**
     * Applies a local equipment change to the cached profile, saves it, then asks the global
     * module to refresh the equipment list. Decomposition refunds half the price as fragments; for
     * example, a price of 100 adds 50. Any other change deducts the full price and records the id.
     */
    fun updateEquips(data: EquipsEntity, isWeaponDecomposition: Boolean) {
        val USER_PROFILE = com.welnotix.android.framework.storage.cache.Cache.getUserProfile()

        if (isWeaponDecomposition) {
            USER_PROFILE.fragment += data.price / 2
            val equips = USER_PROFILE.equips
            // Removing from a null map is skipped, so decomposing without an equipment map changes
            // only the fragment count.
            equips?.remove(data.id)
        } else {
            USER_PROFILE.fragment -= data.price
            // The map is created on first purchase so the new id can be stored.
            if (USER_PROFILE.equips == null) {
                USER_PROFILE.equips = HashMap()
            }
            val equips = USER_PROFILE.equips
            // An existing entry under the same id is replaced with a fresh VpData.
            equips?.put(data.id, UserProfileResult.VpData())
        }
        //保存本地数据
        com.welnotix.android.framework.storage.cache.Cache.saveUserProfile(USER_PROFILE)

        //通知更新
        CommandCenter.getInstance()
            .executeInModule(
                Command(CommandID.REQUEST_RQUIPS_LIST_LOCAL_REFRESH),
                ModuleID.GLOBAL
            )
    }

    /**
     * Entry point for opening a game; the checks run in order and the first match returns.
     */
    fun enterGame(data: GameDetailInfo, mContext: Context) {
        // Games that need real-name auth stop here with the auth dialog until the user is
        // verified.
        if (data.isRealNameAuth && !UserUtils.isRealAuthed()) {
            ShowUtils.showRealNameAuthDialog(mContext)
            return
        }
        // These three ids always go through the hint dialog, before fullScreen or package checks.
        if (19 == data.gameId ||
            20 == data.gameId ||
            21 == data.gameId
        ) {
            showHintDialog(data.gameId, data, mContext)
            return
        }
        if (data.fullScreen == 1) {
            val intent = Intent(mContext, HelpWebActivity::class.java)
            var h5Url = data.h5Url
            if (h5Url.indexOf("?") > 0) {
                h5Url = h5Url.substring(0, h5Url.indexOf("?"))
            }
            var h5WithTokenUrl = h5Url + String.format(
                "?access_token=%s&room_id=%d",
                UserUtils.getTokenKey(),
                data.gameId
            )
            intent.putExtra("intent_url", h5WithTokenUrl)
            intent.putExtra("intent_actionbar_show", false)
            intent.putExtra("intent_title", data.name)
            GameListDialog.isGameing = true
            mContext.startActivity(intent)
            return
        }

        val gameId = data.gameId
        // Without a package name, the game is treated as a web game.
        if (TextUtils.isEmpty(data.pkgName)) {
            val h5Url = data.h5Url
            if (TextUtils.isEmpty(h5Url)) return
            // The URL must start with "http" and be longer than 10 characters, or nothing happens.
            if (h5Url.startsWith("http") && h5Url.length > 10) {
                // Autonomy games open the raw h5Url in HelpWebActivity, with no token added.
                if (data.isAutonomy) {
                    val intent0 = Intent(mContext, HelpWebActivity::class.java)
                    intent0.putExtra("intent_url", h5Url)
                    intent0.putExtra("intent_title", data.name)
                    intent0.putExtra("intent_actionbar_show", false)
                    mContext.startActivity(intent0)
                    GameListDialog.isGameing = true
                    return
                }
                val gameItem =
                    GameUtils.GameItemInfo(gameId, data.name, h5Url, data.picUrl_V2, "0")
                // Other web games are sent as a GameItemInfo through a notification, and whoever
                // receives it opens them. fullScreen 3 picks the transparent web key; any other
                // value picks the game window key. isGameing is not set on this path.
                if (data.fullScreen == 3) {
                    //fullScreen=3时弹伪透明窗口
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GAME_TRANSPARENT_WEB, gameItem)
                } else {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GAME_WINDOW, gameItem)
                }

            }
        } else if (gameId == 9) {
            //有包名
            showHintDialog(gameId, data, mContext)
        } else if (gameId == 3) {
            showHintDialog(gameId, data, mContext)
        }
    }

    /**
     * Opens a full-screen H5 guild page and returns the window so the caller can dismiss it. If
     * the profile has a guild id above zero, the info page is loaded with that id; otherwise the
     * list page is loaded. The access token is added in both cases.
     */
    fun showGuildWindow(
        userProfileResult: UserProfileResult?,
        context: Context,
        rootView: View
    ): H5JsActivityComWindow {
        val params = HashMap<String, Any>()
        val sH5Url = APIConfig.getH5Url()
        var url = ""
        params["access_token"] = UserUtils.getTokenKey()
        // A null profile or null mSocietyData falls to the list page, as does an id of 0.
        if (userProfileResult?.mSocietyData != null && userProfileResult.mSocietyData.id > 0) {
            url = sH5Url + guildInfoPath
            params["id"] = userProfileResult.mSocietyData.id.toString()
        } else {
            url = sH5Url + guildListPath
        }
        // The query parameters are added only after the path has been chosen, so the token and
        // optional id go on whichever page was picked.
        url = UrlUtils.appendParams(url, params)
        val socialityWindow =
            H5JsActivityComWindow(context, url)

        socialityWindow.makeTransparent()
        // An opaque white background is set after makeTransparent, unlike showFightWindow, which
        // keeps the transparent style.
        socialityWindow.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        socialityWindow.height = WindowManager.LayoutParams.MATCH_PARENT
        socialityWindow.width = WindowManager.LayoutParams.MATCH_PARENT
        socialityWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
        socialityWindow.setOnDismissListener {}
        return socialityWindow
    }

    /**
     * Returns the same tag used in this object's log lines.
     */
    fun getTag(): String {
        return TAG
    }

    /**
     * Opens the given URL as-is in a full-screen H5 window at the bottom of rootView and returns
     * it. No token or parameters are added here.
     */
    fun showFightWindow(
        context: Context,
        rootView: View,
        url: String
    ): H5JsActivityComWindow {
        var fightWindow =
            H5JsActivityComWindow(context, url)
        fightWindow.makeTransparent()
        // With ADJUST_RESIZE the window shrinks when the soft keyboard opens, so input fields in
        // the page stay visible.
        fightWindow.softInputMode =
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        fightWindow.height = WindowManager.LayoutParams.MATCH_PARENT
        fightWindow.width = WindowManager.LayoutParams.MATCH_PARENT
        fightWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
        fightWindow.setOnDismissListener { }
        return fightWindow
    }
}
