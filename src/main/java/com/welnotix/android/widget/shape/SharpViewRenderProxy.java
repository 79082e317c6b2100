/*
 * Reads the SharpTextView styleable attributes of a host view into fields, builds a SharpDrawable
 * from them and gives it to the view. The drawable becomes the view's background, except for a
 * SharpImageView, which is only invalidated. Each setter except setCornerRadii stores its value
 * and calls updateDrawable, which builds a new drawable from all the fields. A gradient wins over
 * the solid color, and a non-zero uniform corner radius wins over the four per-corner radii.
 */
package com.welnotix.android.widget.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zallevan.android.R;

public class SharpViewRenderProxy {
    private View view;
	/**
	 * Eight entries, an x and a y radius for each corner in the order top-left, top-right,
	 * bottom-right, bottom-left, as GradientDrawable.setCornerRadii expects; both entries of a
	 * pair always get the same value here.
	 */
	private float cornerRadii[] = new float[8];
	private float cornerRadius;
	private float strokeWidth;
	private int solidColor;
	private int strokeColor;
	private int[] gradientColors;
	private float gradientRatio;
	private float arrowSize;
	private SharpView.ArrowDirection arrowDirection = SharpView.ArrowDirection.LEFT;
	/**
	 * Package-visible; updateDrawable replaces it with a new instance on every call, so a
	 * reference held elsewhere goes stale after any setter.
	 */
	SharpDrawable mDrawable;

	SharpViewRenderProxy(View view, Context context, AttributeSet attrs,
			int defStyle) {
		this.view = view;
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.SharpTextView, defStyle, 0);
		cornerRadius = ta.getDimension(R.styleable.SharpTextView_sv_radius, 0);
		cornerRadii[0] = cornerRadii[1] = ta.getDimension(R.styleable.SharpTextView_sv_leftTopRadius, 0);
		cornerRadii[2] = cornerRadii[3] = ta.getDimension(R.styleable.SharpTextView_sv_rightTopRadius, 0);
		cornerRadii[4] = cornerRadii[5] = ta.getDimension(R.styleable.SharpTextView_sv_rightBottomRadius, 0);
		cornerRadii[6] = cornerRadii[7] = ta.getDimension(R.styleable.SharpTextView_sv_leftBottomRadius, 0);
		strokeWidth = ta.getDimension(R.styleable.SharpTextView_sv_borderWidth, 0);
		solidColor = ta.getColor(R.styleable.SharpTextView_sv_backgroundColor, 0);
		strokeColor = ta.getColor(R.styleable.SharpTextView_sv_borderColor, 0);
		// The default 3 maps to RIGHT in the switch below, so a view without the attribute gets a
		// right arrow, while a value outside 1 to 4 keeps the field's initial LEFT.
		int arrowDir = ta.getInt(R.styleable.SharpTextView_sv_arrowDirection, 3);
		// With base and pbase both 1, getFraction returns the fraction as written, so 30% gives
		// 0.3; without the attribute the ratio is 0.5.
		gradientRatio = ta.getFraction(R.styleable.SharpTextView_sv_gradientRatio, 1, 1, 0.5f);
		arrowSize = ta.getDimension(R.styleable.SharpTextView_sv_sharpSize, 0);
		// -1 marks an absent color attribute, and the check below relies on it.
		int mid = ta.getColor(R.styleable.SharpTextView_sv_midBgColor, -1);
		int start = ta.getColor(R.styleable.SharpTextView_sv_startBgColor, -1);
		int end = ta.getColor(R.styleable.SharpTextView_sv_endBgColor, -1);
		switch (arrowDir) {
		case 1:
			arrowDirection = SharpView.ArrowDirection.LEFT;
			break;
		case 2:
			arrowDirection = SharpView.ArrowDirection.TOP;
			break;
		case 3:
			arrowDirection = SharpView.ArrowDirection.RIGHT;
			break;
		case 4:
			arrowDirection = SharpView.ArrowDirection.BOTTOM;
			break;
		default:
			break;
		}
		// A gradient is built only when both start and end are present; mid is optional and adds a
		// third stop, and start without end leaves gradientColors null so the solid color is used.
		if (start != -1 && end != -1) {
			if (mid != -1) {
				gradientColors = new int[] { start, mid, end };
			}else {
				gradientColors  = new int[]{start, end};
			}
		}
		// The TypedArray is recycled only after every attribute has been read from it.
		ta.recycle();
		updateDrawable();
	}

	private void updateDrawable() {
		mDrawable = new SharpDrawable(GradientDrawable.Orientation.LEFT_RIGHT, null);
		if (gradientColors != null) {
			mDrawable.setColors(gradientColors);
		} else {
			mDrawable.setSolidColor(solidColor);
		}
		mDrawable.setArrowSize(arrowSize);
		mDrawable.setArrowDirection(arrowDirection);
		mDrawable.setCornerRadius(cornerRadius);
		mDrawable.setStrokeWidth(strokeWidth);
		mDrawable.setStrokeColor(strokeColor);
		mDrawable.setGradientRatio(gradientRatio);
		// Per-corner radii apply only when the uniform radius is 0; with cornerRadius 4,
		// sv_leftTopRadius and the other corner values have no effect.
		if (cornerRadius == 0) {
			mDrawable.setCornerRadii(cornerRadii);
		}
		// A SharpImageView does not get this drawable as its background; it is only invalidated so
		// it redraws.
		if (view instanceof SharpImageView) {
			view.invalidate();
		} else {
			view.setBackground(mDrawable);
		}
	}

	public SharpView.ArrowDirection getArrowDirection() {
		return arrowDirection;
	}

	public int getSolidColor() {
		return solidColor;
	}

	public int[] getGradientColors() {
		return gradientColors;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public float[] getCornerRadii() {
		return cornerRadii;
	}

	public float getCornerRadius() {
		return cornerRadius;
	}

	public float getGradientRatio() {
		return gradientRatio;
	}

	public float getArrowSize() {
		return arrowSize;
	}

	public void setArrowDirection(SharpView.ArrowDirection arrowDirection) {
		this.arrowDirection = arrowDirection;
		updateDrawable();
	}

	public void setSolidColor(int solidColor) {
		this.solidColor = solidColor;
		// The gradient has to be cleared because updateDrawable uses gradientColors instead of
		// solidColor whenever it is non-null.
		this.gradientColors = null;
		updateDrawable();
	}

	public void setGradientColors(int[] gradientColors) {
		this.gradientColors = gradientColors;
		updateDrawable();
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		updateDrawable();
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		updateDrawable();
	}

	/**
	 * Writes both radii of each corner but does not call updateDrawable, so the values reach the
	 * drawable only when another setter rebuilds it, and only while cornerRadius is 0.
	 */
	public void setCornerRadii(float topLeft, float topRight,
			float bottomRight, float bottomLeft) {
		cornerRadii[0] = topLeft;
		cornerRadii[1] = topLeft;
		cornerRadii[2] = topRight;
		cornerRadii[3] = topRight;
		cornerRadii[4] = bottomRight;
		cornerRadii[5] = bottomRight;
		cornerRadii[6] = bottomLeft;
		cornerRadii[7] = bottomLeft;
	}

	public void setCornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
		updateDrawable();
	}

	public void setGradientRatio(float gradientRatio) {
		this.gradientRatio = gradientRatio;
		updateDrawable();
	}

	public void setArrowSize(float arrowSize) {
		this.arrowSize = arrowSize;
		updateDrawable();
	}
}
