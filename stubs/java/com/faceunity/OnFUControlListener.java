// Stand-in for the FaceUnity Nama SDK and its demo "faceunity" module (com.faceunity; native, not served, licensed):
// the controls a beauty panel drives on the renderer.
package com.faceunity;

import com.faceunity.entity.MakeupItem;

import java.util.List;

public interface OnFUControlListener {
    void setFilterLevel(float level);

    void setMakeupIntensity(float intensity);

    void selectMakeupItems(List<MakeupItem> makeupItems);

    void setBodySlimIntensity(float intensity);

    void setLegSlimIntensity(float intensity);

    void setWaistSlimIntensity(float intensity);

    void setShoulderSlimIntensity(float intensity);

    void setHipSlimIntensity(float intensity);
}
