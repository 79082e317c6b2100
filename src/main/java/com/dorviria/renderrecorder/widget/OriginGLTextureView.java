/*
 * A GLTextureView that shares its own SurfaceTexture with a RecordTextureListener. When its
 * surface appears, it clears the colour and depth buffers and calls startRecord before the base
 * class handles the surface. When the surface is destroyed, it calls releaseTexture before the
 * base teardown. If no listener is set by the time the surface appears, recording is never set up
 * for that surface.
 */
package com.dorviria.renderrecorder.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.dorviria.renderrecorder.media.listener.RecordTextureListener;
import com.dorviria.xeview.GLTextureView;

public class OriginGLTextureView extends GLTextureView {
    private static final String TAG = OriginGLTextureView.class.getCanonicalName();
    private RecordTextureListener listener;

    public OriginGLTextureView(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        GLES20.glClearColor(1f, 1f, 1f, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if(listener != null) {
            // Runs before super, so the listener receives the surface and its size before the base
            // class processes it.
            listener.startRecord(surface, width, height);
        }
        super.onSurfaceTextureAvailable(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if(listener != null) {
            // The listener's releaseTexture calls release() on this SurfaceTexture before the base
            // class returns its own result.
            listener.releaseTexture(surface);
        }
        return super.onSurfaceTextureDestroyed(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureSizeChanged(surface, width, height);
    }

    public void setRecordTextureListener(RecordTextureListener listener) {
        this.listener = listener;
    }
}
