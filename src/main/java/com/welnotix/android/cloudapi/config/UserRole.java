/*
 * User roles keyed by numeric code, with NONE holding -1.
 */
package com.welnotix.android.cloudapi.config;

import java.io.Serializable;

/**
 * 用户角色
 */
public enum UserRole implements Serializable {

    OPERATER(1),    // 运营
    STAR(2),        // 明星
    NORMAL_USER(3), // 普通用户
    CUSTOMER_SERVICE(4),    // 客服
    PROXY(5),   // 经纪人
    POLICE(6),      // 维权账号
    NONE(-1);


    private int mValue;

    private UserRole(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Searches all constants, so -1 yields NONE. A code with no match, such as 0 or 7, yields
     * NORMAL_USER, not NONE or null.
     */
    public static UserRole fromValue(int value) {
        for (UserRole role : UserRole.values()) {
            if (role.getValue() == value) {
                return role;
            }
        }
        return NORMAL_USER;
    }
}
