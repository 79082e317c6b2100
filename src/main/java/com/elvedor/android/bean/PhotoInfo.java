/*
 * Serializable with a fixed serialVersionUID; the fields are public and read directly.
 */
package com.elvedor.android.bean;

import java.io.Serializable;

/**
 * 动态里的一张图：地址和原图宽高（未知时为 0）
 */
public class PhotoInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public int w;
    public int h;
}
