package com.dorviria.renderrecorder.media.surface;

import com.dorviria.egl.EglHelper;
import com.dorviria.renderrecorder.interfaces.IObserver;
import com.dorviria.renderrecorder.media.model.RenderParams;

/**
 * A surface frames are drawn to on the processing GL thread. The processor tells it the texture
 * holding the current frame, then calls {@link #onCall} once per frame, and {@link #onGLRelease}
 * when its GL thread ends.
 */
public abstract class SurfaceOutput implements IObserver<RenderParams> {

    protected int width;
    protected int height;
    protected volatile int inputTexture;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setInputTexture(int texture) {
        this.inputTexture = texture;
    }

    /**
     * Frees the GL objects of this output; runs on the GL thread whose context made them.
     */
    public abstract void onGLRelease(EglHelper egl);
}
