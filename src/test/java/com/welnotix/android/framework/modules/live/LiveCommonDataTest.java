/*
 * Drives LiveCommonData, which holds the current room's state in static fields, through
 * initFromIntent, room modes, the recent-room list and seen notice ids. Each test builds a room
 * intent with LiveIntentBuilder or sets values directly, then reads the result back through the
 * static getters. Notice ids depend on the signed-in user that Cache holds, so tearDown signs that
 * user out again.
 */
package com.welnotix.android.framework.modules.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import com.google.gson.Gson;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.result.AccessTokenResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.storage.cache.Cache;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The room state LiveCommonData builds from the intent that opens a live room. */
@RunWith(RobolectricTestRunner.class)
public class LiveCommonDataTest {

    /**
     * seenNoticesAreKeptPerSignedInUser signs a user in through Cache; clearing the user and token
     * here keeps later tests signed out.
     */
    @After
    public void tearDown() {
        Cache.setAccessTokenResult(null);
        Cache.setUserInfo(null);
    }

    /**
     * Every intent carries the same nickname, level 12, 340 visitors, city, star picture and 88
     * followers. Only the room id, owner id, room type and extension mode vary between calls.
     */
    private static Intent roomIntent(long roomId, long starId, int roomType, int extensionType) {
        Intent intent = new Intent();
        new LiveIntentBuilder(intent).putLiveInfoWithExtension(false, roomId, starId, "Lulu", 12, "star.png",
                "cover.png", 340, "Hangzhou", 1, roomType, 88L, extensionType);
        return intent;
    }

    @Test
    public void enteringARoomTakesItsFieldsFromTheIntent() {
        LiveCommonData.initFromIntent(roomIntent(1001, 0, RoomType.STAR.getValue(), LiveCommonData.modeFullScreen));
        assertEquals(1001, LiveCommonData.getStarId());
        // no owner id: the room id stands in
        assertEquals(1001, LiveCommonData.getOwnerId());
        assertEquals("Lulu", LiveCommonData.getStarNickName());
        assertEquals(12, LiveCommonData.getStarLevel());
        assertFalse(LiveCommonData.isLive());
        assertEquals("Hangzhou", LiveCommonData.getCity());
        assertEquals(340, LiveCommonData.getApiVisitorCount());
        assertEquals(88, LiveCommonData.getFollowersCount());
        assertEquals("star.png", LiveCommonData.getStarPicUrl());
        assertEquals(Screen.SCREEN_FULL, LiveCommonData.getScreen());
        // The first audience entry carries the room id, 1001 here.
        assertEquals(1001, LiveCommonData.getAudienceList().get(0).getId());

        // The same STAR room in modeLinkMic gets the 4:3 screen instead of full screen. A MOBILE
        // room in modeStandard gets full screen again.
        LiveCommonData.initFromIntent(roomIntent(1002, 7, RoomType.STAR.getValue(), LiveCommonData.modeLinkMic));
        assertEquals(7, LiveCommonData.getOwnerId());
        assertEquals(Screen.SCREEN_4_3, LiveCommonData.getScreen());
        assertEquals(RoomType.STAR, LiveCommonData.getRoomType());
        LiveCommonData.initFromIntent(roomIntent(1003, 8, RoomType.MOBILE.getValue(), LiveCommonData.modeStandard));
        assertEquals(Screen.SCREEN_FULL, LiveCommonData.getScreen());
    }

    @Test
    public void linkQueryOverridesTheExtras() {
        Intent intent = roomIntent(1001, 5, RoomType.STAR.getValue(), 1);
        // Values in the link's query beat the extras: room 2002, owner 9, level 30, live.
        intent.setData(Uri.parse("app://live/room?room_id=2002&star_id=9&star_level=30&is_live=true"));
        LiveCommonData.initFromIntent(intent);
        assertEquals(2002, LiveCommonData.getStarId());
        assertEquals(9, LiveCommonData.getOwnerId());
        assertEquals(30, LiveCommonData.getStarLevel());
        assertTrue(LiveCommonData.isLive());
        // absent from the link: nickname falls to the placeholder, followers to 0
        assertEquals("主播", LiveCommonData.getStarNickName());
        assertEquals(0, LiveCommonData.getFollowersCount());

        // A room_id that is not a number makes the whole link count for nothing. Star id, owner
        // and live state come back from the extras: 1001, 5 and not live.
        intent.setData(Uri.parse("app://live/room?room_id=x"));
        LiveCommonData.initFromIntent(intent);
        assertEquals(1001, LiveCommonData.getStarId());
        assertEquals(5, LiveCommonData.getOwnerId());
        assertFalse(LiveCommonData.isLive());
    }

    @Test
    public void roomModesSortIntoTheirFamilies() {
        // Each mode is paired with its expected families. modeFullScreen is only normal; modeUnset
        // and 0 are normal and default; 1 and 3 are extended and starOrMobile; 2 is only extended.
        int[] modes = {LiveCommonData.modeFullScreen, LiveCommonData.modeUnset, 0, 1, 2, 3};
        String[] expected = {"normal", "normal default", "normal default", "extended starOrMobile", "extended",
                "extended starOrMobile"};
        for (int i = 0; i < modes.length; i++) {
            LiveCommonData.setRoomMode(modes[i]);
            // Joins the name of each family the mode belongs to; trim drops the trailing space.
            String kinds = ((LiveCommonData.isNormalMode() ? "normal " : "") + (LiveCommonData.isAudioOrDefaultMode() ? "default " : "")
                    + (LiveCommonData.isExtendedMode() ? "extended " : "") + (LiveCommonData.isStarOrMobileMode() ? "starOrMobile" : "")).trim();
            assertEquals("mode " + modes[i], expected[i], kinds);
        }
    }

    @Test
    public void recentRoomsKeepTheLatestThirtyInOrder() {
        // Adding ids 1 to 31 drops the oldest, 1, and leaves 2..31. Adding 5 again neither
        // duplicates it nor moves it, so the list still starts 2,3,4,5,6 and holds 30 ids.
        for (long id = 1; id <= 31; id++) {
            LiveCommonData.addRecentRoomId(id);
        }
        LiveCommonData.addRecentRoomId(5);
        String ids = LiveCommonData.getRecentRoomIds();
        assertTrue(ids, ids.startsWith("2,3,4,5,6,") && ids.endsWith(",30,31"));
        assertEquals(30, ids.split(",").length);
    }

    @Test
    public void seenNoticesAreKeptPerSignedInUser() {
        // With nobody signed in the id is not kept, so the list stays empty.
        LiveCommonData.addNoticeId(5);
        assertEquals("", LiveCommonData.getNoticeIds());

        Gson gson = new Gson();
        Cache.setUserInfo(gson.fromJson("{\"data\":{\"_id\":61}}", UserInfoResult.class));
        Cache.setAccessTokenResult(gson.fromJson("{\"access_token\":\"t\",\"expires_in\":3600}", AccessTokenResult.class));
        // Signed in as user 61, the ids 5, 0, 9 and 5 give "5,9": 0 is skipped and the second 5 is
        // ignored. removeNoticeId takes the id as text.
        LiveCommonData.addNoticeId(5);
        LiveCommonData.addNoticeId(0);
        LiveCommonData.addNoticeId(9);
        LiveCommonData.addNoticeId(5);
        assertEquals("5,9", LiveCommonData.getNoticeIds());
        LiveCommonData.removeNoticeId("5");
        assertEquals("9", LiveCommonData.getNoticeIds());
        LiveCommonData.removeNoticeId("9");
        assertEquals("", LiveCommonData.getNoticeIds());
    }
}
