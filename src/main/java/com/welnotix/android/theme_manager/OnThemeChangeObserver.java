/*
 * Callback that receives the theme value passed along when a theme change is announced.
 */
package com.welnotix.android.theme_manager;

public interface OnThemeChangeObserver {

    public void onThemeChange(ThemeEnum themeEnum);
}
