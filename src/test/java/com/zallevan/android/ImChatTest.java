package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.activity.friend.FriendApplyActivity;
import com.welnotix.android.activity.friend.FriendApplyDetailsActivity;
import com.welnotix.android.activity.friend.FriendApplySettingActivity;
import com.welnotix.android.activity.friend.FriendsListActivity;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.abatis.AppDataManager;
import com.welnotix.android.framework.support.im.ImHelper;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.utils.EmotionLoader;
import com.welnotix.android.widget.expression.ExpressionGridView;
import com.welnotix.android.widget.AppNotificationView;
import com.google.android.material.tabs.TabLayout;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import pl.droidsonroids.gif.GifSpan;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * IM and chat as a new user meets them, against the backend stand-in's IM server: the other user is played
 * over HTTPS with a token of their own (SMS login), sending through the IM server as the app's IM client does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImChatTest {

    /** The main page of the test, closed after it (its pages would otherwise hear the next test's login) */
    static org.robolectric.android.controller.ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        tearDownMain();
    }

    static void tearDownMain() {
        ImHelper.INSTANCE.logout2();
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
    }

    /** A typed text shows and reaches the other user's conversation; an empty one is not sent */
    @Test
    public void conversationSendsTextAndEmptyIsNotSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivityTest.logIn("13911110003");
        Other other = Other.logIn("13911110004");
        ConversationActivity chat = openConversation(other);

        chat.findViewById(R.id.A065b005).performClick();
        idle();
        assertEquals("发送信息不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) chat.findViewById(R.id.et_group_input)).setText("晚上好");
        chat.findViewById(R.id.A065b005).performClick();
        waitUntil(() -> other.conversations().size() == 1);
        JsonObject conversation = other.conversations().get(0).getAsJsonObject();
        assertEquals(String.valueOf(UserUtils.getUserId()), conversation.get("sender_id").getAsString());
        assertTrue(conversation.get("content").getAsString().contains("晚上好"));
        assertEquals(1, conversation.get("unread").getAsInt());
        // the sent text and the other's answer show as rows of the message list
        other.send(UserUtils.getUserId(), "你也好");
        waitUntil(() -> findText(chat.findViewById(R.id.recycler_view), "你也好") != null);
        StartApp.save(chat, "im-conversation", chat.getWindow().getDecorView());
        assertNotNull(findText(chat.findViewById(R.id.recycler_view), "晚上好"));
    }

    /**
     * Friend requests: one accepted from the request list's row, one refused on its details page and then blacklisted;
     * the states land in the stand-in and the friends list shows the new friend
     */
    @Test
    public void friendRequestsAcceptedAndRefusedAndFriendsListFollows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivityTest.logIn("13911110005");
        long me = UserUtils.getUserId();
        Other b = Other.logIn("13911110006");
        Other c = Other.logIn("13911110007");
        b.call("GET", "https://api.backend.example/friend/apply?id1=" + me + "&content=" + URLEncoder.encode("我是B", "UTF-8"), null);
        c.call("GET", "https://api.backend.example/friend/apply?id1=" + me + "&content=" + URLEncoder.encode("我是C", "UTF-8"), null);

        FriendApplyActivity list = Robolectric.buildActivity(FriendApplyActivity.class).setup().get();
        waitUntil(() -> findText(list.getWindow().getDecorView(), "我是B") != null);
        View bRow = findText(list.getWindow().getDecorView(), "我是B");
        while (!(bRow.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            bRow = (View) bRow.getParent();
        }
        findText(bRow, "接受").performClick();
        waitUntil(() -> app.getString(R.string.im_apply_approved_hint).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(me, b.friends().get(0).getAsJsonObject().get("_id").getAsLong());

        tapRow(findText(list.getWindow().getDecorView(), "我是C"));
        Intent details = shadowOf(app).getNextStartedActivity();
        FriendApplyDetailsActivity detailsPage = Robolectric.buildActivity(FriendApplyDetailsActivity.class, details).setup().get();
        detailsPage.findViewById(R.id.btn_refuse_friend_apply_details).performClick();
        waitUntil(detailsPage::isFinishing);
        assertEquals(app.getString(R.string.im_apply_refused_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(0, c.friends().size());
        JsonObject applies = Other.as(UserUtils.getTokenKey()).call("GET", "https://api.backend.example/friend/apply_list?page=1&size=50", null);
        for (JsonElement a : applies.getAsJsonArray("data")) {
            assertEquals(a.getAsJsonObject().get("uid").getAsLong() == b.id ? 2 : 3, a.getAsJsonObject().get("status").getAsInt());
        }

        // the refused one blacklisted from its details: in the stand-in's blacklist, the request gone
        tapRow(findText(list.getWindow().getDecorView(), "我是C"));
        FriendApplyDetailsActivity again = Robolectric.buildActivity(FriendApplyDetailsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        again.findViewById(R.id.id_friend_apply_add_black).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_standard_dialog_confirm).performClick();
        waitUntil(again::isFinishing);
        assertEquals(app.getString(R.string.add_friend_to_black_list_success), ShadowToast.getTextOfLatestToast());
        JsonObject blacklist = Other.as(UserUtils.getTokenKey()).call("GET", "https://api.backend.example/friend/blacklist?page=1&size=50", null);
        assertEquals(c.id, blacklist.getAsJsonObject("data").getAsJsonArray("users").get(0).getAsJsonObject().get("_id").getAsLong());
        waitUntil(() -> Other.as(UserUtils.getTokenKey()).call("GET", "https://api.backend.example/friend/apply_list?page=1&size=50", null)
                .getAsJsonArray("data").size() == 1);

        FriendsListActivity friends = Robolectric.buildActivity(FriendsListActivity.class).setup().get();
        waitUntil(() -> findText(friends.getWindow().getDecorView(), b.name) != null);
        assertTrue(findText(friends.getWindow().getDecorView(), c.name) == null);
        // its search box on screen above the list, filtering it
        EditText search = friends.findViewById(R.id.editSearch);
        assertTrue(search.isShown() && search.getHeight() > 0 && search.getBottom() <= friends.findViewById(R.id.id_friend_list_view).getTop());
        search.setText("无此人");
        idle();
        assertTrue(findText(friends.getWindow().getDecorView(), b.name) == null);
        StartApp.save(friends, "im-friends-search", friends.getWindow().getDecorView());

        // a request the user makes (the chat menu's and the user card's ADD_FRIEND) reaches the other's request list
        CommandCenter.getInstance().execute(new Command(CommandID.ADD_FRIEND, c.id, ""));
        waitUntil(() -> c.call("GET", "https://api.backend.example/friend/apply_list?page=1&size=50", null)
                .getAsJsonArray("data").size() == 1);
    }

    /** 新朋友 › 设置 › 拒绝所有好友申请 on: another user's 加好友 from the chat menu is refused and listed nowhere */
    @Test
    public void refuseAllFriendRequestsKeepsRequestsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivityTest.logIn("13911110025");
        Other b = Other.as(UserUtils.getTokenKey());
        b.id = UserUtils.getUserId();
        FriendApplyActivity list = Robolectric.buildActivity(FriendApplyActivity.class).setup().get();
        list.findViewById(R.id.tvSetting).performClick();
        FriendApplySettingActivity setting = Robolectric.buildActivity(FriendApplySettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        setting.findViewById(R.id.switchRefuseApply).performClick();
        waitUntil(() -> b.call("GET", "https://api.backend.example/friend/setting_status", null).get("status").getAsInt() == 1);

        MainActivityTest.logIn("13911110026");
        ConversationActivity chat = openConversation(b);
        ShadowToast.reset();
        chat.findViewById(R.id.tvSetting).performClick(); // opens the chat menu
        FamilyTest.pickMenu(app, "加好友");
        StartApp.run(3);
        assertEquals(0, ShadowToast.shownToastCount()); // UserSystemModule.addFriend only logs a refusal
        assertEquals(0, b.call("GET", "https://api.backend.example/friend/apply_list?page=1&size=50", null).getAsJsonArray("data").size());
    }

    /** The support console (LogUploadFragment, nothing adds it): binds a user, sends the online check over IM, shows the reply */
    @Test
    public void logUploadSendsCommandAndShowsReply() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivityTest.logIn("13911110008");
        Other other = Other.logIn("13911110009");
        connectIm(app);
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        com.welnotix.android.fragment.LogUploadFragment console = new com.welnotix.android.fragment.LogUploadFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, console).commitNow();
        ((EditText) host.findViewById(R.id.editUserId)).setText(String.valueOf(other.id));
        host.findViewById(R.id.tvAdd).performClick();
        View log = console.getView().findViewById(R.id.llContent);
        waitUntil(() -> textsOf(log).contains("用户绑定成功"));
        assertTrue(textsOf(log).contains(other.name));

        host.findViewById(R.id.tvCheckOnlin).performClick();
        waitUntil(() -> other.conversations().size() == 1);
        JsonObject command = other.conversations().get(0).getAsJsonObject();
        assertEquals("RC:CmdMsg", command.get("object_name").getAsString());
        assertTrue(command.get("content").getAsString().contains("cmd_online_check"));
        JsonObject reply = new JsonObject();
        reply.addProperty("name", "cmd_online");
        reply.addProperty("data", "版本 1.0");
        other.call("POST", "https://im.example/im/send", "conversation_type=PRIVATE&target_id=" + UserUtils.getUserId()
                + "&object_name=RC:CmdMsg&content=" + URLEncoder.encode(reply.toString(), "UTF-8"));
        waitUntil(() -> textsOf(log).contains("当前用户在线，可以执行指令...\n版本 1.0"));
    }

    /** The support console's Add with a patch link in the field: no lookup, the console asks for a user id */
    @Test
    public void logUploadAddWithALinkAsksForAUserId() throws Exception {
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        com.welnotix.android.fragment.LogUploadFragment console = new com.welnotix.android.fragment.LogUploadFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, console).commitNow();
        ((EditText) host.findViewById(R.id.editUserId)).setText("https://patch.example/patch_1.zip");
        host.findViewById(R.id.tvAdd).performClick();
        assertTrue(textsOf(console.getView().findViewById(R.id.llContent)).contains("请输入用户id"));
    }

    /**
     * The chat screen's renderers (CustomConversationFragment, opened on the IM link as the kit opens it): a task and
     * a room message from the other show through their providers; the task's tap opens its web page, the room
     * message's tap the room it names, the other's portrait their user card
     */
    @Test
    public void customMessagesShowAndTheirTapsOpenWhatTheyName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivityTest.logIn("13911110010");
        long me = UserUtils.getUserId();
        Other other = Other.logIn("13911110011");
        connectIm(app);
        Activity host = openChatScreen(other);
        JsonObject task = new JsonObject();
        task.addProperty("title", "每日任务");
        task.addProperty("text", "完成三次私聊");
        task.addProperty("url", "https://h5.partner.example/app/task");
        task.addProperty("url_text", "去完成");
        other.send(me, "cus:MemeTaskMessage", task);
        JsonObject action = new JsonObject();
        action.addProperty("action", "room");
        action.addProperty("url", String.valueOf(other.id));
        action.addProperty("title", "来看我的直播");
        action.addProperty("text", "我开播了");
        other.send(me, "cus:MemeActionMessage", action);
        View list = host.findViewById(R.id.rc_list);
        waitUntil(() -> findText(list, "每日任务") != null && findText(list, "来看我的直播") != null);
        StartApp.save(host, "im-custom-messages", host.getWindow().getDecorView());

        shadowOf(app).clearNextStartedActivities();
        tapRow(findText(list, "每日任务"));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(com.welnotix.android.activity.BannerActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h5.partner.example/app/task", web.getStringExtra("click_url"));
        tapRow(findText(list, "来看我的直播"));
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals(com.welnotix.android.activity.mobile.room.BroadCastRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(other.id, room.getLongExtra("room_id", 0));

        View row = findText(list, "每日任务");
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        ((io.rong.imkit.widget.adapter.MessageListAdapter.ViewHolder) row.getTag()).leftIconView.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof com.welnotix.android.widget.dialog.UserInfoDialogNew
                && textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(other.name));
    }

    /** The chat screen's menu: 举报 opens the report page on the other user */
    @Test
    public void chatScreenMenuReportsTheOther() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivityTest.logIn("13911110012");
        Other other = Other.logIn("13911110013");
        connectIm(app);
        Activity host = openChatScreen(other);
        shadowOf(app).clearNextStartedActivities();
        host.findViewById(R.id.tvMore).performClick();
        idle();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报").performClick();
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(com.welnotix.android.activity.AccuseActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(other.id, report.getLongExtra("star_id", 0));
    }

    /** A text sent without network shows failed; the row's resend mark sends it once the network is back */
    @Test
    public void failedTextIsResent() throws Exception {
        MainActivityTest.logIn("13911110014");
        Other other = Other.logIn("13911110015");
        ConversationActivity chat = openConversation(other);
        Application app = RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try { // the first send of a run asks the server's time first
            ((EditText) chat.findViewById(R.id.et_group_input)).setText("在吗");
            chat.findViewById(R.id.A065b005).performClick();
            waitUntil(() -> findText(chat.findViewById(R.id.recycler_view), "!") != null);
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
        assertEquals(app.getString(R.string.fail_to_send_message), ShadowToast.getTextOfLatestToast());
        TextView failed = findText(chat.findViewById(R.id.recycler_view), "!");
        assertNotNull(findText(chat.findViewById(R.id.recycler_view), "在吗"));
        assertEquals(0, other.conversations().size());

        failed.performClick();
        waitUntil(() -> other.conversations().size() == 1);
        assertTrue(other.conversations().get(0).getAsJsonObject().get("content").getAsString().contains("在吗"));
        idle();
        assertTrue(findText(chat.findViewById(R.id.recycler_view), "!") == null);
    }

    /**
     * The chat screen's bind-phone bar: hidden for an SMS user; a password user without a phone sees it, and its tap
     * asks to verify and opens the verify page
     */
    @Test
    public void bindPhoneBarShowsOnlyWithoutAPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebPagesTest.trackActivities(); // the verify page opens from the current page
        MainActivityTest.logIn("13911110016");
        Other other = Other.logIn("13911110017");
        assertEquals(View.GONE, openChatScreen(other).findViewById(R.id.viewBind).getVisibility());

        CommandCenter.getInstance().execute(new Command(CommandID.LOGIN, "s5eim", "Abcd1234"));
        waitUntil(() -> UserUtils.getUserInfoResult() != null && UserUtils.getUserInfoResult().getData() != null
                && UserUtils.getUserInfoResult().getData().getDetailInfo() != null
                && UserUtils.getUserInfoResult().getData().getDetailInfo().getMobile() == null);
        Activity chat = openChatScreen(other);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.viewBind).getVisibility());
        shadowOf(app).clearNextStartedActivities();
        chat.findViewById(R.id.viewBind).performClick();
        idle();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即验证").performClick();
        idle();
        assertEquals(com.welnotix.android.fragment.login.QuickVerifySmsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A chat closed and opened again shows what was said in it before */
    @Test
    public void aReopenedChatShowsItsHistory() throws Exception {
        MainActivityTest.logIn("13911110023");
        Other other = Other.logIn("13911110024");
        connectIm(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                .putExtra("from_user_id", other.id).putExtra("from_user_name", other.name);
        org.robolectric.android.controller.ActivityController<ConversationActivity> first =
                Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        other.send(UserUtils.getUserId(), "上次说的话");
        waitUntil(() -> findText(first.get().findViewById(R.id.recycler_view), "上次说的话") != null);
        first.get().onBackPressed();
        first.pause().stop().destroy();
        ConversationActivity again = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        waitUntil(() -> findText(again.findViewById(R.id.recycler_view), "上次说的话") != null);
    }

    /** 语音: a clip held over 2 s is uploaded and sent as its .aac address; its row shows ♪ and its length, and plays on a tap */
    @Test
    public void voiceClipIsSentAsAClipAndPlaysOnATap() throws Exception {
        MainActivityTest.logIn("13911110019");
        Other other = Other.logIn("13911110020");
        ConversationActivity chat = openConversation(other);
        chat.findViewById(R.id.img_group_voice).performClick();
        View record = chat.findViewById(R.id.btn_group_record);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(2100); // a clip under 2 s is too short
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        waitUntil(() -> other.conversations().size() == 1);
        assertTrue(other.lastText().matches("https://img\\.example/upload/\\d+/\\d+\\.aac"));
        View list = chat.findViewById(R.id.recycler_view);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0)); // the device plays any clip
        findText(list, "♪ 3\"").performClick();
        waitUntil(() -> findText(list, "♪ 播放中 3\"") != null);
        StartApp.save(chat, "im-voice", chat.getWindow().getDecorView());
        chat.findViewById(R.id.img_group_text).performClick(); // back to typing: the voice toggle stays to come back
        assertTrue(chat.findViewById(R.id.layout_group_text_input).isShown() && chat.findViewById(R.id.img_group_voice).isShown());
    }

    /** An emoji from the chat's emoji panel goes as its code and shows as its picture */
    @Test
    public void emojiFromThePanelShowsAsItsPicture() throws Exception {
        MainActivityTest.logIn("13911110021");
        Other other = Other.logIn("13911110022");
        ConversationActivity chat = openConversation(other); // runs the deferred init, as the main page does first
        // which points the app's dirs at this test's app (they name the JVM's earlier test's app until then)
        waitUntil(() -> ShowConfig.getContext() == RuntimeEnvironment.getApplication());
        EmotionLoader.getInstance().load(); // as the main page does then
        waitUntil(EmotionLoader.getInstance()::isLoaded);
        chat.findViewById(R.id.img_group_expression).performClick();
        idle();
        ExpressionGridView emoji = LiveRoomTest.find(chat.findViewById(R.id.layout_group_expression), ExpressionGridView.class);
        emoji.performItemClick(emoji.getChildAt(0), 0, 0);
        chat.findViewById(R.id.A065b005).performClick();
        waitUntil(() -> other.conversations().size() == 1);
        assertEquals("/00", other.lastText());
        waitUntil(() -> findText(chat.findViewById(R.id.recycler_view), "/00") != null);
        TextView row = findText(chat.findViewById(R.id.recycler_view), "/00");
        assertEquals(1, ((android.text.Spanned) row.getText()).getSpans(0, row.length(), GifSpan.class).length);
        StartApp.save(chat, "im-emoji", chat.getWindow().getDecorView());
    }

    // ---------------------------------------------------------------- helpers

    /** The friend chat screen on the other user, as the friends list opens it, IM connected */
    static ConversationActivity openConversation(Other other) throws Exception {
        connectIm(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                .putExtra("from_user_id", other.id).putExtra("from_user_name", other.name);
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        idle();
        return chat;
    }

    /** The IM chat screen (CustomConversationFragment) on the link RongIM.startConversation opens */
    static Activity openChatScreen(Other other) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("rong://" + app.getPackageName()
                + "/conversation/private?targetId=" + other.id));
        Activity host = Robolectric.buildActivity(com.welnotix.android.activity.im.ImConversationActivity.class, intent).setup().get();
        idle();
        return host;
    }

    static String textsOf(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** What the main page does after login for IM: the deferred init (IM set up) and the IM connection */
    static void connectIm(Application app) throws Exception {
        Thread io = new Thread(() -> { // as MainActivity runs it, off the main thread
            com.welnotix.android.Application.application.startDeferredInit();
            ImHelper.INSTANCE.init();
        });
        io.start();
        for (int i = 0; i < 20 && io.isAlive(); i++) {
            Thread.sleep(100);
            idle();
        }
    }

    /** MainActivity as the login pages start it, its splash agreement accepted (as MainActivityTest) */
    static MainActivity startMain(Application app) throws Exception {
        for (int i = 0; i < 10; i++) { // the login's last answers (LOGIN_FINISHED) land before the main page exists
            Thread.sleep(100);
            idle();
        }
        StartApp.bindServices(app);
        Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.DELAY_INIT_AFTER_SPLASH_COMPLETE, false);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = main.get();
        idle();
        android.app.Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing() && agreement.findViewById(R.id.tvPositiveBut) != null) {
            agreement.findViewById(R.id.tvPositiveBut).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    static void tapRow(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    static void waitUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 60; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
            idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Another user, logged in by SMS over HTTPS, acting through the stand-in as their own app would */
    static class Other {
        long id;
        String name;
        String token;

        static Other logIn(String phone) throws Exception {
            Other o = new Other();
            o.callRaw("POST", "https://api.backend.example/sms/send_code", "mobile=" + phone);
            JsonObject login = o.callRaw("POST", "https://user.backend.example/oauth2/token",
                    "grant_type=sms_code&mobile=" + phone + "&sms_code=" + StartApp.issuedSmsCode(phone));
            o.token = login.get("access_token").getAsString();
            o.id = login.getAsJsonObject("data").get("_id").getAsLong();
            o.name = login.getAsJsonObject("data").get("nick_name").getAsString();
            return o;
        }

        /** A text message to the user through the IM server, with the sender's name as the IM client puts it */
        void send(long to, String text) {
            JsonObject content = new JsonObject();
            content.addProperty("content", text);
            send(to, "RC:TxtMsg", content);
        }

        /** A message of that type (its content's JSON) to the user through the IM server, with the sender's name */
        void send(long to, String objectName, JsonObject content) {
            JsonObject user = new JsonObject();
            user.addProperty("id", String.valueOf(id));
            user.addProperty("name", name);
            content.add("user", user);
            try {
                JsonObject answer = callRaw("POST", "https://im.example/im/send", "conversation_type=PRIVATE&target_id="
                        + to + "&object_name=" + objectName + "&content=" + URLEncoder.encode(content.toString(), "UTF-8"));
                assertEquals(1, answer.get("code").getAsInt());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        com.google.gson.JsonArray conversations() {
            return call("GET", "https://im.example/im/conversations", null).getAsJsonArray("conversations");
        }

        /** The text of the latest message to this user */
        String lastText() {
            return JsonParser.parseString(conversations().get(0).getAsJsonObject().get("content").getAsString()).getAsJsonObject()
                    .get("content").getAsString();
        }

        com.google.gson.JsonArray friends() {
            return call("GET", "https://api.backend.example/friend/list", null).getAsJsonObject("data").getAsJsonArray("users");
        }

        /** The IM server's unread count of the user of that token */
        int unreadOf(String userToken) {
            return as(userToken).call("GET", "https://im.example/im/unread", null).get("count").getAsInt();
        }

        /** Calls with the app user's token, as the app does */
        static Other as(String userToken) {
            Other user = new Other();
            user.token = userToken;
            return user;
        }

        JsonObject call(String method, String url, String form) {
            try {
                JsonObject o = callRaw(method, url, form);
                assertEquals(o.toString(), 1, o.get("code").getAsInt());
                return o;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        JsonObject callRaw(String method, String url, String form) throws Exception {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            if (token != null) {
                conn.setRequestProperty("access_token", token);
            }
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
    }

    /** 新朋友 asks a page of 50 requests: all 21 the stand-in holds for the user are listed, the oldest at the end */
    @Test
    public void friendRequestListShowsThePageSizeItAsks() throws Exception {
        MainActivityTest.logIn("13922220001");
        long me = UserUtils.getUserId();
        for (int i = 0; i < 21; i++) {
            Other.logIn(String.valueOf(13922220100L + i)).call("GET", "https://api.backend.example/friend/apply?id1=" + me
                    + "&content=" + URLEncoder.encode("申请" + i, "UTF-8"), null);
        }
        FriendApplyActivity list = Robolectric.buildActivity(FriendApplyActivity.class).setup().get();
        waitUntil(() -> findText(list.getWindow().getDecorView(), "申请20") != null);
        androidx.recyclerview.widget.RecyclerView rows =
                ((com.welnotix.android.widget.refresh.UltimateRecyclerView) list.findViewById(R.id.recycler_view)).getRecyclerView();
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        idle();
        assertNotNull("the oldest request is not listed", findText(list.getWindow().getDecorView(), "申请0"));
    }
}
