/*
 * A FrameLayout that records content drawn by a caller-supplied GL renderer. setupPreview adds an
 * MTextureView. When that view's surface appears, its SurfaceTexture and size are stored and an
 * OriginGLTextureView driven by the renderer is added on top. When the GL view's own surface
 * appears, startRecord wraps it in an ITextureProvider and builds a SurfaceRecorder.
 * Frame-available callbacks release a semaphore that the provider waits on. The renderer, output
 * size and output path need setting before the steps that read them, and the recording methods
 * need startRecord to have run.
 */
package com.dorviria.renderrecorder.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorviria.KeepInterface;
import com.dorviria.KeepPublicMemberInterface;
import com.dorviria.renderrecorder.interfaces.ITextureProvider;
import com.dorviria.renderrecorder.interfaces.RecordFinishCallBack;
import com.dorviria.renderrecorder.media.listener.RecordImageCaptureListener;
import com.dorviria.renderrecorder.media.listener.RecordTextureListener;
import com.dorviria.renderrecorder.media.record.SurfaceRecorder;
import com.dorviria.renderrecorder.media.store.IHardStore;
import com.dorviria.test.Logger;
import com.dorviria.widget.MTextureView;
import com.dorviria.xeengine.event.ITouchEventHandler;
import com.dorviria.xeview.GLTextureView;

import java.io.File;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Description: 录制视频 texture view
 */
@KeepPublicMemberInterface
public class RecordTextureView extends FrameLayout implements TextureView.SurfaceTextureListener, RecordTextureListener {
    private MTextureView textureView;
    private OriginGLTextureView originView;

    private String outputPath;
    private String currentFilePath;
    private SurfaceRecorder recorder; // 音视频录制类

    private boolean land; // 是否是横屏

    private boolean needDenoise; // 是否使用实时降噪

    private Point outputSize; // 录制的视频的大小（宽高）

    public Point getOutputSize() {
        return outputSize;
    }

    private Point previewSize; // view的大小

    private GLTextureView.Renderer renderer;

    private SurfaceTexture surfaceTexture;

    /**
     * Created in the provider's open(). Draining before each release keeps it at one permit at
     * most.
     */
    private Semaphore frameSemaphore;

    private ITextureProvider textureProvider;

    /**
     * Stays -1 until the first getTimestamp call, which fixes the origin used for recordDuring.
     */
    private long recordStartTime = -1;

    /**
     * Milliseconds from recordStartTime to the latest getTimestamp call; a start of 1000 and a now
     * of 4500 give 3500.
     */
    private long recordDuring = 0;

    private ITouchEventHandler touchHandler; // 触摸到视频回调

    private void addTextureView() {
        // Removes earlier children, so calling setupPreview again replaces the views instead of
        // stacking them.
        clearViews();
        textureView = new MTextureView(getContext()) {
            @Override
            protected ITouchEventHandler getEventHandler() {
                // Read at call time, so a touchHandler set after the view is created still takes
                // effect.
                return RecordTextureView.this.touchHandler;
            }
        };
        if(outputSize != null) {
            textureView.setOutoutSize(outputSize);
        }
        LayoutParams vlp3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textureView.setLayoutParams(vlp3);
        textureView.setOpaque(false);
        // This class receives the surface callbacks; onSurfaceTextureAvailable then adds the GL
        // view.
        textureView.setSurfaceTextureListener(this);
        setBackgroundColor(Color.TRANSPARENT);
        addView(textureView);
    }

    /**
     * 添加真实的GLES渲染view
     */
    private void addGLTextureView() {
        originView = new OriginGLTextureView(getContext());
        originView.setEGLContextClientVersion(2);
        // RGBA at 8 bits per channel, a 16-bit depth buffer and no stencil.
        originView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        originView.setOpaque(false);
        originView.setRenderer(renderer);
        originView.setRecordTextureListener(this);
        // With outputSize 720x1280 the GL view is laid out at 720x1280 pixels; otherwise it fills
        // the parent. The size is read only here, at creation.
        LayoutParams vlp1 = new LayoutParams(outputSize != null ? outputSize.x : ViewGroup.LayoutParams.MATCH_PARENT,
                outputSize != null ? outputSize.y : ViewGroup.LayoutParams.MATCH_PARENT);
        originView.setLayoutParams(vlp1);
        addView(originView);
    }


    @KeepInterface
    public RecordTextureView(Context context) {
        super(context);
        initView();
    }

    @KeepInterface
    public RecordTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Does nothing; the argument is ignored.
     */
    @Deprecated
    public void setSharedContext(EGLContext sharedContext) {
    }

    /**
     * 暂停录制
     */
    public void pauseRecording() {
        if(recorder != null) {
            // Only calls stopShower; the recording itself is not stopped.
            recorder.stopShower();
        }
    }

    /**
     * 停止录制
     * @return 返回视频保存的路径
     */
    public String stopRecording() {
        // recorder is assigned only in startRecord, so this needs the GL surface to have appeared
        // first. Returns "" when nothing is recording.
        if(recorder.isRecording()) {
            recorder.stopRecording();
            return currentFilePath;
        }
        return "";
    }


    public void finishRecording(final RecordFinishCallBack callback) {
        if(recorder.isRecording()) {
            recorder.stopRecordingWithCallback(new IHardStore.MuxCallBack() {
                @Override
                public void onMuxComplete() {
                    // Delivers the path only after muxing completes; when not recording, "" is
                    // delivered at once instead.
                    callback.onFinish(currentFilePath);
                }
            });
        } else {
            callback.onFinish("");
        }
    }

    @Override
    public void startRecord(final SurfaceTexture surface, final int width, final int height) {
        textureProvider = new ITextureProvider() {
            @Override
            public long getTimestamp() {
                // Returns wall-clock milliseconds, not the elapsed time; the first call also sets
                // the start time.
                long now = System.currentTimeMillis();
                if(recordStartTime < 0) {
                    recordStartTime = now;
                }
                recordDuring = now - recordStartTime;
                return now;
            }

            @Override
            public boolean isReady() {
                // Reports the land flag set through setLand.
                return land;
            }

            @Override
            public void close() {
                // Leaves exactly one permit, so a thread blocked in isAvailable wakes up.
                frameSemaphore.drainPermits();
                frameSemaphore.release();
            }

            @Override
            public boolean isAvailable() {
                try {
                    // Blocks until a new frame or close() releases a permit; an interrupt is
                    // logged and ends the wait.
                    frameSemaphore.acquire();
                } catch (InterruptedException e) {
                    Logger.e(e);
                }
                return false;
            }

            @Override
            public SurfaceTexture open() {
                // The frame listener and close() use this semaphore, so open must run before any
                // frame arrives or close is called.
                frameSemaphore = new Semaphore(0);
                surface.setOnFrameAvailableListener(frameAvailableListener);
                return surface;
            }

            @Override
            public Point getPreviewSize() {
                // Falls back to the GL surface size passed to startRecord.
                return previewSize == null ? new Point(width, height) : previewSize;
            }

            @Override
            public Point getEncodeSize() {
                return outputSize == null ? new Point(width, height) : outputSize;
            }
        };
        recorder = new SurfaceRecorder(textureProvider);
        // previewSize is set in onSurfaceTextureAvailable before the GL view exists, so it is
        // non-null by the time this runs.
        recorder.setPreviewSize(previewSize.x, previewSize.y);
        // Passes the outer preview's SurfaceTexture, while the provider supplies the GL view's
        // surface.
        recorder.setSurface(surfaceTexture);
        // Audio follows needDenoise; setNeedDenoise forwards later changes.
        recorder.setAudioEnabled(needDenoise);
        recorder.stopProcessing();
    }

    @Override
    public void releaseTexture(final SurfaceTexture surface) {
        if(surface != null) {
            surface.release();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        // Stored before the GL view is added, because startRecord reads both values.
        surfaceTexture = surface;
        previewSize = new Point(width, height);
        addGLTextureView();
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
        // Returning false tells TextureView not to release this SurfaceTexture itself.
        return false;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
    }

    @Override
    public final void onSurfaceTextureUpdated(final SurfaceTexture surface) {
    }

    private SurfaceTexture.OnFrameAvailableListener frameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
            frameToggle = !frameToggle;
            // If three frames arrive before the consumer wakes, only one permit remains and the
            // consumer runs once.
            frameSemaphore.drainPermits();
            frameSemaphore.release();
        }
    };
    boolean frameToggle;

    public void captureImage(String path, RecordImageCaptureListener listener) {
        if(recorder != null) {
            // Ignored until startRecord has created the recorder.
            recorder.takeSnapshot(path, listener);
        }
    }

    public void pauseCapture() {
        if(recorder != null) {
            recorder.stopShower();
        }
    }

    /**
     * 开关预览操作
     */
    public void setViewsEnabled(boolean enable) {
        if(originView != null) {
            originView.setEnabled(enable);
        }
        if(textureView != null) {
            textureView.setEnabled(enable);
        }
    }

    public void setGLRender(GLTextureView.Renderer renderer) {
        this.renderer = renderer;
    }

    public void setLand(boolean land) {
        this.land = land;
    }


    public void setNeedDenoise(boolean needDenoise) {
        this.needDenoise = needDenoise;
        if(recorder != null) {
            recorder.setAudioEnabled(needDenoise);
        }
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    public void setOutputSize(Point outputSize) {
        this.outputSize = outputSize;
        if(textureView != null) {
            // Only the texture view picks up a later size; an existing GL view keeps the size it
            // was created with.
            textureView.setOutoutSize(outputSize);
        }
    }

    @KeepInterface
    public void setTouchEnable(boolean enable) {
        // Applies to this layout and to whichever child views exist.
        setEnabled(enable);
        if(textureView != null) {
            textureView.setTouchModeEnable(enable);
        }
        setViewsEnabled(enable);
        setFocusableInTouchMode(enable);
        if(originView != null) {
            originView.setFocusableInTouchMode(enable);
        }
        if(textureView != null) {
            textureView.setFocusableInTouchMode(enable);
        }
    }

    public void setTouchHandler(ITouchEventHandler touchHandler) {
        this.touchHandler = touchHandler;
    }


    /**
     * 建立录制的surface
     */
    public void setupPreview() {
        addTextureView();
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    public void release() {
        if(originView != null) {
            // Children are removed only when originView exists. The recorder's own release is
            // delegated at the end.
            removeAllViews();
            originView.destroyDrawingCache();
            originView = null;
        }
        if(textureView != null) {
            textureView.destroyDrawingCache();
            textureView = null;
        }
        if(recorder != null) {
            recorder.release();
        }
    }

    /**
     * 清除所有view
     */
    public void clearViews() {
        removeAllViews();
    }

    public void renderFrame() {
        if(originView != null) {
            // Requests one draw; does nothing before the GL view is added.
            originView.requestRender();
        }
    }

    public void refreshSurface() {
        if(recorder != null) {
            // Passes the stored preview surface to the recorder again.
            recorder.setSurface(surfaceTexture);
        }
    }

    public void startRecording() {
        // A repeat call while recording is ignored; a recorder is required.
        if(recorder.isRecording()) {
            return;
        }
        // With outputPath "/rec" and a time of 123456, the file is "/rec/face_123456.mp4". A null
        // outputPath becomes the text "null".
        String fileName = "face_" + System.currentTimeMillis() + ".mp4";
        currentFilePath = outputPath + File.separator + fileName;
        recorder.setOutputPath(currentFilePath);
        recorder.start();
    }

    public long getRecordDuring() {
        // Updated only when the provider's getTimestamp runs.
        return recordDuring;
    }

    @SuppressWarnings("WeakerAccess")
    @KeepInterface
    public static class Config {
        public String outputName;
        public String outputPath;
        public int frameRate = 30;
        public boolean enableDenoise = true;
        public String outputDir;
        public Point outputSize;

    }
}
