/*
 * Subclasses the X5 kernel's TbsLogClient so its info, warning and error messages go to the app's
 * LogUtils under one TbsLog tag, with the kernel's own tag put in front of the message text.
 */
package com.welnotix.android.framework.utils;

import android.content.Context;

import com.tencent.smtt.utils.TbsLogClient;
import com.welnotix.android.sdk.lib.util.LogUtils;

/**
 * 把 X5 内核的日志转到应用日志
 */
public class MemeTbsLogClient extends TbsLogClient {
    private static final String TAG = "TbsLog";

    public MemeTbsLogClient(Context context) {
        super(context);
    }

    @Override
    public void i(String tag, String msg) {
        // The kernel tag is kept inside the message, separated by a space, so every entry can be
        // filtered by the shared tag.
        LogUtils.info(TAG, tag + " " + msg);
    }

    @Override
    public void e(String tag, String msg) {
        LogUtils.error(TAG, tag + " " + msg);
    }

    @Override
    public void w(String tag, String msg) {
        LogUtils.warn(TAG, tag + " " + msg);
    }
}
