package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.mobile.room.view.GiftTrackLayout;
import com.welnotix.android.activity.mobile.room.view.RoomFeedMessageView;
import com.welnotix.android.adapter.BaseRoomAdapter;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.widget.dialog.PayLiveDialog;
import com.welnotix.android.widget.dialog.UserInfoDialogNew;
import com.welnotix.android.widget.dialog.RewardLimitDialog;
import com.welnotix.android.framework.utils.UserUtils;
import com.zallevan.android.adapter.XglHomeAdapter;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The live room, audience side (BroadCastRoomActivity): a logged-in user opens a room from a room card of the home
 * tab, as EnterRoomTest does, and watches, chats, sends gifts, opens user cards, follows the star and leaves. What
 * the user sees comes from the backend stand-in's state and its room socket.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveRoomTest {

    /** The test's main screens keep observing and polling their home pages: left open, they slow the next test's requests */
    @After
    public void closePages() {
        StartApp.closePages();
    }

    /** The room's jobs, each step on what the previous left */
    @Test
    @Config(qualifiers = "w360dp-h800dp") // the input's row and expressions on a phone's screen
    public void watchingARoom() throws Exception {
        ActivityController<BroadCastRoomActivity> roomController = openRoom("13800000003");
        Activity room = roomController.get();
        View decor = room.getWindow().getDecorView();
        StartApp.save(room, "live-room", decor);

        // live: the video view plays (the streaming stand-in reports playing), no closed-room notice
        assertFalse("closed-room notice over a live room", decor.findViewById(R.id.mRoomCloseStatusView).isShown());
        assertTrue(decor.findViewById(R.id.frameVideo).isShown());
        assertFalse("the star's stop view in the audience's room", decor.findViewById(R.id.stopView).isShown());

        // chat: a blank line gets the app's answer; a line goes over the room socket and comes back into the chat
        decor.findViewById(R.id.LayoutInputMessage).performClick();
        run(1);
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue("no input box", input != null && input.isShowing());
        ((EditText) input.findViewById(R.id.editInputBox)).setText("   ");
        input.findViewById(R.id.tvSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(room.getString(R.string.message_cant_be_null), String.valueOf(ShadowToast.getTextOfLatestToast()));
        ((EditText) input.findViewById(R.id.editInputBox)).setText("你好主播");
        input.findViewById(R.id.tvSend).performClick();
        run(5);
        String chat = texts(find(input.getWindow().getDecorView(), RoomFeedMessageView.class)); // over the open input
        assertTrue(chat, chat.contains("你好主播"));
        assertTrue(chat, chat.contains("用户0003")); // the sender as the stand-in knows them
        StartApp.saveShown(room, "live-room-chat", input);
        // 表情 in the input's row opens the expressions under it: a tap on the first emoji puts its code in the box,
        // 发送 sends the line
        onScreen(input.findViewById(R.id.imgExpression)).performClick();
        run(1);
        com.welnotix.android.widget.expression.ExpressionGridView emoji = find(input.findViewById(R.id.expressionView),
                com.welnotix.android.widget.expression.ExpressionGridView.class);
        onScreen(emoji.getChildAt(0));
        StartApp.saveShown(room, "live-room-emoji", input);
        emoji.performItemClick(emoji.getChildAt(0), 0, 0);
        assertEquals("/00", ((EditText) input.findViewById(R.id.editInputBox)).getText().toString());
        Thread.sleep(2000); // the room takes a user's next line 2 s after his last
        onScreen(input.findViewById(R.id.tvSend)).performClick();
        run(5);
        chat = texts(find(decor, RoomFeedMessageView.class)); // back in the room: the line closed the input
        assertTrue(chat, chat.contains("/00"));
        input.dismiss();

        // gifts: the panel lists the stand-in's gifts and the user's balance; a rose (10) comes off the balance in
        // the stand-in and its gift message comes back over the socket
        decor.findViewById(R.id.LayoutSendGift).performClick();
        run(4);
        Dialog gifts = ShadowDialog.getLatestDialog();
        assertTrue("no gift panel", gifts != null && gifts.isShowing());
        View panel = gifts.getWindow().getDecorView();
        String shown = texts(panel);
        assertTrue(shown, shown.contains("玫瑰") && shown.contains("500"));
        tapText(panel, "玫瑰");
        panel.findViewById(R.id.tvSend).performClick();
        run(1);
        Dialog adult = ShadowDialog.getLatestDialog(); // a first gift asks whether the sender is of age
        assertTrue(adult instanceof RewardLimitDialog && adult.isShowing());
        adult.findViewById(R.id.tvContinue).performClick();
        run(5);
        assertEquals(490, UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getFinance().getCoinCount());
        // the gift track shows it (the chat shows gift messages only with a lucky win or an award)
        String track = texts(find(decor, GiftTrackLayout.class));
        assertTrue(track, track.contains("玫瑰") && track.contains("用户0003"));
        StartApp.save(room, "live-room-gift-sent", decor);
        // the sports car (1000) is more than the balance: the app's recharge prompt
        decor.findViewById(R.id.LayoutSendGift).performClick();
        run(2);
        tapText(panel, "跑车");
        panel.findViewById(R.id.tvSend).performClick();
        run(1);
        assertEquals("柠檬币余额不足", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayLiveDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // a chatter's user card: a tap on the name of the chat line
        tapText(find(decor, RoomFeedMessageView.class), "用户0003");
        run(3);
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue("no user card", card instanceof UserInfoDialogNew && card.isShowing());
        assertTrue(texts(card.getWindow().getDecorView()), texts(card.getWindow().getDecorView()).contains("用户0003"));
        card.dismiss();

        // the audience: the stand-in lists the users on the room's socket; the back key leaves the room and takes
        // the user off it
        assertTrue(get("https://api.backend.example/public/room_viewer/10001").contains("\"_id\":10003"));
        room.onBackPressed();
        assertTrue(room.isFinishing());
        roomController.pause().stop().destroy();
        run(3);
        assertFalse(get("https://api.backend.example/public/room_viewer/10001").contains("\"_id\":10003"));
    }

    /** The star's card, opened from the gift panel's 送给 row: it shows the star, and a tap on 关注 follows */
    @Test
    public void followingTheStarFromTheStarCard() throws Exception {
        ActivityController<BroadCastRoomActivity> roomController = openRoom("13800000031");
        Activity room = roomController.get();
        Dialog card = starCard(room);
        View starCard = card.getWindow().getDecorView();
        String shown = texts(starCard);
        assertTrue(shown, shown.contains("用户0001") && shown.contains("10001") && !shown.contains("昵称"));
        tapText(starCard, "关注");
        for (int i = 0; i < 10 && !following().contains("\"xy_star_id\":10001"); i++) {
            run(1);
        }
        assertTrue(following().contains("\"xy_star_id\":10001"));
        run(1);
        // followed: the star has a love group the user hasn't joined, so the label offers it
        assertEquals("真爱团", ((TextView) starCard.findViewById(R.id.tvFav)).getText().toString());
        StartApp.save(room, "live-room-star-card-followed", starCard);
        room.finish();
        roomController.pause().stop().destroy();
    }

    /** The room's IM entries are on (im_chat_version_switch): the bottom bar's 私信 opens the conversation list, and the star card's 私聊 his chat (a user past level 3: below it 私聊 only tells the rule) */
    @Test
    public void chattingWithTheStarFromTheStarCard() throws Exception {
        ActivityController<BroadCastRoomActivity> roomController = openRoom("13800000024");
        Activity room = roomController.get();
        long star = room.getIntent().getLongExtra("room_id", 0);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        assertTrue(room.findViewById(R.id.layoutIm).isShown());
        StartApp.tap(room.findViewById(R.id.layoutIm)); // 私信: the conversation list
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(com.welnotix.android.activity.im.ImConversationListActivity.class.getName(),
                app.getPackageManager().resolveActivity(list, 0).activityInfo.name);
        ActivityController<?> chats = Robolectric.buildActivity(com.welnotix.android.activity.im.ImConversationListActivity.class, list).setup();
        run(2);
        StartApp.save(chats.get(), "live-room-im-list", chats.get().getWindow().getDecorView());
        assertTrue(texts(chats.get().getWindow().getDecorView()).contains("消息") && chats.get().findViewById(R.id.recycler_view).isShown());
        chats.pause().stop().destroy();
        Dialog card = starCard(room);
        StartApp.tap(card.findViewById(R.id.layChat));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(com.welnotix.android.activity.im.ImConversationActivity.class.getName(),
                app.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        assertEquals(String.valueOf(star), chat.getData().getQueryParameter("targetId"));
        Activity screen = Robolectric.buildActivity(com.welnotix.android.activity.im.ImConversationActivity.class, chat).setup().get();
        run(2);
        StartApp.save(screen, "live-room-star-chat", screen.getWindow().getDecorView());
        assertTrue(texts(screen.findViewById(R.id.layoutTitlle)), texts(screen.findViewById(R.id.layoutTitlle)).contains("用户0001"));
        screen.finish();
        RoomTypesTest.close(roomController); // a room left open takes the next test's room events
    }

    // ---------------------------------------------------------------- history, share award, live-on tip

    /** A viewer who comes in sees the lines said before he came: the room's history, asked for on entry */
    @Test
    @Config(qualifiers = "w360dp-h800dp") // a new user's room lifts its chat 88dp: a phone's height
    public void aNewViewerSeesTheLinesSaidBeforeHeCame() throws Exception {
        String[] other = otherUser("13987655501");
        roomSocket("10001", other[0]).emit("message", "{\"msg\":{\"content\":\"来得早的一句\"}}");
        Thread.sleep(500);
        ActivityController<BroadCastRoomActivity> roomController = openRoom("13987655502");
        Activity room = roomController.get();
        String chat = "";
        for (int i = 0; i < 10 && !chat.contains("来得早的一句"); i++) { // the history's answer, asked once the room's data came
            run(1);
            chat = texts(find(room.getWindow().getDecorView(), RoomFeedMessageView.class));
        }
        assertTrue(chat, chat.contains("来得早的一句") && chat.contains("用户5501"));
        StartApp.save(room, "live-room-history", room.getWindow().getDecorView());
        RoomTypesTest.close(roomController); // a room left open takes the next test's room events
    }

    /** A share of the room (the share panel, a channel picked) gets its award, told in the room's chat */
    @Test
    @Config(qualifiers = "w360dp-h800dp") // a new user's room lifts its chat 88dp: a phone's height
    public void sharingTheRoomShowsItsAwardInTheChat() throws Exception {
        ActivityController<BroadCastRoomActivity> roomController = openRoom("13987655503");
        Activity room = roomController.get();
        room.findViewById(R.id.layoutTools).performClick(); // the tools entry's task menu, its 分享
        run(2);
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分享");
        run(4);
        android.widget.GridView channels = ShadowDialog.getLatestDialog().findViewById(R.id.id_share_select);
        channels.performItemClick(channels.getChildAt(1), 1, 1); // WeChat: not installed here, the share is reported
        String chat = "";
        for (int i = 0; i < 10 && !chat.contains("分享直播间"); i++) {
            run(1);
            chat = texts(find(room.getWindow().getDecorView(), RoomFeedMessageView.class));
        }
        assertTrue(chat, chat.contains("恭喜  用户5503  分享直播间获得10富豪值"));
        assertEquals(10, UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute().getData().getFinance().getCoinSpendTotal());
        StartApp.save(room, "live-room-share-award", room.getWindow().getDecorView());
        RoomTypesTest.close(roomController); // a room left open takes the next test's room events
    }

    /** A star the viewer follows goes live (his own phone's requests): the room the viewer watches shows the tip */
    @Test
    @Config(qualifiers = "w360dp-h800dp") // a new user's room lifts its chat 88dp: a phone's height
    public void aFollowedStarGoingLiveShowsItsTipInTheRoom() throws Exception {
        String star = HomeListsTest.goLive("13987655504");
        String[] starUser = otherUser("13987655504");
        get("https://api.backend.example/live/off/" + star + "/" + star);
        ActivityController<BroadCastRoomActivity> roomController = openRoom("13987655505");
        Activity room = roomController.get();
        HomeListsTest.follow(Long.parseLong(star));
        for (int i = 0; i < 10 && !following().contains("\"xy_star_id\":" + star); i++) {
            run(1);
        }
        assertTrue(following().contains("\"xy_star_id\":" + star));
        get("https://api.backend.example/live/on/" + starUser[0] + "/" + star);
        View tips = room.getWindow().getDecorView().findViewById(R.id.liveOnTips);
        for (int i = 0; i < 10 && !texts(tips).contains("用户5504"); i++) {
            run(1);
        }
        assertTrue(texts(tips), texts(tips).contains("用户5504"));
        StartApp.save(room, "live-room-live-on-tip", room.getWindow().getDecorView());
        room.finish(); // a room left open takes the next test's room events
        roomController.pause().stop().destroy();
    }

    /**
     * The older mobile room (MobileLiveNewActivity, its title's rank): after a rose the user is the room's top spender,
     * and his last line in the chat (his entry once the rank is in) carries the top-1 icon on its cost_level token
     */
    @Test
    public void theTopSpendersLineInTheChatCarriesTheTopIcon() throws Exception {
        Application app = StartApp.startApp("13800000003");
        assertEquals(1, com.welnotix.android.cloudapi.GiftAPI.sendGift(0, UserUtils.getTokenKey(), 10001, 2, UserUtils.getUserId(), 1,
                false, false).execute().getCode());
        ActivityController<? extends Activity> controller = RoomTypesTest.openOnRoom(app,
                com.welnotix.android.activity.mobile.show.MobileLiveNewActivity.class, new Intent());
        for (int i = 0; i < 20
                && com.welnotix.android.framework.modules.live.LiveCommonData.getTopSpenderId(1) != UserUtils.getUserId(); i++) {
            run(1); // the title's rank may come after his entry: he enters once more (a second socket) after it
        }
        io.socket.client.Socket again = roomSocket("10001", UserUtils.getTokenKey());
        run(3);
        again.disconnect();
        android.text.Spanned line = null;
        for (TextView v : findAll(controller.get().findViewById(R.id.liveChatView), TextView.class)) {
            if (v.getText().toString().contains("用户0003(我)")) {
                line = (android.text.Spanned) v.getText();
            }
        }
        assertNotNull("no line of the user's in the chat", line);
        int at = line.toString().indexOf("cost_level");
        assertTrue(line.toString(), at >= 0 && line.getSpans(at, at + 1,
                com.welnotix.android.widget.common.span.CenterVerticalImageSpan.class).length == 1);
        RoomTypesTest.close(controller);
    }

    /**
     * The multiplayer room (its title's rank, TopRankUserView): after a rose the user is the room's top spender, whom
     * the chat's lines give the top-1 icon
     */
    @Test
    public void theMultiplayerRoomsRankMakesTheUserItsTopSpender() throws Exception {
        // a user with coins whom the class's other tests leave alone (their checks count 13800000003's)
        ActivityController<BroadCastRoomActivity> controller = openRoom("13800000024", "用户0032");
        long star = com.welnotix.android.framework.modules.live.LiveCommonData.getStarId();
        com.welnotix.android.framework.modules.live.LiveCommonData.setTop1SpenderId(0); // an earlier room's stays until a rank comes
        assertEquals(1, com.welnotix.android.cloudapi.GiftAPI.sendGift(0, UserUtils.getTokenKey(), star, 2, UserUtils.getUserId(), 1,
                false, false).execute().getCode());
        for (int i = 0; i < 30
                && com.welnotix.android.framework.modules.live.LiveCommonData.getTopSpenderId(1) != UserUtils.getUserId(); i++) {
            run(1); // the title asks for its rank every 10 s
        }
        assertEquals(UserUtils.getUserId(), com.welnotix.android.framework.modules.live.LiveCommonData.getTopSpenderId(1));
        RoomTypesTest.close(controller);
    }

    /** The older mobile room: a rose sent while it is open shows as a combo over the chat */
    @Test
    public void aRoseInTheOlderMobileRoomShowsItsCombo() throws Exception {
        Application app = StartApp.startApp("13800000003");
        ActivityController<? extends Activity> controller = RoomTypesTest.openOnRoom(app,
                com.welnotix.android.activity.mobile.show.MobileLiveNewActivity.class, new Intent());
        assertEquals(1, com.welnotix.android.cloudapi.GiftAPI.sendGift(0, UserUtils.getTokenKey(), 10001, 2, UserUtils.getUserId(), 1,
                false, false).execute().getCode());
        run(3);
        assertNotNull("no combo", controller.get().findViewById(R.id.layout_gift_combo_item));
        RoomTypesTest.close(controller);
    }

    /** Another phone's user (logged in with a password): his token and id */
    static String[] otherUser(String phone) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://user.backend.example/oauth2/token").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("grant_type=password&username=" + phone + "&password=Pass1234").getBytes("UTF-8"));
        com.google.gson.JsonObject o = com.google.gson.JsonParser.parseString(new String(c.getInputStream().readAllBytes(), "UTF-8")).getAsJsonObject();
        return new String[]{o.get("access_token").getAsString(), o.getAsJsonObject("data").get("_id").getAsString()};
    }

    /** Another phone's room socket, connected */
    static io.socket.client.Socket roomSocket(String roomId, String token) throws Exception {
        io.socket.client.IO.Options opts = new io.socket.client.IO.Options();
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
        opts.callFactory = client;
        opts.webSocketFactory = client;
        opts.transports = new String[]{"websocket"};
        io.socket.client.Socket socket = io.socket.client.IO.socket("https://socket.backend.example?room_id=" + roomId
                + "&access_token=" + token, opts);
        java.util.concurrent.CountDownLatch connected = new java.util.concurrent.CountDownLatch(1);
        socket.on(io.socket.client.Socket.EVENT_CONNECT, args -> connected.countDown());
        socket.connect();
        assertTrue("room socket not connected", connected.await(10, java.util.concurrent.TimeUnit.SECONDS));
        return socket;
    }

    /** The 更多 panel's 退出房间 leaves the room as the back key does: the page closes, the room socket lets the user go */
    @Test
    public void leavingTheRoomFromTheMorePanel() throws Exception {
        ActivityController<BroadCastRoomActivity> roomController = openRoom("13900069001");
        Activity room = roomController.get();
        String viewer = "\"_id\":" + UserUtils.getUserId() + ",";
        assertTrue(get("https://api.backend.example/public/room_viewer/10001").contains(viewer));
        room.getWindow().getDecorView().findViewById(R.id.layoutTools).performClick();
        run(2);
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出房间");
        assertTrue(room.isFinishing());
        roomController.pause().stop().destroy();
        run(3);
        assertFalse(get("https://api.backend.example/public/room_viewer/10001").contains(viewer));
    }

    /** The view, asserted shown within the phone's screen */
    static View onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        android.util.DisplayMetrics screen = view.getResources().getDisplayMetrics();
        assertTrue(view + " off the screen", view.isShown() && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= screen.widthPixels && at[1] + view.getHeight() <= screen.heightPixels);
        return view;
    }

    /** The star's card as the gift panel's 送给 row opens it */
    static Dialog starCard(Activity room) throws Exception {
        room.getWindow().getDecorView().findViewById(R.id.LayoutSendGift).performClick();
        run(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSingleUserInfo).performClick();
        run(3);
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue("no star card", card instanceof UserInfoDialogNew && card.isShowing());
        return card;
    }

    /** The user's follow list as the stand-in answers it */
    static String following() throws Exception {
        return get("https://api.backend.example/user/following/" + UserUtils.getTokenKey());
    }

    /** A stand-in answer, as another client would ask for it */
    static String get(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** A tap on the shown text's innermost clickable view */
    static void tapText(View root, String text) {
        for (TextView v : findAll(root, TextView.class)) {
            if (v.isShown() && text.contentEquals(v.getText())) {
                View target = v;
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * The gift panel over its room: on the screen's lower part, 发送 and the count on screen; a tap on the
     * count shows its picker's rows on a panel
     */
    static void assertGiftPanelBelow(Dialog panel) {
        View decor = panel.getWindow().getDecorView();
        View root = panel.findViewById(R.id.rootLayout);
        int[] at = new int[2];
        root.getLocationInWindow(at);
        assertTrue(at[1] + " to " + (at[1] + root.getHeight()) + " of " + decor.getHeight(),
                at[1] > decor.getHeight() / 4 && at[1] + root.getHeight() == decor.getHeight());
        for (int id : new int[] {R.id.tvSend, R.id.tvGiftNum}) {
            View v = panel.findViewById(id);
            v.getLocationInWindow(at);
            assertTrue(v.isShown() && at[0] + v.getWidth() <= decor.getWidth() && at[1] + v.getHeight() <= decor.getHeight());
        }
        panel.findViewById(R.id.layoutGiftNum).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow counts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(counts.isShowing() && counts.getContentView().getBackground() != null);
        String rows = texts(counts.getContentView());
        assertTrue(rows, rows.contains("1314") && rows.contains("生生世世"));
        counts.dismiss();
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in, opens the home tab and taps its first room card; the room screen that opens, run for a while */
    static ActivityController<BroadCastRoomActivity> openRoom(String phone) throws Exception {
        return openRoom(phone, null);
    }

    /** The same into the room whose card shows the given words (its star's name), the list scrolled down to it */
    static ActivityController<BroadCastRoomActivity> openRoom(String phone, String shown) throws Exception {
        MainActivity activity = HomeListsTest.openMain(phone);
        Application app = RuntimeEnvironment.getApplication();
        BaseRoomAdapter.RoomViewHolderStyle1 card = null;
        for (int i = 0; i < 20 && card == null; i++) {
            run(1);
            for (RecyclerView list : findAll(activity.getWindow().getDecorView(), RecyclerView.class)) {
                if (list.getAdapter() instanceof XglHomeAdapter && list.isShown() && list.getAdapter().getItemCount() > 0) {
                    card = firstRoomCard(list, shown);
                    if (card == null) {
                        list.scrollBy(0, list.getHeight() / 2);
                    }
                }
            }
        }
        assertNotNull("no room card on the home tab", card);
        card.getRoomViewAction().getRootLayout().performClick();
        Intent enter = shadowOf(app).getNextStartedActivity();
        assertEquals(BroadCastRoomActivity.class.getName(), enter.getComponent().getClassName());
        ActivityController<BroadCastRoomActivity> room = Robolectric.buildActivity(BroadCastRoomActivity.class, enter).setup();
        run(10);
        return room;
    }

    /** Every text shown under a view, one a line */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.isShown()) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Real time for the app's background threads (requests, the socket), then the main thread's */
    static void run(int cycles) throws InterruptedException {
        StartApp.run(cycles);
    }

    static BaseRoomAdapter.RoomViewHolderStyle1 firstRoomCard(RecyclerView list) {
        return firstRoomCard(list, null);
    }

    /** The same, with words given the first card that shows them (null: any) */
    static BaseRoomAdapter.RoomViewHolderStyle1 firstRoomCard(RecyclerView list, String shown) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof BaseRoomAdapter.RoomViewHolderStyle1 && (shown == null || texts(holder.itemView).contains(shown))) {
                return (BaseRoomAdapter.RoomViewHolderStyle1) holder;
            }
        }
        return null;
    }

    static <T> T find(View root, Class<T> type) {
        List<T> all = findAll(root, type);
        return all.isEmpty() ? null : all.get(0);
    }

    static <T> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
