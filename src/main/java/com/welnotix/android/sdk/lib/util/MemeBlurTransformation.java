/*
 * Passes the blur radius and sampling straight to the glide-transformations BlurTransformation and
 * adds nothing of its own.
 */
package com.welnotix.android.sdk.lib.util;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 高斯模糊变换：radius 为模糊半径，sampling 为先缩小的倍数（越大越快越糊）
 */
public class MemeBlurTransformation extends BlurTransformation {

    public MemeBlurTransformation(int radius, int sampling) {
        super(radius, sampling);
    }
}
