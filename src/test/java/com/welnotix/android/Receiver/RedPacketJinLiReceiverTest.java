package com.welnotix.android.Receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.welnotix.android.activity.JinLiActivity;
import com.welnotix.android.activity.MainActivity;
import com.zallevan.android.StartApp;
import java.time.Duration;
import java.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The koi red packet: the main page sets the alarm the stand-in's config names; when it fires, the draw opens */
@RunWith(RobolectricTestRunner.class)
public class RedPacketJinLiReceiverTest {

    @Test
    public void theKoiAlarmOpensTheDraw() throws Exception {
        // the stand-in's public config: the koi red packet is on, drawn an hour from now
        String at = LocalTime.now().plusHours(1).withNano(0).toString();
        StartApp.putConfig("meme/public", "{\"red_packet_jinli_enable\":true,\"jinl_start_time\":\"" + (at.length() == 5 ? at + ":00" : at) + "\"}");
        Application app = StartApp.startApp("13987650022");
        // the main page of the next start reads the config the first one fetched, and sets the alarm
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(MainActivity.DELAY_INIT_AFTER_SPLASH_COMPLETE, false)).setup().get();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        for (int i = 0; i < 50 && alarms.peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        long inAnHour = System.currentTimeMillis() + 3600_000L;
        assertTrue(Math.abs(alarm.getTriggerAtMs() - inAnHour) < 60_000L);
        alarms.fireAlarm(alarm); // the alarm fires: its broadcast reaches the manifest's receiver
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        StartApp.nextStarted(app, JinLiActivity.class);
    }
}
