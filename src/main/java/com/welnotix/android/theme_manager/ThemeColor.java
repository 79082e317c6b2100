/*
 * Holds one shared set of resolved color ints for chat, marquee and panel views, chosen by a
 * ThemeEnum. getInstance creates the object on first use and applies the FullScreen theme. Later
 * applyTheme calls overwrite the public fields in place, so readers get the new values on their
 * next read. Each apply loads a common base from resources, lets the Black, LightWhite or fallback
 * branch override part of it, then copies some results into MarqueeString's static colors and asks
 * BaseChatString to refresh.
 */
package com.welnotix.android.theme_manager;

import android.content.Context;

import com.welnotix.android.Application;
import com.welnotix.android.widget.live.chat.spannable_string.BaseChatString;
import com.welnotix.android.widget.live.marquee.spannable_string.MarqueeString;
import com.zallevan.android.R;

public class ThemeColor {


    /**
     * Null until the first applyTheme, so that first call never takes the same-theme early return.
     */
    private ThemeEnum currentTheme;

    public ThemeEnum getCurrentTheme() {

        return currentTheme;
    }


    /**
     * 背景色
     */
    public int backgroundColor;

    /**
     * 主文字色
     */
    public int mainTextColor;

    public int subtleColor;

    public int primaryTextColor;

    /**
     * 分割线
     */
    public int dividerColor;

    public int systemColor;

    public int nameColor;
    public int marqueeNameColor;
    public int systemTextColor;


    public int secondaryColor;


    public int hintColor;

    public int highlightColor;
    public int panelColor;
    public  int systemTintColor;

    /**
     * Creates the instance lazily and applies the FullScreen theme before returning it, so the
     * first caller already gets populated colors.
     */
    public static ThemeColor getInstance() {
        if (instance == null) {
            instance = new ThemeColor();
            instance.applyTheme(ThemeEnum.FullScreen);
        }
        return instance;
    }

    private static ThemeColor instance;

    public void applyTheme(ThemeEnum themeEnum) {
        // Reapplying the current theme does nothing: resource colors are not reloaded and the
        // marquee and chat colors are not pushed again.
        if (themeEnum == this.currentTheme) {
            return;
        }

        this.currentTheme = themeEnum;

        // Colors are read through the application's base context, so they do not depend on any
        // caller's context.
        Context context = Application.baseContext;
        //控件的颜色
        systemColor = context.getResources().getColor(R.color.color_mobile_system);
        nameColor = context.getResources().getColor(R.color.color_mobile_name);

        superUserNameColor=context.getResources().getColor(R.color.chat_super_user_name);
        guardNameColor = context.getResources().getColor(R.color.color_mobile_guard_name);

        systemTextColor = context.getResources().getColor(R.color.color_mobile_system);

        marqueeColor=context.getResources().getColor(R.color.color_mobile_marquee);
        // mainTextColor and panelColor are set here as defaults, and only the Black branch
        // replaces them.
        mainTextColor=context.getResources().getColor(R.color.color_333333);
        panelColor=context.getResources().getColor(R.color.color_F4F3FA);
        systemTintColor = context.getResources().getColor(R.color.color_mobile_system);


        if (ThemeEnum.Black == themeEnum) {
            backgroundColor = context.getResources().getColor(R.color.color_2d2741);

            subtleColor = context.getResources().getColor(R.color.white_color_40);
            primaryTextColor = context.getResources().getColor(R.color.white);

            dividerColor = context.getResources().getColor(R.color.white_color_20p);

            mainTextColor = context.getResources().getColor(R.color.white);
            panelColor=context.getResources().getColor(R.color.color_4E4A5F);

            hintColor = context.getResources().getColor(R.color.white_color_50);
        } else if (ThemeEnum.LightWhite == themeEnum) {
            // LightWhite also replaces systemColor and nameColor, but systemTextColor and
            // systemTintColor were read earlier and keep the base system color.
            backgroundColor = context.getResources().getColor(R.color.color_F8FCFF);

            subtleColor = context.getResources().getColor(R.color.color_000000_40);

            primaryTextColor = context.getResources().getColor(R.color.color_333333);
            dividerColor = context.getResources().getColor(R.color.black_pure_color_20);
            systemColor = context.getResources().getColor(R.color.color_mobile_text);
            nameColor = context.getResources().getColor(R.color.color_mobile_name2);
            hintColor = context.getResources().getColor(R.color.color_333333_50);
        } else {
            // Any other value, including FullScreen and null, gets a transparent background with
            // white text.
            backgroundColor = context.getResources().getColor(R.color.transparent);
            subtleColor = context.getResources().getColor(R.color.white);
            primaryTextColor = context.getResources().getColor(R.color.white);

            dividerColor = context.getResources().getColor(R.color.white_color_20p);

            hintColor = context.getResources().getColor(R.color.white_color_50);
        }

        // Secondary and highlight colors are not looked up separately; both take the hint color of
        // the chosen branch.
        highlightColor=secondaryColor= hintColor;


        // These copies run after the branches, so the marquee receives the theme's final name and
        // system colors; for LightWhite that means the overridden pair.
        marqueeNameColor = nameColor;
        MarqueeString.nameColor = nameColor;
        MarqueeString.systemColor=systemColor;
        MarqueeString.textColor=systemColor;
        MarqueeString.contentColor=systemColor;
        BaseChatString.updateTheme();
    }


    public int superUserNameColor;
    public int guardNameColor;
    public int marqueeColor;
}
