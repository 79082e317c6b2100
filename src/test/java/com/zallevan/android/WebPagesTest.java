package com.zallevan.android;

import static com.zallevan.android.StartApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.elvedor.android.PPConstant;
import com.google.android.material.tabs.TabLayout;
import com.elvedor.android.activity.CommonWebActivity;
import com.elvedor.android.bean.H5Type;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.EntryActivity;
import com.welnotix.android.activity.GameEquipWebActivity;
import com.welnotix.android.activity.GameGridListActivity;
import com.welnotix.android.activity.HybridWebViewActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.PrimevalWebViewActivity;
import com.welnotix.android.activity.UnionApplicationActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.mobile.show.ApplyStarActivity;
import com.welnotix.android.activity.user.my.MyRecordActivity;
import com.welnotix.android.activity.settings.HelpActivity;
import com.welnotix.android.activity.settings.HelpWebActivity;
import com.welnotix.android.cloudapi.data.PushMessage;
import com.welnotix.android.fragment.main.FavFragment;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.push.JpushMessageReceiver;
import com.welnotix.android.sdk.core.usersystem.Authorize;
import com.welnotix.android.sdk.core.usersystem.AuthorizeActivity;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.utils.GameUtils;
import com.welnotix.android.utils.ShowUtils;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The web screens, each opened from what starts it in the code (a push link, the agreement's link, the PP
 * guide, a game entry, the help list, the wallet, the star card in a room, 开播, the follow tab's 真爱团, the me tab's noble
 * strip) or, where nothing does, from its manifest entry. The host's web engine runs no script: the page's side is
 * played here as a page plays it, through the objects the screen registers on its web view (the dsbridge "_dsbridge",
 * ReactJSObject's "mm_android_native", "UserSystem"), and the page the app asks for is fetched from the backend stand-in as a web engine asks (WebArea
 * answers it with a plain page).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPagesTest {

    /** The test's main screens keep observing and polling their home pages: left open, they slow the next test's requests */
    @After
    public void closePages() {
        StartApp.closePages();
    }

    @Before
    public void setUp() throws Exception {
        trackActivities();
    }

    /**
     * The app follows its activities (ActivityManager) through callbacks it registers once a JVM, on the first
     * test's Application; each test of a class has an Application of its own, which gets them here
     */
    static void trackActivities() throws Exception {
        Field registered = ActivityManager.class.getDeclaredField("sRegistered");
        registered.setAccessible(true);
        registered.set(null, false);
        ActivityManager.init();
    }

    @Test
    public void pushLinkOpensTheBannerPageWithTheUsersToken() throws Exception {
        logIn("13987652501");
        Application app = RuntimeEnvironment.getApplication();
        PushMessage push = JSONUtils.fromJson("{\"event\":\"system_linkurl\",\"title\":\"活动\","
                + "\"link_url\":\"https://h5.portal.example/act/banner.html\"}", PushMessage.class);
        JpushMessageReceiver.INSTANCE.handlePushMessage(push, "");
        Intent open = shadowOf(app).getNextStartedActivity(); // the link's page, over the main screen
        assertEquals(BannerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Activity banner = Robolectric.buildActivity(BannerActivity.class, open).setup().get();
        run(2);
        WebView web = webView(banner);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://h5.portal.example/act/banner.html?access_token=" + UserUtils.getTokenKey()));
        assertEquals("true", dsCall(web, "canIUse", null)); // the page finds the bridge
        assertTrue(page(url).contains("<title>活动</title><"));
        assertTrue(page(url).contains(UserUtils.getUserInfoResult().getData().getNickName()));
        assertEquals("活动", ((TextView) banner.findViewById(R.id.txt_abc_title)).getText().toString());
    }

    @Test
    public void agreementLinkOpensThePlainPageAndTheShareMenuShares() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.bindServices(app);
        Robolectric.buildActivity(EntryActivity.class).setup();
        run(2);
        Dialog agreement = ShadowDialog.getLatestDialog();
        TextView message = findSpanned(agreement.getWindow().getDecorView());
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(message); // 《用户协议》
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PrimevalWebViewActivity.class.getName(), open.getComponent().getClassName());

        Activity page = Robolectric.buildActivity(PrimevalWebViewActivity.class, open).setup().get();
        run(1);
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.notice-host.example/mobile/notice/10278"));
        assertTrue(page(url).contains("<title>用户协议</title>"));
        assertTrue(shadowOf(webView(page)).getJavascriptInterface("_dsbridge") != null);
        assertEquals(View.GONE, page.findViewById(R.id.img_abc_share).getVisibility()); // agreements are not shared

        // a page that may be shared: its share button opens the share menu
        Intent shared = new Intent(app, PrimevalWebViewActivity.class).putExtra("title", "活动")
                .putExtra("click_url", "https://h5.portal.example/act/banner.html");
        Activity sharePage = Robolectric.buildActivity(PrimevalWebViewActivity.class, shared).setup().get();
        run(1);
        sharePage.findViewById(R.id.img_abc_share).performClick();
        run(1);
        assertTrue(ShadowDialog.getLatestDialog().getClass().getName(),
                ShadowDialog.getLatestDialog() instanceof com.zallevan.android.wxapi.dialog.ShareSelectDialog);
    }

    @Test
    public void hybridAndCommonPagesAnswerTheirBridges() throws Exception {
        logIn("13987652502");
        Application app = RuntimeEnvironment.getApplication();
        long me = UserUtils.getUserId();
        // HybridWebViewActivity: nothing starts it (manifest entry); without a URL it opens the hybrid test page
        Activity hybrid = Robolectric.buildActivity(HybridWebViewActivity.class).setup().get();
        run(1);
        WebView web = webView(hybrid);
        assertEquals("http://test-hybrid.example/", shadowOf(web).getLastLoadedUrl());
        assertEquals(me, new JSONObject(dsCall(web, "getUserInfo", null)).getJSONObject("data").getLong("_id"));

        // CommonWebActivity: the PP guide's "match now" opens the fate page
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        CommonWebActivity.Companion.open(main, PPConstant.fateActUrl + "?from=new", H5Type.LOT_MATCHING);
        Intent open = shadowOf(app).getNextStartedActivity();
        Activity common = Robolectric.buildActivity(CommonWebActivity.class, open).setup().get();
        run(1);
        web = webView(common);
        assertEquals("https://h5.partner.example/app/acts/fate?from=new", shadowOf(web).getLastLoadedUrl());
        assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains("<title>缘分匹配</title>"));
        JSONObject user = new JSONObject(mmCall(web, "{\"action\":\"get_user_info\"}"));
        assertEquals(1, user.getInt("code"));
        assertEquals(me, user.getJSONObject("data").getLong("_id"));
        assertEquals(UserUtils.getTokenKey(), new JSONObject(mmCall(web, "{\"action\":\"get_token\"}"))
                .getJSONObject("data").getString("access_token"));
        assertEquals(500, new JSONObject(mmCall(web, "{\"action\":\"no_such\"}")).getInt("code"));
    }

    @Test
    public void gameEquipAndUnionPagesPickAFileForThePage() throws Exception {
        logIn("13987652503");
        for (Class<? extends Activity> type : new Class[] {GameEquipWebActivity.class, UnionApplicationActivity.class}) {
            Activity activity = Robolectric.buildActivity(type).setup().get();
            run(1);
            WebView web = webView(activity);
            String url = shadowOf(web).getLastLoadedUrl();
            assertTrue(url, url.startsWith("https://h5.portal.example/"));
            assertTrue(url, page(url).contains("<h1>"));
            assertNotNull(shadowOf(web).getJavascriptInterface("mm_android_native"));
            // the page's <input type=file>: the engine asks the app to choose a file, the app opens the picture picker
            final android.net.Uri[][] chosen = {null};
            boolean handled = shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> chosen[0] = value, null);
            assertTrue(handled);
            run(1);
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertNotNull(type.getSimpleName(), pick);
            // the user picks a picture: the page gets its address
            android.net.Uri picture = android.net.Uri.parse("content://media/external/images/media/1");
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
            run(1);
            assertNotNull(type.getSimpleName(), chosen[0]);
            assertEquals(picture, chosen[0][0]);
        }
    }

    /** API 21, the first level whose web engine asks through onShowFileChooser: the picked picture reaches the page there too */
    @Test
    public void gameEquipAndUnionPagesPickAFileOnApi21() throws Exception {
        logIn("13987652503");
        int sdk = Build.VERSION.SDK_INT;
        Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        for (Class<? extends Activity> type : new Class[] {GameEquipWebActivity.class, UnionApplicationActivity.class}) {
            Activity activity = Robolectric.buildActivity(type).setup().get();
            run(1);
            WebView web = webView(activity);
            final android.net.Uri[][] chosen = {null};
            shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> chosen[0] = value, null);
            run(1);
            int request = shadowOf(activity).getNextStartedActivityForResult().requestCode;
            android.net.Uri picture = android.net.Uri.parse("content://media/external/images/media/1");
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP);
            try {
                onResult.invoke(activity, request, Activity.RESULT_OK, new Intent().setData(picture)); // the picker's answer
            } finally {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            }
            assertNotNull(type.getSimpleName(), chosen[0]);
            assertEquals(picture, chosen[0][0]);
        }
    }

    /** The union application page's close link (android://close) leaves the page */
    @Test
    public void unionPagesCloseLinkClosesIt() throws Exception {
        logIn("13987652503");
        Activity union = Robolectric.buildActivity(UnionApplicationActivity.class).setup().get();
        run(1);
        WebView web = webView(union);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "android://close"));
        assertTrue(union.isFinishing());
    }

    @Test
    public void gameEntryOpensTheGameListPage() throws Exception {
        logIn("13987652504");
        Application app = RuntimeEnvironment.getApplication();
        ShowUtils.openGameGridList("download_dezhou");
        Intent open = shadowOf(app).getNextStartedActivity();
        Activity games = Robolectric.buildActivity(GameGridListActivity.class, open).setup().get();
        run(1);
        WebView web = webView(games);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://m.portal.example/game/index.html?") && url.endsWith("token=" + UserUtils.getTokenKey()));
        assertTrue(page(url).contains("<title>游戏中心</title>"));
        assertEquals(1, new JSONObject(mmCall(web, "{\"action\":\"is_login\"}")).getInt("code"));
    }

    @Test
    public void authorizePageReportsNotSignedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, AuthorizeActivity.class).putExtra(AuthorizeActivity.EXTRA_AUTHORIZE_TYPE, Authorize.TYPE_QQ);
        Activity authorize = Robolectric.buildActivity(AuthorizeActivity.class, open).setup().get();
        run(1);
        WebView web = webView(authorize);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://graph.qq.com/oauth2.0/authorize"));
        // the partner's page answers through UserSystem: not signed in
        Object userSystem = shadowOf(web).getJavascriptInterface("UserSystem");
        userSystem.getClass().getMethod("setUserInfo", String.class).invoke(userSystem, "{\"code\":0,\"msg\":\"未授权\"}");
        run(1);
        assertTrue(authorize.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(authorize).getResultCode());
        assertNotNull(shadowOf(authorize).getResultIntent().getParcelableExtra(Authorize.RESULT_KEY));
    }

    /** The QQ page's way back to the user system stays in the page, which may answer through UserSystem; a link to another site opens in the browser */
    @Test
    public void authorizePageOpensOtherSitesInTheBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, AuthorizeActivity.class).putExtra(AuthorizeActivity.EXTRA_AUTHORIZE_TYPE, Authorize.TYPE_QQ);
        WebView web = webView(Robolectric.buildActivity(AuthorizeActivity.class, open).setup().get());
        run(1);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://accounts.example/thirdlogin/qq?code=1");
        assertEquals("https://accounts.example/thirdlogin/qq?code=1", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/");
        assertEquals("https://accounts.example/thirdlogin/qq?code=1", shadowOf(web).getLastLoadedUrl());
        Intent browse = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://www.example.org/", browse.getDataString());
    }

    @Test
    public void helpListOpensTheHelpPage() throws Exception {
        logIn("13987652505");
        Application app = RuntimeEnvironment.getApplication();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        run(3);
        android.widget.ListView list = find(help.getWindow().getDecorView(), android.widget.ListView.class);
        assertNotNull(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        assertTrue(list.getAdapter().getCount() >= 2);
        list.performItemClick(list.getChildAt(1), 1, 1); // 充值说明: a notice without its own address
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(HelpWebActivity.class.getName(), open.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(HelpWebActivity.class, open).setup().get();
        run(1);
        WebView web = webView(page);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://www.portal.example/mobile/notice/105", url);
        assertTrue(page(url).contains("<title>充值说明</title>"));
        assertNotNull(shadowOf(web).getJavascriptInterface("_dsbridge"));
        assertNotNull(shadowOf(web).getJavascriptInterface("mm_android_native"));
    }

    /**
     * The wallet's 收支明细 (its title bar) and exchange detail (its income area) list the user's own records: the
     * seeded roses from 用户0001, a recharge order and an exchange of income made at the stand-in
     */
    @Test
    public void walletDetailPagesListTheUsersRecords() throws Exception {
        WalletPayTest.logIn("13800000003");
        Application app = RuntimeEnvironment.getApplication();
        StartApp.call("POST", "/alipay/mobile", UserUtils.getTokenKey(), "amount=30");
        StartApp.call("POST", "/user/exchange_profit", UserUtils.getTokenKey(), "bean=500");
        Activity wallet = Robolectric.buildActivity(MyRecordActivity.class, new Intent(app, MyRecordActivity.class)).setup().get();
        run(3);
        StartApp.tap(StartApp.findText(wallet.getWindow().getDecorView(), "收支明细"));
        String pay = loadedPage(app, "https://h5.portal.example/app/star/data-detail?tab=");
        assertTrue(pay, pay.contains("<title>收支明细</title>") && pay.contains("支付宝（未支付） +3000 柠檬币")
                && pay.contains("用户0001 送的 玫瑰 x 20") && pay.contains("兑换 +500 柠檬币"));
        wallet.findViewById(R.id.vcClickView).performClick();
        String exchange = loadedPage(app, "https://h5.portal.example/app/star/data-detail?tab=");
        assertTrue(exchange, exchange.contains("<title>兑换明细</title>") && exchange.contains("兑换 +500 柠檬币")
                && !exchange.contains("玫瑰"));
    }

    /** The page of the BannerActivity the app started, as the stand-in answers the URL its web view loaded */
    private static String loadedPage(Application app, String address) throws Exception {
        Intent open = StartApp.nextStarted(app, BannerActivity.class);
        Activity banner = Robolectric.buildActivity(BannerActivity.class, open).setup().get();
        run(1);
        String url = shadowOf(webView(banner)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(address));
        String page = page(url);
        assertTrue(page, page.contains(UserUtils.getUserInfoResult().getData().getNickName()));
        return page;
    }

    /** A viewer follows the room's star on its card, then taps its 真爱团: the window's page shows the star's group */
    @Test
    public void starCardsLoveGroupShowsTheStarsGroup() throws Exception {
        ActivityController<BroadCastRoomActivity> room = LiveRoomTest.openRoom("13987652506");
        room.get().findViewById(R.id.LayoutSendGift).performClick();
        run(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSingleUserInfo).performClick(); // the star's card
        run(3);
        View card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        LiveRoomTest.tapText(card, "关注");
        TextView label = card.findViewById(R.id.tvFav);
        for (int i = 0; i < 10 && !"真爱团".contentEquals(label.getText()); i++) {
            run(1);
        }
        StartApp.tap(label); // 真爱团: the star has a love group the user hasn't joined
        run(2);
        String url = shadowOf(find(GameUtils.currentWindow.getContentView(), WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://h5.portal.example/app/love?") && url.contains("access_token=" + UserUtils.getTokenKey()));
        String love = page(url);
        assertTrue(love, love.contains("<title>真爱团</title>") && love.contains("<h2>星光真爱团</h2><p>用户0001的真爱团</p>")
                && love.contains("加入 200 柠檬币") && love.contains("<li>用户0024</li>") && love.contains("用户2506"));
        room.get().finish();
        room.pause().stop().destroy();
    }

    /** The follow tab's 真爱团 lists the groups the user is a fan of; the me tab's noble strip opens 贵族特权 */
    @Test
    public void followTabsLoveListAndMeTabsNobleStripAnswer() throws Exception {
        MainActivityTest.logIn("13800000024"); // a fan of 用户0001's 星光真爱团 (intimacy 120)
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = StartApp.startMain(app);
        TabLayout tabs = main.findViewById(R.id.sliding_tab);
        tabs.getTabAt(1).view.performClick();
        run(2);
        FavFragment fav = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            fav = f instanceof FavFragment ? (FavFragment) f : fav;
        }
        StartApp.tap(StartApp.findText(fav.requireView(), "真爱团"));
        run(2);
        String url = shadowOf(find(fav.mLoveGroupFragment.requireView(), WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://h5.portal.example/app/love/my?"));
        String love = page(url);
        assertTrue(love, love.contains("<title>守护列表</title>") && love.contains("用户0024")
                && love.contains("<li>星光真爱团 用户0001 亲密度 120</li>"));
        tabs.getTabAt(3).view.performClick();
        run(2);
        StartApp.tap(main.findViewById(R.id.myInfoNobleHeader));
        assertTrue(loadedPage(app, "https://h5.portal.example/app/privilege/level?").contains("<title>贵族特权</title>"));
    }

    /** 开播 on the me tab, 申请成为主播: ApplyStarActivity's notice page answers */
    @Test
    public void applyStarNoticeAnswers() throws Exception {
        Application app = StartApp.startApp("13987652507");
        MainActivity main = StartApp.tapGoLive();
        ImChatTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && StartApp.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "申请成为主播") != null);
        StartApp.tap(StartApp.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "申请成为主播"));
        StartApp.allowPermissions(main);
        Activity notice = Robolectric.buildActivity(ApplyStarActivity.class, StartApp.nextStarted(app, ApplyStarActivity.class)).setup().get();
        String url = shadowOf(webView(notice)).getLastLoadedUrl();
        assertEquals("https://www.portal.example/mobile/notice/351", url);
        assertTrue(page(url).contains("<title>主播申请须知</title>"));
    }

    /**
     * MainActivityTest.logIn, waiting for this login's user (the app's statics outlive each test of a class; the
     * stand-in names a new user 用户 and the phone's last four digits)
     */
    static void logIn(String phone) throws Exception {
        MainActivityTest.logIn(phone);
        for (int i = 0; i < 50 && !UserUtils.getUserInfoResult().getData().getNickName().endsWith(phone.substring(7)); i++) {
            run(1);
        }
    }

    // ---------------------------------------------------------------- the page's side

    /** The screen's web view as the engine holds it (an X5 view's system view, or the system view itself) */
    static WebView webView(Activity activity) {
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        assertNotNull("no web view in " + activity.getClass().getSimpleName(), web);
        return web;
    }

    /** What a page's _dsbridge.call(method, {data}) gets back */
    static String dsCall(WebView web, String method, Object data) throws Exception {
        return dsCall(web, method, data, null);
    }

    /** As dsCall, with the name of the page's callback for an asynchronous answer */
    static String dsCall(WebView web, String method, Object data, String callback) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        assertNotNull("no _dsbridge", bridge);
        JSONObject args = new JSONObject();
        args.put("data", data == null ? JSONObject.NULL : data);
        if (callback != null) {
            args.put("_dscbstub", callback);
        }
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        JSONObject answer = new JSONObject((String) call.invoke(bridge, method, args.toString()));
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        return answer.isNull("data") ? null : String.valueOf(answer.get("data"));
    }

    /** What a page's mm_android_native.callNative(param) gets back */
    static String mmCall(WebView web, String param) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("mm_android_native");
        assertNotNull("no mm_android_native", bridge);
        return (String) bridge.getClass().getMethod("callNative", String.class).invoke(bridge, param);
    }

    /** The page at the URL, asked for as a web engine asks (the stand-in answers pages to such requests) */
    static String page(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url.replace("http://", "https://")).openConnection();
        c.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView findSpanned(View root) {
        if (root instanceof TextView && ((TextView) root).getText() instanceof Spanned
                && ((Spanned) ((TextView) root).getText()).getSpans(0, ((TextView) root).getText().length(), ClickableSpan.class).length > 0) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findSpanned(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
