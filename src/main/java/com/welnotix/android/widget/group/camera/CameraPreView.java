/*
 * Hosts the camera preview in a FrameLayout, building a GLSurfaceCamera when hasLollipop() is true
 * and a CameraSurfaceView otherwise, and forwards start, release, switch and photo requests to
 * whichever was built. The child is not added in the constructor but on the first measure pass,
 * filling the width, with its height taken from the preview size on the CameraSurfaceView path.
 */
package com.welnotix.android.widget.group.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.welnotix.android.sdk.lib.util.SDKVersionUtils;
import com.welnotix.android.widget.group.camera.gl.GLSurfaceCamera;

/**
 * 预览视图控件。
 */
public class CameraPreView extends FrameLayout {

    /**
     * One instance reused for the child; its height is updated in onMeasure before the child is
     * added.
     */
    private FrameLayout.LayoutParams layoutParams;
    private CameraSurfaceView surfaceView;
    private GLSurfaceCamera glSurfaceCamera;
    /**
     * Only filled on the CameraSurfaceView path, so the height adjustment runs only there; reading
     * it opens the camera during construction.
     */
    private Camera.Size previewSize;

    public interface OnPhotoTakeListener {
        void onPhotoTaken(String photoPath);

        void onPhotoFailed();
    }

    public CameraPreView(Context context) {
        super(context);
        initView(context);
    }

    public CameraPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (SDKVersionUtils.hasLollipop()) {
            glSurfaceCamera = new GLSurfaceCamera(context);
        } else {
            surfaceView = new CameraSurfaceView(context);
            previewSize = surfaceView.getPreviewSize();
        }
    }

    public void startPreview() {
        if (SDKVersionUtils.hasLollipop()) {
            glSurfaceCamera.startPreview();
        } else {
            surfaceView.startPreview();
        }
    }

    public void releaseCamera() {
        if (SDKVersionUtils.hasLollipop()) {
            glSurfaceCamera.releaseCamera();
        } else {
            surfaceView.releaseCamera();
        }
    }

    public void switchCamera() {
        if (SDKVersionUtils.hasLollipop()) {
            glSurfaceCamera.switchCamera();
        } else {
            surfaceView.switchCamera();
        }
    }

    public void takePhoto(String path, OnPhotoTakeListener l) {
        if (SDKVersionUtils.hasLollipop()) {
            glSurfaceCamera.takePhoto(path, l);
        } else {
            surfaceView.takePhoto(path, l);
        }
    }

    // 预览可能是非全屏的，这时候需通过预览尺寸来计算预览高度
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        layoutParams.gravity = Gravity.TOP;
        if (previewSize != null) {
            // The preview size is landscape, so width over height gives a portrait height: a
            // 1920x1080 preview in a 1080 px wide view yields 1920 px.
            layoutParams.height = (int) ((previewSize.width * width) / (float) previewSize.height);
        }

        if (SDKVersionUtils.hasLollipop()) {
            // The parent check adds the child only once across repeated measures; index 0 keeps it
            // beneath any other children.
            if (glSurfaceCamera.getParent() == null) {
                addView(glSurfaceCamera, 0, this.layoutParams);
            }
        } else {
            if (surfaceView.getParent() == null) {
                addView(surfaceView, 0, this.layoutParams);
            }
        }


    }


}
