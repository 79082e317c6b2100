/*
 * DataListResult typed to RoomListResult.Data, one element per signed artist.
 */
package com.welnotix.android.cloudapi.result;



/**
 * 语音房签约艺人
 */
public class ArtistsListResult extends DataListResult<RoomListResult.Data> {
    private static final long serialVersionUID = 1L;

}
