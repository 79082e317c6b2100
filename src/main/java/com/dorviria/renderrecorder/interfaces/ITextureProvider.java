/*
 * Texture source for recording; SurfaceRecorder sizes its encoder and shower from the encode and
 * preview sizes.
 */
package com.dorviria.renderrecorder.interfaces;

import android.graphics.Point;
import android.graphics.SurfaceTexture;

public interface ITextureProvider {

    boolean isReady();

    SurfaceTexture open();

    void close();

    boolean isAvailable();

    long getTimestamp();

    Point getPreviewSize();

    Point getEncodeSize();
}
