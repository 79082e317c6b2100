package com.welnotix.android.utils.beauty;

import android.content.Context;

import com.zego.zegoavkit2.ZegoVideoCaptureFactory;

/**
 * External video capture for the live SDK with FaceUnity beauty: the SDK takes the camera frames
 * from this factory's capture device instead of capturing itself. {@link #init(Context)} must run
 * before the factory is registered.
 */
public class VideoCaptureFU extends ZegoVideoCaptureFactory {

    private Context context;

    /** Keeps the application context the capture device opens the camera with. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
