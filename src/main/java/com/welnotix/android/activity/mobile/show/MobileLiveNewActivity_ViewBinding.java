/*
 * Binds seven views of the live room layout to MobileLiveNewActivity by id, among them the command
 * box and the game play container, and unbind releases the same seven.
 */
package com.welnotix.android.activity.mobile.show;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.live.CommandBoxView;
import com.welnotix.android.widget.live.bottom.OperControlBottomVew;
import com.welnotix.android.widget.live.title.LiveTitleView;
import com.zallevan.android.R;

/**
 * Fills the views MobileLiveNewActivity gets through ButterKnife.bind (its @BindView fields). A missing id
 * throws at bind time.
 */
public class MobileLiveNewActivity_ViewBinding implements Unbinder {
  /**
   * Not null from construction until the one allowed unbind call.
   */
  private MobileLiveNewActivity target;

  @UiThread
  public MobileLiveNewActivity_ViewBinding(MobileLiveNewActivity target) {
    // Hands the decor view, the top of the window's view tree, to the two-argument constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MobileLiveNewActivity_ViewBinding(MobileLiveNewActivity target, View source) {
    this.target = target;

    // If a lookup throws IllegalStateException because its id is absent or its view has another
    // class, the fields assigned before it stay set and no binding is returned.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'mRootView'", RelativeLayout.class);
    target.mLiveTitleView = Utils.findRequiredViewAsType(source, R.id.id_title_view, "field 'mLiveTitleView'", LiveTitleView.class);
    target.mOperControlBottomVew = Utils.findRequiredViewAsType(source, R.id.id_oper_bottom_view, "field 'mOperControlBottomVew'", OperControlBottomVew.class);
    target.mCommandBoxView = Utils.findRequiredViewAsType(source, R.id.r_lucybox, "field 'mCommandBoxView'", CommandBoxView.class);
    target.mMessageControlLayout = Utils.findRequiredViewAsType(source, R.id.id_message_control_fragment, "field 'mMessageControlLayout'", FrameLayout.class);
    target.mGiftFragment = Utils.findRequiredViewAsType(source, R.id.id_gift_eff_fragment, "field 'mGiftFragment'", FrameLayout.class);
    target.mGamePlayLayout = Utils.findRequiredViewAsType(source, R.id.id_game_play_fragment, "field 'mGamePlayLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy keeps the activity reachable for the nulling below once the field is cleared.
    MobileLiveNewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field first makes any later unbind hit the check above and throw.
    this.target = null;

    target.mRootView = null;
    target.mLiveTitleView = null;
    target.mOperControlBottomVew = null;
    target.mCommandBoxView = null;
    target.mMessageControlLayout = null;
    target.mGiftFragment = null;
    target.mGamePlayLayout = null;
  }
}
