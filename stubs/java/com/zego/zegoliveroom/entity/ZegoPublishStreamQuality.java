// Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom, native engine, not served): publish quality report.
package com.zego.zegoliveroom.entity;

public class ZegoPublishStreamQuality {
    public double vnetFps;
    public double vkbps;
    public double anetFps;
    public double akbps;
    public int quality;
    public double cpuAppUsage;
    public double memoryAppUsed;
}
