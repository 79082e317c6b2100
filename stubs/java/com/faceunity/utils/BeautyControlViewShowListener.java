// Stand-in for the FaceUnity Nama SDK and its demo "faceunity" module (com.faceunity; native, not served, licensed):
// told when the beauty panel is shown or hidden.
package com.faceunity.utils;

public interface BeautyControlViewShowListener {
    void onShowChanged(int state);
}
