package com.dorviria.renderrecorder.interfaces;

import com.dorviria.KeepInterface;

/**
 * Told when a recording has been fully written. The path is "" when nothing was being recorded.
 */
@KeepInterface
public interface RecordFinishCallBack {

    void onFinish(String path);
}
