/*
 * Owns one framebuffer with an RGBA texture as color and a 16-bit renderbuffer as depth. It holds
 * the three GL ids, and all three are either set together or 0 together.
 */
package com.dorviria.gl.utils;

import android.opengl.GLES20;

/**
 * An offscreen RGBA texture with a depth buffer to render into; the texture can then be drawn to
 * several surfaces. Must be used on one GL thread.
 */
public class GLFrameBuffer {

    private int frameBuffer = 0;
    private int texture = 0;
    private int depthBuffer = 0;
    private int width;
    private int height;

    /**
     * Binds the buffer as render target, (re)creating it when the size changed.
     */
    public void bind(int width, int height) {
        // The target is rebuilt only on the first bind or a size change. For example, binding
        // 1280x720 twice reuses it, while a later 720x1280 frees and recreates all three objects.
        if (frameBuffer == 0 || width != this.width || height != this.height) {
            release();
            create(width, height);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        // The viewport is set on every bind, because other code may have changed it since the last
        // one.
        GLES20.glViewport(0, 0, width, height);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getTexture() {
        return texture;
    }

    private void create(int width, int height) {
        this.width = width;
        this.height = height;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Null data only reserves width*height RGBA bytes. Rendering later fills them.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamp wrapping and linear filtering are set because no mipmaps are made for the texture.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glGenRenderbuffers(1, ids, 0);
        depthBuffer = ids[0];
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthBuffer);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthBuffer);
        // The default framebuffer is restored so that creating the target leaves no binding. bind
        // then binds the target itself.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void release() {
        // A frameBuffer of 0 means nothing exists, so release is safe to call again, and so is
        // bind after it.
        if (frameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
            GLES20.glDeleteRenderbuffers(1, new int[]{depthBuffer}, 0);
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            frameBuffer = 0;
            depthBuffer = 0;
            texture = 0;
        }
    }
}
