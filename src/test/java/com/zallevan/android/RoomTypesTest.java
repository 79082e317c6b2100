package com.zallevan.android;

import static com.zallevan.android.LiveRoomTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.mobile.room.view.BigrRoomControllerView;
import com.welnotix.android.activity.mobile.room.view.MultiplayerRoomControllerView;
import com.welnotix.android.activity.mobile.room.view.PkRoomControllerView;
import com.welnotix.android.activity.mobile.room.view.RoomControllerView;
import com.welnotix.android.activity.mobile.room.view.TopRankUserView;
import com.welnotix.android.cloudapi.GiftAPI;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.widget.dialog.LiveRankDialogNew;
import com.google.gson.JsonParser;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.dialog.LiveRankDialog;
import com.welnotix.android.adapter.RoomPager2Adapter;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.fragment.live.LiveTopRankDialogFragment;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The room screen's rooms of other types (BroadCastRoomActivity): from a room card of the home tab the user swipes
 * through the stand-in's live rooms; RoomRouter puts each room's controller, chosen by the room's type, on its page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomTypesTest {

    /**
     * Swiping to the next room of the list: each room of the stand-in (normal, 神豪, multiplayer, PK) with its
     * controller, on that room; in the multiplayer and PK rooms the rank dialogs
     * list the rose the user sends; leaving the room
     */
    @Test
    public void swipingThroughTheRoomTypes() throws Exception {
        ActivityController<BroadCastRoomActivity> roomController = LiveRoomTest.openRoom("13800000003");
        Activity room = roomController.get();
        ViewPager2 pager = room.findViewById(R.id.viewPager2);
        RoomPager2Adapter adapter = (RoomPager2Adapter) pager.getAdapter();
        Map<Integer, Class<?>> expected = new HashMap<>();
        expected.put(-1, RoomControllerView.class);
        expected.put(1, MultiplayerRoomControllerView.class);
        expected.put(2, BigrRoomControllerView.class);
        expected.put(4, PkRoomControllerView.class);
        Map<Integer, Long> seen = new HashMap<>();
        int position = pager.getCurrentItem();
        for (int swipes = 0; seen.size() < expected.size() && swipes < 8; swipes++) {
            RoomListResult.Data data = adapter.getItems().get(position);
            assertEquals(data.getId(), LiveCommonData.getStarId());
            View controller = controllerOn(pager, position);
            assertEquals("room " + data.getId(), expected.get(data.getExtension_type()), controller.getClass());
            assertTrue(controller.isShown());
            StartApp.save(room, "room-type-" + data.getExtension_type(), room.getWindow().getDecorView());
            if (data.getExtension_type() == 1 && !seen.containsKey(1)) {
                stageRanks(room, controller, data);
            }
            if (data.getExtension_type() == 4 && !seen.containsKey(4)) {
                rankFromTitle(room, controller, data);
                starRanks(room, data);
            }
            seen.put(data.getExtension_type(), data.getId());
            if (seen.size() == expected.size()) {
                break;
            }
            // the room before in the list (the stand-in's rooms, the other types last), as a swipe down settles on it
            position--;
            pager.setCurrentItem(position, false);
            run(8);
            assertEquals(position, pager.getCurrentItem());
        }
        assertEquals(seen.toString(), expected.keySet(), seen.keySet());

        // leaving the room (the last, PK): the back key; the user is off the room's audience in the stand-in
        long last = LiveCommonData.getStarId();
        assertTrue(LiveRoomTest.get("https://api.backend.example/public/room_viewer/" + last).contains("\"_id\":10003"));
        room.onBackPressed();
        run(1);
        assertTrue("the room stays open", room.isFinishing());
        roomController.pause().stop().destroy();
        run(3);
        assertFalse(LiveRoomTest.get("https://api.backend.example/public/room_viewer/" + last).contains("\"_id\":10003"));
    }

    /**
     * The rank dialog from the PK room's title (TopRankUserView): a rose the user sends in the room first, then
     * LiveRankDialog's page of gift senders (支持榜) lists the user
     */
    private static void rankFromTitle(Activity room, View controller, RoomListResult.Data data) throws Exception {
        assertEquals(ResultCode.SUCCESS.getCode(), GiftAPI.sendGift(0, UserUtils.getTokenKey(), data.getId(), 2, UserUtils.getUserId(), 1, false,
                false).execute().getCode());
        View rank = LiveRoomTest.findAll(controller, TopRankUserView.class).get(0);
        rank.findViewById(R.id.tvCount).performClick();
        run(6);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) room).getSupportFragmentManager()
                .findFragmentByTag("liveRankDialog");
        assertTrue("no rank dialog", dialog instanceof LiveRankDialog && dialog.getDialog().isShowing());
        View shown = dialog.getDialog().getWindow().getDecorView();
        StartApp.save(room, "room-rank-" + data.getExtension_type(), shown);
        String texts = LiveRoomTest.texts(shown);
        assertTrue(texts, texts.contains("用户0003") && texts.contains("10"));
        dialog.dismiss();
        run(1);
    }

    /**
     * The multiplayer room on its own room: the user is on its audience in the stand-in (the socket joined it), its
     * title shows the stand-in's stage (the theme); after a rose, LiveRankDialogNew from the title's rank count
     * (TopRankUserView) lists the user on its 贡献榜 (PayRankFragment)
     */
    private static void stageRanks(Activity room, View controller, RoomListResult.Data data) throws Exception {
        assertTrue(LiveRoomTest.get("https://api.backend.example/public/room_viewer/" + data.getId()).contains("\"_id\":10003"));
        String stage = LiveRoomTest.get(APIConfig.getCryoliteApiV5Url() + "/stage-room/" + data.getId());
        String theme = JsonParser.parseString(stage).getAsJsonObject().get("theme").getAsString();
        assertTrue(LiveRoomTest.texts(controller), LiveRoomTest.texts(controller).contains(theme));
        assertEquals(ResultCode.SUCCESS.getCode(), GiftAPI.sendGift(0, UserUtils.getTokenKey(), data.getId(), 2, UserUtils.getUserId(), 1, false,
                false).execute().getCode());
        View rank = LiveRoomTest.findAll(controller, TopRankUserView.class).get(0);
        rank.findViewById(R.id.tvCount).performClick();
        run(6);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) room).getSupportFragmentManager()
                .findFragmentByTag("LiveRankDialogNew");
        assertTrue("no rank dialog", dialog instanceof LiveRankDialogNew && dialog.getDialog().isShowing());
        View shown = dialog.getDialog().getWindow().getDecorView();
        StartApp.save(room, "room-rank-" + data.getExtension_type(), shown);
        String texts = LiveRoomTest.texts(shown);
        assertTrue(texts, texts.contains("用户0003") && texts.contains("10"));
        dialog.dismiss();
        run(1);
    }

    /**
     * The stars' rank dialog (LiveTopRankDialogFragment), shown as RoomHeadLinesMarqueeLayout's tap shows it (that view
     * is in no layout): its hour page lists the star of the room the rose went to
     */
    private static void starRanks(Activity room, RoomListResult.Data data) throws Exception {
        LiveTopRankDialogFragment ranks = new LiveTopRankDialogFragment();
        ranks.show(((FragmentActivity) room).getSupportFragmentManager(), "LiveTopRankDialogFragment");
        run(6);
        View shown = ranks.getDialog().getWindow().getDecorView();
        StartApp.save(room, "room-star-ranks", shown);
        String texts = LiveRoomTest.texts(shown);
        assertTrue(texts, texts.contains(data.getNickName()));
        ranks.dismiss();
        run(1);
    }

    /** The controller view RoomRouter put on the page at the position */
    private static View controllerOn(ViewPager2 pager, int position) {
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        ViewGroup container = list.getLayoutManager().findViewByPosition(position).findViewById(R.id.container);
        assertEquals(1, container.getChildCount());
        return container.getChildAt(0);
    }
}
