package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import com.elvedor.android.SealNotificationReceiver;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.EntryActivity;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.pay_platform.PayActivity;
import com.welnotix.android.push.RongCloudPushMessageReceiver;
import io.rong.common.ParcelUtils;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * §11 push: a notification the user taps reaches the app as the push SDK delivers it (a broadcast to the manifest's
 * receiver) or as the Huawei channel does (MainActivity's intent), and opens what the push names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndServicesTest {

    @Test
    public void aPushClickOpensWhatThePushNames() throws Exception {
        MainActivityTest.logIn("13987650021");
        Application app = RuntimeEnvironment.getApplication();
        // the app has started (its main page, the agreement accepted): its configs are in, the whole app's
        StartApp.bindServices(app);
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(MainActivity.DELAY_INIT_AFTER_SPLASH_COMPLETE, false)).setup();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tvPositiveBut) != null) {
                dialog.findViewById(R.id.tvPositiveBut).performClick();
            }
        }
        for (int i = 0; i < 50 && UserUtils.isFeatureEnabled(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main page opened itself is not the push's
        }

        click(app, RongCloudPushMessageReceiver.class, "{\"event\":\"system_live_open\",\"room_id\":\"10001\"}");
        Intent room = next(app, BroadCastRoomActivity.class);
        assertEquals(10001L, room.getLongExtra("room_id", 0));

        click(app, RongCloudPushMessageReceiver.class, "{\"event\":\"system_message\"}");
        assertEquals(100L, next(app, ConversationActivity.class).getLongExtra("from_user_id", 0));

        click(app, RongCloudPushMessageReceiver.class,
                "{\"event\":\"system_linkurl\",\"title\":\"活动\",\"link_url\":\"https://h5.portal.example/act\"}");
        // the main page, and the link's page over it (the host hands out the latest start first)
        assertEquals("https://h5.portal.example/act", next(app, BannerActivity.class).getStringExtra("click_url"));
        next(app, MainActivity.class);

        // an app link: the pay page, through the manifest's link filter
        click(app, RongCloudPushMessageReceiver.class, "{\"event\":\"system_linkurl\",\"link_url\":\"mmshow-pay://pay\"}");
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        next(app, MainActivity.class);

        // the PP channel's receiver hands the push to the entry page with what it names
        click(app, SealNotificationReceiver.class, "{\"type\":\"chat\",\"body\":\"10002\"}");
        Intent entry = next(app, EntryActivity.class);
        assertEquals("chat", entry.getStringExtra("from"));
        assertEquals("10002", entry.getStringExtra("data"));

        // logged out, a room push opens the main page with the room for later
        UserUtils.logout();
        click(app, RongCloudPushMessageReceiver.class, "{\"event\":\"system_live_open\",\"room_id\":\"10001\"}");
        assertEquals(10001L, next(app, MainActivity.class).getLongExtra("room_id", 0));
    }

    /**
     * The push SDK's broadcast for a tapped notification carrying the given push data, delivered as the host does to
     * the manifest's receiver: a new instance of its class gets onReceive
     */
    private static void click(Application app, Class<? extends BroadcastReceiver> receiver, String pushData)
            throws Exception {
        Parcel parcel = Parcel.obtain();
        ParcelUtils.writeToParcel(parcel, "通知");
        ParcelUtils.writeToParcel(parcel, "内容");
        ParcelUtils.writeToParcel(parcel, pushData);
        ParcelUtils.writeToParcel(parcel, "");
        parcel.setDataPosition(0);
        PushNotificationMessage message = new PushNotificationMessage(parcel);
        receiver.getDeclaredConstructor().newInstance().onReceive(app, new Intent(PushMessageReceiver.ACTION_MESSAGE_CLICKED)
                .setComponent(new ComponentName(app, receiver))
                .putExtra("pushType", "RONG")
                .putExtra("message", message));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static Intent next(Application app, Class<?> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("no activity started, expected " + expected.getSimpleName(), intent != null);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
