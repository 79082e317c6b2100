/*
 * Newcomer room list, typed as a DataListResult of RoomListResult.Data rooms.
 */
package com.welnotix.android.cloudapi.result;



/**
 * 新人房
 */
public class NewComersRoomResult extends DataListResult<RoomListResult.Data> {
    private static final long serialVersionUID = 1L;

}
