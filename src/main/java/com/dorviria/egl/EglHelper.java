/*
 * Wraps the EGL14 calls that the rest of the GL code makes on one display, config and context.
 * createGLES must succeed first, because every other method uses the display, config and context
 * it stores. Window surfaces made here belong to the caller, who frees them with destroySurface.
 * The pbuffer belongs to this helper and is freed by destroyGLES, which also resets the fields so
 * createGLES can run again.
 */
package com.dorviria.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import com.dorviria.test.Logger;

/**
 * One EGL14 display/context pair (GLES 2, RGBA8888, recordable so encoder surfaces can use it) with
 * a 1x1 pbuffer to be current on when no window surface is. Window surfaces for previews and
 * encoders are made from the same context.
 */
public class EglHelper {

    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLConfig config;
    private EGLSurface defaultSurface = EGL14.EGL_NO_SURFACE;

    /**
     * Creates the display, context (sharing with {@code shared} when given) and the pbuffer, and
     * makes the pbuffer current.
     *
     * @return false when EGL could not be set up
     */
    public boolean createGLES(EGLContext shared) {
        // Each failed step returns false and keeps whatever fields were already set, so the caller
        // still calls destroyGLES to release them.
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            Logger.log("eglGetDisplay failed");
            return false;
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            Logger.log("eglInitialize failed");
            return false;
        }
        // Key/value pairs ended by EGL_NONE: 8 bits per RGBA channel, a 16-bit depth buffer, GLES
        // 2 rendering, and both window and pbuffer surfaces from the one config.
        int[] attrs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 16,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only one config is asked for. A count of 0 means nothing matched, and that is treated
        // like a failed call.
        if (!EGL14.eglChooseConfig(display, attrs, 0, configs, 0, 1, count, 0) || count[0] <= 0) {
            Logger.log("eglChooseConfig failed");
            return false;
        }
        config = configs[0];
        int[] contextAttrs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // Passing a shared context lets textures made in either context be used in the other. Null
        // gives a standalone context.
        context = EGL14.eglCreateContext(display, config, shared == null ? EGL14.EGL_NO_CONTEXT : shared, contextAttrs, 0);
        if (context == EGL14.EGL_NO_CONTEXT) {
            Logger.log("eglCreateContext failed");
            return false;
        }
        // The 1x1 pbuffer lets the context be current before any window surface exists, so GL
        // objects can be created right away.
        int[] pbufferAttrs = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        defaultSurface = EGL14.eglCreatePbufferSurface(display, config, pbufferAttrs, 0);
        return makeCurrent(defaultSurface);
    }

    /**
     * @param surface a Surface, SurfaceTexture or SurfaceHolder
     */
    public EGLSurface createWindowSurface(Object surface) {
        int[] attrs = {EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, config, surface, attrs, 0);
        // Failure is logged with the EGL error and returned as EGL_NO_SURFACE, which
        // destroySurface then ignores.
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            Logger.log("eglCreateWindowSurface failed: " + EGL14.eglGetError());
            return EGL14.EGL_NO_SURFACE;
        }
        return eglSurface;
    }

    public EGLSurface getDefaultSurface() {
        return defaultSurface;
    }

    public EGLContext getContext() {
        return context;
    }

    /**
     * The same surface is bound for both drawing and reading. EGL allows a context to be current
     * on only one thread at a time.
     */
    public boolean makeCurrent(EGLSurface surface) {
        return EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    public boolean makeDefaultCurrent() {
        return makeCurrent(defaultSurface);
    }

    public boolean swapBuffers(EGLSurface surface) {
        return EGL14.eglSwapBuffers(display, surface);
    }

    /**
     * The timestamp is in nanoseconds and is attached to the frame that the next swapBuffers on
     * this surface submits.
     */
    public void setPresentationTime(EGLSurface surface, long timeNs) {
        EGLExt.eglPresentationTimeANDROID(display, surface, timeNs);
    }

    public void destroySurface(EGLSurface surface) {
        if (surface != null && surface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, surface);
        }
    }

    /**
     * The context is unbound first so that it and the pbuffer can really be freed. Then this
     * thread's EGL state and the display are released.
     */
    public void destroyGLES() {
        if (display == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        destroySurface(defaultSurface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(display);
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        defaultSurface = EGL14.EGL_NO_SURFACE;
    }
}
