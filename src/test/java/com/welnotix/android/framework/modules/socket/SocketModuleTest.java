/*
 * Drives the room socket only through CommandCenter commands and watches reconnect notices posted
 * under IssueKey.WEB_SOCKET_RECONNECT. The SocketModule that ModuleManager loads, and its private
 * message queue, are read by reflection. Each host switch points the socket at an unusable URL and
 * then runs the main looper, so every attempt fails and the module's back-off and limit become
 * visible. Order matters: Cache must be open before properties are saved, and tearDown unloads
 * modules and drops the saved properties so the next test starts unloaded and with default limits.
 */
package com.welnotix.android.framework.modules.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.welnotix.android.cloudapi.result.JsonObjectSerializable;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.modules.ModuleManager;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The room socket as the app drives it: commands through CommandCenter, state back through DataChangeNotification. */
@RunWith(RobolectricTestRunner.class)
public class SocketModuleTest {

    /**
     * The space in the host makes the URL unusable, so every connect made with it fails.
     */
    private static final String BAD_HOST = "https://bad host";
    private final List<Object> reconnectNotices = new ArrayList<>();
    /**
     * Records the value of every reconnect notice, in the order they arrive.
     */
    private final OnDataChangeObserver observer = (key, value) -> reconnectNotices.add(value);

    @Before
    public void setUp() {
        Cache.initCache(RuntimeEnvironment.getApplication());
        DataChangeNotification.getInstance().addObserver(IssueKey.WEB_SOCKET_RECONNECT, observer);
    }

    @After
    public void tearDown() {
        // Unloading the modules matters because
        // messagesSentOfflineWaitForTheSocketAndAreDroppedOnSwitch first asserts that the socket
        // module is not loaded. Dropping the stored properties and PropertiesUtils' parsed copy
        // keeps reconnectMaxCount from reaching other tests.
        DataChangeNotification.getInstance().removeObserver(observer);
        ModuleManager.getInstance().destroyModules();
        Cache.removeCacheKey(ObjectCacheID.PROPERTIES_PUBLIC.name());
        PropertiesUtils.clearJsonCache();
        Cache.setAccessToken(null);
    }

    private static SocketModule loadedModule() throws Exception {
        // ModuleManager exposes no getter for its loaded instances, so its private "modules" map
        // is read directly.
        java.lang.reflect.Field f = ModuleManager.class.getDeclaredField("modules");
        f.setAccessible(true);
        return (SocketModule) ((java.util.Map<?, ?>) f.get(ModuleManager.getInstance())).get(ModuleID.SOCKET);
    }

    @SuppressWarnings("unchecked")
    private static Collection<String> pending(SocketModule module) throws Exception {
        java.lang.reflect.Field f = SocketModule.class.getDeclaredField("pendingMessages");
        f.setAccessible(true);
        return (Collection<String>) f.get(module);
    }

    /**
     * The command carries BAD_HOST and the room id. Idling the main looper runs the work the
     * module posted, so its effects are visible when this returns.
     */
    private static void switchHost(long roomId) {
        CommandCenter.getInstance().execute(new Command(CommandID.SWITCH_SOCKET_HOST_RECOMMNET, BAD_HOST, roomId, false, false, null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messagesSentOfflineWaitForTheSocketAndAreDroppedOnSwitch() throws Exception {
        assertFalse(ModuleManager.getInstance().isModuleLoaded(ModuleID.SOCKET));
        CommandCenter.getInstance().execute(new Command(CommandID.SEND_MESSAGE, "{\"action\":\"history.get\"}"));
        CommandCenter.getInstance().execute(new Command(CommandID.SEND_MESSAGE, "{\"action\":\"user.update\"}"));
        // the command loaded the module that handles it
        assertTrue(ModuleManager.getInstance().isModuleLoaded(ModuleID.SOCKET));
        // Both messages sent before any connection sit in the queue in send order.
        assertEquals(Arrays.asList("{\"action\":\"history.get\"}", "{\"action\":\"user.update\"}"),
                new ArrayList<>(pending(loadedModule())));

        LiveCommonData.setStarId(77);
        switchHost(77);
        // Switching host empties the queue and makes BAD_HOST the socket URL.
        assertTrue(pending(loadedModule()).isEmpty());
        assertEquals(BAD_HOST, SocketModule.getSocketUrl());
    }

    @Test
    public void failedConnectsBackOffUntilTheConfiguredLimit() {
        JsonObjectSerializable config = new JsonObjectSerializable();
        // socket_url holds a JSON string nested inside the JSON, setting reconnectMaxCount to 2.
        config.setString("{\"socket_url\":\"{\\\"reconnectMaxCount\\\":2}\"}");
        Cache.saveJsonObject(ObjectCacheID.PROPERTIES_PUBLIC.name(), config);
        // Drops PropertiesUtils' parsed copy so the new setting is read.
        PropertiesUtils.clearJsonCache();
        LiveCommonData.setStarId(88);
        for (int i = 0; i < 4; i++) {
            switchHost(88);
        }
        // Four failures give two 5-second waits, then a 10-second wait, then the notice that the
        // limit is passed.
        assertEquals(Arrays.asList("连接已断开，5秒后重连", "连接已断开，5秒后重连", "连接已断开，10秒后重连",
                "重新连接次数超过上限，请退出重试"), reconnectNotices);
        // a retry for a room the user has left is dropped
        LiveCommonData.setStarId(99);
        switchHost(88);
        // No new notice arrives, so the count stays at the four from the loop.
        assertEquals(4, reconnectNotices.size());
    }

    @Test
    public void connectQueryCarriesRoomTokenAndOptionalFlags() {
        Cache.setAccessToken("tok-9");
        StarRoomInfo.RoomExtraInfo extra = new StarRoomInfo.RoomExtraInfo();
        extra.setEnter_from("home_hot");
        // The second argument true adds is_nearby=1; the extra adds enter_from, and the cached
        // token adds access_token. The query starts with "?" and has no trailing "&".
        String query = new SocketModule().buildQueryParams(5L, true, false, extra);
        assertTrue(query, query.startsWith("?") && !query.endsWith("&"));
        List<String> pairs = Arrays.asList(query.substring(1).split("&"));
        assertTrue(query, pairs.containsAll(Arrays.asList("room_id=5", "access_token=tok-9", "is_nearby=1",
                "platform=Android", "enter_from=home_hot")));
        assertFalse(query, query.contains("disable_verify"));

        Cache.setAccessToken(null);
        // With no token, false, true and no extra, only disable_verify=1 is added among the
        // optional pairs.
        String plain = new SocketModule().buildQueryParams(5L, false, true, null);
        assertFalse(plain, plain.contains("access_token") || plain.contains("is_nearby") || plain.contains("enter_from"));
        assertTrue(plain, plain.contains("disable_verify=1"));
    }
}
