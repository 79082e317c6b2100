package com.welnotix.android.cloudapi.data;

/**
 * 带有连麦流信息、开始连麦播放时交给播放器的消息（连麦开始、语音混流开始）.
 * The player reads the mixed stream from it; each getter returns null when the message has no
 * such address.
 */
public interface LianMaiStreamInfo {

    /** 混流 rtmp 地址 (the backup url) */
    String get_rtmp_url();

    /** 混流 flv 地址 (the primary url) */
    String get_flv_url();

    /** 混流 stream id */
    String get_stream_id();
}
