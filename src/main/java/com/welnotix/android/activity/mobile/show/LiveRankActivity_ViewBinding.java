/*
 * Binds the tab strip and view pager fields of LiveRankActivity from a view tree, and nulls them
 * on unbind so the activity no longer holds those views.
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

public class LiveRankActivity_ViewBinding implements Unbinder {
  private LiveRankActivity target;

  @UiThread
  public LiveRankActivity_ViewBinding(LiveRankActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveRankActivity_ViewBinding(LiveRankActivity target, View source) {
    this.target = target;

    // Throws if either id is missing or the view has the wrong type; the quoted field name goes
    // into that error message.
    target.mFavNavigation = Utils.findRequiredViewAsType(source, R.id.action_bar_fav_navigation, "field 'mFavNavigation'", ScrollableTabGroup.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.content_viewpager, "field 'mViewPager'", CompatibleViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveRankActivity target = this.target;
    // A second unbind fails here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFavNavigation = null;
    target.mViewPager = null;
  }
}
