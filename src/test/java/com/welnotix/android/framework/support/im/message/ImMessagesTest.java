/*
 * Round-trips the app's IM message types: each one is encoded to JSON bytes and rebuilt with the
 * constructor that takes those bytes. The tests cover fields that are set, unset, empty or
 * malformed, and show which ones come back null and which keys the body leaves out.
 */
package com.welnotix.android.framework.support.im.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's own IM message types survive the trip through their JSON body. */
@RunWith(RobolectricTestRunner.class)
public class ImMessagesTest {

    @Test
    public void videoCallTipKeepsEveryFieldItSends() throws Exception {
        // The arguments read back as extra, user id, content and type, in that order.
        VideoTipMessage sent = VideoTipMessage.obtain("{\"k\":1}", "u42", "通话时长 01:05", "hang_up");
        sent.setRepeat(true);
        sent.setCallUid(9001L);
        VideoTipMessage got = new VideoTipMessage(sent.encode());
        assertEquals("{\"k\":1}", got.getExtra());
        assertEquals("u42", got.getUserID());
        assertEquals("通话时长 01:05", got.getContent());
        assertEquals("hang_up", got.getType());
        assertTrue(got.isRepeat());
        assertEquals(Long.valueOf(9001L), got.getCallUid());
        // unset fields stay unset on the other side
        VideoTipMessage bare = new VideoTipMessage(VideoTipMessage.obtain(null, "u1", "hi", null).encode());
        assertNull(bare.getType());
        assertNull(bare.getCallUid());
        assertFalse(bare.isRepeat());
    }

    @Test
    public void gameActionAndPushMessagesDropEmptyTextButKeepTheGame() throws Exception {
        // Empty text and an unset game id are encoded differently: the "text" key is left out of
        // the body, while game_id is written as 0.
        GameActionMessage game = new GameActionMessage();
        game.setTitle("Invite");
        game.setText("");
        game.setClick_url("https://m.portal.example/game/1");
        JSONObject body = new JSONObject(new String(game.encode(), StandardCharsets.UTF_8));
        assertFalse(body.has("text"));
        assertEquals(0, body.getInt("game_id"));
        GameActionMessage got = new GameActionMessage(game.encode());
        assertEquals("Invite", got.getTitle());
        assertNull(got.getText());
        assertEquals("https://m.portal.example/game/1", got.getClick_url());

        // The body is raw JSON whose extra is itself an escaped JSON string. It comes back as
        // plain JSON text, and content survives a second encode.
        SystemMessage push = new SystemMessage(
                "{\"content\":\"系统通知\",\"extra\":\"{\\\"url\\\":\\\"x\\\"}\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("系统通知", push.getContent());
        assertEquals("系统通知", new SystemMessage(push.encode()).getContent());
        assertEquals("{\"url\":\"x\"}", new SystemMessage(push.encode()).getExtra());
    }

    @Test
    public void specialTipKeepsItsColouredPiecesInOrder() {
        // Both items start from empty JSON objects. Only the first gets a colour, so the second
        // reads back with a null colour.
        PPSpecialTipsMessage.SpecialTipMessageItem a = new PPSpecialTipsMessage.SpecialTipMessageItem(new JSONObject());
        a.setText("你收到了");
        a.setColor("#333333");
        PPSpecialTipsMessage.SpecialTipMessageItem b = new PPSpecialTipsMessage.SpecialTipMessageItem(new JSONObject());
        b.setText("玫瑰");
        PPSpecialTipsMessage sent = new PPSpecialTipsMessage();
        sent.setContent(Arrays.asList(a, b));
        PPSpecialTipsMessage got = new PPSpecialTipsMessage(sent.encode());
        assertEquals(2, got.getContent().size());
        assertEquals("你收到了", got.getContent().get(0).getText());
        assertEquals("#333333", got.getContent().get(0).getColor());
        assertEquals("玫瑰", got.getContent().get(1).getText());
        assertNull(got.getContent().get(1).getColor());
        // no list travels as none; a malformed body leaves it unset
        assertNull(new PPSpecialTipsMessage(new PPSpecialTipsMessage().encode()).getContent());
        // A body cut off mid-value leaves the content null instead of throwing.
        assertNull(new PPSpecialTipsMessage("{\"content\":".getBytes(StandardCharsets.UTF_8)).getContent());
    }
}
