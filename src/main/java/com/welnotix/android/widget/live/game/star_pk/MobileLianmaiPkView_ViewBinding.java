/*
 * Looks up the child views of a MobileLianmaiPkView by resource id and stores them in that view's
 * fields, then clears those same fields on unbind. The constructor does every lookup at once, so
 * the source must already hold the inflated layout. Unbind works once per binding and drops each
 * reference the constructor set, field for field.
 */
package com.welnotix.android.widget.live.game.star_pk;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.PKLGZView;
import com.zallevan.android.R;

public class MobileLianmaiPkView_ViewBinding implements Unbinder {
  /**
   * Holds the target until unbind; null afterwards marks the binding as cleared.
   */
  private MobileLianmaiPkView boundView;

  @UiThread
  public MobileLianmaiPkView_ViewBinding(MobileLianmaiPkView target) {
    // Uses the target itself as the source, so the ids are searched in the view's own hierarchy.
    this(target, target);
  }

  @UiThread
  public MobileLianmaiPkView_ViewBinding(MobileLianmaiPkView target, View source) {
    this.boundView = target;
    // A required lookup throws, naming the field, if the id is absent from source or the view has
    // the wrong type, so one missing view aborts the constructor and leaves the later fields
    // unset.
    target.left_result = Utils.findRequiredViewAsType(source, R.id.left_result, "field 'left_result'", ImageView.class);
    target.dogfall_result = Utils.findRequiredViewAsType(source, R.id.dogfall_result, "field 'dogfall_result'", ImageView.class);
    target.right_result = Utils.findRequiredViewAsType(source, R.id.right_result, "field 'right_result'", ImageView.class);
    target.mPkResultLayout = Utils.findRequiredViewAsType(source, R.id.pk_result_layout, "field 'mPkResultLayout'", RelativeLayout.class);
    target.leftPkList = Utils.findRequiredViewAsType(source, R.id.leftPkList, "field 'leftPkList'", RecyclerView.class);
    target.rightPkList = Utils.findRequiredViewAsType(source, R.id.rightPkList, "field 'rightPkList'", RecyclerView.class);
    target.mPkMvpLayout = Utils.findRequiredViewAsType(source, R.id.pk_mvp_layout, "field 'mPkMvpLayout'", RelativeLayout.class);
    // These two star layouts are kept as plain View, with no type cast or check.
    target.mLeftStarLayout = Utils.findRequiredView(source, R.id.left_star, "field 'mLeftStarLayout'");
    target.mRightStarLayout = Utils.findRequiredView(source, R.id.right_star, "field 'mRightStarLayout'");
    target.mMyJuiceNum = Utils.findRequiredViewAsType(source, R.id.my_juice_num, "field 'mMyJuiceNum'", TextView.class);
    target.mVsJuiceNum = Utils.findRequiredViewAsType(source, R.id.vs_juice_num, "field 'mVsJuiceNum'", TextView.class);
    target.mPkDetailBarLayout = Utils.findRequiredViewAsType(source, R.id.pk_detail_bar_layout, "field 'mPkDetailBarLayout'", RelativeLayout.class);
    target.mPunishContent = Utils.findRequiredViewAsType(source, R.id.punish_content, "field 'mPunishContent'", TextView.class);
    target.mCounterDownTxt = Utils.findRequiredViewAsType(source, R.id.counter_down_txt, "field 'mCounterDownTxt'", TextView.class);
    target.mCounterDownLayout = Utils.findRequiredViewAsType(source, R.id.counter_down_layout, "field 'mCounterDownLayout'", LinearLayout.class);
    target.mLianMaiPkLayout = Utils.findRequiredViewAsType(source, R.id.lianmai_pk_layout, "field 'mLianMaiPkLayout'", RelativeLayout.class);
    target.ivFirstDouble = Utils.findRequiredViewAsType(source, R.id.ivFirstDouble, "field 'ivFirstDouble'", ImageView.class);
    target.ivMask = Utils.findRequiredViewAsType(source, R.id.ivMask, "field 'ivMask'", ImageView.class);
    // The view under the GamePkView id is cast to PKLGZView; a view of another type there makes
    // the lookup fail.
    target.mPkLGZView = Utils.findRequiredViewAsType(source, R.id.GamePkView, "field 'mPkLGZView'", PKLGZView.class);
    target.mPkJuiceNumLayout = Utils.findRequiredViewAsType(source, R.id.pk_juice_num_layout, "field 'mPkJuiceNumLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MobileLianmaiPkView target = this.boundView;
    // A second unbind call lands here, because the first one set boundView to null.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call hits the check above.
    this.boundView = null;
    // Sets each field back to null in the same order the constructor bound them, so the target
    // keeps no references to its child views.
    target.left_result = null;
    target.dogfall_result = null;
    target.right_result = null;
    target.mPkResultLayout = null;
    target.leftPkList = null;
    target.rightPkList = null;
    target.mPkMvpLayout = null;
    target.mLeftStarLayout = null;
    target.mRightStarLayout = null;
    target.mMyJuiceNum = null;
    target.mVsJuiceNum = null;
    target.mPkDetailBarLayout = null;
    target.mPunishContent = null;
    target.mCounterDownTxt = null;
    target.mCounterDownLayout = null;
    target.mLianMaiPkLayout = null;
    target.ivFirstDouble = null;
    target.ivMask = null;
    target.mPkLGZView = null;
    target.mPkJuiceNumLayout = null;
  }
}
