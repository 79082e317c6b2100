/*
 * Ties a SurfaceView's surface lifecycle to the shared CameraInterface: creation opens the camera,
 * any change restarts the preview on this surface, and destruction releases the camera. The holder
 * is registered with CameraInterface at construction, and the public methods forward to that
 * singleton.
 */
package com.welnotix.android.widget.group.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览视图
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public CameraSurfaceView(Context context) {
        super(context);
        initCallback();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCallback();
    }

    private void initCallback() {
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // The push-buffer type is needed for camera preview on very old platform versions and is
        // ignored on newer ones.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        CameraInterface.getInstance().setSurfaceHolder(holder);
    }

    public Camera.Size getPreviewSize() {
        return CameraInterface.getInstance().getPreviewSize2();
    }

    public void startPreview() {
        // Opening first matters because CameraInterface.startPreview does nothing while no camera
        // is open.
        CameraInterface.getInstance().openCamera();
        CameraInterface.getInstance().startPreview();
    }

    public void releaseCamera() {
        CameraInterface.getInstance().releaseCamera();
    }

    public void switchCamera() {
        CameraInterface.getInstance().switchCamera();
    }

    public void takePhoto(String path, CameraPreView.OnPhotoTakeListener l) {
        CameraInterface.getInstance().takePhoto(path, l);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2, int arg3) {
        CameraInterface.getInstance().startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CameraInterface.getInstance().openCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraInterface.getInstance().releaseCamera();
    }


}
