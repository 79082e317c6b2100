/*
 * Stand-in for the page indicator library of BannerViewPager (com.github.zhpanvip:viewpagerindicator, not served): an indicator follows a pager and is configured through IndicatorOptions.
 */
package com.zhpan.indicator.base;

import androidx.viewpager.widget.ViewPager;

import com.zhpan.indicator.option.IndicatorOptions;

public interface IIndicator extends ViewPager.OnPageChangeListener {

    void notifyDataChanged();

    void setIndicatorOptions(IndicatorOptions options);
}
