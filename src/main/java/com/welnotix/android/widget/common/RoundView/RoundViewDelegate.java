/*
 * Builds a StateListDrawable of GradientDrawables for a round view from styled attributes or
 * setters, and sets it as that view's background; for a TextView it can also set the text colours.
 * Each setter stores its value and calls setBgSelector, which rebuilds every state drawable
 * through makeDrawable, so no separate apply step is needed. The owning view calls setBgSelector
 * once when built, and again after layouts that change its bounds when the radius is half the
 * height, because that radius reads the view's current height.
 */
package com.welnotix.android.widget.common.RoundView;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zallevan.android.R;

/**
 * Shared background logic of the round views: a rounded fill with an optional stroke, drawn from
 * a normal, a pressed and a disabled state. Every setter redraws the background at once.
 * The overall corner radius and the stroke width are given in dp; the per-corner radii in px.
 */
public class RoundViewDelegate {
    private final View view;
    private final Context context;

    private int backgroundColor;
    /**
     * Integer.MAX_VALUE marks an optional colour as unset; setBgSelector then skips its state or
     * falls back to the normal colour, so that exact ARGB value is never used as a colour.
     */
    private int backgroundPressColor = Integer.MAX_VALUE;
    private int disabledBackgroundColor = Integer.MAX_VALUE;
    /**
     * Held in whole dp and converted to px by dp2px each time a drawable is built; used only when
     * no per-corner radius is above 0 and the half-height rule does not apply.
     */
    private int cornerRadius;
    /**
     * Per-corner radii stay in px as read from the attributes, without the dp round trip that
     * cornerRadius goes through.
     */
    private int topLeftRadius;
    private int topRightRadius;
    private int bottomLeftRadius;
    private int bottomRightRadius;
    private float strokeWidth;
    private int strokeColor;
    private int strokePressColor = Integer.MAX_VALUE;
    private int textColor = Integer.MAX_VALUE;
    private int textPressColor = Integer.MAX_VALUE;
    private boolean isRadiusHalfHeight;

    /**
     * With a null AttributeSet every field keeps its initializer: fill colour 0, no stroke, radius
     * 0 and every optional colour unset.
     */
    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        this.context = context;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundViewDelegate);
            backgroundColor = ta.getColor(R.styleable.RoundViewDelegate_rv_backgroundColor, 0);
            backgroundPressColor = ta.getColor(R.styleable.RoundViewDelegate_rv_backgroundPressColor, Integer.MAX_VALUE);
            // The px size is turned back into whole dp here and into px again in makeDrawable. At
            // density 3, a 10dp attribute gives 30px; then 30 / 3 + 0.5 = 10.5, truncated to 10dp,
            // and finally 30px again.
            cornerRadius = px2dp(ta.getDimensionPixelSize(R.styleable.RoundViewDelegate_rv_cornerRadius, 0));
            // The stroke width goes through the same rounding, so a width read from attributes is
            // always whole dp even though the field is a float.
            strokeWidth = px2dp(ta.getDimensionPixelSize(R.styleable.RoundViewDelegate_rv_strokeWidth, 0));
            strokeColor = ta.getColor(R.styleable.RoundViewDelegate_rv_strokeColor, 0);
            strokePressColor = ta.getColor(R.styleable.RoundViewDelegate_rv_strokePressColor, Integer.MAX_VALUE);
            textPressColor = ta.getColor(R.styleable.RoundViewDelegate_rv_textPressColor, Integer.MAX_VALUE);
            isRadiusHalfHeight = ta.getBoolean(R.styleable.RoundViewDelegate_rv_isRadiusHalfHeight, false);
            topLeftRadius = ta.getDimensionPixelSize(R.styleable.RoundViewDelegate_rv_cornerRadius_TL, 0);
            topRightRadius = ta.getDimensionPixelSize(R.styleable.RoundViewDelegate_rv_cornerRadius_TR, 0);
            bottomLeftRadius = ta.getDimensionPixelSize(R.styleable.RoundViewDelegate_rv_cornerRadius_BL, 0);
            bottomRightRadius = ta.getDimensionPixelSize(R.styleable.RoundViewDelegate_rv_cornerRadius_BR, 0);
            ta.recycle();
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        setBgSelector();
    }

    public int getBackgroundPressColor() {
        return backgroundPressColor;
    }

    public void setBackgroundPressColor(int backgroundPressColor) {
        this.backgroundPressColor = backgroundPressColor;
        setBgSelector();
    }

    /** Fill used while the view is disabled. */
    public void setDisabledBackgroundColor(int color) {
        this.disabledBackgroundColor = color;
        setBgSelector();
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    /** Radius of all four corners, in dp. */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        setBgSelector();
    }

    public int getTopLeftRadius() {
        return topLeftRadius;
    }

    /** Top left radius in px; any per-corner radius replaces the overall one. */
    public void setTopLeftRadius(int topLeftRadius) {
        this.topLeftRadius = topLeftRadius;
        setBgSelector();
    }

    public int getTopRightRadius() {
        return topRightRadius;
    }

    public void setTopRightRadius(int topRightRadius) {
        this.topRightRadius = topRightRadius;
        setBgSelector();
    }

    public int getBottomLeftRadius() {
        return bottomLeftRadius;
    }

    public void setBottomLeftRadius(int bottomLeftRadius) {
        this.bottomLeftRadius = bottomLeftRadius;
        setBgSelector();
    }

    public int getBottomRightRadius() {
        return bottomRightRadius;
    }

    public void setBottomRightRadius(int bottomRightRadius) {
        this.bottomRightRadius = bottomRightRadius;
        setBgSelector();
    }

    /** Stroke width in dp. */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        setBgSelector();
    }

    public void setStrokeWidth(int strokeWidth) {
        setStrokeWidth((float) strokeWidth);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        setBgSelector();
    }

    public void setStrokePressColor(int strokePressColor) {
        this.strokePressColor = strokePressColor;
        setBgSelector();
    }

    /** Text colour of a round text view in its normal state. */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        setBgSelector();
    }

    /** Text colour of a round text view while pressed. */
    public void setTextPressColor(int textPressColor) {
        this.textPressColor = textPressColor;
        setBgSelector();
    }

    public void setIsRadiusHalfHeight(boolean isRadiusHalfHeight) {
        this.isRadiusHalfHeight = isRadiusHalfHeight;
        setBgSelector();
    }

    public boolean isRadiusHalfHeight() {
        return isRadiusHalfHeight;
    }

    /**
     * applyDimension returns a float and the cast truncates it, so 1.5dp at density 2 gives 3px,
     * while 0.4dp at density 2 gives 0.
     */
    protected int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Adding 0.5 before the int cast rounds positive sizes to the nearest dp instead of down.
     */
    private int px2dp(float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    private GradientDrawable makeDrawable(int color, int stroke) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        // Any per-corner radius above 0 takes precedence; corners left at 0 are then square even
        // when cornerRadius is set.
        if (topLeftRadius > 0 || topRightRadius > 0 || bottomLeftRadius > 0 || bottomRightRadius > 0) {
            // GradientDrawable takes x and y radius pairs clockwise from the top left corner: top
            // left, top right, bottom right, bottom left.
            gd.setCornerRadii(new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
                    bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius});
        } else if (isRadiusHalfHeight && view.getHeight() > 0) {
            gd.setCornerRadius(view.getHeight() / 2f);
        } else {
            gd.setCornerRadius(dp2px(cornerRadius));
        }
        // The stroke width is converted like the radius; a width of 0 gives a 0px stroke.
        gd.setStroke(dp2px(strokeWidth), stroke);
        return gd;
    }

    /** Builds the state backgrounds (and the text colours of a TextView) and applies them. */
    public void setBgSelector() {
        StateListDrawable bg = new StateListDrawable();
        // StateListDrawable picks the first state set that matches, so the disabled entry comes
        // first and wins over pressed. The disabled fill keeps the normal stroke colour.
        if (disabledBackgroundColor != Integer.MAX_VALUE) {
            bg.addState(new int[]{-android.R.attr.state_enabled}, makeDrawable(disabledBackgroundColor, strokeColor));
        }
        if (backgroundPressColor != Integer.MAX_VALUE || strokePressColor != Integer.MAX_VALUE) {
            // A pressed state is added when either press colour is set; the part without a press
            // colour keeps its normal colour.
            int pressBg = backgroundPressColor == Integer.MAX_VALUE ? backgroundColor : backgroundPressColor;
            int pressStroke = strokePressColor == Integer.MAX_VALUE ? strokeColor : strokePressColor;
            bg.addState(new int[]{android.R.attr.state_pressed}, makeDrawable(pressBg, pressStroke));
        }
        // The empty state set matches every state, so it must be added last or it would hide the
        // entries above it.
        bg.addState(new int[]{}, makeDrawable(backgroundColor, strokeColor));
        // Replaces whatever background the view had, including one set by attributes or by an
        // earlier call.
        view.setBackground(bg);

        // Text colours change only for a TextView and only when a normal or pressed text colour
        // was set; otherwise the view keeps its own text colour.
        if (view instanceof TextView && (textColor != Integer.MAX_VALUE || textPressColor != Integer.MAX_VALUE)) {
            TextView textView = (TextView) view;
            // Without an explicit normal colour, the colour the TextView currently shows becomes
            // the normal colour.
            int normal = textColor == Integer.MAX_VALUE ? textView.getCurrentTextColor() : textColor;
            if (textPressColor == Integer.MAX_VALUE) {
                textView.setTextColor(normal);
            } else {
                // The pressed entry must come before the empty default entry, because
                // ColorStateList also takes the first state set that matches.
                textView.setTextColor(new ColorStateList(
                        new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                        new int[]{textPressColor, normal}));
            }
        }
    }
}
