/*
 * Declares a refresh callback and its shared 50 ms delay.
 */
package com.welnotix.android.helper;

public interface RefreshDelayWithoutData {

    public static final long REFRESH_DELAY_MS = 50;


    /**
     * 延迟50MS刷新数据
     */
    void refreshDelayWithoutData();
}
