// Stand-in for the SenseTime SenseAR/STMobile SDK (com.sensetime.stmobile; native, not served, licensed).
// A detection result (faces, hands, bodies). Detection never runs here (no licence), so none is filled.
package com.sensetime.stmobile.model;

public class STHumanAction {
    public int headCount;

    /** Rotates/mirrors a detection result; with nothing detected there is nothing to transform. */
    public static STHumanAction humanActionRotateAndMirror(STHumanAction humanAction, int width, int height,
                                                           int cameraId, int cameraOrientation, int rotate) {
        return humanAction;
    }
}
