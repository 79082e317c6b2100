/*
 * Runs the per-frame GPU effect chain on an OpenGL texture: beauty, then sticker, then filter.
 * Each stage draws into its own surface-sized texture and passes that texture on only when its
 * native call returns 0. Camera bytes supplied through setFrameData feed human-action detection,
 * which drives beauty and stickers. When beauty succeeds, the face data it produced replaces the
 * raw detection for the sticker stage. When buffer output is on or the frame is mirrored, each
 * stage also reads pixels into outputBuffer and, if output is enabled, forwards them through
 * HandlerUtils.
 */
package com.sensetime;

import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STStickerInputParams;
import com.sensetime.utils.Accelerometer;
import com.sensetime.utils.HandlerUtils;
import com.sensetime.utils.gl.GlUtil;
import com.sensetime.utils.gl.contract.IGetBufferCallback;
import com.sensetime.utils.log.LogHelper;

public class SenseTimeManagerForFilter extends BaseSenseTimeManager implements IGetBufferCallback {
    private static final int FRAME_INTERVAL = 100;
    private static final String LOG_TAG = "SenseTimeManager";

    /**
     * processFrame keeps this equal to the texture it hands to each stage. The filter stage's
     * texture-only path reads this field instead of its argument.
     */
    private int currentTextureId;
    // 水平翻转标志位
    private int mirrorMode = 1;
    private int frameWidth, frameHeight, surfaceWidth, surfaceHeight;
    private byte[] cachedBuffer, outputBuffer;
    private int[] beautyTextureIds, stickerTextureIds, filterTextureIds;
    /**
     * While true, detection is skipped and processFrame returns right after beauty.
     * updateSurfaceSize clears it.
     */
    private volatile boolean needsReset = false;

    public SenseTimeManagerForFilter(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceDestroyed2() {
        // Natives are released before the GL textures and buffers are dropped.
        super.onSurfaceDestroyed2();

        deleteTextures();

        if (cachedBuffer != null) {
            cachedBuffer = null;
        }

        synchronized (frameLock) {
            if (frameData != null) {
                // An empty array, unlike null, still fails the length > 0 check in
                // detectHumanAction, so no detection runs until new data arrives.
                frameData = new byte[0];
            }
        }

        if (outputBuffer != null) {
            outputBuffer = null;
        }
    }

    private STHumanAction detectHumanAction() {
        STHumanAction humanAction = null;
        if (humanActionReady && !needsReset && frameData != null && frameData.length > 0) {
            // 检验尺寸是否合适
            if (frameWidth * frameHeight * 4 > frameData.length) {
                return null;
            }

            humanAction = humanActionNative.humanActionDetect(frameData,
                    6,
                    triggerFlags,
                    getAccelerometerOrientation(),
                    frameWidth, frameHeight);
        }
        return humanAction;
    }

    private void updateSurfaceSize(int width, int height) {
        if (surfaceWidth != width || surfaceHeight != height || needsReset) {
            // For example, going from 1080x1920 to 720x1280 deletes all three textures, and
            // createTextures rebuilds them at 720x1280. A reset at the same size keeps them.
            if (surfaceWidth != width || surfaceHeight != height) {
                deleteTextures();
            }
            surfaceWidth = width;
            surfaceHeight = height;
            needsReset = false;
        }

        // Only missing textures are allocated; a size change deletes them so they are
        // recreated at the new size.
        createTextures();
    }

    private void deleteTextures() {
        if (beautyTextureIds != null) {
            // Each array holds a single id, and it is set to null so createTextures knows to
            // allocate it again.
            GLES20.glDeleteTextures(1, beautyTextureIds, 0);
            beautyTextureIds = null;
        }
        if (stickerTextureIds != null) {
            GLES20.glDeleteTextures(1, stickerTextureIds, 0);
            stickerTextureIds = null;
        }
        if (filterTextureIds != null) {
            GLES20.glDeleteTextures(1, filterTextureIds, 0);
            filterTextureIds = null;
        }
    }

    private void createTextures() {
        if (beautyTextureIds == null) {
            beautyTextureIds = new int[1];
            GlUtil.createTexture(surfaceWidth, surfaceHeight, beautyTextureIds, GLES20.GL_TEXTURE_2D);
        }

        if (stickerTextureIds == null) {
            stickerTextureIds = new int[1];
            GlUtil.createTexture(surfaceWidth, surfaceHeight, stickerTextureIds, GLES20.GL_TEXTURE_2D);
        }

        if (filterTextureIds == null) {
            filterTextureIds = new int[1];
            GlUtil.createTexture(surfaceWidth, surfaceHeight, filterTextureIds, GLES20.GL_TEXTURE_2D);
        }
    }

    private int getAccelerometerOrientation() {
        return Accelerometer.getDirection();
    }

    private int processBeauty(int textureId, int cameraWidth, int cameraHeight, int rotation, STHumanAction humanAction, boolean mirrored) {
        // Reset first, so with beauty disabled lastResult is not 0 and processFrame keeps the raw
        // detection for stickers.
        lastResult = DEFAULT_RESULT;
        //美颜开启时处理美颜
        if (beautyEnabled) {
            long startTime = System.currentTimeMillis();
            if (!outputBufferEnabled && !mirrored) {
                lastResult = beautifyNative.processTexture(textureId,                    //纹理输入
                        cameraWidth,                                           //图像宽度
                        cameraHeight,                                          //图像高度
                        rotation,                                              //方向
                        humanAction,                                              //人脸信息，活体贴纸用到
                        beautyTextureIds[0],                                    //目标纹理id，用于接收处理结果
                        this.humanAction);
            } else {
                // A new buffer sized frameWidth*frameHeight*4 is allocated on each call in this
                // path. It is sized from the camera frame, not the surface.
                outputBuffer = new byte[frameWidth * frameHeight * 4];
                lastResult = beautifyNative.processTextureAndOutputBuffer(textureId,                    //纹理输入
                        cameraWidth,                                           //图像宽度
                        cameraHeight,                                          //图像高度
                        rotation,                                              //方向
                        humanAction,                                              //人脸信息，活体贴纸用到
                        beautyTextureIds[0],                                    //目标纹理id，用于接收处理结果
                        outputBuffer,
                        3,
                        this.humanAction);
                if (outputBufferEnabled) {
                    HandlerUtils.sendBuffer(1, outputBuffer, frameWidth, frameHeight);
                }
            }

            // On failure the input texture passes through unchanged.
            if (lastResult == 0) {
                textureId = beautyTextureIds[0]; //接收美颜结果的纹理id
            }
        }
        return textureId;
    }

    private int processFilter(int textureId, int cameraWidth, int cameraHeight, boolean mirrored) {
        //滤镜style是否需要切换
        if (!TextUtils.isEmpty(pendingStyle)) {
            if (!pendingStyle.equals(currentStyle)) {
                currentStyle = pendingStyle;
                streamFilterNative.setStyle(currentStyle);
            }
            if (currentIntensity != targetIntensity) {
                currentIntensity = targetIntensity;
                streamFilterNative.setParam(0, currentIntensity);
            }
        }
        //滤镜开启时处理滤镜
        if (styleEnabled) {
            long startTime = System.currentTimeMillis();
            if (!outputBufferEnabled && !mirrored) {
                // This path uses the currentTextureId field and the surface size, while the buffer
                // path below uses the textureId and size arguments.
                lastResult = streamFilterNative.processTexture(currentTextureId,              //输入纹理
                        surfaceWidth,                   //输入图像宽度
                        surfaceHeight,                  //输入图像高度
                        filterTextureIds[0]);
            } else {
                outputBuffer = new byte[frameWidth * frameHeight * 4];
                lastResult = streamFilterNative.processTextureAndOutputBuffer(textureId,              //输入纹理
                        cameraWidth,                   //输入图像宽度
                        cameraHeight,                  //输入图像高度
                        filterTextureIds[0],
                        outputBuffer,
                        3);
                if (outputBufferEnabled) {
                    HandlerUtils.sendBuffer(3, outputBuffer, frameWidth, frameHeight);
                }
                LogHelper.debug(TAG, "mOutputBuffer:" + (outputBuffer == null ? "null" : String.valueOf(outputBuffer.length)));
            }

            if (lastResult == 0) {
                textureId = filterTextureIds[0]; //接收滤镜结果的纹理id
            }
        }
        return textureId;
    }

    private int processSticker(int textureId, int cameraWidth, int cameraHeight, int rotation, STHumanAction humanAction, boolean mirrored) {
        lastResult = DEFAULT_RESULT;
        //贴纸开启时处理贴纸
        if (stickerEnabled && !stickerChanging) {
            long startTime = System.currentTimeMillis();
            // A snapshot is taken so the request can be cleared after the call without losing a
            // different mode set meanwhile.
            int localStickerMode = pendingStickerMode;
            STStickerInputParams inputParams = new STStickerInputParams(new float[]{0, 0, 0, 1}, mirrorMode == 1, localStickerMode);
            if (!outputBufferEnabled && !mirrored) {
                lastResult = stickerNative.processTexture(textureId, humanAction, rotation, 2, cameraWidth, cameraHeight, false, inputParams, stickerTextureIds[0]);
            } else {
                outputBuffer = new byte[frameWidth * frameHeight * 4];
                lastResult = stickerNative.processTextureAndOutputBuffer(textureId, humanAction, rotation, 2, cameraWidth, cameraHeight, false, inputParams, stickerTextureIds[0], 6, outputBuffer);
                if (outputBufferEnabled) {
                    HandlerUtils.sendBuffer(2, outputBuffer, frameWidth, frameHeight);
                }
            }

            // The field is cleared only if it still equals the snapshot. A mid-call request for
            // the same value is therefore consumed as well.
            if (localStickerMode == pendingStickerMode) {
                pendingStickerMode = 0;
            }

            if (lastResult == 0) {
                textureId = stickerTextureIds[0]; //接收贴纸结果的纹理id
            }
        }
        return textureId;
    }

    // 图片、滤镜反馈出口
    @Override
    public void onGetBuffer(byte[] buffer) {

        // Only when the filter is off is the incoming buffer copied into the last stage's
        // outputBuffer. It must not be longer than outputBuffer, or arraycopy throws.
        if (!styleEnabled && buffer != null) {
            if (outputBuffer != null) {
                System.arraycopy(buffer, 0, outputBuffer, 0, buffer.length);
            }
        }
    }

    // 依次处理美颜、贴纸和滤镜，返回结果纹理id
    public int processFrame(int textureId, int width, int height) {
        // Sizing runs before the zero check, so textures match the surface even for skipped
        // frames.
        updateSurfaceSize(width, height);
        currentTextureId = textureId;

        // Texture id 0 is returned unchanged, and no stage runs.
        if (textureId == 0) {
            return textureId;
        }

        if (beautyEnabled || stickerEnabled || extraEnabled) {
            STHumanAction detectedAction = detectHumanAction();
            if (detectedAction == null) {
                LogHelper.debug(LOG_TAG, "checkHumanActionDetect() humanAction == null");
            }

            // Detection results may be null. They are still passed to beauty.
            currentTextureId = processBeauty(currentTextureId, surfaceWidth, surfaceHeight, getAccelerometerOrientation(), detectedAction, mirrorFlag);

            //美颜成功时使用美颜输出的人脸信息
            STHumanAction stickerAction = (lastResult == 0) ? this.humanAction : detectedAction;

            // A reset requested during beauty stops the frame before stickers and filter run.
            if (needsReset) {
                return currentTextureId;
            }
            currentTextureId = processSticker(currentTextureId, surfaceWidth, surfaceHeight, getAccelerometerOrientation(), stickerAction, mirrorFlag);
        }
        // The filter stage always runs, whether or not beauty or stickers are enabled.
        currentTextureId = processFilter(currentTextureId, surfaceWidth, surfaceHeight, mirrorFlag);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return currentTextureId;
    }

    public void setFrameData(byte[] data, int width, int height) {
        // The fields are set without frameLock, and width and height must describe data for the
        // size check in detectHumanAction to hold.
        frameWidth = width;
        frameHeight = height;
        frameData = data;
    }
}
