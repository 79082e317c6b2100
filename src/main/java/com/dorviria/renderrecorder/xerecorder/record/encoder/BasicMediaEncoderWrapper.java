/*
 * Abstract base for media encoders: it holds video and audio settings, the output URL, a muxer and
 * listeners, all filled by setters before use, while subclasses supply queuePacket, encodePacket,
 * isRunning and stop. Fields are package-private, so subclasses in this package read them
 * directly. The STATE_ constants number a life cycle from idle through released; no field here
 * stores a state.
 */
package com.dorviria.renderrecorder.xerecorder.record.encoder;

import com.dorviria.renderrecorder.xerecorder.record.recorder.MuxerBase;
import com.dorviria.renderrecorder.xerecorder.record.recorder.PacketData;

import java.security.InvalidParameterException;

public abstract class BasicMediaEncoderWrapper {

    /**
     * Values run from 0 to 4 in life-cycle order: idle, prepared, started, stopped, released.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARED = 1;

    public static final int STATE_STARTED = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_RELEASED = 4;

    OnMediaEncoderCompleteListener completeListener; // 完成编码回调
    OnMediaEncoderErrorListener errorListener;   // 编码失败回调
    OnMediaEncoderProgressListener progressListener;
    /**
     * Protected, so subclasses in other packages can read it too; false by default.
     */
    protected boolean muted = false;
    String outputUrl = null;
    int width;          // 视频宽
    int height;         // 视频高
    int bitRate;        // 视频比特率
    int frameRate;      // 视频帧率（每秒帧数）
    int keyFrameInterval;
    int audioSampleRate;
    int audioChannels;
    int audioBitRate;
    int audioBufferSize;
    /**
     * Set only through setMaxInputSize; nothing here ties it to audioBufferSize.
     */
    int maxInputSize;
    int rotation;   // 视频旋转角度
    MuxerBase muxer;

    public interface OnMediaEncoderProgressListener {
        void onProgress(int progressUs);
    }

    public interface OnMediaEncoderErrorListener {
        void onError(int error, int debugId, String debugInfo);
    }

    public interface OnMediaEncoderCompleteListener {
        void onComplete();
    }

    /**
     * Sets three audio values together; the single-value setters below change one without touching
     * the rest.
     */
    public void setAudioConfig(int sampleRate, int channel, int bitRate) {
        audioSampleRate = sampleRate;
        audioChannels = channel;
        audioBitRate = bitRate;
    }

    public void setMuted(boolean muted) {
        this.muted= muted;
    }

    public void setAudioBitRate(int bitRate) {
        audioBitRate = bitRate;
    }

    public void setMaxInputSize(int size) {
        this.maxInputSize = size;
    }

    public void setAudioChannels(int channels) {
        audioChannels = channels;
    }

    public void setAudioSampleRate(int rate) {
        audioSampleRate = rate;
    }

    public void setOnCompleteListener(OnMediaEncoderCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public void setOnErrorListener(OnMediaEncoderErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnProgressListener(OnMediaEncoderProgressListener onProgressListener) {
        this.progressListener = onProgressListener;
    }

    public void setOutputUrl(String outputUrl) {
        // The field is written before the check, so a null argument clears the stored URL and then
        // throws InvalidParameterException.
        this.outputUrl = outputUrl;
        if (outputUrl == null) {
            throw new InvalidParameterException("SetMediaOutputUrl parameter is null");
        }
    }

    public void setMuxer(MuxerBase muxer) {
        this.muxer = muxer;
    }

    public void setFrameRate(int frameRate) {
    	this.frameRate = frameRate;
    }

    public void setKeyFrameInterval(int keyFrameInterval) {
    	this.keyFrameInterval = keyFrameInterval;
    }
    
    public void setBitRate(int bitRate) {
    	this.bitRate = bitRate;
    }

    public void setAudioBufferSize(int audioBufferSize) {
        this.audioBufferSize = audioBufferSize;
    }

    public void setHeight(int height) {
    	this.height = height;
    }

    public void setRotation(int rotation)
    {
        this.rotation = rotation;
    }

    public void setWidth(int width) {
    	this.width = width;
    }
    
    /**
     * Sets the four core video values at once; rotation and keyFrameInterval keep whatever their
     * own setters gave.
     */
    public void setVideoParams(int width, int height, int bitRate, int frameRate) {
    	this.width = width;
    	this.height = height;
    	this.bitRate = bitRate;
    	this.frameRate = frameRate;
    }

	/**
	 * Subclass hooks and the only abstract members; queuePacket and encodePacket both take a
	 * PacketData and isRunning reports a boolean.
	 */
	public abstract void queuePacket(PacketData data);
	public abstract boolean isRunning();
	public abstract void encodePacket(PacketData inputData);
	public abstract void stop();
}
