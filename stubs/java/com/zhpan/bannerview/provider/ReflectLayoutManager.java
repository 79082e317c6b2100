/*
 * Stand-in for BannerViewPager (com.github.zhpanvip:bannerviewpager 3.x, not served): the real helper swaps the ViewPager2's layout manager (through reflection on its private fields)
 * to slow down page scrolling. This stand-in leaves ViewPager2's own layout manager and scroll speed.
 */
package com.zhpan.bannerview.provider;

import androidx.viewpager2.widget.ViewPager2;

public class ReflectLayoutManager {

    public static void reflectLayoutManager(ViewPager2 viewPager2, int scrollDuration) {
    }
}
