// Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom, native engine, not served): result of loginRoom / switchRoom.
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoLoginCompletionCallback {
    void onLoginCompletion(int errorCode, ZegoStreamInfo[] streamList);
}
