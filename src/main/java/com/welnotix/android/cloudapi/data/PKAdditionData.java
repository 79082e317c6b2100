/*
 * Holds a PK bonus record: an addition amount, a room id, a uid and an int array of types.
 * setRoomId and getRoomId read and write the room_id field.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

public class PKAdditionData implements Serializable {

    private long addition;
    private long room_id;
    private long uid;
    private int[] types;
    private static final long serialVersionUID = -8447734398815030542L;

    public long getAddition() {
        return addition;
    }

    public long getRoomId() {
        return room_id;
    }

    /**
     * Returns the stored array, not a copy, so changes the caller makes to it show up in this
     * object.
     */
    public int[] getTypes() {
        return types;
    }

    public long getUid() {
        return uid;
    }

    public void setAddition(long addition) {
        this.addition = addition;
    }

    public void setRoomId(long room_id) {
        this.room_id = room_id;
    }

    public void setTypes(int[] types) {
        this.types = types;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

}
