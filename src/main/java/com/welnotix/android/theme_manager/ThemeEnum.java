package com.welnotix.android.theme_manager;

/**
 * 直播间主题：黑色、浅白色、全屏
 * <p>
 * value 是存进 "live_theme_type" 偏好里的值；没存过时读到 0，不对应黑色或浅白色，界面保持原样式。
 */
public enum ThemeEnum {
    Black(1),
    LightWhite(2),
    FullScreen(0);

    private final int value;

    ThemeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
