/*
 * Pairs each VIP tier with the server's integer. Message.EnterRoomModel.Data.getVipType finds the
 * constant by scanning values() and falls back to NONE.
 */
package com.welnotix.android.cloudapi.config;

import java.io.Serializable;

/**
 * VIP类型，值与服务端 "vip" 字段一致
 */
public enum VipType implements Serializable {

    NONE(0),        // 非VIP
    COMMON_VIP(1),  // 普通VIP
    SUPER_VIP(2);   // 至尊VIP

    private final int mValue;

    private VipType(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
