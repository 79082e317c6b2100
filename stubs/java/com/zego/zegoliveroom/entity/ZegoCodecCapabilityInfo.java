// Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom, native engine, not served): one entry of the engine's codec capability list.
package com.zego.zegoliveroom.entity;

public class ZegoCodecCapabilityInfo {
    public int codecId;
}
