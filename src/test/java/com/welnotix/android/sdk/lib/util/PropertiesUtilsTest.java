/*
 * Checks how PropertiesUtils reads server switches from two cached sources: the public config blob
 * stored under PROPERTIES_PUBLIC, and a flat string map saved through Cache.saveProperties. The
 * blob is parsed once and the parsed copy is kept. Any test that changes the blob must call
 * clearJsonCache before reading, and publicConfig does this. Each test starts from an initialized
 * Cache. tearDown removes both config keys and the parsed copies so no value reaches the next
 * test.
 */
package com.welnotix.android.sdk.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnotix.android.cloudapi.result.JsonObjectSerializable;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Server switches read from the cached config blobs, with the app's defaults when they are missing. */
@RunWith(RobolectricTestRunner.class)
public class PropertiesUtilsTest {

    @Before
    public void setUp() {
        // Cache is bound to the Robolectric application before any save or read below.
        Cache.initCache(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Cache.removeCacheKey(ObjectCacheID.PROPERTIES_PUBLIC.name());
        Cache.removeCacheKey(ObjectCacheID.PROPERTIES_LIST.name());
        // Removing the keys is not enough, because the parsed copy outlives changes to the raw
        // blob, as the end of publicConfigValuesAreReadWithTheirUnits shows.
        PropertiesUtils.clearJsonCache();
    }

    /** As the config fetch leaves it: the raw blob in Cache, the parsed copies dropped. */
    private static void publicConfig(String json) {
        JsonObjectSerializable blob = new JsonObjectSerializable();
        blob.setState(1);
        blob.setString(json);
        Cache.saveJsonObject(ObjectCacheID.PROPERTIES_PUBLIC.name(), blob);
        PropertiesUtils.clearJsonCache();
    }

    @Test
    public void missingConfigFallsBackToTheAppDefaults() {
        assertEquals(2, PropertiesUtils.getPublicChatTimeIntervalLimit());
        assertTrue(PropertiesUtils.isHideLoginFourItem());
        assertTrue(PropertiesUtils.isHomePageIndex());
        assertTrue(PropertiesUtils.isHoweSwitchOpen());
        assertTrue(PropertiesUtils.isGameInviteShow());
        assertFalse(PropertiesUtils.isRedPacketEnabledForUser());
        assertEquals(1604160000000L, PropertiesUtils.getAnchorIdentityAuthTime());
        assertEquals(20, PropertiesUtils.getSocketFlint().getReconnectMaxCount());
        // A missing flat entry gives Integer.MAX_VALUE, not 0.
        assertEquals(Integer.MAX_VALUE, PropertiesUtils.getH5RecreateTimes());
    }

    @Test
    public void publicConfigValuesAreReadWithTheirUnits() {
        // socket_url holds a JSON object encoded as a string, which getSocketFlint parses on its
        // own; anchor_identity_auth_time is a string of seconds.
        publicConfig("{\"public_chat_time_interval_limit\":5,\"home_page\":1,\"howe_switch_close_new\":true,"
                + "\"hide_login_four_item\":false,\"game_invite_show\":false,\"anchor_identity_auth_time\":\"1700000000\","
                + "\"socket_url\":\"{\\\"reconnectMaxCount\\\":3}\"}");
        assertEquals(5, PropertiesUtils.getPublicChatTimeIntervalLimit());
        // home_page 1 turns the home-page index off, and howe_switch_close_new true reads as the
        // switch closed, so both getters invert their keys.
        assertFalse(PropertiesUtils.isHomePageIndex());
        assertFalse(PropertiesUtils.isHoweSwitchOpen());
        assertFalse(PropertiesUtils.isHideLoginFourItem());
        assertFalse(PropertiesUtils.isGameInviteShow());
        // The seconds string 1700000000 times 1000 gives 1_700_000_000_000 ms.
        assertEquals(1_700_000_000_000L, PropertiesUtils.getAnchorIdentityAuthTime());
        assertEquals(3, PropertiesUtils.getSocketFlint().getReconnectMaxCount());

        // parsed once: a new blob is seen only after the parsed copies are dropped
        JsonObjectSerializable blob = new JsonObjectSerializable();
        // This blob skips setState and is saved without clearing; it is still read once the parsed
        // copy is dropped.
        blob.setString("{\"public_chat_time_interval_limit\":9}");
        Cache.saveJsonObject(ObjectCacheID.PROPERTIES_PUBLIC.name(), blob);
        assertEquals(5, PropertiesUtils.getPublicChatTimeIntervalLimit());
        PropertiesUtils.clearJsonCache();
        assertEquals(9, PropertiesUtils.getPublicChatTimeIntervalLimit());
    }

    @Test
    public void redPacketsFollowTheChannelLimit() {
        String channel = EnvironmentUtils.Config.getChannel();
        publicConfig("{\"red_packet_enable\":true}");
        assertTrue(PropertiesUtils.isRedPacketEnabledForUser());
        // red_packet_limited_qd is a JSON array encoded as a string; with red_packet_need_limited
        // on, a channel missing from it gets no red packets.
        publicConfig("{\"red_packet_enable\":true,\"red_packet_need_limited\":true,\"red_packet_limited_qd\":\"[\\\"other\\\"]\"}");
        assertFalse(PropertiesUtils.isRedPacketEnabledForUser());
        publicConfig("{\"red_packet_enable\":true,\"red_packet_need_limited\":true,\"red_packet_limited_qd\":\"[\\\"other\\\",\\\""
                + channel + "\\\"]\"}");
        // Listing the build's own channel enables red packets, but an empty channel is expected to
        // stay off even when listed.
        assertEquals(!channel.isEmpty(), PropertiesUtils.isRedPacketEnabledForUser());
        publicConfig("{\"red_packet_enable\":false}");
        assertFalse(PropertiesUtils.isRedPacketEnabledForUser());
    }

    @Test
    public void flatSwitchesTakeOnlyTrueAsTrue() {
        Map<String, String> flat = new HashMap<>();
        // "TRUE" counts as true, so the match ignores case, while "yes" reads as false.
        flat.put("svgaRecycle", "TRUE");
        flat.put("hookStackSize", "yes");
        flat.put("h5RecreateTimes", "3");
        Cache.saveProperties(flat);
        assertTrue(PropertiesUtils.isSvgaRecycle());
        assertFalse(PropertiesUtils.isHookStackSize());
        assertEquals(3, PropertiesUtils.getH5RecreateTimes());
        // An empty value reads as true, unlike "yes".
        flat.put("hookStackSize", "");
        Cache.saveProperties(flat);
        assertTrue(PropertiesUtils.isHookStackSize());
    }
}
