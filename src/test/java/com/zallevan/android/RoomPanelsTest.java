package com.zallevan.android;

import static com.zallevan.android.StartApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.mobile.show.AudioRoomChatActivity;
import com.welnotix.android.activity.mobile.show.LiveRankActivity;
import com.welnotix.android.adapter.RoomPager2Adapter;
import com.welnotix.android.cloudapi.GiftAPI;
import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.utils.UserUtils;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The room's panels against the backend stand-in: the star card's top three and love group, the guards of the rank
 * page, the 神豪 room's seats and the star's PK limit. The stand-in seeds 星光真爱团 of star 13800000001 with one fan and
 * one guard (13800000023). Each test closes the rooms it opened (their views observe the app's singletons), but the
 * anchor's, which comes last.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoomPanelsTest {

    /**
     * After a rose in the room, the star card (the gift panel's 送给 row) shows the sender first in its 本场 three, and
     * the star's love group's members and guards as the stand-in holds them
     */
    @Test
    public void theStarCardShowsTheTopThreeAndTheGroup() throws Exception {
        ActivityController<BroadCastRoomActivity> controller = LiveRoomTest.openRoom("13800000003");
        Activity room = controller.get();
        assertEquals(1, GiftAPI.sendGift(0, UserUtils.getTokenKey(), 10001, 2, UserUtils.getUserId(), 1, false, false)
                .execute().getCode());
        Dialog card = LiveRoomTest.starCard(room);
        StartApp.save(room, "panels-star-card", card.getWindow().getDecorView());
        assertEquals("用户0003", ((TextView) card.findViewById(R.id.tvName1)).getText().toString());
        assertEquals("1", ((TextView) card.findViewById(R.id.loves_fans)).getText().toString());
        assertEquals("1", ((TextView) card.findViewById(R.id.guarders_count)).getText().toString());
        card.dismiss();
        RoomTypesTest.close(controller);
    }

    /** The rank page of the audio room's title (its 在线 button): the 守护 tab lists the star's guard */
    @Test
    public void theGuardTabListsTheGuards() throws Exception {
        Application app = StartApp.startApp("13800000003");
        ActivityController<? extends Activity> audio = RoomTypesTest.openOnRoom(app, AudioRoomChatActivity.class, new Intent());
        audio.get().findViewById(R.id.A087b004).performClick();
        ActivityController<LiveRankActivity> page = Robolectric.buildActivity(LiveRankActivity.class,
                StartApp.nextStarted(app, LiveRankActivity.class)).setup();
        Activity ranks = page.get();
        ((ViewPager) ranks.findViewById(R.id.content_viewpager)).setCurrentItem(2);
        run(4);
        StartApp.save(ranks, "panels-guards", ranks.getWindow().getDecorView());
        String shown = LiveRoomTest.texts(ranks.getWindow().getDecorView());
        assertTrue(shown, shown.contains("守护") && shown.contains("用户0023"));
        RoomTypesTest.close(page);
        RoomTypesTest.close(audio);
    }

    /**
     * The 神豪 room's owner in his room: his seat shows him; a tap on an empty seat opens the invite list, where the
     * star he follows gets a video invite: that seat shows the star, as the stand-in holds it
     */
    @Test
    public void theShenHaoSeatsShowAndTakeAUser() throws Exception {
        ActivityController<BroadCastRoomActivity> controller = LiveRoomTest.openRoom("13800000031");
        BroadCastRoomActivity room = controller.get();
        StartApp.call("POST", "/user/following/" + UserUtils.getTokenKey() + "/10001", UserUtils.getTokenKey(), "");
        ViewPager2 pager = room.findViewById(R.id.viewPager2);
        RoomPager2Adapter adapter = (RoomPager2Adapter) pager.getAdapter();
        int position = 0;
        while (adapter.getItems().get(position).getExtension_type() != 2) {
            position++;
        }
        pager.setCurrentItem(position, false);
        run(8);
        View page = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(position);
        StartApp.save(room, "panels-shenhao-seats", page);
        assertEquals("用户0031", seatName(page, R.id.surfacePos0));
        page.findViewById(R.id.surfacePos1).findViewById(R.id.videoItemLayout).performClick();
        run(4);
        DialogFragment invite = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("ShenHaoSearchDialogFragment");
        View list = invite.getDialog().getWindow().getDecorView();
        StartApp.save(room, "panels-shenhao-invite", list);
        View row = (View) StartApp.findText(list, "用户0001").getParent();
        row.findViewById(R.id.tvInvite).performClick();
        run(4);
        assertEquals("邀请发送成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
        invite.dismiss();
        run(2);
        StartApp.save(room, "panels-shenhao-invited", page);
        assertEquals("用户0001", seatName(page, R.id.surfacePos1));
        String seats = LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/bigr-room/" + adapter.getItems().get(position).getId());
        assertTrue(seats, seats.contains("\"pos1\":{\"pos\":1,\"uid\":10001"));
        RoomTypesTest.close(controller);
    }

    /** The 神豪 room's owner: 更多 › 房间名称 edits the room's name (issue 87): the title and the stand-in hold it */
    @Test
    public void theShenHaoOwnerNamesHisRoom() throws Exception {
        ActivityController<BroadCastRoomActivity> controller = LiveRoomTest.openRoom("13800000031");
        ViewPager2 pager = controller.get().findViewById(R.id.viewPager2);
        RoomPager2Adapter adapter = (RoomPager2Adapter) pager.getAdapter();
        int position = 0;
        while (adapter.getItems().get(position).getExtension_type() != 2) {
            position++;
        }
        pager.setCurrentItem(position, false);
        run(8);
        View page = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(position);
        page.findViewById(R.id.ivClose).performClick();
        run(1);
        LiveRoomTest.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "房间名称");
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("设置房间名称", ((TextView) edit.findViewById(R.id.tvTitle)).getText().toString());
        ((TextView) edit.findViewById(R.id.etContent)).setText("夜话厅");
        edit.findViewById(R.id.tvSave).performClick();
        run(3);
        StartApp.save(controller.get(), "panels-shenhao-named", page);
        assertEquals("夜话厅", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        String bigr = APIConfig.getCryoliteApiV1Url() + "/bigr-room/" + adapter.getItems().get(position).getId();
        assertTrue(LiveRoomTest.get(bigr).contains("\"name\":\"夜话厅\""));
        StartApp.call("POST", "/bigr-room/modify", UserUtils.getTokenKey(), "room_id=" + adapter.getItems().get(position)
                .getId() + "&type=name&desc=" + java.net.URLEncoder.encode("用户0031的直播间", "UTF-8")); // its seeded name again
        RoomTypesTest.close(controller);
    }

    /** The star's 连麦/PK choice after a PK today: its limit line counts one exemption less */
    @Test
    public void theStarsPkLimitCountsTodaysPks() throws Exception {
        Application app = StartApp.startApp("13800000004");
        BroadCastRoomActivity room = AnchorLiveTest.goLive(app, "今日PK");
        // a friend PK with star 13800000001 (as the friend PK dialog invites), which that star takes
        String id = MobileLiveAPI.inviteLianMai(UserUtils.getTokenKey(), 10001, "INVITE", "TIMING_PK", true, true)
                .execute().getDataList().get(0).getLian_mai_id();
        assertTrue(LiveRoomTest.get(APIConfig.getCryoliteApiV1Url() + "/lian_mai/agree?lian_mai_id=" + id + "&access_token="
                + AnchorLiveTest.tokenOf("13800000001")).contains("\"code\":1"));
        room.getWindow().getDecorView().findViewById(R.id.ivMicPk).performClick();
        run(3);
        Dialog select = ShadowDialog.getLatestDialog();
        StartApp.save(room, "panels-pk-limit", select.getWindow().getDecorView());
        assertEquals("今日总豁免禁闭次数:2", ((TextView) select.findViewById(R.id.tvLimitTime)).getText().toString());
        assertTrue(LiveRoomTest.get(APIConfig.getApiUrl() + "/live/off/" + UserUtils.getUserId() + "/" + UserUtils.getUserId())
                .contains("\"code\":1"));
    }

    private static String seatName(View page, int seat) {
        return ((TextView) page.findViewById(seat).findViewById(R.id.tvNickName)).getText().toString();
    }
}
