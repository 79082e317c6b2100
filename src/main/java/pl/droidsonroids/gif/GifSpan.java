/*
 * Draws an animated GIF's current frame inline in text, sized to a fixed width and height. The
 * constructor stores the size and a weak reference to the host view, and starts with a transparent
 * placeholder that stays in use unless a GifDrawable with frames is supplied. While the view is
 * alive, getDrawable fetches the current frame on every call and invalidates the view, which
 * schedules another draw. getSize caches the width and rewrites the line's font metrics, and draw
 * positions the frame by the alignment. updateView rebinds the span to another TextView.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.lang.ref.WeakReference;

public class GifSpan extends DynamicDrawableSpan {

    private static final long REFRESH_DURATION = 16;
    public static final int EMOTICON_MODEL = 1;
    public static final int CENTER_VERTICAL = 2;
    public static final int LEVEL_MODEL = 3;

    private GifDrawable mGifDrawable;
    private int mWidth;
    private int mHeight;
    @Deprecated
    private int mDrawModel;
    private Drawable mDrawable;
    private int mLeft;
    private int mTop;
    private int mIndex = 0;
    /**
     * Cached span width; 0 means not yet computed, so getSize recomputes it.
     */
    private int mSize = 0;

    /**
     * Weak so the span does not keep a detached view alive; every use checks get() for null first.
     */
    private WeakReference<View> mAttachViewRef;
    private int mFrameCount;
    /**
     * Pixels subtracted from the vertical offset in draw for non-baseline alignment on lines below
     * the first.
     */
    private int mLineSpacingExtra;
    private TextView mMessageTextView;

    /**
     * 设置资源及跟View相关联的ViewWeakReference，并初始化默认值
     *
     * @param view
     */
    public GifSpan(GifDrawable gifDrawable, View view, int verticalAlignment, int width, int height, int drawModel) {
        super(verticalAlignment);
        mWidth = width;
        mHeight = height;
        mDrawModel = drawModel;
        mAttachViewRef = new WeakReference<View>(view);
        // 2dp converted to pixels for the current display density.
        mLineSpacingExtra = DisplayUtils.dpToPx(2);
        // mWidth and mHeight must already be set, because the placeholder's bounds are taken from
        // them.
        mDrawable = getDefaultDrawable();

        if (view instanceof MessageTextView) {
            mMessageTextView = (MessageTextView) view;
        }
        // With a null GIF the transparent placeholder stays and mFrameCount stays 0, so
        // getDrawable never swaps in frames.
        if(gifDrawable != null){
            try {
                mGifDrawable = gifDrawable;
                mFrameCount = mGifDrawable.getNumberOfFrames();
                mDrawable = mGifDrawable.getCurrent();
            } catch (Resources.NotFoundException ex) {
                LogUtils.logException("GifSpan", ex, true);
            } catch (OutOfMemoryError E) {
                Cache.flushCache();
                System.gc();
                LogUtils.logException("GifSpan", new Exception("OutOfMemoryError"), true);
            }
        }
    }

    /**
     * Lazily creates a transparent drawable bounded to 0,0,mWidth,mHeight; an existing mDrawable
     * is returned unchanged.
     */
    private Drawable getDefaultDrawable() {
        if (mDrawable == null) {
            mDrawable = new ColorDrawable(Color.TRANSPARENT);
            mDrawable.setBounds(0, 0, mWidth, mHeight);
            if(mAttachViewRef != null && mAttachViewRef.get() != null){
                mAttachViewRef.get().invalidate();
            }
        }
        return mDrawable;
    }

    /**
     * A MessageTextView receives the delay through setDelayUpdateTime; any other view gets
     * postInvalidateDelayed.
     */
    private void postDrawDelayed(long delay) {
        if (mAttachViewRef != null && mAttachViewRef.get() != null) {
            if (mMessageTextView != null && mMessageTextView instanceof MessageTextView) {
                ((MessageTextView) mMessageTextView).setDelayUpdateTime(delay);
            } else {
                mAttachViewRef.get().postInvalidateDelayed(delay);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        int transY;
        mLeft = (int) x;
        mTop = top;

        if (mVerticalAlignment == DynamicDrawableSpan.ALIGN_BASELINE) {
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Centers on the midpoint between ascent and descent around baseline y: with y=50,
            // ascent=-20, descent=5 and bounds bottom 30, (50+5+50-20)/2 - 15 = 42 - 15 = 27.
            transY = (y + fm.descent + y + fm.ascent) / 2 - drawable.getBounds().bottom / 2;
        } else {
            int textHeight = bottom - top;
            // Centers within the line box: top=100, bottom=140 and drawable height 30 give 100+5 =
            // 105, then minus mLineSpacingExtra because top > 0 and 40 > 30.
            transY = top + (textHeight - drawable.getBounds().bottom) / 2;
            if (top > 0 && textHeight > drawable.getBounds().bottom) {
                transY -= mLineSpacingExtra;
            }
        }
        canvas.translate(x, transY);
        drawable.draw(canvas);

        // Undoes the translate so later drawing on the canvas is not offset.
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {

        // Frames are fetched only while the view exists and the GIF has frames; otherwise the last
        // drawable is returned.
        if (mAttachViewRef != null && mAttachViewRef.get() != null) {
            if (mGifDrawable != null && mFrameCount > 0) {
                mDrawable = mGifDrawable.getCurrent();
                // Bounds are forced on each fetched frame so it is drawn at the span's size.
                mDrawable.setBounds(0, 0, mWidth, mHeight);
                if (mAttachViewRef != null && mAttachViewRef.get() != null) {
                    mAttachViewRef.get().invalidate();
                }
            }
        }
        return mDrawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Width is computed once and cached; fm is adjusted on every call.
        if (mSize == 0) {
            Drawable d = getDrawable();
            // Both the placeholder and the frames are bounded 0..mWidth, so this is mWidth; if
            // that is 0 it is recomputed on each call.
            mSize = d.getBounds().right;
        }
        Rect rect = mDrawable.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int textHeight = pfm.bottom - pfm.top;
            int drawableHeight = rect.bottom - rect.top;
            // The line grows to the drawable height, with the midpoint moved up by a quarter of
            // the text height; drawable height 40 and text height 20 give descent 15 and ascent
            // -25.
            int descent = drawableHeight / 2 - textHeight / 4;
            fm.ascent = -(drawableHeight / 2 + textHeight / 4);
            fm.descent = descent;
            fm.bottom = descent;
            fm.top = fm.ascent;
        }
        return mSize;
    }

    public int getmWidth() {
        return mWidth;
    }

    public void stopGift() {
        // Requires a GIF to have been supplied at construction.
        mGifDrawable.stop();
    }


    /**
     * Stores any TextView as mMessageTextView; postDrawDelayed's instanceof check still sends
     * plain TextViews to postInvalidateDelayed.
     */
    public void updateView(TextView textView, int index) {
        mIndex = index;
        mAttachViewRef = new WeakReference<View>(textView);
        mMessageTextView = textView;
    }
}
