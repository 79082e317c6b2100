package com.welnotix.android.cloudapi.data;

/**
 * 带有连麦流信息、开始连麦播放时交给播放器的消息（连麦开始、语音混流开始）
 */
public interface LianMaiStreamInfo {
}
