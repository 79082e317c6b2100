// Stand-in for the Zego AVKit2 part of the LiveRoom SDK (com.zego.zegoavkit2, native engine, not served): sound level callback.
package com.zego.zegoavkit2.soundlevel;

public interface IZegoSoundLevelCallback {
    void onSoundLevelUpdate(ZegoSoundLevelInfo[] soundLevelInfos);

    void onCaptureSoundLevelUpdate(ZegoSoundLevelInfo soundLevelInfo);
}
