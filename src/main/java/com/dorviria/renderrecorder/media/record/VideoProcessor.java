package com.dorviria.renderrecorder.media.record;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.dorviria.egl.EglHelper;
import com.dorviria.gl.filter.LazyFilter;
import com.dorviria.gl.utils.GLFrameBuffer;
import com.dorviria.renderrecorder.interfaces.ITextureProvider;
import com.dorviria.renderrecorder.media.model.RenderParams;
import com.dorviria.renderrecorder.media.surface.SurfaceOutput;
import com.dorviria.test.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the frame loop on its own GL thread: takes each new frame of the provider's SurfaceTexture,
 * copies it at the encode size into an offscreen texture and hands that to every added surface
 * (preview shower, encoder) in the order they were added.
 * <p>
 * The two loop calls are named after the caller's view of its own state: {@link #stopProcessing()}
 * leaves the idle state and runs the loop (the recorder calls it once its surfaces are set up and
 * again before each recording; a running loop is left as it is), {@link #startProcessing()} puts
 * the processor back to idle, ending the loop and its GL thread.
 */
public class VideoProcessor extends Observable<RenderParams> {

    private static final long JOIN_TIMEOUT_MS = 1000;

    private ITextureProvider provider;
    private final List<SurfaceOutput> outputs = new ArrayList<>();
    private volatile boolean running = false;
    private Thread glThread;

    public void setProvider(ITextureProvider provider) {
        this.provider = provider;
    }

    public void addSurface(SurfaceOutput output) {
        outputs.add(output);
        addObserver(output);
    }

    /**
     * Runs the frame loop if it is not running yet.
     */
    public synchronized void stopProcessing() {
        if (running || provider == null) {
            return;
        }
        running = true;
        glThread = new Thread(new Runnable() {
            @Override
            public void run() {
                processLoop();
            }
        }, "VideoProcessor");
        glThread.start();
    }

    /**
     * Ends the frame loop and waits (at most a second) for its GL thread to finish.
     */
    public void startProcessing() {
        Thread thread;
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            thread = glThread;
            glThread = null;
        }
        try {
            provider.close();
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(JOIN_TIMEOUT_MS);
            } catch (InterruptedException e) {
                Logger.logException(e);
            }
        }
    }

    private static int createOesTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return ids[0];
    }

    private void processLoop() {
        EglHelper egl = new EglHelper();
        if (!egl.createGLES(null)) {
            running = false;
            egl.destroyGLES();
            return;
        }
        int oesTexture = createOesTexture();
        LazyFilter oesFilter = new LazyFilter(true);
        GLFrameBuffer frameBuffer = new GLFrameBuffer();
        SurfaceTexture input = null;
        try {
            input = provider.open();
            // The frames arrive on the provider's texture; it is moved into this thread's context.
            try {
                input.detachFromGLContext();
            } catch (Exception ignored) {
                // not attached to any context
            }
            input.attachToGLContext(oesTexture);
            Point size = provider.getEncodeSize();
            RenderParams params = new RenderParams();
            params.eglHelper = egl;
            params.width = size.x;
            params.height = size.y;
            params.flipped = false;
            params.startTimeNs = System.nanoTime();
            float[] texMatrix = new float[16];
            while (isCurrentLoop()) {
                boolean lastFrame = provider.isAvailable();
                if (!isCurrentLoop()) {
                    break;
                }
                try {
                    input.updateTexImage();
                } catch (Exception e) {
                    Logger.logException(e);
                    continue;
                }
                input.getTransformMatrix(texMatrix);
                frameBuffer.bind(params.width, params.height);
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                oesFilter.draw(oesTexture, texMatrix);
                frameBuffer.unbind();
                params.lastTimeNs = params.frameTimeNs;
                params.frameTimeNs = provider.getTimestamp() * 1000000L;
                for (SurfaceOutput output : outputs) {
                    output.setInputTexture(frameBuffer.getTexture());
                }
                notifyObservers(params);
                if (lastFrame) {
                    break;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            for (SurfaceOutput output : outputs) {
                output.onGLRelease(egl);
            }
            oesFilter.destroy();
            frameBuffer.release();
            if (input != null) {
                try {
                    input.detachFromGLContext();
                } catch (Exception ignored) {
                    // already detached
                }
            }
            GLES20.glDeleteTextures(1, new int[]{oesTexture}, 0);
            egl.destroyGLES();
            endOwnLoop();
        }
    }

    private synchronized boolean isCurrentLoop() {
        return running && glThread == Thread.currentThread();
    }

    private synchronized void endOwnLoop() {
        if (glThread == Thread.currentThread()) {
            running = false;
        }
    }
}
