// Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom, native engine, not served): play quality report.
package com.zego.zegoliveroom.entity;

public class ZegoPlayStreamQuality {
    public double vnetFps;
    public double vdecFps;
    public double vrndFps;
    public double vkbps;
    public double anetFps;
    public double arndFps;
    public double akbps;
    public int quality;
    public int rtt;
    public int pktLostRate;
    public int peerToPeerPktLostRate;
    public double audioBreakRate;
    public double videoBreakRate;
    public long audioCumulativeDecodeTime;
    public double audioCumulativeBreakRate;
    public long audioCumulativeBreakCount;
    public long audioCumulativeBreakTime;
    public long videoCumulativeDecodeTime;
    public double videoCumulativeBreakRate;
    public long videoCumulativeBreakCount;
    public long videoCumulativeBreakTime;
    public int avTimestampDiff;
    public double cpuAppUsage;
    public double memoryAppUsed;
}
