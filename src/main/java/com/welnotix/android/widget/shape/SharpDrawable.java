/*
 * Extends GradientDrawable but paints itself. draw asks buildPath for the outline and fills and
 * strokes it with its own two Paints. Each setter stores its value and calls invalidateSelf.
 * setSolidColor clears the colour array, so a solid fill wins until setColors is called again.
 * buildPath is package-visible and is also used by SharpImageView to clip. It returns one reused
 * Path, so the background and the clip share the same outline.
 */
package com.welnotix.android.widget.shape;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;

/**
 * Bubble shape: a rounded box (uniform or per-corner radii) filled with a solid colour or a
 * horizontal gradient, with an optional stroke and an arrow of {@code arrowSize} sticking out of
 * one side. The arrow sits at {@code gradientRatio} (0..1, 0.5 = the middle) along that side.
 */
public class SharpDrawable extends GradientDrawable {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * buildPath resets and returns this same instance, so a caller must use the result before the
     * next call.
     */
    private final Path path = new Path();
    private final RectF box = new RectF();

    /**
     * Null or fewer than two entries makes draw use solidColor instead of a gradient.
     */
    private int[] colors;
    /**
     * 0 until setSolidColor is called.
     */
    private int solidColor;
    private float strokeWidth;
    private int strokeColor;
    private float radius;
    private float[] radii;
    private float arrowSize;
    private float gradientRatio = 0.5f;
    private SharpView.ArrowDirection arrowDirection = SharpView.ArrowDirection.LEFT;

    public SharpDrawable(Orientation orientation, int[] colors) {
        super(orientation, colors);
        // Kept because draw builds its own LinearGradient from these colours rather than relying
        // on the superclass fill.
        this.colors = colors;
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void setColors(int[] colors) {
        super.setColors(colors);
        this.colors = colors;
        invalidateSelf();
    }

    public void setSolidColor(int color) {
        this.solidColor = color;
        // Nulling the array sends draw to the solid branch.
        this.colors = null;
        invalidateSelf();
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        invalidateSelf();
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
        invalidateSelf();
    }

    @Override
    public void setCornerRadius(float radius) {
        super.setCornerRadius(radius);
        this.radius = radius;
        // Dropping per-corner radii makes buildPath fall back to the uniform radius.
        this.radii = null;
        invalidateSelf();
    }

    @Override
    public void setCornerRadii(float[] radii) {
        super.setCornerRadii(radii);
        // Path.addRoundRect reads this array as eight values, an x and y radius for each corner.
        this.radii = radii;
        invalidateSelf();
    }

    public void setArrowSize(float arrowSize) {
        this.arrowSize = arrowSize;
        invalidateSelf();
    }

    public void setArrowDirection(SharpView.ArrowDirection direction) {
        this.arrowDirection = direction;
        invalidateSelf();
    }

    /** Position of the arrow along its side, 0..1. */
    public void setGradientRatio(float ratio) {
        this.gradientRatio = ratio;
        invalidateSelf();
    }

    /** Outline of the bubble in the given bounds. */
    Path buildPath(Rect bounds) {
        // The stroke is centred on the path, so insetting by half its width keeps it inside the
        // bounds: a 4px stroke gives a 2px inset.
        float inset = strokeWidth / 2f;
        box.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        // The box gives up arrowSize on the arrow's side, so the arrow fits inside the bounds. Any
        // direction other than LEFT, TOP or RIGHT takes the bottom.
        switch (arrowDirection) {
            case LEFT:
                box.left += arrowSize;
                break;
            case TOP:
                box.top += arrowSize;
                break;
            case RIGHT:
                box.right -= arrowSize;
                break;
            default:
                box.bottom -= arrowSize;
                break;
        }
        path.reset();
        if (radii != null) {
            path.addRoundRect(box, radii, Path.Direction.CW);
        } else {
            path.addRoundRect(box, radius, radius, Path.Direction.CW);
        }
        if (arrowSize > 0) {
            Path arrow = new Path();
            // Clamped into 0..1, so a ratio of 1.4 puts the arrow at the far end of its side.
            float r = Math.max(0f, Math.min(1f, gradientRatio));
            if (arrowDirection == SharpView.ArrowDirection.LEFT || arrowDirection == SharpView.ArrowDirection.RIGHT) {
                // With a box top of 10, a height of 100 and r = 0.5, cy is 60. The arrow's base
                // runs from 60 - arrowSize to 60 + arrowSize on the box edge, and its tip lies
                // arrowSize outside that edge.
                float cy = box.top + box.height() * r;
                float x = arrowDirection == SharpView.ArrowDirection.LEFT ? box.left : box.right;
                float tip = arrowDirection == SharpView.ArrowDirection.LEFT ? x - arrowSize : x + arrowSize;
                arrow.moveTo(x, cy - arrowSize);
                arrow.lineTo(tip, cy);
                arrow.lineTo(x, cy + arrowSize);
            } else {
                float cx = box.left + box.width() * r;
                float y = arrowDirection == SharpView.ArrowDirection.TOP ? box.top : box.bottom;
                float tip = arrowDirection == SharpView.ArrowDirection.TOP ? y - arrowSize : y + arrowSize;
                arrow.moveTo(cx - arrowSize, y);
                arrow.lineTo(cx, tip);
                arrow.lineTo(cx + arrowSize, y);
            }
            arrow.close();
            // The union merges the triangle and the box into one outline, so the stroke does not
            // draw a line across the arrow's base.
            path.op(arrow, Path.Op.UNION);
        }
        return path;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Path outline = buildPath(bounds);
        // The gradient always runs left to right across the full bounds, whatever Orientation was
        // passed to the constructor.
        if (colors != null && colors.length >= 2) {
            fillPaint.setShader(new LinearGradient(bounds.left, 0, bounds.right, 0, colors, null, Shader.TileMode.CLAMP));
        } else {
            fillPaint.setShader(null);
            fillPaint.setColor(solidColor);
        }
        canvas.drawPath(outline, fillPaint);
        // The stroke is drawn only when the width is positive and the colour int is non-zero.
        if (strokeWidth > 0 && strokeColor != 0) {
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(strokeColor);
            canvas.drawPath(outline, strokePaint);
        }
    }
}
