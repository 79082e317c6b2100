// Stand-in for the Zego AVKit2 part of the LiveRoom SDK (com.zego.zegoavkit2, native engine, not served): the stream mixer. No mix server here: each mixStream request reports a failure to the callback
// on the main thread.
package com.zego.zegoavkit2.mixstream;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class ZegoStreamMixer {
    /** Error code this stand-in reports: the engine (and its mix server) is not available. */
    private static final int ERROR_NO_ENGINE = -1;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private IZegoMixStreamCallback mCallback;
    private IZegoMixStreamExCallback mExCallback;
    private IZegoSoundLevelInMixStreamCallback mSoundLevelCallback;

    public void setCallback(IZegoMixStreamCallback callback) {
        mCallback = callback;
    }

    public void setMixStreamExCallback(IZegoMixStreamExCallback callback) {
        mExCallback = callback;
    }

    public void setSoundLevelInMixStreamCallback(IZegoSoundLevelInMixStreamCallback callback) {
        mSoundLevelCallback = callback;
    }

    public boolean mixStream(final ZegoCompleteMixStreamInfo config, int seq) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                IZegoMixStreamCallback callback = mCallback;
                if (callback != null) {
                    callback.onMixStreamConfigUpdate(ERROR_NO_ENGINE,
                            config != null ? config.outputStreamId : null, new HashMap<String, Object>());
                }
            }
        });
        return true;
    }
}
