/*
 * Keeps one process-wide legacy Camera open for the preview views, preferring the front or back
 * lens and falling back to the other, and captures a single cropped JPEG from the live preview
 * stream. Views call openCamera, hand over a SurfaceHolder or SurfaceTexture, then call
 * startPreview, which registers this object as preview callback; releaseCamera undoes both.
 * takePhoto only stores a path and listener. The next onPreviewFrame converts the frame for
 * displayOrientation, crops it, writes the JPEG and clears the path so later frames pass through
 * untouched. cameraId and displayOrientation are set at open time and read by the frame handler.
 */
package com.welnotix.android.widget.group.camera;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * ===============Camera管理器==============
 * Android Camera 服务管理工具类，封装照片采集、采集区域裁剪及相应的接口，供给调用者使用。
 */
public class CameraInterface implements Camera.PreviewCallback {
    /**
     * Created eagerly at class load; every view shares this instance, so the camera, crop size and
     * pending photo are global state.
     */
    private static CameraInterface instance = new CameraInterface();
    private Camera camera = null;
    /**
     * Preferred lens for the next openCamera; openCamera overwrites it with the lens actually
     * opened, and switchCamera flips it.
     */
    private boolean useFrontCamera = true;
    /**
     * Set only after startPreview succeeds, so a second call stops the running preview before
     * re-attaching.
     */
    private boolean isPreviewing = false;
    private SurfaceHolder surfaceHolder;
    private SurfaceTexture surfaceTexture;
    /**
     * Non-null only between takePhoto and the frame that handles it, which resets it so capture is
     * single-shot.
     */
    private String photoPath;
    private CameraPreView.OnPhotoTakeListener photoTakeListener;
    /**
     * Clockwise degrees computed by updateCameraOrientation; read by onPreviewFrame whichever way
     * hasLollipop() answers.
     */
    private int displayOrientation = 0;
    /**
     * Written by findFrontCamera and findBackCamera and read by updateCameraOrientation; stays -1
     * until a lens is found.
     */
    private int cameraId = -1;
    /**
     * Zero in either dimension, the default, means no crop was set and capture uses a square from
     * the frame origin instead.
     */
    private int cropWidth;
    private int cropHeight;

    private static void nv21ToI420(byte[] srcBuf, byte[] dstBuf, int width, int height) {
        if (srcBuf == null || dstBuf == null) {
            return;
        }
        int totallength = width * height;
        int pos = totallength;
        for (int index = 0; index < pos; index++) {
            dstBuf[index] = srcBuf[index];
        }
        pos = 0;
        int i = 0;
        int halfLength = totallength / 2;
        while (pos < halfLength) {
            dstBuf[5 * totallength / 4 + i++] = srcBuf[totallength + pos];
            pos += 2;
        }
        pos = 1;
        int j = 0;
        while (pos < halfLength) {
            dstBuf[j + totallength] = srcBuf[totallength + pos];
            j++;
            pos += 2;
        }
    }


    private static byte[] rotateYuvByAngle(byte[] yuvFrame, int width,
                                           int height, int rotate) {
        if (rotate == 0 || rotate == 360) {
            return yuvFrame;
        } else if (rotate == 90) {
            return rotateYuv90(yuvFrame, width, height);
        } else if (rotate == 180) {
            return rotateYuv90(rotateYuv90(yuvFrame, width, height),
                    width, height);
        } else {
            return rotateYuv270(yuvFrame, width, height);
        }
    }


    private static byte[] rotateYuv90(byte[] data, int imageWidth, int imageHeight) {
        int alength = 0;
        int ulength = 0;

        if (imageWidth != 0 || imageHeight != 0) {
            alength = imageWidth * imageHeight;
            ulength = imageHeight >> 1;
        }

        byte[] rst = new byte[data.length];
        int k = 0;
        int count;
        int flag;

        for (int i = 0; i < imageWidth; i++) {
            count = 0;
            for (int j = 0; j < imageHeight; j++) {
                rst[k++] = data[count + i];
                count += imageWidth;
            }
        }

        count = alength;
        for (int i = 0; i < imageWidth; i += 2) {
            flag = count;
            for (int j = 0; j < ulength; j++) {
                rst[k++] = data[flag + i + 0];
                rst[k++] = data[flag + i + 1];
                flag += imageWidth;
            }
        }

        return rst;
    }


    private static byte[] rotateYuvInverse(byte[] yuvFrame, int width,
                                           int height, int rotate) {
        if (rotate == 0 || rotate == 360) {
            return yuvFrame;
        } else if (rotate == 90) {
            return rotateYuv270(yuvFrame, width, height);
        } else if (rotate == 180) {
            return rotateYuv270(rotateYuv270(yuvFrame, width, height),
                    width, height);
        } else {
            return rotateYuv90(yuvFrame, width, height);
        }
    }


    private static byte[] rotateYuv270(byte[] data, int imageWidth, int imageHeight) {
        int alength = 0;
        int ulength = 0;

        if (imageWidth != 0 || imageHeight != 0) {
            alength = imageWidth * imageHeight;
            ulength = imageHeight >> 1;
        }

        byte[] rst = new byte[data.length];
        int k = 0;
        int count;
        int flag;

        count = imageWidth - 1;
        for (int i = 0; i < imageWidth; i++) {
            flag = count;
            for (int j = 0; j < imageHeight; j++) {
                rst[k++] = data[flag - i];
                flag += imageWidth;
            }
        }

        count = alength + imageWidth - 1;
        for (int i = 0; i < imageWidth; i += 2) {
            flag = count;
            for (int j = 0; j < ulength; j++) {
                rst[k++] = data[flag - i - 1];
                rst[k++] = data[flag - i + 0];
                flag += imageWidth;
            }
        }
        return rst;
    }

    /**
     * 根据手机角度设置相机参数
     */
    private void updateCameraOrientation() {
        // Reads the mounting angle of the lens chosen in openCamera, so cameraId must already be
        // set.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int rotation = cameraInfo.orientation;

        Camera.Parameters p = camera.getParameters();

        // With no current activity the display rotation counts as 0.
        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        int degrees = 0;
        if (activity != null) {
            int rotationActivity = activity.getWindowManager().getDefaultDisplay().getRotation();
            switch (rotationActivity) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
        }
        // Example: a back lens mounted at 90 with display rotation 0 gives (90 - 0 + 360) % 360 =
        // 90; a front lens mounted at 270 gives (360 - 270) % 360 = 90.
        displayOrientation = useFrontCamera ? (360 - (degrees + rotation) % 360) % 360 : (rotation - degrees + 360) % 360;
        // Angle passed to Parameters.setRotation for captured images; the front formula adds the
        // display rotation, the back one subtracts it.
        int orientation = useFrontCamera ? (rotation + 360 + degrees) % 360 : (rotation + 360 - degrees) % 360;
        // The settings are applied to the camera only when hasLollipop() is false; otherwise the
        // values are just kept.
        if (!SDKVersionUtils.hasLollipop()) {
            camera.setDisplayOrientation(displayOrientation);
            p.setRotation(orientation);
            camera.setParameters(p);
        }
    }

    /**
     * 复制亮度数据并拆分色度数据
     * 
     * @param dst 目标数据
     * @param src 源数据
     * @param width 数据宽度
     * @param height 数据高度
     */
    private static void copyYuvPlanes(byte[] src, byte[] dst, int width, int height) {
        if (src == null || dst == null) {
            return;
        }

        int yLength = height * width;
        int qLength = width * width * 3 / 4;

        for (int i = 0; i < qLength; ++i) {
            dst[i] = src[i];
        }

        int i = 0;
        for (int j = 0; j < qLength / 2; j += 2) {
            dst[5 * qLength / 4 + i++] = src[yLength + j];
        }

        i = 0;
        for (int j = 1; j < qLength / 2; j += 2) {
            dst[i + qLength] = src[yLength + j];
            ++i;
        }
    }

    /**
     * Converts a frame with a full-size luma plane followed by one interleaved chroma plane into
     * opaque ARGB, writing width*height ints with integer arithmetic scaled by 1024.
     */
    public static void yuvToArgb(int[] argb, byte[] yuv, int width, int height) {
        final int frameSize = width * height;

        final int alpha = 0xff000000;

        for (int j = 0, yp = 0; j < height; j++) {
            // One chroma row serves two luma rows, so rows 2n and 2n+1 both start at frameSize +
            // n*width.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;

            for (int i = 0; i < width; i++, yp++) {
                // Masking with 0xff turns the signed byte into 0..255 before the 16 offset is
                // removed; results below 0 clamp to 0.
                int y = (0xff & ((int) yuv[yp])) - 16;
                if (y < 0) {
                    y = 0;
                }
                // Each chroma pair covers two pixels and is read V first, then U; even columns
                // load new values and odd columns reuse them.
                if ((i & 1) == 0) {
                    v = (0xff & yuv[uvp++]) - 128;
                    u = (0xff & yuv[uvp++]) - 128;
                }

                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                // Clamping to 262143, the largest 18-bit value, keeps each channel at most 255
                // once the 10 fraction bits are dropped.
                r = r < 0 ? 0 : ((r > 262143) ? 262143 : r);
                g = g < 0 ? 0 : ((g > 262143) ? 262143 : g);
                b = b < 0 ? 0 : ((b > 262143) ? 262143 : b);

                // Each shift both drops the 10 fraction bits and moves the channel into place: r
                // << 6 puts bits 10 to 17 at 16 to 23. Example: luma byte 235 with neutral chroma
                // gives 1192 * 219 = 261048, which becomes 254 in every channel.
                argb[yp] = alpha | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00)
                        | ((b >> 10) & 0xff);
            }
        }
    }

    /**
     * 将ARGB像素数据转换为yuv数据
     * @param yuv yuv数据容器
     * @param argb ARGB像素数据
     * @param width 图像宽度
     * @param height 图像高度
     */
    private void argbToYuv(byte[] yuv, int[] argb, int width, int height) {
        final int frameSize = width * height;

        int yIndex = 0;
        int uIndex = frameSize;
        int vIndex = (yuv.length - frameSize) / 2 + frameSize;
        int a;
        int R;
        int G;
        int B;
        int Y;
        int U;
        int V;
        int index = 0;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                a = (argb[index] & 0xff000000) >> 24;
                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = (argb[index] & 0xff) >> 0;

                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                yuv[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));

                if (j % 2 == 0 && index % 2 == 0) {
                    yuv[uIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                    yuv[vIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                }
                index++;
            }
        }

    }

    /**
     * 寻找后置摄像头
     * @return 后置摄像头Id
     */
    private int findBackCamera() {
        // Takes the first back-facing lens in enumeration order and records it in cameraId;
        // returns -1 and leaves cameraId as it was if none exists.
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                this.cameraId = i;
                return i;
            }
        }
        return -1;

    }

    /**
     * 寻找前置摄像头
     * @return 前置摄像头Id
     */
    private int findFrontCamera() {
        // Same scan as findBackCamera, for the front-facing lens.
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                this.cameraId = i;
                return i;
            }

        }
        return -1;
    }

    /**
     * 单例模式，全局唯一的CameraInterface对象
     * @return CameraInterface
     */
    public static CameraInterface getInstance() {
        return instance;
    }

    /**
     * 根据三个参数从相机支持的采集
     * @param supportedSizes 相机支持的采集
     *             尺寸列表
     * @param targetWidth 目标宽度
     * @param targetHeight 目标高度
     * @return 最佳尺寸
     */
    private Camera.Size chooseOptimalSize(List<Camera.Size> supportedSizes, int targetWidth, int targetHeight) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) targetWidth / targetHeight;
        if (supportedSizes == null) {
            return null;
        }
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        for (Camera.Size size : supportedSizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : supportedSizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * 调整相机采集分辨率（选取相机支持的最大分辨率）
     */
    private void configurePreviewSize() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();

            int maxWidth = 0;
            int maxHeight = 0;
            List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
            for (Camera.Size size : supportedPreviewSizes) {
                // Picks the supported preview size with the largest pixel area; on equal areas the
                // first listed stays since the test is strict. Example: 1920x1080 beats 1280x720
                // because 2073600 > 921600.
                if (size.width * size.height > maxWidth * maxHeight) {
                    maxWidth = size.width;
                    maxHeight = size.height;
                }
            }

            parameters.setPreviewSize(maxWidth, maxHeight);
            camera.setParameters(parameters);
            // Called after setParameters because it fetches its own Parameters; in the other order
            // this method's older copy would overwrite the rotation it sets.
            updateCameraOrientation();
        }
    }

    /**
     * 返回摄像头
     * @return camera
     */
    public Camera getCamera() {
        return camera;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    /**
     * 实时采集 Camera Preview
     * @param data preview数据
     * @param camera camera
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // 照相及裁剪
        do {
            if (photoPath == null || photoTakeListener == null) {
                // 不拍照的时候直接返回
                break;
            }
            try {
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size size = parameters.getPreviewSize();
                int defaultWidth = size.width;
                int defaultHeight = size.height;

                byte[] rotatedYuv = new byte[data.length];
                // 可能需要旋转（纠正摄像头采集的图像方向）
                boolean needRotate = displayOrientation / 90 % 2 == 0;
                // For the front lens a YUVUtils converter fills rotatedYuv even at 0, while the
                // back lens at 0 copies the frame as is.
                if (useFrontCamera) {
                    if (displayOrientation == 0) {
                        YUVUtils.convertFront0(rotatedYuv, data, defaultWidth, defaultHeight);
                    } else if (displayOrientation == 90) {
                        YUVUtils.convertFront90(rotatedYuv, data, defaultWidth, defaultHeight);
                    } else if (displayOrientation == 180) {
                        YUVUtils.convertFront180(rotatedYuv, data, defaultWidth, defaultHeight);
                    } else if (displayOrientation == 270) {
                        YUVUtils.convertFront270(rotatedYuv, data, defaultWidth, defaultHeight);
                    }
                } else {
                    if (displayOrientation == 0) {
                        System.arraycopy(data, 0, rotatedYuv, 0, data.length);
                    } else if (displayOrientation == 90) {
                        YUVUtils.convertBack90(rotatedYuv, data, defaultWidth, defaultHeight);
                    } else if (displayOrientation == 180) {
                        YUVUtils.convertBack180(rotatedYuv, data, defaultWidth, defaultHeight);
                    } else if (displayOrientation == 270) {
                        YUVUtils.convertBack270(rotatedYuv, data, defaultWidth, defaultHeight);
                    }
                }

                int left = 0, right = 0, bottom = 0, top = 0;
                int frameWidth = needRotate ? defaultWidth : defaultHeight;
                int frameHeight = needRotate ? defaultHeight : defaultWidth;
                // The horizontal span comes from cropHeight and the vertical one from cropWidth,
                // centred in the frame. Example: a 1920x1080 preview at 90 gives a 1080x1920
                // frame; cropWidth 1000 and cropHeight 800 yield left 140, top 460, right 940,
                // bottom 1460.
                if (cropWidth > 0 && cropHeight > 0) {
                    left = (frameWidth - cropHeight) / 2;
                    top = (frameHeight - cropWidth) / 2;
                    right = left + cropHeight;
                    bottom = top + cropWidth;
                } else {
                    // Without a crop size the area is a defaultHeight square anchored at the
                    // top-left corner.
                    right = bottom = defaultHeight;
                }

                // A crop that does not fit the frame fails the capture before compressToJpeg runs,
                // and photoPath is cleared so the next frame does not retry.
                if (!new Rect(0, 0, frameWidth, frameHeight).contains(new Rect(left, top, right, bottom))) {
                    photoTakeListener.onPhotoFailed();
                    // 只拍摄一次
                    photoPath = null;
                    break;
                }

                // Dimensions must describe the converted buffer, swapped for 90 and 270 just like
                // frameWidth and frameHeight.
                YuvImage img = new YuvImage(rotatedYuv, parameters.getPreviewFormat(), needRotate ? defaultWidth : defaultHeight, needRotate ? defaultHeight : defaultWidth, null);

                File photo = new File(photoPath);
                if (!photo.exists()) {
                    photo.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(photo);
                try {
                    // Quality 100 is the top JPEG setting; the finally block closes the stream
                    // even when compression throws.
                    img.compressToJpeg(new Rect(left, top, right, bottom), 100, fos);
                } finally {
                    fos.close();
                }
                photoTakeListener.onPhotoTaken(photoPath);
                // 只拍摄一次
                photoPath = null;
            } catch (IOException e) {
                e.printStackTrace();
                photoTakeListener.onPhotoFailed();
                // 只拍摄一次
                photoPath = null;
            }
        } while (false);

    }

    /**
     * 返回相机参数
     */
    public Camera.Parameters getParameters() {
        // Null while no camera is open; edits to the returned object reach the camera only through
        // setParameters.
        if (camera != null)
            return camera.getParameters();
        return null;
    }
    /**
     * 打开摄像头
     */
    public void openCamera() {
        // Repeat calls return at once while a camera is open; releaseCamera must run before
        // another lens can be opened.
        if (camera != null) {
            return;
        }

        try {
            // 优先打开当前选择的摄像头，找不到时打开另一个
            if (useFrontCamera) {
                int cameraId = findFrontCamera();
                if (cameraId != -1) {
                    camera = Camera.open(cameraId);
                    // Keeping useFrontCamera in step with the lens actually opened matters because
                    // orientation math and frame conversion branch on it.
                    useFrontCamera = true;
                } else {
                    int cameraFrontId = findBackCamera();
                    if (cameraFrontId != -1) {
                        camera = Camera.open(cameraFrontId);
                        useFrontCamera = false;
                    }
                }
            } else {
                int cameraId = findBackCamera();
                if (cameraId != -1) {
                    camera = Camera.open(cameraId);
                    useFrontCamera = false;
                } else {
                    int cameraFrontId = findFrontCamera();
                    if (cameraFrontId != -1) {
                        camera = Camera.open(cameraFrontId);
                        useFrontCamera = true;
                    }
                }
            }
            // 优化预览尺寸及旋转角度
            configurePreviewSize();
        } catch (Exception e) {
            // If Camera.open throws, camera stays null and later calls skip their work; an
            // exception from configuration leaves the opened camera in place.
            e.printStackTrace();
        }
    }

    public Camera.Size getPreviewSize2() {
        // Opens the camera as a side effect so a size can be read before any surface exists;
        // returns null if no lens opened.
        openCamera();
        final Camera.Size size;
        if (camera != null) {
            size = camera.getParameters().getPreviewSize();
        } else {
            size = null;
        }
        return size;
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public void setCropSize(int width, int height) {
        this.cropWidth = width;
        this.cropHeight = height;
    }

    /**
     * 启动相机预览
     */
    public void startPreview() {
        if (camera != null) {
            // Stopping first lets the preview be re-attached when the surface changes.
            if (isPreviewing) {
                camera.stopPreview();
            }
            try {
                // When hasLollipop() is true only the SurfaceTexture is used, otherwise only the
                // SurfaceHolder, matching the view CameraPreView builds.
                if (SDKVersionUtils.hasLollipop()) {
                    if (surfaceTexture != null) {
                        camera.setPreviewTexture(surfaceTexture);
                    }
                } else {
                    if (surfaceHolder != null) {
                        camera.setPreviewDisplay(surfaceHolder);
                    }
                }
                // Registering this callback is what makes takePhoto work, since capture happens in
                // onPreviewFrame.
                camera.setPreviewCallback(this);
                camera.startPreview();
                isPreviewing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 释放相机资源
     */
    public void releaseCamera() {
        if (camera != null) {
            // Both callback kinds are cleared before stopping and releasing, so onPreviewFrame is
            // no longer invoked for this camera.
            camera.setPreviewCallbackWithBuffer(null);
            camera.setPreviewCallback(null);
            camera.stopPreview();
            isPreviewing = false;
            camera.release();
            // Nulling the field lets openCamera open a lens again.
            camera = null;
        }

    }

    /**
     * 切换相机
     */
    public void switchCamera() {
        // With one lens there is nothing to switch to, so the current camera keeps running.
        if (Camera.getNumberOfCameras() <= 1) {
            return;
        }
        releaseCamera();
        // Flipped only after release; openCamera still falls back to the remaining lens if the
        // requested one is missing.
        useFrontCamera = !useFrontCamera;
        try {
            openCamera();
            startPreview();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Only arms the capture; the photo comes from the next preview frame, so preview must be
     * running with this callback, and a second call before that frame replaces the first request.
     */
    public void takePhoto(String photoPath, CameraPreView.OnPhotoTakeListener photoTakeListener) {
        this.photoPath = photoPath;
        this.photoTakeListener = photoTakeListener;
    }
}
