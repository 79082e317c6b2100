/*
 * Declares the room contract: initialise with a Context, attach a PPLiveFragment observer, supply
 * push-stream data, a ZegoCallBack and a beauty control view, then release.
 */
package com.elvedor.android.factory

import android.content.Context

import com.faceunity.ui.BeautyControlView
import com.welnotix.android.cloudapi.data.PPPushStreamData
import com.elvedor.android.fragment.PPLiveFragment
import com.elvedor.android.listener.ZegoCallBack

/**
 * zego的对外SDK接口
 * */


interface RoomProduct {
    fun init(context: Context)

    fun addObserver(observer: PPLiveFragment)

    fun updatePushStreamData(data: PPPushStreamData?)

    fun setCallBack(callback: ZegoCallBack)

    fun setBeautifyView(beautifyView: BeautyControlView)

    fun release()
}
