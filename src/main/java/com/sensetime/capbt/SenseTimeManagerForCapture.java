/*
 * Runs a per-frame pipeline over a GL camera texture and its matching NV21 frame. drawFrame stores
 * the frame and its size and makes sure three output textures exist. When beauty, sticker or face
 * attributes are on, it detects faces and runs the texture through beautify, then sticker. The
 * style filter runs last in every case. Each stage hands on its own output texture only when its
 * native call returns 0; otherwise the incoming texture passes through, so a failing stage is
 * skipped instead of ending the chain. onSurfaceDestroyed2 deletes the textures and destroys the
 * native handles, and needs a current GL context.
 */
package com.sensetime.capbt;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import com.sensetime.BaseSenseTimeManager;
import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STStickerInputParams;
import com.sensetime.utils.Accelerometer;
import com.sensetime.utils.AppLogger;
import com.sensetime.utils.HandlerUtils;
import com.sensetime.utils.gl.GlUtil;
import com.sensetime.utils.gl.contract.IGetBufferCallback;

public class SenseTimeManagerForCapture extends BaseSenseTimeManager implements IGetBufferCallback {

	private static final int MAX_FRAME_COUNT = 100;
	private static final String LOG_TAG = "SenseTimeManager";
	/**
	 * Volatile because it is read and cleared across threads. When true, detection is skipped, the
	 * next updateTextureSize takes its reset branch and clears it, and drawFrame stops after
	 * beautify.
	 */
	private volatile boolean cameraChanging = false;

	//input
	private byte[] nv21Buffer;
	/**
	 * Frame size in pixels, set on every drawFrame. The NV21 size is width*height*3/2, so a
	 * 1280x720 frame needs 1382400 bytes.
	 */
	private int imageWidth;
	private int imageHeight;
	/**
	 * Camera rotation in degrees; only 90 and 270 change getHumanActionOrientation.
	 */
	private int rotation;
	private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

	/**
	 * Size the output textures were made for; updateTextureSize compares each new frame size
	 * against it.
	 */
	private int texWidth;
	private int texHeight;

	/**
	 * Each array holds one GL texture name, and null means not yet created. createTextures fills
	 * only the null slots, and onSurfaceDestroyed2 deletes the textures and sets them back to
	 * null.
	 */
	private int[] beautifyTexture;
	private int[] stickerTexture;
	private int[] filterTexture;

	/**
	 * RGBA output at 4 bytes per pixel, allocated anew by each stage that runs while
	 * outputBufferEnabled is set.
	 */
	private byte[] outputBuffer;

	public SenseTimeManagerForCapture(Context context) {
		super(context);
	}


	/**
	 * 进行人脸检测，并拿到检测结果
	 *
	 * @return 人脸信息
	 */
	private STHumanAction detectHumanAction() {
		Log.i(LOG_TAG, "checkHumanActionDetect() isCreateHumanActionHandleSucceeded:" + humanActionReady);
		STHumanAction humanAction = null;
		if (humanActionReady) {
			// An empty frameData, as left by onSurfaceDestroyed2, also skips detection, and null
			// is returned.
			if (cameraChanging
					|| (frameData == null || frameData.length <= 0)) {
				Log.i(LOG_TAG, "checkHumanActionDetect() | mCameraChanging || mImageData == null || mImageData.length != mImageHeight * mImageWidth * 3 / 2");
			} else {

				Log.d(LOG_TAG, "@@@ data:" + frameData.length + " | width:" + imageWidth + " | height:" + imageHeight + " | rotation:" + rotation);

				// Copying under frameLock keeps onSurfaceDestroyed2 from swapping frameData out
				// during the copy.
				synchronized (frameLock) {
					// The buffer is reallocated only when the expected NV21 size changes, so
					// frames of the same size reuse it.
					if (nv21Buffer == null || nv21Buffer.length != imageHeight * imageWidth * 3 / 2) {
						nv21Buffer = new byte[imageHeight * imageWidth * 3 / 2];
					}
					// When frameData is longer than the buffer the copy is skipped, and detection
					// runs on whatever the buffer already holds.
					if ((frameData != null) && nv21Buffer.length >= frameData.length) {
						System.arraycopy(frameData, 0, nv21Buffer, 0, frameData.length);
					}
				}

				if (imageHeight * imageWidth * 3 / 2 > nv21Buffer.length) {
					Log.i(LOG_TAG, "checkHumanActionDetect() | mImageHeight * mImageWidth * 3 / 2 > mNv21ImageData.length");
					return null;
				}

				// 记录人脸检测开始时间戳

				long date = System.currentTimeMillis();

				Log.d(LOG_TAG, "humanActionDetect() mImageHeight:" + imageHeight + " | mImageWidth:" + imageWidth);
				STHumanAction detectedHumanAction = humanActionNative.humanActionDetect(nv21Buffer, 3, triggerFlags,
						getHumanActionOrientation(), imageHeight, imageWidth);

				// Rotates and mirrors the raw result using the camera facing and the current
				// accelerometer direction.
				humanAction = STHumanAction.humanActionRotateAndMirror(detectedHumanAction, imageWidth, imageHeight, cameraFacing, 0,
						Accelerometer.getDirection());

				if (humanAction != null) {
					AppLogger.getInstance().e(SenseTimeManagerForCapture.class, "human action, face count : " + humanAction.headCount);
				} else {
					AppLogger.getInstance().e(SenseTimeManagerForCapture.class, "human action is null.");
				}
				AppLogger.getInstance().e(SenseTimeManagerForCapture.class, "human action cost time: " + (System.currentTimeMillis() - date));
			}

		}
		return humanAction;
	}

	/**
	 * 针对纹理ID、图片大小等发生变化时
	 *
	 * @param textureWidth
	 * @param textureHeight
	 */
	private void updateTextureSize(int textureWidth, int textureHeight) {
		AppLogger.getInstance().e(SenseTimeManagerForCapture.class, "SenseTimeManager texWidth:" + textureWidth + " | texHeight:" + textureHeight);
		// A size or camera change stores the new size and clears cameraChanging. createTextures is
		// still called on every frame, but it only creates textures that are missing.
		if (texWidth != textureWidth || texHeight != textureHeight
				|| cameraChanging) {
			releaseTextures();

			texWidth = textureWidth;
			texHeight = textureHeight;

			cameraChanging = false;

		}
		createTextures();
	}

	/**
	 * 创造纹理
	 */
	private void createTextures() {
		if (beautifyTexture == null) {
			beautifyTexture = new int[1];
			GlUtil.createTexture(texWidth, texHeight, beautifyTexture, GLES20.GL_TEXTURE_2D);
		}
		if (stickerTexture == null) {
			stickerTexture = new int[1];
			GlUtil.createTexture(texWidth, texHeight, stickerTexture, GLES20.GL_TEXTURE_2D);
		}
		if (filterTexture == null) {
			filterTexture = new int[1];
			GlUtil.createTexture(texWidth, texHeight, filterTexture, GLES20.GL_TEXTURE_2D);
		}

	}

	private void destroyNatives() {
		synchronized (humanActionLock) {
			humanActionReady = false;
			humanActionNative.destroyInstance();
		}
		faceAttributeNative.destroyInstance();
		objectTrackNative.destroyInstance();
		animalNative.destroyInstance();
		avatarNative.destroyInstance();
	}

	private void destroyBeautify() {
		beautifyNative.destroyBeautify();
	}

	private void destroyFilter() {
		streamFilterNative.destroyInstance();
	}

	private void destroySticker() {
		stickerNative.destroyInstance();
	}

	private int getCurrentOrientation() {
		int dir = Accelerometer.getDirection();
		// Shifts the direction down by one with wrap-around: 1 gives 0, 2 gives 1, 3 gives 2, and
		// 0 gives 0^3 = 3.
		int rotated = dir - 1;
		return rotated < 0 ? dir ^ 3 : rotated;
	}

	private int getHumanActionOrientation() {
		int dir = Accelerometer.getDirection();
		boolean isFrontCam = (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT);

		// 后置摄像头时0与180方向互换
		if (!isFrontCam && dir == 0)
			dir = 2;
		else if (!isFrontCam && dir == 2)
			dir = 0;

		// XOR with 2 turns the direction by two steps. Example: front camera, rotation 90, dir 0
		// becomes 2, while dir 1 stays 1. Back camera, rotation 90, dir 0 is first swapped to 2
		// and then flipped back to 0.
		if ((rotation == 270 && (dir & 0x1) == 1)
				|| (rotation == 90 && (dir & 0x1) == 0)) {
			dir = dir ^ 0x2;
		}
		return dir;
	}

	private int applyBeautify(int srcTex, int srcTexWidth, int srcTexHeight,
							  int orientation, STHumanAction humanAction) {
		// 美颜
		lastResult = 1000;
		if (beautyEnabled) {
			long costTime = System.currentTimeMillis();
			if (outputBufferEnabled) {
				outputBuffer = new byte[imageWidth * imageHeight * 4];

				// The buffer takes imageWidth*imageHeight*4 bytes (3686400 for 1280x720).
				// this.humanAction is passed in, and drawFrame adopts it for the sticker stage
				// after a 0 result.
				lastResult = beautifyNative.processTextureAndOutputBuffer(srcTex, srcTexWidth, srcTexHeight,
						orientation, humanAction, beautifyTexture[0], outputBuffer,
						3, this.humanAction);
				HandlerUtils.sendBuffer(1, outputBuffer, imageWidth, imageHeight);

			} else {
				Log.d(LOG_TAG, "onBeautifyProcessTexture | texId : " + srcTex + " | texWidth : " + srcTexWidth + " | texHeight : " + srcTexHeight);
				Log.d(LOG_TAG, "onBeautifyProcessTexture | orientation : " + orientation);
				lastResult = beautifyNative.processTexture(srcTex,
						srcTexWidth, srcTexHeight,
						orientation, humanAction,
						beautifyTexture[0], this.humanAction);
			}

			Log.i(LOG_TAG, "beautify result:" + lastResult + " | cost time: " + (System.currentTimeMillis() - costTime));
			if (lastResult == 0) {
				srcTex = beautifyTexture[0];
			}
		}

		return srcTex;
	}

	private int applyFilter(int srcTex, int srcTexWidth, int srcTexHeight) {
		// Style and intensity go to the native filter only when a non-empty pending style exists
		// and the value differs, so unchanged frames send nothing.
		if (!TextUtils.isEmpty(pendingStyle)) {
			// 设置风格
			if (!pendingStyle.equals(currentStyle)) {
				currentStyle = pendingStyle;
				streamFilterNative.setStyle(currentStyle);
			}

			// 设置强度
			if (currentIntensity != targetIntensity) {
				currentIntensity = targetIntensity;
				streamFilterNative.setParam(0, currentIntensity);
			}
		}

		// 滤镜处理
		if (styleEnabled) {
			long costTime = System.currentTimeMillis();
			if (outputBufferEnabled) {
				outputBuffer = new byte[imageWidth * imageHeight * 4];

				lastResult = streamFilterNative.processTextureAndOutputBuffer(srcTex,
						srcTexWidth, srcTexHeight,
						filterTexture[0], outputBuffer,
						3);
				HandlerUtils.sendBuffer(3, outputBuffer, imageWidth, imageHeight);
				Log.i(LOG_TAG, "mOutputBuffer:" + (outputBuffer == null ? "null" : String.valueOf(outputBuffer.length)));
			} else {
				// Uses the stored texture size; drawFrame passes those same fields as srcTexWidth
				// and srcTexHeight, so the two agree.
				lastResult = streamFilterNative.processTexture(srcTex,
						this.texWidth, this.texHeight,
						filterTexture[0]);
			}

			Log.i(LOG_TAG, "filter result:" + lastResult + " | cost time: " + (System.currentTimeMillis() - costTime));

			if (lastResult == 0) {
				srcTex = filterTexture[0];
			}
		}

		return srcTex;
	}

	private int applySticker(int srcTex, int srcTexWidth, int srcTexHeight,
							 int orientation, STHumanAction humanAction) {
		lastResult = 1000;
		// The whole stage is skipped while stickerChanging is set, and the texture passes through
		// unchanged.
		if (stickerEnabled && !stickerChanging) {
			long costTime = System.currentTimeMillis();
			// The pending event is read once so that a single value is both sent and later
			// compared.
			int curEvent = pendingStickerMode;
			Log.d(LOG_TAG, "sticker, event : " + pendingStickerMode);
			STStickerInputParams inputParams = new STStickerInputParams(new float[]{0, 0, 0, 1.0f},
					cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT, curEvent);
			Log.d(LOG_TAG, "sticker, input event : " + inputParams);
			if (outputBufferEnabled) {
				outputBuffer = new byte[imageWidth * imageHeight * 4];

				lastResult = stickerNative.processTextureAndOutputBuffer(srcTex,
						humanAction,
						orientation, 0, srcTexWidth, srcTexHeight, false,
						inputParams, stickerTexture[0],
						6, outputBuffer);
				HandlerUtils.sendBuffer(2, outputBuffer, imageWidth, imageHeight);
				Log.d(LOG_TAG, "sticker, processTextureAndOutputBuffer : " + lastResult);
			} else {
				lastResult = stickerNative.processTexture(srcTex,
						humanAction,
						orientation, 0, srcTexWidth, srcTexHeight, false,
						inputParams, stickerTexture[0]);
				Log.d(LOG_TAG, "sticker, processTexture : " + lastResult);
			}
			// The pending mode is cleared only if no new event arrived during processing, so an
			// event set in the meantime survives to the next frame.
			if (curEvent == pendingStickerMode) {
				pendingStickerMode = 0;
			}

			if (lastResult == 0) {
				srcTex = stickerTexture[0];
			}

			Log.i(LOG_TAG, "sticker result:" + lastResult + " | cost time: " + (System.currentTimeMillis() - costTime));
		}

		return srcTex;
	}

	private void releaseTextures() {
	}

	@Override
	public void onSurfaceDestroyed2() {
		Log.i(LOG_TAG, "onSurfaceDestroyed()");


		releaseTextures();

		// Detection state is reset before the native handles are destroyed.
		humanActionNative.reset();
		destroyBeautify();
		destroySticker();
		destroyFilter();
		destroyNatives();

		if (beautifyTexture != null) {
			GLES20.glDeleteTextures(1, beautifyTexture, 0);
			beautifyTexture = null;
		}
		if (stickerTexture != null) {
			GLES20.glDeleteTextures(1, stickerTexture, 0);
			stickerTexture = null;
		}
		if (filterTexture != null) {
			GLES20.glDeleteTextures(1, filterTexture, 0);
			filterTexture = null;
		}

		if (nv21Buffer != null) {
			nv21Buffer = null;
		}

		// frameData becomes an empty array rather than null under the lock, so detectHumanAction
		// skips detection until a new frame arrives.
		synchronized (frameLock) {
			if (frameData != null) {
				frameData = new byte[0];
			}
		}

		if (outputBuffer != null) {
			outputBuffer = null;
		}
	}

	/**
	 * frameData is assigned here without frameLock; detectHumanAction copies it under the lock.
	 */
	public int drawFrame(int textureId, byte[] imageData, int w, int h, int rotation) {
        frameData = imageData;

		imageWidth = w;
		imageHeight = h;
		this.rotation = rotation;

		// The output textures are sized from the frame dimensions w and h, not from the input
		// texture.
		updateTextureSize(w, h);

        STHumanAction humanAction;

		int texId = textureId;
        // Face detection runs only for features that use faces; the filter at the end runs either
        // way.
        if (beautyEnabled || stickerEnabled || faceAttributeEnabled) {
            /**
             * 用sdk进行人脸检测
             */
            humanAction = detectHumanAction();

            if (humanAction == null) {
                Log.i(LOG_TAG, "checkHumanActionDetect() humanAction == null");
            }

            /*
             * 渲染前的准备工作
             */
            Log.d(LOG_TAG, "flashDrawFrame() getCurrentOrientation():" + getCurrentOrientation());

            texId = applyBeautify(textureId, texWidth, texHeight, getCurrentOrientation(), humanAction);
            // At this point lastResult comes from beautify, so a successful beautify replaces the
            // detected faces with its adjusted result.
            if (lastResult == 0) {
                humanAction = this.humanAction;
            }
            // While the camera is changing, the beautified texture is returned without the sticker
            // or filter stages.
            if (cameraChanging) {
                return texId;
            }

            texId = applySticker(texId, texWidth, texHeight, getCurrentOrientation(), humanAction);
        }
        texId = applyFilter(texId, texWidth, texHeight);
        // Depth testing is switched off before the texture is handed back for drawing.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        return texId;
    }

    @Override
    public void onGetBuffer(byte[] bytes) {
        // The copy happens only while the filter is off and a buffer exists. If bytes is longer
        // than outputBuffer, arraycopy throws IndexOutOfBoundsException.
        if (!styleEnabled && bytes != null && outputBuffer != null) {
            System.arraycopy(bytes, 0, outputBuffer, 0, bytes.length);
        }
    }
}
