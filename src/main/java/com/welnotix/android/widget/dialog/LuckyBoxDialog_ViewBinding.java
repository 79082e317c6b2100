/*
 * Fills the ten view fields of LuckyBoxDialog by resource id and clears them again on unbind,
 * following ButterKnife's binding pattern. The one-argument constructor looks the views up in the
 * dialog window's decor view. Each binding instance can be unbound only once.
 */
package com.welnotix.android.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevan.android.R;

public class LuckyBoxDialog_ViewBinding implements Unbinder {
  private LuckyBoxDialog target;

  @UiThread
  public LuckyBoxDialog_ViewBinding(LuckyBoxDialog target) {
    // Hands the decor view to the two-argument form, so the dialog's layout must already be set
    // when this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LuckyBoxDialog_ViewBinding(LuckyBoxDialog target, View source) {
    this.target = target;

    // Each lookup throws an exception that names the field if the id is missing or the view has
    // another type, so the layout and these fields must stay in step.
    target.mCloseBtn = Utils.findRequiredViewAsType(source, R.id.luck_box_close_btn, "field 'mCloseBtn'", ImageView.class);
    target.mLuckBoxTopImg = Utils.findRequiredViewAsType(source, R.id.luck_box_top, "field 'mLuckBoxTopImg'", ImageView.class);
    target.mLuckBoxImg = Utils.findRequiredViewAsType(source, R.id.luck_box_big_box, "field 'mLuckBoxImg'", ImageView.class);
    target.mCountDown = Utils.findRequiredViewAsType(source, R.id.luck_box_time_counter_down, "field 'mCountDown'", TextView.class);
    target.mBoxRemainTv = Utils.findRequiredViewAsType(source, R.id.luck_box_remain_tv, "field 'mBoxRemainTv'", TextView.class);
    target.mLuckBoxBottomImg = Utils.findRequiredViewAsType(source, R.id.luck_box_bottom, "field 'mLuckBoxBottomImg'", ImageView.class);
    target.mLuckBoxBottomBtn = Utils.findRequiredViewAsType(source, R.id.luck_box_bottom_btn, "field 'mLuckBoxBottomBtn'", Button.class);
    target.mLuckBoxBottomTip = Utils.findRequiredViewAsType(source, R.id.luck_box_bottom_tip, "field 'mLuckBoxBottomTip'", RelativeLayout.class);
    target.mLuckBoxRetLayout = Utils.findRequiredViewAsType(source, R.id.luck_box_ret_layout, "field 'mLuckBoxRetLayout'", RelativeLayout.class);
    target.mLuckBoxTopRetTv = Utils.findRequiredViewAsType(source, R.id.luck_box_ret_tv, "field 'mLuckBoxTopRetTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LuckyBoxDialog target = this.target;
    // Because target is cleared first, a second unbind on the same instance throws.
    // LuckyBoxDialog's show() creates a fresh binding, and that is what lets it unbind again after
    // each onStop.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCloseBtn = null;
    target.mLuckBoxTopImg = null;
    target.mLuckBoxImg = null;
    target.mCountDown = null;
    target.mBoxRemainTv = null;
    target.mLuckBoxBottomImg = null;
    target.mLuckBoxBottomBtn = null;
    target.mLuckBoxBottomTip = null;
    target.mLuckBoxRetLayout = null;
    target.mLuckBoxTopRetTv = null;
  }
}
