package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;
import com.elvedor.android.PPConstant;
import com.elvedor.android.SealNotificationReceiver;
import com.elvedor.android.activity.CommonWebActivity;
import com.elvedor.android.activity.PPLiveActivity;
import com.elvedor.android.bean.H5Type;
import com.welnotix.android.IMainAidlInterface;
import com.welnotix.android.INetQequestInterface;
import com.welnotix.android.IToolsAidlInterface;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.EntryActivity;
import com.welnotix.android.activity.GameGridListActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.aidl.RemoteBinderPool;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.utils.NetConnectStatusManager;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.pay_platform.PayActivity;
import com.welnotix.android.push.RongCloudPushMessageReceiver;
import com.welnotix.android.sdk.lib.util.CountDownWorker;
import com.welnotix.android.service.ToolsPreloadingervice;
import com.welnotix.android.utils.VersionUtils;
import com.welnotix.android.widget.dialog.MemeUpdateDialog;
import io.rong.common.ParcelUtils;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Push: a notification the user taps reaches the app as the push SDK delivers it (a broadcast to the manifest's
 * receiver) or as the Huawei channel does (MainActivity's intent), and opens what the push names. The partner game,
 * once installed, is launched with the user. Services: the binder pool between the two sides, the update download;
 * a connectivity change told to a PP page and to the PP call; the game socket on the stand-in's socket server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndServicesTest {

    @Test
    public void aPushClickOpensWhatThePushNames() throws Exception {
        Application app = StartApp.startApp("13987650021");
        click(app, RongCloudPushMessageReceiver.class, "{\"event\":\"system_live_open\",\"room_id\":\"10001\"}");
        Intent room = StartApp.nextStarted(app, BroadCastRoomActivity.class);
        assertEquals(10001L, room.getLongExtra("room_id", 0));

        click(app, RongCloudPushMessageReceiver.class, "{\"event\":\"system_message\"}");
        assertEquals(100L, StartApp.nextStarted(app, ConversationActivity.class).getLongExtra("from_user_id", 0));

        click(app, RongCloudPushMessageReceiver.class,
                "{\"event\":\"system_linkurl\",\"title\":\"活动\",\"link_url\":\"https://h5.portal.example/act\"}");
        // the main page, and the link's page over it (the host hands out the latest start first)
        assertEquals("https://h5.portal.example/act", StartApp.nextStarted(app, BannerActivity.class).getStringExtra("click_url"));
        StartApp.nextStarted(app, MainActivity.class);

        // an app link: the pay page, through the manifest's link filter
        click(app, RongCloudPushMessageReceiver.class, "{\"event\":\"system_linkurl\",\"link_url\":\"mmshow-pay://pay\"}");
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        StartApp.nextStarted(app, MainActivity.class);

        // the PP channel's receiver hands the push to the entry page with what it names
        click(app, SealNotificationReceiver.class, "{\"type\":\"chat\",\"body\":\"10002\"}");
        Intent entry = StartApp.nextStarted(app, EntryActivity.class);
        assertEquals("chat", entry.getStringExtra("from"));
        assertEquals("10002", entry.getStringExtra("data"));

        // the Huawei channel starts the main page with the push's data as its "appData" extra
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(MainActivity.DELAY_INIT_AFTER_SPLASH_COMPLETE, false)
                .putExtra("appData", "{\"event\":\"system_live_open\",\"room_id\":\"10001\"}")).setup();
        // the page reads it once the main thread's queue is idle: the sockets' and requests' answers come in between
        Intent pushed = null;
        for (int i = 0; i < 30 && pushed == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pushed = nextStartedOf(app, BroadCastRoomActivity.class);
        }
        assertEquals(10001L, pushed.getLongExtra("room_id", 0));

        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main page opened itself
        }
        // the system installs the partner game and announces it to the manifest's receiver (a new instance of the
        // class the manifest routes the broadcast to gets onReceive, as the host does)
        String game = GameGridListActivity.PACKAGE_NAME;
        ComponentName launcher = new ComponentName(game, game + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + game));
        ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(added, 0).get(0);
        String token = UserUtils.getTokenKey(); // or the one a refresh on the way brings
        Class.forName(receiver.activityInfo.name).asSubclass(BroadcastReceiver.class).getDeclaredConstructor().newInstance()
                .onReceive(app, added);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        assertEquals(UserUtils.getUserId(), started.getLongExtra("uid", 0));
        assertTrue(started.getStringExtra("token"), token.equals(started.getStringExtra("token"))
                || UserUtils.getTokenKey().equals(started.getStringExtra("token")));
        assertEquals(UserUtils.getUserInfoResult().getData().getNickName(), started.getStringExtra("nickname"));

        // logged out, a room push opens the main page with the room for later
        UserUtils.logout();
        click(app, RongCloudPushMessageReceiver.class, "{\"event\":\"system_live_open\",\"room_id\":\"10001\"}");
        Intent later = shadowOf(app).getNextStartedActivity();
        while (later != null && !MainActivity.class.getName().equals(later.getComponent().getClassName())) {
            later = shadowOf(app).getNextStartedActivity(); // the login page the logout itself opens
        }
        assertEquals(10001L, later.getLongExtra("room_id", 0));
    }

    /** A star the user follows goes live (his own phone's requests): the push reaches the main page, which posts it */
    @Test
    public void aFollowedStarGoingLiveIsPushedToTheMainPage() throws Exception {
        String star = HomeListsTest.goLive("13987650025");
        String[] starUser = LiveRoomTest.otherUser("13987650025");
        LiveRoomTest.get("https://api.backend.example/live/off/" + star + "/" + star);
        Application app = StartApp.startApp("13987650026");
        HomeListsTest.follow(Long.parseLong(star));
        assertTrue(LiveRoomTest.following().contains("\"xy_star_id\":" + star));
        LiveRoomTest.get("https://api.backend.example/live/on/" + starUser[0] + "/" + star);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        for (int i = 0; i < 30 && notifications.getNotification(100) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Notification posted = notifications.getNotification(100);
        LiveRoomTest.get("https://api.backend.example/live/off/" + star + "/" + star); // the home lists as before
        assertEquals("主播开播啦", shadowOf(posted).getContentTitle().toString());
        assertEquals("你关注的用户0025开播了，快来看看吧", shadowOf(posted).getContentText().toString());
        Intent room = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(BroadCastRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(Long.parseLong(star), room.getLongExtra("room_id", 0));
    }

    /**
     * The binder pool: the tools process's service binds the main side's service; each side's binder, asked for by its
     * code, answers the other side's calls
     */
    @Test
    public void theBinderPoolAnswersCallsBetweenTheTwoSides() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.bindServices(app);
        Robolectric.buildService(ToolsPreloadingervice.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RemoteBinderPool pool = RemoteBinderPool.getInstance(app);

        IMainAidlInterface main = IMainAidlInterface.Stub.asInterface(pool.queryBinder(RemoteBinderPool.BINDER_CODE_MAIN));
        assertEquals(String.valueOf(UserUtils.getUserId()), main.getInfo()); // the main side's user
        Map<IssueKey, Object> heard = new HashMap<>();
        OnDataChangeObserver observer = heard::put;
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_GANME_PAGE, observer)
                .addObserver(IssueKey.ISSUE_MULTI_PK_ENTER_ROOM, observer);
        Bundle bundle = new Bundle();
        bundle.putSerializable("issuekey_key", IssueKey.ISSUE_CLOSE_GANME_PAGE);
        main.sendBundle(bundle);

        IToolsAidlInterface tools = IToolsAidlInterface.Stub.asInterface(pool.queryBinder(RemoteBinderPool.BINDER_CODE_TOOLS));
        tools.setDelay(10001L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(heard.containsKey(IssueKey.ISSUE_CLOSE_GANME_PAGE));
        assertEquals(10001L, heard.get(IssueKey.ISSUE_MULTI_PK_ENTER_ROOM));
        DataChangeNotification.getInstance().removeObserver(observer);
    }

    /**
     * The binder pool's heartbeat binder: its countdown ticks on a thread of its own while the heartbeat runs; a cancel
     * ends that thread, and the next request starts the heartbeat on a new one
     */
    @Test
    public void theHeartbeatsThreadEndsWithItsCancel() throws Exception {
        MainActivityTest.logIn("13900000833");
        Application app = RuntimeEnvironment.getApplication();
        StartApp.bindServices(app);
        Robolectric.buildService(ToolsPreloadingervice.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        INetQequestInterface net = INetQequestInterface.Stub.asInterface(
                RemoteBinderPool.getInstance(app).queryBinder(RemoteBinderPool.BINDER_CODE_NET));
        long before = workerThreads(0);
        net.create();
        net.request("10001", UserUtils.getTokenKey());
        net.cancel();
        assertEquals(before, workerThreads(before));
        net.request("10001", UserUtils.getTokenKey());
        assertEquals(before + 1, workerThreads(before + 1));
        net.cancel();
    }

    /**
     * An update the stand-in publishes: the update check shows the dialog, its button starts the download service,
     * which downloads the release's file from the stand-in, shows its progress and hands the file to the installer
     */
    @Test
    public void anUpdateIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        HttpURLConnection publish = (HttpURLConnection) new URL("https://cryolite.backend.example/__dev/app/release").openConnection();
        publish.setRequestMethod("PUT");
        publish.setDoOutput(true);
        publish.setRequestProperty("Content-Type", "application/json");
        publish.getOutputStream().write("{\"version_code\":901,\"title\":\"新版本上线\",\"items\":[\"修复问题\"],\"force_update\":true,\"closeable\":false}"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(200, publish.getResponseCode());
        Application app = RuntimeEnvironment.getApplication();
        ShowConfig.init(app); // as the app's start does: an earlier test of this JVM left its own app's directories
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();

        VersionUtils.INSTANCE.checkUpdate(page, false, true, null); // the main page's update check
        Dialog dialog = null;
        for (int i = 0; i < 30 && !(dialog instanceof MemeUpdateDialog); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            dialog = ShadowDialog.getLatestDialog();
        }
        assertEquals("新版本上线", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        dialog.findViewById(R.id.tvUpdate).performClick();
        Intent download = shadowOf(page).getNextStartedService();
        assertEquals(MemeUpdateDialog.ApkUpdateSerVice.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(MemeUpdateDialog.ApkUpdateSerVice.class, download).create().startCommand(0, 1);

        Intent install = null;
        for (int i = 0; i < 50 && install == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("正在更新 100%", ((TextView) dialog.findViewById(R.id.tvUpdateProgress)).getText().toString());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("welnotix_901.apk", install.getData().getLastPathSegment());
        assertEquals("release 901\n", new String(Files.readAllBytes(Paths.get(VersionUtils.INSTANCE.getApkPath("901"))),
                StandardCharsets.UTF_8));
    }

    /** A lost connection reaches the PP fate page through the system's network callback: the page says so */
    @Test
    public void aLostConnectionIsToldToThePPPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetConnectStatusManager.INSTANCE.initNet(); // as the app's background init at start does
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        CommonWebActivity.Companion.open(main, PPConstant.fateActUrl + "?from=new", H5Type.LOT_MATCHING);
        Robolectric.buildActivity(CommonWebActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivity.getActiveNetwork();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(network); // the system's report of the lost network
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("网络连接已断开", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The network back during a PP call: the call screen has the room socket checked (CHECK_WEB_SOCKET_STATUS); the
     * call's chat socket, gone with the network, connects again to the call's room
     */
    @Test
    public void theNetworkBackReconnectsThePPCallsSocket() throws Exception {
        MainActivityTest.logIn("13987650024");
        Application app = RuntimeEnvironment.getApplication();
        NetConnectStatusManager.INSTANCE.initNet(); // as the app's background init at start does
        long callRoom = 10002L;
        String viewers = "https://api.backend.example/public/room_viewer/" + callRoom;
        String me = "\"_id\":" + UserUtils.getUserId();
        // the call's chat socket, as the call's fragment connects it once the call's stream is pushed
        CommandCenter.getInstance().execute(new Command(CommandID.CONNECT_SOCKET, callRoom, false, new StarRoomInfo.RoomExtraInfo()));
        Robolectric.buildActivity(PPLiveActivity.class, new Intent(app, PPLiveActivity.class)
                .putExtra("EXTRA_INVITE_ID", 10001L).putExtra("EXTRA_USER_ACTIVE", true)).setup();
        assertTrue(listed(viewers, me, true));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivity.getActiveNetwork();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(network); // the system's report of the lost network
        }
        CommandCenter.getInstance().execute(new Command(CommandID.DISCONNECT_SOCKET)); // the socket gone with it
        assertFalse(listed(viewers, me, false));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network); // and of the network back
        }
        assertTrue(listed(viewers, me, true));
    }

    /**
     * The game socket, started by its command for a room, connects to the stand-in's socket server at the address the
     * app reads; what reaches the room (a gift a viewer sends there) comes through it as the room's issue
     */
    @Test
    public void theGameSocketBringsTheRoomsMessages() throws Exception {
        MainActivityTest.logIn("13800000003"); // the seeded viewer with coins
        Map<IssueKey, Object> heard = new HashMap<>();
        OnDataChangeObserver observer = heard::put;
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY, observer);
        CommandCenter.getInstance().execute(new Command(CommandID.CONNECT_GAME_SOCKET, 10001L));
        Thread.sleep(1500); // the socket's handshake
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertTrue(LiveRoomTest.get("https://api.backend.example/room/send_gift/" + UserUtils.getTokenKey() + "/10001/2?count=1")
                .contains("\"code\":1"));
        for (int i = 0; i < 20 && heard.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Message.SendGiftModel gift = (Message.SendGiftModel) heard.get(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY);
        assertEquals("玫瑰", gift.getData().getGift().getName());
        assertEquals("用户0003", gift.getData().getFrom().getNickName());
        CommandCenter.getInstance().execute(new Command(CommandID.DISCONNECT_GAME_SOCKET));
        DataChangeNotification.getInstance().removeObserver(observer);
    }

    /** The threads countdown workers run of their own, counted again for up to two seconds until there are as many as expected */
    private static long workerThreads(long expected) throws InterruptedException {
        long count = -1;
        for (int i = 0; i < 20 && count != expected; i++) {
            Thread.sleep(i == 0 ? 0 : 100);
            count = Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                    .anyMatch(frame -> frame.getClassName().startsWith(CountDownWorker.class.getName() + "$"))).count();
        }
        return count;
    }

    /** Whether the stand-in's answer holds the text, asked again for up to two seconds until it is as expected */
    private static boolean listed(String url, String text, boolean expected) throws Exception {
        for (int i = 0; i < 20 && LiveRoomTest.get(url).contains(text) != expected; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return LiveRoomTest.get(url).contains(text);
    }

    /** The activities started since, latest first, up to the one of the expected class (null: none started) */
    private static Intent nextStartedOf(Application app, Class<?> expected) {
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(expected.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * The push SDK's broadcast for a tapped notification carrying the given push data, delivered as the host does to
     * the manifest's receiver: a new instance of its class gets onReceive
     */
    private static void click(Application app, Class<? extends BroadcastReceiver> receiver, String pushData)
            throws Exception {
        Parcel parcel = Parcel.obtain();
        ParcelUtils.writeToParcel(parcel, "通知");
        ParcelUtils.writeToParcel(parcel, "内容");
        ParcelUtils.writeToParcel(parcel, pushData);
        ParcelUtils.writeToParcel(parcel, "");
        parcel.setDataPosition(0);
        PushNotificationMessage message = new PushNotificationMessage(parcel);
        receiver.getDeclaredConstructor().newInstance().onReceive(app, new Intent(PushMessageReceiver.ACTION_MESSAGE_CLICKED)
                .setComponent(new ComponentName(app, receiver))
                .putExtra("pushType", "RONG")
                .putExtra("message", message));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
