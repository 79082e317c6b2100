/*
 * Draws the input texture to a display surface on the GL thread, once per onCall. Setters on other
 * threads only record the surface, flags or capture request. onCall creates or destroys the EGL
 * window surface to match, then draws and hands off any pending capture.
 */
package com.dorviria.renderrecorder.media.surface;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.dorviria.egl.EglHelper;
import com.dorviria.gl.filter.LazyFilter;
import com.dorviria.renderrecorder.media.listener.RecordImageCaptureListener;
import com.dorviria.renderrecorder.media.model.RenderParams;
import com.dorviria.renderrecorder.media.utils.CaptureImgUtil;

/**
 * Shows the frames on a display surface (a SurfaceTexture, Surface or SurfaceHolder) while
 * started. A capture request saves the next shown frame.
 */
public class SurfaceShower extends SurfaceOutput {

    private Object surface;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private volatile boolean showing = false;
    private volatile boolean surfaceChanged = false;
    private final LazyFilter filter = new LazyFilter();
    private String capturePath;
    private RecordImageCaptureListener captureListener;

    public void setSurface(Object surface) {
        // Setting the same object again changes nothing; a new one flags the EGL surface to be
        // remade on the next frame.
        if (this.surface != surface) {
            this.surface = surface;
            surfaceChanged = true;
        }
    }

    public void start() {
        showing = true;
    }

    public void stop() {
        showing = false;
    }

    /**
     * Drops the surface; the EGL surface is destroyed on the next frame or when the GL thread ends.
     */
    public void release() {
        showing = false;
        surface = null;
        surfaceChanged = true;
    }

    /**
     * A later request made before the next frame replaces an earlier one.
     */
    public synchronized void captureImage(String path, RecordImageCaptureListener listener) {
        capturePath = path;
        captureListener = listener;
    }

    @Override
    public void onCall(RenderParams params) {
        EglHelper egl = params.eglHelper;
        // This runs even while stopped, so a dropped surface's EGL surface is freed on the next
        // frame.
        if (surfaceChanged) {
            surfaceChanged = false;
            egl.destroySurface(eglSurface);
            eglSurface = surface == null ? EGL14.EGL_NO_SURFACE : egl.createWindowSurface(surface);
        }
        // No frame is shown until start(), a surface and a texture are all present.
        if (!showing || eglSurface == EGL14.EGL_NO_SURFACE || inputTexture == 0) {
            return;
        }
        // Example: with no size set and a 1080x1920 render, the frame is drawn at 1080x1920.
        int w = width > 0 ? width : params.width;
        int h = height > 0 ? height : params.height;
        if (!egl.makeCurrent(eglSurface)) {
            return;
        }
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        filter.setSize(w, h);
        filter.draw(inputTexture);
        String path;
        final RecordImageCaptureListener listener;
        // The request is taken and cleared under the lock, so each request goes to one frame only.
        synchronized (this) {
            path = capturePath;
            listener = captureListener;
            capturePath = null;
            captureListener = null;
        }
        // The capture is asked for after the draw and before the swap, while this EGL surface is
        // current.
        if (path != null) {
            CaptureImgUtil.captureAsync(path, w, h, new CaptureImgUtil.OnCapturedListenener() {
                @Override
                public void onCaptured(String outPath) {
                    if (listener != null) {
                        listener.onCaptured(outPath);
                    }
                }
            });
        }
        egl.swapBuffers(eglSurface);
        egl.makeDefaultCurrent();
    }

    @Override
    public void onGLRelease(EglHelper egl) {
        egl.makeDefaultCurrent();
        filter.destroy();
        egl.destroySurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
        // The display surface is kept; flagging a change makes the next GL thread create a new EGL
        // surface for it.
        surfaceChanged = surface != null;
    }
}
