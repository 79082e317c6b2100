/*
 * Tests MessageSendUtils.canSendMessage and sendBarrageMessage, which reach the outside through
 * CommandCenter commands rather than direct calls. A nested Socket object is registered for the
 * send-message and shut-up commands, so the test can read what was sent or requested. Refusals are
 * read from the latest toast. setUp makes star 501 the room's star for each test. tearDown
 * unregisters the socket and destroys the modules so the singletons start clean.
 */
package com.welnotix.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleManager;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.PromptUtils;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The checks a room chat message passes before it goes out on the room socket. */
@RunWith(RobolectricTestRunner.class)
public class MessageSendUtilsTest {

    /** Stands where the room socket and the live module listen. */
    public static class Socket {
        /**
         * Each JSON string passed to the send-message command, in order.
         */
        final List<String> sent = new ArrayList<>();
        final List<Object> shutUpRequests = new ArrayList<>();

        /**
         * CommandMapBuilder binds this method by its name string, so a rename breaks the
         * SEND_MESSAGE route.
         */
        public void sendMessage(String json) {
            sent.add(json);
        }

        public void requestShutUpState(Long starId, Boolean showPrompt) {
            // Only the star id is kept; the prompt flag is ignored.
            shutUpRequests.add(starId);
        }
    }

    private final Socket socket = new Socket();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PromptUtils.init(app);
        Cache.initCache(app);
        CommandMapBuilder.create(socket).add(CommandID.SEND_MESSAGE, "sendMessage")
                .add(CommandID.REQUEST_SHUT_UP, "requestShutUpState").register();
        LiveCommonData.setStarId(501);
        LiveCommonData.setFollowed(false);
    }

    @After
    public void tearDown() {
        CommandCenter.getInstance().unregister(socket);
        ModuleManager.getInstance().destroyModules();
        LiveCommonData.setFollowed(false);
    }

    private boolean check(String message) {
        return MessageSendUtils.canSendMessage(app, message);
    }

    @Test
    public void emptyBlankAndOverLongMessagesAreRefused() {
        assertFalse(check(""));
        assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion cannot pass on the toast left by this one.
        ShadowToast.reset();
        assertFalse(check(" \t "));
        assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // a new user may say 30 characters; surrounding blanks count
        assertFalse(check("  hi" + " ".repeat(27)));
        assertEquals("发言不能超过30个字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooLongPromptNamesTheHighestThresholdReached() {
        int[] limits = {200, 100, 90, 50, 30, 10};
        String[] texts = {"发言不能超过200个字", "发言不能超过100个字", "发言不能超过80个字", "发言不能超过50个字",
                "发言不能超过30个字", "新用户发言不能超过10个字"};
        for (int i = 0; i < limits.length; i++) {
            MessageSendUtils.showTooLongPrompt(app, limits[i]);
            assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        MessageSendUtils.showTooLongPrompt(app, 9);
        // 9 is below the lowest threshold of 10, so no toast is shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shutUpRefusesAndAsksTheServerAtMostOncePerMinute() {
        // A zero last-request time puts the previous request more than a minute back, so the first
        // refusal may ask the server.
        MessageSendUtils.INSTANCE.setShutUpRequestTime(0);
        LiveCommonData.setFollowed(true);
        assertFalse(check("hello"));
        assertFalse(check("hello again"));
        assertEquals("你已被禁言", ShadowToast.getTextOfLatestToast());
        // The second refusal falls within the minute and sends no second request.
        assertEquals(1, socket.shutUpRequests.size());
        assertEquals(501L, socket.shutUpRequests.get(0));
    }

    @Test
    public void sentMessageGoesOutOnTheSocketAndStartsTheInterval() throws Exception {
        assertTrue(check("hello room"));
        MessageSendUtils.sendBarrageMessage(app, "hello room");
        assertEquals(1, socket.sent.size());
        JSONObject msg = new JSONObject(socket.sent.get(0)).getJSONObject("msg");
        assertEquals("hello room", msg.getString("content"));
        // The text is wrapped under msg together with a fixed server_type.
        assertEquals("rongyun", msg.getString("server_type"));

        // the server's default interval is 2 s, and it says why
        assertFalse(check("hello again"));
        assertEquals("发言太快了，请稍后再试", ShadowToast.getTextOfLatestToast());
    }
}
