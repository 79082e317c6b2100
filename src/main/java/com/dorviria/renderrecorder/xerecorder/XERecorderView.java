/*
 * A transparent TextureView that hosts an XEPreviewRecorder and drives it from the view's surface
 * life cycle. Callers set output path, preview size and video bitrate through chained setters
 * before the surface appears; when it does, the recorder is configured with them and given the
 * surface. Render events run from the renderer through the recorder into this view, which may grab
 * one frame to a file and then forwards each event to an optional caller callback. Touch events go
 * to the engine window.
 */
package com.dorviria.renderrecorder.xerecorder;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dorviria.KeepPublicMemberInterface;
import com.dorviria.renderrecorder.media.utils.CaptureImgUtil;
import com.dorviria.renderrecorder.xerecorder.renderer.RecorderPreviewRender;
import com.dorviria.widget.MTextureView;
import com.dorviria.xeengine.XE3DEngine;
import com.dorviria.xeengine.event.ITouchEventHandler;

@KeepPublicMemberInterface
public class XERecorderView extends MTextureView implements RecorderPreviewRender.RenderCallback {
    XEPreviewRecorder previewRecorder;
    private Point previewSize;
    private String outputPath;
    private int videoBitrate;
    private RecorderPreviewRender.RenderCallback renderCallback;
    private static final int AUDIO_BITRATE = 64000;
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL_COUNT = 2;
    private static final String TAG = "XERecorderView...";
    /**
     * Passed as the last configure argument, which the recorder interface names audioBufferSize.
     */
    private static final int MAX_INPUT_SIZE = 5242880;
    private OnFrameCapturedCallback frameCallback;
    private String pendingPath;
    private boolean capturePending = false;

    public XERecorderView(Context context) {
        this(context, null);
    }

    public void setRenderCallback(RecorderPreviewRender.RenderCallback callback) {
        this.renderCallback = callback;
    }

    @Override
    public void onRender() {
        // The flag is cleared before capture starts, so each request yields one capture; the image
        // uses previewSize as width and height and is written asynchronously to pendingPath.
        if (capturePending) {
            capturePending = false;
            CaptureImgUtil.captureAsync(pendingPath, previewSize.x, previewSize.y, new CaptureImgUtil.OnCapturedListenener() {
                @Override
                public void onCaptured (String path) {
                    if (frameCallback != null) {
                        frameCallback.onFrameCaptured(path);
                    }
                }
            });
        }
        if (renderCallback != null) {
            renderCallback.onRender();
        }
    }

    public XERecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOpaque(false);
        previewRecorder = new XEPreviewRecorder(getContext());
    }

    /**
     * Only one request is held: a second call before the next frame replaces the path and callback
     * of the first.
     */
    public void requestFrameCapture(String path, OnFrameCapturedCallback callback) {
        pendingPath = path;
        frameCallback = callback;
        capturePending = true;
    }

    public XERecorderView setOutputPath(String outputPath) {
        this.outputPath = outputPath;
        return this;
    }

    public void loadScene(String sceneXML) {
        previewRecorder.loadScene(sceneXML);
    }

    public XERecorderView setVideoBitrate(int bitrate) {
        this.videoBitrate = bitrate;
        return this;
    }

    public XE3DEngine getEngine() {
        return previewRecorder.getEngine();
    }

    @Override
    protected ITouchEventHandler getEventHandler() {
        return previewRecorder.getEngine().getWindow();
    }

    public XERecorderView setPreviewSize(int width, int height) {
        previewSize = new Point(width, height);
        return this;
    }

    public void startRecording(String sceneXML, RecorderPreviewRender.OnRecorderStartedCallback callback) {
        // Recording goes to the outputPath set earlier; an empty or null path raises
        // IllegalArgumentException.
        if (!TextUtils.isEmpty(outputPath)) {
            previewRecorder.startRecording(outputPath, callback);
        }
        else {
            throw new IllegalArgumentException("you should specify output file path first");
        }
    }

    public void setMusicPath(String musicPath) {
        // Also guarded by outputPath, so setOutputPath must come before setMusicPath.
        if (!TextUtils.isEmpty(outputPath)) {
            previewRecorder.setMusicPath(musicPath);
        } else {
            throw new IllegalArgumentException("you should specify output file path first");
        }
    }

    public void setOnRecorderStoppedCallback(RecorderPreviewRender.OnRecorderStoppedCallback callback) {
        previewRecorder.setOnRecorderStoppedCallback(callback);
    }

    public String getOutputPath() {
        return previewRecorder.getOutputPath();
    }

    @Override
    public void onDestroyed() {
        if (renderCallback != null) {
            renderCallback.onDestroyed();
        }
    }

    @Override
    public void onPrepared() {
        if (renderCallback != null) {
            renderCallback.onPrepared();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
        // outputPath is what is passed as the library path here, and previewSize and videoBitrate
        // must already be set; the bitrate fills both the bitrate and maxBps slots.
        previewRecorder.setLibraryPath(outputPath);
        previewRecorder.configure(
                previewSize,
                videoBitrate,
                SAMPLE_RATE,
                AUDIO_BITRATE,
                videoBitrate,
                MAX_INPUT_SIZE
        );
        // The callback goes in before the surface, so the renderer already has its callback when
        // it receives the surface.
        previewRecorder.setRenderCallback(this);
        previewRecorder.setSurfaceTexture(surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Preview stops before the superclass handles the destroyed surface.
        previewRecorder.stopPreview();
        return super.onSurfaceTextureDestroyed(surface);
    }

    @KeepPublicMemberInterface
    public interface OnFrameCapturedCallback {
        void onFrameCaptured(String path);
    }
}
