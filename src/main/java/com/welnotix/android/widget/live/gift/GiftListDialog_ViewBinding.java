/*
 * Binds the same set of views as the audio-room gift dialog onto a GiftListDialog, plus a
 * game-guide image, and releases them on unbind. Each lookup is required: a missing id or a view
 * of the wrong class stops binding with an error naming the field, so the layout must contain
 * every id listed. The binding holds the dialog until unbind, which may be called only once.
 */
package com.welnotix.android.widget.live.gift;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.GiftExpProgressBar;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.live.bottom.AudioRoomSelectTargetUserView;
import com.zallevan.android.R;

public class GiftListDialog_ViewBinding implements Unbinder {
  private GiftListDialog target;

  @UiThread
  public GiftListDialog_ViewBinding(GiftListDialog target) {
    // Uses the dialog window's decor view as the search root, so this must run after the dialog's
    // layout is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GiftListDialog_ViewBinding(GiftListDialog target, View source) {
    this.target = target;

    target.mCloseView = Utils.findRequiredView(source, R.id.id_gift_close_view, "field 'mCloseView'");
    target.mSelectUserView = Utils.findRequiredViewAsType(source, R.id.select_target_user_view, "field 'mSelectUserView'", AudioRoomSelectTargetUserView.class);
    target.mCloseBt = Utils.findRequiredView(source, R.id.Atc022b003, "field 'mCloseBt'");
    target.mLine1 = Utils.findRequiredView(source, R.id.gift_line_1, "field 'mLine1'");
    target.mLine2 = Utils.findRequiredView(source, R.id.gift_line_2, "field 'mLine2'");
    target.mLine3 = Utils.findRequiredView(source, R.id.gift_line_3, "field 'mLine3'");
    target.mBagLine = Utils.findRequiredView(source, R.id.view_divid, "field 'mBagLine'");
    target.mDrawRewardBtn = Utils.findRequiredViewAsType(source, R.id.draw_reward_btn, "field 'mDrawRewardBtn'", RoundTextView.class);
    target.mGiftExpProgressBar = Utils.findRequiredViewAsType(source, R.id.GiftExpProgressBar, "field 'mGiftExpProgressBar'", GiftExpProgressBar.class);
    // This is the only field beyond those the audio-room dialog binds, and it is also cleared in
    // unbind.
    target.ivGameGuide = Utils.findRequiredViewAsType(source, R.id.ivGameGuide, "field 'ivGameGuide'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftListDialog target = this.target;
    // A second call finds target already null and throws, rather than clearing the fields twice.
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
    target.ivGameGuide = null;
  }
}
