package com.zallevan.android;

import static com.zallevan.android.StartApp.call;
import static com.zallevan.android.StartApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.elvedor.android.activity.PPLiveActivity;
import com.elvedor.android.activity.PersonInfoActivity;
import com.elvedor.android.dialog.PPUnifyPayDialog;
import com.elvedor.android.fragment.PPLiveFragment;
import com.elvedor.android.view.PPGiftItemView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnotix.android.cloudapi.data.PickInviteData;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.expression.ExpressionGridView;
import java.util.ArrayList;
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
import pl.droidsonroids.gif.GifSpan;
import pl.droidsonroids.gif.MessageTextView;

/**
 * The PP one-to-one video call against the backend stand-in: the app's PP socket (PPSocketManager, connected by
 * MainActivity) carries the call's messages; the other side of the call is another user calling the stand-in's
 * endpoints with that user's token. A call from a profile's video-call button, answered, talked (the own stream
 * published, no network warning, a further minute's renewal confirmed) and hung up (its cost and record in the stand-in);
 * the ringing card's age; gifts in a call both ways, and a gift past the balance; the camera and mic switches. (An incoming call is in PPIncomingCallTest: the PP socket is one a JVM.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PPCallTest {

    /** The test's main screens keep observing and polling their home pages: left open, they slow the next test's requests */
    @After
    public void closePages() {
        StartApp.closePages();
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void callFromAProfileIsAnsweredTalkedAndHungUp() throws Exception {
        // the callee takes calls
        PPScreensTest.logInAs("13987652401");
        long callee = UserUtils.getUserId();
        String calleeToken = UserUtils.getTokenKey();
        call("GET", "/pick_star/startPick?start=true", calleeToken, null);
        // the caller (1000 coins) opens the callee's profile and taps the video call
        PPScreensTest.logInAs("13800000026");
        run(3); // the login finishes (its user info comes) before the main screen opens, as the login pages wait for it
        Application app = RuntimeEnvironment.getApplication();
        StartApp.startMain(app);
        run(5); // the main page's own requests (a token refresh among them) are done
        StartApp.homeListShown();
        String callerToken = UserUtils.getTokenKey();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity profile = openProfile(app, callee);
        // a first call the callee refuses: the app's message, then the call screen closes
        Activity live = placeCall(app, profile, callee).get();
        JsonObject pick = lastPick(callerToken);
        assertEquals("PENDING", pick.get("status").getAsString());
        assertEquals(callee, pick.get("to").getAsLong());
        call("POST", "/pick/receive-invite", calleeToken,
                "receive=false&call_status=OPEN_ALL&pick_id=" + pick.get("id").getAsString());
        Dialog refused = null;
        for (int i = 0; i < 15 && refused == null; i++) {
            run(1);
            Dialog d = ShadowDialog.getLatestDialog();
            refused = d != null && d.isShowing() && PPScreensTest.findText(d.getWindow().getDecorView(), "对方拒绝了你的视频邀请") != null ? d : null;
        }
        assertNotNull("no refusal message", refused);
        assertEquals("REJECT", lastPick(callerToken).get("status").getAsString());
        refused.findViewById(R.id.tev_cancel).performClick();
        run(1);
        assertTrue(live.isFinishing());
        // the second call is answered
        live = placeCall(app, profile, callee).get();
        pick = lastPick(callerToken);
        // the callee answers: both publish and play, the call shows
        call("POST", "/pick/receive-invite", calleeToken,
                "receive=true&call_status=OPEN_ALL&pick_id=" + pick.get("id").getAsString());
        for (int i = 0; i < 25 && live.findViewById(R.id.mIVHangUp) == null; i++) {
            run(1);
        }
        // the stream plays: the call's controls show
        assertEquals(View.VISIBLE, live.findViewById(R.id.mAnchorControlView).getVisibility());
        assertNotNull(live.findViewById(R.id.mIVHangUp));
        assertEquals("CONNECTED", lastPick(callerToken).get("status").getAsString());
        // the own stream is published: past the 5 s the app waits for that, no network warning
        run(12);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue("network warning", !d.isShowing() || PPScreensTest.findText(d.getWindow().getDecorView(), "当前网络状态差") == null);
        }
        assertTrue("the call ended", !live.isFinishing());
        // 关注 on the call's top bar follows the callee: it reads 已关注, the follow is in the stand-in
        View follow = live.findViewById(R.id.mIVAttention);
        assertTrue(follow.isShown() && !follow.isSelected());
        int follows = call("GET", "/follow/count", callerToken, null).getAsJsonObject("data").get("follows").getAsInt();
        StartApp.save(live, "pp-call-follow", live.getWindow().getDecorView());
        follow.performClick();
        run(2);
        assertTrue(follow.isSelected());
        StartApp.save(live, "pp-call-followed", live.getWindow().getDecorView());
        assertEquals(follows + 1, call("GET", "/follow/count", callerToken, null).getAsJsonObject("data").get("follows").getAsInt());
        // 62 s pass (the stand-in's call moved back): the second minute's PICK_RENEW, which the caller's app confirms
        call("GET", "/__dev/pp/shift?pick_id=" + pick.get("id").getAsString() + "&seconds=62", callerToken, null);
        for (int i = 0; i < 10 && lastPick(callerToken).get("confirmed").isJsonNull(); i++) {
            run(1);
        }
        assertEquals(pick.get("id").getAsString() + "-renew-1", lastPick(callerToken).get("confirmed").getAsString());
        // hanging up ends it: the user taps the hang-up where it lies on the 720x1280 screen; two minutes' coins off
        // the caller's balance, a record on both sides
        View screen = live.getWindow().getDecorView();
        StartApp.save(live, "pp-call", screen);
        View hangUp = live.findViewById(R.id.mIVHangUp);
        int[] at = new int[2];
        hangUp.getLocationInWindow(at);
        float x = at[0] + hangUp.getWidth() / 2f, y = at[1] + hangUp.getHeight() / 2f;
        assertTrue("hang-up at " + x + "," + y, hangUp.isShown() && x < screen.getWidth() && y < screen.getHeight());
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        for (int i = 0; i < 15 && !live.isFinishing(); i++) {
            run(1);
        }
        assertTrue(live.isFinishing());
        pick = lastPick(callerToken);
        assertEquals("SUCCESS", pick.get("status").getAsString());
        assertEquals(400, pick.get("cost").getAsLong());
        assertEquals(600, call("GET", "/common/client-params?access_token=" + callerToken, callerToken, null)
                .getAsJsonObject("data").get("balance").getAsLong());
        JsonArray records = call("GET", "/user/pick-record?page=1&size=20", calleeToken, null)
                .getAsJsonObject("data").getAsJsonArray("list");
        assertEquals(UserUtils.getUserId(), records.get(0).getAsJsonObject().get("user_id").getAsLong());
        // a last call the caller ends while it rings: 挂断 on the calling screen cancels it
        live = placeCall(app, profile, callee).get();
        StartApp.saveShown(live, "pp-calling");
        assertTrue("no 挂断 while calling", live.findViewById(R.id.img_hang_up).isShown());
        live.findViewById(R.id.img_hang_up).performClick();
        for (int i = 0; i < 10 && !"CANCEL".equals(lastPick(callerToken).get("status").getAsString()); i++) {
            run(1);
        }
        assertEquals("CANCEL", lastPick(callerToken).get("status").getAsString());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void giftsInTheCallTakeTheirPriceShowOnBothSidesAndATooSmallBalanceGetsTheRechargePrompt() throws Exception {
        String[] calleeToken = new String[1]; // the callee: a seeded user with coins (LiveArea) to send a gift back
        ActivityController<PPLiveActivity> call = answeredCall("13800000003", "OPEN_ALL", calleeToken);
        Activity live = call.get();
        String callerToken = UserUtils.getTokenKey();
        long caller = UserUtils.getUserId();
        long balance = balance(callerToken);
        PPLiveFragment fragment = null;
        for (Object f : ((FragmentActivity) live).getSupportFragmentManager().getFragments()) {
            fragment = f instanceof PPLiveFragment ? (PPLiveFragment) f : fragment;
        }
        // the call's gift button opens the gift dialog: the stand-in's gifts and the balance
        live.findViewById(R.id.mIVGift).performClick();
        DialogFragment gifts = null;
        for (int i = 0; i < 15 && (gifts == null || gifts.getView() == null
                || PPScreensTest.findText(gifts.getView(), "跑车") == null); i++) {
            run(1);
            gifts = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("gift_dialog");
        }
        View panel = gifts.getView();
        assertNotNull("no gift list", PPScreensTest.findText(panel, "跑车"));
        assertEquals(String.valueOf(balance), ((TextView) panel.findViewById(R.id.text_coin)).getText().toString());
        StartApp.saveShown(live, "pp-call-gifts", gifts.getDialog());
        // the first gift (棒棒糖, 1 coin) is chosen: sent, its price off the balance, shown on this side
        panel.findViewById(R.id.text_send_gift).performClick();
        run(3);
        assertEquals(balance - 1, balance(callerToken));
        assertEquals(String.valueOf(balance - 1), ((TextView) panel.findViewById(R.id.text_coin)).getText().toString());
        assertStreak(fragment, "sendGiftStreakPopWindow", "送出 棒棒糖");
        // the other side's gift (玫瑰) comes over the call room's socket and shows here
        call("GET", "/room/send_gift/" + calleeToken[0] + "/" + caller + "/2?count=1", calleeToken[0], null);
        run(3);
        assertStreak(fragment, "receiveGiftStreakPopWindow", "送出 玫瑰");
        // 跑车 (1000 coins) is more than the balance: the app's message and its recharge prompt, nothing sent
        View car = PPScreensTest.findText(panel, "跑车");
        while (!(car instanceof PPGiftItemView)) {
            car = (View) car.getParent();
        }
        car.performClick();
        run(1);
        panel.findViewById(R.id.text_send_gift).performClick();
        run(2);
        assertEquals("柠檬余额不足", ShadowToast.getTextOfLatestToast());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof PPUnifyPayDialog && prompt.isShowing());
        StartApp.saveShown(live, "pp-call-recharge-prompt", prompt);
        assertEquals(balance - 1, balance(callerToken));
        prompt.dismiss();
        gifts.dismiss();
        run(1);
        // 发消息 opens the input row: its 表情 beside 发送 opens the expressions
        live.findViewById(R.id.mIVMessage).performClick();
        run(1);
        View expression = live.findViewById(R.id.imgExpression);
        StartApp.save(live, "pp-call-input", live.getWindow().getDecorView());
        assertTrue(expression.isShown());
        expression.performClick();
        run(1);
        assertEquals(View.VISIBLE, live.findViewById(R.id.expressionView).getVisibility());
        // a tap on 常用's first emoji puts its code into the input; 发送 sends it: the call's chat shows it as its picture
        StartApp.saveShown(live, "pp-call-emoji");
        assertEquals("one tab row", 1, LiveRoomTest.findAll(live.findViewById(R.id.expressionView), TextView.class).stream()
                .filter(t -> t.isShown() && "常用".contentEquals(t.getText())).count());
        ExpressionGridView emoji = LiveRoomTest.find(live.findViewById(R.id.expressionView), ExpressionGridView.class);
        emoji.performItemClick(emoji.getChildAt(0), 0, 0);
        assertEquals("/00", ((TextView) live.findViewById(R.id.editInputBox)).getText().toString());
        live.findViewById(R.id.tvSend).performClick();
        TextView line = null;
        for (int i = 0; i < 10 && line == null; i++) {
            run(1);
            for (TextView t : LiveRoomTest.findAll(live.findViewById(R.id.roomFeedMessageView), MessageTextView.class)) {
                line = t.getText().toString().contains("/00") ? t : line;
            }
        }
        assertNotNull("the emoji's line is not in the call's chat", line);
        assertEquals(1, ((android.text.Spanned) line.getText()).getSpans(0, line.length(), GifSpan.class).length);
        StartApp.saveShown(live, "pp-call-emoji-sent");
        // the call ends (the screen gone, for the next test's call)
        live.findViewById(R.id.mIVHangUp).performClick();
        for (int i = 0; i < 15 && !live.isFinishing(); i++) {
            run(1);
        }
        call.pause().stop().destroy();
    }

    @Test
    public void theCallsCameraAndMicTurnOffAndOnAgainOnBothSides() throws Exception {
        String[] calleeToken = new String[1];
        ActivityController<PPLiveActivity> call = answeredCall("13987652411", "NORMAL", calleeToken);
        Activity live = call.get();
        String callerToken = UserUtils.getTokenKey();
        String pick = lastPick(callerToken).get("id").getAsString();
        // each switch off, then on again: the stand-in keeps this side's status, the switch's word turns grey and green
        Object[][] taps = {{R.id.mIVOpenCamera, "AUDIO"}, {R.id.mIVOpenCamera, "NORMAL"}, {R.id.mIVOpenVoice, "VIDEO"},
                {R.id.mIVOpenVoice, "NORMAL"}};
        for (Object[] tap : taps) {
            View button = live.findViewById((Integer) tap[0]);
            button.performClick();
            run(2);
            assertEquals(tap[1], lastPick(callerToken).get("from_call_status").getAsString());
            assertEquals(!"NORMAL".equals(tap[1]), button.isSelected());
            StartApp.save(live, "pp-call-switch-" + tap[1] + "-" + button.isSelected(), live.getWindow().getDecorView());
        }
        assertTrue(!ShadowToast.showedToast("关闭摄像头失败") && !ShadowToast.showedToast("关闭麦克风失败"));
        // the other side turns his camera off: kept for his side, and this side's call reads it from the PP socket
        call("POST", "/pick/update-call-status", calleeToken[0], "pick_id=" + pick + "&call_status=AUDIO");
        run(2);
        assertEquals("AUDIO", lastPick(callerToken).get("to_call_status").getAsString());
        PPLiveFragment fragment = null;
        for (Object f : ((FragmentActivity) live).getSupportFragmentManager().getFragments()) {
            fragment = f instanceof PPLiveFragment ? (PPLiveFragment) f : fragment;
        }
        java.lang.reflect.Field playing = PPLiveFragment.class.getDeclaredField("playingStreamInfo");
        playing.setAccessible(true);
        assertEquals("AUDIO", ((com.welnotix.android.cloudapi.data.PPPlayingStreamData) playing.get(fragment)).getCall_status());
        live.findViewById(R.id.mIVHangUp).performClick();
        for (int i = 0; i < 15 && !live.isFinishing(); i++) {
            run(1);
        }
        call.pause().stop().destroy();
    }

    /** The call screen's gift streak popup (a field of PPLiveFragment) shows the gift */
    private static void assertStreak(PPLiveFragment fragment, String name, String gift) throws Exception {
        java.lang.reflect.Field field = PPLiveFragment.class.getDeclaredField(name + "$delegate");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) ((kotlin.Lazy<?>) field.get(fragment)).getValue();
        assertTrue(name, popup.isShowing());
        assertNotNull(name, PPScreensTest.findText(popup.getContentView(), gift));
    }

    private static long balance(String token) throws Exception {
        return call("GET", "/common/client-params?access_token=" + token, token, null)
                .getAsJsonObject("data").get("balance").getAsLong();
    }

    /** A PP user's profile as the PP lists open it, loaded */
    private static Activity openProfile(Application app, long user) throws Exception {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(String.valueOf(user));
        Activity profile = Robolectric.buildActivity(PersonInfoActivity.class,
                new Intent(app, PersonInfoActivity.class).putStringArrayListExtra("EXTRA_USER_ID", ids)).setup().get();
        java.lang.reflect.Field info = com.elvedor.android.fragment.PPPersonalInfoFragment.class.getDeclaredField("personInfoData");
        info.setAccessible(true);
        Object fragment = null;
        for (Object f : ((androidx.fragment.app.FragmentActivity) profile).getSupportFragmentManager().getFragments()) {
            fragment = f instanceof com.elvedor.android.fragment.PPPersonalInfoFragment ? f : fragment;
        }
        for (int i = 0; i < 15 && info.get(fragment) == null; i++) {
            run(1); // the profile loads
        }
        return profile;
    }

    /** Taps the profile's video call and opens the call screen it starts; the price tip (the first time) accepted */
    private static ActivityController<PPLiveActivity> placeCall(Application app, Activity profile, long callee) throws Exception {
        PPScreensTest.drain(app);
        profile.findViewById(R.id.img_pick_video).performClick();
        Intent open = PPScreensTest.next(app, PPLiveActivity.class);
        assertNotNull("the video call button opened no call", open);
        assertEquals(callee, open.getLongExtra("EXTRA_INVITE_ID", 0));
        ActivityController<PPLiveActivity> live = Robolectric.buildActivity(PPLiveActivity.class, open).setup();
        run(3);
        Dialog tip = ShadowDialog.getLatestDialog();
        if (tip != null && tip.isShowing()
                && PPScreensTest.findText(tip.getWindow().getDecorView(), "与Ta视频将消耗200柠檬币/分钟") != null) {
            StartApp.saveShown(live.get(), "pp-price-tip", tip);
            tip.findViewById(R.id.tev_confirm).performClick();
            run(3);
        }
        return live;
    }

    /**
     * The callee (of the phone) takes calls; a caller logs in, opens the main screen and calls him from his profile,
     * and the callee answers with the call status: the call screen, the call shown. The callee's token in calleeToken[0]
     */
    private static ActivityController<PPLiveActivity> answeredCall(String phone, String status, String[] calleeToken)
            throws Exception {
        PPScreensTest.logInAs(phone);
        long callee = UserUtils.getUserId();
        calleeToken[0] = UserUtils.getTokenKey();
        call("GET", "/pick_star/startPick?start=true", calleeToken[0], null);
        PPScreensTest.logInAs("13800000027");
        run(3);
        Application app = RuntimeEnvironment.getApplication();
        StartApp.startMain(app);
        run(5);
        StartApp.homeListShown();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ActivityController<PPLiveActivity> call = placeCall(app, openProfile(app, callee), callee);
        // the ringing card: his age by his birthday in the stand-in
        StartApp.saveShown(call.get(), "pp-ringing-" + phone);
        assertEquals(call("GET", "/pick_star/info", calleeToken[0], null).getAsJsonObject("data").get("age").getAsString(),
                ((TextView) call.get().findViewById(R.id.ppTitleView).findViewById(R.id.tev_age)).getText().toString());
        call("POST", "/pick/receive-invite", calleeToken[0], "receive=true&call_status=" + status + "&pick_id="
                + lastPick(UserUtils.getTokenKey()).get("id").getAsString());
        for (int i = 0; i < 25 && call.get().findViewById(R.id.mIVHangUp) == null; i++) {
            run(1);
        }
        return call;
    }

    private static JsonObject lastPick(String token) throws Exception {
        JsonArray picks = call("GET", "/__dev/pp/picks", token, null).getAsJsonArray("data");
        return picks.get(picks.size() - 1).getAsJsonObject();
    }
}
