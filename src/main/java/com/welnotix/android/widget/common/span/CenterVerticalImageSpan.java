/*
 * An ImageSpan that draws its drawable centred on the text line, optionally over a rounded
 * backdrop with the span's own text drawn beside it. getSize shapes the line's font metrics around
 * the drawable's height and reports the span's width. draw computes a vertical offset from the
 * text bounds or the font metrics, then translates the canvas before drawing. When showBackground
 * is on, getSize stores textWidth and drawableWidth for drawBackground, so the backdrop uses the
 * values from the latest getSize call.
 */
package com.welnotix.android.widget.common.span;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.welnotix.android.framework.utils.DisplayUtils;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class CenterVerticalImageSpan extends ImageSpan {

    /**
     * Set only by the Bitmap and BitmapDrawable constructors, so for the other constructors
     * getBitmapWidth returns 0.
     */
    private Bitmap mBitmap;

    private int horizontalPadding = DisplayUtils.dpToPx(2);
    private boolean showBackground = false;
    private int verticalOffset = 0;

    int cornerRadius = DensityUtil.dp2px(13.0F);
    int textWidth = 0;
    int drawableWidth = 0;
    int verticalPadding = DensityUtil.dp2px(4.0F);

    private String text;


    public CenterVerticalImageSpan(Context context,final int resourceId) {
        super(context, resourceId);
    }

    public CenterVerticalImageSpan(Drawable b) {
        super(b);
    }

    public CenterVerticalImageSpan(Context context, Bitmap b) {
        super(context, b);
        mBitmap = b;
    }

    public CenterVerticalImageSpan(Context context, BitmapDrawable bd) {
        super(bd);
        mBitmap = bd.getBitmap();
    }

    public int getBitmapWidth() {
        if (mBitmap == null) {
            return 0;
        }
        return mBitmap.getWidth();
    }

    public String getText() {
        return text;
    }

    public boolean isShowBackground() {
        return showBackground;
    }

    public int drawY = 0;
    public Rect textBounds = new Rect();
    public Rect drawableBounds = new Rect();

    /**
     * The backdrop is painted first so the drawable lands on top of it, and save/restore keeps the
     * translation from reaching later drawing.
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        //绘制文字背景层
        if (showBackground) {
            drawBackground(canvas, text, start, end, x, top, y, bottom, paint);
        }

        canvas.save();
        final Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // With text set, the centre comes from its measured bounds; otherwise it comes from the
        // paint's ascent and descent. Example: ascent -30, descent 8, baseline y 100 and drawable
        // bottom 20 give (8+100+100-30)/2 - 10 = 79, so the 20px drawable spans 79 to 99 around
        // the midpoint 89.
        if (this.text != null && !this.text.isEmpty()) {
            paint.getTextBounds(this.text, 0, this.text.length(), textBounds);
            drawY = ((textBounds.top + y + y + textBounds.bottom) / 2) - b.getBounds().bottom / 2;//计算y方向的位移
        } else {
            drawY = ((fm.descent + y + y + fm.ascent) / 2) - b.getBounds().bottom / 2;//计算y方向的位移
        }
        // Shifts the drawable right by half the corner radius, into the backdrop's rounded end.
        if (showBackground) {
            x += cornerRadius / 2;//微调位置搭配背景
        }
        if (verticalOffset != 0) {
            drawY += verticalOffset;//暴力微调位置
        }
        canvas.translate(x, drawY);
        b.draw(canvas);
        canvas.restore();

    }

    public void setShowBackground(boolean showBackground) {
        this.showBackground = showBackground;
    }

    public void setVerticalOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Height metrics are only rewritten when fm is non-null. The width is the drawable's right
     * edge, or the measured width of the text range when showBackground is on.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            // Example: a font top of -32 and bottom of 8 give fontHeight 40. A 30px drawable then
            // yields top (30-20)/2 = 5 and bottom (30+20)/2 = 25, so ascent -25 and descent 5 make
            // the line exactly the drawable's 30px.
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            int top = (drHeight - fontHeight / 2) / 2;
            int bottom = (drHeight + fontHeight / 2) / 2;
            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        if (showBackground) {
            drawableWidth = rect.right;
            textWidth = (int) paint.measureText(text, start, end);
            return textWidth;
        } else {
            return rect.right;
        }
    }

    /**
     * Draws a rounded rectangle textWidth wide and 2*cornerRadius tall from the ascent, lifted by
     * verticalPadding. It then draws the text that follows the first "icon" in the range, and
     * restores the paint colour and the canvas.
     */
    private void drawBackground(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.save();
        //------------------绘制圆角文字背景----------------------
        int oldColor = paint.getColor();
        paint.setColor(Color.parseColor("#80000000"));
        paint.setAntiAlias(true);
        canvas.translate(0, -verticalPadding);
        RectF rectF1 = new RectF(x, y + paint.ascent(), x + textWidth, y + paint.ascent() + cornerRadius * 2);//原始坐标
        canvas.drawRoundRect(rectF1, cornerRadius, cornerRadius, paint);
        //------------------绘制圆角文字背景----------------------

        //------------------绘制圆角文字----------------------
        paint.setColor(Color.parseColor("#FFFFFF33"));
        canvas.translate(drawableWidth / 2, verticalPadding);
        // The start index skips past "icon"; if that word is absent, indexOf gives -1 and drawing
        // starts at index 3.
        canvas.drawText(text, text.toString().indexOf("icon") + 4, end, x + cornerRadius, y, paint);
        //------------------绘制圆角文----------------------

        paint.setColor(oldColor);
        canvas.restore();
    }

}
