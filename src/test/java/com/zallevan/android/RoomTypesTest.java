package com.zallevan.android;

import static com.zallevan.android.StartApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import com.google.gson.Gson;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import java.util.ArrayList;
import java.util.List;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ProgressBar;
import com.welnotix.android.activity.mobile.show.AudioRoomChatActivity;
import com.welnotix.android.activity.mobile.show.AudioRoomPrivateChatActivity;
import com.welnotix.android.activity.mobile.show.HistorySupportRankActivity;
import com.welnotix.android.activity.mobile.show.KTVChatRoomActivity;
import com.welnotix.android.activity.mobile.show.LiveGuardPrivilegeActivity;
import com.welnotix.android.activity.mobile.show.LiveRankActivity;
import com.welnotix.android.activity.mobile.show.MobileLiveNewActivity;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.utils.ShowUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import static org.robolectric.Shadows.shadowOf;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.mobile.room.view.BigrRoomControllerView;
import com.welnotix.android.activity.mobile.room.view.MultiplayerRoomControllerView;
import com.welnotix.android.activity.mobile.room.view.PkRoomControllerView;
import com.welnotix.android.activity.mobile.room.view.RoomControllerView;
import com.welnotix.android.activity.mobile.room.view.TopRankUserView;
import com.welnotix.android.cloudapi.GiftAPI;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.widget.dialog.LiveRankDialogNew;
import com.welnotix.android.widget.dialog.UserTaskDetailMenuDialog;
import com.zallevan.android.wxapi.dialog.ShareSelectDialog;
import com.google.gson.JsonParser;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.adapter.RoomPager2Adapter;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.fragment.live.LiveTopRankDialogFragment;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.activity.MainActivity;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import org.robolectric.annotation.Config;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The room screen's rooms of other types (BroadCastRoomActivity): from a room card of the home tab the user swipes
 * through the stand-in's live rooms; RoomRouter puts each room's controller, chosen by the room's type, on its page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomTypesTest {

    /**
     * Swiping to the next room of the list: each room of the stand-in (normal, 神豪, multiplayer, PK) with its
     * controller, on that room; the share panel in the normal room; in the multiplayer and PK rooms the rank dialogs
     * list the rose the user sends; the lucky gift in the multiplayer room; leaving the room; then the older rooms
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void swipingThroughTheRoomTypes() throws Exception {
        ActivityController<BroadCastRoomActivity> roomController = LiveRoomTest.openRoom("13800000003");
        Activity room = roomController.get();
        ViewPager2 pager = room.findViewById(R.id.viewPager2);
        RoomPager2Adapter adapter = (RoomPager2Adapter) pager.getAdapter();
        Map<Integer, Class<?>> expected = new HashMap<>();
        expected.put(-1, RoomControllerView.class);
        expected.put(1, MultiplayerRoomControllerView.class);
        expected.put(2, BigrRoomControllerView.class);
        expected.put(3, PkRoomControllerView.class);
        Map<Integer, Long> seen = new HashMap<>();
        int position = pager.getCurrentItem();
        for (int swipes = 0; seen.size() < expected.size() && swipes < 8; swipes++) {
            RoomListResult.Data data = adapter.getItems().get(position);
            assertEquals(data.getId(), LiveCommonData.getStarId());
            View controller = controllerOn(pager, position);
            assertEquals("room " + data.getId(), expected.get(data.getExtension_type()), controller.getClass());
            assertTrue(controller.isShown());
            StartApp.saveShown(room, "room-type-" + data.getExtension_type());
            if (data.getExtension_type() == 2) { // the 神豪 room: its title, seats, the input and 礼物 all on the screen
                int[] gift = new int[2];
                controller.findViewById(R.id.LayoutSendGift).getLocationOnScreen(gift);
                assertTrue(gift[1] + controller.findViewById(R.id.LayoutSendGift).getHeight() <= room.getWindow().getDecorView().getHeight()
                        && controller.findViewById(R.id.layoutTalk).getGlobalVisibleRect(new android.graphics.Rect())
                        && controller.findViewById(R.id.tvTitle).getHeight() > 0);
            }
            if (data.getExtension_type() == -1 && !seen.containsKey(-1)) {
                share(room, controller);
            }
            if (data.getExtension_type() == 2) {
                // the room's love-group info (multi-room/join, asked on entering): its star's group in the stand-in
                com.welnotix.android.cloudapi.result.LoveGroupInfoResult.LoveGroupInfo group =
                        LiveCommonData.getLoveGroupInfo().getItems().get(0);
                assertEquals(data.getId(), group.getAnchorId());
                assertTrue(group.isExistLoveGroup() && !group.isMember());
                assertEquals("神豪真爱团", group.getGroupName());
            }
            if (data.getExtension_type() == 1 && !seen.containsKey(1)) {
                stageRanks(room, controller, data);
                luckyGift(room, controller);
            }
            if (data.getExtension_type() == 3 && !seen.containsKey(3)) {
                rankFromTitle(room, controller, data);
                starRanks(room, data);
            }
            seen.put(data.getExtension_type(), data.getId());
            if (seen.size() == expected.size()) {
                break;
            }
            // the room before in the list (the stand-in's rooms, the other types last), as a swipe down settles on it
            position--;
            pager.setCurrentItem(position, false);
            run(8);
            assertEquals(position, pager.getCurrentItem());
        }
        assertEquals(seen.toString(), expected.keySet(), seen.keySet());

        // leaving the room (the last, PK): the back key; the user is off the room's audience in the stand-in
        long last = LiveCommonData.getStarId();
        assertTrue(LiveRoomTest.get("https://api.backend.example/public/room_viewer/" + last).contains("\"_id\":10003"));
        room.onBackPressed();
        run(1);
        assertTrue("the room stays open", room.isFinishing());
        roomController.pause().stop().destroy();
        run(3);
        assertFalse(LiveRoomTest.get("https://api.backend.example/public/room_viewer/" + last).contains("\"_id\":10003"));
        olderRooms();
    }

    /**
     * The older rooms (nothing in the code starts them but one another) open from the manifest on the stand-in's room
     * 10001 with the extras ShowUtils.startLiveActivity puts: in the mobile, KTV and audio rooms a chat line the user
     * types goes over the room socket and comes back to the room as a public message (their placeholder layouts put
     * the chat list below the screen); the whisper room joins the star's room socket; the rank pages list the
     * stand-in's gift sender (送礼榜) and the room's tabs; the guard page shows. A step of the test above: a second
     * test in the class finds the first one's singletons
     */
    private static void olderRooms() throws Exception {
        ShadowChoreographer.setPaused(true); // GiftEffectitveNewFragment lays out again on every frame, as on a device
        Application app = RuntimeEnvironment.getApplication();
        List<String> received = new ArrayList<>();
        OnDataChangeObserver chat = (key, value) -> received.add(new Gson().toJson(value));
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE, chat);
        assertEquals(ResultCode.SUCCESS.getCode(), GiftAPI.sendGift(0, UserUtils.getTokenKey(), 10001, 2, UserUtils.getUserId(), 1,
                false, false).execute().getCode());
        for (Class<? extends Activity> type : new Class[] {MobileLiveNewActivity.class, KTVChatRoomActivity.class,
                AudioRoomChatActivity.class}) {
            ActivityController<? extends Activity> controller = openOnRoom(app, type, new Intent());
            View decor = controller.get().getWindow().getDecorView();
            for (int button : new int[] {R.id.A087b015, R.id.id_message_control_btn}) { // the room's 说点什么
                if (decor.findViewById(button) != null) {
                    decor.findViewById(button).performClick();
                    run(1);
                }
            }
            Dialog input = ShadowDialog.getLatestDialog();
            View box = input != null && input.isShowing() && input.findViewById(R.id.editInputBox) != null
                    ? input.getWindow().getDecorView() : decor;
            String line = "老房间" + type.getSimpleName();
            ((EditText) box.findViewById(R.id.editInputBox)).setText(line);
            box.findViewById(R.id.tvSend).performClick();
            run(5);
            StartApp.save(controller.get(), "old-room-" + type.getSimpleName(), decor);
            assertTrue(type.getSimpleName() + ": " + received, received.toString().contains(line));
            close(controller);
        }
        DataChangeNotification.getInstance().removeObserver(chat);
        // the whisper room (AudioRoomUserListView.enterPrivateRoom's extras): on the star's room socket while open
        Intent whisper = new Intent().putExtra("user_id", UserUtils.getUserId()).putExtra("artist_id", 10001L)
                .putExtra("invite_id", "1").putExtra("pre_roomid", 10001L);
        ActivityController<? extends Activity> controller = openOnRoom(app, AudioRoomPrivateChatActivity.class, whisper);
        assertTrue(LiveRoomTest.get("https://api.backend.example/public/room_viewer/10001").contains("\"_id\":10003"));
        close(controller);

        controller = openOnRoom(app, HistorySupportRankActivity.class, new Intent());
        String texts = LiveRoomTest.texts(controller.get().getWindow().getDecorView());
        assertTrue(texts, texts.contains("周榜") && texts.contains("用户0003") && texts.contains("10"));
        close(controller);
        for (Class<? extends Activity> type : new Class[] {LiveRankActivity.class, LiveGuardPrivilegeActivity.class}) {
            controller = openOnRoom(app, type, new Intent());
            StartApp.save(controller.get(), "old-room-" + type.getSimpleName(), controller.get().getWindow().getDecorView());
            assertFalse(type.getSimpleName(), controller.get().isFinishing());
            close(controller);
        }
    }

    /** The page opened as ShowUtils.startLiveActivity opens a room (10001), with the extras given, run for a while */
    static ActivityController<? extends Activity> openOnRoom(Application app, Class<? extends Activity> type,
            Intent extras) throws Exception {
        StarRoomInfo info = new StarRoomInfo(true, 10001, 10001, null, "", null, 0, 0, "", 0, 0, 0L, 0, 0, null);
        ShowUtils.startLiveActivity(app, info, type);
        Intent intent = shadowOf(app).getNextStartedActivity().putExtras(extras);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        run(5);
        return controller;
    }

    static void close(ActivityController<? extends Activity> controller) throws Exception {
        controller.get().finish();
        controller.pause().stop().destroy();
        run(2);
    }

    /**
     * The rank dialog from the PK room's title (TopRankUserView): a rose the user sends in the room first, then
     * LiveRankDialogNew's 支持榜 (PayRankFragment) lists the user
     */
    private static void rankFromTitle(Activity room, View controller, RoomListResult.Data data) throws Exception {
        rankDialog(room, controller, data, LiveRankDialogNew.class, "LiveRankDialogNew").dismiss();
        run(1);
    }

    /**
     * A rose the user sends in the room, then the rank dialog (of the type, under the tag) from the title's rank count
     * (TopRankUserView): it shows, and lists the user
     */
    private static DialogFragment rankDialog(Activity room, View controller, RoomListResult.Data data, Class<?> type, String tag)
            throws Exception {
        assertEquals(ResultCode.SUCCESS.getCode(), GiftAPI.sendGift(0, UserUtils.getTokenKey(), data.getId(), 2, UserUtils.getUserId(), 1, false,
                false).execute().getCode());
        View rank = LiveRoomTest.findAll(controller, TopRankUserView.class).get(0);
        rank.findViewById(R.id.tvCount).performClick();
        run(6);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) room).getSupportFragmentManager()
                .findFragmentByTag(tag);
        assertTrue("no rank dialog", type.isInstance(dialog) && dialog.getDialog().isShowing());
        View shown = dialog.getDialog().getWindow().getDecorView();
        StartApp.save(room, "room-rank-" + data.getExtension_type(), shown);
        String texts = LiveRoomTest.texts(shown);
        assertTrue(texts, texts.contains("用户0003") && texts.contains("10"));
        return dialog;
    }

    /**
     * The multiplayer room on its own room: the user is on its audience in the stand-in (the socket joined it), its
     * title shows the stand-in's stage (the theme); after a rose, LiveRankDialogNew from the title's rank count
     * (TopRankUserView) lists the user on its 贡献榜 (PayRankFragment), the star on its 关注榜 (FollowRankFragment)
     */
    private static void stageRanks(Activity room, View controller, RoomListResult.Data data) throws Exception {
        assertTrue(LiveRoomTest.get("https://api.backend.example/public/room_viewer/" + data.getId()).contains("\"_id\":10003"));
        String stage = LiveRoomTest.get(APIConfig.getCryoliteApiV5Url() + "/stage-room/" + data.getId());
        String theme = JsonParser.parseString(stage).getAsJsonObject().get("theme").getAsString();
        assertTrue(LiveRoomTest.texts(controller), LiveRoomTest.texts(controller).contains(theme));
        DialogFragment dialog = rankDialog(room, controller, data, LiveRankDialogNew.class, "LiveRankDialogNew");
        View shown = dialog.getDialog().getWindow().getDecorView();
        // its 关注榜 (FollowRankFragment): the stage's star with the follows the stand-in holds
        ((ViewPager) shown.findViewById(R.id.viewPager)).setCurrentItem(0);
        run(4);
        String texts = LiveRoomTest.texts(shown);
        assertTrue(texts, texts.contains(data.getNickName()) && texts.contains("本场新增关注数 0"));
        dialog.dismiss();
        run(1);
    }

    /**
     * The follow tab's 换一批, pressed over the stand-in's live rooms of each type: each batch fills the six boxes, on a
     * phone's screen, whichever room type leads it (a normal room's card, the multiplayer room's, the 神豪 or PK room's)
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void theFollowTabsCardsOfEachRoomType() throws Exception {
        MainActivity main = HomeListsTest.openMain("13987652006");
        View fav = HomeListsTest.followTab(main);
        HomeListsTest.loadedRecommendations(main);
        List<String> batch = HomeListsTest.recommendedStars(fav);
        Set<Integer> leads = new HashSet<>();
        int[] at = new int[2];
        for (int press = 0; press < 9 && leads.size() < 3; press++) {
            StartApp.save(main, "follow-next-" + press, main.getWindow().getDecorView());
            assertEquals(batch.toString(), 6, new HashSet<>(batch).size());
            for (TextView room : HomeListsTest.texts(fav, "的直播间")) {
                room.getLocationOnScreen(at);
                assertTrue(room.getText() + " off screen", at[1] > 0 && at[1] + room.getHeight() <= fav.getHeight());
            }
            for (int lead : new int[] {R.id.layStyle1, R.id.stageView, R.id.pkView}) {
                if (fav.findViewById(lead).isShown()) {
                    leads.add(lead);
                }
            }
            StartApp.tap(StartApp.findText(fav, "换一批"));
            List<String> next = HomeListsTest.recommendedStars(fav);
            assertTrue(next.toString(), !batch.containsAll(next));
            batch = next;
        }
        assertEquals(3, leads.size());
    }

    /**
     * The share panel: the room's tools entry (RoomBottomView's layoutTools) opens the user task menu
     * (UserTaskDetailMenuDialog), its 分享 the share panel (ShareSelectDialog) once the stand-in's room star may be
     * shared; 微信 there gets the app's own 未安装微信 (the WeChat SDK finds no client)
     */
    private static void share(Activity room, View controller) throws Exception {
        controller.findViewById(R.id.layoutTools).performClick();
        run(2);
        Dialog tools = ShadowDialog.getLatestDialog();
        assertTrue("no task menu", tools instanceof UserTaskDetailMenuDialog && tools.isShowing());
        TextView quit = (TextView) StartApp.findText(tools.getWindow().getDecorView(), "退出房间"); // a bottom item's word
        assertTrue("退出房间 cut", quit.getHeight() >= quit.getLineHeight());
        LiveRoomTest.tapText(tools.getWindow().getDecorView(), "分享");
        run(4);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue("no share panel", share instanceof ShareSelectDialog && share.isShowing());
        StartApp.save(room, "room-share", share.getWindow().getDecorView());
        GridView grid = share.findViewById(R.id.id_share_select);
        String wechat = room.getString(R.string.wechat);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (LiveRoomTest.texts(grid.getChildAt(i)).trim().equals(wechat)) {
                grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
            }
        }
        run(2);
        assertEquals(room.getString(R.string.no_wechat), ShadowToast.getTextOfLatestToast());
        share.dismiss();
        tools.dismiss();
        run(1);
    }

    /**
     * The stars' rank dialog (LiveTopRankDialogFragment), shown as RoomHeadLinesMarqueeLayout's tap shows it (that view
     * is in no layout): its hour page lists the star of the room the rose went to
     */
    private static void starRanks(Activity room, RoomListResult.Data data) throws Exception {
        LiveTopRankDialogFragment ranks = new LiveTopRankDialogFragment();
        ranks.show(((FragmentActivity) room).getSupportFragmentManager(), "LiveTopRankDialogFragment");
        run(6);
        View shown = ranks.getDialog().getWindow().getDecorView();
        StartApp.save(room, "room-star-ranks", shown);
        String texts = LiveRoomTest.texts(shown);
        assertTrue(texts, texts.contains(data.getNickName()));
        ranks.dismiss();
        run(1);
    }

    /**
     * The lucky gift (幸运武林) sent twice from the multiplayer room's gift panel: the first fills a tenth of its crit
     * bar on the panel and in the stand-in (gifts/lucky-crit); the second wins, shown in the win dialog (PkWinGiftDialog),
     * the prize in his coins
     */
    private static void luckyGift(Activity room, View controller) throws Exception {
        long coins = WalletPayTest.coins();
        StartApp.tap(LiveRoomTest.onScreen(controller.findViewById(R.id.LayoutSendGift))); // the bottom bar's 礼物
        run(4);
        Dialog panel = ShadowDialog.getLatestDialog();
        LiveRoomTest.tapText(panel.getWindow().getDecorView(), "幸运武林");
        run(2);
        LiveRoomTest.tapText(panel.getWindow().getDecorView(), "幸运锦鲤");
        panel.findViewById(R.id.tvAllMic).performClick(); // 全麦: the stage's star
        DialogFragment win = null;
        for (int send = 1; send <= 2; send++) {
            panel.findViewById(R.id.tvSend).performClick();
            for (int i = 0; i < 8 && win == null; i++) {
                run(1);
                Dialog latest = ShadowDialog.getLatestDialog();
                if (latest != panel && latest.isShowing() && latest.findViewById(R.id.tvContinue) != null) {
                    latest.findViewById(R.id.tvContinue).performClick(); // a first gift: of age
                }
                win = (DialogFragment) ((FragmentActivity) room).getSupportFragmentManager()
                        .findFragmentByTag("mPkWinGiftDialog");
            }
            if (send == 1) {
                assertEquals(10, ((ProgressBar) panel.findViewById(R.id.luckyProgressBar)).getProgress());
                StartApp.save(room, "room-lucky-crit", panel.getWindow().getDecorView());
                assertTrue(LiveRoomTest.get(APIConfig.getCryoliteApiV3Url() + "/gifts/lucky-crit").contains("\"accunulate\":0.1"));
            }
        }
        assertTrue("no win dialog", win != null && win.getDialog().isShowing());
        StartApp.save(room, "room-lucky-reward", win.getDialog().getWindow().getDecorView());
        assertTrue(LiveRoomTest.texts(win.getView()).contains("幸运锦鲤"));
        assertEquals(coins - 2 * 10 + 5 * 10, WalletPayTest.coins());
        win.dismiss();
        panel.dismiss();
        run(1);
    }

    /** The controller view RoomRouter put on the page at the position */
    private static View controllerOn(ViewPager2 pager, int position) {
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        ViewGroup container = list.getLayoutManager().findViewByPosition(position).findViewById(R.id.container);
        assertEquals(1, container.getChildCount());
        return container.getChildAt(0);
    }
}
