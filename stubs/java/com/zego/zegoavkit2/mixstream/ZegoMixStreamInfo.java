// Stand-in for the Zego AVKit2 part of the LiveRoom SDK (com.zego.zegoavkit2, native engine, not served): one input of a mix and its region.
package com.zego.zegoavkit2.mixstream;

public class ZegoMixStreamInfo {
    public String streamID;
    public int top;
    public int left;
    public int bottom;
    public int right;
}
