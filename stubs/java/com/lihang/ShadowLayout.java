/*
 * Stand-in for ShadowLayout 3.x (JitPack com.github.lihangleo2:ShadowLayout, not served): a FrameLayout that
 * draws a rounded background (optionally with a stroke) and a soft shadow around it, padding its children
 * by the shadow's reach. Attributes (hl_*) are declared in stubs/res/values/shadowlayout.xml; com.lihang.R
 * comes from aapt (--extra-packages com.lihang).
 */
package com.lihang;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {

    private int mShadowColor = Color.parseColor("#2a000000");
    private float mShadowLimit;
    private float mDx;
    private float mDy;
    private float mCornerRadius;
    private int mBackgroundColor = Color.WHITE;
    private int mStrokeColor = Color.TRANSPARENT;
    private float mStrokeWidth;
    private boolean mShadowHidden;

    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        mShadowLimit = 5 * density;
        if (attrs != null) {
            mShadowColor = readColor(context, attrs, "hl_shadowColor", mShadowColor);
            mShadowLimit = readDimension(context, attrs, "hl_shadowLimit", mShadowLimit);
            mDx = readDimension(context, attrs, "hl_shadowOffsetX", 0);
            mDy = readDimension(context, attrs, "hl_shadowOffsetY", 0);
            mCornerRadius = readDimension(context, attrs, "hl_cornerRadius", 0);
            mBackgroundColor = readColor(context, attrs, "hl_layoutBackground", mBackgroundColor);
            mStrokeColor = readColor(context, attrs, "hl_strokeColor", mStrokeColor);
            mStrokeWidth = readDimension(context, attrs, "hl_strokeWith", 0);
            mShadowHidden = readBoolean(context, attrs, "hl_shadowHidden", false);
        }
        mShadowPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        updatePadding();
    }

    private static TypedArray obtain(Context context, AttributeSet attrs, String name) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (id == 0) {
            return null;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        if (!a.hasValue(0)) {
            a.recycle();
            return null;
        }
        return a;
    }

    private static int readColor(Context context, AttributeSet attrs, String name, int def) {
        TypedArray a = obtain(context, attrs, name);
        if (a == null) {
            return def;
        }
        int value = a.getColor(0, def);
        a.recycle();
        return value;
    }

    private static float readDimension(Context context, AttributeSet attrs, String name, float def) {
        TypedArray a = obtain(context, attrs, name);
        if (a == null) {
            return def;
        }
        float value = a.getDimension(0, def);
        a.recycle();
        return value;
    }

    private static boolean readBoolean(Context context, AttributeSet attrs, String name, boolean def) {
        TypedArray a = obtain(context, attrs, name);
        if (a == null) {
            return def;
        }
        boolean value = a.getBoolean(0, def);
        a.recycle();
        return value;
    }

    private void updatePadding() {
        int reach = mShadowHidden ? 0 : (int) Math.ceil(mShadowLimit);
        int left = (int) Math.max(0, reach - mDx);
        int right = (int) Math.max(0, reach + mDx);
        int top = (int) Math.max(0, reach - mDy);
        int bottom = (int) Math.max(0, reach + mDy);
        setPadding(left, top, right, bottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (!mShadowHidden && mShadowLimit > 0) {
            mShadowPaint.setColor(mBackgroundColor);
            mShadowPaint.setShadowLayer(mShadowLimit / 2, mDx, mDy, mShadowColor);
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mShadowPaint);
        }
        mBackgroundPaint.setColor(mBackgroundColor);
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBackgroundPaint);
        if (mStrokeWidth > 0 && mStrokeColor != Color.TRANSPARENT) {
            mStrokePaint.setColor(mStrokeColor);
            mStrokePaint.setStrokeWidth(mStrokeWidth);
            RectF stroke = new RectF(mRect);
            stroke.inset(mStrokeWidth / 2, mStrokeWidth / 2);
            canvas.drawRoundRect(stroke, mCornerRadius, mCornerRadius, mStrokePaint);
        }
        super.dispatchDraw(canvas);
    }
}
