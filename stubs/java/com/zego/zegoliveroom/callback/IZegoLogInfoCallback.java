// Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom, native engine, not served): log upload / log file callback.
package com.zego.zegoliveroom.callback;

public interface IZegoLogInfoCallback {
    void onLogWillOverwrite();

    void onLogUploadResult(int errorCode);
}
