/*
 * Plain width and height pair in floats, with public fields and matching getters.
 */
package com.welnotix.android.cloudapi.result;

/**
 * 图片消息里图片的宽高（像素）
 */
public class PPImgSize {
    public float width;
    public float height;

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
