package com.dorviria.renderrecorder.media.listener;

import android.graphics.SurfaceTexture;

/**
 * Told by the GL view when its surface appears (recording can be set up on it) and when it goes.
 */
public interface RecordTextureListener {

    void startRecord(SurfaceTexture surface, int width, int height);

    void releaseTexture(SurfaceTexture surface);
}
