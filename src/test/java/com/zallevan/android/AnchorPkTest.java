package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.welnotix.android.activity.mobile.room.view.MultiPkTimeView;
import com.welnotix.android.activity.mobile.room.view.RoomPkView;
import com.welnotix.android.adapter.RoomPager2Adapter;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.StageRoomInfoResult;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.mobile.room.view.PKResultListDialog;
import com.welnotix.android.activity.mobile.room.view.VideoMultiPkPlayerView;
import com.welnotix.android.cloudapi.data.MultiPkLadderResult;
import com.welnotix.android.cloudapi.data.PkMvp;
import com.welnotix.android.cloudapi.result.DataMapResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.widget.dialog.lianmai.LianMaiFriendDialog;
import com.welnotix.android.widget.dialog.lianmai.LianMaiFriendStateDialog;
import com.welnotix.android.widget.dialog.lianmai.LianMaiInviteDialog;
import com.welnotix.android.widget.dialog.lianmai.LianMaiRandomMatchDialog;
import com.welnotix.android.widget.dialog.multipstarpk.PkMvpDialog;
import java.util.ArrayList;
import java.util.List;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.utils.LiveMessageParseUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.utils.ShowUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The live room, anchor side: a live star (13800000004) starts a multi PK from its bar: it picks a host room and three
 * other live stars on PKInviteDialog, the invited stars answer (as their apps do), and the PK starts; gifts score and
 * the host's end gives the result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnchorPkTest {

    @Before
    public void setUp() throws Exception {
        WebPagesTest.trackActivities();
    }

    /**
     * The anchor closes its room as the page's end does: a room left open keeps its observers, room socket and
     * requests, which take the next test's events and hold its go-live requests back (the next room matched while
     * the stand-in still had it ended)
     */
    @After
    public void closeRoom() throws Exception {
        if (room != null) {
            room.finish();
            android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
            instrumentation.callActivityOnPause(room);
            instrumentation.callActivityOnStop(room);
            instrumentation.callActivityOnDestroy(room);
            LiveRoomTest.run(2); // its live/off lands before the next test goes live
        }
        StartApp.closePages(); // the test's main screens and viewers' rooms: their requests would queue before the next test's
    }

    /**
     * PKInviteDialog lists the live rooms of the stand-in as hosts; each seat shows the star's nickname for a live
     * star and the stand-in's message for a user who is no star; the invites land in the stand-in and reach the
     * invited stars' rooms; once the three took them, the anchor's room gets the PK's room over the room socket and
     * the anchor goes there.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void invitingStarsToAMultiPk() throws Exception {
        Application app = StartApp.startApp("13800000004");
        long me = UserUtils.getUserId();
        String[] third = liveStar("13800000007");
        String[] host = liveStar("13800000008");
        room = AnchorLiveTest.goLive(app, "PK之夜");
        View decor = room.getWindow().getDecorView();

        decor.findViewById(R.id.ivMicPk).performClick();
        LiveRoomTest.run(2);
        Dialog select = ShadowDialog.getLatestDialog();
        assertTrue("no PK choice", select != null && select.isShowing());
        // its help (帮助, PK说明) opens the PK tips
        StartApp.save(room, "anchor-pk-choice", select.getWindow().getDecorView());
        assertEquals("PK说明", ((TextView) select.findViewById(R.id.tvPk)).getText().toString());
        select.findViewById(R.id.ivPkHelp).performClick();
        LiveRoomTest.run(1);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue("no PK tips", tips instanceof com.welnotix.android.widget.dialog.lianmai.LianMaiTipsDialog && tips.isShowing());
        tips.dismiss();
        select.findViewById(R.id.layout_lianmai_pk).performClick();
        LiveRoomTest.run(3);
        DialogFragment invite = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("PKInviteDialog");
        assertTrue("no PK invite dialog", invite != null && invite.getDialog().isShowing());
        View dialog = invite.getDialog().getWindow().getDecorView();
        // the hosts: 随机主持 and the live rooms but mine, which the title counts
        RecyclerView hosts = dialog.findViewById(R.id.recyclerView);
        assertEquals("选择多人PK主持人(共" + (hosts.getAdapter().getItemCount() - 1) + "人)",
                ((TextView) dialog.findViewById(R.id.tvHintTitle)).getText().toString());
        assertTrue(hosts.getAdapter().getItemCount() > 2);
        View hostItem = null;
        for (int p = 0; p < hosts.getAdapter().getItemCount() && hostItem == null; p++) { // one host a screen
            hosts.scrollToPosition(p);
            LiveRoomTest.run(1);
            for (int i = 0; i < hosts.getChildCount(); i++) {
                if (LiveRoomTest.texts(hosts.getChildAt(i)).contains(host[2])) {
                    hostItem = hosts.getChildAt(i);
                }
            }
        }
        assertTrue("host not listed", hostItem != null);
        hostItem.performClick();

        // seats: a viewer is no star; then three live stars
        assertEquals("该用户不是主播", seat(dialog, R.id.micTop, "10003"));
        assertEquals("昵称：" + nickname(10001), seat(dialog, R.id.micTop, "10001"));
        assertEquals("昵称：" + nickname(10002), seat(dialog, R.id.micNext, "10002"));
        assertEquals("昵称：" + third[2], seat(dialog, R.id.micLast, third[1]));
        StartApp.save(room, "anchor-pk-invite", dialog);
        TextView send = dialog.findViewById(R.id.tvInvite);
        assertEquals(1f, send.getAlpha(), 0f);
        send.performClick();
        LiveRoomTest.run(3);
        String info = LiveRoomTest.get(APIConfig.getCryoliteApiV5Url() + "/multi-pk/invite-info?room_id=10001&access_token="
                + AnchorLiveTest.tokenOf("13800000001"));
        assertTrue(info, info.contains("\"status\":0") && info.contains("\"uid\":" + me) && info.contains("\"room_id\":" + host[1]));

        // the invited stars answer as their rooms' invite dialogs do; the last one starts the PK
        assertTrue(handle(AnchorLiveTest.tokenOf("13800000001"), me).contains("\"code\":1"));
        assertTrue(handle(AnchorLiveTest.tokenOf("13800000002"), me).contains("\"code\":1"));
        while (org.robolectric.Shadows.shadowOf(app).getNextStartedActivity() != null) {
            // nothing started yet
        }
        assertTrue(handle(third[0], me).contains("\"code\":1"));
        LiveRoomTest.run(3);
        Intent pkRoom = StartApp.nextStarted(app, BroadCastRoomActivity.class);
        assertEquals(Long.parseLong(host[1]), pkRoom.getLongExtra("room_id", 0));
        info = LiveRoomTest.get(APIConfig.getCryoliteApiV5Url() + "/multi-pk/invite-info?room_id=" + me
                + "&access_token=" + UserUtils.getTokenKey());
        assertTrue(info, info.contains("\"status\":1"));

        // in the PK a viewer's gifts (as GiftAPI.sendMultiReceiverGift sends them) score for the stars they go to
        String viewer = AnchorLiveTest.tokenOf("13800000003");
        List<String> hostSocket = roomSocket(host[1], viewer);
        assertTrue(LiveRoomTest.get("https://api.backend.example/multireceiver/send_gift.json?access_token=" + viewer
                + "&star_list=10001&gift_id=2&count=3&multi_type=multi_pk&policy_flag=0&companion_room_id=" + host[1])
                .contains("\"code\":1"));
        assertTrue(LiveRoomTest.get("https://api.backend.example/multireceiver/send_gift.json?access_token=" + viewer
                + "&star_list=" + me + "&gift_id=1&count=5&multi_type=multi_pk&policy_flag=0&companion_room_id=" + host[1])
                .contains("\"code\":1"));
        LiveRoomTest.run(2);
        // each gift gives the PK room's viewers each member's top supporters, whose avatars its players show
        String rank = null;
        for (String m : hostSocket) {
            rank = m.contains("multi_pk.user_rank") ? m : rank;
        }
        List<Object> ranks = new ArrayList<>();
        OnDataChangeObserver seenRank = (key, value) -> ranks.add(value);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MUTI_PK_USER_RANK_CHANGE, seenRank);
        LiveMessageParseUtils.parseMessage(new org.json.JSONObject(String.valueOf(rank)));
        DataChangeNotification.getInstance().removeObserver(seenRank);
        assertTrue(hostSocket.toString(), ranks.size() == 1
                && ((DataMapResult<?, ?>) ranks.get(0)).getMap().get("10001").toString().contains("user-10003.png"));
        String mine = LiveRoomTest.get(APIConfig.getCryoliteApiV5Url() + "/multi-pk/" + host[1] + "/contribute?access_token="
                + viewer);
        assertTrue(mine, mine.contains("{\"uid\":10001,\"score\":30}") && mine.contains("{\"uid\":" + me + ",\"score\":5}"));

        // the host ends the PK: the anchor's room gets the result and the MVP from the state, shown as the PK room
        // shows them (PKResultListDialog, PkMvpDialog)
        List<Object> got = new ArrayList<>();
        OnDataChangeObserver seen = (key, value) -> got.add(value);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MULTI_PK_LADDER_RESULT, seen);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MUTI_PK_MVP, seen);
        AnchorLiveTest.post("https://api.backend.example/__dev/multi-pk/end", "room_id=" + host[1]);
        LiveRoomTest.run(3);
        DataChangeNotification.getInstance().removeObserver(seen);
        MultiPkLadderResult result = null;
        PkMvp mvp = null;
        for (Object v : got) {
            result = v instanceof MultiPkLadderResult ? (MultiPkLadderResult) v : result;
            mvp = v instanceof PkMvp ? (PkMvp) v : mvp;
        }
        assertTrue("no PK result", result != null && mvp != null);
        assertEquals(10001, result.getItems().get(0).getUid());
        assertEquals(30, result.getItems().get(0).getScore());
        assertEquals(10003, mvp.getUid());
        assertEquals(35, mvp.getCoin());
        PKResultListDialog list = new PKResultListDialog();
        list.addData(result);
        list.show(room.getSupportFragmentManager(), "PKResultListDialog");
        LiveRoomTest.run(2);
        View rows = list.getDialog().getWindow().getDecorView();
        StartApp.save(room, "anchor-pk-result", rows);
        String shown = LiveRoomTest.texts(rows);
        assertTrue(shown, shown.contains(nickname(10001)) && shown.contains(third[2]));
        list.dismiss();
        PkMvpDialog mvpDialog = new PkMvpDialog();
        mvpDialog.setUserData(mvp);
        mvpDialog.show(room.getSupportFragmentManager(), "PkMvpDialog");
        LiveRoomTest.run(2);
        View mvpView = mvpDialog.getDialog().getWindow().getDecorView();
        StartApp.save(room, "anchor-pk-mvp", mvpView);
        assertEquals("35", ((TextView) mvpView.findViewById(R.id.tvCoinNum)).getText().toString());
    }

    /**
     * Random PK from the bar's PK choice: another live star waits for a match (as its room's match dialog does); the
     * anchor asks for one and the two are paired: both rooms get the match, the anchor's dialog shows the other star;
     * the other, matched first, invites the anchor (as its dialog does) and the anchor's app takes it: it reports its
     * stream (lian_mai/single_stream) and agrees, which starts the PK in both rooms.
     */
    @Test
    public void randomPk() throws Exception {
        pkChoice("13800000009", "随机PK", R.id.layout_lianmai_random);
        Dialog match = ShadowDialog.getLatestDialog();
        assertTrue("no match dialog", match instanceof LianMaiRandomMatchDialog && match.isShowing());
        LiveRoomTest.run(2);
        StartApp.save(room, "anchor-pk-random", match.getWindow().getDecorView());
        assertEquals("匹配成功", ((TextView) match.findViewById(R.id.matchingState)).getText().toString().substring(0, 4));
        assertEquals(other[2], ((TextView) match.findViewById(R.id.nick_name_remote)).getText().toString());
        assertTrue(post(APIConfig.getCryoliteApiV1Url() + "/lian_mai/invite?access_token=" + other[0], "{\"invite_stars\":["
                + me + "],\"type\":\"MATCH\",\"game\":\"TIMING_PK\"}").contains("\"code\":1"));
        ImChatTest.waitUntil(() -> otherRoom.toString().contains("lian_mai_v2.start"));
        startsInBothRooms(null, "MATCH");
    }

    /**
     * Friend PK from the bar's PK choice: the anchor types another live star's id; the invite waits in the state dialog
     * with that star's nickname; the other star's room gets the invite, its agree starts the PK in both rooms.
     */
    @Test
    public void friendPk() throws Exception {
        pkChoice("13800000010", "好友PK", R.id.layout_lianmai_friend);
        Dialog state = friendInvite();
        StartApp.save(room, "anchor-pk-friend-invite", state.getWindow().getDecorView());
        assertEquals(other[2], ((TextView) state.findViewById(R.id.nick_name)).getText().toString());
        startsInBothRooms(other[0], "INVITE");
    }

    /** The anchor types the other star's id on the 好友PK dialog and invites him: the waiting card */
    private Dialog friendInvite() throws Exception {
        Dialog friend = ShadowDialog.getLatestDialog();
        assertTrue("no friend PK dialog", friend instanceof LianMaiFriendDialog && friend.isShowing());
        ((EditText) friend.findViewById(R.id.remote_star_id)).setText(other[1]);
        friend.findViewById(R.id.lianmai_btn).performClick();
        ImChatTest.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LianMaiFriendStateDialog
                && ShadowDialog.getLatestDialog().isShowing()); // the invite's state card
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The anchor invites another live star through 好友PK, who refuses (as his invite dialog's 拒绝 does): the
     * anchor's waiting card says so; 重新选择, a new invite, and the anchor taps 取消连麦: he is told, the other's room gets
     * the cancel; the other invites the anchor, who taps 拒绝: the other's room gets the refusal; the stand-in holds no
     * invite, the PK choice shows no PK, and a new invite the other takes starts the PK
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void friendPkRefusedAndCancelled() throws Exception {
        pkChoice("13900058001", "拒绝PK", R.id.layout_lianmai_friend);
        Dialog state = friendInvite();
        assertTrue(LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/lian_mai/refuse?access_token=" + other[0]
                + "&lian_mai_id=" + field(last(otherRoom, "lian_mai_v2.invite"), "lian_mai_id")).contains("\"code\":1"));
        ImChatTest.waitUntil(() -> "对方已拒绝".contentEquals(((TextView) state.findViewById(R.id.lianmai_state)).getText()));
        StartApp.save(room, "anchor-pk-friend-refused", state.getWindow().getDecorView());
        state.findViewById(R.id.action_btn).performClick(); // 重新选择
        LiveRoomTest.run(1);
        friendInvite().findViewById(R.id.action_btn).performClick(); // 取消连麦
        LiveRoomTest.run(3);
        assertTrue(ShadowToast.showedToast("取消连麦"));
        assertTrue(otherRoom.toString(), last(otherRoom, "lian_mai_v2.cancel").contains("\"star_id\":" + me + ","));

        assertTrue(post(APIConfig.getCryoliteApiV1Url() + "/lian_mai/invite?access_token=" + other[0], "{\"invite_stars\":["
                + me + "],\"type\":\"INVITE\",\"game\":\"TIMING_PK\"}").contains("\"code\":1"));
        ImChatTest.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LianMaiInviteDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog invite = ShadowDialog.getLatestDialog();
        invite.findViewById(R.id.btn_refuse).performClick();
        ImChatTest.waitUntil(() -> !invite.isShowing());
        assertTrue(otherRoom.toString(), last(otherRoom, "lian_mai_v2.all_refuse").contains("\"star_id\":" + me + ","));
        assertTrue(!LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/lian_mai/status?user_id=" + me).contains("\"id\""));
        room.getWindow().getDecorView().findViewById(R.id.ivMicPk).performClick();
        LiveRoomTest.run(2);
        Dialog select = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, select.findViewById(R.id.tvIsFriendPk).getVisibility());
        select.findViewById(R.id.layout_lianmai_friend).performClick();
        LiveRoomTest.run(2);
        friendInvite();
        startsInBothRooms(other[0], "INVITE");
    }

    /**
     * A viewer enters a room during its timed PK (another viewer's 3 玫瑰 scored for its star): the room
     * socket gives him the PK's start, and the room shows the PK bar with both stars and their scores
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void viewerEntersDuringAPk() throws Exception {
        String[] star = liveStar("13900058002");
        other = liveStar("13900058003");
        otherRoom = roomSocket(other[1], other[0]);
        assertTrue(post(APIConfig.getCryoliteApiV1Url() + "/lian_mai/invite?access_token=" + star[0], "{\"invite_stars\":["
                + other[1] + "],\"type\":\"INVITE\",\"game\":\"TIMING_PK\"}").contains("\"code\":1"));
        ImChatTest.waitUntil(() -> otherRoom.toString().contains("lian_mai_v2.invite"));
        assertTrue(LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/lian_mai/agree?access_token=" + other[0]
                + "&lian_mai_id=" + field(last(otherRoom, "lian_mai_v2.invite"), "lian_mai_id")).contains("\"code\":1"));
        assertTrue(LiveRoomTest.get(APIConfig.getApiUrl() + "/room/send_gift/" + AnchorLiveTest.tokenOf("13800000026") + "/"
                + star[1] + "/2?count=3").contains("\"code\":1"));
        Application app = StartApp.startApp("13800000024");
        long id = Long.parseLong(star[1]);
        ShowUtils.startLiveActivity(app, new StarRoomInfo(true, id, id, null, "", null, 0, 0, "", 0, 0, 0L, 0, 0, null),
                BroadCastRoomActivity.class); // as the room's card opens it
        org.robolectric.android.controller.ActivityController<BroadCastRoomActivity> entered = org.robolectric.Robolectric
                .buildActivity(BroadCastRoomActivity.class, StartApp.nextStarted(app, BroadCastRoomActivity.class)).setup();
        try {
            View decor = entered.get().getWindow().getDecorView();
            java.util.function.Supplier<View> bar = () -> LiveRoomTest.findAll(decor, RoomPkView.class).stream()
                    .filter(View::isShown).findFirst().orElse(null); // the entered room's (the pager holds its neighbours)
            ImChatTest.waitUntil(() -> bar.get() != null
                    && other[2].contentEquals(((TextView) bar.get().findViewById(R.id.tvOtherName)).getText()));
            View pk = bar.get();
            ImChatTest.waitUntil(() -> "30".contentEquals(((TextView) pk.findViewById(R.id.tvSelfLemon)).getText()));
            assertEquals(star[2], ((TextView) pk.findViewById(R.id.tvSelfName)).getText().toString());
            assertEquals("0", ((TextView) pk.findViewById(R.id.tvOtherLemon)).getText().toString());
            StartApp.saveShown(entered.get(), "viewer-entered-during-pk");
        } finally {
            LiveRoomTest.get(APIConfig.getApiUrl() + "/live/off/" + id + "/" + id); // the PK ends with his live
            RoomTypesTest.close(entered);
        }
    }

    /**
     * Another live star invites the anchor to a friend PK (as its LianMaiFriendDialog does): the anchor's room shows
     * the invite; the anchor taps 接受, his app reports his stream (lian_mai/single_stream) and agrees: the PK starts
     */
    @Test
    public void friendPkAccepted() throws Exception {
        Application app = StartApp.startApp("13800000004");
        me = UserUtils.getUserId();
        other = liveStar("13800000072");
        room = AnchorLiveTest.goLive(app, "接受PK");
        otherRoom = roomSocket(other[1], other[0]);
        assertTrue(post(APIConfig.getCryoliteApiV1Url() + "/lian_mai/invite?access_token=" + other[0], "{\"invite_stars\":["
                + me + "],\"type\":\"INVITE\",\"game\":\"TIMING_PK\"}").contains("\"code\":1"));
        ImChatTest.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LianMaiInviteDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog invite = ShadowDialog.getLatestDialog();
        StartApp.save(room, "anchor-pk-invited", invite.getWindow().getDecorView());
        assertEquals("接受", ((TextView) invite.findViewById(R.id.btn_accept)).getText().toString());
        invite.findViewById(R.id.btn_accept).performClick();
        ImChatTest.waitUntil(() -> !invite.isShowing());
        assertTrue(otherRoom.toString(), last(otherRoom, "lian_mai_v2.start").contains("lian_mai_id"));
        String status = LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/lian_mai/status?user_id=" + me);
        assertTrue(status, status.contains("\"status\":1") && status.contains("\"star_id\":" + other[1] + ","));
        assertTrue(LiveRoomTest.get(APIConfig.getApiUrl() + "/live/off/" + me + "/" + me).contains("\"code\":1"));
    }

    /**
     * The timed PK: the anchor invites another live star through 好友PK with 惩罚助手 off; the other takes it
     * (his PK of 4 s); a viewer's 3 玫瑰 to the anchor and 2 to the other score on the anchor's bar, with both names,
     * and in both rooms; when the time runs out both rooms get the anchor as the winner, whose bar shows it, then the
     * PK stops and the stand-in holds none
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void timedPkScoresAndEnds() throws Exception {
        pkChoice("13800000071", "限时PK", R.id.layout_lianmai_friend);
        Dialog friend = ShadowDialog.getLatestDialog();
        assertTrue("no friend PK dialog", friend instanceof LianMaiFriendDialog && friend.isShowing());
        ((EditText) friend.findViewById(R.id.remote_star_id)).setText(other[1]);
        friend.findViewById(R.id.punish_helper_check).performClick();
        LiveRoomTest.run(1);
        friend.findViewById(R.id.lianmai_btn).performClick();
        ImChatTest.waitUntil(() -> otherRoom.toString().contains("lian_mai_v2.invite"));
        String id = field(last(otherRoom, "lian_mai_v2.invite"), "lian_mai_id");
        assertTrue(LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/lian_mai/agree?access_token=" + other[0]
                + "&lian_mai_id=" + id + "&duration=4").contains("\"code\":1"));
        View decor = room.getWindow().getDecorView();
        ImChatTest.waitUntil(() -> other[2].contentEquals(((TextView) decor.findViewById(R.id.tvOtherName)).getText()));
        assertEquals(nickname(me), ((TextView) decor.findViewById(R.id.tvSelfName)).getText().toString());
        assertEquals(other[2], ((TextView) decor.findViewById(R.id.tvPkName)).getText().toString()); // by its 关注

        String viewer = AnchorLiveTest.tokenOf("13800000003");
        for (String[] gift : new String[][]{{String.valueOf(me), "3"}, {other[1], "2"}}) {
            assertTrue(LiveRoomTest.get(APIConfig.getApiUrl() + "/room/send_gift/" + viewer + "/" + gift[0] + "/2?count="
                    + gift[1]).contains("\"code\":1"));
        }
        ImChatTest.waitUntil(() -> "20".contentEquals(((TextView) decor.findViewById(R.id.tvOtherLemon)).getText()));
        assertEquals("30", ((TextView) decor.findViewById(R.id.tvSelfLemon)).getText().toString());
        StartApp.saveShown(room, "anchor-timed-pk-score");
        String score = last(otherRoom, "lian_mai_v2.timing_pk.pking");
        assertTrue(score, score.contains("\"" + me + "\":30") && score.contains("\"" + other[1] + "\":20"));
        assertTrue(otherRoom.toString(), last(otherRoom, "lian_mai_v2.timing_pk_rank.pking").contains("\"user_id\":10003"));
        // a 绝地反击 success names the star that fell behind: the one at 0
        List<Object> deHeads = new ArrayList<>();
        OnDataChangeObserver seenDeHead = (key, value) -> deHeads.add(value);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PK_DEHEAD_SUCCESS, seenDeHead);
        LiveMessageParseUtils.parseMessage(new org.json.JSONObject("{\"action\":\"lian_mai_v2.timing_pk_emergency.success\","
                + "\"data\":{\"" + me + "\":30,\"" + other[1] + "\":0}}"));
        DataChangeNotification.getInstance().removeObserver(seenDeHead);
        assertEquals(Long.parseLong(other[1]), ((com.welnotix.android.cloudapi.data.Message.DeHead) deHeads.get(0)).getFall_behind());

        // the time runs out: the winner, then the stop
        View won = decor.findViewById(R.id.ivPkResultText);
        ImChatTest.waitUntil(won::isShown);
        StartApp.saveShown(room, "anchor-timed-pk-result");
        assertTrue(otherRoom.toString(), last(otherRoom, "lian_mai_v2.timing_pk.stage_change").contains("\"top\":[" + me + "]"));
        Thread.sleep(8000); // the result's seconds
        ImChatTest.waitUntil(() -> !decor.findViewById(R.id.roomPkView).isShown());
        assertTrue(otherRoom.toString(), last(otherRoom, "lian_mai_v2.stop").contains("\"stop_star_id\":" + other[1]));
        String status = LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/lian_mai/status?user_id=" + me);
        assertTrue(status, !status.contains("\"id\""));
    }

    /** The last message of that action in what a room's socket got */
    private static String last(List<String> got, String action) {
        String found = null;
        for (String m : got) {
            found = m.contains("\"" + action + "\"") ? m : found;
        }
        assertTrue(action + " in " + got, found != null);
        return found;
    }

    /**
     * The star's voice chat with fans: the bar's PK choice, 观众连麦 opens it (many_chat), a second 观众连麦
     * closes it (many_chat/close; no 确认关闭 asked at quality 0): the room's viewers hear many_chat.close, which the app reads as the chat's
     * end (ISSUE_AUDIO_MANY_CHAT_OPER_NOTIFY); the stand-in holds it closed
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void voiceChatOpenedAndClosed() throws Exception {
        Application app = StartApp.startApp("13800000004");
        me = UserUtils.getUserId();
        room = AnchorLiveTest.goLive(app, "语音连麦");
        List<String> viewers = roomSocket(String.valueOf(me), AnchorLiveTest.tokenOf("13800000066"));
        String status = APIConfig.getCryoliteApiV1Url() + "/many_chat/status?star_id=" + me;
        for (int tap = 0; tap < 2; tap++) {
            room.getWindow().getDecorView().findViewById(R.id.ivMicPk).performClick();
            LiveRoomTest.run(2);
            ShadowDialog.getLatestDialog().findViewById(R.id.layout_lianmai_audience).performClick();
            LiveRoomTest.run(3);
            assertEquals(tap == 0, LiveRoomTest.get(status).contains("\"chating\":true")); // opened, then closed
        }
        StartApp.save(room, "anchor-voice-chat-closed", room.getWindow().getDecorView());
        assertTrue(LiveRoomTest.get(status).contains("\"chating\":false"));
        String close = null;
        for (String m : viewers) {
            close = m.contains("many_chat.close") ? m : close;
        }
        assertTrue(viewers.toString(), viewers.toString().contains("many_chat.start") && close != null);
        List<Object> got = new ArrayList<>();
        OnDataChangeObserver seen = (key, value) -> got.add(value);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_AUDIO_MANY_CHAT_OPER_NOTIFY, seen);
        LiveMessageParseUtils.parseMessage(new org.json.JSONObject(close));
        DataChangeNotification.getInstance().removeObserver(seen);
        assertEquals("many_chat.close", ((com.welnotix.android.cloudapi.data.Message.AudioManyChatOper) got.get(0)).getAction());
    }

    // ---------------------------------------------------------------- multi PK: cancels, host leaving, random

    /** Another live star invites the anchor to its multi PK, then cancels: the anchor's room shows the invite cancelled */
    @Test
    public void multiPkInviteCancelled() throws Exception {
        invitedBy("13800000011", "10001");
        assertTrue(post(APIConfig.getCryoliteApiV5Url() + "/multi-pk/invite-cancel?access_token=" + other[0], "{}")
                .contains("\"code\":1"));
        View cancel = dialogOf("MultipStarInviteInfotDialog", "好遗憾哦，你的邀请被取消了");
        StartApp.save(room, "anchor-multi-pk-invite-cancelled", cancel);
        assertEquals(other[2], ((TextView) cancel.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(inviteInfo().contains("\"status\":-1"));
    }

    /** The star of the multi PK's host room ends his live while the PK is arranged: the invited anchor is told it failed */
    @Test
    public void multiPkHostLeaves() throws Exception {
        String[] host = liveStar("13800000012");
        invitedBy("13800000013", host[1]);
        assertTrue(LiveRoomTest.get(APIConfig.getApiUrl() + "/live/off/" + host[1] + "/" + host[1]).contains("\"code\":1"));
        ImChatTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && LiveRoomTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("主持人遇到了突发情况"));
        StartApp.save(room, "anchor-multi-pk-host-left", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(inviteInfo().contains("\"status\":-1"));
    }

    /**
     * 多人随机PK: the anchor and three other live stars join the matching; a free room's star invites the four; the
     * anchor takes it, another refuses: the anchor's room shows the invite cancelled, with 重新匹配
     */
    @Test
    public void randomMultiPk() throws Exception {
        String[] tokens = randomInvite("13800000014", "13800000015", "13800000016");
        String host = field(participate(UserUtils.getTokenKey()), "uid");
        assertTrue(participate(UserUtils.getTokenKey()).contains("\"type\":3"));
        room.getWindow().getDecorView().findViewById(R.id.ivMicPk).performClick(); // the bar's PK: the PK it waits for
        StartApp.save(room, "anchor-random-pk-waiting", dialogOf("MutiPkInfoDialog", "麦位4"));
        assertTrue(post(APIConfig.getCryoliteApiV5Url() + "/multi-pk/invite-handle?access_token=" + tokens[1],
                "{\"uid\":" + host + ",\"type\":0}").contains("\"code\":1"));
        View cancel = dialogOf("MutiPkDialg", "主持人已取消邀请");
        StartApp.save(room, "anchor-random-pk-cancelled", cancel);
        assertEquals("重新匹配", ((TextView) cancel.findViewById(R.id.tvRight)).getText().toString());
        assertTrue(participate(UserUtils.getTokenKey()).contains("\"type\":-1"));
        assertTrue(LiveRoomTest.get(APIConfig.getApiUrl() + "/live/off/" + me + "/" + me).contains("\"code\":1"));
    }

    /** 多人随机PK with no other live room to host: the anchor is told none takes it; the seeded stars go live again */
    @Test
    public void randomMultiPkNoHost() throws Exception {
        Application app = StartApp.startApp("13800000004");
        me = UserUtils.getUserId();
        room = AnchorLiveTest.goLive(app, "随机多人PK");
        java.util.regex.Matcher hosts = java.util.regex.Pattern.compile("\"room_id\":(\\d+)").matcher(LiveRoomTest.get(
                APIConfig.getCryoliteApiV5Url() + "/multi-pk/shortest-line?access_token=" + UserUtils.getTokenKey()));
        while (hosts.find()) { // the other stars end their lives, as their closes do
            LiveRoomTest.get(APIConfig.getApiUrl() + "/live/off/" + hosts.group(1) + "/" + hosts.group(1));
        }
        room.getWindow().getDecorView().findViewById(R.id.ivMicPk).performClick();
        LiveRoomTest.run(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_muti_random_pk).performClick();
        dialogOf("MutiPkDialg", "开始匹配").findViewById(R.id.tvRight).performClick();
        ImChatTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && LiveRoomTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("暂无可接单的多人pk房"));
        StartApp.save(room, "anchor-random-pk-no-host", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(participate(UserUtils.getTokenKey()).contains("\"type\":-1"));
        for (String phone : new String[]{"13800000001", "13800000002"}) {
            String token = AnchorLiveTest.tokenOf(phone);
            String id = field(LiveRoomTest.get("https://user.backend.example/user/info/" + token), "_id");
            assertTrue(LiveRoomTest.get(APIConfig.getApiUrl() + "/live/on/" + token + "/" + id).contains("\"code\":1"));
        }
        assertTrue(LiveRoomTest.get(APIConfig.getApiUrl() + "/live/off/" + me + "/" + me).contains("\"code\":1"));
    }

    /** The anchor took the random PK but the others did not in the invite's 20 s: told so, it matches again */
    @Test
    public void randomMultiPkTimesOut() throws Exception {
        randomInvite("13800000017", "13800000018", "13800000019");
        for (int i = 0; i < 150 && !ShadowToast.showedToast("主持人超时未开启PK"); i++) { // the invite's 20 s, in real time
            LiveRoomTest.run(1);
        }
        assertTrue(ShadowToast.showedToast("主持人超时未开启PK"));
        LiveRoomTest.run(2);
        assertTrue(participate(UserUtils.getTokenKey()).contains("\"type\":0"));
        com.welnotix.android.activity.mobile.room.MutiRandowPkManager.INSTANCE.cancelMutiPk(); // the anchor stops matching
        LiveRoomTest.run(2);
        assertTrue(participate(UserUtils.getTokenKey()).contains("\"type\":-1"));
        assertTrue(LiveRoomTest.get(APIConfig.getApiUrl() + "/live/off/" + me + "/" + me).contains("\"code\":1"));
    }

    /**
     * The anchor's three stars took its multi PK, but the host room runs one: the anchor's PK dialog (the bar's 多人PK)
     * shows the line; the anchor's PK runs once the room's ends
     */
    @Test
    public void multiPkInLine() throws Exception {
        String[] host = liveStar("13800000050");
        String[] first = liveStar("13800000051");
        for (String phone : new String[]{"13800000052", "13800000053", "13800000054"}) {
            String[] star = liveStar(phone);
            invite(first[0], host[1], star[1]);
            assertTrue(handle(star[0], Long.parseLong(first[1])).contains("\"code\":1"));
        }
        Application app = StartApp.startApp("13800000004");
        me = UserUtils.getUserId();
        room = AnchorLiveTest.goLive(app, "排队PK");
        String[][] stars = {liveStar("13800000055"), liveStar("13800000056"), liveStar("13800000057")};
        for (String[] star : stars) {
            invite(UserUtils.getTokenKey(), host[1], star[1]);
        }
        assertTrue(handle(stars[0][0], me).contains("\"code\":1"));
        assertTrue(handle(stars[1][0], me).contains("\"code\":1"));
        room.getWindow().getDecorView().findViewById(R.id.ivMicPk).performClick();
        LiveRoomTest.run(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_lianmai_pk).performClick();
        View dialog = dialogOf("PKInviteResultDialog", "");
        assertTrue(handle(stars[2][0], me).contains("\"code\":1"));
        TextView wait = dialog.findViewById(R.id.tvWait);
        ImChatTest.waitUntil(() -> "前方有1组主播正在排队，预计等待5分钟".equals(wait.getText().toString()));
        StartApp.save(room, "anchor-multi-pk-in-line", dialog);
        assertTrue(inviteInfo(), inviteInfo().contains("\"status\":1") && inviteInfo().contains("\"line_count\":1"));
        while (org.robolectric.Shadows.shadowOf(app).getNextStartedActivity() != null) {
            // nothing started yet
        }
        AnchorLiveTest.post("https://api.backend.example/__dev/multi-pk/end", "room_id=" + host[1]);
        LiveRoomTest.run(3);
        assertEquals(Long.parseLong(host[1]), StartApp.nextStarted(app, BroadCastRoomActivity.class).getLongExtra("room_id", 0));
    }

    /**
     * In the multi PK the PK room (13800000033's) runs, the anchor taps his own seat and 关闭麦克风 on its sheet
     * (RoomStageLiveManager.requestMicOp): the room's viewers get his seat's mic off, his seat shows 闭麦, the
     * stand-in holds his mic off
     */
    @Test
    public void multiPkMemberTurnsHisMicOff() throws Exception {
        String host = pkRoomLive(); // live again after randomMultiPkNoHost
        invitedBy("13800000058", host);
        List<String> viewers = roomSocket(host, AnchorLiveTest.tokenOf("13800000003"));
        assertTrue(handle(UserUtils.getTokenKey(), Long.parseLong(other[1])).contains("\"code\":1"));
        for (String phone : new String[]{"13800000059", "13800000060"}) {
            String[] star = liveStar(phone);
            invite(other[0], host, star[1]);
            assertTrue(handle(star[0], Long.parseLong(other[1])).contains("\"code\":1"));
        }
        LiveRoomTest.run(3);
        try {
            micOff(host, viewers);
        } finally { // the PK room free for the next tests
            AnchorLiveTest.post("https://api.backend.example/__dev/multi-pk/end", "room_id=" + host);
        }
    }

    /**
     * Gifts in the multi PK room: a viewer in the PK room (13800000033's) taps a seat, the gift panel opens
     * 送给 that star, a 玫瑰 goes (as GiftAPI.sendMultiPkReceiverGift sends it): his coins, the seat's score and the
     * rank move, the room hears multi_pk.pk_value and multi_pk.user_rank; another viewer's lollipops go to another seat
     * (his phone's request); the host ends the PK: the viewer who gave most gets PkMvpDialog
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void giftsInTheMultiPkRoom() throws Exception {
        String host = pkRoomLive();
        String[][] stars = multiPk(host, "13800000061", "13800000062", "13800000063", "13800000064");
        List<String> heard = roomSocket(host, AnchorLiveTest.tokenOf("13800000065"));
        Application app = StartApp.startApp("13800000003");
        long coins = WalletPayTest.coins();
        ShowUtils.startLiveActivity(app, new StarRoomInfo(true, Long.parseLong(host), Long.parseLong(host), null, "", null,
                0, 0, "", 0, 0, 0L, 0, 0, null, 3, null), BroadCastRoomActivity.class); // as the PK room's card opens it
        org.robolectric.android.controller.ActivityController<BroadCastRoomActivity> pk = org.robolectric.Robolectric
                .buildActivity(BroadCastRoomActivity.class, StartApp.nextStarted(app, BroadCastRoomActivity.class)).setup();
        try {
            View decor = pk.get().getWindow().getDecorView();
            View seat = roseToSeat(decor, stars[1]);
            VideoMultiPkPlayerView player = decor.findViewById(R.id.player);
            assertEquals(coins - 10, WalletPayTest.coins());
            assertTrue(LiveRoomTest.get("https://api.backend.example/multireceiver/send_gift.json?access_token="
                    + AnchorLiveTest.tokenOf("13800000026") + "&star_list=" + stars[2][1]
                    + "&marquee=false&gift_id=1&count=5&multi_type=multi_pk&companion_room_id=" + host).contains("\"code\":1"));
            ImChatTest.waitUntil(() -> "5".contentEquals(((TextView) ((View) player.findPkView(stars[2][1]))
                    .findViewById(R.id.tvGetMoney)).getText()));
            StartApp.save(pk.get(), "multi-pk-gifts", decor);
            assertEquals("10", ((TextView) seat.findViewById(R.id.tvGetMoney)).getText().toString());
            String value = null;
            for (String m : heard) {
                value = m.contains("multi_pk.pk_value") ? m : value;
            }
            assertTrue(heard.toString(), value != null && value.indexOf("\"uid\":" + stars[1][1]) < value.indexOf("\"uid\":"
                    + stars[2][1]) && heard.toString().contains("multi_pk.user_rank"));
            AnchorLiveTest.post("https://api.backend.example/__dev/multi-pk/end", "room_id=" + host);
            LiveRoomTest.run(3);
            DialogFragment mvp = (DialogFragment) pk.get().getSupportFragmentManager().findFragmentByTag("PkMvpDialog");
            assertTrue("no MVP", mvp != null && mvp.getDialog().isShowing());
            View mvpView = mvp.getDialog().getWindow().getDecorView();
            StartApp.save(pk.get(), "multi-pk-mvp", mvpView);
            assertEquals("10", ((TextView) mvpView.findViewById(R.id.tvCoinNum)).getText().toString());
            mvp.dismiss();
        } finally { // the PK room free for the next tests
            AnchorLiveTest.post("https://api.backend.example/__dev/multi-pk/end", "room_id=" + host);
            RoomTypesTest.close(pk);
        }
    }

    /**
     * A viewer enters a room from the home tab and swipes to the multi PK room (13800000033's) in the room
     * pager; his 玫瑰 to a seat reaches that seat: his coins, the seat's score, his contribution to that star
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void giftAfterASwipeIntoTheMultiPkRoom() throws Exception {
        String host = pkRoomLive();
        String[][] stars = multiPk(host, "13900058011", "13900058012", "13900058013", "13900058014");
        org.robolectric.android.controller.ActivityController<BroadCastRoomActivity> page = LiveRoomTest.openRoom("13800000024");
        try {
            ViewPager2 pager = page.get().findViewById(R.id.viewPager2);
            List<RoomListResult.Data> rooms = ((RoomPager2Adapter) pager.getAdapter()).getItems();
            int position = 0;
            while (rooms.get(position).getId() != Long.parseLong(host)) {
                position++;
            }
            assertTrue(position != pager.getCurrentItem());
            pager.setCurrentItem(position, false);
            long coins = WalletPayTest.coins();
            View seat = roseToSeat(page.get().getWindow().getDecorView(), stars[1]);
            ImChatTest.waitUntil(() -> "10".contentEquals(((TextView) seat.findViewById(R.id.tvGetMoney)).getText()));
            StartApp.saveShown(page.get(), "multi-pk-gift-after-swipe");
            assertEquals(coins - 10, WalletPayTest.coins());
            String mine = LiveRoomTest.get(APIConfig.getCryoliteApiV5Url() + "/multi-pk/" + host + "/contribute?access_token="
                    + UserUtils.getTokenKey());
            assertTrue(mine, mine.contains("{\"uid\":" + stars[1][1] + ",\"score\":10}"));
        } finally { // the PK room free for the next tests
            AnchorLiveTest.post("https://api.backend.example/__dev/multi-pk/end", "room_id=" + host);
            RoomTypesTest.close(page);
        }
    }

    /**
     * Two rounds in the multi PK room (13800000033's), the room back to waiting between them: each start opens the
     * start dialog with its three-second count, the second as the first
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void multiPkRoomSecondRound() throws Exception {
        String host = pkRoomLive();
        multiPk(host, "13900058021", "13900058022", "13900058023", "13900058024");
        Application app = StartApp.startApp("13800000003");
        ShowUtils.startLiveActivity(app, new StarRoomInfo(true, Long.parseLong(host), Long.parseLong(host), null, "", null,
                0, 0, "", 0, 0, 0L, 0, 0, null, 3, null), BroadCastRoomActivity.class); // as the PK room's card opens it
        org.robolectric.android.controller.ActivityController<BroadCastRoomActivity> pk = org.robolectric.Robolectric
                .buildActivity(BroadCastRoomActivity.class, StartApp.nextStarted(app, BroadCastRoomActivity.class)).setup();
        try {
            LiveRoomTest.run(3);
            MultiPkTimeView time = pk.get().findViewById(R.id.multiTimeView);
            for (int round = 1; round <= 2; round++) { // the room's info as its poll gets it: started, then waiting
                long now = System.currentTimeMillis();
                time.updateRoomInfo(new com.google.gson.Gson().fromJson("{\"progress\":2,\"pk_duration\":300,"
                        + "\"progress_timestamp\":" + now + ",\"server_timestamp\":" + now + "}", StageRoomInfoResult.class));
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                DialogFragment start = (DialogFragment) pk.get().getSupportFragmentManager()
                        .findFragmentByTag("MultipStarPkStartDialog");
                assertTrue("no start dialog in round " + round, start != null && start.getDialog().isShowing());
                time.updateRoomInfo(new com.google.gson.Gson().fromJson("{\"progress\":0}", StageRoomInfoResult.class));
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            }
        } finally { // the PK room free for the next tests
            AnchorLiveTest.post("https://api.backend.example/__dev/multi-pk/end", "room_id=" + host);
            RoomTypesTest.close(pk);
        }
    }

    /** The PK room's star (13800000033) live again: his room's id */
    private static String pkRoomLive() throws Exception {
        String pkStar = AnchorLiveTest.tokenOf("13800000033");
        String host = field(LiveRoomTest.get("https://user.backend.example/user/info/" + pkStar), "_id");
        LiveRoomTest.get(APIConfig.getApiUrl() + "/live/on/" + pkStar + "/" + host);
        return host;
    }

    /** A multi PK in the host room of the phones' new live stars: the first invites the others, who take it */
    private static String[][] multiPk(String host, String... phones) throws Exception {
        String[][] stars = new String[phones.length][];
        for (int i = 0; i < phones.length; i++) {
            stars[i] = liveStar(phones[i]);
        }
        for (int i = 1; i < stars.length; i++) {
            invite(stars[0][0], host, stars[i][1]);
            assertTrue(handle(stars[i][0], Long.parseLong(stars[0][1])).contains("\"code\":1"));
        }
        return stars;
    }

    /**
     * In the multi PK room's page the viewer taps the star's seat, the gift panel opens 送给 that star, and a 玫瑰 goes
     * (as GiftAPI.sendMultiPkReceiverGift sends it): the seat
     */
    private static View roseToSeat(View decor, String[] star) throws Exception {
        // the pager's other pages may hold a player of their own under the same id; the seat is the star's once the
        // room's members came
        View[] seat = new View[1];
        ImChatTest.waitUntil(() -> {
            for (VideoMultiPkPlayerView player : LiveRoomTest.findAll(decor, VideoMultiPkPlayerView.class)) {
                seat[0] = (View) player.findPkView(star[1]);
                if (star[2].contentEquals(((TextView) seat[0].findViewById(R.id.tvNickName)).getText())) {
                    return true;
                }
            }
            return false;
        });
        seat[0].performClick();
        LiveRoomTest.run(3);
        Dialog gifts = com.welnotix.android.activity.mobile.room.controller.RoomBottomManager.getInstance().getMRoomMultipleGiftDialog();
        assertTrue("no gift panel", gifts.isShowing());
        View panel = gifts.getWindow().getDecorView();
        assertTrue(LiveRoomTest.texts(panel), LiveRoomTest.texts(panel).contains("送给 " + star[2]));
        LiveRoomTest.tapText(panel, "玫瑰");
        panel.findViewById(R.id.tvSend).performClick();
        LiveRoomTest.run(1);
        Dialog adult = ShadowDialog.getLatestDialog(); // a first gift asks whether the sender is of age
        if (adult.isShowing() && adult.findViewById(R.id.tvContinue) != null) {
            adult.findViewById(R.id.tvContinue).performClick();
        }
        LiveRoomTest.run(4);
        return seat[0];
    }

    /** The anchor, in the multi PK of that room, goes there and turns his mic off from his seat */
    private void micOff(String host, List<String> viewers) throws Exception {
        Intent enter = StartApp.nextStarted(room.getApplication(), BroadCastRoomActivity.class);
        assertEquals(Long.parseLong(host), enter.getLongExtra("room_id", 0));
        org.robolectric.android.controller.ActivityController<BroadCastRoomActivity> pk = org.robolectric.Robolectric
                .buildActivity(BroadCastRoomActivity.class, enter).setup();
        View decor = pk.get().getWindow().getDecorView();
        ImChatTest.waitUntil(() -> decor.findViewById(R.id.player) instanceof VideoMultiPkPlayerView);
        View seat = (View) ((VideoMultiPkPlayerView) decor.findViewById(R.id.player)).getPkView(2); // the anchor's seat
        String nick = field(LiveRoomTest.get("https://user.backend.example/user/info/" + UserUtils.getTokenKey()), "nick_name");
        ImChatTest.waitUntil(() -> nick.contentEquals(((TextView) seat.findViewById(R.id.tvNickName)).getText()));
        assertEquals(View.GONE, seat.findViewById(R.id.imgMic).getVisibility());
        seat.performClick();
        LiveRoomTest.run(1);
        for (TextView item : LiveRoomTest.findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
            if ("关闭麦克风".contentEquals(item.getText())) {
                item.performClick();
            }
        }
        LiveRoomTest.run(3);
        StartApp.save(pk.get(), "anchor-multi-pk-mic-off", decor);
        String change = null;
        for (String m : viewers) {
            change = m.contains("multi_pk.stream_change") ? m : change;
        }
        assertTrue(viewers.toString(), change != null && change.contains("\"type\":2") && change.contains("\"index\":2")
                && change.contains("\"uid\":" + me));
        assertEquals(View.VISIBLE, seat.findViewById(R.id.imgMic).getVisibility());
        String stage = LiveRoomTest.get(APIConfig.getCryoliteApiV5Url() + "/stage-room/" + host);
        assertTrue(stage, stage.contains("\"uid\":" + me + ",\"nickname\"") && stage.contains("\"index\":2,\"status\":1,"
                + "\"live\":true,\"type\":\"video\",\"video\":true,\"voice\":false"));
        RoomTypesTest.close(pk);
    }

    /** The star of that token invites a star to its multi PK in the host room, as its PKInviteDialog does */
    private static void invite(String token, String hostRoom, String uid) throws Exception {
        assertTrue(post(APIConfig.getCryoliteApiV5Url() + "/multi-pk/invite?access_token=" + token,
                "{\"assign_room_id\":" + hostRoom + ",\"uid\":" + uid + "}").contains("\"code\":1"));
    }

    /** The anchor goes live; another live star invites it to its multi PK in that host room (its PKInviteDialog) */
    private void invitedBy(String phone, String hostRoom) throws Exception {
        Application app = StartApp.startApp("13800000004");
        me = UserUtils.getUserId();
        other = liveStar(phone);
        room = AnchorLiveTest.goLive(app, "多人PK");
        invite(other[0], hostRoom, String.valueOf(me));
        dialogOf("MultipStarInviteInfotDialog", "向你发来了挑战书");
        assertTrue(inviteInfo().contains("\"status\":0"));
    }

    /**
     * The anchor taps 多人随机PK on the bar's PK choice and 开始匹配; three other live stars join the matching as their
     * rooms do: the anchor's room shows the host's invite; the anchor taps 同意. The others' tokens
     */
    private String[] randomInvite(String... phones) throws Exception {
        Application app = StartApp.startApp("13800000004");
        me = UserUtils.getUserId();
        room = AnchorLiveTest.goLive(app, "随机多人PK");
        room.getWindow().getDecorView().findViewById(R.id.ivMicPk).performClick();
        LiveRoomTest.run(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_muti_random_pk).performClick();
        dialogOf("MutiPkDialg", "开始匹配").findViewById(R.id.tvRight).performClick();
        LiveRoomTest.run(2);
        assertTrue(participate(UserUtils.getTokenKey()).contains("\"type\":0"));
        String[] tokens = new String[phones.length];
        for (int i = 0; i < phones.length; i++) {
            tokens[i] = liveStar(phones[i])[0];
            post(APIConfig.getCryoliteApiV5Url() + "/multi-pk/match-join?access_token=" + tokens[i], "{}");
        }
        View invite = dialogOf("MutiPkDialg", "多人PK邀请");
        StartApp.save(room, "anchor-random-pk-invite", invite);
        assertTrue(LiveRoomTest.texts(invite).contains(field(participate(UserUtils.getTokenKey()), "nickname")));
        invite.findViewById(R.id.tvRight).performClick();
        LiveRoomTest.run(2);
        return tokens;
    }

    /** The dialog fragment of that tag showing the word, once it shows */
    private View dialogOf(String tag, String word) throws Exception {
        View[] found = new View[1];
        ImChatTest.waitUntil(() -> {
            DialogFragment f = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag(tag);
            found[0] = f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getDialog().getWindow().getDecorView();
            return found[0] != null && LiveRoomTest.texts(found[0]).contains(word);
        });
        return found[0];
    }

    private String inviteInfo() throws Exception {
        return LiveRoomTest.get(APIConfig.getCryoliteApiV5Url() + "/multi-pk/invite-info?room_id=" + me + "&access_token="
                + UserUtils.getTokenKey());
    }

    private static String participate(String token) throws Exception {
        return LiveRoomTest.get(APIConfig.getCryoliteApiV5Url() + "/multi-pk/participate-info?access_token=" + token);
    }

    /** The anchor's room, the anchor, the other star (token, id, nickname) and what its room's socket gets */
    private BroadCastRoomActivity room;
    private long me;
    private String[] other;
    private List<String> otherRoom;

    /** The anchor goes live beside another live star (the phone's) and taps the given kind on the bar's PK choice */
    private void pkChoice(String otherPhone, String topic, int kind) throws Exception {
        Application app = StartApp.startApp("13800000004");
        me = UserUtils.getUserId();
        other = liveStar(otherPhone);
        room = AnchorLiveTest.goLive(app, topic);
        otherRoom = roomSocket(other[1], other[0]);
        if (kind == R.id.layout_lianmai_random) { // the other star waits for a match as its match dialog does
            assertTrue(LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/match?match_type=LIAN_MAI&access_token="
                    + other[0]).contains("\"code\":1"));
        }
        room.getWindow().getDecorView().findViewById(R.id.ivMicPk).performClick();
        LiveRoomTest.run(2);
        Dialog select = ShadowDialog.getLatestDialog();
        assertTrue("no PK choice", select != null && select.isShowing());
        select.findViewById(kind).performClick();
        LiveRoomTest.run(2);
    }

    /**
     * The invited star (the other, token given: over HTTP as its room's invite dialog does; none: the anchor's app
     * took it) agrees: the anchor's room gets the PK (its PK view) and the other's room the start; the stand-in holds it
     */
    private void startsInBothRooms(String invitedToken, String type) throws Exception {
        String id = field(last(otherRoom, invitedToken == null ? "lian_mai_v2.start" : "lian_mai_v2.invite"), "lian_mai_id");
        if (invitedToken != null) {
            assertTrue(last(otherRoom, "lian_mai_v2.invite").contains("\"star_id\":" + me));
            assertTrue(LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/lian_mai/agree?access_token=" + invitedToken
                    + "&lian_mai_id=" + id).contains("\"code\":1"));
        }
        LiveRoomTest.run(3);
        View pk = room.getWindow().getDecorView().findViewById(R.id.roomPkView);
        StartApp.save(room, "anchor-pk-started-" + type.toLowerCase(), room.getWindow().getDecorView());
        assertTrue("no PK in the anchor's room", pk.isShown());
        assertTrue(otherRoom.toString(), otherRoom.toString().contains("lian_mai_v2.start"));
        String status = LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/lian_mai/status?user_id=" + me);
        assertTrue(status, status.contains("\"id\":\"" + id + "\"") && status.contains("\"type\":\"" + type + "\"")
                && status.contains("\"star_id\":" + other[1] + ","));
        // the anchor ends its live as its close does: the PK ends with it
        assertTrue(LiveRoomTest.get(APIConfig.getApiUrl() + "/live/off/" + me + "/" + me).contains("\"code\":1"));
    }

    /** What the room's socket gets, as a user's app in that room hears it */
    private static List<String> roomSocket(String roomId, String token) throws Exception {
        List<String> got = java.util.Collections.synchronizedList(new ArrayList<>());
        LiveRoomTest.roomSocket(roomId, token).on("message", args -> got.add(String.valueOf(args[0])));
        return got;
    }

    /** Types the id into the seat and waits for its check: the hint the seat shows */
    private static String seat(View dialog, int seat, String id) throws Exception {
        View item = dialog.findViewById(seat);
        TextView hint = item.findViewById(R.id.tvHint);
        String before = hint.getText().toString();
        ((EditText) item.findViewById(R.id.etStartId)).setText(id);
        for (int i = 0; i < 10 && before.equals(hint.getText().toString()); i++) {
            LiveRoomTest.run(1);
        }
        return hint.getText().toString();
    }

    private static String nickname(long id) throws Exception {
        return field(LiveRoomTest.get("https://api.backend.example/public/room_star/" + id), "nick_name");
    }

    /** The star answers the invite of uid as its room's invite dialog does (MultipStarInviteInfotDialog) */
    private static String handle(String token, long uid) throws Exception {
        return post(APIConfig.getCryoliteApiV5Url() + "/multi-pk/invite-handle?access_token=" + token,
                "{\"uid\":" + uid + ",\"type\":1}");
    }

    private static String post(String url, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** A new user becomes a star (the application passes) and goes live, as its app does: token, id, nickname */
    static String[] liveStar(String phone) throws Exception {
        String token = AnchorLiveTest.tokenOf(phone);
        String applied = AnchorLiveTest.post(APIConfig.getCryoliteApiV1Url() + "/star/apply",
                "access_token=" + token + "&mobile=" + phone + "&category=唱歌&agent_id=1");
        assertTrue(applied, applied.contains("\"code\":1"));
        String user = LiveRoomTest.get("https://user.backend.example/user/info/" + token);
        String id = field(user, "_id");
        assertTrue(LiveRoomTest.get(APIConfig.getApiUrl() + "/live/on/" + token + "/" + id).contains("\"code\":1"));
        return new String[]{token, id, field(user, "nick_name")};
    }

    /** The first value of that name in the JSON text */
    private static String field(String json, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
        assertTrue(name + " in " + json, m.find());
        return m.group(1);
    }

    /**
     * Friend PK: the other star agrees to the anchor's invite: the anchor's waiting card says so and counts down the
     * 10 seconds its tip names, then closes
     */
    @Test
    public void friendPkAgreedCountsTenSecondsDown() throws Exception {
        pkChoice("13900058004", "同意PK", R.id.layout_lianmai_friend);
        Dialog state = friendInvite();
        assertTrue(LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/lian_mai/agree?access_token=" + other[0]
                + "&lian_mai_id=" + field(last(otherRoom, "lian_mai_v2.invite"), "lian_mai_id")).contains("\"code\":1"));
        ImChatTest.waitUntil(() -> "对方已同意".contentEquals(((TextView) state.findViewById(R.id.lianmai_state)).getText()));
        LiveRoomTest.run(6); // 3 s
        StartApp.save(room, "anchor-pk-friend-agreed", state.getWindow().getDecorView());
        assertTrue("the card closed before its 10 seconds", state.isShowing());
        String tip = ((TextView) state.findViewById(R.id.state_tips)).getText().toString();
        assertTrue(tip, tip.matches("对方已接受，[2-8]秒后开始"));
        LiveRoomTest.run(16); // 8 s more
        assertTrue("the card still shows after its 10 seconds", !state.isShowing());
        assertTrue(LiveRoomTest.get(APIConfig.getApiUrl() + "/live/off/" + me + "/" + me).contains("\"code\":1"));
    }
}
