/*
 * Process-wide singleton that shares one SurfaceTexture across TextureViews. The first attached
 * view to report an available surface donates it, and each later view gets that same texture set
 * on it.
 */
package com.welnotix.android.framework.utils.streamPlayer

import android.annotation.TargetApi
import android.graphics.SurfaceTexture
import android.view.TextureView

object StreamSurfaceManager {
    var mSurfaceTexture: SurfaceTexture? = null

    /**
     * Only installs the listener, and the sharing happens once the view's surface becomes
     * available.
     */
    fun attachTextureView(textureView: TextureView) {
        setOnSurfaceTextureListener(textureView)
    }

    @TargetApi(19)
    fun release() {
    }

    // Keeps the first surface texture and reuses it for later texture views
    private fun setOnSurfaceTextureListener(textureView: TextureView) {
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            @TargetApi(16)
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                if (mSurfaceTexture == null) {
                    mSurfaceTexture = surface
                } else {
                    textureView.surfaceTexture = mSurfaceTexture!!
                }
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

            }

            // Returning false while a texture is held tells TextureView not to release it, so the
            // shared texture outlives the destroyed view.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                return mSurfaceTexture == null
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

            }
        }
    }
}
