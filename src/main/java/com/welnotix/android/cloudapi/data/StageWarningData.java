/*
 * Serializable holder of an int room id and a reason string with plain accessors; without
 * @SerializedName, serializers see the field names room_id and reason.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

public class StageWarningData implements Serializable {
    private static final long serialVersionUID = 8423566104543742163L;

    private int room_id;
    private String reason;

    public String getReason() {
        return reason;
    }

    public int getRoom_id() {
        return room_id;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }

}
