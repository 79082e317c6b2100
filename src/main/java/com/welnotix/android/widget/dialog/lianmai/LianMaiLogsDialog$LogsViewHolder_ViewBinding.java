/*
 * Binds the five views of one LianMaiLogsDialog.LogsViewHolder row by id from the row's root view
 * and clears them again on unbind. The constructor must run on the UI thread with a view that
 * holds every required id, or ButterKnife's lookup throws.
 */
package com.welnotix.android.widget.dialog.lianmai;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.GradientTextView;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.zallevan.android.R;

public class LianMaiLogsDialog$LogsViewHolder_ViewBinding implements Unbinder {
  private LianMaiLogsDialog.LogsViewHolder target;

  @UiThread
  public LianMaiLogsDialog$LogsViewHolder_ViewBinding(LianMaiLogsDialog.LogsViewHolder target,
      View source) {
    this.target = target;

    target.mHeadPic = Utils.findRequiredViewAsType(source, R.id.head_pic, "field 'mHeadPic'", RoundImageView.class);
    target.mNickName = Utils.findRequiredViewAsType(source, R.id.id_nick_name, "field 'mNickName'", TextView.class);
    target.mLianmaiType = Utils.findRequiredViewAsType(source, R.id.id_lianmai_type, "field 'mLianmaiType'", RoundTextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.id_time, "field 'time'", TextView.class);
    target.pkResult = Utils.findRequiredViewAsType(source, R.id.id_lianmai_result, "field 'pkResult'", GradientTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LianMaiLogsDialog.LogsViewHolder target = this.target;
    // A cleared binding has a null target, so a second unbind call fails here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the holder's fields drops its references to the row's views once the binding ends.
    target.mHeadPic = null;
    target.mNickName = null;
    target.mLianmaiType = null;
    target.time = null;
    target.pkResult = null;
  }
}
