package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import org.robolectric.RobolectricTestRunner;

/**
 * §11 push: a notification the user taps reaches the app as the push SDK delivers it (a broadcast to the manifest's
 * receiver) or as the Huawei channel does (MainActivity's intent), and opens what the push names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndServicesTest {

    @Test
    public void aPushClickOpensWhatThePushNames() throws Exception {
        Application app = StartApp.startApp("13987650021");
        click(app, RongCloudPushMessageReceiver.class, "{\"event\":\"system_live_open\",\"room_id\":\"10001\"}");
        Intent room = StartApp.nextStarted(app, BroadCastRoomActivity.class);
        assertEquals(10001L, room.getLongExtra("room_id", 0));

        click(app, RongCloudPushMessageReceiver.class, "{\"event\":\"system_message\"}");
        assertEquals(100L, StartApp.nextStarted(app, ConversationActivity.class).getLongExtra("from_user_id", 0));

        click(app, RongCloudPushMessageReceiver.class,
                "{\"event\":\"system_linkurl\",\"title\":\"活动\",\"link_url\":\"https://h5.portal.example/act\"}");
        // the main page, and the link's page over it (the host hands out the latest start first)
        assertEquals("https://h5.portal.example/act", StartApp.nextStarted(app, BannerActivity.class).getStringExtra("click_url"));
        StartApp.nextStarted(app, MainActivity.class);

        // an app link: the pay page, through the manifest's link filter
        click(app, RongCloudPushMessageReceiver.class, "{\"event\":\"system_linkurl\",\"link_url\":\"mmshow-pay://pay\"}");
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        StartApp.nextStarted(app, MainActivity.class);

        // the PP channel's receiver hands the push to the entry page with what it names
        click(app, SealNotificationReceiver.class, "{\"type\":\"chat\",\"body\":\"10002\"}");
        Intent entry = StartApp.nextStarted(app, EntryActivity.class);
        assertEquals("chat", entry.getStringExtra("from"));
        assertEquals("10002", entry.getStringExtra("data"));

        // logged out, a room push opens the main page with the room for later
        UserUtils.logout();
        click(app, RongCloudPushMessageReceiver.class, "{\"event\":\"system_live_open\",\"room_id\":\"10001\"}");
        assertEquals(10001L, StartApp.nextStarted(app, MainActivity.class).getLongExtra("room_id", 0));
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
}
