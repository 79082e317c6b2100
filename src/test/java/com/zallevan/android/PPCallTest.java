package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.elvedor.android.activity.PPLiveActivity;
import com.elvedor.android.activity.PersonInfoActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnotix.android.cloudapi.data.PickInviteData;
import com.welnotix.android.framework.utils.UserUtils;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The PP one-to-one video call (§8) against the backend stand-in: the app's PP socket (PPSocketManager, connected by
 * MainActivity) carries the call's messages; the other side of the call is another user calling the stand-in's
 * endpoints with that user's token. A call from a profile's video-call button, answered, talked and hung up (its
 * cost and record in the stand-in). (An incoming call is in PPIncomingCallTest: the PP socket is one a JVM.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PPCallTest {

    @Before
    public void dropEarlierCrashGuard() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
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
        PPScreensTest.startMain(app);
        run(5); // the main page's own requests (a token refresh among them) are done
        String callerToken = UserUtils.getTokenKey();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ArrayList<String> ids = new ArrayList<>();
        ids.add(String.valueOf(callee));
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
        // a first call the callee refuses: the app's message, then the call screen closes
        Activity live = placeCall(app, profile, callee);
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
        live = placeCall(app, profile, callee);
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
        StartApp.save(live, "pp-call", live.getWindow().getDecorView());
        assertEquals("CONNECTED", lastPick(callerToken).get("status").getAsString());
        // hanging up ends it: a minute's coins off the caller's balance, a record on both sides
        live.findViewById(R.id.mIVHangUp).performClick();
        for (int i = 0; i < 15 && !live.isFinishing(); i++) {
            run(1);
        }
        assertTrue(live.isFinishing());
        pick = lastPick(callerToken);
        assertEquals("SUCCESS", pick.get("status").getAsString());
        assertEquals(200, pick.get("cost").getAsLong());
        assertEquals(800, call("GET", "/common/client-params?access_token=" + callerToken, callerToken, null)
                .getAsJsonObject("data").get("balance").getAsLong());
        JsonArray records = call("GET", "/user/pick-record?page=1&size=20", calleeToken, null)
                .getAsJsonObject("data").getAsJsonArray("list");
        assertEquals(UserUtils.getUserId(), records.get(0).getAsJsonObject().get("user_id").getAsLong());
    }

    /** Taps the profile's video call and opens the call screen it starts; the price tip (the first time) accepted */
    private static Activity placeCall(Application app, Activity profile, long callee) throws Exception {
        PPScreensTest.drain(app);
        profile.findViewById(R.id.img_pick_video).performClick();
        Intent open = PPScreensTest.next(app, PPLiveActivity.class);
        assertNotNull("the video call button opened no call", open);
        assertEquals(callee, open.getLongExtra("EXTRA_INVITE_ID", 0));
        Activity live = Robolectric.buildActivity(PPLiveActivity.class, open).setup().get();
        run(3);
        Dialog tip = ShadowDialog.getLatestDialog();
        if (tip != null && tip.isShowing()
                && PPScreensTest.findText(tip.getWindow().getDecorView(), "与Ta视频将消耗200柠檬币/分钟") != null) {
            tip.findViewById(R.id.tev_confirm).performClick();
            run(3);
        }
        return live;
    }

    private static JsonObject lastPick(String token) throws Exception {
        JsonArray picks = call("GET", "/__dev/pp/picks", token, null).getAsJsonArray("data");
        return picks.get(picks.size() - 1).getAsJsonObject();
    }

    /** The stand-in's answer to a request as the user of the token (a form body for a POST) */
    private static JsonObject call(String method, String path, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://pebble.backend.example" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("access_token", token);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write((form + "&access_token=" + token).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(path, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static void run(int cycles) throws InterruptedException {
        for (int i = 0; i < cycles; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }
}
