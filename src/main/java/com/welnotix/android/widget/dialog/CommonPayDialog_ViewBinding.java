/*
 * Connects CommonPayDialog to its layout. It finds the close, Alipay, empty-area and WeChat views,
 * stores the close view in mCloseBtn, and attaches click listeners that forward to close, zfb_pay,
 * dismissDialog and wx_pay. The views are searched in the dialog window's decor view. unbind
 * clears every listener and reference and may run only once.
 */
package com.welnotix.android.widget.dialog;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallevan.android.R;

public class CommonPayDialog_ViewBinding implements Unbinder {
  private CommonPayDialog target;

  private View closeButtonView;

  private View zfbPayView;

  private View emptyView;

  private View wxPayView;

  @UiThread
  public CommonPayDialog_ViewBinding(CommonPayDialog target) {
    // Searches the whole window view tree, so every id below must exist in the dialog's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommonPayDialog_ViewBinding(final CommonPayDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and the message names the field and method
    // that need it.
    view = Utils.findRequiredView(source, R.id.close_btn, "field 'mCloseBtn' and method 'close'");
    target.mCloseBtn = Utils.castView(view, R.id.close_btn, "field 'mCloseBtn'", RelativeLayout.class);
    closeButtonView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap cannot start two payments
    // or two dismissals.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // castParam turns the clicked View into the RelativeLayout that close declares as its
        // parameter.
        target.close(Utils.castParam(clickedView, "doClick", 0, "close", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.zfb_pay, "method 'zfb_pay'");
    zfbPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.zfb_pay(Utils.castParam(clickedView, "doClick", 0, "zfb_pay", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.id_empty_view, "method 'dismissDialog'");
    emptyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // dismissDialog takes a plain View, so no cast is needed here.
        target.dismissDialog(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.wx_pay, "method 'wx_pay'");
    wxPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.wx_pay(Utils.castParam(clickedView, "doClick", 0, "wx_pay", 0, RelativeLayout.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonPayDialog target = this.target;
    // A second unbind fails here, because the target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCloseBtn = null;

    // Each listener is removed before the view reference is dropped, so the views no longer call
    // into the dialog.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    zfbPayView.setOnClickListener(null);
    zfbPayView = null;
    emptyView.setOnClickListener(null);
    emptyView = null;
    wxPayView.setOnClickListener(null);
    wxPayView = null;
  }
}
