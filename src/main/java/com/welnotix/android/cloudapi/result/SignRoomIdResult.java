/*
 * Holds a room-kind flag plus two room ids. No field is annotated, so JSON keys must equal the
 * field names, and absent keys leave false and 0.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

public class SignRoomIdResult extends BaseResult {
	/**
	 * 是否为公会房间，true=公会房间  false=星judy房间
	 */
	private boolean gm_room;
	/**
	 * 公会房间号
	 */
	private long gm_room_id;
	/**
	 * 星judy房间号
	 */
	private long room_id;

	public void setGm_room(boolean isGmRoom) {
		this.gm_room = isGmRoom;
	}

	public void setGm_room_id(long gm_room_id) {
		this.gm_room_id = gm_room_id;
	}

	public void setRoom_id(long room_id) {
		this.room_id = room_id;
	}


	public boolean isGm_room() {
		return gm_room;
	}

	public long getGm_room_id() {
		return gm_room_id;
	}

	public long getRoom_id() {
		return room_id;
	}

}
