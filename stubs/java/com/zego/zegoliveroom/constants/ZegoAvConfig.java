// Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom, native engine, not served): the audio/video
// settings object handed to ZegoLiveRoom.setAVConfig. It only holds values; the engine that would use them
// is absent. Presets 0..5 take the six capture sizes the app itself lists (ZegoApiManager.resolutions), at
// 15 fps; the bitrates of the presets are this stand-in's own plain choice.
package com.zego.zegoliveroom.constants;

public class ZegoAvConfig {
    private static final int[][] PRESET_SIZES = {
            {320, 240}, {352, 288}, {640, 360}, {960, 540}, {1280, 720}, {1920, 1080}};
    private static final int[] PRESET_BITRATES = {300000, 400000, 600000, 1200000, 1500000, 3000000};

    private int mVideoEncodeResolutionWidth;
    private int mVideoEncodeResolutionHeight;
    private int mVideoCaptureResolutionWidth;
    private int mVideoCaptureResolutionHeight;
    private int mVideoFPS;
    private int mVideoBitrate;

    public ZegoAvConfig(int level) {
        int i = Math.max(0, Math.min(PRESET_SIZES.length - 1, level));
        setVideoEncodeResolution(PRESET_SIZES[i][0], PRESET_SIZES[i][1]);
        setVideoCaptureResolution(PRESET_SIZES[i][0], PRESET_SIZES[i][1]);
        mVideoFPS = 15;
        mVideoBitrate = PRESET_BITRATES[i];
    }

    public void setVideoEncodeResolution(int width, int height) {
        mVideoEncodeResolutionWidth = width;
        mVideoEncodeResolutionHeight = height;
    }

    public void setVideoCaptureResolution(int width, int height) {
        mVideoCaptureResolutionWidth = width;
        mVideoCaptureResolutionHeight = height;
    }

    public void setVideoFPS(int fps) {
        mVideoFPS = fps;
    }

    public void setVideoBitrate(int bitrate) {
        mVideoBitrate = bitrate;
    }

    public int getVideoEncodeResolutionWidth() {
        return mVideoEncodeResolutionWidth;
    }

    public int getVideoEncodeResolutionHeight() {
        return mVideoEncodeResolutionHeight;
    }

    public int getVideoCaptureResolutionWidth() {
        return mVideoCaptureResolutionWidth;
    }

    public int getVideoCaptureResolutionHeight() {
        return mVideoCaptureResolutionHeight;
    }

    public int getVideoFPS() {
        return mVideoFPS;
    }

    public int getVideoBitrate() {
        return mVideoBitrate;
    }
}
