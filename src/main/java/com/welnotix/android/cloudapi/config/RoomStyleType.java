/*
 * Room colour styles with numeric codes 0 to 2.
 */
package com.welnotix.android.cloudapi.config;

/**
 * 房间样式
 */
public enum RoomStyleType {
    BLACK(0),
    WHITE(1),
    NIGHT(2);

    private int mValue;

    RoomStyleType(int value) {
        mValue = value;
    }

    /**
     * Unknown codes fall back to BLACK (for example, 5 gives BLACK), so this never returns null.
     */
    public static RoomStyleType fromValue(int value) {
        for (RoomStyleType roomStyleType : RoomStyleType.values()) {
            if (roomStyleType.getValue() == value) {
                return roomStyleType;
            }
        }
        return BLACK;
    }

    public int getValue() {
        return mValue;
    }
}
