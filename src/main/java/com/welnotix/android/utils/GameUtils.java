/*
 * Reads game settings from cached remote properties, turns them into the list of games the current
 * user may see, and opens those games or H5 activity pages in popup windows anchored above a view.
 * getGameConfig parses the play_game_h5 property once into a static GameConfigModel that
 * getGameItems, hasUninstalledGames and cacheInstalledGames all read, while isGameEnabled
 * separately checks the game_switch property against the build's channel and version name.
 * showGameWindow builds a fresh popup on each call, whereas showH5ActivityWindow keeps one shared
 * currentWindow that the notify, pause and close methods act on. showH5ActivityWindow calls
 * closeWindow before it replaces that shared window, so the old web view is destroyed first.
 */
package com.welnotix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.welnotix.android.adapter.GameGridListAdapter;
import com.welnotix.android.cloudapi.data.BaseMessage;
import com.welnotix.android.cloudapi.data.GameDetailInfo;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.DownloadManager;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.hybrid.dsbridge.DX5WebView;
import com.welnotix.android.hybrid.dsbridge.data.PublishData;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.UrlUtils;
import com.welnotix.android.widget.dialog.GameListDialog;
import com.welnotix.android.widget.live.H5GameComWindow;
import com.welnotix.android.widget.live.H5JsActivityComWindow;
import com.welnotix.android.widget.live.H5JsGameComWindow;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GameUtils {

    /**
     * Query-free URL of the page last opened by showH5ActivityWindow; the next call compares
     * against it to decide between reusing currentWindow and building a new one. closeWindow does
     * not clear it.
     */
    private static String lastWindowUrl;

    /**
     * Lazily filled by getGameConfig; once non-null it is never re-read, so later changes to the
     * cached properties are not seen in this process.
     */
    private static GameConfigModel gameConfig;

    /**
     * Game ids compared with GameConfigItemModel ids and GameItemInfo.getId(); of these, only
     * GAME_TYPE_8 is tested in this class, where it selects the token-formatted URL and the
     * minimum-SDK filter.
     */
    public static final int NO_GAME_TYPE = -1;

    public static final int GAME_TYPE_2 = 2;

    public static final int GAME_TYPE_3 = 3;

    public static final int GAME_TYPE_4 = 4;

    public static final int GAME_TYPE_6 = 6;

    public static final int GAME_TYPE_6_ALT = 6;

    public static final int GAME_TYPE_7 = 7;

    public static final int GAME_TYPE_8 = 8;

    public static final int GAME_TYPE_9 = 9;

    public static final int GAME_TYPE_12 = 12;

    public static final int GAME_TYPE_13 = 13;

    public static final int GAME_TYPE_19 = 19;

    public static final int GAME_TYPE_20 = 20;

    public static final int GAME_TYPE_21 = 21;

    public static final int GAME_TYPE_22 = 22;

    /**
     * 返回当前的webview
     */
    public static DX5WebView getCurrentWebView() {
        // Null when no activity window is open; otherwise currentWindow is cast to
        // H5JsActivityComWindow, the only type showH5ActivityWindow assigns to it.
        if (currentWindow != null) {
            return ((H5JsActivityComWindow) currentWindow).getWebView();
        }
        return null;
    }

    /**
     * 判断包名是否安装
     */
    public static boolean isPackageInstalled(Context context, String name) {
        // Flag 0 asks for the plain installed-application list; the name must match a package name
        // exactly, and an empty or unknown name simply returns false.
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo apllicationInfo : packages) {
            if (apllicationInfo.packageName.equals(name))
                return true;
        }
        return false;
    }

    /**
     * 启动APK下载
     *
     * @param gameDetailInfo 游戏信息，其中apkUrl需为合法apk下载链接
     */
    public static Map<String, GameDetailInfo> startApkDownload(final GameDetailInfo gameDetailInfo) {
        // The returned map is empty when the URL is rejected or yields no file name; otherwise it
        // holds one entry keyed by the ".tmp" path, even when no new download is started.
        Map<String, GameDetailInfo> map = new HashMap<>();
        String url = gameDetailInfo.getApkUrl();
        // Only absolute http or https links ending in ".apk" are accepted; any other URL falls
        // through and returns the empty map without a download or a toast.
        if (url.startsWith("http") && (url.toString().startsWith("http://") || url.toString().startsWith("https://"))
                && url.toString().endsWith(".apk")) {
            final String fileName = UrlUtils.getFileName(url.toString());
            if (StringUtils.isEmpty(fileName)) {
                return map;
            }
            final String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + fileName;
            final String tmpFileName = downloadPath + ".tmp";
            map.put(tmpFileName, gameDetailInfo);

            // A second request for the same target path only shows a toast, so one path is never
            // downloaded twice at once.
            if (!DownloadManager.getInstance().isDownloading(downloadPath)) {
                DownloadManager.getInstance().download(url.toString(), downloadPath, "apk");
            } else {
                PromptUtils.showToast("正在下载，请稍后。。");
            }
        }
        return map;
    }

    /**
     * 是否有上线的游戏不在本地缓存的游戏名列表中
     */
    public static boolean hasUninstalledGames() {
        // Collects the names of games whose online flag is the string "true"; these are then
        // compared with the names cacheInstalledGames stored earlier.
        List<String> gameNameList = new ArrayList<String>();
        GameConfigModel gameConfig = getGameConfig();
        if (gameConfig != null) {
            List<GameConfigItemModel> list = gameConfig.getGameList();
            if (list != null) {
                for (GameConfigItemModel info : list) {
                    if (info.getOnline().equals("true")) {
                        gameNameList.add(info.getGameName());
                    }
                }
            }
        }
        List<String> localGameNameList = Cache.getGameNameList();
        // With no cached list, any online game counts as new; when there are no online games
        // either, the loop below does nothing and the method returns false.
        if (localGameNameList == null && gameNameList.size() > 0) {
            return true;
        }
        // Returns true as soon as one online game name is missing from the cached list; the
        // comparison is exact and case-sensitive.
        for (String gameName : gameNameList) {
            boolean isUninstalled = true;
            for (String localGameName : localGameNameList) {
                if (gameName.equals(localGameName)) {
                    isUninstalled = false;
                    break;
                }
            }
            if (isUninstalled) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the play_game_h5 property into a GameConfigModel and removes games hidden for this
     * build. Returns null when the properties or that entry are missing, and the null result is
     * not cached, so later calls try again.
     */
    public static GameConfigModel getGameConfig() {
        if (gameConfig == null) {
            Map<String, ?> properties = Cache.getProperties();
            if (properties != null) {
                String configStr = (String) properties.get("play_game_h5");
                if (StringUtils.isEmpty(configStr)) {
                    return gameConfig;
                }
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<GameConfigModel>() {
                    }.getType();
                    // gameConfig is assigned before filtering, so if the filtering below throws,
                    // the caught exception leaves the parsed list cached with nothing removed.
                    gameConfig = gson.fromJson(configStr, type);
                    String mVersionName = VersionUtils.getVersionName(BaseApplication.getApplication());
                    String mChannel = EnvironmentUtils.Config.getChannel();
                    List<GameConfigItemModel> reserveGames = new ArrayList<>();
                    // An item is hidden only when hiddenInVersion equals this version name, the
                    // channel is not in hiddenExcludeChannels, and hiddenIncludeChannels holds "*"
                    // or the channel. Example: version "5.2.0", channel "c1", item with
                    // hiddenInVersion "5.2.0", no exclude list and include ["*"] is removed; with
                    // exclude ["c1"] it stays.
                    for (GameConfigItemModel item : gameConfig.getGameList()) {
                        if (TextUtils.isEmpty(item.getHiddenInVersion())) {
                            continue;
                        }
                        if (!mVersionName.equals(item.getHiddenInVersion())) {
                            continue;
                        }
                        if (item.getHiddenExcludeChannels() != null) {
                            boolean exclude = false;
                            for (String temp : item.getHiddenExcludeChannels()) {
                                if (mChannel.equals(temp)) {
                                    exclude = true;
                                    break;
                                }
                            }
                            if (exclude) {
                                continue;
                            }
                        }
                        if (item.getHiddenIncludeChannels() != null) {
                            for (String temp : item.getHiddenIncludeChannels()) {
                                if ("*".equals(temp)) {
                                    reserveGames.add(item);
                                    break;
                                }
                                if (mChannel.equals(temp)) {
                                    reserveGames.add(item);
                                    break;
                                }
                            }
                        }
                    }

                    // Removal waits until the scan above is done, because removing from gameList
                    // while iterating it would throw ConcurrentModificationException.
                    for (GameConfigItemModel reserve : reserveGames) {
                        gameConfig.getGameList().remove(reserve);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return gameConfig;
    }

    /**
     * Linear search over a freshly built getGameItems list; returns null when no visible game has
     * this id, including games filtered out by level or version.
     */
    public static GameItemInfo findGameItem(Context context, int gameType) {
        List<GameUtils.GameItemInfo> list = getGameItems(context);
        for (GameUtils.GameItemInfo gameItemInfo : list) {
            if (gameItemInfo.getId() == gameType) {
                return gameItemInfo;
            }
        }
        return null;
    }

    /**
     * 获取游戏列表
     *
     * @param context 上下文
     */
    public static List<GameItemInfo> getGameItems(Context context) {
        // Builds a new list on every call from the cached config; items appear in config order and
        // each one passes every filter below.
        List<GameUtils.GameItemInfo> gameItems = new ArrayList<GameUtils.GameItemInfo>();

        GameConfigModel gameConfig = getGameConfig();
        if (gameConfig != null) {
            List<GameConfigItemModel> list = gameConfig.getGameList();
            if (list != null) {
                for (GameConfigItemModel info : list) {
                    String supportVer = info.getSupportVersion();
                    if (supportVer == null) {
                        continue;
                    }
                    // This parse sits outside the try, so a non-numeric supportVer propagates
                    // NumberFormatException to the caller instead of skipping the item.
                    int supportVersion = Integer.parseInt(supportVer);
                    try {

                        // An item needs versionCode at or above supportVer and supportOnline equal
                        // to "true". Example: versionCode 120, supportVer "110", minLevel "5" and
                        // a user at level 3 is still dropped at the level check below.
                        if (VersionUtils.getVersionCode(context) >= supportVersion

                                && info.getSupportOnline().equals("true")) {
                            // Items with this exact name are never listed here, whatever their
                            // other settings.
                            if (info.getGameName().equals("砸蛋")) {
                                continue;
                            }
                            // The user's level comes from total coins spent; missing user or
                            // finance data throws, which the catch below turns into silently
                            // skipping this item.
                            long level = LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().getData().getFinance()
                                    .getCoinSpendTotal()).getLevel();

                            String minLevelStr = info.getMinLevel();
                            String minSdkStr = info.getMinSdkVersion();
                            // Items below minLevel are skipped; the minimum-SDK check applies only
                            // to GAME_TYPE_8, e.g. minSdkVersion "24" on an API 23 device hides
                            // it.
                            if (!StringUtils.isEmpty(minLevelStr) && level < Integer.parseInt(minLevelStr)) {
                                continue;
                            } else if ((info.getGameId() == GAME_TYPE_8) && !StringUtils.isEmpty(minSdkStr)
                                    && Build.VERSION.SDK_INT < Integer.parseInt(minSdkStr)) {
                                continue;
                            }
                            // Uses the seven-argument constructor so the small picture and
                            // real-name flag reach GameItemInfo; the game id is stored through the
                            // id parameter.
                            gameItems.add(new GameItemInfo(info.getGameId(), info.getGameName(), info
                                    .getApkUrl(), info.getPicUrl(), info
                                    .getSmallPicUrl(),
                                    info.getFullScreen(),info.getRealNameAuth()));
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        return gameItems;
    }

    /**
     * 通知正在显示的活动窗口可见状态变化
     */
    public static void notifyWindowVisibility(boolean visible) {
        // Both notify methods do nothing unless the shared window exists and is showing, then
        // forward the flag to the page through the window's own method.
        if (currentWindow != null && currentWindow.isShowing()) {
            ((H5JsActivityComWindow) currentWindow).sendCheckUserMobile(visible);
        }
    }

    /**
     * 通知正在显示的活动窗口焦点状态变化
     */
    public static void notifyWindowFocus(boolean focused) {
        if (currentWindow != null && currentWindow.isShowing()) {
            ((H5JsActivityComWindow) currentWindow).sendUserChargeAct(focused);
        }
    }

    /**
     * Destroys the web view before dismissing, then clears currentWindow so the next
     * showH5ActivityWindow call builds a new window.
     */
    public static void closeWindow() {

        if (currentWindow != null) {
            ((H5JsActivityComWindow) currentWindow).destroyWebView();
            if (currentWindow.isShowing()) {
                currentWindow.dismiss();
            }
            currentWindow = null;
        }
    }

    public static void pauseWindow() {
        // Reloads the shared window's page; does nothing when no window is open.
        if (currentWindow != null) {
            ((H5JsActivityComWindow) currentWindow).reload();
        }
    }

    /**
     * Wraps a "webwindow.onresume" BaseMessage in a "lib.message.publish" PublishData and sends it
     * to the page; used when showH5ActivityWindow reuses an existing window.
     */
    private static void notifyWindowResumed() {
        if (currentWindow == null) {
            return;
        }
        PublishData msg = new PublishData();
        msg.setAction("lib.message.publish");
        BaseMessage message = new BaseMessage();
        message.setAction("webwindow.onresume");
        msg.setData(message);
        ((H5JsActivityComWindow) currentWindow).dispatchToJs(msg);
    }

    /**
     * 缓存当前上线的游戏名列表
     */
    public static void cacheInstalledGames() {
        // Stores the names of all games currently flagged online, the same selection
        // hasUninstalledGames makes, so after this call that check returns false until the config
        // lists a new online game.
        List<String> gameNameList = new ArrayList<String>();
        GameConfigModel gameConfig = getGameConfig();
        if (gameConfig != null) {
            List<GameConfigItemModel> list = gameConfig.getGameList();
            if (list != null) {
                for (GameConfigItemModel info : list) {
                    if (info.getOnline().equals("true")) {
                        gameNameList.add(info.getGameName());
                    }
                }
            }
        }
        // An empty list is saved when there is no config, which replaces any earlier cached names.
        Cache.saveGameNameList(gameNameList);
    }

    /**
     * Display model for one game in the grid. The int field apkUrl holds the id passed to the
     * constructors and is returned by getId, while the URL string lives in url and is returned by
     * getApkUrl.
     */
    public static class GameItemInfo {
        private String name;

        private int sortIndex;

        private int apkUrl;

        private String picUrl;

        private String url;

        private String extraInfo;

        private String smallPicUrl;

        private String fullScreen;

        private String realNameAuth;

        /**
         * Holds the adapter row currently bound to this item, set by the grid adapter through
         * setViewHolder.
         */
        private GameGridListAdapter.ViewHolder viewHolder;

        /**
         * Short form leaves smallPicUrl and realNameAuth null, so isRealNameAuth returns false for
         * items built this way.
         */
        public GameItemInfo(int id,String name,String url,String picUrl,String fullScreen){
            this.apkUrl = id;
            this.name = name;
            this.picUrl = picUrl;
            this.url = url;
            this.fullScreen = fullScreen;
        }

        public GameItemInfo(int id, String name, String url, String picUrl, String smallPicUrl, String fullScreen,String realNameAuth) {
            this.apkUrl = id;
            this.name = name;
            this.picUrl = picUrl;
            this.smallPicUrl = smallPicUrl;
            this.url = url;
            this.fullScreen = fullScreen;
            this.realNameAuth = realNameAuth;
        }

        public String getApkUrl() {
            return url;
        }

        public int getId() {
            return apkUrl;
        }

        public String getFullScreen() {
            return fullScreen;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public int getSortIndex() {
            return sortIndex;
        }

        /**
         * True only when the configured value is the string "true"; null or any other text gives
         * false.
         */
        public boolean isRealNameAuth(){
            return StringUtils.isEqual(realNameAuth,"true");
        }

        public String getSmallPicUrl() { return smallPicUrl; }

        public String getName() {
            return name;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public GameGridListAdapter.ViewHolder getViewHolder() {
            return viewHolder;
        }

        public void setApkUrl(String url) {
            this.url = url;
        }

        public void setId(int id) {
            this.apkUrl = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public void setSortIndex(int sortIndex) {
            this.sortIndex = sortIndex;
        }

        public void setSmallPicUrl(String smallPicUrl){
            this.smallPicUrl = smallPicUrl;
        }

        public void setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
        }

        public void setViewHolder(GameGridListAdapter.ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }
    }

    /**
     * Single shared activity window: showH5ActivityWindow only ever stores an
     * H5JsActivityComWindow here, and the other methods cast it back to that type.
     */
    public static PopupWindow currentWindow;

    /**
     * Opens or reuses the shared H5 window from a JSON string holding "url" and a "height"
     * fraction. A non-string message or malformed JSON is caught and printed, and the current
     * window, possibly null, is returned.
     */
    public static PopupWindow showH5ActivityWindow(final Context context, final View view, Object message, final int yOffset) {
        String jsonStr = (String) message;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String h5Url = jsonObject.optString("url");
            double height = jsonObject.optDouble("height");

            if (!StringUtils.isEmpty(h5Url)) {
                if (currentWindow == null || !(TextUtils.isEmpty(lastWindowUrl) || lastWindowUrl.equals(UrlUtils.removeQueryParams(h5Url)))) {
                    closeWindow();
                    currentWindow = new H5JsActivityComWindow(context, h5Url);
                } else {
                    notifyWindowResumed();
                }

                lastWindowUrl = UrlUtils.removeQueryParams(h5Url);

                int width = DisplayUtils.getScreenWidth();
                // Height is a fraction of the space above yOffset: view 2000px, yOffset 200,
                // height 0.5 gives 900. A missing height yields NaN, which casts to 0 and so
                // becomes MATCH_PARENT.
                int h = (int) ((view.getHeight() - yOffset) * height);
                if (h <= 0) {
                    h = WindowManager.LayoutParams.MATCH_PARENT;
                }
                ((H5JsActivityComWindow) currentWindow).makeTransparent();
                currentWindow.setHeight(h);
                // Input settings let the soft keyboard resize the web content instead of covering
                // it.
                currentWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                currentWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                currentWindow.setWidth(width);
                currentWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Activity activity = ActivityManager.getActivity(context);
                if (activity != null && !activity.isFinishing()) {
                    // Showing is posted to the UI thread, and the "bridge.webView.show" message is
                    // sent only after showAtLocation, so the page learns it is visible once the
                    // window is on screen. A missing or finishing activity skips showing but keeps
                    // the configured window.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            currentWindow.showAtLocation(view, Gravity.BOTTOM, 0, yOffset);
                            PublishData msg = new PublishData();
                            msg.setAction("lib.message.publish");
                            BaseMessage message = new BaseMessage();
                            message.setAction("bridge.webView.show");
                            msg.setData(message);

                            ((H5JsActivityComWindow) currentWindow).dispatchToJs(msg);
                        }
                    });
                }
            }
            //神策埋点
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc090");
            // Each call replaces the dismiss listener, so exactly one dismiss event is tracked per
            // shared window.
            currentWindow.setOnDismissListener(() -> SensorsAutoTrackUtils.getInstance().trackEvent("Atc090b001"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentWindow;
    }

    /**
     * Decides from the game_switch property whether games may open for this channel and version.
     * Missing properties or a parse failure give true, while an empty switch entry gives false.
     */
    public static boolean isGameEnabled() {
        String mChannel = EnvironmentUtils.Config.getChannel();
        String mVersionName = VersionUtils.getVersionName(BaseApplication.getApplication());
        boolean enable = true;
        Map<String, ?> properties = Cache.getProperties();
        if (properties != null) {
            String switchStr = (String) properties.get("game_switch");
            if (StringUtils.isEmpty(switchStr)) {
                return false;
            }

            try {
                Map<String, String> map = (Map<String, String>) JSONUtils.fromJson(switchStr, new TypeToken<Map<String,
                        String>>() {}.getType());
                if (map != null) {
                    String closeVer = map.get("close");
                    // A missing or empty "close" key returns true at once, so per-version entries
                    // are then ignored.
                    if (StringUtils.isEmpty(closeVer)) {
                        return true;
                    }
                    // "close" lists channels disabled for every version; the entry keyed by this
                    // version name lists channels disabled only for that version. Example:
                    // {"close":"c1","5.2.0":"c2"} with channel c2 and version 5.2.0 gives false.
                    String[] closeVerList = closeVer.split(",");
                    for (String ver : closeVerList) {
                        if (StringUtils.isEqual(mChannel, ver)) {
                            enable = false;
                            break;
                        }
                    }
                    String closeList = map.get(mVersionName);
                    if (StringUtils.isEmpty(closeList)) {
                        return enable;
                    }
                    String[] closeStrList = closeList.split(",");
                    for (String closeItem : closeStrList) {
                        if (StringUtils.isEqual(mChannel, closeItem)) {
                            enable = false;
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                // 配置解析失败时保持当前结果
            }
        }
        return enable;
    }

    /**
     * Target for showGameWindow that always opens in an H5JsGameComWindow, with starId passed to
     * the window.
     */
    public static class RedPacketStarItemInfo {
        private int starId;

        private String title;

        private String url;

        public RedPacketStarItemInfo(int starId, String title, String url) {
            this.starId = starId;
            this.title = title;
            this.url = url;
        }

        public int getStarId() {
            return starId;
        }

        public void setStarId(int starId) {
            this.starId = starId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Target for showGameWindow that opens its URL unchanged in an H5JsGameComWindow, passing
     * rewardId as the window's id.
     */
    public static class DrawRewardItemInfo {

        private int rewardId;

        private String title;

        private String url;

        public DrawRewardItemInfo(int rewardId, String title, String url) {
            this.rewardId = rewardId;
            this.title = title;
            this.url = url;
        }

        public int getRewardId() {
            return rewardId;
        }

        public void setRewardId(int rewardId) {
            this.rewardId = rewardId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Opens a new game popup for a GameItemInfo, a URL string, a NoticeUtil, a
     * RedPacketStarItemInfo or a DrawRewardItemInfo. Nothing happens when the activity is missing
     * or finishing, the type is none of these, or the resulting URL is empty.
     */
    public static void showGameWindow(final Context context, final View view, final Object gameItem, boolean
            fullScreen, final int yOffset, final PopupWindow.OnDismissListener listener) {
        final Activity activity = ActivityManager.getActivity(context);
        if (activity != null && !activity.isFinishing()) {
            long starId = 0;
            String url = "";
            String windowName = "游戏";
            if (gameItem instanceof GameUtils.GameItemInfo) {
                GameUtils.GameItemInfo info = (GameUtils.GameItemInfo) gameItem;
                // Games are blocked when isGameEnabled is false; games needing real-name auth show
                // the auth dialog instead when the user is not verified.
                if (info == null || !isGameEnabled()) {
                    return;
                }
                if(PropertyConfigUtils.isGameRealNameAuthEnabled(info) && !UserUtils.isRealAuthed()){
                    ShowUtils.showRealNameAuthDialog(context);
                    return;
                }
                if (info.getId() == GAME_TYPE_8) {
                    // For GAME_TYPE_8 the configured URL is a format template that receives the
                    // token key.
                    url = String.format(info.getApkUrl(), UserUtils.getTokenKey());
                    windowName = info.getName();
                } else {
                    String url2 = info.getApkUrl();
                    if (url2.indexOf("?") > 0) {
                        url2 = url2.substring(0, url2.indexOf("?"));
                    }

                    url = url2 + String.format("?access_token=%s&room_id=%d", UserUtils.getTokenKey(), LiveCommonData.getStarId());
                    url = url + "&p=android";
                }
                // Marks the game list as in a game and reuses the game id as the window's starId.
                GameListDialog.isGameing = true;
                starId = info.getId();
            } else if (gameItem instanceof String) {
                url = (String) gameItem;
                windowName = "游戏";
            } else if (gameItem instanceof NoticeUtil) {
                url = ((NoticeUtil) gameItem).getContent();
            } else if (gameItem instanceof RedPacketStarItemInfo) {
               RedPacketStarItemInfo info = (RedPacketStarItemInfo) gameItem;
               starId = info.getStarId();
               // The room id is appended as a fresh query, so the configured URL is expected to
               // carry none of its own.
               url = String.format(info.getUrl() + "?room_id=%d", LiveCommonData.getStarId());
               url = url + "&p=android";
           } else if (gameItem instanceof DrawRewardItemInfo) {
               DrawRewardItemInfo info = (DrawRewardItemInfo) gameItem;
               starId = info.getRewardId();
               windowName = "游戏";
               url = info.getUrl();
           }
            if (!StringUtils.isEmpty(url)) {
                final PopupWindow gameWindow;

                // Red packet and draw reward targets use H5JsGameComWindow; every other target
                // uses H5GameComWindow with windowName as its title.
                if(gameItem instanceof RedPacketStarItemInfo){
                    gameWindow = new H5JsGameComWindow(context, url, starId);
                }else if(gameItem instanceof DrawRewardItemInfo){
                    gameWindow = new H5JsGameComWindow(context, url, starId);
                }else{
                    gameWindow = new H5GameComWindow(context, url, starId, windowName);
                }
                int width = DisplayUtils.getScreenWidth();
                int h = 0;
                if (fullScreen) {
                    h = ViewGroup.LayoutParams.MATCH_PARENT;
                    if(gameWindow instanceof H5JsGameComWindow){
                        ((H5JsGameComWindow)gameWindow).makeTransparent();
                    }else if(gameWindow instanceof H5GameComWindow){
                        ((H5GameComWindow)gameWindow).setTransparentBackground();
                    }
                } else {
                    //高度为屏幕宽度的75%
                    int windowHeight = (int) (0.75f * DisplayUtils.getScreenWidth());

                    //再预留48dp
                    int barHeight = DisplayUtils.dpToPx(48);
                    // Non-fullscreen height leaves room for a 3:4 area plus 48dp above the window.
                    // Example: 1080x2340 screen at density 3 gives 810 + 144 = 954, and with
                    // yOffset 100 the height is 2340 - 954 - 100 = 1286.
                    h = DisplayUtils.getScreenHeight() - (windowHeight + barHeight) - yOffset;
                }
                gameWindow.setHeight(h);
                gameWindow.setWidth(width);
                gameWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The caller's listener, possibly null, becomes the dismiss callback; this window
                // is not kept in currentWindow.
                gameWindow.setOnDismissListener(listener);

                try {
                    gameWindow.showAtLocation(view, Gravity.BOTTOM, 0, yOffset);
                } catch (Exception e) {
                    //忽略显示失败
                }
            }
        }
    }


    /**
     * Gson model for one entry of the play_game_h5 list. Flags such as online, supportOnline and
     * real-name_auth are strings compared with "true", and tag and sortOrder have no annotation,
     * so Gson maps them by their field names.
     */
    public static class GameConfigItemModel {
        @SerializedName("id")
        private int gameId;

        @SerializedName("name")
        private String gameName;

        @SerializedName("fullScreen")
        private String fullScreen;

        @SerializedName("hiddenInVersion")
        private String hiddenInVersion;

        @SerializedName("hiddenIncludeChannels")
        private List<String> hiddenIncludeChannels;

        @SerializedName("hiddenExcludeChannels")
        private List<String> hiddenExcludeChannels;

        @SerializedName("apkUrl")
        private String apkUrl;

        @SerializedName("picUrl")
        private String picUrl;

        @SerializedName("smallPicUrl")
        private String smallPicUrl;

        @SerializedName("online")
        private String online;

        @SerializedName("supportOnline")
        private String supportOnline;

        @SerializedName("supportVer")
        private String supportVersion;

        @SerializedName("real-name_auth")
        private String realNameAuth;

        private String tag;

        @SerializedName("minLevel")
        private String minLevel;

        @SerializedName("minSdkVersion")
        private String minSdkVersion;

        private int sortOrder;

        public String getApkUrl() {
            return apkUrl;
        }

        public String getFullScreen() {
            return fullScreen;
        }

        public int getGameId() {
            return gameId;
        }

        public List<String> getHiddenExcludeChannels() {
            return hiddenExcludeChannels;
        }

        public String getHiddenInVersion() {
            return hiddenInVersion;
        }

        public List<String> getHiddenIncludeChannels() {
            return hiddenIncludeChannels;
        }

        public String getMinLevel() {
            return minLevel;
        }

        public String getMinSdkVersion() {
            return minSdkVersion;
        }

        public String getGameName() {
            return gameName;
        }

        public String getOnline() {
            return online;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public long getSortOrder() {
            return sortOrder;
        }

        public String getRealNameAuth(){return realNameAuth;}

        public String getSmallPicUrl(){return smallPicUrl;}

        public String getSupportOnline() {
            return supportOnline;
        }

        public String getSupportVersion() {
            return supportVersion;
        }

        public String getTag() {
            return tag;
        }

        public void setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    /**
     * Root of the play_game_h5 JSON: the game entries live under "list", next to the
     * faster_game_switch and faster_game_id values.
     */
    public static class GameConfigModel {

        @SerializedName("faster_game_switch")
        private String fasterGameSwitch;

        @SerializedName("faster_game_id")
        private int fasterGameId;

        public int getFasterGameId() {
            return fasterGameId;
        }

        public String getFasterGameSwitch() {
            return fasterGameSwitch;
        }

        @SerializedName("list")
        private List<GameConfigItemModel> gameList;

        public List<GameConfigItemModel> getGameList() {
            return gameList;
        }
    }

    /**
     * Same as showGameWindow with no dismiss listener.
     */
    public static void showGame(final Context context, final View view, final Object gameItem, boolean fullScreen,
                                final int yOffset) {
        showGameWindow(context, view, gameItem, fullScreen, yOffset, null);
    }

}
