package com.welnotix.android.theme_manager;

/**
 * 直播间主题：黑色、浅白色、全屏
 */
public enum ThemeEnum {
    Black,
    LightWhite,
    FullScreen
}
