package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.elvedor.android.activity.PPLiveActivity;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The PP one-to-one video call (§8) against the backend stand-in: the app's PP socket (PPSocketManager, connected by
 * MainActivity) carries the call's messages; the other side of the call is another user calling the stand-in's
 * endpoints with that user's token. An incoming call opening the call screen; the PP coin page (PPPayActivity, from
 * the manifest: its opener PPMineFragment is hosted by nothing) with its packages and balance.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PPCallPagesTest {

    @Before
    public void dropEarlierCrashGuard() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void incomingCallOpensTheCallScreen() throws Exception {
        PPScreensTest.logInAs("13800000027");
        String callerToken = UserUtils.getTokenKey();
        long caller = UserUtils.getUserId();
        PPScreensTest.logInAs("13987652402");
        run(3); // the login finishes (its user info comes) before the main screen opens, as the login pages wait for it
        Application app = RuntimeEnvironment.getApplication();
        PPScreensTest.startMain(app);
        PPScreensTest.drain(app);
        JsonObject invite = call("POST", "/pick/launch-invite", callerToken,
                "invitees=" + UserUtils.getUserId() + "&call_status=OPEN_ALL");
        String pickId = invite.getAsJsonObject("data").get("pick_id").getAsString();
        Intent open = PPScreensTest.next(app, PPLiveActivity.class);
        assertNotNull("an incoming call opened no call screen", open);
        PickInviteData data = (PickInviteData) open.getSerializableExtra("EXTRA_INVITE_DATA");
        assertEquals(pickId, data.getPick_id());
        assertEquals(Long.valueOf(caller), data.getUser().getUser_id());
        assertEquals(false, open.getBooleanExtra("EXTRA_USER_ACTIVE", true));
    }

    @Test
    public void payPageListsThePackagesAndTheBalance() throws Exception {
        PPScreensTest.logInAs("13800000026");
        run(3);
        Activity pay = Robolectric.buildActivity(com.elvedor.android.activity.PPPayActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = pay.findViewById(R.id.mRVRecharge);
        for (int i = 0; i < 10 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            run(1);
        }
        PPScreensTest.layout(pay);
        StartApp.save(pay, "pp-pay", pay.getWindow().getDecorView());
        JsonArray packages = call("GET", "/common/client-params", UserUtils.getTokenKey(), null)
                .getAsJsonObject("data").getAsJsonArray("pay_list");
        assertEquals(packages.size(), list.getAdapter().getItemCount());
        assertNotNull(PPScreensTest.findText(list, "￥" + packages.get(0).getAsJsonObject().get("money").getAsInt()));
        assertEquals(String.valueOf(call("GET", "/pick_star/info", UserUtils.getTokenKey(), null)
                        .getAsJsonObject("data").getAsJsonObject("finance").get("coin_count").getAsLong()),
                ((android.widget.TextView) pay.findViewById(R.id.mTVBalanceData)).getText().toString());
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
