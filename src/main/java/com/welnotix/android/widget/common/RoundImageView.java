/*
 * Draws the image's bitmap through a shader clipped to a rounded rectangle, with an optional fill
 * behind it, an optional border, and chosen corners painted square. Radii of zero are replaced in
 * onMeasure by half the padded content size, so by default the image becomes a circle or ellipse.
 * draw first fits the bitmap into the padded content box. For CENTER, CENTER_CROP and
 * CENTER_INSIDE it then replaces that mapping with computeImageMatrix. Setting notRound hands
 * drawing back to the normal ImageView path.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zallevan.android.R;

public class RoundImageView extends AppCompatImageView {
    private boolean topLeftRound = true;
    private boolean topRightRound = true;
    private boolean bottomLeftRound = true;
    private boolean bottomRightRound = true;
    /**
     * When true, draw defers entirely to the superclass, and no rounding, border or background is
     * applied.
     */
    private boolean notRound = false;

    private int mXRadius = 0; // x轴方向圆角半径
    private int mYRadius = 0; // y轴方向圆角半径
    /**
     * Radii as given by attributes or setRadius. Zero means the radius is derived from the
     * measured size instead.
     */
    private int xRadiusSet = 0;
    private int yRadiusSet = 0;

    private int borderWidth;
    private ColorStateList borderColor = ColorStateList.valueOf(Color.WHITE);

    private int memeBackgroundColor = Color.TRANSPARENT;

    /**
     * Replaces the matrix for three centering scale types, working in the full view size rather
     * than the padded content box. Other scale types keep the matrix the caller passed in.
     * setTranslate and setScale both reset the matrix first.
     */
    private void computeImageMatrix(Matrix mMatrix, int dw, int dh, int width, int height) {
        ScaleType mScaleType = getScaleType();

        if (ScaleType.CENTER == mScaleType) {
            // Centers the bitmap at its natural size, adding 0.5 before truncating. A 200 px wide
            // bitmap in a 100 px view gives (100-200)*0.5+0.5 = -49.5, cast to -49.
            mMatrix.setTranslate((int) ((width - dw) * 0.5f + 0.5f), (int) ((height - dh) * 0.5f + 0.5f));
        } else if (ScaleType.CENTER_CROP == mScaleType) {
            float scale;
            float dx = 0, dy = 0;
            // Compares aspect ratios without division and scales so the bitmap covers the view.
            // Example: a 200x100 bitmap in a 100x100 view gives 20000 > 10000, so scale = 100/100
            // = 1 and dx = -50, cropping 50 px on each side.
            if (dw * height > width * dh) {
                scale = (float) height / (float) dh;
                dx = (width - dw * scale) * 0.5f;
            } else {
                scale = (float) width / (float) dw;
                dy = (height - dh * scale) * 0.5f;
            }
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        } else if (ScaleType.CENTER_INSIDE == mScaleType) {
            float scale;
            float dx;
            float dy;
            // Bitmaps that already fit are never enlarged. A 200x100 bitmap in a 100x100 view
            // gives scale min(0.5, 1) = 0.5, dx = 0, and dy = (100-50)*0.5+0.5 = 25.5, truncated
            // to 25.
            if (dw <= width && dh <= height) {
                scale = 1.0f;
            } else {
                scale = Math.min((float) width / (float) dw, (float) height / (float) dh);
            }
            dx = (int) ((width - dw * scale) * 0.5f + 0.5f);
            dy = (int) ((height - dh * scale) * 0.5f + 0.5f);

            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate(dx, dy);
        }
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public RoundImageView(Context context) {
        super(context);
        this.init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            mXRadius = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_riv_xRadius, mXRadius);
            mYRadius = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_riv_yRadius, mYRadius);
            // The *Set copies keep the configured values, so onMeasure can tell a configured
            // radius from a derived one.
            xRadiusSet = mXRadius;
            yRadiusSet = mYRadius;
            topLeftRound = typedArray.getBoolean(R.styleable.RoundAngleImageView_riv_topLeftRound, topLeftRound);
            topRightRound = typedArray.getBoolean(R.styleable.RoundAngleImageView_riv_topRightRound, topRightRound);
            bottomLeftRound = typedArray.getBoolean(R.styleable.RoundAngleImageView_riv_bottomLeftRound, bottomLeftRound);
            bottomRightRound = typedArray.getBoolean(R.styleable.RoundAngleImageView_riv_bottomRightRound, bottomRightRound);
            borderWidth = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_riv_borderWidth, borderWidth);
            notRound = typedArray.getBoolean(R.styleable.RoundAngleImageView_riv_notRound, notRound);
            ColorStateList borderColorAttr = typedArray.getColorStateList(R.styleable.RoundAngleImageView_riv_borderColor);
            if (borderColorAttr != null) {
                borderColor = borderColorAttr;
            }
            memeBackgroundColor = typedArray.getColor(R.styleable.RoundAngleImageView_riv_backgroundColor, Color.TRANSPARENT); // 默认透明背景
            typedArray.recycle();
        }
    }

    /**
     * Passing zero for either radius lets onMeasure derive that radius again on the next measure
     * pass.
     */
    public void setRadius(int xradius, int yradius) {
        mXRadius = xradius;
        mYRadius = yradius;
        xRadiusSet = xradius;
        yRadiusSet = yradius;
        this.invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (notRound) {
            super.draw(canvas);
            return;
        }

        Drawable myDrawable = this.getDrawable();
        // Only bitmap drawables can feed the shader; any other drawable type leaves the view
        // blank.
        if (myDrawable != null && !(myDrawable instanceof BitmapDrawable)) {
            return;
        }

        BitmapDrawable drawable = (BitmapDrawable) myDrawable;
        // With no drawable at all, the default_user_bg resource is drawn instead.
        if (drawable == null) {
            drawable = (BitmapDrawable) this.getResources().getDrawable(R.drawable.default_user_bg);
        }

        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null) {
            return;
        }

        BitmapShader mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        int width = this.getWidth();
        int height = this.getHeight();
        int paddingLeft = this.getPaddingLeft();
        int paddingRight = this.getPaddingRight();
        int paddingTop = this.getPaddingTop();
        int paddingBottom = this.getPaddingBottom();

        // The content box excludes padding. The image and its rounded clip use this box, while the
        // background and border use the full view bounds.
        RectF mContentRectf = new RectF(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom);
        int bitmapWidth = drawable.getBitmap().getWidth();
        int bitmapHeight = drawable.getBitmap().getHeight();
        RectF mDrawableRectf = new RectF(0, 0, bitmapWidth, bitmapHeight);
        if (memeBackgroundColor != Color.TRANSPARENT) { // 透明色不额外渲染背景
            Paint mBackgroundPaint = new Paint();
            mBackgroundPaint.setColor(memeBackgroundColor);
            RectF backgroundRectF = new RectF(0, 0, width, height); // 实现宽满铺效果
            canvas.drawRoundRect(backgroundRectF, mXRadius, mYRadius, mBackgroundPaint);
        }

        Matrix mShaderMatrix = new Matrix();
        // ScaleToFit.CENTER fits the whole bitmap into the content box while keeping its aspect
        // ratio. This mapping stays in effect for scale types that computeImageMatrix does not
        // handle.
        mShaderMatrix.setRectToRect(mDrawableRectf, mContentRectf, Matrix.ScaleToFit.CENTER);
        computeImageMatrix(mShaderMatrix, bitmapWidth, bitmapHeight, width, height);
        mBitmapShader.setLocalMatrix(mShaderMatrix);
        Paint mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setShader(mBitmapShader);

        canvas.drawRoundRect(mContentRectf, mXRadius, mYRadius, mBitmapPaint);
        if (borderWidth > 0) {
            Paint mBorderPaint = new Paint();
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setAntiAlias(true);
            // The border color follows the view's drawable state. -1 (opaque white as an ARGB int)
            // is used when no state matches.
            mBorderPaint.setColor(borderColor.getColorForState(getDrawableState(), -1));
            mBorderPaint.setStrokeWidth(borderWidth);

            RectF mBorderRectf = new RectF(0, 0, width, height);
            // Insets by half the stroke so the stroke lies inside the view. Because of integer
            // division, a 3 px border is inset by 1.
            mBorderRectf.inset(borderWidth / 2, borderWidth / 2);
            canvas.drawRoundRect(mBorderRectf, mXRadius, mYRadius, mBorderPaint);
        }

        // Re-fills the top-left quadrant with the image as a plain rectangle, which hides the
        // rounded corner there. The other three corners follow the same pattern, and these fills
        // paint over any border in that quadrant.
        if (!topLeftRound) {
            Rect mRect = new Rect(0, 0, width / 2, height / 2);
            canvas.drawRect(mRect, mBitmapPaint);
        }
        if (!topRightRound) {
            Rect mRect = new Rect(width / 2, 0, width, height / 2);
            canvas.drawRect(mRect, mBitmapPaint);
        }

        if (!bottomLeftRound) {
            Rect mRect = new Rect(0, height / 2, width / 2, height);
            canvas.drawRect(mRect, mBitmapPaint);
        }
        if (!bottomRightRound) {
            Rect mRect = new Rect(width / 2, height / 2, width, height);
            canvas.drawRect(mRect, mBitmapPaint);
        }
    }

    public int getmXRadius() {
        return mXRadius;
    }

    public int getmYRadius() {
        return mYRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        int paddingLeft = this.getPaddingLeft();
        int paddingRight = this.getPaddingRight();
        int paddingTop = this.getPaddingTop();
        int paddingBottom = this.getPaddingBottom();

        int childWidth = width - paddingLeft - paddingRight;
        int childHeight = height - paddingTop - paddingBottom;

        // Example: a 100x80 view with 10 px padding on each side has 80x60 content, so unset radii
        // become 40 and 30. The image is then an ellipse touching the content edges.
        if (xRadiusSet == 0) {
            mXRadius = childWidth / 2;
        }

        if (yRadiusSet == 0) {
            mYRadius = childHeight / 2;
        }
    }

    public void setBorderColor(ColorStateList borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        this.invalidate();
    }

    /**
     * The new color appears on the next draw; this setter does not invalidate.
     */
    public void setMemeBackgroundColor(int backgroundColor) {
        this.memeBackgroundColor = backgroundColor;
    }

    public void setNotRound(boolean notRound) {
        this.notRound = notRound;
        this.invalidate();
    }
}
