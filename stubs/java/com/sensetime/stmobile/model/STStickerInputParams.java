// Stand-in for the SenseTime SenseAR/STMobile SDK (com.sensetime.stmobile; native, not served, licensed).
// Per-frame input of the sticker renderer (camera quaternion, front camera, custom event).
package com.sensetime.stmobile.model;

public class STStickerInputParams {
    private final float[] cameraQuaternion;
    private final boolean isFrontCamera;
    private final int customEvent;

    public STStickerInputParams(float[] cameraQuaternion, boolean isFrontCamera, int customEvent) {
        this.cameraQuaternion = cameraQuaternion;
        this.isFrontCamera = isFrontCamera;
        this.customEvent = customEvent;
    }

    @Override
    public String toString() {
        return "STStickerInputParams{frontCamera=" + isFrontCamera + ", customEvent=" + customEvent + "}";
    }
}
