/*
 * Carries video settings for the Zego SDK with defaults of 720 by 1280 pixels, 20 fps and a
 * bitrate of 3,000,000. The setters replace these values one at a time, and none of them checks a
 * range.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

/**
 * 即构SDK配置项
 */
public class MeMeZegoAvConfig implements Serializable {
	private static final long serialVersionUID = -6660487372338026544L;
	private int width = 720;
	private int height = 1280;
	private int fps = 20;
	private int videoBitrate = 3000000;

	public int getFps() {
		return fps;
	}
	public int getHeight() {
		return height;
	}
	public int getVideoBitrate() {
		return videoBitrate;
	}
	public int getWidth() {
		return width;
	}
	public void setFps(int fps) {
		this.fps = fps;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setVideoBitrate(int videoBitrate) {
		this.videoBitrate = videoBitrate;
	}
	public void setWidth(int width) {
		this.width = width;
	}
}
