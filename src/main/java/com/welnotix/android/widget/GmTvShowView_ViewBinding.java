/*
 * Looks up four required TextViews by id in a source view and stores them in GmTvShowView's
 * fields. The one-argument constructor searches the view itself. unbind nulls those fields and the
 * target, and a second call throws IllegalStateException.
 */
package com.welnotix.android.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevan.android.R;

public class GmTvShowView_ViewBinding implements Unbinder {
  private GmTvShowView target;

  @UiThread
  public GmTvShowView_ViewBinding(GmTvShowView target) {
    this(target, target);
  }

  @UiThread
  public GmTvShowView_ViewBinding(GmTvShowView target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if an id is missing from source or the view is not a TextView,
    // so the layout must contain all four.
    target.tvKaijaing = Utils.findRequiredViewAsType(source, R.id.tv_kaijaing, "field 'tvKaijaing'", TextView.class);
    target.tvCountdown = Utils.findRequiredViewAsType(source, R.id.tv_countdown, "field 'tvCountdown'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, com.sobot.chat.R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvRule = Utils.findRequiredViewAsType(source, R.id.tvRule, "field 'tvRule'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GmTvShowView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvKaijaing = null;
    target.tvCountdown = null;
    target.tvTitle = null;
    target.tvRule = null;
  }
}
