/*
 * ButterKnife binding that looks up tvCountDown in a FlashBagView's view tree and clears it again
 * on unbind.
 */
package com.welnotix.android.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevan.android.R;

public class FlashBagView_ViewBinding implements Unbinder {
  private FlashBagView target;

  @UiThread
  public FlashBagView_ViewBinding(FlashBagView target) {
    this(target, target);
  }

  @UiThread
  public FlashBagView_ViewBinding(FlashBagView target, View source) {
    this.target = target;

    target.tvCountDown = Utils.findRequiredViewAsType(source, R.id.tv_count_down, "field 'tvCountDown'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlashBagView target = this.target;
    // A second unbind throws, so callers must drop their Unbinder after using it, as FlashBagView
    // does by nulling it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCountDown = null;
  }
}
