/*
 * Binds GuideSendMsgPopWindow's views from a source view and later undoes that binding. The
 * constructor looks up tvTitle, tvCall and itemLayout, each as a required view of the given type,
 * and routes clicks on tvCall and itemLayout to target.onClick through DebouncingOnClickListener.
 * The two clickable views are kept in fields so unbind can clear their listeners after nulling the
 * target's fields. unbind works once: a second call finds target already null and throws
 * IllegalStateException.
 */
package com.welnotix.android.widget.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.shape.SharpRelativeLayout;
import com.sobot.chat.R;

public class GuideSendMsgPopWindow_ViewBinding implements Unbinder {
  private GuideSendMsgPopWindow target;

  private View tvCallView;

  private View itemLayoutView;

  @UiThread
  public GuideSendMsgPopWindow_ViewBinding(final GuideSendMsgPopWindow target, View source) {
    this.target = target;

    View view;
    // tvTitle's id comes from the imported R class while tvCall and itemLayout use the fully
    // qualified R, matching the ids named in the target's annotations.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, com.zallevan.android.R.id.tvCall, "field 'tvCall' and method 'onClick'");
    target.tvCall = Utils.castView(view, com.zallevan.android.R.id.tvCall, "field 'tvCall'", RoundTextView.class);
    tvCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.zallevan.android.R.id.itemLayout, "field 'itemLayout' and method 'onClick'");
    target.itemLayout = Utils.castView(view, com.zallevan.android.R.id.itemLayout, "field 'itemLayout'", SharpRelativeLayout.class);
    itemLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideSendMsgPopWindow target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // target is cleared before the fields and listeners, so any later call reports the bindings as
    // already cleared.
    this.target = null;

    target.tvTitle = null;
    target.tvCall = null;
    target.itemLayout = null;

    tvCallView.setOnClickListener(null);
    tvCallView = null;
    itemLayoutView.setOnClickListener(null);
    itemLayoutView = null;
  }
}
