/*
 * Stand-in for SmartRefreshLayout 1.x (not served): the base of the classic header and footer (a title with an
 * arrow and a spinner beside it). Subclasses either build those views (ClassicsHeader, ClassicsFooter) or
 * inflate a layout of their own into it.
 */
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * Base view holding a centred title with an arrow and a spinner to its left, switched by showArrow
 * and showProgress; subclasses must call buildClassicsViews before they touch mTitleText.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class InternalClassics<T extends InternalClassics> extends RelativeLayout implements RefreshInternal {

    protected TextView mTitleText;
    protected ImageView mArrowView;
    protected ProgressBar mProgressView;
    protected LinearLayout mCenterLayout;
    protected int mFinishDuration = 500;
    protected int mAccentColor = 0xff666666;

    public InternalClassics(Context context) {
        this(context, null, 0);
    }

    public InternalClassics(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InternalClassics(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Builds the title, the arrow and the spinner, centred in the view. */
    protected void buildClassicsViews() {
        Context context = getContext();
        setMinimumHeight(DensityUtil.dp2px(60));

        mCenterLayout = new LinearLayout(context);
        mCenterLayout.setId(View.generateViewId());
        mCenterLayout.setOrientation(LinearLayout.VERTICAL);
        mCenterLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mTitleText = new TextView(context);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitleText.setTextColor(mAccentColor);
        mCenterLayout.addView(mTitleText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutParams lpCenter = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpCenter.addRule(CENTER_IN_PARENT);
        addView(mCenterLayout, lpCenter);

        int size = DensityUtil.dp2px(20);
        mArrowView = new ImageView(context);
        mArrowView.setImageDrawable(new ArrowDrawable());
        LayoutParams lpArrow = new LayoutParams(size, size);
        lpArrow.addRule(CENTER_VERTICAL);
        lpArrow.addRule(LEFT_OF, mCenterLayout.getId());
        lpArrow.rightMargin = DensityUtil.dp2px(20);
        addView(mArrowView, lpArrow);

        // A system indeterminate ProgressBar stands in here for the library's own spinning
        // drawable.
        mProgressView = new ProgressBar(context);
        mProgressView.setIndeterminate(true);
        mProgressView.setVisibility(GONE);
        LayoutParams lpProgress = new LayoutParams(size, size);
        lpProgress.addRule(CENTER_VERTICAL);
        lpProgress.addRule(LEFT_OF, mCenterLayout.getId());
        lpProgress.rightMargin = DensityUtil.dp2px(20);
        addView(mProgressView, lpProgress);
    }

    /** Size (dp) of the arrow and of the spinner. */
    public T setDrawableSize(float dp) {
        int size = DensityUtil.dp2px(dp);
        for (View v : new View[]{mArrowView, mProgressView}) {
            if (v != null) {
                LayoutParams lp = (LayoutParams) v.getLayoutParams();
                lp.width = size;
                lp.height = size;
                v.setLayoutParams(lp);
            }
        }
        return (T) this;
    }

    @Override
    public View getView() {
        return this;
    }

    /** The first colour is the background, the second the text and arrow colour. */
    @Override
    public void setPrimaryColors(int... colors) {
        if (colors == null || colors.length == 0) {
            return;
        }
        setBackgroundColor(colors[0]);
        if (colors.length > 1) {
            mAccentColor = colors[1];
            if (mTitleText != null) {
                mTitleText.setTextColor(mAccentColor);
            }
            if (mArrowView != null) {
                mArrowView.invalidate();
            }
        }
    }

    // Hides the spinner and returns mFinishDuration, which stays at 500 ms unless a subclass
    // changes it; in the library the srlFinishDuration attribute can also set this value.
    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        if (mProgressView != null) {
            mProgressView.setVisibility(GONE);
        }
        return mFinishDuration;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
    }

    /** Shows the spinner in place of the arrow, or the arrow pointing up or down. */
    protected void showArrow(boolean visible, boolean pointUp) {
        if (mArrowView != null) {
            mArrowView.setVisibility(visible ? VISIBLE : GONE);
            // The rotation is applied at once, whereas the library's header and footer animate the
            // arrow to it; 180 degrees turns the downward ArrowDrawable to point up.
            mArrowView.setRotation(pointUp ? 180 : 0);
        }
        if (mProgressView != null) {
            mProgressView.setVisibility(GONE);
        }
    }

    protected void showProgress() {
        if (mArrowView != null) {
            mArrowView.setVisibility(GONE);
        }
        if (mProgressView != null) {
            mProgressView.setVisibility(VISIBLE);
        }
    }

    /** A downward arrow in the accent colour. */
    private class ArrowDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        @Override
        public void draw(Canvas canvas) {
            float w = getBounds().width(), h = getBounds().height();
            float stroke = Math.max(2f, w / 10f);
            paint.setColor(mAccentColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            path.reset();
            path.moveTo(w / 2, stroke);
            path.lineTo(w / 2, h - stroke);
            path.moveTo(w / 2 - w / 3, h - w / 3 - stroke);
            path.lineTo(w / 2, h - stroke);
            path.lineTo(w / 2 + w / 3, h - w / 3 - stroke);
            canvas.save();
            canvas.translate(getBounds().left, getBounds().top);
            canvas.drawPath(path, paint);
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
