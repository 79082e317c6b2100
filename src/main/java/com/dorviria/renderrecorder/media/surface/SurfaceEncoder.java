/*
 * Turns frames drawn on the GL thread into H.264 samples. start() only arms the state; the first
 * onCall() after it creates the codec and its EGL window surface, and each later call draws the
 * input texture into that surface and polls finished samples into the store. stop() runs on
 * another thread, asks the GL thread to finish, and waits on the latch until it has. onCall, the
 * timeout path of stop() and onGLRelease all finish under this object's lock, so only one of them
 * tears the codec down.
 */
package com.dorviria.renderrecorder.media.surface;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.dorviria.egl.EglHelper;
import com.dorviria.gl.filter.LazyFilter;
import com.dorviria.gl.utils.CodecUtil;
import com.dorviria.renderrecorder.media.model.MediaConfig;
import com.dorviria.renderrecorder.media.model.RenderParams;
import com.dorviria.renderrecorder.media.store.HardMediaData;
import com.dorviria.renderrecorder.media.store.IHardStore;
import com.dorviria.test.Logger;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Encodes the frames to H.264 through the encoder's input surface and writes the samples to the
 * store. The encoder is made on the first frame after start(); stop() ends the stream on the GL
 * thread and waits (at most a second) until the last sample has been written.
 */
public class SurfaceEncoder extends SurfaceOutput {

    /**
     * Zero makes the per-frame drain a non-blocking poll, so a frame never waits for the encoder.
     */
    private static final long DEQUEUE_TIMEOUT_US = 0;
    private static final long STOP_WAIT_MS = 1000;

    /**
     * Holds this encoder's own copy of the video defaults; only the bit rate is changed here.
     */
    private final MediaConfig.Video config = new MediaConfig().video;
    private final LazyFilter filter = new LazyFilter();
    private IHardStore store;
    private MediaCodec codec;
    private Surface inputSurface;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    /**
     * Stays -1 until the encoder reports its output format and the store adds a track; samples
     * that come out before that are dropped.
     */
    private int trackIndex = -1;
    /**
     * Holds the time of the first encoded frame, or -1 until then; presentation times are counted
     * from it.
     */
    private long firstFrameNs = -1;
    /**
     * Both flags are set on the caller's thread and read on the GL thread.
     */
    private volatile boolean encoding = false;
    private volatile boolean stopRequested = false;
    private CountDownLatch stopLatch;
    /**
     * Reused by every dequeue; it holds the offset, size, time and flags of the last sample.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * Video bit rate in bits per second; 0 keeps the default of {@link MediaConfig.Video}.
     */
    public void setBitrate(int bitrate) {
        if (bitrate > 0) {
            config.bitrate = bitrate;
        }
    }

    public void setStore(IHardStore store) {
        this.store = store;
    }

    public void start() {
        // Resetting these lets a new recording start a new track with times from zero.
        stopRequested = false;
        firstFrameNs = -1;
        trackIndex = -1;
        stopLatch = new CountDownLatch(1);
        encoding = true;
    }

    public void stop() {
        if (!encoding) {
            return;
        }
        stopRequested = true;
        CountDownLatch latch = stopLatch;
        try {
            // Waits for finishCodec on the GL thread; a false result after STOP_WAIT_MS means no
            // frame arrived in time.
            if (latch != null && !latch.await(STOP_WAIT_MS, TimeUnit.MILLISECONDS)) {
                // No frame came to finish the stream on the GL thread; end it here.
                synchronized (this) {
                    if (encoding) {
                        finishCodec(null);
                    }
                }
            }
        } catch (InterruptedException e) {
            Logger.logException(e);
        }
    }

    private void createCodec(EglHelper egl, int w, int h) throws IOException {
        // Encoders want even sizes.
        w = w / 2 * 2;
        // Rounds each side down to even, e.g. 721x1281 becomes 720x1280.
        h = h / 2 * 2;
        MediaFormat format = MediaFormat.createVideoFormat(config.mime, w, h);
        // The surface color format means input comes from GL drawing into createInputSurface(),
        // not from filled buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, config.frameRate);
        // Asks for one key frame per second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(config.mime);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = codec.createInputSurface();
        codec.start();
        // Swapping this EGL window surface hands a frame to the encoder.
        eglSurface = egl.createWindowSurface(inputSurface);
    }

    @Override
    public synchronized void onCall(RenderParams params) {
        if (!encoding) {
            return;
        }
        EglHelper egl = params.eglHelper;
        // The stop request is served on the next frame, so the EGL surface is destroyed on the
        // thread that owns it.
        if (stopRequested) {
            finishCodec(egl);
            return;
        }
        if (inputTexture == 0) {
            return;
        }
        // A size set with setSize wins over the render size; since the codec is only made while
        // null, later size changes do not reach it.
        int w = width > 0 ? width : params.width;
        int h = height > 0 ? height : params.height;
        try {
            if (codec == null) {
                createCodec(egl, w, h);
            }
        } catch (Exception e) {
            // A failed create ends the recording and releases the latch, so stop() does not wait.
            Logger.logException(e);
            finishCodec(egl);
            return;
        }
        // A frame that cannot make the encoder surface current is skipped, and encoding goes on.
        if (eglSurface == EGL14.EGL_NO_SURFACE || !egl.makeCurrent(eglSurface)) {
            return;
        }
        if (firstFrameNs < 0) {
            firstFrameNs = params.frameTimeNs;
        }
        filter.setSize(w / 2 * 2, h / 2 * 2);
        filter.draw(inputTexture);
        // Example: a first frame at 5_000_000_000 ns gives 0, and a frame at 5_033_000_000 ns
        // gives 33_000_000 ns.
        egl.setPresentationTime(eglSurface, params.frameTimeNs - firstFrameNs);
        egl.swapBuffers(eglSurface);
        // Leaves the default surface current; the caller must make its own surface current again.
        egl.makeDefaultCurrent();
        drain(false);
    }

    private void drain(boolean endOfStream) {
        if (codec == null) {
            return;
        }
        if (endOfStream) {
            codec.signalEndOfInputStream();
        }
        // At end of stream each dequeue waits up to 10 ms, and up to 100 empty results are allowed
        // (about a second) before giving up without the end flag.
        long timeout = endOfStream ? 10000 : DEQUEUE_TIMEOUT_US;
        int tries = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(bufferInfo, timeout);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Outside end of stream the first empty result ends the poll; the remaining
                // samples come out on later frames.
                if (!endOfStream || ++tries > 100) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (store != null) {
                    trackIndex = store.addTrack(codec.getOutputFormat());
                }
            } else if (index >= 0) {
                if (store != null && trackIndex >= 0) {
                    store.writeData(trackIndex, new HardMediaData(CodecUtil.getOutputBuffer(codec, index), bufferInfo));
                }
                // The buffer goes back to the codec whether or not it was written.
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Ends the stream, writes the remaining samples and frees the encoder. egl is null when this
     * runs off the GL thread; the EGL surface is then left to {@link #onGLRelease}.
     */
    private void finishCodec(EglHelper egl) {
        try {
            // Drain errors are only logged, so the codec is still stopped and freed.
            drain(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Without the GL thread's helper, the EGL surface and input surface are kept for
        // onGLRelease.
        if (egl != null) {
            egl.makeDefaultCurrent();
            egl.destroySurface(eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception e) {
                Logger.logException(e);
            }
            codec.release();
            codec = null;
        }
        if (inputSurface != null && egl != null) {
            inputSurface.release();
            inputSurface = null;
        }
        // The latch is counted down last, which lets a waiting stop() return once cleanup is done.
        encoding = false;
        stopRequested = false;
        if (stopLatch != null) {
            stopLatch.countDown();
        }
    }

    @Override
    public synchronized void onGLRelease(EglHelper egl) {
        // Finishes a recording that is still open before the GL context goes away.
        if (encoding) {
            finishCodec(egl);
        }
        egl.makeDefaultCurrent();
        filter.destroy();
        egl.destroySurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }
}
