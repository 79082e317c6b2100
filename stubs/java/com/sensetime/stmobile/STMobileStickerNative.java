// Stand-in for the SenseTime SenseAR/STMobile SDK (com.sensetime.stmobile; native, not served, licensed).
// Sticker renderer. No licence: createInstance refuses, stickers can't be loaded, processing fails.
package com.sensetime.stmobile;

import android.content.Context;

import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STStickerInputParams;

public class STMobileStickerNative {
    /** Result of createInstance here: invalid or missing licence (the stand-in never has one). */
    private static final int ST_E_INVALID_AUTH = -13;
    /** Result of calls on the handle that was never created. */
    private static final int ST_E_HANDLE = -2;

    public int createInstance(Context context) {
        return ST_E_INVALID_AUTH;
    }

    public int changeSticker(String path) {
        return ST_E_HANDLE;
    }

    public int addSticker(String path) {
        return ST_E_HANDLE;
    }

    public int removeSticker(int packageId) {
        return ST_E_HANDLE;
    }

    public void removeAllStickers() {
    }

    public int getNeededInputParams() {
        return 0;
    }

    public long getTriggerAction() {
        return 0;
    }

    public int processTexture(int textureIn, STHumanAction humanAction, int rotate, int frontRotate, int imageWidth,
                              int imageHeight, boolean needsMirroring, STStickerInputParams inputParams,
                              int textureOut) {
        return ST_E_HANDLE;
    }

    public int processTextureAndOutputBuffer(int textureIn, STHumanAction humanAction, int rotate, int frontRotate,
                                             int imageWidth, int imageHeight, boolean needsMirroring,
                                             STStickerInputParams inputParams, int textureOut, int outputFormat,
                                             byte[] outputBuffer) {
        return ST_E_HANDLE;
    }

    public void destroyInstance() {
    }
}
