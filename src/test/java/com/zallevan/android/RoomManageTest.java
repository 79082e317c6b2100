package com.zallevan.android;

import static com.zallevan.android.LiveRoomTest.find;
import static com.zallevan.android.LiveRoomTest.get;
import static com.zallevan.android.LiveRoomTest.run;
import static com.zallevan.android.LiveRoomTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonParser;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.mobile.room.view.RoomFeedMessageView;
import com.welnotix.android.adapter.BaseRoomAdapter;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.zallevan.android.adapter.XglHomeAdapter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Room management against the backend stand-in: the star of room 10001 (13800000001) mutes, kicks and makes a manager
 * of a viewer (13800000003, user 10003) with the requests the star's user card sends (ShutUpDialog, KickDialog,
 * AdminDialog); the viewer's app, in the room it opens from the home tab's first card, goes as it handles them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomManageTest {

    /** Muted before entering: the room asks the mute on entry and the user's chat line is refused with the app's toast */
    @Test
    public void aMutedUsersChatIsRefused() throws Exception {
        String star = AnchorLiveTest.tokenOf("13800000001");
        assertEquals(1, starActs("shutup", star, 10003));
        Activity room = enter(HomeListsTest.openMain("13800000003"));
        View decor = room.getWindow().getDecorView();
        decor.findViewById(R.id.LayoutInputMessage).performClick();
        run(1);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.editInputBox)).setText("禁言了吗");
        input.findViewById(R.id.tvSend).performClick();
        run(3);
        assertEquals("你已被禁言", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(texts(find(decor, RoomFeedMessageView.class)).contains("禁言了吗"));
        StartApp.save(room, "room-muted-chat", decor);
        assertTrue(ttl("shutup_ttl", 10003) > 0);
        // the star's 恢复 (ShutUpDialog's recover) ends the mute
        get(APIConfig.getApiUrl() + "/manage/recover/" + star + "/10001/10003");
        assertEquals(0, ttl("shutup_ttl", 10003));
    }

    /** Kicked (another viewer: the kick lasts): the room closes; the card tapped again, the room closes again */
    @Test
    public void aKickedUserLeavesAndCantReturn() throws Exception {
        MainActivity main = HomeListsTest.openMain("13800000005");
        long me = com.welnotix.android.framework.utils.UserUtils.getUserId();
        Activity room = enter(main);
        assertFalse(room.isFinishing());
        assertEquals(1, starActs("kick", AnchorLiveTest.tokenOf("13800000001"), me));
        run(3);
        assertTrue("the kicked user's room is still open", room.isFinishing());
        assertTrue(ttl("kick_ttl", me) > 0);
        Activity again = enter(main);
        assertTrue("the kicked user came back", again.isFinishing());
    }

    /** A plain viewer's 踢人 on another viewer (his name in the room's chat, the card's 更多): the refusal's words, no kick */
    @Test
    @Config(qualifiers = "w360dp-h800dp") // a new user's room lifts its chat 88dp: a phone's height
    public void aViewersKickIsRefused() throws Exception {
        String[] other = LiveRoomTest.otherUser("13900095002");
        Activity room = enter(HomeListsTest.openMain("13900095001"));
        io.socket.client.Socket socket = LiveRoomTest.roomSocket("10001", other[0]);
        socket.emit("message", "{\"msg\":{\"content\":\"踢我试试\"}}");
        View chat = find(room.getWindow().getDecorView(), RoomFeedMessageView.class);
        for (int i = 0; i < 10 && !texts(chat).contains("踢我试试"); i++) {
            run(1);
        }
        LiveRoomTest.tapText(chat, "用户5002");
        run(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvMore).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        StartApp.save(room, "room-viewer-kick", sheet);
        LiveRoomTest.tapText(sheet, "踢人");
        ShadowDialog.getLatestDialog().findViewById(R.id.kick_five).performClick();
        run(5);
        assertEquals("没有权限", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ttl("kick_ttl", Long.parseLong(other[1])));
        socket.close();
    }

    /**
     * Made a manager: in the room he enters the app holds him as the room's manager (type 2: his cards offer 禁言);
     * taken back, the room he enters again holds him as a viewer
     */
    @Test
    public void theStarSetsAndRemovesAManager() throws Exception {
        String star = AnchorLiveTest.tokenOf("13800000001");
        get(APIConfig.getApiUrl() + "/room/add_admin/" + star + "/10001/10003");
        MainActivity main = HomeListsTest.openMain("13800000003");
        enter(main);
        assertEquals(AudienceUtils.TYPE_ADMIN, AudienceUtils.getAudienceType(10003, 10001, LiveCommonData.getAudienceResult()));
        get(APIConfig.getApiUrl() + "/room/del_admin/" + star + "/10001/10003");
        enter(main);
        assertEquals(AudienceUtils.TYPE_NORMAL, AudienceUtils.getAudienceType(10003, 10001, LiveCommonData.getAudienceResult()));
    }

    /**
     * The home tab's card of room 10001 tapped (the list puts rooms of as many followers newest first, so after other
     * classes take 10001 and 10002 live again it need not be the first): the room that opens, run for a while
     */
    static Activity enter(MainActivity main) throws Exception {
        BaseRoomAdapter.RoomViewHolderStyle1 card = null;
        for (int i = 0; i < 20 && card == null; i++) {
            run(1);
            for (RecyclerView list : LiveRoomTest.findAll(main.getWindow().getDecorView(), RecyclerView.class)) {
                if (list.getAdapter() instanceof XglHomeAdapter && list.isShown() && list.getAdapter().getItemCount() > 0) {
                    card = LiveRoomTest.firstRoomCard(list, "用户0001");
                    if (card == null) {
                        list.scrollBy(0, list.getHeight() / 2);
                    }
                }
            }
        }
        assertNotNull("no room card on the home tab", card);
        card.getRoomViewAction().getRootLayout().performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = StartApp.nextStarted(app, BroadCastRoomActivity.class);
        Activity room = Robolectric.buildActivity(BroadCastRoomActivity.class, intent).setup().get();
        run(10);
        return room;
    }

    /** The star's mute or kick of a user in room 10001 for 5 minutes, as ShutUpDialog / KickDialog send it */
    static int starActs(String what, String token, long user) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(APIConfig.getCryoliteApiV2Url() + "/privileges/" + what
                + "?access_token=" + token).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        c.getOutputStream().write(("{\"to_id\":" + user + ",\"room_id\":10001,\"minutes\":5}").getBytes(StandardCharsets.UTF_8));
        try (java.io.InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .get("code").getAsInt();
        }
    }

    /** The seconds of a user's mute or kick left in room 10001, as the room asks on entry (LiveModule) */
    static long ttl(String which, long user) throws Exception {
        return JsonParser.parseString(get(APIConfig.getApiUrl() + "/user/" + which + "/10001/" + user)).getAsJsonObject()
                .get("data").getAsLong();
    }
}
