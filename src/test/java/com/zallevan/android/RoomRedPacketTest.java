package com.zallevan.android;

import static com.zallevan.android.StartApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.LiveMessageParseUtils;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.sdk.lib.util.SecurityUtils;
import com.google.gson.JsonParser;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A room red packet: sent from the gift panel and told to the room over the room socket; another phone's
 * packet shown in the user's room and grabbed. A class of its own: a packet stays in the first room for minutes, and
 * the room socket tests of the other rooms open that room first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoomRedPacketTest {

    /**
     * A viewer sends a red packet from the gift panel (恭喜发财, 50 in SendRedPacketDialog): its price comes off his
     * coins, and the room is told (another viewer's room socket)
     */
    @Test
    public void whenTheUserSendsARedPacketFromTheGiftPanelTheRoomIsTold() throws Exception {
        ActivityController<BroadCastRoomActivity> controller = LiveRoomTest.openRoom("13800000003");
        BroadCastRoomActivity room = controller.get();
        String roomId = String.valueOf(LiveCommonData.getStarId());
        StringBuilder heard = new StringBuilder();
        io.socket.client.Socket other = LiveRoomTest.roomSocket(roomId, AnchorLiveTest.tokenOf("13800000024"));
        other.on("message", args -> heard.append(args[0]));
        room.findViewById(R.id.LayoutSendGift).performClick();
        run(4);
        Dialog panel = ShadowDialog.getLatestDialog();
        LiveRoomTest.tapText(panel.getWindow().getDecorView(), "恭喜发财");
        Dialog packet = ShadowDialog.getLatestDialog();
        StartApp.save(room, "room-red-packet-dialog", packet.getWindow().getDecorView());
        packet.findViewById(R.id.tvRedPacketSend).performClick();
        run(4);
        assertEquals(500 - 50, WalletPayTest.coins());
        String told = heard.toString();
        assertTrue(told, told.contains("redpacket.notify") && told.contains("用户0003") && told.contains("\"count\":50"));
        StartApp.save(room, "room-red-packet-sent", room.getWindow().getDecorView());
        other.close();
        panel.dismiss(); // its observers would take the next test's room events
        RoomTypesTest.close(controller);
    }

    /**
     * Another viewer's phone sends 66 red packets to the room the user watches: the room shows the packet
     * (RoomRedPacketView) and its notice; a third viewer's phone grabs one and the room's count follows (the room
     * socket's redpacket.draw); the user's 抢 gets him a share, shown over the packet and in the chat, into his coins;
     * his second 抢 gets the app's answer for a packet he already grabbed
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp") // a new user's room lifts its chat 88dp: a phone's height
    public void whenAnotherViewerSendsARedPacketTwoViewersGrabIt() throws Exception {
        ActivityController<BroadCastRoomActivity> controller = LiveRoomTest.openRoom("13987656101");
        BroadCastRoomActivity room = controller.get();
        String roomId = String.valueOf(LiveCommonData.getStarId());
        String api = APIConfig.getApiUrl();
        LiveRoomTest.get(api + "/redpacket/send?access_token=" + AnchorLiveTest.tokenOf("13800000024")
                + "&room_id=" + roomId + "&id=5&count=66&type=0&praise_type=0");
        run(4);
        View view = room.findViewById(R.id.roomRedPacketView);
        assertTrue(LiveRoomTest.texts(view), view.isShown() && LiveRoomTest.texts(view).contains("用户0024")
                && LiveRoomTest.texts(view).contains("还剩 66 个红包"));
        String chat = LiveRoomTest.texts(room.findViewById(R.id.roomFeedMessageView));
        assertTrue(chat, chat.contains("用户0024  送给大家66个\"红包\"红包，赶紧来抢啊！")); // the viewer has no list of the packets' gifts
        StartApp.save(room, "room-red-packet", room.getWindow().getDecorView());
        // a viewer on another phone grabs first (his app's signed drawPrize): the user's room counts it
        String other = AnchorLiveTest.tokenOf("13987656102");
        io.socket.client.Socket otherSocket = LiveRoomTest.roomSocket(roomId, other);
        long otherId = UserSystemAPI.getUserInfo(other).execute().getData().getId();
        String packet = JsonParser.parseString(LiveRoomTest.get(api + "/activity/room_packet?room_id=" + roomId))
                .getAsJsonObject().getAsJsonObject("data").get("timestamp").getAsString();
        assertTrue(LiveRoomTest.get(api + "/redpacket/drawPrize?access_token=" + other + "&room_id=" + roomId + "&s="
                + SecurityUtils.MD5.encode(roomId + packet + otherId + "YOUR_SIGN_KEY")).contains("\"amount\":1"));
        run(2);
        assertTrue(LiveRoomTest.texts(view), LiveRoomTest.texts(view).contains("还剩 65 个红包"));
        LiveMessageParseUtils.parseMessage(new org.json.JSONObject("{\"action\":\"redpacket.draw\"}")); // a draw notice without its data
        run(1);
        assertTrue(LiveRoomTest.texts(view), LiveRoomTest.texts(view).contains("还剩 65 个红包"));
        // the user's 抢: his share, bound to the packet's reward text (shown while the reward rises, 400 ms) and told in
        // the chat with the other viewer's, into his coins; the count goes down again
        HomeListsTest.follow(LiveCommonData.getOwnerId()); // the app lets only the star's followers grab in his room
        view.findViewById(R.id.qiang_img).performClick();
        run(3);
        assertEquals("1柠檬", ((TextView) view.findViewById(R.id.id_red_packet_bunos)).getText().toString());
        assertEquals(1, WalletPayTest.coins());
        assertTrue(LiveRoomTest.texts(view), LiveRoomTest.texts(view).contains("还剩 64 个红包"));
        assertTrue(LiveRoomTest.get(api + "/activity/room_packet?room_id=" + roomId).contains("\"count\":64"));
        chat = LiveRoomTest.texts(room.findViewById(R.id.roomFeedMessageView));
        assertTrue(chat, chat.contains("用户6102 抢到了1个红包") && chat.contains("您 抢到了1个红包"));
        StartApp.save(room, "room-red-packet-grabbed", room.getWindow().getDecorView());
        // his second 抢: the stand-in's 红包抽完 (30513) for him, and the app's answer to it: the packet leaves his room
        view.findViewById(R.id.qiang_img).performClick();
        run(2);
        assertTrue(!view.isShown() && WalletPayTest.coins() == 1);
        assertTrue(LiveRoomTest.get(api + "/activity/room_packet?room_id=" + roomId).contains("\"count\":64"));
        otherSocket.close();
        RoomTypesTest.close(controller);
    }
}
