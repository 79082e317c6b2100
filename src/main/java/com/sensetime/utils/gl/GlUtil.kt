package com.sensetime.utils.gl

import android.opengl.GLES20

/**
 * GL helpers of the beauty pipeline; call on the GL thread.
 */
object GlUtil {

    /**
     * Creates textures.size empty RGBA textures of the given size (linear filtering, clamped) and
     * puts their ids in textures.
     */
    @JvmStatic
    fun createTexture(width: Int, height: Int, textures: IntArray, target: Int) {
        GLES20.glGenTextures(textures.size, textures, 0)
        for (texture in textures) {
            GLES20.glBindTexture(target, texture)
            GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
            GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
            GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE.toFloat())
            GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE.toFloat())
            GLES20.glTexImage2D(target, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        }
        GLES20.glBindTexture(target, 0)
    }
}
