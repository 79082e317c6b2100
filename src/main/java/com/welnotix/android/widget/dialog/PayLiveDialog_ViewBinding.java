/*
 * Looks up each view that PayLiveDialog uses by its id and stores it in the matching dialog field,
 * then clears those fields again in unbind. Each of the three amount tiers has its own real-money
 * text, displayed-money text, arrow image, lemon text and layout. These sit alongside the balance
 * text, the custom amount input and the confirm button.
 */
package com.welnotix.android.widget.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.zallevan.android.R;

/**
 * Fills the tier, input and confirm views that PayLiveDialog gets through ButterKnife.bind. A
 * missing id throws at bind time.
 */
public class PayLiveDialog_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses it as the flag that the bindings are
   * still live.
   */
  private PayLiveDialog target;

  @UiThread
  public PayLiveDialog_ViewBinding(PayLiveDialog target) {
    // Uses the dialog window's decor view as the root, so every id is searched across the whole
    // dialog layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PayLiveDialog_ViewBinding(PayLiveDialog target, View source) {
    this.target = target;

    // Each lookup both finds the view and casts it to the given type. The quoted field name
    // appears in the error if the id is missing or the view has another type.
    target.mRealMoney1Tv = Utils.findRequiredViewAsType(source, R.id.real_money_1, "field 'mRealMoney1Tv'", TextView.class);
    target.mRemainingSum = Utils.findRequiredViewAsType(source, R.id.left_amount, "field 'mRemainingSum'", TextView.class);
    target.iconMoneyLayout1 = Utils.findRequiredViewAsType(source, R.id.icon_money_layout_1, "field 'iconMoneyLayout1'", RoundRelativeLayout.class);
    target.mRealMoney2Tv = Utils.findRequiredViewAsType(source, R.id.real_money_2, "field 'mRealMoney2Tv'", TextView.class);
    target.iconMoneyLayout2 = Utils.findRequiredViewAsType(source, R.id.icon_money_layout_2, "field 'iconMoneyLayout2'", RoundRelativeLayout.class);
    target.mRealMoney3Tv = Utils.findRequiredViewAsType(source, R.id.real_money_3, "field 'mRealMoney3Tv'", TextView.class);
    target.iconMoneyLayout3 = Utils.findRequiredViewAsType(source, R.id.icon_money_layout_3, "field 'iconMoneyLayout3'", RoundRelativeLayout.class);
    target.mOtherAmountTv = Utils.findRequiredViewAsType(source, R.id.other_amount_tv, "field 'mOtherAmountTv'", TextView.class);
    target.mInputNMTv = Utils.findRequiredViewAsType(source, R.id.input_ningmeng_tv, "field 'mInputNMTv'", TextView.class);
    // The custom amount input is bound as an EditText, so the layout's input_money view must be
    // one.
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.input_money, "field 'mEditText'", EditText.class);
    target.tvConfirm = Utils.findRequiredViewAsType(source, R.id.tvConfrimBut, "field 'tvConfirm'", TextView.class);
    target.mDisplayMoney1Tv = Utils.findRequiredViewAsType(source, R.id.money_num_1, "field 'mDisplayMoney1Tv'", TextView.class);
    target.mArrowIv1 = Utils.findRequiredViewAsType(source, R.id.selected_arrow_1, "field 'mArrowIv1'", ImageView.class);
    target.mDisplayMoney2Tv = Utils.findRequiredViewAsType(source, R.id.money_num_2, "field 'mDisplayMoney2Tv'", TextView.class);
    target.mArrowIv2 = Utils.findRequiredViewAsType(source, R.id.selected_arrow_2, "field 'mArrowIv2'", ImageView.class);
    target.mDisplayMoney3Tv = Utils.findRequiredViewAsType(source, R.id.money_num_3, "field 'mDisplayMoney3Tv'", TextView.class);
    target.mArrowIv3 = Utils.findRequiredViewAsType(source, R.id.selected_arrow_3, "field 'mArrowIv3'", ImageView.class);
    target.tvLemon1 = Utils.findRequiredViewAsType(source, R.id.tvLemon1, "field 'tvLemon1'", TextView.class);
    target.tvLemon2 = Utils.findRequiredViewAsType(source, R.id.tvLemon2, "field 'tvLemon2'", TextView.class);
    target.tvLemon3 = Utils.findRequiredViewAsType(source, R.id.tvLemon3, "field 'tvLemon3'", TextView.class);
    // The input area is a RoundRelativeLayout like the three tier layouts, so it is bound to the
    // same type.
    target.mInputLayout = Utils.findRequiredViewAsType(source, R.id.rlInputMoney, "field 'mInputLayout'", RoundRelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayLiveDialog target = this.target;
    // A second unbind throws here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding no longer holds the dialog.
    this.target = null;

    // Nulling every field drops the dialog's references to its views, so the dialog must not use
    // these fields after unbind.
    target.mRealMoney1Tv = null;
    target.mRemainingSum = null;
    target.iconMoneyLayout1 = null;
    target.mRealMoney2Tv = null;
    target.iconMoneyLayout2 = null;
    target.mRealMoney3Tv = null;
    target.iconMoneyLayout3 = null;
    target.mOtherAmountTv = null;
    target.mInputNMTv = null;
    target.mEditText = null;
    target.tvConfirm = null;
    target.mDisplayMoney1Tv = null;
    target.mArrowIv1 = null;
    target.mDisplayMoney2Tv = null;
    target.mArrowIv2 = null;
    target.mDisplayMoney3Tv = null;
    target.mArrowIv3 = null;
    target.tvLemon1 = null;
    target.tvLemon2 = null;
    target.tvLemon3 = null;
    target.mInputLayout = null;
  }
}
