// Stand-in for the SenseTime SenseAR/STMobile SDK (com.sensetime.stmobile; native, not served, licensed).
// Object tracker. No licence: createInstance refuses.
package com.sensetime.stmobile;

public class STMobileObjectTrackNative {
    /** Result of createInstance here: invalid or missing licence (the stand-in never has one). */
    private static final int ST_E_INVALID_AUTH = -13;

    public int createInstance() {
        return ST_E_INVALID_AUTH;
    }

    public void destroyInstance() {
    }
}
