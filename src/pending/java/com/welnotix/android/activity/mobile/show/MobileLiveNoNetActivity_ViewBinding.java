/*
 * Wires the close and retry views of MobileLiveNoNetActivity to its close and retryNet methods,
 * and detaches both listeners on unbind. The views are kept in fields only so that unbind can
 * remove the listeners and release the views.
 */
package com.welnotix.android.activity.mobile.show;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.zallevan.android.R;

public class MobileLiveNoNetActivity_ViewBinding implements Unbinder {
  private MobileLiveNoNetActivity target;

  private View closeView;

  private View retryView;

  @UiThread
  public MobileLiveNoNetActivity_ViewBinding(MobileLiveNoNetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MobileLiveNoNetActivity_ViewBinding(final MobileLiveNoNetActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    // After one click, the debouncing listener ignores further clicks until the next frame, so a
    // quick double tap runs close only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // castParam casts the clicked view to RoundRelativeLayout and throws if the view is of
        // another type.
        target.close(Utils.castParam(clickedView, "doClick", 0, "close", 0, RoundRelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.try_again, "method 'retryNet'");
    retryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.retryNet(Utils.castParam(clickedView, "doClick", 0, "retryNet", 0, RoundRelativeLayout.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Throws on a second unbind. After this, taps on either view no longer reach the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    closeView.setOnClickListener(null);
    closeView = null;
    retryView.setOnClickListener(null);
    retryView = null;
  }
}
