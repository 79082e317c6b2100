// Stand-in for the Zego AVKit2 part of the LiveRoom SDK (com.zego.zegoavkit2, native engine, not served): a mix request.
package com.zego.zegoavkit2.mixstream;

public class ZegoCompleteMixStreamInfo {
    public String outputStreamId;
    public boolean outputIsUrl;
    public int outputFps;
    public int outputBitrate;
    public int outputAudioBitrate;
    public int outputWidth;
    public int outputHeight;
    public ZegoMixStreamInfo[] inputStreamList;
}
