/*
 * Records microphone PCM, optionally passes it through the AudioNS noise suppressor, encodes it to
 * AAC with MediaCodec and writes the encoded buffers to an IHardStore. start2 sets up the
 * AudioRecord, suppressor and encoder, then runs a worker thread that calls encodeStep until
 * requestStop sets the stop flag or the encoder emits end of stream. The worker then calls
 * releaseResources, which sends one last end-of-stream input and frees everything. encodeStep is
 * synchronized and shares the recording flag, time base and carry-over buffers with the methods it
 * calls.
 */
package com.dorviria.renderrecorder.media.record;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.immomo.momo.audio.ns.AudioNS;
import com.dorviria.gl.utils.CodecUtil;
import com.dorviria.renderrecorder.media.model.MediaConfig;
import com.dorviria.renderrecorder.media.store.HardMediaData;
import com.dorviria.renderrecorder.media.store.IHardStore;
import com.dorviria.test.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(17)
public class SoundRecorder {

    private static final String LOG_TAG = "lclclc_soundRecord_";
    private AudioRecord audioRecord;
    private MediaCodec  encoder;
    private AudioNS     audioNs;
    /**
     * Bytes requested per read; initAudioRecord sets it to 3072, and pendingBuffer sizing also
     * uses it.
     */
    private int         bufferSize = 0;
    private MediaConfig config     = new MediaConfig();
    private boolean recording = false;
    private IHardStore store;
    private int  trackIndex      = -1;
    /**
     * Base for presentation times, taken from elapsedRealtimeNanos right after the worker starts.
     */
    private long startTimeNs     = 0;
    /**
     * Polled by the worker loop; requestStop sets it and start2 clears it.
     */
    private boolean stopRequested = false;
    private boolean denoiseEnabled       = true;
    private static final int       DEQUEUE_TIMEOUT_US = 1000;
    private static final int       ENCODE_FLAG        = 1;
    /**
     * Denoise carry-over state: remainingBytes counts the bytes at the front of pendingBuffer that
     * the suppressor has not consumed yet, and encodedBuffer receives its output. releaseResources
     * resets all three.
     */
    private              int       remainingBytes;
    private              byte[]    pendingBuffer;
    private              byte[]    encodedBuffer;

    /**
     * Runs one input and output round and returns false while recording is false, which includes
     * the short window after the worker starts and before start2 sets recording. The input side
     * reads one PCM block into a free encoder buffer, and the output side drains every ready
     * output buffer to the store. Returns true only once end of stream has come out, which ends
     * the worker loop.
     */
    private synchronized boolean encodeStep(boolean endOfStream) {
        if (!recording) {
            return false;
        }
        int inputIndex = encoder.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
        if (inputIndex >= 0) {
            ByteBuffer buffer = CodecUtil.getInputBuffer(encoder, inputIndex);
            buffer.clear();
            // Microseconds since startTimeNs: 20 ms after start, 20,000,000 ns / 1000 gives 20,000
            // us.
            long presentationTimeUs = (SystemClock.elapsedRealtimeNanos() - startTimeNs) / 1000L;
            int length = audioRecord.read(buffer, bufferSize);
            Logger.logVerbose(LOG_TAG, "audioEncodeStep: length:" + length + ",record buffer size:" + bufferSize);
            // A negative length is an AudioRecord error code; no input is queued on this step.
            if (length >= 0) {
                if (denoiseEnabled) {
                    // The suppressor works on byte arrays, so the read bytes are copied out of the
                    // codec buffer and its output is written back from position 0.
                    byte[] dataArray = new byte[length];
                    buffer.get(dataArray, 0, length);
                    Logger.logVerbose(LOG_TAG, "audioEncodeStep: dataSize:" + length + "，need handle count :" + (remainingBytes+length));
                    int handleCount = encodeAudioBytes(dataArray);
                    Logger.logVerbose(LOG_TAG, "audioEncodeStep: handle count:" + handleCount);
                    //重置指针
                    buffer.position(0);
                    Logger.logVerbose(LOG_TAG, "audioEncodeStep: remainCount:" + remainingBytes);
                    buffer.put(encodedBuffer, 0, handleCount);
                    // Only the byte count the suppressor returned is queued; unconsumed bytes wait
                    // in pendingBuffer for the next read.
                    encoder.queueInputBuffer(inputIndex, 0, handleCount, presentationTimeUs, endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                } else {
                    // Without denoise the raw PCM is queued as it was read.
                    encoder.queueInputBuffer(inputIndex, 0, length, presentationTimeUs, endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                }
            }
        }
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while (true) {
            // Drains output until the codec reports nothing ready (-1, INFO_TRY_AGAIN_LATER); a
            // format change (-2, INFO_OUTPUT_FORMAT_CHANGED) registers the track with the store
            // and stores its index for later writes, and other negative codes just loop again.
            int outIndex = encoder.dequeueOutputBuffer(bufferInfo, DEQUEUE_TIMEOUT_US);
            if (outIndex >= 0) {
                if (store != null) {
                    store.writeData(trackIndex, new HardMediaData(CodecUtil.getOutputBuffer(encoder, outIndex), bufferInfo));
                }
                encoder.releaseOutputBuffer(outIndex, false);
                // When the flags equal END_OF_STREAM, the stop flag is set and true is returned to
                // end the worker loop.
                if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                    requestStop();
                    return true;
                }
            } else if (outIndex == -1) {
                return false;
            } else if (outIndex == -2) {
                trackIndex = store.addTrack(encoder.getOutputFormat());
            }
        }
    }

    /**
     * Returns the value from process, which the caller queues as a byte count from encodedBuffer
     * and which is also taken as the number of input bytes consumed. With 3072-byte reads, 3072 is
     * not a multiple of 320 (9 × 320 = 2880, with 192 left), so the first read takes the remainder
     * branch; if process reports 2880, the 192 leftover bytes go to pendingBuffer and the next
     * read is appended after them.
     */
    private int encodeAudioBytes(byte[] array) {
        //检查是否有剩余数据
        int samples = 0;
        if (remainingBytes > 0) {
            // The new read is appended after the leftover, so the suppressor sees the leftover and
            // the new bytes as one array.
            System.arraycopy(array, 0, pendingBuffer, remainingBytes, array.length);
            int newSize = array.length + remainingBytes;
            samples = audioNs.process(newSize, pendingBuffer, encodedBuffer);
            remainingBytes = newSize - samples;
            if (remainingBytes > 0) {
                // Unconsumed bytes are moved to the front so the next call can append after them.
                System.arraycopy(pendingBuffer, samples, pendingBuffer, 0, remainingBytes);
            }
        } else if (array.length % MediaConfig.Audio.frameSamples != 0) {
            //说明有剩余字节不够 320
            samples = audioNs.process(array.length, array, encodedBuffer);
            remainingBytes = array.length - samples;//计算剩余字节数
            if (pendingBuffer == null) {
                // Allocated once at the first remainder-producing read, sized full read + 640.
                // With 3072-byte reads that is 3712 bytes, which must hold remainder plus a full
                // read.
                pendingBuffer = new byte[Math.max(array.length, bufferSize) + MediaConfig.Audio.frameSamples * 2];
            }
            System.arraycopy(array, samples, pendingBuffer, 0, remainingBytes);
        } else {
            // A read that is an exact multiple of frameSamples, with nothing pending, goes
            // straight through and no carry-over is kept.
            samples = audioNs.process(array.length, array, encodedBuffer);
        }
        return samples;
    }

    /**
     * The suppressor runs at the configured sample rate and the static denoiseLevel; encodedBuffer
     * is its fixed output area and has to hold every process result.
     */
    private void initAudioNs() {
        audioNs = new AudioNS();
        audioNs.init(config.audio.sampleRate, 16, MediaConfig.Audio.denoiseLevel, 1);
        encodedBuffer = new byte[4416];
    }


    private void initEncoder() {
        try {
            MediaFormat format = createMediaFormat(config.audio);
            // On IOException the error is only logged, and encoder may stay null.
            encoder = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
        } catch (IOException e) {
            Logger.logException(e);
        }
    }


    /**
     * Builds an AAC-LC format from the audio settings; it is protected, so a subclass can change
     * the format.
     */
    protected MediaFormat createMediaFormat(MediaConfig.Audio audio) {
        MediaFormat format = MediaFormat.createAudioFormat(audio.mime, audio.sampleRate, audio.channelCount);
        format.setInteger(MediaFormat.KEY_BIT_RATE, audio.bitrate);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, audio.sampleRate);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        return format;
    }

    private void initAudioRecord() {
        // Fixed at 3072 bytes; encodeStep asks for exactly this many bytes on each read.
        bufferSize = 3072;
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, config.audio.sampleRate, AudioFormat.CHANNEL_IN_STEREO, MediaConfig.Audio.pcmEncoding, bufferSize);
        // Capture starts here, before the encoder is configured and before the worker thread runs.
        audioRecord.startRecording();
    }


    private void releaseResources() {
        // The last step carries the end-of-stream flag; it runs while recording is still true,
        // because encodeStep does nothing once recording is cleared at the end.
        encodeStep(true);
        if (recording) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }

        if (audioNs != null) {
            audioNs.release();
        }
        // Clearing the carry-over state lets a later start2 begin with no leftover bytes.
        remainingBytes = 0;
        pendingBuffer = null;
        encodedBuffer = null;
        recording = false;
    }


    public void setStore(IHardStore store) {
        this.store = store;
    }

    /**
     * Only sets the flag; the worker sees it at its next loop check and then releases everything
     * itself.
     */
    public void requestStop() {
        stopRequested = true;
    }

    public void start2() {
        // Ignored while already recording. The worker starts before recording is set just below,
        // so its first encodeStep calls return false until then.
        if (!recording) {
            stopRequested = false;
            initAudioRecord();
            initAudioNs();
            initEncoder();

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!stopRequested) {
                        if (encodeStep(false)) {
                            break;
                        }
                    }
                    releaseResources();
                }
            });
            thread.start();
            startTimeNs = SystemClock.elapsedRealtimeNanos();
            recording = true;
        }
    }

    /**
     * When false, raw PCM is queued without the suppressor; SurfaceRecorder.setAudioEnabled passes
     * its own flag here.
     */
    public void setDenoiseEnabled(boolean enabled) {
        denoiseEnabled = enabled;
    }

    /**
     * Must be set before start2, since the recorder, the suppressor and the encoder read it during
     * setup.
     */
    public void setConfig(MediaConfig config) {
        this.config = config;
    }
}
