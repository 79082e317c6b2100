/*
 * Binds the game rule dialog's close icon to its field under a root view and attaches a debouncing
 * listener that calls the dialog's onClick(). The raw icon view is kept so unbind() can detach the
 * listener; unbind() may run once per binding.
 */
package com.welnotix.android.widget.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.xiaoneng.xnchatui.R;

public class GameTvRuleDialog_ViewBinding implements Unbinder {
  private GameTvRuleDialog target;

  private View ivCloseView;

  @UiThread
  public GameTvRuleDialog_ViewBinding(GameTvRuleDialog target) {
    // Searches under the dialog window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GameTvRuleDialog_ViewBinding(final GameTvRuleDialog target, View source) {
    this.target = target;

    View view;
    // Fails with an exception naming the field if the icon is missing or not an ImageView.
    view = Utils.findRequiredView(source, R.id.ivClose, "field 'ivClose' and method 'onClick'");
    target.ivClose = Utils.castView(view, R.id.ivClose, "field 'ivClose'", ImageView.class);
    ivCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GameTvRuleDialog target = this.target;
    // A second unbind() throws instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;

    // Removing the listener drops the anonymous class that captures the dialog.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
  }
}
