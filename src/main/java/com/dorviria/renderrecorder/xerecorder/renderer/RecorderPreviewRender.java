/*
 * Runs its own preview thread that owns the EGL context: startPreview spawns it once a surface and
 * size exist, renderLoop draws each frame through the callback, and stopPreview ends it.
 * startRecording sets up an MP4 store, the sound source and the SurfaceEncoder on the caller's
 * thread, then raises the recording flag. From then on the loop draws into an offscreen frame
 * buffer, copies that to the window and passes the same texture to the encoder. stopRecording
 * stops the encoder while the loop still runs, appends any music and closes the store.
 */
package com.dorviria.renderrecorder.xerecorder.renderer;

import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.dorviria.KeepInterface;
import com.dorviria.egl.EglHelper;
import com.dorviria.gl.filter.LazyFilter;
import com.dorviria.gl.utils.GLFrameBuffer;
import com.dorviria.renderrecorder.media.model.MediaConfig;
import com.dorviria.renderrecorder.media.model.RenderParams;
import com.dorviria.renderrecorder.media.record.SoundRecorder;
import com.dorviria.renderrecorder.media.store.HardMediaData;
import com.dorviria.renderrecorder.media.store.IHardStore;
import com.dorviria.renderrecorder.media.store.StrengthenMp4MuxStore;
import com.dorviria.renderrecorder.media.surface.SurfaceEncoder;
import com.dorviria.test.Logger;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Renders the preview on its own GL thread into the display surface, at most 30 frames a second.
 * The render callback draws each frame (onPrepared once the context is current, onRender per frame,
 * onDestroyed when the thread ends, all on the GL thread). While recording, each frame is drawn
 * offscreen, shown, and also encoded; the sound is the music file when one is set, else the
 * microphone. Recording ends with the preview (stopPreview).
 */
public class RecorderPreviewRender {

    /**
     * Integer division gives 33 ms per frame.
     */
    private static final long FRAME_INTERVAL_MS = 1000 / 30;

    private Point previewSize;
    /**
     * Bit rate handed to the encoder; 0 falls back to the video bit rate in mediaConfig.
     */
    private int videoBitrate;
    private final MediaConfig mediaConfig = new MediaConfig();
    private String outputPath;
    private String musicPath;
    private Object surface;
    private RenderCallback renderCallback;
    private OnRecorderStoppedCallback stoppedCallback;

    /**
     * Written by callers and read by the GL thread on each pass.
     */
    private volatile boolean running = false;
    private Thread glThread;

    private final SurfaceEncoder encoder = new SurfaceEncoder();
    /**
     * Raised last in startRecording and lowered only after encoder.stop(), so the loop encodes
     * only while the encoder is armed.
     */
    private volatile boolean recording = false;
    private IHardStore store;
    private SoundRecorder soundRecorder;
    private MediaExtractor musicExtractor;
    private int musicTrack = -1;
    /**
     * Marks the start of recording, used to cut the music to the recorded length.
     */
    private long recordStartNs;

    public void setPreviewSize(Point size, int screenBitrate) {
        previewSize = size;
        videoBitrate = screenBitrate;
    }

    /**
     * Only positive values replace the defaults; maxBps sets the fallback video bit rate used when
     * bitrate is 0.
     */
    public void configure(Point size, int bitrate, int sampleRate, int audioBitrate, int maxBps, int audioBufferSize) {
        previewSize = size;
        videoBitrate = bitrate;
        if (sampleRate > 0) {
            mediaConfig.audio.sampleRate = sampleRate;
        }
        if (audioBitrate > 0) {
            mediaConfig.audio.bitrate = audioBitrate;
        }
        if (maxBps > 0) {
            mediaConfig.video.bitrate = maxBps;
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setMusicPath(String path) {
        musicPath = path;
    }

    public void setRenderCallback(RenderCallback callback) {
        renderCallback = callback;
    }

    public void setOnRecorderStoppedCallback(OnRecorderStoppedCallback callback) {
        stoppedCallback = callback;
    }

    public void setSurfaceTexture(Object surfaceTexture) {
        surface = surfaceTexture;
        // Setting a surface starts the preview at once if a size is already set.
        startPreview();
    }

    /**
     * Starts the GL thread when a surface is set and it is not running yet.
     */
    public synchronized void startPreview() {
        // A call while running, or before both a surface and a size exist, does nothing.
        if (running || surface == null || previewSize == null) {
            return;
        }
        running = true;
        glThread = new Thread(new Runnable() {
            @Override
            public void run() {
                renderLoop();
            }
        }, "RecorderPreviewRender");
        glThread.start();
    }

    /**
     * Finishes a recording in progress (the stopped callback gets the file), then ends the GL
     * thread.
     */
    public void stopPreview() {
        // Runs first, while the loop still draws, so the encoder can finish its stream on the GL
        // thread instead of timing out.
        stopRecording();
        Thread thread;
        synchronized (this) {
            running = false;
            thread = glThread;
            glThread = null;
        }
        // Skipped when called from the GL thread itself, which cannot wait for its own end;
        // otherwise waits at most a second.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Logger.logException(e);
            }
        }
    }

    public void startRecording(String out, OnRecorderStartedCallback callback) {
        // A call while recording or with an empty path is ignored.
        if (recording || TextUtils.isEmpty(out)) {
            return;
        }
        outputPath = out;
        File parent = new File(out).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        store = new StrengthenMp4MuxStore(true);
        store.setOutputPath(out);
        // Music replaces the microphone; the microphone is recorded only when there is no usable
        // music.
        if (!openMusic()) {
            soundRecorder = new SoundRecorder();
            soundRecorder.setConfig(mediaConfig);
            soundRecorder.setDenoiseEnabled(MediaConfig.Audio.enableDenoise);
            soundRecorder.setStore(store);
            soundRecorder.start2();
        }
        encoder.setSize(previewSize.x, previewSize.y);
        // Example: with videoBitrate 0 after configure was given maxBps 4000000, the encoder gets
        // 4000000.
        encoder.setBitrate(videoBitrate > 0 ? videoBitrate : mediaConfig.video.bitrate);
        encoder.setStore(store);
        encoder.start();
        recordStartNs = System.nanoTime();
        recording = true;
        if (callback != null) {
            callback.onRecorderStarted();
        }
    }

    /**
     * Adds the music file's first audio track to the store.
     *
     * @return false when there is no usable music
     */
    private boolean openMusic() {
        musicTrack = -1;
        if (TextUtils.isEmpty(musicPath) || !new File(musicPath).exists()) {
            return false;
        }
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(musicPath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    musicTrack = store.addTrack(format);
                    musicExtractor = extractor;
                    // The extractor is kept open for writeMusic, which reads it only when the
                    // recording stops.
                    return musicTrack >= 0;
                }
            }
            extractor.release();
        } catch (Exception e) {
            Logger.logException(e);
            if (extractor != null) {
                extractor.release();
            }
        }
        return false;
    }

    /**
     * Copies the music samples that fall inside the recorded duration.
     */
    private void writeMusic(long durationUs) {
        if (musicExtractor == null) {
            return;
        }
        try {
            // One 256 KiB buffer is reused for every sample.
            ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int size = musicExtractor.readSampleData(buffer, 0);
                long time = musicExtractor.getSampleTime();
                // Stops at the end of the file or at the first sample later than the recorded
                // time; e.g. a 10 s recording keeps samples up to 10_000_000 us.
                if (size < 0 || time > durationUs) {
                    break;
                }
                // Only the key-frame bit of the sample flags is passed on.
                info.set(0, size, time, musicExtractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME);
                store.writeData(musicTrack, new HardMediaData(buffer, info));
                musicExtractor.advance();
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            // The extractor is freed in every case, so music is written at most once per
            // recording.
            musicExtractor.release();
            musicExtractor = null;
        }
    }

    private void stopRecording() {
        if (!recording) {
            return;
        }
        // Waits up to a second for the GL thread to finish the stream; recording stays true until
        // then, so frames keep reaching the encoder.
        encoder.stop();
        recording = false;
        if (soundRecorder != null) {
            soundRecorder.requestStop();
            soundRecorder = null;
        }
        // Converts nanoseconds to microseconds: 10_000_000_000 ns becomes 10_000_000 us.
        writeMusic((System.nanoTime() - recordStartNs) / 1000L);
        // Captured now, since a later startRecording replaces outputPath before the mux may
        // complete.
        final String path = outputPath;
        store.setMuxCallBack(new IHardStore.MuxCallBack() {
            @Override
            public void onMuxComplete() {
                if (stoppedCallback != null) {
                    stoppedCallback.onRecorderStopped(path);
                }
            }
        });
        store.close();
        store = null;
    }

    private void renderLoop() {
        EglHelper egl = new EglHelper();
        EGLSurface window = EGL14.EGL_NO_SURFACE;
        GLFrameBuffer frameBuffer = new GLFrameBuffer();
        LazyFilter filter = new LazyFilter();
        RenderParams params = new RenderParams();
        try {
            // An early return here still runs the cleanup in the finally block.
            if (!egl.createGLES(null)) {
                return;
            }
            window = egl.createWindowSurface(surface);
            if (window == EGL14.EGL_NO_SURFACE || !egl.makeCurrent(window)) {
                return;
            }
            int width = previewSize.x;
            int height = previewSize.y;
            params.eglHelper = egl;
            params.width = width;
            params.height = height;
            params.startTimeNs = System.nanoTime();
            GLES20.glViewport(0, 0, width, height);
            if (renderCallback != null) {
                renderCallback.onPrepared();
            }
            while (running) {
                long frameStart = System.currentTimeMillis();
                if (recording) {
                    // The callback draws into the offscreen buffer, whose texture is both shown
                    // and encoded.
                    frameBuffer.bind(width, height);
                    if (renderCallback != null) {
                        renderCallback.onRender();
                    }
                    frameBuffer.unbind();
                    egl.makeCurrent(window);
                    filter.setSize(width, height);
                    filter.draw(frameBuffer.getTexture());
                    egl.swapBuffers(window);
                    // lastTimeNs keeps the previous frame's time; frameTimeNs becomes the
                    // encoder's presentation time.
                    params.lastTimeNs = params.frameTimeNs;
                    params.frameTimeNs = System.nanoTime();
                    encoder.setInputTexture(frameBuffer.getTexture());
                    encoder.onCall(params);
                    // encoder.onCall ends with the default surface current, so the window is made
                    // current again for the next frame.
                    egl.makeCurrent(window);
                } else {
                    // The viewport is set each frame because the callback draws straight to the
                    // window.
                    GLES20.glViewport(0, 0, width, height);
                    if (renderCallback != null) {
                        renderCallback.onRender();
                    }
                    egl.swapBuffers(window);
                }
                // Example: a frame taking 10 ms sleeps 23 ms; a frame over 33 ms does not sleep.
                long sleep = FRAME_INTERVAL_MS - (System.currentTimeMillis() - frameStart);
                if (sleep > 0) {
                    Thread.sleep(sleep);
                }
            }
        } catch (InterruptedException e) {
            Logger.logException(e);
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            // The encoder is released first, while the context that made its surfaces still
            // exists.
            encoder.onGLRelease(egl);
            if (renderCallback != null) {
                renderCallback.onDestroyed();
            }
            filter.destroy();
            frameBuffer.release();
            egl.destroySurface(window);
            egl.destroyGLES();
            // Lets startPreview start a new thread after the loop has ended.
            running = false;
        }
    }

    /**
     * Drawing hooks, all called on the GL thread.
     */
    @KeepInterface
    public interface RenderCallback {
        /**
         * Called once, after the window is current and the viewport is set.
         */
        void onPrepared();

        /**
         * Draws one frame: into the frame buffer while recording, else into the window.
         */
        void onRender();

        /**
         * Called during cleanup, after the encoder is released and before the context is
         * destroyed.
         */
        void onDestroyed();
    }

    @KeepInterface
    public interface OnRecorderStartedCallback {
        /**
         * Called on the thread that started the recording, after the sound source and encoder have
         * started.
         */
        void onRecorderStarted();
    }

    /**
     * Told (on the muxer thread) once the recorded file is complete.
     */
    @KeepInterface
    public interface OnRecorderStoppedCallback {
        void onRecorderStopped(String path);
    }
}
