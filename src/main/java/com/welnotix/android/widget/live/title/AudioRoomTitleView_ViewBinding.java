/*
 * Binds the title bar's text, image and layout views onto an AudioRoomTitleView and wires six of
 * them to its onBtnClic handler. Each clickable view is kept in a private field of this binding so
 * that unbind can later detach its listener, while the other views are only stored on the target.
 * Lookups are required, so the layout must hold every listed id with the expected class. unbind
 * may run only once, clearing the fields first and the listeners second.
 */
package com.welnotix.android.widget.live.title;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.IFontTextView;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.zallevan.android.R;

public class AudioRoomTitleView_ViewBinding implements Unbinder {
  private AudioRoomTitleView target;

  /**
   * Clickable views kept only so that unbind can remove their listeners. Each is set once in the
   * constructor and nulled in unbind.
   */
  private View followStarView;
  private View closeView;
  private View starHeadPicView;
  private View starNickNameLayoutView;
  private View publicTipsLayoutView;
  private View audienceListBtnView;

  @UiThread
  public AudioRoomTitleView_ViewBinding(AudioRoomTitleView target) {
    this(target, target);
  }

  @UiThread
  public AudioRoomTitleView_ViewBinding(final AudioRoomTitleView target, View source) {
    this.target = target;

    target.mRoomName = Utils.findRequiredViewAsType(source, R.id.room_name, "field 'mRoomName'", TextView.class);
    View view;
    // Both the field name and the method name go into the error text if the id is missing.
    view = Utils.findRequiredView(source, R.id.A087b003, "field 'mFollowStar' and method 'onBtnClic'");
    // castView checks the found view against the field's class; a mismatch fails with the quoted
    // field name.
    target.mFollowStar = Utils.castView(view, R.id.A087b003, "field 'mFollowStar'", RoundTextView.class);
    followStarView = view;
    // The debouncing listener drops a click that arrives before the previous click's reset has run
    // on the main thread, so a quick double tap calls onBtnClic once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All six views share one handler, which receives the tapped view and must tell the views
        // apart itself.
        target.onBtnClic(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.A087b005, "field 'mClose' and method 'onBtnClic'");
    target.mClose = Utils.castView(view, R.id.A087b005, "field 'mClose'", TextView.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnClic(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.A087b001, "field 'mStarHeadPic' and method 'onBtnClic'");
    target.mStarHeadPic = Utils.castView(view, R.id.A087b001, "field 'mStarHeadPic'", RoundImageView.class);
    starHeadPicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnClic(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.A087b002, "field 'mStarNickNameLayout' and method 'onBtnClic'");
    target.mStarNickNameLayout = Utils.castView(view, R.id.A087b002, "field 'mStarNickNameLayout'", RelativeLayout.class);
    starNickNameLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnClic(v);
      }
    });
    // Non-clickable views are looked up directly with their type and get no listener or kept
    // reference.
    target.mLiveStarName = Utils.findRequiredViewAsType(source, R.id.id_live_star_name, "field 'mLiveStarName'", TextView.class);
    target.mPublicTips = Utils.findRequiredViewAsType(source, R.id.public_tips, "field 'mPublicTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.public_tips_layout, "field 'mPublicTipsLayout' and method 'onBtnClic'");
    target.mPublicTipsLayout = Utils.castView(view, R.id.public_tips_layout, "field 'mPublicTipsLayout'", LinearLayout.class);
    publicTipsLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnClic(v);
      }
    });
    target.mTipsArrowRight = Utils.findRequiredViewAsType(source, R.id.tips_arrow_right, "field 'mTipsArrowRight'", IFontTextView.class);
    view = Utils.findRequiredView(source, R.id.A087b004, "field 'mAudienceListBtn' and method 'onBtnClic'");
    target.mAudienceListBtn = Utils.castView(view, R.id.A087b004, "field 'mAudienceListBtn'", RelativeLayout.class);
    audienceListBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnClic(v);
      }
    });
    target.mNameLayout = Utils.findRequiredViewAsType(source, R.id.id_mobile_title_name_layout, "field 'mNameLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioRoomTitleView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoomName = null;
    target.mFollowStar = null;
    target.mClose = null;
    target.mStarHeadPic = null;
    target.mStarNickNameLayout = null;
    target.mLiveStarName = null;
    target.mPublicTips = null;
    target.mPublicTipsLayout = null;
    target.mTipsArrowRight = null;
    target.mAudienceListBtn = null;
    target.mNameLayout = null;

    // Removing each listener drops the view's hold on the captured title view. Without this, the
    // views would keep the target reachable after unbind.
    followStarView.setOnClickListener(null);
    followStarView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    starHeadPicView.setOnClickListener(null);
    starHeadPicView = null;
    starNickNameLayoutView.setOnClickListener(null);
    starNickNameLayoutView = null;
    publicTipsLayoutView.setOnClickListener(null);
    publicTipsLayoutView = null;
    audienceListBtnView.setOnClickListener(null);
    audienceListBtnView = null;
  }
}
