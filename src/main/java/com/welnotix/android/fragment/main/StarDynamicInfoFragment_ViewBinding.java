/*
 * Binds the fragment's annotated view fields by resource id and clears them again. The constructor
 * assigns each field from the inflated view and checks its type, and unbind sets every field to
 * null and can run only once per binding object.
 */
package com.welnotix.android.fragment.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.like.LikeButton;
import com.zallevan.android.R;

public class StarDynamicInfoFragment_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; a null value marks the binding as already cleared.
   */
  private StarDynamicInfoFragment target;

  @UiThread
  public StarDynamicInfoFragment_ViewBinding(StarDynamicInfoFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.imgHeader = Utils.findRequiredViewAsType(source, R.id.imgHeader, "field 'imgHeader'", RoundImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'tvCount'", TextView.class);
    target.llHeader = Utils.findRequiredViewAsType(source, R.id.llHeader, "field 'llHeader'", LinearLayout.class);
    target.llGuide = Utils.findRequiredViewAsType(source, R.id.llGuide, "field 'llGuide'", LinearLayout.class);
    target.imgClose = Utils.findRequiredViewAsType(source, R.id.imgClose, "field 'imgClose'", ImageView.class);
    target.llTitle = Utils.findRequiredViewAsType(source, R.id.llTitle, "field 'llTitle'", RelativeLayout.class);
    // The resource id and the field name differ here; the field is set from the id as written.
    target.imgPraise = Utils.findRequiredViewAsType(source, R.id.A137b001, "field 'imgPraise'", LikeButton.class);
    target.tvPraiseCount = Utils.findRequiredViewAsType(source, R.id.tvPraiseCount, "field 'tvPraiseCount'", TextView.class);
    target.imgShare = Utils.findRequiredViewAsType(source, R.id.A137b002, "field 'imgShare'", ImageView.class);
    target.tvShareCount = Utils.findRequiredViewAsType(source, R.id.tvShareCount, "field 'tvShareCount'", TextView.class);
    target.imgPlaying = Utils.findRequiredViewAsType(source, R.id.imgPlaying, "field 'imgPlaying'", LottieAnimationView.class);
    target.llGoLive = Utils.findRequiredViewAsType(source, R.id.llGoLive, "field 'llGoLive'", LinearLayout.class);
    target.tvAttention = Utils.findRequiredViewAsType(source, R.id.A137b003, "field 'tvAttention'", TextView.class);
    target.tvLiveCount = Utils.findRequiredViewAsType(source, R.id.tvLiveCount, "field 'tvLiveCount'", TextView.class);
    target.imgGo = Utils.findRequiredViewAsType(source, R.id.imgGo, "field 'imgGo'", ImageView.class);
    target.rlLive = Utils.findRequiredViewAsType(source, R.id.A137b004, "field 'rlLive'", RoundRelativeLayout.class);
    target.rlEnterRoom = Utils.findRequiredViewAsType(source, R.id.rlEnterRoom, "field 'rlEnterRoom'", RelativeLayout.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.llBottom, "field 'llBottom'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StarDynamicInfoFragment target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding no longer references the fragment once unbind has
    // returned.
    this.target = null;

    // Nulling every field lets the fragment's callbacks detect that the bindings are gone by
    // checking for null.
    target.viewPager = null;
    target.imgHeader = null;
    target.tvName = null;
    target.tvCount = null;
    target.llHeader = null;
    target.llGuide = null;
    target.imgClose = null;
    target.llTitle = null;
    target.imgPraise = null;
    target.tvPraiseCount = null;
    target.imgShare = null;
    target.tvShareCount = null;
    target.imgPlaying = null;
    target.llGoLive = null;
    target.tvAttention = null;
    target.tvLiveCount = null;
    target.imgGo = null;
    target.rlLive = null;
    target.rlEnterRoom = null;
    target.llBottom = null;
  }
}
