/*
 * Connects LianMaiSelectDialog's annotated fields and click handler to the views of its layout.
 * The two-argument constructor looks up each view by id and fails with the quoted field
 * description if a view is missing or of the wrong type. It routes clicks on the six clickable
 * views to target.onClick through debouncing listeners and keeps those views in its own fields.
 * unbind later removes their listeners and nulls the dialog's view fields; a second unbind throws.
 */
package com.welnotix.android.widget.dialog.lianmai;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.zallevan.android.R;

public class LianMaiSelectDialog_ViewBinding implements Unbinder {
  /**
   * The dialog being bound; null once unbind has run, which is how a repeated unbind is detected.
   */
  private LianMaiSelectDialog target;

  /**
   * This field and the five below hold clickable views only so unbind can detach their listeners.
   */
  private View view7f0a04ed;

  private View view7f0a0fb8;

  private View view7f0a019e;

  private View view7f0a0158;

  private View view7f0a015e;

  private View view7f0a069d;

  /**
   * Uses the dialog window's decor view as the root for every lookup, so the dialog's layout must
   * already be in that window.
   */
  @UiThread
  public LianMaiSelectDialog_ViewBinding(LianMaiSelectDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LianMaiSelectDialog_ViewBinding(final LianMaiSelectDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming the field when the id is absent.
    // castView throws when the view is not of the declared type.
    view = Utils.findRequiredView(source, R.id.friend_lianmai_layout, "field 'mFriendLianmaiLayout' and method 'onClick'");
    target.mFriendLianmaiLayout = Utils.castView(view, R.id.friend_lianmai_layout, "field 'mFriendLianmaiLayout'", RelativeLayout.class);
    view7f0a04ed = view;
    // DebouncingOnClickListener drops rapid repeated clicks before calling doClick. All six
    // clickable views share the dialog's single onClick, which tells them apart by identity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.random_lianmai_layout, "field 'mRandomLianmaiLayout' and method 'onClick'");
    target.mRandomLianmaiLayout = Utils.castView(view, R.id.random_lianmai_layout, "field 'mRandomLianmaiLayout'", RelativeLayout.class);
    view7f0a0fb8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.audience_lianmai_layout, "field 'mAudienceLianmaiLayout' and method 'onClick'");
    target.mAudienceLianmaiLayout = Utils.castView(view, R.id.audience_lianmai_layout, "field 'mAudienceLianmaiLayout'", RoundRelativeLayout.class);
    view7f0a019e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Views with no click handler are bound in one step by findRequiredViewAsType and need no
    // stored reference here.
    target.mAudienceLianmaiTv = Utils.findRequiredViewAsType(source, R.id.audience_text, "field 'mAudienceLianmaiTv'", RoundTextView.class);
    target.mAudienceLianmaiIv = Utils.findRequiredViewAsType(source, R.id.audience_img, "field 'mAudienceLianmaiIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.action_left, "field 'mActionLeft' and method 'onClick'");
    target.mActionLeft = Utils.castView(view, R.id.action_left, "field 'mActionLeft'", ImageView.class);
    view7f0a0158 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mLeftTips = Utils.findRequiredViewAsType(source, R.id.left_tips, "field 'mLeftTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_right, "field 'mActionRight' and method 'onClick'");
    target.mActionRight = Utils.castView(view, R.id.action_right, "field 'mActionRight'", ImageView.class);
    view7f0a015e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_lianmai_history, "field 'mLianmaiHistory' and method 'onClick'");
    target.mLianmaiHistory = Utils.castView(view, R.id.id_lianmai_history, "field 'mLianmaiHistory'", TextView.class);
    view7f0a069d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Only the text of this view is updated by the dialog; it gets no listener of its own.
    target.mFriendLianmaiBtn = Utils.findRequiredViewAsType(source, R.id.friend_lianmai, "field 'mFriendLianmaiBtn'", TextView.class);
  }

  /**
   * Nulls target first so a second call throws. It then clears every view field on the dialog and
   * removes each stored listener, so the views stop referencing the dialog.
   */
  @Override
  @CallSuper
  public void unbind() {
    LianMaiSelectDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFriendLianmaiLayout = null;
    target.mRandomLianmaiLayout = null;
    target.mAudienceLianmaiLayout = null;
    target.mAudienceLianmaiTv = null;
    target.mAudienceLianmaiIv = null;
    target.mActionLeft = null;
    target.mLeftTips = null;
    target.mActionRight = null;
    target.mLianmaiHistory = null;
    target.mFriendLianmaiBtn = null;

    view7f0a04ed.setOnClickListener(null);
    view7f0a04ed = null;
    view7f0a0fb8.setOnClickListener(null);
    view7f0a0fb8 = null;
    view7f0a019e.setOnClickListener(null);
    view7f0a019e = null;
    view7f0a0158.setOnClickListener(null);
    view7f0a0158 = null;
    view7f0a015e.setOnClickListener(null);
    view7f0a015e = null;
    view7f0a069d.setOnClickListener(null);
    view7f0a069d = null;
  }
}
