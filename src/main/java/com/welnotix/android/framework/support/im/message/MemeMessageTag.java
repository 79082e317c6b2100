package com.welnotix.android.framework.support.im.message;

/**
 * 自定义 IM 消息的公共标记：消息自己说明当前能否在会话里展示
 */
public interface MemeMessageTag {

    boolean canShow();
}
