/*
 * Room kinds mapped to numeric codes.
 */
package com.welnotix.android.cloudapi.config;

/**
 * 房间类型
 */
public enum RoomType {
    STAR(0),    // 明星房间
    FAMILY(3),  // 家族房间
    /**
     * Declaration order does not follow the codes (FAMILY is 3, MOBILE is 2), so rely on getValue,
     * not ordinal().
     */
    MOBILE(2),
    STAGE(4),
    INTERACTIVE(6),   // 互动房间
    PK(7),      // PK房间
    SHENHAO(8);

    private int mValue;

    RoomType(int value) {
        mValue = value;
    }

    /**
     * Codes with no constant, such as 1 or 5, fall back to STAR instead of null.
     */
    public static RoomType fromValue(int value) {
        for (RoomType roomType : RoomType.values()) {
            if (roomType.getValue() == value) {
                return roomType;
            }
        }
        return STAR;
    }

    public int getValue() {
        return mValue;
    }
}
