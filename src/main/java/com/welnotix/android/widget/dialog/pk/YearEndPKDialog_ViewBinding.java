/*
 * Binds the year-end PK dialog's views to its fields and wires its buttons through ButterKnife's
 * Unbinder contract. The constructor looks up every view by resource id under a root view and
 * assigns each one to a field on the dialog. For eight clickable views it also installs a
 * debouncing listener that forwards to the dialog's single onClick(View). References to those
 * eight views are kept here so unbind() can detach the listeners later. unbind() may run only
 * once, and it nulls both the dialog's fields and this binder's own references.
 */
package com.welnotix.android.widget.dialog.pk;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.RoundImageView;
import com.zallevan.android.R;

public class YearEndPKDialog_ViewBinding implements Unbinder {
  /**
   * The dialog being bound. It is set in the constructor and cleared first in unbind(), where a
   * null value means the bindings were already released.
   */
  private YearEndPKDialog target;

  /**
   * Each of these View fields holds one clickable view found in the constructor. They let unbind()
   * reach the views to remove their listeners after the dialog's own fields have already been
   * nulled.
   */
  private View viewReadyMatchBtn;

  private View viewActivityInformation;

  private View viewCancelMatchBtn;

  private View viewBackBtn;

  private View viewCloseBtn;

  private View viewCloseBtnTips;

  private View viewPkResultCloseBtn;

  private View viewContinueMatchBtn;

  /**
   * Uses the dialog window's decor view as the search root, so the dialog's content must already
   * be in place or the lookups below throw.
   */
  @UiThread
  public YearEndPKDialog_ViewBinding(YearEndPKDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source is the root under which every id is searched. A missing id throws IllegalStateException
   * naming the field from the description string, and a view of the wrong class fails in castView.
   * The layout and the dialog's field types must therefore stay in step with these calls.
   */
  @UiThread
  public YearEndPKDialog_ViewBinding(final YearEndPKDialog target, View source) {
    this.target = target;

    // Reused for each clickable view. It is fetched untyped first so the same instance can be cast
    // into the dialog's field, remembered for unbind(), and given a listener.
    View view;
    target.mMatchLayout = Utils.findRequiredViewAsType(source, R.id.id_match_layout, "field 'mMatchLayout'", RelativeLayout.class);
    target.tvTile = Utils.findRequiredViewAsType(source, R.id.tvTile, "field 'tvTile'", TextView.class);
    target.tvSub = Utils.findRequiredViewAsType(source, R.id.tvSub, "field 'tvSub'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ready_match_btn, "field 'mReadyMatchBtn' and method 'onClick'");
    target.mReadyMatchBtn = Utils.castView(view, R.id.ready_match_btn, "field 'mReadyMatchBtn'", Button.class);
    viewReadyMatchBtn = view;
    // DebouncingOnClickListener drops further taps until the main thread re-enables clicks, so a
    // quick double tap reaches onClick once. All eight listeners call the same target.onClick(v),
    // which has to tell the buttons apart by v's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The activity-information entry is a TextView rather than a Button, yet it is made clickable
    // the same way and shares the same onClick.
    view = Utils.findRequiredView(source, R.id.activity_information, "field 'mActivityInfomation' and method 'onClick'");
    target.mActivityInfomation = Utils.castView(view, R.id.activity_information, "field 'mActivityInfomation'", TextView.class);
    viewActivityInformation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mReadyMatchLayout = Utils.findRequiredViewAsType(source, R.id.id_ready_match, "field 'mReadyMatchLayout'", RelativeLayout.class);
    target.mMatchingLayout = Utils.findRequiredViewAsType(source, R.id.id_matching_layout, "field 'mMatchingLayout'", RelativeLayout.class);
    target.mMatchingStateLayout = Utils.findRequiredViewAsType(source, R.id.matching_state_layout, "field 'mMatchingStateLayout'", RelativeLayout.class);
    target.mCountDownTime = Utils.findRequiredViewAsType(source, R.id.matching_count_down_time, "field 'mCountDownTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cancel_match_btn, "field 'mCancelMatchBtn' and method 'onClick'");
    target.mCancelMatchBtn = Utils.castView(view, R.id.cancel_match_btn, "field 'mCancelMatchBtn'", Button.class);
    viewCancelMatchBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mMatchSuccessMatchLayout = Utils.findRequiredViewAsType(source, R.id.match_success_layout, "field 'mMatchSuccessMatchLayout'", RelativeLayout.class);
    target.mFirstStarNick = Utils.findRequiredViewAsType(source, R.id.pk_first_star_nick, "field 'mFirstStarNick'", TextView.class);
    target.mSecondStarNick = Utils.findRequiredViewAsType(source, R.id.pk_second_star_nick, "field 'mSecondStarNick'", TextView.class);
    target.mFirstRoomPic = Utils.findRequiredViewAsType(source, R.id.id_first_room_pic, "field 'mFirstRoomPic'", RoundImageView.class);
    target.mSecondRoomPic = Utils.findRequiredViewAsType(source, R.id.id_second_room_pic, "field 'mSecondRoomPic'", RoundImageView.class);
    target.mMatchInfomationLayout = Utils.findRequiredViewAsType(source, R.id.id_match_infomation, "field 'mMatchInfomationLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.back_btn, "field 'mBackBtn' and method 'onClick'");
    target.mBackBtn = Utils.castView(view, R.id.back_btn, "field 'mBackBtn'", Button.class);
    viewBackBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.close_btn, "field 'mCloseBtn' and method 'onClick'");
    target.mCloseBtn = Utils.castView(view, R.id.close_btn, "field 'mCloseBtn'", Button.class);
    viewCloseBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.close_btn_tips, "field 'mCloseBtnTips' and method 'onClick'");
    target.mCloseBtnTips = Utils.castView(view, R.id.close_btn_tips, "field 'mCloseBtnTips'", Button.class);
    viewCloseBtnTips = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.matchResultPkLayout = Utils.findRequiredViewAsType(source, R.id.id_match_pk_result_layout, "field 'matchResultPkLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.pk_result_close_btn, "field 'pkResultCloseBtn' and method 'onClick'");
    target.pkResultCloseBtn = Utils.castView(view, R.id.pk_result_close_btn, "field 'pkResultCloseBtn'", Button.class);
    viewPkResultCloseBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mResultPkTitle = Utils.findRequiredViewAsType(source, R.id.result_pk_title, "field 'mResultPkTitle'", ImageView.class);
    target.mResultTips = Utils.findRequiredViewAsType(source, R.id.result_tips, "field 'mResultTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.id_continue_match_btn, "field 'mContinueMatchBtn' and method 'onClick'");
    target.mContinueMatchBtn = Utils.castView(view, R.id.id_continue_match_btn, "field 'mContinueMatchBtn'", Button.class);
    viewContinueMatchBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mImgPkIcon = Utils.findRequiredViewAsType(source, R.id.img_pk_icon, "field 'mImgPkIcon'", ImageView.class);
    target.mStarStarImg = Utils.findRequiredViewAsType(source, R.id.id_star_star, "field 'mStarStarImg'", ImageView.class);
  }

  /**
   * Reading target and then nulling it means a second call throws "Bindings already cleared."
   * instead of running again. CallSuper requires any overriding subclass to call this method.
   */
  @Override
  @CallSuper
  public void unbind() {
    YearEndPKDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every bound field on the dialog so it stops referencing the view tree. This list must
    // match the constructor's assignments one to one.
    target.mMatchLayout = null;
    target.tvTile = null;
    target.tvSub = null;
    target.mReadyMatchBtn = null;
    target.mActivityInfomation = null;
    target.mReadyMatchLayout = null;
    target.mMatchingLayout = null;
    target.mMatchingStateLayout = null;
    target.mCountDownTime = null;
    target.mCancelMatchBtn = null;
    target.mMatchSuccessMatchLayout = null;
    target.mFirstStarNick = null;
    target.mSecondStarNick = null;
    target.mFirstRoomPic = null;
    target.mSecondRoomPic = null;
    target.mMatchInfomationLayout = null;
    target.mBackBtn = null;
    target.mCloseBtn = null;
    target.mCloseBtnTips = null;
    target.matchResultPkLayout = null;
    target.pkResultCloseBtn = null;
    target.mResultPkTitle = null;
    target.mResultTips = null;
    target.mContinueMatchBtn = null;
    target.mImgPkIcon = null;
    target.mStarStarImg = null;

    // Removes the debouncing listeners, which capture target, so the views no longer keep the
    // dialog reachable. It then drops this binder's own view references.
    viewReadyMatchBtn.setOnClickListener(null);
    viewReadyMatchBtn = null;
    viewActivityInformation.setOnClickListener(null);
    viewActivityInformation = null;
    viewCancelMatchBtn.setOnClickListener(null);
    viewCancelMatchBtn = null;
    viewBackBtn.setOnClickListener(null);
    viewBackBtn = null;
    viewCloseBtn.setOnClickListener(null);
    viewCloseBtn = null;
    viewCloseBtnTips.setOnClickListener(null);
    viewCloseBtnTips = null;
    viewPkResultCloseBtn.setOnClickListener(null);
    viewPkResultCloseBtn = null;
    viewContinueMatchBtn.setOnClickListener(null);
    viewContinueMatchBtn = null;
  }
}
