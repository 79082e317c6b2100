// Stand-in for the SenseTime SenseAR/STMobile SDK (com.sensetime.stmobile; native, not served, licensed).
// Beautifier. No licence: createInstance refuses, processing fails.
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STHumanAction;

public class STBeautifyNative {
    /** Result of createInstance here: invalid or missing licence (the stand-in never has one). */
    private static final int ST_E_INVALID_AUTH = -13;
    /** Result of calls on the handle that was never created. */
    private static final int ST_E_HANDLE = -2;

    public int createInstance() {
        return ST_E_INVALID_AUTH;
    }

    public int setParam(int type, float value) {
        return ST_E_HANDLE;
    }

    public int processTexture(int textureIn, int width, int height, int rotate, STHumanAction humanActionInput,
                              int textureOut, STHumanAction humanActionOutput) {
        return ST_E_HANDLE;
    }

    public int processTextureAndOutputBuffer(int textureIn, int width, int height, int rotate,
                                             STHumanAction humanActionInput, int textureOut, byte[] outputBuffer,
                                             int outputFormat, STHumanAction humanActionOutput) {
        return ST_E_HANDLE;
    }

    public void destroyBeautify() {
    }
}
