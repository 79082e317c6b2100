/*
 * Tests LiveUtils on three things: the followed-star list read back from Cache, the per-user time
 * check for the recommend section, and the hot room list with the current room id. hotRoomList and
 * the current room id are static. tearDown resets them to null and -1, and clears the cached user.
 */
package com.welnotix.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotix.android.cloudapi.data.FavStarInfo;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.storage.cache.Cache;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Followed stars, the hot room list and the once-a-day sections in a live room. */
@RunWith(RobolectricTestRunner.class)
public class LiveUtilsTest {

    private final Gson gson = new Gson();

    @Before
    public void setUp() {
        Cache.initCache(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Cache.setUserInfo(null);
        LiveUtils.hotRoomList = null;
        LiveUtils.setCurrentRoomId(-1);
    }

    @Test
    public void followedStarsOnAirComeFirstAndOfflineOnesOnlyWhenAsked() {
        FavStarListResult result = gson.fromJson("{\"data\":{"
                + "\"rooms\":[{\"_id\":1,\"xy_star_id\":11,\"nick_name\":\"A\"},{\"_id\":2,\"xy_star_id\":12,\"nick_name\":\"B\",\"live\":true},"
                + "{\"_id\":3,\"xy_star_id\":13,\"nick_name\":\"C\",\"showing\":true},{\"_id\":4,\"xy_star_id\":99,\"live\":true}],"
                + "\"users\":[{\"_id\":11,\"nick_name\":\"a\"},{\"_id\":12,\"nick_name\":\"b\"},{\"_id\":13,\"nick_name\":\"c\"}]}}",
                FavStarListResult.class);
        // rooms pair up with their star users; a room without its user is left out
        result.getData().sort();
        // The list is sorted before it is saved; the getters read it back from Cache.
        Cache.saveFavStarList(result);

        // Room 2 (live) and room 3 (showing) count as on air, in list order; room 1 is neither.
        assertEquals(List.of(2L, 3L), roomIds(LiveUtils.getFavStarInfoList(false, 0)));
        // Passing true appends the offline room after the on-air ones.
        assertEquals(List.of(2L, 3L, 1L), roomIds(LiveUtils.getFavStarInfoList(true, 0)));
        // The count covers the same two on-air rooms.
        assertEquals(2, LiveUtils.getLiveFavStarCount());
    }

    private static List<Long> roomIds(List<FavStarInfo> infos) {
        List<Long> ids = new ArrayList<>();
        for (FavStarInfo info : infos) {
            ids.add(info.getRoomId());
        }
        return ids;
    }

    @Test
    public void recommendSectionShowsOncePerDayForEachUser() {
        Cache.setUserInfo(gson.fromJson("{\"data\":{\"_id\":301}}", UserInfoResult.class));
        assertTrue(LiveUtils.shouldShowRecommendForYou());
        LiveUtils.saveRecommendTime();
        // The saved time is read back for the same user.
        assertFalse(LiveUtils.shouldShowRecommendForYou());
        // Saving the recommend time leaves the first-red-packet check untouched.
        assertTrue(LiveUtils.INSTANCE.shouldShowFirstRedPacket());

        Cache.setUserInfo(gson.fromJson("{\"data\":{\"_id\":302}}", UserInfoResult.class));
        // A different user id has no saved time, so the section shows again.
        assertTrue(LiveUtils.shouldShowRecommendForYou());
    }

    @Test
    public void hotListTakesOnlyLiveRoomsAndOnlyInFloatStarMode() {
        List<RoomListResult.Data> rooms = gson.fromJson("[{\"_id\":1,\"live\":true},{\"_id\":2},{\"_id\":3,\"live\":true}]",
                new TypeToken<List<RoomListResult.Data>>() {}.getType());
        LiveUtils.updateHotRoomList(false, 40, rooms);
        // Without float-star mode the list stays unset.
        assertEquals(null, LiveUtils.hotRoomList);
        LiveUtils.updateHotRoomList(true, 40, rooms);
        List<Long> ids = new ArrayList<>();
        for (RoomListResult.Data room : LiveUtils.hotRoomList) {
            ids.add(room.getId());
        }
        // Room 2 has no live flag and is filtered out; the order of the others is kept.
        assertEquals(List.of(1L, 3L), ids);
        assertEquals(40, LiveUtils.getCurrentRoomId());
        LiveUtils.updateHotRoomList(true, 41, new ArrayList<>());
        // An empty list leaves the current room id at 40 rather than taking 41.
        assertEquals(40, LiveUtils.getCurrentRoomId());
    }
}
