// Stand-in for the FaceUnity Nama SDK and its demo "faceunity" module (com.faceunity; native, not served, licensed):
// the renderer. Rendering needs the native Nama library and a licence (authpack); the stand-in has neither,
// so the renderer never gets past authentication: it keeps the values it is given and renders nothing.
package com.faceunity;

import com.faceunity.entity.MakeupItem;

import java.util.ArrayList;
import java.util.List;

public class FURenderer implements OnFUControlListener {
    private float filterLevel;
    private float makeupIntensity;
    private final List<MakeupItem> makeupItems = new ArrayList<>();
    private float bodySlimIntensity;
    private float legSlimIntensity;
    private float waistSlimIntensity;
    private float shoulderSlimIntensity = 0.5f;
    private float hipSlimIntensity;
    private int trackOrientation;

    /** Orientation (0, 90, 180, 270) the face tracker assumes for incoming frames. */
    public void setTrackOrientation(int rotation) {
        trackOrientation = rotation;
    }

    @Override
    public void setFilterLevel(float level) {
        filterLevel = level;
    }

    @Override
    public void setMakeupIntensity(float intensity) {
        makeupIntensity = intensity;
    }

    @Override
    public void selectMakeupItems(List<MakeupItem> items) {
        makeupItems.clear();
        if (items != null) {
            makeupItems.addAll(items);
        }
    }

    @Override
    public void setBodySlimIntensity(float intensity) {
        bodySlimIntensity = intensity;
    }

    @Override
    public void setLegSlimIntensity(float intensity) {
        legSlimIntensity = intensity;
    }

    @Override
    public void setWaistSlimIntensity(float intensity) {
        waistSlimIntensity = intensity;
    }

    @Override
    public void setShoulderSlimIntensity(float intensity) {
        shoulderSlimIntensity = intensity;
    }

    @Override
    public void setHipSlimIntensity(float intensity) {
        hipSlimIntensity = intensity;
    }
}
