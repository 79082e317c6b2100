/*
 * Checks what Cache stores: recent cities, login values that outlive a restart, and gift lists
 * indexed for lookup. Login values are kept both in static fields and in files, and the reflection
 * helper clears the fields so the getters must read the files back. Gift data is parsed with Gson
 * from small JSON samples and handed to Cache, which builds the id and tab maps that the test then
 * reads.
 */
package com.welnotix.android.framework.storage.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.welnotix.android.cloudapi.result.AccessTokenResult;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.PPGiftListData;
import com.welnotix.android.cloudapi.result.RoomGiftListResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the app keeps in Cache between screens and starts. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    private final Gson gson = new Gson();

    @Before
    public void openCache() {
        // the app's deferred start (once the agreement is accepted) opens it
        Cache.initCache(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Clears the login values so later tests in the JVM start signed out.
        Cache.setAccessToken(null);
        Cache.setAccessTokenResult(null);
        Cache.setUserInfo(null);
    }

    /** What a new process starts with: the files, not the fields. */
    private static void forgetMemoryCopies() throws Exception {
        // Nulls the static fields by name, so each getter has to reload from its file.
        for (String name : new String[]{"accessToken", "accessTokenResult", "userInfo"}) {
            java.lang.reflect.Field f = Cache.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void recentCitiesKeepFourNewestFirstWithoutDuplicates() {
        // Saving D, C, B, A leaves the newest first. Saving C again moves it to the front without
        // a duplicate, and E then pushes out D to keep four.
        for (String city : new String[]{"D", "C", "B", "A"}) {
            Cache.saveRecentCity(city);
        }
        assertEquals(Arrays.asList("A", "B", "C", "D"), Cache.getRecentCities());
        Cache.saveRecentCity("C");
        assertEquals(Arrays.asList("C", "A", "B", "D"), Cache.getRecentCities());
        Cache.saveRecentCity("E");
        assertEquals(Arrays.asList("E", "C", "A", "B"), Cache.getRecentCities());
    }

    @Test
    public void loginValuesSurviveInTheirFilesAndUserInfoIsNeverNull() throws Exception {
        Cache.setAccessToken("t-1");
        Cache.setAccessTokenResult(gson.fromJson("{\"access_token\":\"t-1\",\"refresh_token\":\"r-1\",\"expires_in\":60}",
                AccessTokenResult.class));
        Cache.setUserInfo(gson.fromJson("{\"data\":{\"_id\":42,\"nick_name\":\"Kiki\"}}", UserInfoResult.class));
        // the in-memory copies are dropped on restart; the files bring them back
        forgetMemoryCopies();
        assertEquals("t-1", Cache.getAccessToken());
        assertEquals("r-1", Cache.getAccessTokenResult().getRefreshTtoken());
        // expires_in is 60 in the JSON and reads back as 60_000, so the value comes back scaled by
        // 1000.
        assertEquals(60_000, Cache.getAccessTokenResult().getExpiresIn());
        assertEquals(42, Cache.getUserInfo().getData().getId());
        assertEquals("Kiki", Cache.getUserInfo().getData().getNickName());

        // After clearing, getUserInfo returns a placeholder flagged as created by code with id 0
        // instead of null.
        Cache.setUserInfo(null);
        UserInfoResult placeholder = Cache.getUserInfo();
        assertTrue(placeholder.isCreateByCode());
        assertEquals(0, placeholder.getData().getId());
    }

    @Test
    public void roomGiftListIsIndexedByIdAndCategoryName() {
        // Gift 1 is only in category Hot; gift 2 is in both Hot and Lux.
        RoomGiftListResult list = gson.fromJson("{\"gifts\":[{\"_id\":1,\"name\":\"Rose\"},{\"_id\":2,\"name\":\"Car\"}],"
                + "\"cats\":[{\"id\":10,\"name\":\"Hot\",\"cat_gifts\":[{\"gift_id\":1},{\"gift_id\":2}]},"
                + "{\"id\":11,\"name\":\"Lux\",\"cat_gifts\":[{\"gift_id\":2}]}]}", RoomGiftListResult.class);
        // Builds both maps from the one list: gift id to gift, and gift id to category name.
        Cache.cacheRoomGiftMaps(list);
        assertEquals("Rose", Cache.getRoomGiftMap().get(1L).getName());
        Map<Long, String> tabs = Cache.getRoomGiftTabMap();
        assertEquals("Hot", tabs.get(1L));
        // a gift in several categories keeps the last one
        assertEquals("Lux", tabs.get(2L));
        assertEquals("Car", Cache.findGiftById(2).getName());
    }

    @Test
    public void ppGiftsAreGroupedIntoTheirCategoryTabs() {
        // Gifts 5 and 6 belong to category 1. Gift 7 points at category 9, which is not in the
        // list, and category 2 has no gifts.
        PPGiftListData data = gson.fromJson("{\"categories\":[{\"id\":1,\"name\":\"Love\"},{\"id\":2,\"name\":\"Empty\"}],"
                + "\"gifts\":[{\"_id\":5,\"category_id\":1},{\"_id\":6,\"category_id\":1},{\"_id\":7,\"category_id\":9}]}",
                PPGiftListData.class);
        Cache.savePpGiftList(data);
        Map<String, ArrayList<GiftListResult.Gift>> tabs = Cache.getPpGiftTabMap();
        // There is one tab per listed category, even the empty one. Gift 7 lands in no tab, and as
        // the third gift in the list its tab name stays null.
        assertEquals(2, tabs.size());
        assertEquals(2, tabs.get("Love").size());
        assertEquals("Love", tabs.get("Love").get(0).getTabName());
        assertTrue(tabs.get("Empty").isEmpty());
        assertNull(Cache.getPpGiftList().getGifts().get(2).getTabName());
    }
}
