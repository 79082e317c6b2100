/*
 * Reports the A/B test as enabled exactly when UserUtils says the user has logged in within a day.
 */
package com.welnotix.android.component.plaza;

import com.welnotix.android.framework.utils.UserUtils;

/**
 * AB测试配置文件
 */
public class ABConfig {

    public static boolean isEnabled() {
        if (UserUtils.isLoggedInWithinDay()) {
            return true;
        }
        return false;
    }
}
