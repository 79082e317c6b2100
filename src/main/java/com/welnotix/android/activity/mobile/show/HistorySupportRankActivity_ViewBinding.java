/*
 * Binds the tab strip and view pager of a HistorySupportRankActivity to its fields from a view
 * tree, and clears them again on unbind. Binding runs once, in the constructor, and unbind can
 * succeed only once after that.
 */
package com.welnotix.android.activity.mobile.show;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.CompatibleViewPager;
import com.welnotix.android.widget.common.ScrollableTabGroup;
import com.zallevan.android.R;

public class HistorySupportRankActivity_ViewBinding implements Unbinder {
  private HistorySupportRankActivity target;

  @UiThread
  public HistorySupportRankActivity_ViewBinding(HistorySupportRankActivity target) {
    // With no view given, the window's decor view is searched, so the activity's content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistorySupportRankActivity_ViewBinding(HistorySupportRankActivity target, View source) {
    this.target = target;

    target.mFavNavigation = Utils.findRequiredViewAsType(source, R.id.action_bar_fav_navigation, "field 'mFavNavigation'", ScrollableTabGroup.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.content_viewpager, "field 'mViewPager'", CompatibleViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistorySupportRankActivity target = this.target;
    // A second unbind throws here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFavNavigation = null;
    target.mViewPager = null;
  }
}
