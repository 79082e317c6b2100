/*
 * Reuses RoomListResult.Data as the element type of a list result.
 */
package com.welnotix.android.cloudapi.result;



/**
 * 连麦中的直播间
 */
public class LianmaiRoomListResult extends DataListResult<RoomListResult.Data> {
    private static final long serialVersionUID = 1L;

}
