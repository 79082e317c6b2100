package com.zallevan.android;

import static com.zallevan.android.StartApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;
import java.util.List;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.mobile.room.view.RoomBlackHoleView;
import com.welnotix.android.activity.mobile.show.AudioRoomChatActivity;
import com.welnotix.android.activity.mobile.show.LiveRankActivity;
import com.welnotix.android.adapter.RoomPager2Adapter;
import com.welnotix.android.cloudapi.GiftAPI;
import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.dialog.GameListDialog;
import com.welnotix.android.widget.dialog.UserTaskDetailMenuDialog;
import com.welnotix.android.widget.dialog.lianmai.RoomLianMaiSelectDialog;
import com.welnotix.android.widget.live.H5GameComWindow;
import com.welnotix.android.widget.live.TaskJsActivityComWindow;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The room's panels against the backend stand-in: the star card's top three and love group, the guards of the rank
 * page, the 神豪 room's seats and the star's PK limit. The stand-in seeds 星光真爱团 of star 13800000001 with one fan and
 * one guard (13800000023). Each test closes the rooms it opened (their views observe the app's singletons), but the
 * anchor's, which comes last; the pages left (the main screens) are closed after each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoomPanelsTest {

    /**
     * The test's main screens keep observing and polling their home pages: left open, each test's screens add their
     * requests to the next's, which on a small machine come back after its room's waits
     */
    @After
    public void closePages() {
        StartApp.closePages();
    }

    /**
     * After a rose in the room, the star card (the gift panel's 送给 row) shows the sender first in its 本场 three, and
     * the star's love group's members and guards as the stand-in holds them
     */
    @Test
    public void theStarCardShowsTheTopThreeAndTheGroup() throws Exception {
        ActivityController<BroadCastRoomActivity> controller = LiveRoomTest.openRoom("13800000003");
        Activity room = controller.get();
        assertEquals(1, GiftAPI.sendGift(0, UserUtils.getTokenKey(), 10001, 2, UserUtils.getUserId(), 1, false, false)
                .execute().getCode());
        Dialog card = LiveRoomTest.starCard(room);
        TextView first = card.findViewById(R.id.tvName1), fans = card.findViewById(R.id.loves_fans), guards = card.findViewById(R.id.guarders_count);
        until(() -> first.length() * fans.length() * guards.length() > 0); // the card's requests answered
        StartApp.save(room, "panels-star-card", card.getWindow().getDecorView());
        assertEquals("用户0003", first.getText().toString());
        assertEquals("1", fans.getText().toString());
        assertEquals("1", guards.getText().toString());
        card.dismiss();
        RoomTypesTest.close(controller);
    }

    /**
     * The follow list as the interactive room's seat opens it (FollowListFragment; the stand-in has no interactive
     * room): 关注 on its first row, the room's star, follows him in the stand-in
     */
    @Test
    public void theFollowListsFirstRowFollowsItsStar() throws Exception {
        ActivityController<BroadCastRoomActivity> controller = LiveRoomTest.openRoom("13987655601");
        BroadCastRoomActivity room = controller.get();
        long star = LiveCommonData.getStarId();
        com.welnotix.android.fragment.live.stage.FollowListFragment.Companion.newInstance(String.valueOf(star))
                .show(room.getSupportFragmentManager(), "FollowListFragment");
        run(3);
        DialogFragment list = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("FollowListFragment");
        TextView follow = list.getDialog().findViewById(R.id.tvItemFollow);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        run(2);
        assertTrue(LiveRoomTest.following().contains("\"xy_star_id\":" + star));
        list.dismiss();
        RoomTypesTest.close(controller);
    }

    /** The rank page of the audio room's title (its 在线 button): the 守护 tab lists the star's guard */
    @Test
    public void theGuardTabListsTheGuards() throws Exception {
        Application app = StartApp.startApp("13800000003");
        ActivityController<? extends Activity> audio = RoomTypesTest.openOnRoom(app, AudioRoomChatActivity.class, new Intent());
        audio.get().findViewById(R.id.A087b004).performClick();
        ActivityController<LiveRankActivity> page = Robolectric.buildActivity(LiveRankActivity.class,
                StartApp.nextStarted(app, LiveRankActivity.class)).setup();
        Activity ranks = page.get();
        ((ViewPager) ranks.findViewById(R.id.content_viewpager)).setCurrentItem(2);
        run(4);
        StartApp.save(ranks, "panels-guards", ranks.getWindow().getDecorView());
        String shown = LiveRoomTest.texts(ranks.getWindow().getDecorView());
        assertTrue(shown, shown.contains("守护") && shown.contains("用户0023"));
        RoomTypesTest.close(page);
        RoomTypesTest.close(audio);
    }

    /** The 神豪 room's owner: 更多 (ivClose) › 房间名称 edits the room's name: the title and the stand-in hold it */
    @Test
    public void theShenHaoOwnerNamesHisRoom() throws Exception {
        ActivityController<BroadCastRoomActivity> controller = LiveRoomTest.openRoom("13800000031");
        long[] id = new long[1];
        View page = shenHaoPage(controller.get(), id);
        page.findViewById(R.id.ivClose).performClick();
        run(1);
        LiveRoomTest.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "房间名称");
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("设置房间名称", ((TextView) edit.findViewById(R.id.tvTitle)).getText().toString());
        ((TextView) edit.findViewById(R.id.etContent)).setText("夜话厅");
        edit.findViewById(R.id.tvSave).performClick();
        TextView title = page.findViewById(R.id.tvTitle);
        until(() -> "夜话厅".contentEquals(title.getText()));
        StartApp.save(controller.get(), "panels-shenhao-named", page);
        assertEquals("夜话厅", title.getText().toString());
        assertTrue(LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/bigr-room/" + id[0]).contains("\"name\":\"夜话厅\""));
        StartApp.call("POST", "/bigr-room/modify", UserUtils.getTokenKey(), "room_id=" + id[0] + "&type=name&desc="
                + java.net.URLEncoder.encode("用户0031的直播间", "UTF-8")); // its seeded name again
        RoomTypesTest.close(controller);
    }

    /** The room pager paged on to the 神豪 room (extension type 2; its id to id[0]), once its owner's seat shows him: its page */
    private static View shenHaoPage(BroadCastRoomActivity room, long[] id) throws Exception {
        ViewPager2 pager = room.findViewById(R.id.viewPager2);
        List<RoomListResult.Data> rooms = ((RoomPager2Adapter) pager.getAdapter()).getItems();
        int position = 0;
        while (rooms.get(position).getExtension_type() != 2) {
            position++;
        }
        id[0] = rooms.get(position).getId();
        pager.setCurrentItem(position, false);
        View[] page = new View[1];
        int at = position;
        until(() -> (page[0] = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(at)) != null
                && seatName(page[0], R.id.surfacePos0).length() > 0);
        return page[0];
    }

    /** Runs the app until the condition holds (at most 40 cycles: a small machine's answers come late) */
    private static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 40 && !done.call(); i++) {
            run(1);
        }
    }

    /** Runs the app until the room's screen shows the words (its chat's lines among them): whether it does */
    private static boolean shows(Activity room, String words) throws Exception {
        until(() -> LiveRoomTest.texts(room.getWindow().getDecorView()).contains(words));
        return LiveRoomTest.texts(room.getWindow().getDecorView()).contains(words);
    }

    /**
     * The 神豪 room's owner in his room: his seat shows him; a tap on an empty seat opens the invite list, where the
     * star he follows gets a video invite: that seat shows the star, as the stand-in holds it
     */
    @Test
    public void theShenHaoSeatsShowAndTakeAUser() throws Exception {
        ActivityController<BroadCastRoomActivity> controller = LiveRoomTest.openRoom("13800000031");
        BroadCastRoomActivity room = controller.get();
        StartApp.call("POST", "/user/following/" + UserUtils.getTokenKey() + "/10001", UserUtils.getTokenKey(), "");
        long[] id = new long[1];
        View page = shenHaoPage(room, id);
        StartApp.save(room, "panels-shenhao-seats", page);
        assertEquals("用户0031", seatName(page, R.id.surfacePos0));
        page.findViewById(R.id.surfacePos1).findViewById(R.id.videoItemLayout).performClick();
        DialogFragment[] invite = new DialogFragment[1];
        until(() -> (invite[0] = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("ShenHaoSearchDialogFragment"))
                != null && invite[0].getDialog() != null && StartApp.findText(invite[0].getDialog().getWindow().getDecorView(), "用户0001") != null);
        View list = invite[0].getDialog().getWindow().getDecorView();
        StartApp.save(room, "panels-shenhao-invite", list);
        View row = (View) StartApp.findText(list, "用户0001").getParent();
        row.findViewById(R.id.tvInvite).performClick();
        until(() -> "邀请发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("邀请发送成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
        invite[0].dismiss();
        until(() -> "用户0001".equals(seatName(page, R.id.surfacePos1)));
        StartApp.save(room, "panels-shenhao-invited", page);
        assertEquals("用户0001", seatName(page, R.id.surfacePos1));
        String seats = LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/bigr-room/" + id[0]);
        assertTrue(seats, seats.contains("\"pos1\":{\"pos\":1,\"uid\":10001"));
        RoomTypesTest.close(controller);
    }

    /**
     * 更多's 强吻 of a user past level 31 (13800000024): its confirm takes one of the day's three, and a second viewer's
     * phone in the room hears it from the stand-in
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp") // a phone's screen: the room's chat has its height there
    public void theMorePanelsForceKissReachesTheRoom() throws Exception {
        ActivityController<BroadCastRoomActivity> controller = LiveRoomTest.openRoom("13800000024");
        Activity room = controller.get();
        List<String> heard = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        io.socket.client.Socket viewer = secondViewer(heard);
        privilege(room, "强吻", "剩余3次").findViewById(R.id.btn_standard_dialog_confirm).performClick(); // 确定
        assertTrue(shows(room, "用户0024 强吻了主播")); // the room's chat
        assertEquals("操作成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(heard.toString(), heard.toString().contains("privilege.force_kiss") && heard.toString().contains("用户0024"));
        assertTrue(LiveRoomTest.get(APIConfig.getApiUrl() + "/privileges/force_kiss_times/" + UserUtils.getTokenKey())
                .contains("\"count\":2"));
        viewer.close();
        RoomTypesTest.close(controller);
    }

    /** 更多's 特权推荐 (level 25 on): its 推荐确认 recommends the room's star and takes one use */
    @Test
    @Config(qualifiers = "w360dp-h800dp") // a phone's screen: the room's chat has its height there
    public void theMorePanelsRecommendTakesOneUse() throws Exception {
        ActivityController<BroadCastRoomActivity> controller = LiveRoomTest.openRoom("13800000024");
        Activity room = controller.get();
        Dialog confirm = privilege(room, "特权推荐", "剩余4次"); // three 特权推荐 and one 关注/最新 a day
        assertEquals("对 " + LiveCommonData.getStarNickName() + " 进行特权推荐",
                ((TextView) confirm.findViewById(R.id.txt_dialog_main_content_text)).getText().toString());
        confirm.findViewById(R.id.btn_standard_dialog_confirm).performClick(); // 确认
        assertTrue(shows(room, "对" + LiveCommonData.getStarNickName() + "进行了特权推荐")); // the room's chat
        assertEquals("推荐成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(LiveRoomTest.get(APIConfig.getApiUrl() + "/manage/recommend_count/" + UserUtils.getTokenKey())
                .contains("\"count\":2"));
        RoomTypesTest.close(controller);
    }

    /**
     * 更多's 吞噬 of a user past level 30 (13800000024): its confirm takes one of the day's three; the room's black hole
     * covers the video with his name and the time left, and a second viewer's phone hears it; one who comes in gets it
     */
    @Test
    public void theMorePanelsBlackHoleCoversTheRoom() throws Exception {
        ActivityController<BroadCastRoomActivity> controller = LiveRoomTest.openRoom("13800000024");
        Activity room = controller.get();
        List<String> heard = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        io.socket.client.Socket viewer = secondViewer(heard);
        privilege(room, "吞噬", "剩余3次").findViewById(R.id.btn_standard_dialog_confirm).performClick(); // 确定
        run(3);
        assertEquals("吞噬成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
        View hole = null;
        for (RoomBlackHoleView v : LiveRoomTest.findAll(room.getWindow().getDecorView(), RoomBlackHoleView.class)) {
            hole = v.isShown() ? v : hole;
        }
        assertTrue("no black hole", hole != null);
        StartApp.save(room, "panels-spoof", room.getWindow().getDecorView());
        assertEquals("用户0024", ((TextView) hole.findViewById(R.id.id_spoof_name)).getText().toString());
        assertTrue(((TextView) hole.findViewById(R.id.id_spoof_time)).getText().toString().startsWith("剩余时间"));
        assertTrue(heard.toString(), heard.toString().contains("cszs.spoof") && heard.toString().contains("用户0024"));
        assertTrue(LiveRoomTest.get(APIConfig.getApiUrl() + "/room/cszs_spoof_count?access_token=" + UserUtils.getTokenKey())
                .contains("\"count\":2"));
        assertTrue(LiveRoomTest.get(APIConfig.getApiUrl() + "/public/cszs_spoof?room_id=" + LiveCommonData.getStarId())
                .contains("\"nickname\":\"用户0024\""));
        viewer.close();
        RoomTypesTest.close(controller);
    }

    /** 更多 (the room's tools entry) once its privilege entry shows the hint; a tap there: the dialog it opens */
    private static Dialog privilege(Activity room, String name, String hint) throws Exception {
        room.findViewById(R.id.layoutTools).performClick();
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof UserTaskDetailMenuDialog);
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String shown = null;
        for (int i = 0; i < 10 && !hint.equals(shown); i++) {
            run(1);
            View entry = StartApp.findText(menu, name);
            shown = entry == null ? null : ((TextView) ((View) entry.getParent()).findViewById(R.id.mTaskHint)).getText().toString();
        }
        assertEquals(LiveRoomTest.texts(menu), hint, shown);
        StartApp.save(room, "panels-more-" + name, menu);
        LiveRoomTest.tapText(menu, name);
        run(1);
        return ShadowDialog.getLatestDialog();
    }

    /** A second viewer's phone in the room (its room socket): what it hears goes to the list */
    private static io.socket.client.Socket secondViewer(List<String> heard) throws Exception {
        io.socket.client.Socket socket = LiveRoomTest.roomSocket(String.valueOf(LiveCommonData.getStarId()),
                AnchorLiveTest.tokenOf("13900079002"));
        socket.on("message", args -> heard.add(String.valueOf(args[0])));
        return socket;
    }

    /** The star's 连麦/PK choice after a PK today: its limit line counts one exemption less */
    @Test
    public void theStarsPkLimitCountsTodaysPks() throws Exception {
        Application app = StartApp.startApp("13800000004");
        BroadCastRoomActivity room = AnchorLiveTest.goLive(app, "今日PK");
        // a friend PK with star 13800000001 (as the friend PK dialog invites), which that star takes
        String id = MobileLiveAPI.inviteLianMai(UserUtils.getTokenKey(), 10001, "INVITE", "TIMING_PK", true, true)
                .execute().getDataList().get(0).getLian_mai_id();
        assertTrue(LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/lian_mai/agree?lian_mai_id=" + id + "&access_token="
                + AnchorLiveTest.tokenOf("13800000001")).contains("\"code\":1"));
        room.getWindow().getDecorView().findViewById(R.id.ivMicPk).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof RoomLianMaiSelectDialog
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvLimitTime)).length() > 0);
        Dialog select = ShadowDialog.getLatestDialog();
        StartApp.save(room, "panels-pk-limit", select.getWindow().getDecorView());
        assertEquals("今日总豁免禁闭次数:2", ((TextView) select.findViewById(R.id.tvLimitTime)).getText().toString());
        assertTrue(LiveRoomTest.get(APIConfig.getApiUrl() + "/live/off/" + UserUtils.getUserId() + "/" + UserUtils.getUserId())
                .contains("\"code\":1"));
    }

    /**
     * The room's 更多 lists the games; its 更多游戏 opens the game list on a bottom panel (the games' names in its grid,
     * 通行证 and the invite banner on screen), where a tap on 点球大赛 opens its page in the room's game window
     */
    @Test
    public void theGameListOpensAGame() throws Exception {
        ActivityController<BroadCastRoomActivity> controller = LiveRoomTest.openRoom("13900780001");
        Activity room = controller.get();
        room.getWindow().getDecorView().findViewById(R.id.layoutTools).performClick();
        run(2);
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String entries = LiveRoomTest.texts(menu);
        assertTrue(entries, entries.contains("拆盲盒") && entries.contains("水浒英雄") && entries.contains("25元道具"));
        LiveRoomTest.tapText(menu, "更多游戏");
        Dialog games = ShadowDialog.getLatestDialog();
        assertTrue("no game list", games instanceof GameListDialog && games.isShowing());
        run(1);
        View decor = games.getWindow().getDecorView();
        StartApp.save(room, "room-game-list", decor);
        // the panel lies at the screen's bottom; 通行证 and the invite banner on it
        View panel = games.findViewById(R.id.rlRoot);
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        assertTrue(at[1] + " of " + decor.getHeight(), at[1] > 0 && at[1] + panel.getHeight() == decor.getHeight());
        for (int id : new int[] {R.id.imgGamePass, R.id.svgaInvite}) {
            View v = games.findViewById(id);
            v.getLocationInWindow(at);
            assertTrue(v + " at " + at[1], v.isShown() && at[1] >= 0 && at[1] + v.getHeight() <= decor.getHeight());
        }
        String shown = LiveRoomTest.texts(decor);
        assertTrue(shown, shown.contains("点球大赛") && shown.contains("砸金蛋") && shown.contains("炼金炉"));
        LiveRoomTest.tapText(decor, "点球大赛");
        run(2);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(String.valueOf(window), window instanceof H5GameComWindow && window.isShowing());
        String url = shadowOf(WebPagesTest.find(window.getContentView(), WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://games.example/h5/football?access_token=" + UserUtils.getTokenKey()));
        assertTrue(WebPagesTest.page(url).contains("<title>点球大赛</title>"));
        window.dismiss();
        RoomTypesTest.close(controller);
    }

    /** A new user's bound phone is a done task: 更多 shows 任务 (可领取), which opens the room's task window */
    @Test
    public void theMoreMenuOpensTheTasks() throws Exception {
        ActivityController<BroadCastRoomActivity> controller = LiveRoomTest.openRoom("13900780002");
        Activity room = controller.get();
        assertTrue(StartApp.call("GET", "/user-task/can_receive", UserUtils.getTokenKey(), null).get("status").getAsBoolean());
        room.getWindow().getDecorView().findViewById(R.id.layoutTools).performClick();
        run(2);
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        StartApp.save(room, "room-more-tasks", menu);
        View task = (View) StartApp.findText(menu, "任务").getParent();
        assertEquals("可领取", LiveRoomTest.texts(task).split("\n")[1]);
        LiveRoomTest.tapText(menu, "任务");
        run(1);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(String.valueOf(window), window instanceof TaskJsActivityComWindow && window.isShowing());
        window.dismiss();
        RoomTypesTest.close(controller);
    }

    private static String seatName(View page, int seat) {
        return ((TextView) page.findViewById(seat).findViewById(R.id.tvNickName)).getText().toString();
    }
}
