// Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom, native engine, not served): result of addPublishTarget / deletePublishTarget.
package com.zego.zegoliveroom.callback;

public interface IZegoUpdatePublishTargetCallback {
    void onUpdatePublishTargetState(int errorCode, String streamID);
}
