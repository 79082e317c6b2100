/*
 * Looks up the dialog's close controls, target-user picker, three line views, a bag divider, a
 * reward button and an experience bar by resource id, stores them in the dialog's fields, and
 * clears them again in unbind. Construction must come after the dialog's content is set, since
 * every lookup is required and fails on a missing view. unbind may run only once.
 */
package com.welnotix.android.widget.live.gift;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.GiftExpProgressBar;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.live.bottom.AudioRoomSelectTargetUserView;
import com.zallevan.android.R;

public class AudioRoomGiftListDialog_ViewBinding implements Unbinder {
  /**
   * The dialog being filled. It becomes null after unbind, which is how a second unbind is
   * detected.
   */
  private AudioRoomGiftListDialog target;

  @UiThread
  public AudioRoomGiftListDialog_ViewBinding(AudioRoomGiftListDialog target) {
    // Searches the whole window's decor view, so the dialog must already have a window with its
    // layout in place.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioRoomGiftListDialog_ViewBinding(AudioRoomGiftListDialog target, View source) {
    this.target = target;

    target.mCloseView = Utils.findRequiredView(source, R.id.id_gift_close_view, "field 'mCloseView'");
    // The typed lookup also checks the view's class, and fails with the quoted field name if the
    // class does not match.
    target.mSelectUserView = Utils.findRequiredViewAsType(source, R.id.select_target_user_view, "field 'mSelectUserView'", AudioRoomSelectTargetUserView.class);
    target.mCloseBt = Utils.findRequiredView(source, R.id.Atc022b003, "field 'mCloseBt'");
    target.mLine1 = Utils.findRequiredView(source, R.id.gift_line_1, "field 'mLine1'");
    target.mLine2 = Utils.findRequiredView(source, R.id.gift_line_2, "field 'mLine2'");
    target.mLine3 = Utils.findRequiredView(source, R.id.gift_line_3, "field 'mLine3'");
    target.mBagLine = Utils.findRequiredView(source, R.id.view_divid, "field 'mBagLine'");
    target.mDrawRewardBtn = Utils.findRequiredViewAsType(source, R.id.draw_reward_btn, "field 'mDrawRewardBtn'", RoundTextView.class);
    target.mGiftExpProgressBar = Utils.findRequiredViewAsType(source, R.id.GiftExpProgressBar, "field 'mGiftExpProgressBar'", GiftExpProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioRoomGiftListDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCloseView = null;
    target.mSelectUserView = null;
    target.mCloseBt = null;
    target.mLine1 = null;
    target.mLine2 = null;
    target.mLine3 = null;
    target.mBagLine = null;
    target.mDrawRewardBtn = null;
    target.mGiftExpProgressBar = null;
  }
}
