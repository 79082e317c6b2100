/*
 * EditText that paints its own centred search icon and the hint 搜索 (search) while the field is
 * empty. Attributes from the searchedit styleable size the icon and the hint text. The icon is
 * loaded on attach and released on detach, and the hint is drawn after the normal text drawing.
 */
package com.welnotix.android.widget.friend;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.zallevan.android.R;

/**
 * 搜索View
 */
public class SearchView extends EditText {
	private float iconSize = 0;
	private float textSize = 0;
	private int textColor = Color.BLACK;
	private Drawable searchIcon;
	private Paint textPaint;

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		initPaint();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Loading is skipped if the icon already exists; any failure leaves it null, and drawHint
		// then draws only the text.
		if (searchIcon == null) {
			try {
				searchIcon = getContext().getResources().getDrawable(R.drawable.icon_friend_search);
				searchIcon.setBounds(0, 0, (int) iconSize, (int) iconSize);
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawHint(canvas);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (searchIcon != null) {
			// Clearing the callback and the field releases the drawable; the next attach loads it
			// again.
			searchIcon.setCallback(null);
			searchIcon = null;
		}
		super.onDetachedFromWindow();
	}
	private void drawHint(Canvas canvas) {
		Editable text = this.getText();
		int length = text.toString().length();
		// 长度为0就绘制提示文字
		if (length == 0) {
			String hint = "搜索";
			float textWidth = textPaint.measureText(hint);
			float textHeight = getTextHeight(textPaint);

			float hintHeight = iconSize;
			// An 8px gap separates the icon and the text. For example, a 200x40 view with iconSize
			// 18 and text width 28 gives width 54, hintX (200-54)/2 = 73 and hintY (40-18)/2 = 11,
			// which centres the pair.
			float width = hintHeight + textWidth + 8;

			float hintLeftPadding = this.getWidth() - width;
			float hintTopPadding = this.getHeight() - hintHeight;

			float hintX = hintLeftPadding / 2;
			float hintY = hintTopPadding / 2;

			canvas.save();

			// 移动画布
			canvas.translate(this.getScrollX() + hintX, this.getScrollY() + hintY);

			// 绘制HintIcon
			if (searchIcon != null) {
				searchIcon.draw(canvas);
			}

			// 绘制HintText
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

			float baseline = this.getHeight();
			// Centres the text's full height vertically, then subtracts fontMetrics.bottom to get
			// a baseline, and subtracts hintY because the canvas is already translated down by it.
			baseline = baseline - (baseline - textHeight) / 2f;
			baseline = baseline - fontMetrics.bottom - hintY;

			canvas.drawText(hint, this.getScrollX() + hintHeight + 8, this.getScrollY() + baseline, textPaint);
			canvas.restore();
		}
	}

	private void initPaint() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.searchedit);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float density = dm.density;

		// 根据View的大小调整图标的大小、文字提示的大小
		iconSize = typedArray.getDimension(R.styleable.searchedit_se_iconSize, density * 18 + 0.5f);
		// 文字提示的字颜色
		textColor = typedArray.getColor(R.styleable.searchedit_se_textColor, -5524533);
		// 文字提示的字大小
		textSize = typedArray.getDimension(R.styleable.searchedit_se_textSize, density * 14 + 0.5f);
		
		typedArray.recycle();
	}
  
	/**
	 * 获取文字高度
	 */
	public float getTextHeight(Paint p) {
		Paint.FontMetrics fm = p.getFontMetrics();
		return fm.bottom - fm.top;
	}
}
