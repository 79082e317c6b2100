/*
 * Stand-in for the page indicator library of BannerViewPager (com.github.zhpanvip:viewpagerindicator, not served): how an indicator draws its sliders (style, sizes, gap, colours) and how many pages there are.
 */
package com.zhpan.indicator.option;

public class IndicatorOptions {

    private int indicatorStyle;
    private int pageSize;
    private int normalSliderColor;
    private int checkedSliderColor;
    private float sliderGap;
    private float sliderHeight;
    private float normalSliderWidth;
    private float checkedSliderWidth;
    private int currentPosition;
    private float slideProgress;

    public IndicatorOptions() {
        normalSliderColor = 0xff8c8c8c;
        checkedSliderColor = 0xff6c6c6c;
        float density = android.content.res.Resources.getSystem().getDisplayMetrics().density;
        normalSliderWidth = 8 * density;
        checkedSliderWidth = normalSliderWidth;
        sliderGap = normalSliderWidth;
        sliderHeight = normalSliderWidth / 2;
    }

    public int getIndicatorStyle() {
        return indicatorStyle;
    }

    /** 0 circle, 2 dash, 4 round rectangle. */
    public void setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getNormalSliderColor() {
        return normalSliderColor;
    }

    public int getCheckedSliderColor() {
        return checkedSliderColor;
    }

    public void setSliderColor(int normalColor, int checkedColor) {
        this.normalSliderColor = normalColor;
        this.checkedSliderColor = checkedColor;
    }

    public float getSliderGap() {
        return sliderGap;
    }

    public void setSliderGap(float sliderGap) {
        this.sliderGap = sliderGap;
    }

    public float getSliderHeight() {
        return sliderHeight > 0 ? sliderHeight : normalSliderWidth / 2;
    }

    public void setSliderHeight(float sliderHeight) {
        this.sliderHeight = sliderHeight;
    }

    public float getNormalSliderWidth() {
        return normalSliderWidth;
    }

    public float getCheckedSliderWidth() {
        return checkedSliderWidth;
    }

    public void setSliderWidth(float sliderWidth) {
        setSliderWidth(sliderWidth, sliderWidth);
    }

    public void setSliderWidth(float normalSliderWidth, float checkedSliderWidth) {
        this.normalSliderWidth = normalSliderWidth;
        this.checkedSliderWidth = checkedSliderWidth;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public float getSlideProgress() {
        return slideProgress;
    }

    public void setSlideProgress(float slideProgress) {
        this.slideProgress = slideProgress;
    }
}
