package com.welnotix.android.framework.modules.live;

/**
 * 直播画面的比例，ratio 为 高/宽
 */
public enum Screen {
    /** 横屏 16:9 */
    SCREEN_16_9(9f / 16f),
    /** 4:3（多人、连麦画面） */
    SCREEN_4_3(3f / 4f),
    /** 默认：16:9 */
    SCREEN_DEFAULT(9f / 16f),
    /** 竖屏全屏 */
    SCREEN_FULL(16f / 9f),
    /** PK 画面：左右两个 3:4 画面并排 */
    SCREEN_PK(2f / 3f);

    private final float ratio;

    Screen(float ratio) {
        this.ratio = ratio;
    }

    public float getRatio() {
        return ratio;
    }
}
