package com.zallevan.android;

import static com.zallevan.android.StartApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.mobile.room.view.RoomFeedMessageView;
import com.welnotix.android.activity.mobile.room.view.RoomVideoView;
import com.welnotix.android.activity.mobile.room.view.VideoMultipPlayerView;
import com.welnotix.android.adapter.RoomPager2Adapter;
import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.UserUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the room socket tells the rooms: the 神豪 room's seat invites, agreed, cancelled and refused, a
 * seat going live and off, its mic, the room's name and the owner going off live as the room sees it; the multiplayer
 * room's stage: its invite, program, seats, PK show, publish failure, show start and its chat. One user's app; the other
 * phones' requests go to the stand-in with their tokens. The 神豪 room is 13800000031's; seats 1 to 3 are used here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoomSocketTest {

    private ActivityController<BroadCastRoomActivity> controller;
    private BroadCastRoomActivity room;
    /** The room pager's 神豪 room and multiplayer room */
    private long bigr;
    private long stage;

    @Before
    public void setUp() throws Exception {
        WebPagesTest.trackActivities();
    }

    /**
     * A room left open keeps its socket, observers and polling, which take the next test's events; the main screens
     * under it poll their home pages, whose requests hold the next test's login back
     */
    @After
    public void closeRoom() throws Exception {
        if (controller != null) {
            RoomTypesTest.close(controller);
        }
        StartApp.closePages();
    }

    /**
     * The 神豪 room's owner (his phone's request) invites a user who is in another room to a video seat: that user's
     * room shows the invite; his 接受 takes the seat, and the app opens the 神豪 room
     */
    @Test
    public void theShenHaoInviteIsAgreed() throws Exception {
        Dialog dialog = invitedIn("13800000041", 2);
        StartApp.save(room, "socket-shenhao-invite-dialog", dialog.getWindow().getDecorView());
        String text = ((TextView) dialog.findViewById(R.id.tvInviteInfo)).getText().toString();
        assertTrue(text, dialog.isShowing() && text.contains("用户0031\n邀请您到 专属神豪厅\n视频互动"));
        dialog.findViewById(R.id.imgAgree).performClick();
        run(4);
        StartApp.nextStarted(room.getApplication(), BroadCastRoomActivity.class);
        assertEquals(7, seat(bigr, 2).get("status").getAsInt());
        assertEquals(UserUtils.getUserId(), seat(bigr, 2).get("uid").getAsLong());
    }

    /** The owner's phone cancels the invite while it shows: it closes with the app's notice, and the seat is empty */
    @Test
    public void theShenHaoInviteIsCancelled() throws Exception {
        Dialog dialog = invitedIn("13800000045", 3);
        assertTrue(dialog.isShowing());
        StartApp.call("POST", "/bigr-room/invite-cancel", AnchorLiveTest.tokenOf("13800000031"),
                "room_id=" + bigr + "&user_id=" + UserUtils.getUserId() + "&pos=3");
        run(3);
        assertTrue(!dialog.isShowing());
        assertEquals("房主用户0031取消了邀请，快去和房主用户0031确认一下吧！", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, seat(bigr, 3).get("status").getAsInt());
    }

    /** The owner in his 神豪 room invites a user, whose phone refuses: the owner's room tells him, the seat is empty */
    @Test
    public void theShenHaoInviteIsRefused() throws Exception {
        View page = watch("13800000031", 2);
        String invitee = AnchorLiveTest.tokenOf("13800000044");
        invite(bigr, idOf(invitee), 3);
        StartApp.call("POST", "/bigr-room/invite-refuse", invitee, "room_id=" + bigr + "&pos=3");
        run(4);
        StartApp.save(room, "socket-shenhao-refused", page);
        assertEquals("用户0044拒绝了你的连麦请求", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals("", seatName(page, R.id.surfacePos3));
        assertEquals(-1, seat(bigr, 3).get("status").getAsInt());
    }

    /**
     * A viewer in the 神豪 room: a user the owner invited takes his seat (it shows him), then leaves it (the room's
     * notice, the seat empty)
     */
    @Test
    public void theShenHaoSeatGoesLiveAndOff() throws Exception {
        View page = watch("13800000042", 2);
        String user = seated("13800000043", 3);
        StartApp.save(room, "socket-shenhao-seat-live", page);
        assertEquals("用户0043", seatName(page, R.id.surfacePos3));
        StartApp.call("POST", "/bigr-room/user-break", user, "room_id=" + bigr + "&user_id=" + idOf(user) + "&pos=3");
        run(4);
        assertEquals("用户0043的连麦已断开", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals("", seatName(page, R.id.surfacePos3));
        assertEquals(-1, seat(bigr, 3).get("status").getAsInt());
    }

    /**
     * A viewer with coins in the 神豪 room: its gift panel lists the owner and a user seated now; a rose to
     * each (a tap on his head, 发送) comes off the viewer's coins and lands in both receivers' gift logs and his own
     * sent log
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp")
    public void theShenHaoGiftPanelSendsToTheOwnerAndASeat() throws Exception {
        View page = watch("13800000003", 2);
        String user = seated("13800000061", 2);
        page.findViewById(R.id.LayoutSendGift).performClick();
        run(4);
        Dialog panel = ShadowDialog.getLatestDialog();
        RecyclerView heads = panel.findViewById(R.id.mSenderRecyclerView);
        assertEquals(2, heads.getAdapter().getItemCount());
        StartApp.saveShown(room, "socket-shenhao-gift-panel", panel);
        LiveRoomTest.tapText(panel.getWindow().getDecorView(), "玫瑰");
        for (int head = 0; head < 2; head++) {
            if (head == 1) { // the panel again (a send may close it); back from the owner's card to the heads
                if (!panel.isShowing()) {
                    page.findViewById(R.id.LayoutSendGift).performClick();
                    run(2);
                }
                panel.findViewById(R.id.layoutStarPlaceHolder).performClick();
                run(1);
            }
            heads.getLayoutManager().findViewByPosition(head).performClick();
            run(1);
            assertEquals(head == 0 ? "送给 用户0031" : "送给 用户0061",
                    ((TextView) panel.findViewById(R.id.tvSingleName)).getText().toString());
            StartApp.saveShown(room, "socket-shenhao-gift-to-" + head, panel);
            if (head == 0) { // a head chosen: 发送 and the count
                LiveRoomTest.assertGiftPanelBelow(panel);
            }
            panel.findViewById(R.id.tvSend).performClick();
            run(1);
            if (ShadowDialog.getLatestDialog().findViewById(R.id.tvContinue) != null) { // a first gift: of age
                ShadowDialog.getLatestDialog().findViewById(R.id.tvContinue).performClick();
            }
            run(4);
            if (head == 0) { // the rose's banner, within the screen
                LiveRoomTest.onScreen(((ViewGroup) page.findViewById(R.id.sendGiftTrack)).getChildAt(0));
            }
        }
        assertEquals(500 - 2 * 10, WalletPayTest.coins());
        String sent = LiveRoomTest.get("https://api.backend.example/user/cost_log/" + UserUtils.getTokenKey());
        assertTrue(sent, sent.contains("\"star_name\":\"用户0031\"") && sent.contains("\"star_name\":\"用户0061\""));
        for (String receiver : new String[] {AnchorLiveTest.tokenOf("13800000031"), user}) {
            String got = LiveRoomTest.get("https://api.backend.example/user/gift_log/" + receiver);
            assertTrue(got, got.contains("\"nick_name\":\"用户0003\",\"data\":{\"gift_id\":2,\"gift_name\":\"玫瑰\""));
        }
        StartApp.call("POST", "/bigr-room/user-break", user, "room_id=" + bigr + "&user_id=" + idOf(user) + "&pos=2");
    }

    /** A viewer in the 神豪 room: the owner turns off the mic of a seat's user; the seat shows its mic off */
    @Test
    public void theShenHaoSeatsMicIsTurnedOff() throws Exception {
        View page = watch("13800000046", 2);
        String user = seated("13800000047", 1);
        View mic = page.findViewById(R.id.surfacePos1).findViewById(R.id.imgMic);
        assertEquals(View.GONE, mic.getVisibility());
        StartApp.call("POST", "/bigr-room/micops", AnchorLiveTest.tokenOf("13800000031"),
                "room_id=" + bigr + "&user_id=" + idOf(user) + "&type=close_voice");
        ImChatTest.waitUntil(() -> mic.getVisibility() == View.VISIBLE);
        StartApp.save(room, "socket-shenhao-mic-off", page);
        assertTrue(!seat(bigr, 1).get("voice").getAsBoolean());
    }

    /** A viewer in the 神豪 room: the owner renames it (ShenHaoRoomNameDialog's request); the room's title shows it */
    @Test
    public void theShenHaoOwnerRenamesTheRoom() throws Exception {
        View page = watch("13800000048", 2);
        StartApp.call("POST", "/bigr-room/modify", AnchorLiveTest.tokenOf("13800000031"),
                "room_id=" + bigr + "&type=name&desc=" + java.net.URLEncoder.encode("大佬的神豪厅", "UTF-8"));
        run(4);
        StartApp.save(room, "socket-shenhao-renamed", page);
        assertEquals("大佬的神豪厅", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/bigr-room/" + bigr).contains("\"name\":\"大佬的神豪厅\""));

        StartApp.call("POST", "/bigr-room/modify", AnchorLiveTest.tokenOf("13800000031"), "room_id=" + bigr + "&type=name&desc="
                + java.net.URLEncoder.encode("用户0031的直播间", "UTF-8")); // its seeded name again
    }

    /**
     * A viewer in the 神豪 room: its owner goes off live; the room tells him (房主已下播) and the owner's seat is idle.
     * Named to run last: the room off air is out of the home list that the other tests enter rooms from (its going on
     * air again, live/on, would put it first there)
     */
    @Test
    public void theViewerSeesTheShenHaoOwnerGoOffLive() throws Exception {
        View page = watch("13800000049", 2);
        StartApp.call("POST", "/bigr-room/live-off", AnchorLiveTest.tokenOf("13800000031"), "room_id=" + bigr);
        run(4);
        StartApp.save(room, "socket-shenhao-live-off", page);
        assertEquals("房主已下播", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, seat(bigr, 0).get("status").getAsInt());
    }

    /**
     * The multiplayer room's host invites the user to video seat 2: his room shows the invite (StageInviteDialog); his
     * 接听 seats him there in the stand-in's stage, and the room's stage shows him on that seat
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void theStageInviteIsAccepted() throws Exception {
        View page = watch("13800000051", 1);
        Dialog dialog = stageInvite(2);
        assertEquals("邀请你视频连麦", ((TextView) dialog.findViewById(R.id.tvInviteType)).getText().toString());
        StartApp.saveShown(room, "socket-stage-invite", dialog.getWindow().getDecorView());
        dialog.findViewById(R.id.imgAnswer).performClick();
        run(4);
        StartApp.saveShown(room, "socket-stage-accepted");
        View seat = (View) ((VideoMultipPlayerView) page.findViewById(R.id.player)).getControl(2);
        assertEquals("用户0051", ((TextView) seat.findViewById(R.id.tvNickName)).getText().toString());
        assertTrue(stageRoom(stage).contains("\"uid\":" + UserUtils.getUserId() + ",\"nickname\""));
    }

    /**
     * The host switches the multiplayer room's program and then turns off the mic of the seat the user took (his phone's
     * invite-handle): the room's title shows the program, the user is told of his mic, the stand-in holds both
     */
    @Test
    public void theStageHostSwitchesTheProgramAndASeatsMic() throws Exception {
        View page = watch("13800000052", 1);
        StartApp.call("POST", "/__dev/stage/program", null, "room_id=" + stage + "&show_id=2&title=" + java.net.URLEncoder.encode("才艺PK", "UTF-8"));
        run(3);
        assertTrue(LiveRoomTest.texts(page), LiveRoomTest.texts(page).contains("才艺PK"));
        String user = "room_id=" + stage + "&user_id=" + UserUtils.getUserId();
        StartApp.call("POST", "/__dev/stage/invite", null, user + "&index=3&type=video");
        StartApp.call("POST", "/stage-room/invite-handle", UserUtils.getTokenKey(), "room_id=" + stage + "&operation=1");
        StartApp.call("POST", "/__dev/stage/stream", null, user + "&type=2");
        run(4);
        assertTrue(ShadowToast.showedToast("对方暂时关闭了你的麦克风"));
        String held = stageRoom(stage);
        assertTrue(held, held.contains("\"current_show_id\":2") && held.contains("\"index\":3,\"live\":true,"
                + "\"type\":\"video\",\"video\":true,\"voice\":false"));
    }

    /**
     * The star of the room the user watches (the home tab's first card's) opens voice chat with his fans: his phone's many_chat, as
     * LianmaiHelper.openAudienceMic sends it. The room gets "many_chat.start" and its video turns to the star's mix
     */
    @Test
    public void theStarOpensVoiceChat() throws Exception {
        enter("13800000046");
        long star = LiveCommonData.getStarId();
        String mix = star + "_audio_mix";
        String pull = "http://pull.stream.example/liveNew/" + mix;
        JsonObject body = JsonParser.parseString("{\"type\":\"VOICE\",\"stream_id\":\"" + mix + "\",\"pull_urls\":{"
                + "\"rtmp_url\":\"rtmp://pull.stream.example/liveNew/" + mix + "\",\"hls_url\":\"" + pull + ".m3u8\","
                + "\"flv_url\":\"" + pull + ".flv\"}}").getAsJsonObject();
        String phone = "1380000" + LiveCommonData.getStarNickName().substring(2); // a seeded star's name ends as his phone
        assertEquals(1, postJson("/many_chat", AnchorLiveTest.tokenOf(phone), body).get("code").getAsInt());
        run(4);
        View decor = room.getWindow().getDecorView();
        StartApp.save(room, "socket-voice-chat", decor);
        RoomVideoView video = LiveRoomTest.findAll(decor, RoomVideoView.class).stream().filter(View::isShown)
                .findFirst().get();
        assertEquals(pull + ".flv", video.getMlianMaiInfo().get_flv_url());
        assertTrue(LiveCommonData.isPrivate());
        assertTrue(MobileLiveAPI.getManyChatStatus(String.valueOf(star)).execute().isChating());
    }

    /** A JSON request as the other phone's app sends it (its token in the header) to the cryolite v1 host */
    private static JsonObject postJson(String path, String token, JsonObject body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(APIConfig.getCryoliteApiV1Url() + path)
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("access_token", token);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.getOutputStream().write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The host moves the user from seat 4 to the centre seat (1): he is told, the centre seat shows him */
    @Test
    public void theStageHostMovesTheUserToTheCentre() throws Exception {
        View page = watch("13800000053", 1);
        onStage(4);
        StartApp.call("POST", "/__dev/stage/index", null, "room_id=" + stage + "&user_id=" + UserUtils.getUserId() + "&index=1");
        run(4);
        StartApp.save(room, "socket-stage-moved", page);
        assertTrue(ShadowToast.showedToast("您已经被抱上C位啦"));
        View centre = (View) ((VideoMultipPlayerView) page.findViewById(R.id.player)).getControl(1);
        assertTrue(LiveRoomTest.texts(centre), LiveRoomTest.texts(centre).contains("用户0053"));
        assertEquals(1, memberIndex(stage, UserUtils.getUserId()));
    }

    /** The PK program's show starts (its stage 1, 2 minutes): the room counts down to it, then shows its timer */
    @Test
    public void theStagePkShowStarts() throws Exception {
        View page = watch("13800000054", 1);
        run(4);
        StartApp.call("POST", "/__dev/stage/program", null, "room_id=" + stage + "&show_id=1&title=" + java.net.URLEncoder.encode("才艺PK", "UTF-8"));
        StartApp.call("POST", "/__dev/stage/pk", null, "room_id=" + stage + "&stage=1&remain=120000");
        ImChatTest.waitUntil(() -> page.findViewById(R.id.layStageTime).isShown());
        StartApp.save(room, "socket-stage-pk-show", page);
        String timer = ((TextView) page.findViewById(R.id.tvCountDown)).getText().toString();
        assertTrue(timer, timer.startsWith("01:5"));
        assertTrue(stageRoom(stage).contains("\"current_show\":{\"stage\":1,"));
    }

    /** The stream server reports the user's publish failed: his seat is free again and his stage shows it empty */
    @Test
    public void theStageSeatFailsToPublish() throws Exception {
        View page = watch("13800000056", 1);
        onStage(5);
        View seat = (View) ((VideoMultipPlayerView) page.findViewById(R.id.player)).getControl(5);
        assertTrue(seat.findViewById(R.id.rlStarInfo).isShown());
        StartApp.call("POST", "/__dev/stage/push-fail", null, "room_id=" + stage + "&user_id=" + UserUtils.getUserId());
        run(4);
        StartApp.save(room, "socket-stage-push-fail", page);
        assertTrue(!seat.findViewById(R.id.rlStarInfo).isShown());
        assertEquals(-1, memberIndex(stage, UserUtils.getUserId()));
    }

    /**
     * The host starts the show with the user on seat 5: the room re-reads the stage's stars, him among them; the host
     * switches the program: the show ends, the room re-reads them (the host alone)
     */
    @Test
    public void theStageShowStartsAndEndsWithTheProgram() throws Exception {
        watch("13800000055", 1);
        onStage(5);
        String me = "\"id\":\"" + UserUtils.getUserId() + "\"";
        StartApp.call("POST", "/__dev/stage/start", null, "room_id=" + stage);
        run(4);
        assertTrue(stageStars().contains(String.valueOf(UserUtils.getUserId())));
        assertTrue(LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/stage-room/" + stage + "/star").contains(me));
        StartApp.call("POST", "/__dev/stage/program", null, "room_id=" + stage + "&show_id=2&title=" + java.net.URLEncoder.encode("互动", "UTF-8"));
        run(4);
        assertEquals("[" + stage + "]", stageStars());
        assertTrue(!LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/stage-room/" + stage + "/star").contains(me));
    }

    /**
     * The user on seat 4: his seat's sheet turns his mic off; its 断开连接 › 挂断 frees the seat, in the
     * stand-in and on the room's stage
     */
    @Test
    public void theStageSeatMutesAndHangsUp() throws Exception {
        View page = watch("13900170001", 1);
        onStage(4);
        View seat = (View) ((VideoMultipPlayerView) page.findViewById(R.id.player)).getControl(4);
        seat.performClick();
        run(1);
        LiveRoomTest.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "关闭麦克风");
        run(3);
        assertTrue(stageRoom(stage).contains("\"index\":4,\"live\":true,\"type\":\"video\",\"video\":true,\"voice\":false"));
        seat.performClick();
        run(1);
        LiveRoomTest.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "断开连接");
        LiveRoomTest.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "挂断");
        run(3);
        StartApp.save(room, "socket-stage-hung-up", page);
        assertEquals(-1, memberIndex(stage, UserUtils.getUserId()));
        assertTrue(!seat.findViewById(R.id.rlStarInfo).isShown());
    }

    /** The multiplayer room's 精彩节目 (its title's program entry) lists the room's programs */
    @Test
    public void theStageProgramListShowsTheRoomsPrograms() throws Exception {
        View page = watch("13900170002", 1);
        page.findViewById(R.id.programView).performClick();
        run(3);
        View list = ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("LiveRankDialogNew")).getDialog()
                .getWindow().getDecorView();
        StartApp.save(room, "socket-stage-programs", list);
        String shown = LiveRoomTest.texts(list.findViewById(R.id.rvProgramList));
        assertTrue(shown, shown.contains("夜话") && shown.contains("围坐连麦，聊聊今天的故事") && shown.contains("才艺PK"));
    }

    /** In the stage room a viewer's line (another phone's chat on the room socket) shows in the user's feed */
    @Test
    @Config(qualifiers = "w360dp-h800dp") // a new user's room lifts its chat 88dp: a phone's height
    public void aViewersLineShowsInTheStageRoomsFeed() throws Exception {
        View page = watch("13900170003", 1);
        io.socket.client.Socket other = LiveRoomTest.roomSocket(String.valueOf(stage), AnchorLiveTest.tokenOf("13900170004"));
        other.emit("message", "{\"msg\":{\"content\":\"台上唱得好\"}}");
        RoomFeedMessageView feed = LiveRoomTest.find(page, RoomFeedMessageView.class);
        assertTrue("no feed in the stage room", feed != null);
        for (int i = 0; i < 10 && !LiveRoomTest.texts(feed).contains("台上唱得好"); i++) {
            run(1);
        }
        StartApp.save(room, "socket-stage-chat", page);
        String chat = LiveRoomTest.texts(feed);
        assertTrue(chat, chat.contains("台上唱得好") && chat.contains("用户0004"));
        other.disconnect();
    }

    /** The host invites the user to a video seat and he takes it (StageInviteDialog's 接听) */
    private void onStage(int index) throws Exception {
        stageInvite(index).findViewById(R.id.imgAnswer).performClick();
        run(4);
    }

    /** The host invites the user to a video seat: StageInviteDialog, once it shows */
    private Dialog stageInvite(int index) throws Exception {
        StartApp.call("POST", "/__dev/stage/invite", null, "room_id=" + stage + "&user_id=" + UserUtils.getUserId()
                + "&index=" + index + "&type=video");
        Dialog[] shown = new Dialog[1];
        ImChatTest.waitUntil(() -> (shown[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.imgAnswer) != null).findFirst().orElse(null)) != null);
        return shown[0];
    }

    /** The seat a user holds on the stand-in's stage, -1 for none */
    private static int memberIndex(long stage, long uid) throws Exception {
        for (com.google.gson.JsonElement m : JsonParser.parseString(stageRoom(stage)).getAsJsonObject().getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("uid").getAsLong() == uid) {
                return m.getAsJsonObject().get("index").getAsInt();
            }
        }
        return -1;
    }

    /** The stage's stars' ids as the room's title holds them (the user card reads them) */
    private static String stageStars() {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (com.welnotix.android.cloudapi.result.StageStar star : LiveCommonData.getStageStars()) {
            ids.add(star.getId());
        }
        return ids.toString();
    }

    private static String stageRoom(long stage) throws Exception {
        return LiveRoomTest.get(APIConfig.getCryoliteApiV5Url() + "/stage-room/" + stage);
    }

    /** The user of the phone enters the home list's first room: the room pager's 神豪 room and multiplayer room */
    private void enter(String phone) throws Exception {
        controller = LiveRoomTest.openRoom(phone);
        room = controller.get();
        bigr = adapter().getItems().get(position(2)).getId();
        stage = adapter().getItems().get(position(1)).getId();
    }

    /** The user of the phone enters a room; the 神豪 room's owner invites him to a video seat there: the invite */
    private Dialog invitedIn(String phone, int pos) throws Exception {
        enter(phone);
        invite(bigr, UserUtils.getUserId(), pos);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The user of the phone enters a room and swipes to the multiplayer room (type 1) or the 神豪 room (2): its page,
     * once its controls are on it and the user is on its socket (the swipe binds the page a few frames later)
     */
    private View watch(String phone, int type) throws Exception {
        enter(phone);
        ViewPager2 pager = room.findViewById(R.id.viewPager2);
        int position = position(type);
        pager.setCurrentItem(position, false);
        long id = type == 2 ? bigr : stage;
        View page = null;
        for (int i = 0; i < 30 && (page == null || ((ViewGroup) page.findViewById(R.id.container)).getChildCount() == 0
                || LiveCommonData.getStarId() != id || !LiveRoomTest.get("https://api.backend.example/public/room_viewer/" + id)
                .contains("\"_id\":" + UserUtils.getUserId())); i++) {
            run(1);
            page = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(position);
        }
        run(2);
        return page;
    }

    private RoomPager2Adapter adapter() {
        return (RoomPager2Adapter) ((ViewPager2) room.findViewById(R.id.viewPager2)).getAdapter();
    }

    /** The room of that type in the room pager (the home list's rooms): its position */
    private int position(int type) {
        int position = 0;
        while (adapter().getItems().get(position).getExtension_type() != type) {
            position++;
        }
        return position;
    }

    /** The owner invites the user of the phone to a seat of his 神豪 room and the user's phone takes it: his token */
    private String seated(String phone, int pos) throws Exception {
        String user = AnchorLiveTest.tokenOf(phone);
        invite(bigr, idOf(user), pos);
        StartApp.call("POST", "/bigr-room/invite-agree", user, "room_id=" + bigr + "&pos=" + pos);
        run(4);
        return user;
    }

    /** The owner's (13800000031's) phone invites a user to a video seat of his 神豪 room */
    private static void invite(long bigr, long userId, int pos) throws Exception {
        assertEquals(1, StartApp.call("POST", "/bigr-room/invite", AnchorLiveTest.tokenOf("13800000031"),
                "room_id=" + bigr + "&user_id=" + userId + "&type=1&pos=" + pos).get("code").getAsInt());
        run(3);
    }

    /** A seat of the 神豪 room as the stand-in holds it */
    private static JsonObject seat(long bigr, int pos) throws Exception {
        return JsonParser.parseString(LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/bigr-room/" + bigr))
                .getAsJsonObject().getAsJsonObject("pos" + pos);
    }

    private static long idOf(String token) throws Exception {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"_id\":(\\d+)")
                .matcher(LiveRoomTest.get("https://user.backend.example/user/info/" + token));
        assertTrue(m.find());
        return Long.parseLong(m.group(1));
    }

    private static String seatName(View page, int seat) {
        return ((TextView) page.findViewById(seat).findViewById(R.id.tvNickName)).getText().toString();
    }
}
