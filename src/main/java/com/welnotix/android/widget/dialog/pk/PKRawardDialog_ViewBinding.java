/*
 * Sets the award dialog's view fields from the views under a source view, by default the window's
 * decor view. The close and confirm views get debounced listeners that forward the clicked view to
 * onClick(View). The reverse step, unbind, clears the fields and detaches both listeners, and it
 * may run only once.
 */
package com.welnotix.android.widget.dialog.pk;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.zallevan.android.R;

public class PKRawardDialog_ViewBinding implements Unbinder {
  /**
   * Holds the dialog until unbind; null marks the bindings as cleared.
   */
  private PKRawardDialog target;

  /**
   * Both clickable views are kept so their listeners can be removed in unbind.
   */
  private View viewIvClose;

  private View viewTvKnow;

  @UiThread
  public PKRawardDialog_ViewBinding(PKRawardDialog target) {
    // The decor view root requires the dialog's content to be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PKRawardDialog_ViewBinding(final PKRawardDialog target, View source) {
    this.target = target;

    View view;
    // A missing id or wrong type throws, naming the field and its click method.
    view = Utils.findRequiredView(source, R.id.ivClose, "field 'ivClose' and method 'onClick'");
    target.ivClose = Utils.castView(view, R.id.ivClose, "field 'ivClose'", ImageView.class);
    viewIvClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvKnow, "field 'tvKnow' and method 'onClick'");
    target.tvKnow = Utils.castView(view, R.id.tvKnow, "field 'tvKnow'", RoundTextView.class);
    viewTvKnow = view;
    // The confirm view forwards clicks to the same onClick(View) as the close button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The layout and the gift image have no click handlers.
    target.layoutRel = Utils.findRequiredViewAsType(source, R.id.layout_rel, "field 'layoutRel'", RoundRelativeLayout.class);
    target.ivGift = Utils.findRequiredViewAsType(source, R.id.ivGift, "field 'ivGift'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PKRawardDialog target = this.target;
    // Unbinding twice throws instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.tvTitle = null;
    target.tvContent = null;
    target.tvKnow = null;
    target.layoutRel = null;
    target.ivGift = null;

    // Detaching the listeners drops the views' references to the dialog.
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
    viewTvKnow.setOnClickListener(null);
    viewTvKnow = null;
  }
}
