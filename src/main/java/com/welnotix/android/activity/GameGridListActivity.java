/*
 * Hosts a web game center in a WebView and turns the page's custom-scheme links into native
 * actions. onCreate loads the local game item list, registers for download-completed notices and
 * builds the WebView. initWebView reads the intent extras through initData, installs a client
 * whose shouldOverrideUrlLoading routes each link by its prefix (account screens, banners, native
 * games, APK downloads, close), and loads the game index URL only when the user is logged in. The
 * back key and the action-bar back button step through web history through gameViewBack before
 * closing. finish is overridden so that leaving as the last tracked activity opens the main
 * screen.
 */
package com.welnotix.android.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.adapter.GameGridListAdapter;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.data.Banner;
import com.welnotix.android.cloudapi.result.BannerResult;
import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.DownloadManager;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.ReactJSObject;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.UrlUtils;
import com.welnotix.android.utils.GameUtils;
import com.welnotix.android.utils.PropertyConfigUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.banner.SimpleImageBanner;
import com.welnotix.android.widget.live.game.slotmachine.SlotMachineDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zallevan.android.R;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏列表界面
 */
public class GameGridListActivity extends ActionBarActivity implements View.OnClickListener, OnDataChangeObserver {

    /**
     * Scheme prefix the page uses to ask for a game to be opened natively; links with it are
     * parsed in the "tonative" branch of shouldOverrideUrlLoading.
     */
    public final static String WEB_GAME_CENTER_TO_MEME_GAME = "mmshow-game";
    public final static String WEB_GAME_TO_THIRD_NATIVE_GAME_SCHEME = "mmshow-thirdparty-game";
    /**
     * Intent extra key read in onCreate; onResume compares its value with the two start types
     * below to decide whether a game opens without a tap.
     */
    public static final String START_TYPE = "start_type";
    public static final String START_TYPE_POKER = "download_dezhou";
    public static final String START_TYPE_FISH = "download_fish";

    public static final String POKER_GAME_NAME = "德州扑克";
    public static final String HUNDREDBEEF_GAME = "百人牛牛";

    private GridView mGridView;

    private GameGridListAdapter adapter;
    private List<ApplicationInfo> packages;
    private boolean findFlag = false;
    private String mClickUrl;
    private String mTitle;
    private String mGameId;
    private String mTexasApkUrl;
    private String mFishApkUrl;
    private WebView mWebView;
    private SimpleImageBanner mSimpleImageBanner;
    /**
     * These package and activity names are static and mutable: a "tonative" link for game 3 or 9
     * overwrites them from its query, so new values outlive this instance within the process.
     */
    public static String PACKAGE_NAME = "com.zhihu.dzpk";
    public static String FISH_PACKAGE_NAME = "com.meme.crazyfish";
    private static String TARGET_ACTIVITY_CLS_NAME = "com.zhihu.dzpk.AppActivity";
    public static String FISH_MAIN_ACTIVITY_NAME = "com.meme.crazyfish.MainActivity";
    private static String INTENT_FILTER_ACTION_NAME = "com.zhihu.dzpk.exportedAction";
    /**
     * Keyed by a download save path plus ".tmp", which is the form onDataChanged looks up.
     */
    private Map<String, GameUtils.GameItemInfo> mSavePathMap = new HashMap<>();
    private static final String TAG = "GameGridListActivity";
    /**
     * Set once the delayed fish auto-start has run, so later resumes don't open the game again;
     * the poker start type doesn't set it.
     */
    private boolean mAutoClickPoker = false;
    /**
     * Replaced in onCreate by GameUtils.getGameItems; findGameInfo searches this list.
     */
    private List<GameUtils.GameItemInfo> mGameListItemInfo = new ArrayList<>();
    private String mStartType;
    /**
     * Stays null until initData sets it from APIConfig; it is then used as a format pattern that
     * takes version name, channel id, platform and token, in that order.
     */
    private String mGameUrl = null;

    /**
     * Linear search by id that returns the first match, or null when no item has that id, so
     * callers check the result before use.
     */
    private GameUtils.GameItemInfo findGameInfo(int id) {
        for (GameUtils.GameItemInfo info : mGameListItemInfo) {
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The close button finishes right away, while the back button only finishes once the
        // WebView has no history left; the share button is consumed with no action.
        switch (v.getId()) {
            case R.id.img_abc_share:
                break;
            case R.id.img_abc_close:
                finish();
                break;
            case R.id.img_abc_back:
                if (mWebView.canGoBack()) {
                    gameViewBack(mWebView);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
        // Runs after every branch, so each click is reported to analytics, whichever view was
        // tapped.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_grid_list);
        // Read before anything else so onResume can act on it; stays null when the activity was
        // opened without the extra.
        mStartType = getIntent().getStringExtra(START_TYPE);
        // The list has to be filled before initWebView, which may look up game 9 at once when the
        // gameid extra is "9".
        mGameListItemInfo = GameUtils.getGameItems(this);
        GameUtils.cacheInstalledGames();
        // Paired with removeObserver in onDestroy; between the two calls, download-completed
        // notices reach onDataChanged.
        DataChangeNotification.getInstance().addObserver(IssueKey.DOWNLOAD_COMPLETED, this);
        // Has to follow setContentView, because the WebView is looked up by id from the inflated
        // layout.
        initWebView();
    }

    @Override
    public void onDataChanged(IssueKey issueKey, Object data) {
        if (issueKey.equals(IssueKey.DOWNLOAD_COMPLETED)) {
            // The payload is taken as an Object array whose second element is the saved file path;
            // adding ".tmp" builds the key form used in mSavePathMap.
            Object[] datas = (Object[]) data;
            if (datas != null) {
                GameUtils.GameItemInfo gameItemInfo = mSavePathMap.get((String) datas[1] + ".tmp");
                if (gameItemInfo != null) {

                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same rule as the action-bar back button: the key is consumed while web history exists,
        // and otherwise the default handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            gameViewBack(mWebView);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only when a start type was passed and the fish auto-start hasn't run yet; the 500
        // ms delay lets the activity finish resuming before a game opens.
        if (!mAutoClickPoker && getIntent() != null && mStartType != null) {
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only the fish start type acts, opening game 9 when it is in the item list;
                    // the poker start type is matched but starts nothing.
                    if (START_TYPE_FISH.equals(mStartType)) {
                        GameUtils.GameItemInfo gameItemInfo = findGameInfo(9);
                        if (gameItemInfo != null) {
                            clickFishNew(gameItemInfo);
                        }
                        mAutoClickPoker = true;
                    } else if (START_TYPE_POKER.equals(mStartType)) {
                        // 德州扑克不自动启动
                    }
                }
            }, 500);
        }
    }

    /**
     * When the current page's host contains the marked domain part, jumps all the way back to the
     * first history entry; on any other page it steps back one entry.
     */
    private void gameViewBack(WebView webView) {
        URL url = null;
        // A URL that java.net.URL can't parse, such as null or an unknown scheme, leaves url null,
        // so the code falls back to a plain goBack.
        try {
            url = new URL(webView.getUrl());
        } catch (Exception e) {
            //donothing
        }
        if (url != null && url.getHost().contains(".games.example")) {
            //直接回到首页
            int index = webView.copyBackForwardList().getCurrentIndex();
            webView.goBackOrForward(-index);
        } else {
            webView.goBack();
        }
    }

    private void initBannerView() {
        try {
            // 获取游戏中心Banner
            Map<String, String> map = Cache.getProperties();
            List<Banner> banners;
            DataListResult<Banner> bannerResult = Cache.getBanner();
            if (bannerResult != null) {
                banners = bannerResult.getDataList();
            } else {
                banners = null;
            }
            List<Banner> gameCenterBanners = new ArrayList<>();
            if (map != null) {
                String bannerStr = map.get("game_center_banner");
                if (!TextUtils.isEmpty(bannerStr)) {
                    JSONObject object = new JSONObject(bannerStr);
                    String switchOn = object.optString("switch");
                    if (StringUtils.isEqual(switchOn, "false")) {
                        mSimpleImageBanner.setVisibility(View.GONE);
                        return;
                    }
                    JSONArray objectArray = object.optJSONArray("items");
                    for (int i = 0; i < objectArray.length(); i++) {
                        long id = objectArray.optLong(i);
                        for (Banner banner : banners) {
                            if (id == banner.getId()) {
                                gameCenterBanners.add(banner);
                                break;
                            }
                        }
                    }
                }
            }
            if (gameCenterBanners.size() > 0) {
                mSimpleImageBanner.setVisibility(View.VISIBLE);
                BannerResult result = new BannerResult();
                result.setDataList(gameCenterBanners);
                mSimpleImageBanner.setData(result);
                if (gameCenterBanners.size() == 1) {
                    mSimpleImageBanner.setAutoScroll(false);
                }
                mSimpleImageBanner.startScroll();
            } else {
                mSimpleImageBanner.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mSimpleImageBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Extras may be missing; the action-bar title changes only when a "title" extra is present.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mClickUrl = intent.getStringExtra("click_url");
            mTitle = intent.getStringExtra("title");
            mGameId = intent.getStringExtra("gameid");
            if (mTitle != null) {
                getActionBarController().setTitleTextValue(mTitle);
            }
        }
        // Fills the default index pattern only while none is set, so a value already in place is
        // kept.
        if (mGameUrl == null) {
            mGameUrl = APIConfig.getGameIndexUrl();
        }
    }

    private void initWebView() {
        // initData runs before any URL is built, because mGameId and mGameUrl decide below which
        // page loads or whether the activity closes.
        mWebView = (WebView) findViewById(R.id.id_web_view);
        initData();
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webview, String url) {
                // Hides the dialog shown in onPageStarted and shows the close button only when the
                // WebView has pages to go back to.
                PromptUtils.dismissProgressDialog();
                if (webview.canGoBack()) {
                    getActionBarController().setCloseVisible(true);
                } else {
                    getActionBarController().setCloseVisible(false);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                // A progress dialog goes up at each page start and comes down in onPageFinished.
                PromptUtils.showProgressDialog(GameGridListActivity.this, com.xiaoneng.xnchatui.R.string.doing_loading);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Empty or null URLs are left to the default client behaviour.
                if (StringUtils.isEmpty(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // Account-related schemes: logged-in users get an ACTION_VIEW of the same link,
                // others get the login screen. The activity finishes only after a successful
                // start, a toast shows when nothing can handle the intent, and true is returned in
                // every case so the WebView never loads these links.
                if (url.startsWith("mmshow-pay") || url.startsWith("mmshow-mobile") || url.startsWith("mmshow-userzone")) {
                    Intent intent;
                    if (UserUtils.isLoggedIn()) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    } else {
                        intent = new Intent(GameGridListActivity.this, EntryLoginActivity.class);
                    }
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        try {
                            view.getContext().startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        PromptUtils.showToast(R.string.not_install_app);
                    }
                    return true;
                }

                // Both share link forms are consumed without doing anything.
                if (url.startsWith("share-wxf")) {
                    return true;
                } else if (url.startsWith("share-wxc")) {
                    return true;
                } else if (url.startsWith("android://close")) {
                    // Asks for a user-info refresh before closing, so the screens beneath can pick
                    // up changes made in the web page.
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
                    finish();
                    return true;
                } else if (url.startsWith("http")) {
                    //判断URL是否为apk下载（安装包经https下载）
                    if (url.toString().startsWith("http://") && url.toString().endsWith(".apk")) {
                        String urlName = UrlUtils.getFileName(url.toString());
                        if (!StringUtils.isEmpty(urlName)) {
                            String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + urlName;
                            // Keyed by save path, so a second tap on the same APK shows a toast
                            // and doesn't start a duplicate download.
                            if (!DownloadManager.getInstance().isDownloading(savePath)) {
                                DownloadManager.getInstance().download(url.toString().replaceFirst("http://", "https://"), savePath, "apk");
                            } else {
                                PromptUtils.showToast("正在下载，请稍后。。");
                            }
                            return true;
                        }
                    }
                } else if (url.startsWith("mmshow-banner")) {//游戏中心点击游戏中心轮播
                    // Banner links open the banner page for logged-in users and the login screen
                    // for others, carrying the target URL and a title as extras.
                    Intent intent;
                    if (UserUtils.isLoggedIn()) {
                        intent = new Intent(GameGridListActivity.this, BannerActivity.class);
                    } else {
                        intent = new Intent(GameGridListActivity.this, EntryLoginActivity.class);
                    }
                    Uri uri = Uri.parse(url);
                    if (uri != null) {
                        try {
                            String clickUrl;
                            String title;
                            // With an empty authority the target path comes from the "url" query
                            // parameter and the title is blank. Otherwise the scheme-specific
                            // part, query included, becomes the path: "//event/page?title=T"
                            // becomes "/event/page?title=T" and is appended to the mobile host.
                            // replace collapses every "//" in it, not just the leading one.
                            if ("".equals(uri.getAuthority())) {
                                clickUrl = APIConfig.getMobileHost() + uri.getQueryParameter("url");
                                title = "";
                            } else {
                                String path = uri.getSchemeSpecificPart();
                                if (path.startsWith("//")) {
                                    path = path.replace("//", "/");
                                } else {
                                    path = "/" + path;
                                }
                                clickUrl = APIConfig.getMobileHost() + path;
                                title = uri.getQueryParameter("title");
                            }
                            intent.putExtra("click_url", clickUrl);
                            // A blank title is replaced with the fixed default title before the
                            // page opens.
                            if (!title.equals("")) {
                                intent.putExtra("title", title);
                            } else {
                                intent.putExtra("title", "劳动节活动");
                            }
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                } else if (url.startsWith(WEB_GAME_CENTER_TO_MEME_GAME)) {
                    // Only the "tonative" authority acts. Integer.valueOf throws for a missing or
                    // non-numeric gameId, and the catch below then swallows the link with nothing
                    // opened.
                    Uri uri = Uri.parse(url);
                    if (uri != null) {
                        try {
                            String authority = uri.getAuthority();
                            if ("tonative".equals(authority)) {
                                String apkurl = uri.getQueryParameter("apk");
                                String gameIdParam = uri.getQueryParameter("gameId");
                                String gameName = uri.getQueryParameter("gamename");
                                String packageName = uri.getQueryParameter("packageName");
                                String activity = uri.getQueryParameter("activity");
                                int gameId = Integer.valueOf(gameIdParam);
                                String args = uri.getQueryParameter("args");
                                String scheme = uri.getQueryParameter("scheme");
                                // A package name of "undefined" means a web game for any id except
                                // 6. The apk parameter must start with "http" and be longer than
                                // 10 characters. Ids 12 and 13 first switch on clean-screen mode
                                // and open a transparent web layer; other ids open a game window.
                                // The activity closes in both cases.
                                if (packageName != null && "undefined".equals(packageName) && gameId != 6) {
                                    if (apkurl.startsWith("http") && apkurl.length() > 10) {
                                        GameUtils.GameItemInfo info = new GameUtils.GameItemInfo(gameId, gameName, apkurl, apkurl, "0");
                                        if (gameId == 12 || gameId == 13) {
                                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLEAN_SCREEN_MODE, true);
                                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GAME_TRANSPARENT_WEB, info);
                                        } else {
                                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GAME_WINDOW, info);
                                        }
                                        finish();
                                    }
                                } else if (gameId == 6) {
                                    // Game 6 goes through startEggGame, which may stop at the
                                    // real-name check.
                                    GameUtils.GameItemInfo gameInfo = findGameInfo(gameId);
                                    if (gameInfo != null) {
                                        startEggGame(gameInfo);
                                    }
                                } else if (gameId == 9) {
                                    // Game 9 takes its launch target from the link and stores it
                                    // in the shared statics before the item's APK URL is replaced.
                                    FISH_PACKAGE_NAME = packageName;
                                    FISH_MAIN_ACTIVITY_NAME = activity;
                                    GameUtils.GameItemInfo gameInfo = findGameInfo(9);
                                    if (gameInfo != null) {
                                        gameInfo.setApkUrl(apkurl);
                                        clickFishNew(gameInfo);
                                    }
                                } else if (gameId == 3) {
                                    // Game 3 likewise overwrites the poker package and activity
                                    // statics from the query.
                                    PACKAGE_NAME = packageName;
                                    TARGET_ACTIVITY_CLS_NAME = activity;
                                    GameUtils.GameItemInfo gameInfo = findGameInfo(3);
                                    if (gameInfo != null) {
                                        gameInfo.setApkUrl(apkurl);
                                        clickTexasPokerNew(gameInfo);
                                    }

                                } else if (scheme != null && args != null) {
                                    // Any other game that gives both a scheme and args is launched
                                    // through a generic ACTION_VIEW intent.
                                    startNormalNativeGame(scheme, args);
                                }
                                // Reports the click for every "tonative" link that has a gameId,
                                // whichever branch ran, as long as nothing above threw.
                                if (gameIdParam != null) {
                                    sensorsClickGame(Integer.valueOf(gameIdParam));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    // Any remaining non-http scheme goes to the system in a new task. A toast
                    // shows when no app can handle it, and this activity stays open.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        try {
                            view.getContext().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        PromptUtils.showToast(R.string.not_install_app);
                    }
                    return true;
                }
                // Ordinary http and https pages, apart from intercepted APK links, load inside the
                // WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // The game pages and the JS bridge below depend on JavaScript, and DOM storage is turned
        // on for the pages as well.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setDomStorageEnabled(true);
        // 设置UA
        mWebView.getSettings().setUserAgentString(EnvironmentUtils.getSystemUserAgent() + String.format(getString(R.string.webview_user_agent), EnvironmentUtils.Config.getVersionName()));

        // The bridge's callNativeImpl parses the "action" field. "open_share" is answered with
        // code 1 and no further work; other actions, and JSON that fails to parse and leaves
        // action null, go to the base implementation.
        ReactJSObject reactModule = new ReactJSObject(this) {

            @Override
            public String callNativeImpl(String dataJSON) {
                ReactDataModel dataModel = new ReactDataModel();
                dataModel.setCode(1);

                String action = null;
                try {
                    JSONObject jsonObjectData = new JSONObject(dataJSON);
                    action = jsonObjectData.optString("action");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ("open_share".equals(action)) {
                    return JSONUtils.toJson(dataModel);
                }

                return super.callNativeImpl(dataJSON);

            }
        };
        // Attaches the bridge to this WebView so its pages can call callNativeImpl.
        reactModule.setJSObject(mWebView);

        // A page loads only for logged-in users, because the token goes into the URL; otherwise a
        // toast shows and the WebView stays empty.
        if (UserUtils.isLoggedIn()) {
            if (mGameId == null) {
                // Fills the index pattern with version name, channel id, the literal "android" and
                // the user's token.
                String url = String.format(Locale.getDefault(),
                        mGameUrl,
                        EnvironmentUtils.Config.getVersionName(),
                        EnvironmentUtils.Config.getChannelId(),
                        "android",
                        UserUtils.getTokenKey());
                mWebView.loadUrl(url);
                // Passes the same URL to the analytics helper after loading it.
                SensorsDataAutoTrackHelper.loadUrl2(mWebView, url);
            } else {
                // Ids 4, 6, 7 and 8 close at once. Id 9 goes to the fish path and then closes. Any
                // other id loads the index with "&gameid=" appended, so gameid "5" gives
                // "...&gameid=5"; this relies on the pattern already holding a query string.
                if (mGameId.equals(String.valueOf(6)) || mGameId.equals(String.valueOf(4)) || mGameId.equals(String.valueOf(7)) || mGameId.equals(String.valueOf(8))) {
                    finish();
                } else if (mGameId.equals(String.valueOf(9))) {
                    clickFishNew(findGameInfo(9));
                    finish();
                } else {
                    String url = String.format(Locale.getDefault(), mGameUrl, EnvironmentUtils.Config.getVersionName(), EnvironmentUtils.Config.getChannelId(), "android", UserUtils.getTokenKey()) + "&gameid=" + mGameId;
                    mWebView.loadUrl(url);
                    SensorsDataAutoTrackHelper.loadUrl2(mWebView, url);
                }

            }

        } else {
            PromptUtils.showToast("没有登陆");
        }
        // Routes both action-bar buttons to onClick, which handles back and close.
        getActionBarController().getBackButton().setOnClickListener(this);
        getActionBarController().getCloseButton().setOnClickListener(this);
    }

    private void clickFishNew(GameUtils.GameItemInfo info) {

    }

    private void clickTexasPokerNew(GameUtils.GameItemInfo info) {

    }

    /**
     * Maps the game id to an analytics type: 6, 4, 3, 9, 7 and 8 have their own types, and every
     * other id, including 12 and 13, is reported as GOLD_FURNACE. The user id is added only when
     * it is positive, and any failure is caught and printed.
     */
    private void sensorsClickGame(int gameId) {
        try {
            JSONObject object =new JSONObject();
            if (UserUtils.getUserId()>0) {
                object.put("user_memeid",String.valueOf(UserUtils.getUserId()));
            }
            if (gameId==6){
                object.put("type", SensorsConfig.GameType.SLOT.getValue());
            }else if (gameId==4){
                object.put("type", SensorsConfig.GameType.FLOP.getValue());
            }else if (gameId==3){
                object.put("type", SensorsConfig.GameType.POKER.getValue());
            }else if (gameId==9){
                object.put("type", SensorsConfig.GameType.FISH.getValue());
            }else if (gameId==7){
                object.put("type", SensorsConfig.GameType.FOOTBALL.getValue());
            }else if (gameId==8){
                object.put("type", SensorsConfig.GameType.HUNDREDBEEF.getValue());
            }else {
                object.put("type", SensorsConfig.GameType.GOLD_FURNACE.getValue());
            }
            object.put("client_type","Android");
            // Sends the "click_game" event with the type, the optional user id and the client
            // type.
            SensorsUtils.track2("click_game",object);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startEggGame(final GameUtils.GameItemInfo info) {
        // When the game needs real-name verification and the user has none, the verification
        // dialog shows and this screen stays open.
        if (PropertyConfigUtils.isGameRealNameAuthEnabled(info) && !UserUtils.isRealAuthed()) {
            ShowUtils.showRealNameAuthDialog(this);
            return;
        }

        // 先关闭当前界面，再在顶层界面弹出老虎机
        finish();
        // This screen closes first. After 500 ms the slot-machine dialog opens on whatever
        // activity is then on top, and only if that activity isn't finishing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityManager.getInstance().getTopActivity() != null && !ActivityManager.getInstance().getTopActivity().isFinishing()) {
                    new SlotMachineDialog(ActivityManager.getInstance().getTopActivity()).show();
                }
            }
        }, 500);
    }

    @Override
    public void finish() {
        super.finish();
        if (ActivityManager.getInstance().getActivities().size() <= 1) {
            MainActivity.startMainActivity(this);
        }
    }

    public void startNormalNativeGame(String scheme, String args) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(String.format(Locale.getDefault(), scheme + "?arg=%s", args));
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
