/*
 * ButterKnife binding for GiftExpProgressBar: it looks up the five bound views in the source view
 * and routes clicks on tvWatchLevel to target.onClick. unbind clears those fields and the click
 * listener, and may be called only once.
 */
package com.welnotix.android.widget;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallevan.android.R;

public class GiftExpProgressBar_ViewBinding implements Unbinder {
  private GiftExpProgressBar target;

  private View watchLevelView;

  @UiThread
  public GiftExpProgressBar_ViewBinding(GiftExpProgressBar target) {
    this(target, target);
  }

  @UiThread
  public GiftExpProgressBar_ViewBinding(final GiftExpProgressBar target, View source) {
    this.target = target;

    target.tvCurrentLevel = Utils.findRequiredViewAsType(source, R.id.tvCurrentLevel, "field 'tvCurrentLevel'", TextView.class);
    target.levelProgressBar = Utils.findRequiredViewAsType(source, R.id.level_progress_bar, "field 'levelProgressBar'", ProgressBar.class);
    View view;
    // tvWatchLevel is looked up once and serves as both the field and the click source;
    // DebouncingOnClickListener ignores clicks that follow too closely.
    view = Utils.findRequiredView(source, R.id.tvWatchLevel, "field 'tvWatchLevel' and method 'onClick'");
    target.tvWatchLevel = Utils.castView(view, R.id.tvWatchLevel, "field 'tvWatchLevel'", TextView.class);
    // Kept so unbind can still reach the view and remove its click listener after the target
    // fields are cleared.
    watchLevelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.tvLevelUpHint = Utils.findRequiredViewAsType(source, R.id.tvLevelUpHint, "field 'tvLevelUpHint'", TextView.class);
    target.tvExpNum = Utils.findRequiredViewAsType(source, R.id.tv_exp_num, "field 'tvExpNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftExpProgressBar target = this.target;
    // A second call throws, which is why GiftExpProgressBar nulls its Unbinder after unbinding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCurrentLevel = null;
    target.levelProgressBar = null;
    target.tvWatchLevel = null;
    target.tvLevelUpHint = null;
    target.tvExpNum = null;

    // Removing the listener drops the reference to target that the anonymous listener captured.
    watchLevelView.setOnClickListener(null);
    watchLevelView = null;
  }
}
