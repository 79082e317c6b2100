package com.zallevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.mobile.room.view.RoomFeedMessageView;
import com.welnotix.android.activity.mobile.room.view.SimpleStarNameView;
import com.welnotix.android.adapter.BaseRoomAdapter;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.zallevan.android.adapter.XglHomeAdapter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Watching a live room: a logged-in user taps the first room card of the home tab; the room screen opens on that
 * room (its controller view in the room pager) and shows it with the star's data the backend stand-in answers
 * (run with -Ddevserver=N): the star's nickname and id, and the chat area. Saves the room screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnterRoomTest {

    @Test
    public void tappingARoomCardOpensTheRoomWithItsStar() throws Exception {
        MainActivityTest.logIn("13987650001");
        Application app = RuntimeEnvironment.getApplication();
        StartApp.bindServices(app);
        Intent main = new Intent(app, MainActivity.class).putExtra(MainActivity.DELAY_INIT_AFTER_SPLASH_COMPLETE, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        run(1);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) { // the splash's agreement: the user accepts
            if (dialog.isShowing() && dialog.findViewById(R.id.tvPositiveBut) != null) {
                dialog.findViewById(R.id.tvPositiveBut).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // activities started before the tap are not the room
        }

        // the home tab lists the stand-in's rooms below its picks: the user scrolls down to the first room card
        RecyclerView home = null;
        for (int i = 0; i < 20 && home == null; i++) {
            run(1);
            for (RecyclerView list : findAll(activity.getWindow().getDecorView(), RecyclerView.class)) {
                if (list.getAdapter() instanceof XglHomeAdapter && list.isShown() && list.getAdapter().getItemCount() > 0) {
                    home = list;
                }
            }
        }
        assertNotNull("no home list", home);
        BaseRoomAdapter.RoomViewHolderStyle1 card = firstRoomCard(home);
        for (int i = 0; i < 10 && card == null; i++) {
            home.scrollBy(0, home.getHeight() / 2);
            run(1);
            card = firstRoomCard(home);
        }
        assertNotNull("no room card on the home tab", card);
        card.getRoomViewAction().getRootLayout().performClick();
        Intent enter = shadowOf(app).getNextStartedActivity();
        assertEquals(BroadCastRoomActivity.class.getName(), enter.getComponent().getClassName());

        Activity room = Robolectric.buildActivity(BroadCastRoomActivity.class, enter).setup().get();
        run(10);
        StartApp.save(room, "room", room.getWindow().getDecorView());
        long starId = LiveCommonData.getStarId();
        assertTrue(starId == 10001 || starId == 10002); // one of the stand-in's two open rooms
        // the star's name and id as the stand-in answers them (public/room_star), shown in the room's star name view
        SimpleStarNameView star = find(room.getWindow().getDecorView(), SimpleStarNameView.class);
        assertNotNull("no star name view", star);
        // the seeded stars are users 1380000000N, named 用户000N by the stand-in
        assertEquals("用户000" + (starId - 10000), ((TextView) star.findViewById(R.id.tvStarName)).getText().toString());
        assertEquals("ID:" + starId, ((TextView) star.findViewById(R.id.tvStarId)).getText().toString());
        RoomFeedMessageView chat = find(room.getWindow().getDecorView(), RoomFeedMessageView.class);
        assertTrue("no chat area", chat != null && chat.isShown() && chat.getHeight() > 0);
    }

    /** Real time for the app's background threads (requests), then the main thread's */
    private static void run(int cycles) throws InterruptedException {
        for (int i = 0; i < cycles; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private static BaseRoomAdapter.RoomViewHolderStyle1 firstRoomCard(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof BaseRoomAdapter.RoomViewHolderStyle1) {
                return (BaseRoomAdapter.RoomViewHolderStyle1) holder;
            }
        }
        return null;
    }

    private static <T> T find(View root, Class<T> type) {
        List<T> all = findAll(root, type);
        return all.isEmpty() ? null : all.get(0);
    }

    private static <T> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
