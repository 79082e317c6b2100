/*
 * Shows a gift combo count as "x<n>", either at once or by counting up on a handler in 50 ms
 * ticks, and ends each run with a 100 ms alpha and scale pop from 0.8 to 1. showCount or
 * setCountAndAnimate posts a message whose what is the display type. Type 2 goes through
 * startCounting into the tick loop on message 1, while type 1 lands on that loop directly and
 * finishes on its first tick. Drawing layers outer shadows, a bitmap foreground clipped to the
 * glyphs, a stroke and inner shadows by calling TextView's onDraw several times with changed paint
 * settings. The inDraw flag is set in saveCompoundPadding and cleared in endDraw; for the length
 * of onDraw it freezes padding and swallows invalidate and layout requests.
 */
package com.welnotix.android.widget.live.bottom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.welnotix.android.framework.utils.DisplayUtils;
import com.zallevan.android.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.WeakHashMap;

public class GiftComboQueueTextView extends TextView {
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_MULTIPLE = 2;
    /**
     * Each entry adds one extra text pass drawn with Paint's shadow layer, before the foreground,
     * stroke and inner-shadow passes.
     */
    private ArrayList<Shadow> outerShadows;
    /**
     * Each entry is rendered in the offscreen bitmap as a colored copy of the text with a blurred,
     * offset copy cut out of it.
     */
    private ArrayList<Shadow> innerShadows;
    /**
     * Offscreen target for the foreground and inner-shadow passes, taken from canvasCache by
     * prepareCanvas and cleared to transparent after each use.
     */
    private Canvas cacheCanvas;
    private Bitmap cacheBitmap;
    /**
     * Keyed by the view size as "WxH"; each value pairs a Canvas with the bitmap it draws into.
     */
    private WeakHashMap<String, Pair<Canvas, Bitmap>> canvasCache;
    private Drawable foregroundDrawable;
    private float strokeWidth;
    /**
     * Null means no stroke pass is drawn; it is set only through setStrokeStyle.
     */
    private Integer strokeColor;
    private Paint.Join strokeJoin;
    private float strokeMiter;
    /**
     * Compound paddings captured at draw start in the order left, right, top, bottom; the
     * getCompoundPadding overrides index into it by that order.
     */
    private int[] compoundPadding;
    /**
     * Multiplies both the loop's stop test and each increment; startCounting resets it to 1.
     */
    private int speed = 1;
    private int currentCount;
    private int totalCount;
    /**
     * Increment per 50 ms tick, about a twentieth of totalCount and never below 1.
     */
    private double step;
    /**
     * Stays 0 until the first startCounting call, which sets it to TYPE_SINGLE for good.
     */
    private int state = 0;
    /**
     * True while the tick loop still has a tick queued; once state is TYPE_SINGLE, startCounting
     * will not begin a second loop while this is set.
     */
    private boolean counting;
    /**
     * Value the loop counts up to; 0 makes the loop end on its first tick.
     */
    private int targetCount;
    /**
     * True only between saveCompoundPadding and endDraw inside onDraw.
     */
    private boolean inDraw = false;
    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    boolean continued;

                    // Worked example: for count 50, step is 2.5, but the += below stores into an
                    // int and truncates, so currentCount goes 0, 2, 4, ... 48, 50. At 50 the test
                    // fails and the final text is shown, about 25 ticks or 1.25 s after the start.
                    continued = (speed * (currentCount) < targetCount);
                    if (continued) {
                        counting = true;
                        // The value is shown before the increment, so the first tick shows x0.
                        setText("x" + currentCount);
                        currentCount += step * speed;
                        handler.sendEmptyMessageDelayed(1, 50);
                    } else {
                        counting = false;
                        // The final text uses totalCount rather than currentCount, so a value
                        // pushed past the total by the step never shows.
                        setText("x" + totalCount);
                        // A new AnimatorSet is built on every run, so nothing from an earlier pop
                        // is reused.
                        getAnimator().start();
                    }
                }
                break;
                case TYPE_MULTIPLE:
                    startCounting();
                    break;
            }
        }
    };

    public GiftComboQueueTextView(Context context) {
        super(context);
        init(null);
    }

    public GiftComboQueueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GiftComboQueueTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Wraps the scale set in an outer sequential set targeting this view; with a single child, the
     * outer set only plays that child.
     */
    private Animator getAnimator() {
        AnimatorSet scaleAnimator = buildScaleAnimator(this);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(scaleAnimator);
        animatorSet.setTarget(this);
        return animatorSet;
    }

    /**
     * Begins the tick loop only when no loop is running. When one is running, the fields just
     * reset by setCountAndAnimate are read by the tick already queued, so a new count restarts
     * that loop from zero instead of starting a second one.
     */
    private void startCounting() {
        if (state != TYPE_SINGLE || !counting) {
            state = TYPE_SINGLE;
            speed = 1;
            targetCount = totalCount;
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Reuses the canvas and bitmap stored for the current "WxH" size, creating and storing a pair
     * on a miss. The bitmap is always 180 by 48 dp whatever the key, and passes drawn into it are
     * blitted at 0,0.
     */
    private void prepareCanvas() {
        String key = String.format("%dx%d", getWidth(), getHeight());
        Pair<Canvas, Bitmap> pair = canvasCache.get(key);
        if (pair != null) {
            cacheCanvas = pair.first;
            cacheBitmap = pair.second;
        } else {
            cacheCanvas = new Canvas();
            cacheBitmap = Bitmap.createBitmap(DisplayUtils.dpToPx(180), DisplayUtils.dpToPx(48), Bitmap.Config.ARGB_8888);
            cacheCanvas.setBitmap(cacheBitmap);
            canvasCache.put(key, new Pair<Canvas, Bitmap>(cacheCanvas, cacheBitmap));
        }
    }

    /**
     * Fades alpha and grows both scales from 0.8 to 1.0 together over 100 ms at a linear rate; the
     * property names resolve to the view's setAlpha, setScaleX and setScaleY.
     */
    private AnimatorSet buildScaleAnimator(View view) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "Alpha", 0.8f, 1.0f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "ScaleX", 0.8f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "ScaleY", 0.8f, 1.0f);
        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        scaleAnimatorSet.setDuration(100);
        scaleAnimatorSet.setInterpolator(new LinearInterpolator());
        scaleAnimatorSet.playTogether(alpha, scaleX, scaleY);
        scaleAnimatorSet.setTarget(view);
        return scaleAnimatorSet;
    }

    /**
     * While drawing, returns the value saved at draw start. onDraw removes the compound drawables,
     * and without this the later text passes would shift to where the text sits without them.
     */
    @Override
    public int getCompoundPaddingBottom() {
        return !inDraw ? super.getCompoundPaddingBottom() : compoundPadding[3];
    }

    @Override
    public int getCompoundPaddingLeft() {
        return !inDraw ? super.getCompoundPaddingLeft() : compoundPadding[0];
    }

    @Override
    public int getCompoundPaddingRight() {
        return !inDraw ? super.getCompoundPaddingRight() : compoundPadding[1];
    }

    @Override
    public int getCompoundPaddingTop() {
        // Top is index 2 because saveCompoundPadding stores left, right, top, bottom.
        return !inDraw ? super.getCompoundPaddingTop() : compoundPadding[2];
    }

    /**
     * Dropped while drawing. The setTextColor, setShadowLayer and setCompoundDrawables calls in
     * onDraw each request a redraw, and passing those on would make every frame schedule another
     * one; the other invalidate, postInvalidate and requestLayout overrides follow the same rule.
     */
    @Override
    public void invalidate() {
        if (!inDraw) {
            super.invalidate();
        }
    }

    /**
     * @param radius 阴影模糊范围
     * @param dx     x偏离
     * @param dy     y偏移
     * @param color  阴影颜色int值
     */
    public void addInnerShadow(float radius, float dx, float dy, int color) {
        // BlurMaskFilter, used for inner shadows in onDraw, rejects a radius of 0, so a zero
        // radius is raised to a tiny positive one that blurs nothing visible.
        if (radius == 0) {
            radius = 0.0001f;
        }

        innerShadows.add(new Shadow(radius, dx, dy, color));
    }

    /**
     * @param radius 阴影模糊范围
     * @param dx     x偏离
     * @param dy     y偏移
     * @param color  阴影颜色int值
     */
    public void addOuterShadow(float radius, float dx, float dy, int color) {
        // Paint.setShadowLayer removes the shadow when the radius is 0, so a zero radius is raised
        // to a tiny value that keeps a sharp shadow.
        if (radius == 0) {
            radius = 0.0001f;
        }

        outerShadows.add(new Shadow(radius, dx, dy, color));
    }

    /**
     * Takes effect on the next draw; no redraw is requested here.
     */
    public void clearInnerShadows() {
        innerShadows.clear();
    }

    public void clearOuterShadows() {
        outerShadows.clear();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The first pass draws the background, compound drawables and plain text; the passes below
        // add effects over it.
        super.onDraw(canvas);
        // Must run before setCompoundDrawables below so the saved padding still includes the
        // drawables.
        saveCompoundPadding();
        Drawable background = getBackground();
        Drawable[] drawables = this.getCompoundDrawables();
        int currentTextColor = getCurrentTextColor();
        // Later passes draw only the text, so the drawables are removed here and put back at the
        // end.
        this.setCompoundDrawables(null, null, null, null);
        // Each outer shadow repaints the whole text with its own shadow layer, so the last entry
        // ends on top.
        for (Shadow shadow : outerShadows) {
            setShadowLayer(shadow.radius, shadow.dx, shadow.dy, shadow.color);
            super.onDraw(canvas);
        }

        // Clears the shadow so the passes below draw without it.
        setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        setTextColor(currentTextColor);
        // Only a BitmapDrawable exposes the Paint that takes the SRC_ATOP mode, so other drawable
        // types are skipped.
        if (foregroundDrawable != null && foregroundDrawable instanceof BitmapDrawable) {
            prepareCanvas();
            // The text is drawn into the offscreen bitmap first, so that the SRC_ATOP paint set
            // next lets the drawable land only where text pixels already are, filling the glyphs
            // with the image.
            super.onDraw(cacheCanvas);
            ((BitmapDrawable) foregroundDrawable).getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            // Bounds follow the target canvas clip, so the image is stretched over the clipped
            // area.
            foregroundDrawable.setBounds(canvas.getClipBounds());
            foregroundDrawable.draw(cacheCanvas);
            canvas.drawBitmap(cacheBitmap, 0.0f, 0.0f, null);
            // Cleared so the next pass that takes this cached bitmap starts from an empty one.
            cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        if (strokeColor != null) {
            TextPaint textPaint = getPaint();
            // The stroke pass redraws the text as outlines in strokeColor; style and color are set
            // back to fill and the saved color right after.
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeJoin(strokeJoin);
            textPaint.setStrokeMiter(strokeMiter);
            setTextColor(strokeColor);
            textPaint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
            textPaint.setStyle(Paint.Style.FILL);
            setTextColor(currentTextColor);
        }

        // Worked example: with dx 2 and dy 2, the text is drawn in the shadow color, then a
        // blurred copy shifted 2 px right and down is drawn with DST_OUT, erasing the color
        // wherever that copy covers. What remains is a soft band of color along the top and left
        // glyph edges, which is then drawn over the text.
        if (innerShadows.size() > 0) {
            prepareCanvas();
            TextPaint textPaint = getPaint();
            for (Shadow shadow : innerShadows) {
                setTextColor(shadow.color);
                super.onDraw(cacheCanvas);
                // Black only supplies alpha here, since DST_OUT uses the source alpha alone to cut
                // away the destination.
                setTextColor(Color.BLACK);
                textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                textPaint.setMaskFilter(new BlurMaskFilter(shadow.radius, BlurMaskFilter.Blur.NORMAL));
                cacheCanvas.save();
                cacheCanvas.translate(shadow.dx, shadow.dy);
                super.onDraw(cacheCanvas);
                cacheCanvas.restore();
                canvas.drawBitmap(cacheBitmap, 0.0f, 0.0f, null);
                cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // Paint state is reset inside the loop, so each shadow starts from the plain fill
                // paint.
                textPaint.setXfermode(null);
                textPaint.setMaskFilter(null);
                setTextColor(currentTextColor);
                setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            }
        }

        // Put back with intrinsic bounds, which replaces any custom bounds the original drawables
        // had.
        if (drawables != null) {
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2],
                    drawables[3]);
        }

        setBackgroundDrawable(background);
        setTextColor(currentTextColor);
        // Clearing inDraw last keeps every call above from triggering invalidation or layout.
        endDraw();
    }

    /**
     * Reads the paddings while inDraw is still false, so the getters return TextView's real values
     * with the drawables present; setting inDraw then switches the getters to these saved values.
     */
    public void saveCompoundPadding() {
        compoundPadding = new int[]{getCompoundPaddingLeft(), getCompoundPaddingRight(),
                getCompoundPaddingTop(), getCompoundPaddingBottom()};
        inDraw = true;
    }

    @Override
    public void postInvalidate() {
        if (!inDraw) {
            super.postInvalidate();
        }
    }

    @Override
    public void requestLayout() {
        if (!inDraw) {
            super.requestLayout();
        }
    }

    /**
     * 读取字体、前景、阴影和描边属性
     *
     * @param attrs
     */
    public void init(AttributeSet attrs) {
        // init is public and can run on an existing instance: both shadow lists are replaced, but
        // canvasCache is kept.
        clearAnimation();
        outerShadows = new ArrayList<Shadow>();
        innerShadows = new ArrayList<Shadow>();
        if (canvasCache == null) {
            canvasCache = new WeakHashMap<String, Pair<Canvas, Bitmap>>();
        }

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MagicTextView);
            // 字体
            String fontName = a.getString(R.styleable.MagicTextView_mtv_n_typeface);
            if (fontName != null) {
                // The name is looked up as fonts/<name>.ttf inside the app's assets.
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName + ".ttf");
                setTypeface(myTypeface);
            }

            // 前景
            if (a.hasValue(R.styleable.MagicTextView_mtv_a_foreground)) {
                // When no drawable can be read, the same attribute is read as a text color with
                // black as fallback; a drawable that is not a BitmapDrawable is stored but skipped
                // by onDraw.
                Drawable foreground = a.getDrawable(R.styleable.MagicTextView_mtv_a_foreground);
                if (foreground != null) {
                    setForegroundDrawable(foreground);
                } else {
                    setTextColor(a.getColor(R.styleable.MagicTextView_mtv_a_foreground, Color.BLACK));
                }
            }

            // 内阴影
            if (a.hasValue(R.styleable.MagicTextView_mtv_b_innerShadowColor)) {
                // A missing radius reads as 0, which addInnerShadow raises to its minimum.
                addInnerShadow(a.getFloat(R.styleable.MagicTextView_mtv_e_innerShadowRadius, 0),
                        a.getFloat(R.styleable.MagicTextView_mtv_c_innerShadowDx, 0),
                        a.getFloat(R.styleable.MagicTextView_mtv_d_innerShadowDy, 0),
                        a.getColor(R.styleable.MagicTextView_mtv_b_innerShadowColor, Color.BLACK));
            }

            // 外阴影
            if (a.hasValue(R.styleable.MagicTextView_mtv_f_outerShadowColor)) {
                addOuterShadow(a.getFloat(R.styleable.MagicTextView_mtv_i_outerShadowRadius, 0),
                        a.getFloat(R.styleable.MagicTextView_mtv_g_outerShadowDx, 0),
                        a.getFloat(R.styleable.MagicTextView_mtv_h_outerShadowDy, 0),
                        a.getColor(R.styleable.MagicTextView_mtv_f_outerShadowColor, Color.BLACK));
            }

            // 描边
            if (a.hasValue(R.styleable.MagicTextView_mtv_j_strokeColor)) {
                // Miter defaults to 10 and width to 1; join values 0, 1 and 2 map to miter, bevel
                // and round, and any other value leaves the join null.
                int strokeW = 10;
                int strokeColor = Color.BLACK;
                int color = a.getColor(R.styleable.MagicTextView_mtv_j_strokeColor, strokeColor);
                float strokeMiter = a.getFloat(R.styleable.MagicTextView_mtv_m_strokeMiter, strokeW);
                Paint.Join strokeJoin;
                switch (a.getInt(R.styleable.MagicTextView_mtv_l_strokeJoinStyle, 0)) {
                    case 0:
                        strokeJoin = Paint.Join.MITER;
                        break;
                    case 1:
                        strokeJoin = Paint.Join.BEVEL;
                        break;
                    case 2:
                        strokeJoin = Paint.Join.ROUND;
                        break;
                    default:
                        strokeJoin = null;
                }
                setStrokeStyle(a.getFloat(R.styleable.MagicTextView_mtv_k_strokeWidth, 1), color, strokeJoin, strokeMiter);
            }
            // Recycled only inside this branch, because the array is obtained only when attrs is
            // present.
            a.recycle();
        }
    }

    public void setForegroundDrawable(Drawable d) {
        this.foregroundDrawable = d;
    }

    public void showCount(int count) {
        // Counts above 1 are counted up; 1 or less is shown at once.
        setCountAndAnimate(count, count > 1 ? 2 : 1);
    }

    /**
     * Resets the loop fields and posts a message whose what is the state. targetCount stays 0 when
     * the view is not shown or the state is TYPE_SINGLE, so the loop ends on its first tick and
     * jumps to the final value.
     */
    public void setCountAndAnimate(int count, int state) {
        currentCount = 0;
        targetCount = (isShown() && state == TYPE_MULTIPLE) ? count : 0;
        totalCount = count;
        // Worked example: count 45 gives 2.25 after rounding to two places half up; count 7 gives
        // 0.35, which the floor below raises to 1, so small counts step by one.
        step = totalCount / 20f;
        BigDecimal b = new BigDecimal(step);
        step = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        if (step < 1) {
            step = 1;
        }
        Message message = handler.obtainMessage();
        message.what = state;
        message.arg1 = 1;
        handler.sendMessage(message);
    }

    public void setStroke(float width, int color) {
        // Uses the miter join with a miter limit of 10.
        setStrokeStyle(width, color, Paint.Join.MITER, 10.0f);
    }

    public void setStrokeStyle(float width, int color, Paint.Join join, float miter) {
        strokeWidth = width;
        strokeColor = color;
        strokeJoin = join;
        strokeMiter = miter;
    }

    public void endDraw() {
        inDraw = false;
    }

    @Override
    public void invalidate(Rect dirty) {
        if (!inDraw) {
            super.invalidate(dirty);
        }
    }

    @Override
    public void postInvalidate(int left, int top, int right, int bottom) {
        if (!inDraw) {
            super.postInvalidate(left, top, right, bottom);
        }
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        if (!inDraw) {
            super.invalidate(l, t, r, b);
        }
    }

    /**
     * Holder for one shadow's blur radius, offset and color; onDraw reads the fields directly.
     */
    public static class Shadow {
        float radius;
        float dx;
        float dy;
        int color;

        public Shadow(float r, float x, float y, int c) {
            radius = r;
            dx = x;
            dy = y;
            color = c;
        }
    }
}
