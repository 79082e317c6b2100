// Stand-in for the Zego AVKit2 part of the LiveRoom SDK (com.zego.zegoavkit2, native engine, not served): extra parameters for ZegoLiveRoom.startPlayingStream.
package com.zego.zegoavkit2;

public class ZegoStreamExtraPlayInfo {
    public String params;
    public String[] rtmpUrls;
    public String[] flvUrls;
    public boolean shouldSwitchServer;
}
