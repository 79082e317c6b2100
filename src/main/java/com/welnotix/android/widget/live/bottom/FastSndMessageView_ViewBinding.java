/*
 * Binds and clears FastSndMessageView's mFlowLayout for ButterKnife. The constructor looks up
 * id_fast_msg in the source view and casts it to FlowLayout, failing when it is absent. unbind
 * nulls the field again.
 */
package com.welnotix.android.widget.live.bottom;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.FlowLayout;
import com.zallevan.android.R;

public class FastSndMessageView_ViewBinding implements Unbinder {
  private FastSndMessageView target;

  @UiThread
  public FastSndMessageView_ViewBinding(FastSndMessageView target) {
    // The target view is also the view searched for the child.
    this(target, target);
  }

  @UiThread
  public FastSndMessageView_ViewBinding(FastSndMessageView target, View source) {
    this.target = target;

    target.mFlowLayout = Utils.findRequiredViewAsType(source, R.id.id_fast_msg, "field 'mFlowLayout'", FlowLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FastSndMessageView target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFlowLayout = null;
  }
}
