package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.mobile.room.view.GiftTrackLayout;
import com.welnotix.android.activity.mobile.show.MobileLiveStarActivity;
import com.welnotix.android.activity.mobile.show.MyLiveInfoActivity;
import com.welnotix.android.activity.mobile.show.MyRoomSettingActivity;
import com.welnotix.android.activity.settings.SettingsLiveActivity;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.dialog.RewardLimitDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The anchor's own screens: MyLiveInfoActivity (the "my live" centre the room bars open), MyRoomSettingActivity from
 * it, and SettingsLiveActivity (from the manifest: nothing in the code starts it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnchorScreensTest {

    /**
     * The centre shows the user from the stand-in; its settings row opens the room settings, where a switch saved is
     * read back on the next visit and also on the live-room settings, and hiding asks for a higher level.
     */
    @Test
    public void myLiveAndRoomSettings() throws Exception {
        Application app = StartApp.startApp("13800000004");
        MyLiveInfoActivity info = Robolectric.buildActivity(MyLiveInfoActivity.class,
                new Intent(app, MyLiveInfoActivity.class)).setup().get();
        LiveRoomTest.run(2);
        StartApp.save(info, "my-live-info", info.getWindow().getDecorView());
        assertEquals(UserUtils.getUserInfoResult().getData().getNickName(),
                ((TextView) info.findViewById(R.id.id_userinfo_nickname)).getText().toString());

        info.findViewById(R.id.my_setting).performClick();
        Intent settings = StartApp.nextStarted(app, MyRoomSettingActivity.class);
        ActivityController<MyRoomSettingActivity> first = Robolectric.buildActivity(MyRoomSettingActivity.class,
                settings).setup();
        LiveRoomTest.run(1);
        CheckedTextView enter = first.get().findViewById(R.id.checkEnterRoomMsgView);
        assertTrue(enter.isChecked());
        enter.performClick();
        assertFalse(enter.isChecked());
        first.get().findViewById(R.id.checkHiddenModeView).performClick();
        LiveRoomTest.run(1);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue("no level prompt", prompt != null && prompt.isShowing());
        StartApp.save(first.get(), "room-settings-hiding", prompt.getWindow().getDecorView());
        prompt.dismiss();
        first.pause().stop().destroy();

        MyRoomSettingActivity again = Robolectric.buildActivity(MyRoomSettingActivity.class, settings).setup().get();
        assertFalse(((CheckedTextView) again.findViewById(R.id.checkEnterRoomMsgView)).isChecked());
        SettingsLiveActivity live = Robolectric.buildActivity(SettingsLiveActivity.class,
                new Intent(app, SettingsLiveActivity.class)).setup().get();
        StartApp.save(live, "settings-live", live.getWindow().getDecorView());
        assertFalse(((CheckBox) live.findViewById(R.id.A073b009)).isChecked());
        live.findViewById(R.id.A073b001).performClick();
        assertTrue(((CheckBox) live.findViewById(R.id.A073b009)).isChecked());
        MyRoomSettingActivity third = Robolectric.buildActivity(MyRoomSettingActivity.class, settings).setup().get();
        assertTrue(((CheckedTextView) third.findViewById(R.id.checkEnterRoomMsgView)).isChecked());
    }

    /** The room settings' low-memory switch, tapped on, says it is on */
    @Test
    public void theLowMemorySwitchTurnedOnSaysSo() throws Exception {
        Application app = StartApp.startApp("13800000004");
        MyLiveInfoActivity info = Robolectric.buildActivity(MyLiveInfoActivity.class,
                new Intent(app, MyLiveInfoActivity.class)).setup().get();
        LiveRoomTest.run(2);
        info.findViewById(R.id.my_setting).performClick();
        MyRoomSettingActivity settings = Robolectric.buildActivity(MyRoomSettingActivity.class,
                StartApp.nextStarted(app, MyRoomSettingActivity.class)).setup().get();
        CheckedTextView ram = settings.findViewById(R.id.checkRamSwitch);
        ram.performClick();
        assertTrue(ram.isChecked());
        assertEquals("已开启低内存模式", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The older anchor room (MobileLiveStarActivity, from the manifest: nothing in the code starts it): its start button
     * publishes through the streaming stand-in, the room goes live in the stand-in and the room shows its close button.
     */
    @Test
    public void theOlderAnchorRoomGoesLive() throws Exception {
        Application app = StartApp.startApp("13800000004");
        long me = UserUtils.getUserId();
        MobileLiveStarActivity room = Robolectric.buildActivity(MobileLiveStarActivity.class,
                new Intent(app, MobileLiveStarActivity.class)).setup().get();
        LiveRoomTest.run(2);
        ImageView cover = room.findViewById(R.id.cover_image_view);
        for (int i = 0; i < 20 && !(cover.getDrawable() instanceof BitmapDrawable); i++) {
            LiveRoomTest.run(1); // the room's cover (room_star), asked as the page opens, shows in place of the placeholder
        }
        StartApp.save(room, "older-anchor-preview", room.getWindow().getDecorView());
        assertTrue(room.findViewById(R.id.star_edit_info_layout).isShown());
        room.findViewById(R.id.start_show_btn).performClick();
        for (int i = 0; i < 15 && (!room.findViewById(R.id.star_close_layout).isShown()
                || room.findViewById(R.id.star_edit_info_layout).isShown()); i++) {
            LiveRoomTest.run(1); // live/on's answer, then the page's live state
        }
        StartApp.save(room, "older-anchor-live", room.getWindow().getDecorView());
        assertTrue(room.findViewById(R.id.star_close_layout).isShown());
        assertFalse(room.findViewById(R.id.star_edit_info_layout).isShown());
        String star = LiveRoomTest.get("https://api.backend.example/public/room_star/" + me);
        assertTrue(star, star.contains("\"live\":true"));
    }

    /** Entry messages turned off on the live-room settings while in a room: a rose sent there still has its gift track */
    @Test
    public void enterMessagesTurnedOffLeaveTheGiftTrack() throws Exception {
        ActivityController<BroadCastRoomActivity> room = LiveRoomTest.openRoom("13800000003");
        Application app = RuntimeEnvironment.getApplication();
        SettingsLiveActivity live = Robolectric.buildActivity(SettingsLiveActivity.class,
                new Intent(app, SettingsLiveActivity.class)).setup().get();
        live.findViewById(R.id.A073b001).performClick();
        assertFalse(((CheckBox) live.findViewById(R.id.A073b009)).isChecked());
        live.finish();
        View decor = room.get().getWindow().getDecorView();
        decor.findViewById(R.id.LayoutSendGift).performClick();
        LiveRoomTest.run(4);
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        LiveRoomTest.tapText(panel, "玫瑰");
        panel.findViewById(R.id.tvSend).performClick();
        LiveRoomTest.run(1);
        if (ShadowDialog.getLatestDialog() instanceof RewardLimitDialog) { // a first gift asks whether the sender is of age
            ShadowDialog.getLatestDialog().findViewById(R.id.tvContinue).performClick();
        }
        LiveRoomTest.run(5);
        String track = LiveRoomTest.texts(LiveRoomTest.find(decor, GiftTrackLayout.class));
        assertTrue(track, track.contains("玫瑰") && track.contains("用户0003"));
        RoomTypesTest.close(room); // a room left open takes the next test's room events
    }
}
