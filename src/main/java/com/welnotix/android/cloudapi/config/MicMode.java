/*
 * Mic-seat modes keyed by code 1 or 2.
 */
package com.welnotix.android.cloudapi.config;

/**
 * 麦上模式
 */
public enum MicMode {
    QUEUE(1),
    OP(2);

    private int mMode;

    private MicMode(int mMode) {
        this.mMode = mMode;
    }

    /**
     * Scans both modes in turn. An unknown code such as 0 returns null, so callers must check the
     * result.
     */
    public static MicMode fromValue(int value) {
        for (MicMode mode : values()) {
            if (mode.getMode() == value) {
                return mode;
            }
        }
        return null;
    }

    public int getMode() {
        return mMode;
    }
}
