package com.zallevan.android;

import static com.zallevan.android.StartApp.run;
import static com.zallevan.android.WebPagesTest.dsCall;
import static com.zallevan.android.WebPagesTest.logIn;
import static com.zallevan.android.WebPagesTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.HybridWebViewActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.mobile.show.WithDrawActivity;
import com.welnotix.android.cloudapi.data.SwfInfo;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.GameUtils;
import com.welnotix.android.widget.dialog.FreeGiftDialog;
import com.welnotix.android.widget.live.H5GameComWindow;
import com.welnotix.android.widget.live.H5JsActivityComWindow;
import com.welnotix.android.widget.live.MobileHybridActivityView;
import com.welnotix.android.widget.live.TaskJsActivityComWindow;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The JS bridge: a page's calls into the app, made as a page makes them (_dsbridge.call on the objects
 * the web screen registers: JsApi's methods, and getJsCallNative / getJsCallNativeAsync with {action, data} for the
 * ActionManager's actions), and what the app does and sends back to the page (the call's answer, a callback script
 * the web view evaluates, the screen it opens, a toast or dialog).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JsBridgeTest {

    /** The room a test entered: left at the test's end, as the user leaves it (its state is the app's, kept between tests) */
    private static org.robolectric.android.controller.ActivityController<BroadCastRoomActivity> entered;

    @Before
    public void trackActivities() throws Exception {
        WebPagesTest.trackActivities();
    }

    @org.junit.After
    public void leaveRoom() {
        if (entered != null) {
            entered.pause().stop().destroy();
            entered = null;
        }
    }

    @Test
    public void jsApiMethodsAnswerFromTheAppAndMoveBetweenPages() throws Exception {
        logIn("13987652511");
        Application app = RuntimeEnvironment.getApplication();
        Activity hybrid = Robolectric.buildActivity(HybridWebViewActivity.class).setup().get();
        WebView web = webView(hybrid);

        JSONObject user = new JSONObject(dsCall(web, "getUserInfo", null));
        assertEquals(UserUtils.getUserId(), user.getJSONObject("data").getLong("_id"));
        assertEquals(UserUtils.getTokenKey(), user.getString("mAccessToken"));
        assertEquals("android", new JSONObject(dsCall(web, "getSystemInfo", null)).getString("platform"));
        assertEquals(0, new JSONObject(dsCall(web, "getRoomId", null)).getLong("roomid")); // not in a room
        assertEquals("true", dsCall(web, "canIUse", new JSONObject().put("name", "openWebView")));

        // openWebView and navigateTo open the page in the app's web screen
        dsCall(web, "openWebView", new JSONObject().put("url", "https://h5.portal.example/act/task.html").put("title", "任务中心"));
        run(1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(BannerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://h5.portal.example/act/task.html", open.getStringExtra("click_url"));
        dsCall(web, "navigateTo", new JSONObject().put("url", "https://h5.portal.example/act/banner.html").put("title", "活动"));
        run(1);
        open = shadowOf(app).getNextStartedActivity();
        assertEquals(BannerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://h5.portal.example/act/banner.html", open.getStringExtra("click_url"));
        // openRedPacketWithdraw opens the withdraw screen
        dsCall(web, "openRedPacketWithdraw", null);
        run(1);
        assertEquals(WithDrawActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // sharing to WeChat: WeChat is not installed here, the app says so
        dsCall(web, "shareWX", new JSONObject().put("shareType", 0).put("title", "活动").put("shareUrl", "https://h5.portal.example/act/banner.html"));
        run(1);
        assertEquals(app.getString(R.string.no_wechat), ShadowToast.getTextOfLatestToast());
        dsCall(web, "shareMiniProgram", new JSONObject().put("title", "活动").put("webpageUrl", "https://h5.portal.example/act/banner.html"));
        run(1);
        assertEquals(app.getString(R.string.no_wechat), ShadowToast.getTextOfLatestToast());
        // openJinLi: the koi red packet screen opens only while the public config turns it on (the stand-in's does not)
        dsCall(web, "openJinLi", null);
        run(1);
        assertNull(shadowOf(app).getNextStartedActivity());
        dsCall(web, "showToast", "页面的提示");
        run(1);
        assertEquals("页面的提示", ShadowToast.getTextOfLatestToast());
        // an asynchronous method answers through the page's callback
        dsCall(web, "testAsyn", "ping", "dscb1");
        run(1);
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("try{dscb1(") && script.contains("ping%20%5B%20asyn%20call%5D"));
        // closeWebView closes the page's screen
        dsCall(web, "closeWebView", null);
        run(1);
        assertTrue(hybrid.isFinishing());
    }

    @Test
    public void libActionsKeepWhatThePageStores() throws Exception {
        logIn("13987652512");
        WebView web = bannerPage();
        JSONArray all = new JSONObject(action(web, "lib.getAllActions", null)).getJSONObject("data").getJSONArray("items");
        assertTrue(all.toString(), all.toString().contains("system.navigation.toPage") && all.toString().contains("lib.storage.getItem"));
        assertEquals(0, new JSONObject(action(web, "lib.storage.setItem", new JSONObject().put("key", "draft").put("value", "你好"))).getInt("code"));
        assertEquals("你好", new JSONObject(action(web, "lib.storage.getItem", new JSONObject().put("key", "draft"))).getString("data"));
        action(web, "lib.storage.setItem", new JSONObject().put("key", "kept").put("value", "1").put("persistent", true));
        assertEquals("1", new JSONObject(action(web, "lib.storage.getItem", new JSONObject().put("key", "kept").put("persistent", true)))
                .getJSONObject("data").getString("value"));
        action(web, "lib.storage.removeItem", new JSONObject().put("key", "draft"));
        assertTrue(new JSONObject(action(web, "lib.storage.getItem", new JSONObject().put("key", "draft"))).isNull("data"));
        assertEquals(3, new JSONObject(action(web, "lib.storage.setItem", new JSONObject().put("key", "no value"))).getInt("code"));
        assertEquals(2, new JSONObject(action(web, "lib.no.such", null)).getInt("code"));
        action(web, "lib.message.publish", new JSONObject().put("topic", "news"));
        run(1);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("news"));
    }

    @Test
    public void systemActionsGiveInfoAndOpenThePagesTheyName() throws Exception {
        logIn("13987652513");
        Application app = RuntimeEnvironment.getApplication();
        WebView web = bannerPage();
        JSONObject info = new JSONObject(action(web, "system.getInfo", null)).getJSONObject("data");
        assertEquals("android", info.getString("platform"));
        assertTrue(info.getString("deviceId").length() > 0);

        assertEquals(0, new JSONObject(action(web, "system.navigation.switchTab", new JSONObject().put("tab", "focus"))).getInt("code"));
        run(1);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, new JSONObject(action(web, "system.navigation.switchTab", new JSONObject().put("tab", "nowhere"))).getInt("code"));

        String[][] pages = {
                {"liveRoom", "com.welnotix.android.activity.mobile.room.BroadCastRoomActivity"},
                {"wallet", "com.welnotix.android.activity.user.my.MyRecordActivity"},
                {"car", "com.welnotix.android.activity.shop.MountCenterActivity"},
                {"rank", "com.welnotix.android.activity.RankListActivity"},
                {"search", "com.welnotix.android.activity.HomeSearchActivity"},
                {"pay", "com.welnotix.android.pay_platform.PayActivity"},
                {"withdrawal", "com.welnotix.android.pay_platform.PayActivity"},
                {"officeRoom", "com.welnotix.android.activity.mobile.room.BroadCastRoomActivity"},
        };
        for (String[] page : pages) {
            JSONObject args = new JSONObject().put("page", page[0]).put("roomId", "10001").put("extentions", "{\"extentions\":\"x\"}");
            action(web, "system.navigation.toPage", args);
            run(1);
            Intent open = shadowOf(app).getNextStartedActivity();
            assertNotNull(page[0], open);
            assertEquals(page[0], page[1], open.getComponent().getClassName());
        }
        assertEquals(2, new JSONObject(action(web, "system.navigation.toPage", new JSONObject().put("page", "nowhere"))).getInt("code"));

        // system.webView.*: a new page in its own screen; the page's top bar colour; closing the page
        action(web, "system.webView.open", new JSONObject().put("type", "newWindow").put("url", "https://h5.portal.example/act/task.html")
                .put("title", "任务中心").put("showHeader", true));
        run(1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(BannerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://h5.portal.example/act/task.html", open.getStringExtra("click_url"));
        Activity banner = (Activity) web.getContext();
        action(web, "system.webView.topBar", new JSONObject().put("mode", "dark").put("bgColor", "#ff0000"));
        run(1);
        assertEquals(0xffff0000, banner.getWindow().getStatusBarColor());
        // share and download: WeChat is not installed here, the app says so; a picture the page hands over is saved
        action(web, "system.share.miniProgram", new JSONObject().put("title", "活动").put("webpageUrl", "https://h5.portal.example/act/banner.html"));
        run(1);
        assertEquals(app.getString(R.string.no_wechat), ShadowToast.getTextOfLatestToast());
        action(web, "system.download", new JSONObject().put("fileType", "base64").put("filename", "act.png")
                .put("file", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
                .put("successToast", "已保存").put("errorToast", "保存失败"));
        run(1);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        action(web, "system.vibrate.click", null);
        assertEquals(5, shadowOf((android.os.Vibrator) app.getSystemService(android.content.Context.VIBRATOR_SERVICE)).getMilliseconds());
        action(web, "system.webView.close", new JSONObject());
        run(1);
        assertTrue(banner.isFinishing());
    }

    @Test
    public void uiActionsShowToastsDialogsAndAnimations() throws Exception {
        logIn("13987652514");
        WebView web = bannerPage();
        action(web, "ui.toast.open", new JSONObject().put("content", "已领取"));
        run(1);
        assertEquals("已领取", ShadowToast.getTextOfLatestToast());

        asyncAction(web, "ui.modal.openAsync", new JSONObject().put("title", "提示").put("content", "确定领取吗").put("showOk", true)
                .put("okText", "确定").put("showCancel", true).put("cancelText", "取消"), "dscb2");
        run(1);
        AlertDialog modal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(modal.isShowing());
        modal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1);
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("try{dscb2(") && script.contains("isOk%5C%22%3Atrue"));

        Thread.sleep(1000); // the action plays nothing in its first second
        // the animation plays over the page (the SVGA stand-in decodes nothing: it ends at once) and the page hears its end
        asyncAction(web, "ui.animation.playAsync", new JSONObject().put("type", "URL").put("svgaUrl", "https://img.example/img/anim-1.svga"), "dscb3");
        run(3);
        script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("try{dscb3(") && script.contains("delete window.dscb3"));
    }

    @Test
    public void memeActionsGiveTheUserAndOpenPay() throws Exception {
        logIn("13987652515");
        Application app = RuntimeEnvironment.getApplication();
        WebView web = bannerPage();
        JSONObject user = new JSONObject(action(web, "meme.user.getInfo", null)).getJSONObject("data");
        assertEquals(UserUtils.getUserId(), user.getLong("_id"));
        // payRmb: the user pays in the pay dialog (a user with no bound phone verifies it first)
        action(web, "meme.pay.payRmb", new JSONObject().put("cny", 6).put("desc", "礼包").put("extentions", "12")
                .put("data", "{\"data\":\"{}\"}"));
        run(1);
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertNotNull(pay);
        String name = pay.getComponent().getClassName();
        assertTrue(name, name.endsWith(UserUtils.isMobileBound() ? ".PayDialogActivity" : ".QuickVerifySmsActivity"));
    }

    @Test
    public void testingActionsKeepTheLog() throws Exception {
        WebView web = bannerPage();
        assertEquals(0, new JSONObject(action(web, "testing.log.addRecord", new JSONObject().put("key", "t").put("data", "first"))).getInt("code"));
        JSONArray records = new JSONObject(action(web, "testing.log.getRecords", new JSONObject().put("keys", new JSONArray().put("t"))))
                .getJSONObject("data").getJSONArray("items");
        assertEquals(1, records.length());
        assertTrue(records.toString(), records.toString().contains("first"));
        action(web, "testing.log.clear", new JSONObject().put("keys", new JSONArray().put("t")));
        assertEquals(0, new JSONObject(action(web, "testing.log.getRecords", new JSONObject().put("keys", new JSONArray().put("t"))))
                .getJSONObject("data").getJSONArray("items").length());
        assertEquals(3, new JSONObject(action(web, "testing.log.addRecord", new JSONObject().put("key", "t"))).getInt("code"));
    }

    @Test
    public void roomPagesOpenTheRoomsPanelsAndWindows() throws Exception {
        logIn("13987652516");
        Application app = RuntimeEnvironment.getApplication();
        Activity room = enterRoom();
        WebView task = pageView(room.getWindow().getDecorView(), "/pages/meme/taskcenter_v2");
        String url = shadowOf(task).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://act.portal.example/pages/meme/taskcenter_v2?in_native_room=1&t=1&room_id=10001&_t=")
                && url.contains("access_token=" + UserUtils.getTokenKey()));
        assertTrue(WebPagesTest.page(url).contains("<title>任务中心</title>"));
        assertEquals(10001, new JSONObject(action(task, "meme.room.getInfo", null)).getJSONObject("data").getJSONObject("room").getLong("_id"));
        assertEquals(10001, new JSONObject(dsCall(task, "getRoomId", null)).getLong("roomid"));

        // the room's activity entry page (MobileHybridActivityView), on as the config says
        WebView entry = pageView(WebPagesTest.find(room.getWindow().getDecorView(), MobileHybridActivityView.class), "/pages/activity_mobile_entry");
        String entryUrl = shadowOf(entry).getLastLoadedUrl();
        assertTrue(entryUrl, entryUrl.startsWith("https://act.portal.example/pages/activity_mobile_entry?room_id=10001&_t="));
        assertTrue(WebPagesTest.page(entryUrl).contains("<title>活动入口</title>"));
        assertEquals(10001, new JSONObject(dsCall(entry, "getRoomId", null)).getLong("roomid"));
        assertEquals(10001, new JSONObject(dsCall(entry, "getRoomInfo", null)).getJSONObject("room").getLong("_id"));
        dsCall(entry, "setWebView", new JSONObject().put("height", 321)); // the page sizes its view
        run(1);
        assertEquals(321, ((android.view.View) entry.getParent()).getLayoutParams().height);
        shadowOf(app).clearNextStartedActivities();
        assertFalse(entry.getWebViewClient().shouldOverrideUrlLoading(entry, "https://act.portal.example/pages/activity_mobile_entry?tab=2"));
        assertNull(shadowOf(app).getNextStartedActivity()); // a logged-in user follows the page's link, no login asked

        // the room's task entrance opens the task page in its window (TaskJsActivityComWindow); the page closes it
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_TASK_DIALOG);
        run(1);
        PopupWindow taskWindow = shadowOf(app).getLatestPopupWindow();
        assertTrue(taskWindow instanceof TaskJsActivityComWindow && taskWindow.isShowing());
        dsCall(task, "closeWebView", null);
        run(1);
        assertTrue(!taskWindow.isShowing());

        // a game the room opens (a game entry's page) plays in its window over the room (H5GameComWindow)
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GAME_TRANSPARENT_WEB, "https://games.example/h5/index.html");
        run(1);
        PopupWindow gameWindow = shadowOf(app).getLatestPopupWindow();
        assertTrue(String.valueOf(gameWindow), gameWindow instanceof H5GameComWindow && gameWindow.isShowing());
        WebView game = WebPagesTest.find(gameWindow.getContentView(), WebView.class);
        assertTrue(shadowOf(game).getLastLoadedUrl(), shadowOf(game).getLastLoadedUrl().startsWith("https://games.example/h5/index.html"));
        assertTrue(WebPagesTest.page(shadowOf(game).getLastLoadedUrl()).contains("<title>游戏</title>"));
        assertEquals(UserUtils.getUserId(), new JSONObject(dsCall(game, "getUserInfo", null)).getJSONObject("data").getLong("_id"));
        dsCall(game, "closeWebView", null);
        run(1);
        assertTrue(!gameWindow.isShowing());

        // the page's actions open the room's panels
        String[][] opens = {
                {"custom.liveEntry.openUserTask", "{}", "UserTaskDetailMenuDialog"},
                {"custom.liveEntry.drawPkGift", "{\"name\":\"玫瑰\",\"pic\":\"https://img.example/img/gift-1.png\",\"count\":2}", "DrawPkGiftDialog"},
                {"custom.liveEntry.bindMobile", "{}", "VerifyMobileDialog"},
                {"custom.gameTool.showBuyPopup", "{}", "GameGiftBagDialog"},
                {"meme.room.focusChatInput", "{}", "RoomSendMessageDialog"},
                {"meme.room.openGiftPanel", "{}", "RoomMultipleGiftDialog"},
        };
        for (String[] open : opens) {
            action(task, open[0], new JSONObject(open[1]));
            run(2);
            android.app.Dialog shown = null;
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.getClass().getSimpleName().equals(open[2]) && dialog.isShowing()) {
                    shown = dialog;
                }
            }
            assertNotNull(open[0], shown);
            shown.dismiss();
        }
        // the task page's reports to the room (countdowns, gift and box states): each is taken without an error
        String[][] reports = {
                {"custom.userTasks.freeBoxCountdown", "{\"count\":30}"},
                {"custom.common.countdown", "{\"count\":60,\"type\":\"userDailyTask\"}"},
                {"custom.userTasks.hasActiveGift", "{\"status\":true,\"newuser\":false}"},
                {"custom.liveEntry.getFreeBoxState", "{}"},
                {"custom.liveEntry.refreshNewUser", "{}"},
                {"custom.liveEntry.drawNewUserGift", "{}"},
        };
        for (String[] report : reports) {
            assertTrue(report[0], new JSONObject(action(task, report[0], new JSONObject(report[1]))).getInt("code") != 2);
            run(1);
        }
        action(task, "custom.im.openChatPopup", new JSONObject().put("userId", "10002"));
        run(1);
        assertTrue(shadowOf(app).getNextStartedActivity().getData().toString().startsWith("rong://"));

        // openPopupWindow: an activity page in a window over the room, which answers its own bridge
        dsCall(task, "openPopupWindow", new JSONObject().put("url", "https://act.portal.example/pages/activity_center?room_id=10001").put("height", 0.6));
        run(2);
        PopupWindow window = GameUtils.currentWindow;
        assertTrue(window instanceof H5JsActivityComWindow && window.isShowing());
        WebView popup = WebPagesTest.find(window.getContentView(), WebView.class);
        String popupUrl = shadowOf(popup).getLastLoadedUrl();
        assertTrue(popupUrl, popupUrl.startsWith("https://act.portal.example/pages/activity_center?room_id=10001"));
        dsCall(popup, "_dsb.dsinit", null); // the page is ready for calls from the app
        action(task, "testing.nativeCallJs", new JSONObject().put("hello", "window"));
        run(1);
        String script = shadowOf(popup).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("nativeCallJs") && script.contains("hello"));
        dsCall(popup, "closePopupWindow", null);
        run(1);
        assertTrue(!window.isShowing());
    }

    /** getStayRoomTime: the room's page gets the seconds the user has stayed in the room */
    @Test
    public void roomPagesGetTheTimeStayedInTheRoom() throws Exception {
        logIn("13987652520");
        Activity room = enterRoom(); // the room run for a while
        WebView task = pageView(room.getWindow().getDecorView(), "/pages/meme/taskcenter_v2");
        long times = new JSONObject(dsCall(task, "getStayRoomTime", null)).getLong("times");
        assertTrue(String.valueOf(times), times > 0 && times < 60);
    }

    /** The app's start after the agreement, then a page takes the user to the room 10001 (system.navigation.toPage) */
    private static Activity enterRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.bindServices(app);
        // the app's start after the agreement: its deferred init (the cache) and the config it asks for
        com.welnotix.android.Application.application.startDeferredInit();
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_PROPERTIES_PUBLIC));
        run(1);
        // a page takes the user to a room (system.navigation.toPage), where the room's task page is loaded
        action(bannerPage(), "system.navigation.toPage", new JSONObject().put("page", "liveRoom").put("roomId", "10001"));
        run(1);
        entered = Robolectric.buildActivity(BroadCastRoomActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Activity room = entered.get();
        run(8);
        return room;
    }

    @Test
    public void customUserTaskGuidesPointAtTheRoomsGiftButton() throws Exception {
        logIn("13987652517");
        Application app = RuntimeEnvironment.getApplication();
        Activity room = enterRoom();
        android.view.View decor = room.getWindow().getDecorView();
        WebView task = pageView(decor, "/pages/meme/taskcenter_v2");
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_TASK_DIALOG);
        run(1);
        PopupWindow taskWindow = shadowOf(app).getLatestPopupWindow();
        assertTrue(taskWindow.isShowing());

        // showNewsGiftGuide, the first time: the task window closes and a guide points the user at the gift button, its
        // arrow bobbing until the user acts. Robolectric's frames come at once, so a view animating without end never
        // lets the looper go idle: frames are held while the guide shows.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        action(task, "custom.userTasks.showNewsGiftGuide", null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View arrow = decor.findViewById(R.id.ivGuide);
        assertNotNull(arrow);
        assertNotNull(arrow.getAnimation());
        assertTrue(!taskWindow.isShowing());
        // the user taps the guide's gift: the guide goes, the gift panel opens, and the guide is not shown again
        decor.findViewById(R.id.ivGift).performClick();
        assertNull(decor.findViewById(R.id.ivGuide));
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        run(2);
        android.app.Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(panel), panel.getClass().getSimpleName().equals("RoomMultipleGiftDialog") && panel.isShowing());
        panel.dismiss();
        action(task, "custom.userTasks.showNewsGiftGuide", null);
        run(1);
        assertNull(decor.findViewById(R.id.ivGuide));
    }

    @Test
    public void customOpenFreeBoxShowsTheUsersFreeGifts() throws Exception {
        logIn("13987652518");
        Activity room = enterRoom();
        WebView task = pageView(room.getWindow().getDecorView(), "/pages/meme/taskcenter_v2");
        // the page opens the free box: the room's free gift dialog shows the user's boxes as the stand-in holds them
        action(task, "custom.liveEntry.openFreeBox", null);
        run(2);
        android.app.Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(box), box instanceof FreeGiftDialog && box.isShowing());
        TextView first = box.findViewById(R.id.freeGiftBoxTv1);
        assertEquals("可领取", first.getText().toString());
        // the user receives the first box: its gift takes its place
        first.performClick();
        run(2);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertEquals("棒棒糖 x1", first.getText().toString());
        // a second tap on it: the stand-in refuses (2803), the app shows its message
        first.performClick();
        run(2);
        assertEquals("宝箱还不能领取", ShadowToast.getTextOfLatestToast());
        box.dismiss();
        // opened again, the first box shows as received
        action(task, "custom.liveEntry.openFreeBox", null);
        run(2);
        box = ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        assertEquals("棒棒糖 x1", ((TextView) box.findViewById(R.id.freeGiftBoxTv1)).getText().toString());
    }

    @Test
    public void roomGiftEffectPageReachesTheAppThroughJsi() throws Exception {
        logIn("13987652519");
        Activity room = enterRoom();
        // a gift's effect page, downloaded (DOWNLOAD_H5_COMPLETED), plays in the room's gift effect web view
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.DOWNLOAD_H5_COMPLETED,
                new SwfInfo("https://img.example/gift/rose.html", "/data/gift/rose.html", SwfInfo.TAG_GIFT));
        run(1);
        WebView effect = pageView(room.findViewById(R.id.layGiftParent), "/data/gift/rose.html");
        assertNotNull(effect);
        Object jsi = shadowOf(effect).getJavascriptInterface("jsi");
        assertNotNull("no jsi", jsi);
        // the page's calls (both only log in the app): each is open to script and runs
        for (String call : new String[] {"animationStart", "animationEnd"}) {
            java.lang.reflect.Method method = jsi.getClass().getMethod(call);
            assertNotNull(call, method.getAnnotation(android.webkit.JavascriptInterface.class));
            method.setAccessible(true);
            method.invoke(jsi);
        }
    }

    /** The web view under root that loaded the page at the path */
    private static WebView pageView(android.view.View root, String path) {
        if (root instanceof WebView && String.valueOf(shadowOf((WebView) root).getLastLoadedUrl()).contains(path)) {
            return (WebView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                WebView found = pageView(((android.view.ViewGroup) root).getChildAt(i), path);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The web screen the bridge's pages open in (openWebView, banners), on a page of the stand-in */
    private static WebView bannerPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BannerActivity.class)
                .putExtra("title", "活动").putExtra("click_url", "https://h5.portal.example/act/banner.html");
        Activity banner = Robolectric.buildActivity(BannerActivity.class, intent).setup().get();
        run(1);
        return webView(banner);
    }

    /** The page's getJsCallNative({action, data}): the action's answer (CallData: action, code, data) */
    static String action(WebView web, String action, Object data) throws Exception {
        return dsCall(web, "getJsCallNative", new JSONObject().put("action", action).put("data", data == null ? JSONObject.NULL : data));
    }

    /** The page's getJsCallNativeAsync({action, data}) with its callback */
    static String asyncAction(WebView web, String action, Object data, String callback) throws Exception {
        return dsCall(web, "getJsCallNativeAsync", new JSONObject().put("action", action).put("data", data), callback);
    }
}
