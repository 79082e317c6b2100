/*
 * Builds a horizontal row of equal-width tabs from the text, icon and color attributes, then keeps
 * one tab's selected state in step with an index. Each tab is a RelativeLayout holding a centered
 * TextView. A click on an unselected tab goes through selectTab, which marks the containers and
 * then notifies the listener.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class RadioTabGroup extends LinearLayout {

	private OnTabChangeListener tabChangeListener;
	/**
	 * Index of the tab shown as selected. It starts from the rtg_selectedIndex attribute (default
	 * 0) and is stored as given, even when no child has that position.
	 */
	private int selectedIndex;

	public RadioTabGroup(Context context) {
		this(context, null);
	}

	/**
	 * Marks every child container, so the selection follows the index alone. ViewGroup passes
	 * setSelected down to the TextView, which lets a color state list given as rtg_textColor
	 * switch the label color.
	 */
	private void setTabSelection(int position) {
		selectedIndex = position;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).setSelected(i == position);
		}
	}

	/**
	 * Notifies the listener even if the position is already selected; only the click handler skips
	 * that case.
	 */
	public void selectTab(int position) {
		setTabSelection(position);
		if (tabChangeListener != null) {
			tabChangeListener.onTabChanged(this, position);
		}
	}

	public int getSelectedTabIndex() {
		return selectedIndex;
	}

	public void setOnTabChangeListener(OnTabChangeListener tabChangeListener) {
		this.tabChangeListener = tabChangeListener;
	}

	public interface OnTabChangeListener {
		void onTabChanged(RadioTabGroup radioTabGroup, int position);
	}

	public RadioTabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadioTabGroup);
		CharSequence[] texts = a.getTextArray(R.styleable.RadioTabGroup_rtg_texts);
		int drawablesId = a.getResourceId(R.styleable.RadioTabGroup_rtg_drawables, 0);
		selectedIndex = a.getInt(R.styleable.RadioTabGroup_rtg_selectedIndex, 0);
		ColorStateList textColors = a.getColorStateList(R.styleable.RadioTabGroup_rtg_textColor);
		int[] drawables = null;
		if (drawablesId != 0) {
			drawables = a.getResources().getIntArray(drawablesId);
		}
		a.recycle();
		// Icon resource IDs come from the typed array referenced by rtg_drawables. A tab whose
		// index is past the end of that array gets no icon.
		if (drawablesId != 0) {
			TypedArray ta = context.getResources().obtainTypedArray(drawablesId);
			drawables = new int[ta.length()];
			for (int i = 0; i < drawables.length; i++) {
				drawables[i] = ta.getResourceId(i, 0);
			}
			ta.recycle();
		}
		if (texts == null) {
			throw new IllegalArgumentException("RadioGroup init failed, need textArray attrs!");
		}
		setOrientation(LinearLayout.HORIZONTAL);
		// One params object with zero width and weight 1 is shared by all containers, so each tab
		// takes an equal share of the row.
		LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		for (int i = 0, count = texts.length; i < count; i++) {
			TextView tv = new TextView(context);
			tv.setText(texts[i]);
			tv.setGravity(Gravity.CENTER);
			if (drawables != null && drawables.length > i) {
				tv.setCompoundDrawablesWithIntrinsicBounds(0, drawables[i], 0, 0);
			}
			if (textColors != null) {
				tv.setTextColor(textColors);
			}
			RelativeLayout container = new RelativeLayout(context);
			RelativeLayout.LayoutParams childLayParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			childLayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			container.addView(tv, childLayParams);

			addView(container, lp);
			if (i == selectedIndex) {
				container.setSelected(true);
			}
			final int position = i;
			container.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					// Clicking the current tab leaves the selection alone and fires no listener
					// call.
					if (!v.isSelected()) {
						selectTab(position);
					}
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		}
	}
}
