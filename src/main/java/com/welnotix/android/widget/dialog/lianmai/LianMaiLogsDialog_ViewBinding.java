/*
 * Binds LianMaiLogsDialog's header, count labels and list by id, and wires the action_right view's
 * clicks to the dialog's onClick. unbind reverses this by clearing the fields and removing the
 * click listener from the saved view.
 */
package com.welnotix.android.widget.dialog.lianmai;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.zallevan.android.R;

public class LianMaiLogsDialog_ViewBinding implements Unbinder {
  private LianMaiLogsDialog target;

  private View actionRightView;

  @UiThread
  public LianMaiLogsDialog_ViewBinding(LianMaiLogsDialog target) {
    // Finds the views under the dialog window's decor view, so the dialog's content must be in
    // place before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LianMaiLogsDialog_ViewBinding(final LianMaiLogsDialog target, View source) {
    this.target = target;

    target.mActionLeft = Utils.findRequiredViewAsType(source, R.id.action_left, "field 'mActionLeft'", ImageView.class);
    target.mLeftTips = Utils.findRequiredViewAsType(source, R.id.left_tips, "field 'mLeftTips'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.action_right, "field 'mActionRight' and method 'onClick'");
    target.mActionRight = Utils.castView(view, R.id.action_right, "field 'mActionRight'", ImageView.class);
    // The view is kept so that unbind can remove its click listener.
    actionRightView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks before forwarding a click to
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mLianmaiSumCount = Utils.findRequiredViewAsType(source, R.id.lianmai_sum_count, "field 'mLianmaiSumCount'", RoundTextView.class);
    target.mWinSumCount = Utils.findRequiredViewAsType(source, R.id.win_sum_count, "field 'mWinSumCount'", RoundTextView.class);
    target.mFaildSumCount = Utils.findRequiredViewAsType(source, R.id.faild_sum_count, "field 'mFaildSumCount'", RoundTextView.class);
    target.mLogsRecyclerView = Utils.findRequiredViewAsType(source, R.id.lianmai_record_list, "field 'mLogsRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LianMaiLogsDialog target = this.target;
    // A second unbind call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionLeft = null;
    target.mLeftTips = null;
    target.mActionRight = null;
    target.mLianmaiSumCount = null;
    target.mWinSumCount = null;
    target.mFaildSumCount = null;
    target.mLogsRecyclerView = null;

    // Removing the listener stops later clicks from reaching the cleared dialog through the
    // anonymous listener, which holds a reference to it.
    actionRightView.setOnClickListener(null);
    actionRightView = null;
  }
}
