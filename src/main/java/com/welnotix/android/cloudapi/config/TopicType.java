/*
 * Topic kinds by numeric code.
 */
package com.welnotix.android.cloudapi.config;

/**
 * 话题类型
 */
public enum TopicType {

    NORMAL_TOPIC(0), // 普通话题，非官方话题都按普通话题处理
    OFFICIAL_TOPIC(2); // 官方话题

    private int mValue;

    private TopicType(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Only code 2 yields OFFICIAL_TOPIC; any other value, such as 1, becomes NORMAL_TOPIC.
     */
    public static TopicType fromValue(int value) {
        return OFFICIAL_TOPIC.getValue() == value ? OFFICIAL_TOPIC : NORMAL_TOPIC;
    }
}
