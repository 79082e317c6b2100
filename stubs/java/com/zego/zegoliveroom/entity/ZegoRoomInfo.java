// Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom, native engine, not served): room info passed to IZegoRoomCallback.onRoomInfoUpdated (the code reads none of it).
package com.zego.zegoliveroom.entity;

public class ZegoRoomInfo {
}
