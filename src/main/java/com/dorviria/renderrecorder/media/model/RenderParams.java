/*
 * Plain holder of per-render values: target size, EGL helper, rotation, flip state and three frame
 * timestamps.
 */
package com.dorviria.renderrecorder.media.model;

import com.dorviria.egl.EglHelper;

public class RenderParams {
    public      int    width;
    public      int    height;
    public      EglHelper eglHelper;
    public      int    rotation;
    public      boolean flipped;
    public      long  startTimeNs;
    public      long  lastTimeNs;
    public      long  frameTimeNs;


}
