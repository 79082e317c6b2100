/*
 * Keeps a ViewPager at a fixed width-to-height ratio. The constructors read orientation and ratio
 * attributes. onMeasure derives the second side from the first and passes EXACTLY specs to
 * ViewPager, which then measures its pages within that size. setAspectRatio only records the ratio
 * for the next measure pass.
 */
package com.welnotix.android.widget.common.aspectratio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.zallevan.android.R;

/**
 * <br> ClassName:   FixedAspectRatioViewPager
 * <br> Description: 保持一定的宽高比布局
 */
public class FixedAspectRatioViewPager extends ViewPager {

    // 模式：以宽为基准适配
    private static final int MODE_WIDTH = 0;

    // 模式：以高为基准适配
    private static final int MODE_HEIGHT = 1;

    // 默认宽高比
    private static final float DEFAULT_RATIO = 1f;

    // 宽高比
    private float aspectRatio = DEFAULT_RATIO;

    // 初始以宽为基准
    private int orientation = MODE_WIDTH;

    public FixedAspectRatioViewPager(Context context) {
        this(context, null);
    }

    public FixedAspectRatioViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatio);
        // Without attributes, the mode is width-based and the ratio is 1.
        orientation = typedArray.getInt(R.styleable.FixedAspectRatio_far_orientation, MODE_WIDTH);
        aspectRatio = typedArray.getFloat(R.styleable.FixedAspectRatio_far_aspectRatio, DEFAULT_RATIO);
        typedArray.recycle();
        // Clears the will-not-draw flag, so this pager's own onDraw is called.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        float width = 0F;
        float height = 0F;

        // A ratio of zero or less keeps the parent's specs. Only the spec size is read, so an
        // UNSPECIFIED or AT_MOST spec is treated as exact.
        if (aspectRatio > 0) {
            switch (orientation) {
                case MODE_HEIGHT: {
                    // 以高为基准
                    height = MeasureSpec.getSize(heightMeasureSpec);
                    width = aspectRatio * height;
                    break;
                }
                case MODE_WIDTH: {
                    // 以宽为基准
                    width = MeasureSpec.getSize(widthMeasureSpec);
                    // Width 300 with ratio 1.5 gives height 200; height mode turns height 200 into
                    // width 300.
                    height = width / aspectRatio;
                    break;
                }
            }
            // The int casts truncate, so 100 / 3 gives 33. An orientation other than 0 or 1 leaves
            // both sides at 0.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
