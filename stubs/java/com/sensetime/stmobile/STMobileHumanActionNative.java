// Stand-in for the SenseTime SenseAR/STMobile SDK (com.sensetime.stmobile; native, not served, licensed).
// Face/body detector. No licence: createInstance refuses, detection returns nothing.
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STHumanAction;

public class STMobileHumanActionNative {
    /** Result of createInstance here: invalid or missing licence (the stand-in never has one). */
    private static final int ST_E_INVALID_AUTH = -13;
    /** Result of calls on the handle that was never created. */
    private static final int ST_E_HANDLE = -2;

    public int createInstance(String modelPath, int config) {
        return ST_E_INVALID_AUTH;
    }

    public int setParam(int type, float value) {
        return ST_E_HANDLE;
    }

    public STHumanAction humanActionDetect(byte[] imageData, int imageFormat, long detectConfig, int rotate,
                                           int imageWidth, int imageHeight) {
        return null;
    }

    public int reset() {
        return ST_E_HANDLE;
    }

    public void destroyInstance() {
    }
}
