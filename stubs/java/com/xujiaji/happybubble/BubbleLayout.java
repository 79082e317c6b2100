/*
 * Stand-in for HappyBubble (com.github.xujiaji:happy-bubble, not served): a FrameLayout drawn as a speech bubble, a rounded body with an arrow ("look") on one side at
 * lookPosition. Attributes in stubs/res/values/happybubble.xml.
 */
package com.xujiaji.happybubble;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    public enum Look {
        LEFT(1), TOP(2), RIGHT(3), BOTTOM(4);

        final int value;

        Look(int value) {
            this.value = value;
        }

        static Look of(int value) {
            for (Look look : values()) {
                if (look.value == value) {
                    return look;
                }
            }
            return BOTTOM;
        }
    }

    private Look mLook = Look.BOTTOM;
    private int mLookPosition;
    private int mLookWidth;
    private int mLookLength;
    private int mBubbleColor = Color.WHITE;
    private int mBubbleRadius;
    private int mBubblePadding;
    private int mBorderColor = Color.TRANSPARENT;
    private int mBorderSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        mLookWidth = (int) (13 * density);
        mLookLength = (int) (12 * density);
        mBubbleRadius = (int) (8 * density);
        mBubblePadding = (int) (8 * density);
        // The shadow attributes (shadowColor, shadowRadius, shadowX, shadowY) are not read here,
        // and this stub draws no shadow. The library paints a shadow layer under the bubble.
        if (attrs != null) {
            mLook = Look.of(readInt(context, attrs, "lookAt", mLook.value));
            mLookPosition = readDimension(context, attrs, "lookPosition", mLookPosition);
            mLookWidth = readDimension(context, attrs, "lookWidth", mLookWidth);
            mLookLength = readDimension(context, attrs, "lookLength", mLookLength);
            mBubbleColor = readColor(context, attrs, "bubbleColor", mBubbleColor);
            mBubbleRadius = readDimension(context, attrs, "bubbleRadius", mBubbleRadius);
            mBubblePadding = readDimension(context, attrs, "bubblePadding", mBubblePadding);
            mBorderColor = readColor(context, attrs, "bubbleBorderColor", mBorderColor);
            mBorderSize = readDimension(context, attrs, "bubbleBorderSize", mBorderSize);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mBorderPaint.setStyle(Paint.Style.STROKE);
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

    private static int readInt(Context context, AttributeSet attrs, String name, int def) {
        TypedArray a = obtain(context, attrs, name);
        if (a == null) {
            return def;
        }
        int value = a.getInt(0, def);
        a.recycle();
        return value;
    }

    private static int readDimension(Context context, AttributeSet attrs, String name, int def) {
        TypedArray a = obtain(context, attrs, name);
        if (a == null) {
            return def;
        }
        int value = a.getDimensionPixelSize(0, def);
        a.recycle();
        return value;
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

    private void updatePadding() {
        int p = mBubblePadding;
        setPadding(p + (mLook == Look.LEFT ? mLookLength : 0), p + (mLook == Look.TOP ? mLookLength : 0),
                p + (mLook == Look.RIGHT ? mLookLength : 0), p + (mLook == Look.BOTTOM ? mLookLength : 0));
    }

    public void setLook(Look look) {
        mLook = look;
        updatePadding();
        invalidate();
    }

    public int getLookWidth() {
        return mLookWidth;
    }

    /** Where the arrow's start edge sits along its side (px). */
    public void setLookPosition(int lookPosition) {
        mLookPosition = lookPosition;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        RectF body = new RectF(mLook == Look.LEFT ? mLookLength : 0, mLook == Look.TOP ? mLookLength : 0,
                w - (mLook == Look.RIGHT ? mLookLength : 0), h - (mLook == Look.BOTTOM ? mLookLength : 0));
        mPath.reset();
        mPath.addRoundRect(body, mBubbleRadius, mBubbleRadius, Path.Direction.CW);
        float along = mLook == Look.LEFT || mLook == Look.RIGHT ? body.height() : body.width();
        float start = Math.max(mBubbleRadius, Math.min(mLookPosition, along - mBubbleRadius - mLookWidth));
        Path look = new Path();
        switch (mLook) {
            case LEFT:
                look.moveTo(body.left, body.top + start);
                look.lineTo(0, body.top + start + mLookWidth / 2f);
                look.lineTo(body.left, body.top + start + mLookWidth);
                break;
            case RIGHT:
                look.moveTo(body.right, body.top + start);
                look.lineTo(w, body.top + start + mLookWidth / 2f);
                look.lineTo(body.right, body.top + start + mLookWidth);
                break;
            case TOP:
                look.moveTo(body.left + start, body.top);
                look.lineTo(body.left + start + mLookWidth / 2f, 0);
                look.lineTo(body.left + start + mLookWidth, body.top);
                break;
            default:
                look.moveTo(body.left + start, body.bottom);
                look.lineTo(body.left + start + mLookWidth / 2f, h);
                look.lineTo(body.left + start + mLookWidth, body.bottom);
                break;
        }
        look.close();
        mPath.op(look, Path.Op.UNION);
        mPaint.setColor(mBubbleColor);
        canvas.drawPath(mPath, mPaint);
        if (mBorderSize > 0 && mBorderColor != Color.TRANSPARENT) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderSize);
            canvas.drawPath(mPath, mBorderPaint);
        }
    }
}
