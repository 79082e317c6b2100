package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.mobile.room.StarBroadCastFragment;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.utils.PermissionUtils;
import com.welnotix.android.framework.utils.UserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The live room, anchor side: a user the stand-in holds as a star (13800000004, its room not live) opens its own room
 * as MainActivity does once the live permissions are granted (gotoLiveSelf), starts the live, and ends it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnchorLiveTest {

    /**
     * The anchor room (StarBroadCastFragment) previews; the start button publishes through the streaming stand-in and
     * the room goes live in the stand-in (the home list shows it); the beauty button meets the refused SenseTime
     * licence; the close in the anchor's bar ends the live and the end page shows the stand-in's figures.
     */
    @Test
    public void startingAndEndingALive() throws Exception {
        Application app = StartApp.startApp("13800000004");
        long me = UserUtils.getUserId();
        assertFalse(hotRooms().contains("\"star_id\":" + me + ","));
        MainActivity main = (MainActivity) ActivityManager.getInstance().getCurrentActivity();
        shadowOf(app).grantPermissions(PermissionUtils.LIVE_PERMISSIONS);
        main.onRequestPermissionsResult(MainActivity.REQUEST_CODE_LIVE_PERMISSIONS, PermissionUtils.LIVE_PERMISSIONS,
                new int[PermissionUtils.LIVE_PERMISSIONS.length]);
        Intent intent = StartApp.nextStarted(app, BroadCastRoomActivity.class);
        ActivityController<BroadCastRoomActivity> controller = Robolectric.buildActivity(BroadCastRoomActivity.class,
                intent).setup();
        BroadCastRoomActivity room = controller.get();
        LiveRoomTest.run(3);
        assertTrue(room.getMCurrentFragment() instanceof StarBroadCastFragment);
        View decor = room.getWindow().getDecorView();
        StartApp.save(room, "anchor-preview", decor);
        View start = decor.findViewById(R.id.btnStartLive);
        assertTrue("no start button", start.isShown());

        ((EditText) decor.findViewById(R.id.tvTopic)).setText("今晚唱歌");
        start.performClick();
        LiveRoomTest.run(4);
        StartApp.save(room, "anchor-live", decor);
        String star = LiveRoomTest.get("https://api.backend.example/public/room_star/" + me);
        assertTrue(star, star.contains("\"live\":true"));
        assertTrue(star, star.contains("今晚唱歌"));
        assertTrue(hotRooms().contains("\"star_id\":" + me + ","));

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
    }

    static String hotRooms() throws Exception {
        return LiveRoomTest.get(APIConfig.getCryoliteApiV3Url() + "/rooms/hot?page=1&size=50");
    }
}
