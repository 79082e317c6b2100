/*
 * Writes encoded samples to an MPEG-4 file through MediaMuxer. addTrack creates the muxer on first
 * use with the output path, so setOutputPath must come first. When the needed tracks exist,
 * addTrack starts the muxer and one writer thread. writeData copies each accepted sample onto a
 * queue that the writer thread drains in order. close queues an end marker, or finishes at once if
 * no writer thread was started. finish stops and releases the muxer and then calls the mux
 * callback.
 */
package com.dorviria.renderrecorder.media.store;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.dorviria.test.Logger;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Mp4 store that writes on its own thread. With audio and video, the muxer only starts once both
 * tracks were added; samples that arrive earlier wait in the queue. Samples older than the first
 * written sample of their track are dropped, so the file never goes back in time.
 */
public class StrengthenMp4MuxStore implements IHardStore {

    /**
     * Cap on samples waiting in the queue. Any sample beyond it is dropped and reported as -1.
     */
    private static final int MAX_QUEUED = 300;

    private final boolean av;
    private final Object lock = new Object();
    private final LinkedBlockingQueue<Sample> queue = new LinkedBlockingQueue<>();
    private String outputPath;
    private MediaMuxer muxer;
    /**
     * -1 until addTrack assigns the track. The started check and write() compare against this
     * value.
     */
    private int audioTrack = -1;
    private int videoTrack = -1;
    private boolean muxStarted = false;
    private boolean closed = false;
    private Thread writeThread;
    private MuxCallBack muxCallBack;
    /**
     * Time of the last sample written to each track. Starting at -1 lets a first sample at time 0
     * through.
     */
    private long lastAudioTimeUs = -1;
    private long lastVideoTimeUs = -1;

    /**
     * @param av true when both an audio and a video track will be added
     */
    public StrengthenMp4MuxStore(boolean av) {
        this.av = av;
    }

    @Override
    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    @Override
    public void setMuxCallBack(MuxCallBack callBack) {
        this.muxCallBack = callBack;
    }

    @Override
    public int addTrack(MediaFormat format) {
        synchronized (lock) {
            if (muxer == null) {
                try {
                    muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                } catch (IOException e) {
                    Logger.logException(e);
                    // A muxer that cannot be created returns -1, and writeData drops every sample
                    // sent with a negative track.
                    return -1;
                }
            }
            String mime = format.getString(MediaFormat.KEY_MIME);
            int track = muxer.addTrack(format);
            // Any MIME type that is not audio, including a missing one, is counted as the video
            // track.
            if (mime != null && mime.startsWith("audio")) {
                audioTrack = track;
            } else {
                videoTrack = track;
            }
            // For example, with av true, video added first (track 0) does not start the muxer.
            // Adding audio (track 1) then starts both the muxer and the writer thread.
            boolean ready = av ? (audioTrack >= 0 && videoTrack >= 0) : (audioTrack >= 0 || videoTrack >= 0);
            if (ready && !muxStarted) {
                muxer.start();
                muxStarted = true;
                startWriteThread();
            }
            return track;
        }
    }

    @Override
    public int writeData(int track, HardMediaData data) {
        // Codec-config buffers are not written as samples. Their data reaches the muxer through
        // the format given to addTrack.
        if (track < 0 || closed || data == null || data.info.size <= 0
                || (data.info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return -1;
        }
        if (queue.size() >= MAX_QUEUED) {
            Logger.log("mux queue full, sample dropped");
            return -1;
        }
        // The sample is copied so that the encoder can release its buffer. Samples queued before
        // the muxer starts wait here until the writer thread starts.
        queue.offer(new Sample(track, data.copy()));
        return 0;
    }

    private void startWriteThread() {
        writeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Sample sample;
                    try {
                        sample = queue.take();
                    } catch (InterruptedException e) {
                        break;
                    }
                    // A negative track is the end marker queued by close. Every sample queued
                    // ahead of it has already been written.
                    if (sample.track < 0) {
                        break;
                    }
                    write(sample);
                }
                finish();
            }
        }, "Mp4MuxStore");
        writeThread.start();
    }

    private void write(Sample sample) {
        // A sample is written only if it is newer than the last one written on its track. For
        // example, times 0, 33, 33, 20 write 0 and 33 and drop the rest.
        long time = sample.data.info.presentationTimeUs;
        if (sample.track == audioTrack) {
            if (time <= lastAudioTimeUs) {
                return;
            }
            lastAudioTimeUs = time;
        } else {
            if (time <= lastVideoTimeUs) {
                return;
            }
            lastVideoTimeUs = time;
        }
        try {
            muxer.writeSampleData(sample.track, sample.data.data, sample.data.info);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void finish() {
        synchronized (lock) {
            if (muxer != null) {
                try {
                    // The muxer is stopped only if it was started. Otherwise it is just released,
                    // for example when close comes before every track was added.
                    if (muxStarted) {
                        muxer.stop();
                    }
                    muxer.release();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                muxer = null;
            }
        }
        // The callback runs outside the lock, on the writer thread or, when no writer thread was
        // started, on the thread that called close.
        if (muxCallBack != null) {
            muxCallBack.onMuxComplete();
        }
    }

    @Override
    public void close() {
        // Only the first close has an effect. writeData rejects samples from this point on.
        if (closed) {
            return;
        }
        closed = true;
        if (writeThread != null) {
            // The end marker is written after every queued sample.
            queue.offer(new Sample(-1, null));
        } else {
            // The muxer never started, so there is nothing to write.
            finish();
        }
    }

    private static class Sample {
        final int track;
        final HardMediaData data;

        Sample(int track, HardMediaData data) {
            this.track = track;
            this.data = data;
        }
    }
}
