/*
 * Binds the view fields of MobileLiveStarActivity to views found by id, and clears them again
 * later. The one-argument constructor searches the activity window's decor view. The two-argument
 * constructor looks up each id under the given source view through ButterKnife's Utils, which
 * fails on a missing view and casts to the expected class. unbind drops its own target reference
 * first and then nulls every bound field, so a second call throws.
 */
package com.welnotix.android.activity.mobile.show;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.live.bottom.OperControlBottomVew;
import com.welnotix.android.widget.live.title.LiveTitleView;
import com.zallevan.android.R;

public class MobileLiveStarActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value here is how unbind detects that it
   * has already run.
   */
  private MobileLiveStarActivity target;

  @UiThread
  public MobileLiveStarActivity_ViewBinding(MobileLiveStarActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MobileLiveStarActivity_ViewBinding(MobileLiveStarActivity target, View source) {
    this.target = target;

    // mRootView is stored as a plain View with no type check, while the fields below are cast to
    // their widget classes.
    target.mRootView = Utils.findRequiredView(source, R.id.mobile_live_star_rootview, "field 'mRootView'");
    target.mMessageControlLayout = Utils.findRequiredViewAsType(source, R.id.id_message_control_fragment, "field 'mMessageControlLayout'", FrameLayout.class);
    target.mOperControlBottomVew = Utils.findRequiredViewAsType(source, R.id.id_oper_bottom_view, "field 'mOperControlBottomVew'", OperControlBottomVew.class);
    target.mGiftFragment = Utils.findRequiredViewAsType(source, R.id.id_gift_eff_fragment, "field 'mGiftFragment'", FrameLayout.class);
    target.mLiveTitleView = Utils.findRequiredViewAsType(source, R.id.id_title_view, "field 'mLiveTitleView'", LiveTitleView.class);
    target.tvStarTask = Utils.findRequiredViewAsType(source, R.id.tvStarTask, "field 'tvStarTask'", ImageView.class);
    target.tvTaskcomplete = Utils.findRequiredViewAsType(source, R.id.tvTaskcomplete, "field 'tvTaskcomplete'", ImageView.class);
    target.layoutTasks = Utils.findRequiredViewAsType(source, R.id.layoutTasks, "field 'layoutTasks'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MobileLiveStarActivity target = this.target;
    // Guard against a repeated unbind: once the target is cleared, a second call fails fast
    // instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mMessageControlLayout = null;
    target.mOperControlBottomVew = null;
    target.mGiftFragment = null;
    target.mLiveTitleView = null;
    target.tvStarTask = null;
    target.tvTaskcomplete = null;
    target.layoutTasks = null;
  }
}
