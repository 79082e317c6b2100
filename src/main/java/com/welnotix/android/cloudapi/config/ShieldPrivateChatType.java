/*
 * Private-chat blocking levels, each pairing a numeric type with the description shown for it.
 */
package com.welnotix.android.cloudapi.config;

/**
 * 私聊屏蔽类型
 */
public enum ShieldPrivateChatType {
    SHIELD_ALL(1, "屏蔽与所有人的私聊"),
    SHIELD_WITHOUT_STAR(2, "屏蔽非主播的私聊"),
    SHIELD_BELOW_FIVE_RICH(3, "屏蔽五富及以下用户的私聊"),
    SHIELD_BELOW_PROVINCIAL_GRADUATE(4, "屏蔽举人及以下用户的私聊"),
    SHIELD_BELOW_GRAND_COORDINATORS(5, "屏蔽巡抚及以下用户的私聊");


    private int mType;
    private String mDesc;

    /**
     * Types run 1 to 5 in declaration order, so each one equals ordinal() plus one.
     */
    private ShieldPrivateChatType(int type, String desc) {
        mType = type;
        mDesc = desc;
    }


    public String getDesc() {
        return mDesc;
    }

    public int getType() {
        return mType;
    }
}
