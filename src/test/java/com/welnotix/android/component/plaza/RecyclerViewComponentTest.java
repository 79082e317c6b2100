/*
 * Requests the home tab's room list through RecyclerViewComponent and checks that the rooms with
 * ids 10001 and 10002 are in the answer.
 */
package com.welnotix.android.component.plaza;

import static org.junit.Assert.assertTrue;

import com.welnotix.android.cloudapi.result.HeatRoomData;
import com.welnotix.android.cloudapi.result.RoomListResult;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tab's room list through the app's own request, against the backend stand-in's open rooms */
@RunWith(RobolectricTestRunner.class)
public class RecyclerViewComponentTest {
    @Test
    public void homeListHoldsTheOpenRooms() {
        // execute() hands back the parsed HeatRoomData directly, so the list can be read on the
        // next line. The nested getItems calls reach the room entries.
        HeatRoomData rooms = RecyclerViewComponent.getInstance().requestHeatRooms(1, 20, "").execute();
        // The ids go into a set, so order and repeats don't matter; on failure the message prints
        // the whole set.
        Set<Long> ids = new HashSet<>();
        for (RoomListResult.Data room : rooms.getItems().getItems()) {
            ids.add(room.getId());
        }
        assertTrue(String.valueOf(ids), ids.contains(10001L) && ids.contains(10002L));
    }
}
