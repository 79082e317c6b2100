/*
 * Keeps two ordered stacks of views, one for positions 101 to 199 and one for 200 and up, and
 * makes only the lowest-numbered view of each stack visible. addView and removeView route by
 * position and rerun refreshVisibility on that stack, while H5 web view show and hide events
 * switch both stacks at once. One instance is held by a Singleton holder that release clears.
 */
package com.welnotix.android.helper;

import android.view.View;

import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.sdk.lib.util.Singleton;

import java.util.Map;
import java.util.TreeMap;

public class VisibleViewQueue implements OnDataChangeObserver{

	/**
	 * Holder whose create builds the instance; getInstance reads it through get.
	 */
	private static Singleton<VisibleViewQueue> INSTANCE = new Singleton<VisibleViewQueue>() {
		@Override
		protected VisibleViewQueue create() {
			return new VisibleViewQueue();
		}
	};

	// 顶部父布局位置从101开始往下排，底部父布局位置从201开始往下排
	public static final int TYPE_BASE = 0;
	/**
	 * Exclusive lower bound for the top stack: 100 and anything below go to neither stack, so
	 * addView ignores them.
	 */
	public static final int TOP_START = 100;
	public static final int BOTTOM_START = 200;

	public static final int TOP_1 = 101;
	public static final int TOP_2 = 102;
	public static final int TOP_3 = 103;
	public static final int TOP_4 = 104;
	public static final int BOTTOM_1 = 201;
	public static final int BOTTOM_2 = 202;
	public static final int BOTTOM_3 = 203;
	public static final int BOTTOM_4 = 204;

	/**
	 * TreeMap keeps entries sorted by position, so iteration starts at the smallest key; a second
	 * add at the same position replaces the first view.
	 */
	private Map<Integer, View> topViews = new TreeMap<Integer, View>();
	private Map<Integer, View> bottomViews = new TreeMap<Integer, View>();

	private VisibleViewQueue() {
		DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_H5_WEB_VIEW, this);
		DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_HIDE_H5_WEB_VIEW, this);
	}

	private void addTopView(Integer position, View view) {
		if (topViews != null) {
			topViews.put(position, view);
			refreshVisibility(position);
		}
	}

	private void addBottomView(Integer position, View view) {
		if (bottomViews != null) {
			bottomViews.put(position, view);
			refreshVisibility(position);
		}
	}

	public static VisibleViewQueue getInstance() {
		return INSTANCE.get();
	}

	private void removeTopView(Integer position, View view) {
		if (topViews != null) {
			topViews.remove(position);
			refreshVisibility(position);
		}
	}

	private void removeBottomView(Integer position, View view) {
		if (bottomViews != null) {
			bottomViews.remove(position);
			refreshVisibility(position);
		}
	}

	/**
	 * Unlike refreshVisibility this skips the monitored check: VISIBLE shows the first view even
	 * while monitored, GONE hides every view.
	 */
	private void applyVisibility(Map<Integer, View> views, int visibility) {
		if (views == null) return;
		int queue = 0;
		for (Map.Entry<Integer, View> entry : views.entrySet()) {
			if (queue == 0 && visibility == View.VISIBLE) {
				entry.getValue().setVisibility(View.VISIBLE);
			} else {
				entry.getValue().setVisibility(View.GONE);
			}
			queue++;
		}
	}

	public synchronized void addView(Integer position, View view) {
		if (position > TOP_START && position < BOTTOM_START) {
			addTopView(position, view);
		} else if (position >= BOTTOM_START) {
			addBottomView(position, view);
		}
	}

	public void clearViews() {
		if (topViews != null) {
			topViews.clear();
		}
		if (bottomViews != null) {
			bottomViews.clear();
		}
	}

	/**
	 * 刷新显示
	 * 
	 * @param position
	 */
	public void refreshVisibility(Integer position) {
		Map<Integer, View> views = null;
		// Example: top views at 101 and 103 leave 101 visible and 103 gone; removing 101 then
		// makes 103 visible.
		if (position > TOP_START && position < BOTTOM_START) {
			views = topViews;
		} else if (position >= BOTTOM_START) {
			views = bottomViews;
		}
		if (views != null) {
			int queue = 0;
			for (Map.Entry<Integer, View> entry : views.entrySet()) {
				if (queue == 0) {
					// While monitored, the first view's visibility is left as it was, though the
					// rest are still hidden.
					if (!LiveCommonData.isMonitored()) {
						entry.getValue().setVisibility(View.VISIBLE);
					}
				} else {
					entry.getValue().setVisibility(View.GONE);
				}
				queue++;
			}
		}
	}

	public synchronized void removeView(Integer position, View view) {
		// The view is hidden even when its position belongs to neither stack.
		view.setVisibility(View.GONE);
		if (position > TOP_START && position < BOTTOM_START) {
			removeTopView(position, view);
		} else if (position >= BOTTOM_START) {
			removeBottomView(position, view);
		}
	}

	/**
	 * 释放该实例
	 */
	public void release() {
		// Clears the stacks without touching the views' visibility, then unsubscribes and releases
		// the singleton holder.
		clearViews();
		DataChangeNotification.getInstance().removeObserver(this);
		if (INSTANCE != null) {
			INSTANCE.release();
		}
	}

	@Override
	public void onDataChanged(IssueKey key, Object value) {
		if (key == IssueKey.ISSUE_SHOW_H5_WEB_VIEW) {
			applyVisibility(bottomViews, View.VISIBLE);
			applyVisibility(topViews, View.VISIBLE);
		} else if (key == IssueKey.ISSUE_HIDE_H5_WEB_VIEW) {
			applyVisibility(bottomViews, View.GONE);
			applyVisibility(topViews, View.GONE);
		}
	}
}
