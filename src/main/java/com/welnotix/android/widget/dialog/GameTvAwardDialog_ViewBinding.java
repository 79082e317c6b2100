/*
 * Binds the game award dialog's title, hint, list title, award text, grid, background layout and
 * close icon to its fields under a root view, taking ids from several packages' R classes. Only
 * the close icon gets a debouncing listener, which calls the dialog's onClick(); the raw icon view
 * is kept so unbind() can detach it. unbind() clears all seven fields and may run once.
 */
package com.welnotix.android.widget.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sobot.chat.R;

public class GameTvAwardDialog_ViewBinding implements Unbinder {
  private GameTvAwardDialog target;

  /**
   * Kept only so unbind() can remove the close listener.
   */
  private View ivCloseView;

  @UiThread
  public GameTvAwardDialog_ViewBinding(GameTvAwardDialog target) {
    // Searches under the dialog window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GameTvAwardDialog_ViewBinding(final GameTvAwardDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the field if the id is missing under source or
    // the view has another type.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvTitleHint = Utils.findRequiredViewAsType(source, com.zallevan.android.R.id.tvTitleHint, "field 'tvTitleHint'", TextView.class);
    target.tvListTitle = Utils.findRequiredViewAsType(source, com.zallevan.android.R.id.tvListTitle, "field 'tvListTitle'", TextView.class);
    target.tvAward = Utils.findRequiredViewAsType(source, com.zallevan.android.R.id.tvAward, "field 'tvAward'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, com.xiaoneng.xnchatui.R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.bgLayout = Utils.findRequiredViewAsType(source, com.zallevan.android.R.id.bgLayout, "field 'bgLayout'", ConstraintLayout.class);
    // The close icon is found once and used for both the typed field and the listener.
    view = Utils.findRequiredView(source, com.xiaoneng.xnchatui.R.id.ivClose, "field 'ivClose' and method 'onClick'");
    target.ivClose = Utils.castView(view, com.xiaoneng.xnchatui.R.id.ivClose, "field 'ivClose'", ImageView.class);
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
    GameTvAwardDialog target = this.target;
    // A second unbind() throws rather than running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvTitleHint = null;
    target.tvListTitle = null;
    target.tvAward = null;
    target.recyclerView = null;
    target.bgLayout = null;
    target.ivClose = null;

    // Detaching the listener drops the anonymous class that captures the dialog.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
  }
}
