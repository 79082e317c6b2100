// Stand-in for the FaceUnity Nama SDK and its demo "faceunity" module (com.faceunity; native, not served, licensed):
// one part of a makeup look (a bundle and its level).
package com.faceunity.entity;

public class MakeupItem {
    private final String path;
    private float level;

    public MakeupItem(String path, float level) {
        this.path = path;
        this.level = level;
    }

    public float getLevel() {
        return level;
    }

    public void setLevel(float level) {
        this.level = level;
    }
}
