/*
 * Carries video quality settings: quality, frame rate, bitrate and a session flush flag. It also
 * holds two stall-detection thresholds, a low frame-rate floor and a stall duration, which start
 * at 5.0 and 3 until set.
 */
package com.welnotix.android.cloudapi.data;

/**
 * Unlike the neighbouring data classes it does not implement Serializable, so it cannot travel
 * where Java serialization is required.
 */
public class VideoQualityRepBean {
	/*视频清晰度*/
	private int quality;
	/*视频帧率*/
	private int fps;
	/*视频码率*/
	private int kbps;
	/*是否刷新SESSION*/
	private boolean flush;
	/*客户端加载视频帧率过低阀值*/
	private double video_break_fps = 5.0;
	/*客户端判断视频卡顿时长*/
	private int video_break_duration = 3;

	public int getQuality() {
		return quality;
	}

	public int getFps() {
		return fps;
	}

	public int getKbps() {
		return kbps;
	}

	public boolean isFlush() {
		return flush;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public void setFlush(boolean flush) {
		this.flush = flush;
	}

	public void setFps(int fps) {
		this.fps = fps;
	}

	public void setKbps(int kbps) {
		this.kbps = kbps;
	}

	/**
	 * Returns 5.0 unless a setter replaced it, so the threshold always has a usable value.
	 */
	public double getVideo_break_fps() {
		return video_break_fps;
	}

	public void setVideo_break_fps(double video_break_fps) {
		this.video_break_fps = video_break_fps;
	}

	/**
	 * Returns 3 unless a setter replaced it.
	 */
	public int getVideo_break_duration() {
		return video_break_duration;
	}

	public void setVideo_break_duration(int video_break_duration) {
		this.video_break_duration = video_break_duration;
	}
}
