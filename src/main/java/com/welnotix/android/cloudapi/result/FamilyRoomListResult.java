/*
 * DataListResult typed to FamilyRoom, one element per family room.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.FamilyRoom;

/**
 * 家族房列表
 */
public class FamilyRoomListResult extends DataListResult<FamilyRoom> {
    private static final long serialVersionUID = 1L;

}
