package com.sensetime.utils.gl

import android.opengl.GLES20

/**
 * Offscreen target of the beauty pipeline at the view size: a frame buffer with one RGBA texture.
 * init() makes the frame buffer, setSize() (re)makes the texture, release() frees both; all on the
 * GL thread.
 */
class TextureProcessor {

    private val frameBuffer = IntArray(1)
    private val texture = IntArray(1)
    private var width = 0
    private var height = 0

    fun init() {
        if (frameBuffer[0] == 0) {
            GLES20.glGenFramebuffers(1, frameBuffer, 0)
        }
    }

    fun setSize(width: Int, height: Int) {
        if (width == this.width && height == this.height && texture[0] != 0) {
            return
        }
        this.width = width
        this.height = height
        deleteTexture()
        GlUtil.createTexture(width, height, texture, GLES20.GL_TEXTURE_2D)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0])
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture[0], 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    }

    private fun deleteTexture() {
        if (texture[0] != 0) {
            GLES20.glDeleteTextures(1, texture, 0)
            texture[0] = 0
        }
    }

    fun release() {
        deleteTexture()
        if (frameBuffer[0] != 0) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0)
            frameBuffer[0] = 0
        }
        width = 0
        height = 0
    }
}
