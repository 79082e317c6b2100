package com.zallevan.android;

import static com.zallevan.android.LiveRoomTest.find;
import static com.zallevan.android.LiveRoomTest.findAll;
import static com.zallevan.android.LiveRoomTest.firstRoomCard;
import static com.zallevan.android.StartApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.mobile.room.view.RoomFeedMessageView;
import com.welnotix.android.activity.mobile.room.view.SimpleStarNameView;
import com.welnotix.android.adapter.BaseRoomAdapter;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.zallevan.android.adapter.XglHomeAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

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
        MainActivity activity = HomeListsTest.openMain("13987650001");
        Application app = RuntimeEnvironment.getApplication();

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

    /**
     * Another phone's user with a mount in use (用户0024, 白马 bought in the shop) comes into the room the
     * viewer watches: the viewer's feed welcomes him riding it
     */
    @Test
    public void aUserRidingHisMountEntersAndTheViewersFeedShowsIt() throws Exception {
        ActivityController<BroadCastRoomActivity> room = LiveRoomTest.openRoom("13987650002", "用户0001");
        String rider = AnchorLiveTest.tokenOf("13800000024");
        StartApp.call("POST", "/shop/buy_car/" + rider + "/1", rider, "");
        assertEquals(1, StartApp.call("GET", "/user/cars", rider, null).getAsJsonObject("data").getAsJsonObject("car").get("curr").getAsInt());
        io.socket.client.Socket socket = LiveRoomTest.roomSocket("10001", rider);
        RoomFeedMessageView feed = find(room.get().getWindow().getDecorView(), RoomFeedMessageView.class);
        for (int i = 0; i < 10 && !LiveRoomTest.texts(feed).contains("用户0024"); i++) {
            run(1);
        }
        StartApp.save(room.get(), "room-entrance-mount", room.get().getWindow().getDecorView());
        String chat = LiveRoomTest.texts(feed);
        assertTrue(chat, chat.contains("欢迎 ") && chat.contains("用户0024") && chat.contains("骑着 白马"));
        socket.disconnect();
        RoomTypesTest.close(room);
    }
}
