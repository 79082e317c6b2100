/*
 * Declares the publishing contract that PPZegoPublishProduct implements. It starts and stops
 * pushing and preview, maps a seat status to mute flags and view visibility, and applies camera
 * settings. It also tracks push quality, swaps the preview views, and tears down on destroy.
 */
package com.elvedor.android.factory

import android.view.TextureView
import android.view.View
import android.widget.ImageView

import com.elvedor.android.listener.ZegoPushCallBack
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality

interface ZegoPublishProduct {
    fun updatePublishStatus(status: String?)
    fun stopPublishing()
    fun startPublishing(streamId: String)
    fun setPreviewView(preview: TextureView?)
    fun startPreview()
    /**
     * In PPZegoPublishProduct, the last flag selects the multi-wheat layout.
     */
    fun updateCameraState(status: String?, mUserTextureView: TextureView?, mCameraDim: ImageView, mIVMark: ImageView, mFMCameraMark: View, mTrumpet: ImageView, isPeiPei: Boolean)
    fun setPushCallBack(callback: ZegoPushCallBack?)
    fun releaseResources()
    fun updatePublishQuality(quality: ZegoPublishStreamQuality?)
    fun startPublishWithTitle(streamId: String?, status: String?, pickId: String?, title: String)
    fun onPublishDestroy()
    fun switchCamera()
    fun stopPublishStream(streamId: String)
}
