package com.welnotix.android.utils.beauty;

import android.content.Context;

import com.faceunity.FURenderer;
import com.faceunity.OnFUControlListener;
import com.zego.zegoavkit2.ZegoVideoCaptureFactory;

/**
 * External video capture for the live SDK with FaceUnity beauty: the SDK takes the camera frames
 * from this factory's capture device instead of capturing itself. {@link #init(Context)} must run
 * before the factory is registered. The frames go through one FaceUnity renderer, which the beauty
 * panel drives through {@link #getFuControlListener()}.
 */
public class VideoCaptureFU extends ZegoVideoCaptureFactory {

    private Context context;
    private final FURenderer fuRenderer = new FURenderer();

    /** Keeps the application context the capture device opens the camera with. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Beauty strength of the renderer, 0 to 1. */
    public void setBeautyLevel(float level) {
        fuRenderer.setFilterLevel(level);
    }

    public OnFUControlListener getFuControlListener() {
        return fuRenderer;
    }
}
