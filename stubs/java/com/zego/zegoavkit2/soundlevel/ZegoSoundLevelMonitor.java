// Stand-in for the Zego AVKit2 part of the LiveRoom SDK (com.zego.zegoavkit2, native engine, not served): sound level monitor. With no engine there is no audio to measure: start() fails and the callback
// is never called.
package com.zego.zegoavkit2.soundlevel;

public class ZegoSoundLevelMonitor {
    private static final ZegoSoundLevelMonitor sInstance = new ZegoSoundLevelMonitor();

    private IZegoSoundLevelCallback mCallback;
    private int mCycle = 200;

    public static ZegoSoundLevelMonitor getInstance() {
        return sInstance;
    }

    public boolean setCycle(int ms) {
        mCycle = ms;
        return true;
    }

    public void setCallback(IZegoSoundLevelCallback callback) {
        mCallback = callback;
    }

    public boolean start() {
        return false;
    }

    public boolean stop() {
        return true;
    }
}
