// Stand-in for the Zego AVKit2 part of the LiveRoom SDK (com.zego.zegoavkit2, native engine, not served): a stream's sound level.
package com.zego.zegoavkit2.soundlevel;

public class ZegoSoundLevelInfo {
    public String streamID;
    public float soundLevel;
}
