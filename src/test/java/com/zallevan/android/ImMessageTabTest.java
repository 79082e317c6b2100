package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.activity.im.ImConversationActivity;
import com.welnotix.android.activity.friend.FriendApplyActivity;
import com.welnotix.android.activity.friend.FriendApplyDetailsActivity;
import com.welnotix.android.activity.friend.FriendsListActivity;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.abatis.AppDataManager;
import com.welnotix.android.framework.support.im.ImHelper;
import com.welnotix.android.framework.utils.UserUtils;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.zallevan.android.ImChatTest.*;

/**
 * The message tab with a message from a friend, played over HTTPS through the stand-in's IM server: the in-app
 * notice, the tab's row with its unread count, cleared on opening.
 * A class of its own: it starts MainActivity, whose pages stay registered for the JVM's later tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImMessageTabTest {

    @After
    public void tearDown() {
        ImChatTest.tearDownMain();
    }

    /**
     * A message from a friend: the in-app notice; the message tab lists it with its unread count; opening it
     * clears the count
     */
    @Test
    public void chatFromFriendNotifiesAndShowsInMessageTabUntilOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivityTest.logIn("13911110001");
        long me = UserUtils.getUserId();
        Other other = Other.logIn("13911110002");
        other.call("GET", "https://api.backend.example/friend/apply?id1=" + me, null);
        Other.as(UserUtils.getTokenKey()).call("GET", "https://api.backend.example/friend/agree?id1=" + other.id, null);
        MainActivity main = startMain(app);
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FRIEND_LIST));
        waitUntil(() -> com.welnotix.android.framework.storage.cache.Cache.findFriendById(other.id) != null);
        other.send(me, "你好，我是B");
        waitUntil(() -> AppDataManager.getInstance(app).queryConversation(me, other.id) != null);
        // the in-app notice for a message from someone not in the open chat
        assertTrue(findView(main.getWindow().getDecorView(), AppNotificationView.class) != null);
        // and the notification that opens the conversation
        org.robolectric.shadows.ShadowNotificationManager notifications = shadowOf(
                (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
        waitUntil(() -> notifications.getNotification(1052689) != null);
        android.app.Notification posted = notifications.getNotification(1052689);
        assertEquals("你好，我是B", shadowOf(posted).getContentText().toString());
        Intent fromNotification = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ConversationActivity.class.getName(), fromNotification.getComponent().getClassName());
        assertEquals(other.id, fromNotification.getLongExtra("from_user_id", 0));

        TabLayout tabs = main.findViewById(R.id.sliding_tab);
        tabs.getTabAt(2).view.performClick();
        idle();
        TextView text = findText(main.getWindow().getDecorView(), "你好，我是B");
        assertNotNull(text);
        assertNotNull(findText((View) text.getParent(), "1"));
        assertEquals(1, other.unreadOf(UserUtils.getTokenKey()));
        StartApp.save(main, "im-message-tab", main.getWindow().getDecorView());

        tapRow(text);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        idle();
        waitUntil(() -> other.unreadOf(UserUtils.getTokenKey()) == 0);
        assertEquals(0, AppDataManager.getInstance(app).queryUnreadCount(me, other.id));

        // the in-app notice's tap: the kit's conversation link opens the IM chat screen on the other user
        shadowOf(app).clearNextStartedActivities();
        findView(main.getWindow().getDecorView(), AppNotificationView.class).findViewById(R.id.root).performClick();
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(ImConversationActivity.class.getName(), app.getPackageManager().resolveActivity(notice, 0).activityInfo.name);
        ImConversationActivity chatScreen = Robolectric.buildActivity(ImConversationActivity.class, notice).setup().get();
        idle();
        assertEquals(String.valueOf(other.id), notice.getData().getQueryParameter("targetId"));
        assertNotNull(findText(chatScreen.findViewById(R.id.layoutTitlle), other.name));
    }

    /** The tab's own rows: [运营消息] opens the operation messages, 参与有礼 the 活动福利 page; each tap clears its unread */
    @Test
    public void operationAndActivityRowsOpenTheirPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivityTest.logIn("13911110020");
        long me = UserUtils.getUserId();
        MainActivity main = startMain(app);
        ((TabLayout) main.findViewById(R.id.sliding_tab)).getTabAt(2).view.performClick();
        idle();
        String operation = app.getString(R.string.im_systemoperation_default_hint);
        tapRow(findText(main.getWindow().getDecorView(), operation));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<ConversationActivity> chat =
                Robolectric.buildActivity(ConversationActivity.class, open).setup();
        ConversationActivity messages = chat.get();
        waitUntil(() -> findText(messages.findViewById(R.id.recycler_view), operation) != null);
        assertEquals(app.getString(R.string.operation_message), ((TextView) messages.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(0, AppDataManager.getInstance(app).queryUnreadCount(me, 9));
        messages.onBackPressed(); // its IM listener and open chat go with it
        chat.pause().stop().destroy();

        tapRow(findText(main.getWindow().getDecorView(), "参与有礼"));
        Intent welfare = shadowOf(app).getNextStartedActivity();
        assertEquals(com.welnotix.android.activity.HomePublicActivity.class.getName(), welfare.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<com.welnotix.android.activity.HomePublicActivity> welfarePage =
                Robolectric.buildActivity(com.welnotix.android.activity.HomePublicActivity.class, welfare).setup();
        androidx.fragment.app.FragmentActivity page = welfarePage.get();
        idle();
        // the user pulls the list
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) page.getSupportFragmentManager()
                .findFragmentById(R.id.id_currency_content)).onRefresh();
        waitUntil(() -> findText(page.getWindow().getDecorView(), "新人礼包") != null);
        StartApp.save(page, "im-activity-messages", page.getWindow().getDecorView());
        assertEquals(0, AppDataManager.getInstance(app).queryUnreadCount(me, 10));
        page.finish();
        welfarePage.pause().stop().destroy();
    }

    /**
     * The friend chat's menu on a star (seeded 用户0002, a room of his own): 关注 lands in the stand-in, and his reply
     * shows in the message tab, open; 拉黑 asks first, then blacklists him
     */
    @Test
    public void followFromTheChatMenuThenHisReplyShowsInTheMessageTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivityTest.logIn("13911110018");
        long me = UserUtils.getUserId();
        Other star = Other.logIn("13800000002");
        MainActivity main = startMain(app);
        ((TabLayout) main.findViewById(R.id.sliding_tab)).getTabAt(2).view.performClick();
        ConversationActivity chat = openConversation(star);
        ((EditText) chat.findViewById(R.id.et_group_input)).setText("主播好");
        chat.findViewById(R.id.A065b005).performClick();
        waitUntil(() -> "主播好".equals(star.lastText()));
        chat.findViewById(R.id.tvSetting).performClick();
        FamilyTest.pickMenu(app, "关注");
        waitUntil(() -> {
            try {
                return LiveRoomTest.following().contains("\"xy_star_id\":" + star.id);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        chat.findViewById(R.id.tvBack).performClick(); // his reply goes to the message tab once the chat is left
        chat.finish(); // as 返回 ends on a phone (Robolectric's back leaves the chat open, its chat target set)
        star.send(me, "谢谢关注");
        // the message tab refreshes its list with the follow list's rooms (their finance) and shows his reply
        View messages = (View) main.findViewById(R.id.A049b001).getParent().getParent(); // the tab's page, not the in-app notice
        waitUntil(() -> findText(messages, "谢谢关注") != null);
        assertTrue(LiveRoomTest.following().contains("\"finance\""));

        ConversationActivity again = openConversation(star);
        again.findViewById(R.id.tvSetting).performClick();
        FamilyTest.pickMenu(app, "拉黑");
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(findText(confirm.getWindow().getDecorView(), app.getString(R.string.im_apply_add_black_title)));
        StartApp.saveShown(again, "im-add-black", confirm);
        confirm.findViewById(R.id.tvConfirm).performClick();
        waitUntil(again::isFinishing);
        JsonObject blacklist = Other.as(UserUtils.getTokenKey()).call("GET", "https://api.backend.example/friend/blacklist?page=1&size=50", null);
        assertEquals(star.id, blacklist.getAsJsonObject("data").getAsJsonArray("users").get(0).getAsJsonObject().get("_id").getAsLong());
    }

}
