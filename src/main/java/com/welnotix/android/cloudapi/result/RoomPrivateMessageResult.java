/*
 * Carries one private message in a room, filled by Gson from the JSON keys message, room_id,
 * time_stamp and uid through the @SerializedName bindings, and read back through plain getters and
 * setters; it is Serializable so it can travel as a serialized object.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

import java.io.Serializable;

public class RoomPrivateMessageResult implements Serializable {
    /**
     * Fixing the version id keeps previously serialized instances readable after compatible field
     * changes; without it Java derives an id from the class shape.
     */
    private static final long serialVersionUID = 7517212150450453936L;

    public void setSerialVersionUID(long serialVersionUID) {
    }

    @SerializedName("message")
    private String message;
    @SerializedName("room_id")
    private long roomId;
    @SerializedName("time_stamp")
    private long timeStamp;
    @SerializedName("uid")
    private long uid;


    /**
     * Unlike the other getters, this one passes the field through ReflectUtils.getOrCreate instead of
     * returning it as stored.
     */
    public String getMessage() {
        return ReflectUtils.getOrCreate(message, String.class);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }


}
