/*
 * Surface callbacks on the UI thread create one GLThread per available SurfaceTexture, and finish
 * it when the surface is destroyed or the view detaches. The thread sets up EGL on itself, then
 * waits on its own monitor for a render request or exit. It copies size and flags under that lock
 * and draws and swaps outside it. Config sizes and client version are read only during EGL setup,
 * so set them before the surface appears; only the renderer present at thread start gets
 * onSurfaceCreated.
 */
package com.dorviria.xeview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.dorviria.test.Logger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView that renders with OpenGL ES on its own thread, like GLSurfaceView. Frames are
 * drawn on request ({@link #requestRender()}) and once after each surface size change. The GL
 * thread lives while the view's surface exists; when the surface goes, the renderer gets
 * {@link Renderer#onDestroyed()} on the GL thread before the context is torn down.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * EGL attribute key for the context's client API version, which EGL10 has no named constant
     * for; initEgl pairs it with clientVersion.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    /**
     * Read by the GL thread at start and again before every frame, so a replacement takes over
     * from the next frame.
     */
    private Renderer renderer;
    private int clientVersion = 2;
    /**
     * Bit sizes in the order red, green, blue, alpha, depth, stencil; the default asks for 8-bit
     * RGBA and a 16-bit depth buffer.
     */
    private int[] configSpec = {8, 8, 8, 8, 16, 0};
    private GLThread glThread;

    public GLTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * Goes into the context attributes, and a value of 2 or more also restricts config choice to
     * ES2-renderable configs.
     */
    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
        configSpec = new int[]{redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize};
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public void requestRender() {
        // Read once so the null check and the call use the same thread; with no surface the
        // request is dropped, though a new thread still draws once.
        GLThread thread = glThread;
        if (thread != null) {
            thread.requestRender();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Stops any earlier thread first, waiting up to one second for it to end.
        if (glThread != null) {
            glThread.finish();
        }
        // A new thread starts with a pending size change and render request, so its first loop
        // calls onSurfaceChanged and draws once.
        glThread = new GLThread(surface, width, height);
        glThread.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        GLThread thread = glThread;
        if (thread != null) {
            thread.onSizeChanged(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        GLThread thread = glThread;
        glThread = null;
        if (thread != null) {
            thread.finish();
        }
        // Returning true leaves releasing the SurfaceTexture to TextureView; finish has already
        // waited for the thread, so drawing has normally stopped.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onDetachedFromWindow() {
        GLThread thread = glThread;
        glThread = null;
        if (thread != null) {
            thread.finish();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Drawing hooks, all called on the GL thread.
     */
    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);

        /**
         * The surface is gone; the context is still current for releasing GL objects.
         */
        void onDestroyed();
    }

    /**
     * Width, height and the three flags are shared with the UI thread and guarded by this object's
     * monitor; the EGL fields are touched only on this thread.
     */
    private final class GLThread extends Thread {
        private final SurfaceTexture surfaceTexture;
        private int width;
        private int height;
        private boolean sizeChanged = true;
        private boolean renderRequested = true;
        private boolean exit = false;
        private EGL10 egl;
        private EGLDisplay display;
        private EGLContext context;
        private EGLSurface eglSurface;
        private EGLConfig eglConfig;

        GLThread(SurfaceTexture surfaceTexture, int width, int height) {
            super("GLTextureView");
            this.surfaceTexture = surfaceTexture;
            this.width = width;
            this.height = height;
        }

        synchronized void requestRender() {
            renderRequested = true;
            notifyAll();
        }

        /**
         * A resize also requests a render, so a size change is followed by a frame unless the
         * thread is exiting.
         */
        synchronized void onSizeChanged(int width, int height) {
            this.width = width;
            this.height = height;
            sizeChanged = true;
            renderRequested = true;
            notifyAll();
        }

        void finish() {
            synchronized (this) {
                exit = true;
                notifyAll();
            }
            // Joining its own thread would only wait out the timeout, so the GL thread skips it;
            // other callers go on after one second even if a renderer call is still running.
            if (Thread.currentThread() != this) {
                try {
                    join(1000);
                } catch (InterruptedException e) {
                    Logger.logException(e);
                }
            }
        }

        /**
         * Returns false at the first failing step; whatever was created so far stays in the fields
         * for releaseEgl to free.
         */
        private boolean initEgl() {
            egl = (EGL10) EGLContext.getEGL();
            display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2])) {
                return false;
            }
            int[] attrs = {
                    EGL10.EGL_RED_SIZE, configSpec[0],
                    EGL10.EGL_GREEN_SIZE, configSpec[1],
                    EGL10.EGL_BLUE_SIZE, configSpec[2],
                    EGL10.EGL_ALPHA_SIZE, configSpec[3],
                    EGL10.EGL_DEPTH_SIZE, configSpec[4],
                    EGL10.EGL_STENCIL_SIZE, configSpec[5],
                    EGL10.EGL_RENDERABLE_TYPE, clientVersion >= 2 ? EGL_OPENGL_ES2_BIT : 1,
                    EGL10.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!egl.eglChooseConfig(display, attrs, configs, 1, count) || count[0] <= 0) {
                return false;
            }
            eglConfig = configs[0];
            int[] contextAttrs = {EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL10.EGL_NONE};
            context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttrs);
            if (context == null || context == EGL10.EGL_NO_CONTEXT) {
                return false;
            }
            eglSurface = egl.eglCreateWindowSurface(display, eglConfig, surfaceTexture, null);
            if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
                return false;
            }
            return egl.eglMakeCurrent(display, eglSurface, eglSurface, context);
        }

        private void releaseEgl() {
            // Nothing is freed when setup failed before a display was obtained; otherwise the
            // context is unbound before the surface and context are destroyed and the display
            // terminated.
            if (egl == null || display == null) {
                return;
            }
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {
                egl.eglDestroySurface(display, eglSurface);
            }
            if (context != null && context != EGL10.EGL_NO_CONTEXT) {
                egl.eglDestroyContext(display, context);
            }
            egl.eglTerminate(display);
        }

        @Override
        public void run() {
            boolean ready = initEgl();
            GL10 gl = ready ? (GL10) context.getGL() : null;
            // Taken before the try so the finally block knows which renderer, if any, gets
            // onDestroyed.
            Renderer current = renderer;
            try {
                // Failed setup is only logged: the renderer gets no calls at all, while the
                // finally block still frees what was created.
                if (!ready) {
                    Logger.log("GLTextureView: EGL setup failed");
                    return;
                }
                if (current != null) {
                    current.onSurfaceCreated(gl, eglConfig);
                }
                while (true) {
                    int w;
                    int h;
                    boolean changed;
                    // Size and flags are copied and cleared under the lock, so drawing happens
                    // outside it and requestRender never waits on a frame.
                    synchronized (this) {
                        // The loop guards against spurious wakeups; exit wins over a pending
                        // request, so no frame is drawn after finish.
                        while (!exit && !renderRequested) {
                            wait();
                        }
                        if (exit) {
                            break;
                        }
                        renderRequested = false;
                        changed = sizeChanged;
                        sizeChanged = false;
                        w = width;
                        h = height;
                    }
                    current = renderer;
                    // With no renderer, the request and any size change are used up without
                    // drawing or onSurfaceChanged.
                    if (current == null) {
                        continue;
                    }
                    if (changed) {
                        current.onSurfaceChanged(gl, w, h);
                    }
                    current.onDrawFrame(gl);
                    egl.eglSwapBuffers(display, eglSurface);
                }
            } catch (InterruptedException e) {
                Logger.logException(e);
            } finally {
                if (ready && current != null) {
                    // Runs before releaseEgl while the context is still current, on the last
                    // renderer seen, and only if EGL setup succeeded.
                    current.onDestroyed();
                }
                releaseEgl();
            }
        }
    }
}
