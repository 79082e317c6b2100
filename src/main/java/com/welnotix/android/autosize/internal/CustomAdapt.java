package com.welnotix.android.autosize.internal;

/**
 * getSizeInDp gives the design width when isBaseOnWidth is true, otherwise the height.
 */
public interface CustomAdapt {

    /**
     * 是否基于宽度 (基于高度为 {@code false})
     */
    boolean isBaseOnWidth();

    /**
     * 返回设计图纸上的尺寸
     */
    float getSizeInDp();
}
