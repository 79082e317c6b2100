/*
 * Connects MemeGroupDialog's four view fields to views found under the dialog's decor view, and
 * routes clicks on the close and join views to the dialog's onClick. An instance is the Unbinder
 * that ButterKnife.bind() hands back to the dialog. unbind() reverses all of this and may run only
 * once per instance.
 */
package com.welnotix.android.widget.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.xiaoneng.xnchatui.R;

public class MemeGroupDialog_ViewBinding implements Unbinder {
  private MemeGroupDialog target;

  private View ivCloseView;
  private View tvJoinGroupView;

  @UiThread
  public MemeGroupDialog_ViewBinding(MemeGroupDialog target) {
    // Searches from the window's decor view, so the dialog's layout must already be on the window
    // when binding happens.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MemeGroupDialog_ViewBinding(final MemeGroupDialog target, View source) {
    this.target = target;

    View view;
    // The findRequired helpers throw if the id is absent or the view has another type, naming the
    // field in the message.
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, com.sobot.chat.R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivClose, "field 'ivClose' and method 'onClick'");
    target.ivClose = Utils.castView(view, R.id.ivClose, "field 'ivClose'", ImageView.class);
    // The view is kept so unbind() can detach its listener later.
    ivCloseView = view;
    // The debouncing listener ignores rapid repeat taps, so a double tap triggers onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, com.zallevan.android.R.id.tvJoinGroup, "field 'tvJoinGroup' and method 'onClick'");
    target.tvJoinGroup = Utils.castView(view, com.zallevan.android.R.id.tvJoinGroup, "field 'tvJoinGroup'", RoundTextView.class);
    tvJoinGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MemeGroupDialog target = this.target;
    // A second call fails here; MemeGroupDialog.dismiss() prevents this by nulling its unbinder
    // after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage = null;
    target.tvTitle = null;
    target.ivClose = null;
    target.tvJoinGroup = null;

    // Clearing the listeners drops the anonymous listeners' references to the dialog.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    tvJoinGroupView.setOnClickListener(null);
    tvJoinGroupView = null;
  }
}
