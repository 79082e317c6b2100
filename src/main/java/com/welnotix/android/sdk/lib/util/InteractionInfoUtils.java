/*
 * Records an interaction detail by writing it as a debug log line under the caller's tag.
 */
package com.welnotix.android.sdk.lib.util;

/**
 * 交互记录（如请求地址和提交的内容），写入日志，供排查问题时随日志上传
 */
public final class InteractionInfoUtils {

    private InteractionInfoUtils() {
    }

    public static void record(String tag, String info) {
        LogUtils.debug(tag, info);
    }
}
