package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.mobile.room.StarBroadCastFragment;
import com.welnotix.android.activity.mobile.show.MyRoomSettingActivity;
import androidx.fragment.app.DialogFragment;
import com.google.gson.JsonParser;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.SmsCodeType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import com.welnotix.android.framework.utils.PermissionUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.ZegoApiManager;
import com.zego.zegoliveroom.ZegoLiveRoom;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The live room, anchor side: a user the stand-in holds as a star (13800000004, its room not live) taps 开播 on the
 * me tab and opens its own room (goLive), starts the live, takes a viewer on the mic, and ends the live.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnchorLiveTest {

    /**
     * The anchor room (StarBroadCastFragment) previews; the start button publishes through the streaming stand-in and
     * the room goes live in the stand-in (the home list shows it); the close in the anchor's bar ends the live and the
     * end page shows the stand-in's figures.
     */
    @Test
    public void startingAndEndingALive() throws Exception {
        Application app = StartApp.startApp("13800000004");
        long me = UserUtils.getUserId();
        assertFalse(hotRooms().contains("\"star_id\":" + me + ","));
        BroadCastRoomActivity room = goLive(app, "今晚唱歌");
        View decor = room.getWindow().getDecorView();
        StartApp.save(room, "anchor-live", decor);
        // the star's bar: PK, mic and 更多 each show against the room behind the bar
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        int[] at = new int[2];
        for (int id : new int[] {R.id.ivMicPk, R.id.ivStarClosedWheat, R.id.ivStarMore}) {
            View entry = decor.findViewById(id);
            entry.getLocationInWindow(at);
            int x = at[0] + entry.getWidth() / 2;
            assertTrue(entry.isShown() && screen.getPixel(x, at[1] + entry.getHeight() / 2) != screen.getPixel(x, at[1] - 2));
        }
        String star = LiveRoomTest.get("https://api.backend.example/public/room_star/" + me);
        assertTrue(star, star.contains("\"live\":true"));
        assertTrue(star, star.contains("今晚唱歌"));
        assertTrue(hotRooms().contains("\"star_id\":" + me + ","));

        // link-mic: a viewer (13800000003) asks for the mic as the viewer's app does; the anchor takes requests, sees
        // the request on the bar's mic list and accepts it; the viewer is on the mic
        String viewer = tokenOf("13800000003");
        String invite = "access_token=" + viewer + "&room_id=" + me + "&type=invite";
        assertTrue(post(APIConfig.getCryoliteApiV1Url() + "/lian-mai-v3/invite", invite).contains("主播暂未开启连麦"));
        decor.findViewById(R.id.ivStarPk).performClick();
        LiveRoomTest.run(2);
        View mic = micDialog(room);
        StartApp.save(room, "anchor-mic-allow", mic); // 开启连麦 on the page
        View allow = mic.findViewById(R.id.tvAllowBut);
        assertTrue(allow.isShown() && allow.getHeight() > 0);
        allow.performClick();
        LiveRoomTest.run(2);
        assertTrue(post(APIConfig.getCryoliteApiV1Url() + "/lian-mai-v3/invite", invite).contains("\"code\":1"));
        ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("RoomStarAudioListDialog")).dismiss();
        LiveRoomTest.run(1);
        decor.findViewById(R.id.ivStarPk).performClick();
        LiveRoomTest.run(3);
        mic = micDialog(room);
        StartApp.save(room, "anchor-mic-requests", mic);
        TextView accept = null;
        for (TextView t : LiveRoomTest.findAll(mic, TextView.class)) {
            if (t.getId() == R.id.tvAccept && t.isShown()) {
                accept = t;
            }
        }
        assertTrue("no request on the mic list", accept != null);
        accept.performClick();
        LiveRoomTest.run(3);
        String connected = LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/lian-mai-v3/connected_list?room_id=" + me);
        assertTrue(connected, connected.contains("\"user_id\":10003"));
        ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("RoomStarAudioListDialog")).dismiss();
        LiveRoomTest.run(1);

        // ending: the anchor's close asks, the live ends in the stand-in and the end page shows its figures
        room.onBackPressed();
        LiveRoomTest.run(1);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue("no end dialog", ask != null && ask.isShowing());
        StartApp.save(room, "anchor-end-ask", ask.getWindow().getDecorView());
        ask.findViewById(R.id.tvPositiveBut).performClick();
        LiveRoomTest.run(3);
        StartApp.save(room, "anchor-end", decor);
        assertTrue(decor.findViewById(R.id.stopView).isShown());
        assertTrue(LiveRoomTest.get("https://api.backend.example/public/room_star/" + me).contains("\"live\":false"));
        assertFalse(hotRooms().contains("\"star_id\":" + me + ","));
        assertEquals("0", ((TextView) decor.findViewById(R.id.tvNum1)).getText().toString());
        // the end page's 留言 and 保存: the stand-in keeps it as the room's message, the page closes
        ((EditText) decor.findViewById(R.id.etLeaveMessage)).setText("明晚八点见");
        decor.findViewById(R.id.tvSave).performClick();
        ImChatTest.waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(room.isFinishing());
        String kept = LiveRoomTest.get("https://api.backend.example/public/room_star/" + me);
        assertTrue(kept, kept.contains("\"message\":\"明晚八点见\""));
    }

    /**
     * The live anchor's 更多 opens the star menu: its 镜像 row mirrors the video, its 特效 row opens the
     * room's effect settings, its 关闭直播 row asks
     * and ends the live in the stand-in.
     */
    @Test
    public void starMenuRowsOpenTheirPages() throws Exception {
        Application app = StartApp.startApp("13800000004");
        long me = UserUtils.getUserId();
        BroadCastRoomActivity room = goLive(app, "更多菜单");
        View decor = room.getWindow().getDecorView();
        // its 镜像 turns the video's mirror off and on again (the streaming stand-in's mode 2, then 1); the camera stays on
        ZegoLiveRoom zego = ZegoApiManager.getInstance().getLiveRoom();
        for (int mode : new int[] {2, 1}) {
            StartApp.tap(decor.findViewById(R.id.ivStarMore));
            LiveRoomTest.run(1);
            LiveRoomTest.tapText(decor, "镜像");
            assertEquals(mode, (int) ReflectionHelpers.getField(zego, "mVideoMirrorMode"));
        }
        assertTrue(ReflectionHelpers.getField(zego, "mCameraEnabled"));
        StartApp.tap(decor.findViewById(R.id.ivStarMore));
        LiveRoomTest.run(1);
        StartApp.save(room, "anchor-star-menu", decor);
        LiveRoomTest.tapText(decor, "特效");
        StartApp.nextStarted(app, MyRoomSettingActivity.class);
        assertFalse(decor.findViewById(R.id.starMore).isShown());

        StartApp.tap(decor.findViewById(R.id.ivStarMore));
        LiveRoomTest.run(1);
        LiveRoomTest.tapText(decor, "关闭直播");
        LiveRoomTest.run(1);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue("no end dialog", ask != null && ask.isShowing());
        ask.findViewById(R.id.tvPositiveBut).performClick();
        LiveRoomTest.run(3);
        assertTrue(LiveRoomTest.get("https://api.backend.example/public/room_star/" + me).contains("\"live\":false"));
    }

    /**
     * A viewer in the star's room: the star ends his live (his phone's live/off): the room shows it closed; he goes live
     * again (live/on): the room plays again (the room socket's live.off and live.on)
     */
    @Test
    public void aViewerSeesTheStarEndAndStartHisLive() throws Exception {
        String star = tokenOf("13800000004");
        java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"_id\":(\\d+)")
                .matcher(LiveRoomTest.get("https://user.backend.example/user/info/" + star));
        assertTrue(id.find());
        String on = "https://api.backend.example/live/on/" + star + "/" + id.group(1) + "?title="
                + java.net.URLEncoder.encode("等你来", "UTF-8");
        String off = "https://api.backend.example/live/off/" + id.group(1) + "/" + id.group(1);
        LiveRoomTest.get(on);
        ActivityController<BroadCastRoomActivity> controller = LiveRoomTest.openRoom("13900177001", "等你来");
        View closed = controller.get().findViewById(R.id.mRoomCloseStatusView);
        assertFalse(closed.isShown());
        LiveRoomTest.get(off);
        ImChatTest.waitUntil(() -> closed.isShown() && "直播已结束".equals(((TextView) closed.findViewById(R.id.tvFinish)).getText().toString()));
        assertFalse(((TextView) closed.findViewById(R.id.tvlastLiveTime)).getText().toString().contains("1970"));
        StartApp.save(controller.get(), "anchor-viewer-live-off", controller.get().getWindow().getDecorView());
        LiveRoomTest.get(on);
        ImChatTest.waitUntil(() -> !closed.isShown());
        RoomTypesTest.close(controller);
        LiveRoomTest.get(off);
    }

    /**
     * The star taps 开播 on the me tab: the app's go-live checks (invite, application status, room, love group, exam,
     * real name: the seeded star has a love group and is verified) run up to the beauty SDK's licence, which the stand-in refuses: the
     * app's message, and no live permissions asked for. The room then opens as MainActivity opens it once those are
     * granted (gotoLiveSelf): the anchor room previews with its start button; the topic typed, the start publishes
     */
    static BroadCastRoomActivity goLive(Application app, String topic) throws Exception {
        MainActivity main = StartApp.tapGoLive();
        ImChatTest.waitUntil(() -> "请检查License授权！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(main).getLastRequestedPermission());
        assertEquals(null, shadowOf(app).getNextStartedActivity()); // no verify page: the star is verified
        shadowOf(app).grantPermissions(PermissionUtils.LIVE_PERMISSIONS);
        main.onRequestPermissionsResult(MainActivity.REQUEST_CODE_LIVE_PERMISSIONS, PermissionUtils.LIVE_PERMISSIONS,
                new int[PermissionUtils.LIVE_PERMISSIONS.length]);
        Intent intent = StartApp.nextStarted(app, BroadCastRoomActivity.class);
        BroadCastRoomActivity room = Robolectric.buildActivity(BroadCastRoomActivity.class, intent).setup().get();
        LiveRoomTest.run(3);
        assertTrue(room.getMCurrentFragment() instanceof StarBroadCastFragment);
        View decor = room.getWindow().getDecorView();
        StartApp.save(room, "anchor-preview", decor);
        View start = decor.findViewById(R.id.btnStartLive);
        assertTrue("no start button", start.isShown());
        ((EditText) decor.findViewById(R.id.tvTopic)).setText(topic);
        start.performClick();
        LiveRoomTest.run(4);
        for (int i = 0; i < 100 && !LiveRoomTest.get("https://api.backend.example/public/room_star/" + UserUtils.getUserId())
                .contains("\"live\":true"); i++) { // its live/on waits behind the requests the app has queued
            Thread.sleep(200);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return room;
    }

    private static View micDialog(BroadCastRoomActivity room) {
        DialogFragment dialog = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("RoomStarAudioListDialog");
        assertTrue("no mic list", dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing());
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** Another user's token, as that user's app logs in by SMS */
    static String tokenOf(String phone) throws Exception {
        assertTrue(UserSystemAPI.requestSmsCode(SmsCodeType.LOGIN, "86", phone, null).execute().isSuccess());
        String answer = post("https://user.backend.example/oauth2/token",
                "grant_type=sms_code&mobile=" + phone + "&sms_code=" + StartApp.issuedSmsCode(phone));
        return JsonParser.parseString(answer).getAsJsonObject().get("access_token").getAsString();
    }

    static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String hotRooms() throws Exception {
        return LiveRoomTest.get(APIConfig.getCryoliteApiV3Url() + "/rooms/hot?page=1&size=50");
    }
}
