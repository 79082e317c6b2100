// Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom, native engine, not served): live event callback.
package com.zego.zegoliveroom.callback;

import java.util.HashMap;

public interface IZegoLiveEventCallback {
    void onLiveEvent(int event, HashMap<String, String> info);

    void onStreamEvent(int event, String streamID, HashMap<String, String> info);
}
