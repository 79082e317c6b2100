/*
 * Binds the popup's view fields to views in a source hierarchy, and clears them again. The
 * one-argument constructor uses the target's window decor view as the source and passes it to the
 * two-argument constructor. That constructor looks up each view by resource id and assigns it to
 * the matching field on the target. A missing view, or one of the wrong type, throws during
 * construction, and the quoted field description appears in the message. unbind must run exactly
 * once after use: it drops this binding's reference and nulls every field it assigned, and a
 * second call throws.
 */
package com.welnotix.android.widget.live;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.zallevan.android.R;

public final class MobileChatUserPopMenu_ViewBinding implements Unbinder {
  /**
   * Holds the popup from construction until unbind. Null afterwards marks the binding as cleared,
   * which is how unbind detects a repeated call.
   */
  private MobileChatUserPopMenu target;

  @UiThread
  public MobileChatUserPopMenu_ViewBinding(MobileChatUserPopMenu target) {
    // The decor view is the root of everything the target's window shows, so the window's content
    // must already be set, otherwise the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MobileChatUserPopMenu_ViewBinding(MobileChatUserPopMenu target, View source) {
    // Stored before any lookup. If a lookup throws, the fields assigned before it stay set on the
    // target.
    this.target = target;

    // Each lookup is independent, so their order does not matter. findRequiredViewAsType checks
    // both that the id exists in the source and that the view can be cast to the given class.
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.mobile_card_user_name, "field 'mUserName'", TextView.class);
    target.mUserID = Utils.findRequiredViewAsType(source, R.id.chat_user_id, "field 'mUserID'", TextView.class);
    // Several ids use coded names rather than descriptive ones. In this file the field name on the
    // same line is the only hint of which view each one refers to.
    target.mFollowStarBtn = Utils.findRequiredViewAsType(source, R.id.Atc021b001, "field 'mFollowStarBtn'", RoundTextView.class);
    target.mFollowCount = Utils.findRequiredViewAsType(source, R.id.follow_count, "field 'mFollowCount'", TextView.class);
    target.mUserPicView = Utils.findRequiredViewAsType(source, R.id.user_head_portrait, "field 'mUserPicView'", RoundImageView.class);
    target.mSkipQzone = Utils.findRequiredViewAsType(source, R.id.Atc021b002, "field 'mSkipQzone'", TextView.class);
    target.mLoveFansCount = Utils.findRequiredViewAsType(source, R.id.love_fans_count, "field 'mLoveFansCount'", TextView.class);
    target.mGuarderCount = Utils.findRequiredViewAsType(source, R.id.guarder_count, "field 'mGuarderCount'", TextView.class);
    target.mYears = Utils.findRequiredViewAsType(source, R.id.years, "field 'mYears'", RoundTextView.class);
    target.mConstellations = Utils.findRequiredViewAsType(source, R.id.id_star_signs, "field 'mConstellations'", RoundTextView.class);
    target.mLocationAddress = Utils.findRequiredViewAsType(source, R.id.location_address, "field 'mLocationAddress'", RoundTextView.class);
    target.mStarAddTime = Utils.findRequiredViewAsType(source, R.id.star_add_time, "field 'mStarAddTime'", RoundTextView.class);
    target.mStarRanks = Utils.findRequiredViewAsType(source, R.id.id_star_ranks, "field 'mStarRanks'", TextView.class);
    target.mStarLevelIcon1 = Utils.findRequiredViewAsType(source, R.id.id_star_level_icon1, "field 'mStarLevelIcon1'", TextView.class);
    target.mStarLevelIcon2 = Utils.findRequiredViewAsType(source, R.id.id_star_level_icon2, "field 'mStarLevelIcon2'", TextView.class);
    target.mStarLevelProgressBar = Utils.findRequiredViewAsType(source, R.id.id_star_level_progressbar, "field 'mStarLevelProgressBar'", ProgressBar.class);
    target.mWealthRanks = Utils.findRequiredViewAsType(source, R.id.id_wealth_ranks, "field 'mWealthRanks'", TextView.class);
    target.mWealthLevelIcon1 = Utils.findRequiredViewAsType(source, R.id.id_wealth_level_icon1, "field 'mWealthLevelIcon1'", TextView.class);
    target.mWealthLevelIcon2 = Utils.findRequiredViewAsType(source, R.id.id_wealth_level_icon2, "field 'mWealthLevelIcon2'", TextView.class);
    target.mWealthLevelProgressBar = Utils.findRequiredViewAsType(source, R.id.id_wealth_level_progressbar, "field 'mWealthLevelProgressBar'", ProgressBar.class);
    target.mAccuseLayout = Utils.findRequiredViewAsType(source, R.id.Atc021b009, "field 'mAccuseLayout'", LinearLayout.class);
    target.mAccuse = Utils.findRequiredViewAsType(source, R.id.accuse, "field 'mAccuse'", TextView.class);
    target.mAdminTextView = Utils.findRequiredViewAsType(source, R.id.admin, "field 'mAdminTextView'", TextView.class);
    target.mAdminLayout = Utils.findRequiredViewAsType(source, R.id.Atc021b008, "field 'mAdminLayout'", LinearLayout.class);
    target.mShutUp = Utils.findRequiredViewAsType(source, R.id.Atc021b006, "field 'mShutUp'", LinearLayout.class);
    target.mKickOut = Utils.findRequiredViewAsType(source, R.id.Atc021b007, "field 'mKickOut'", LinearLayout.class);
    target.mShutUpTxt = Utils.findRequiredViewAsType(source, R.id.shut_up_txt, "field 'mShutUpTxt'", TextView.class);
    target.mKickOutTxt = Utils.findRequiredViewAsType(source, R.id.kick_out_txt, "field 'mKickOutTxt'", TextView.class);
    target.mPrivateChat = Utils.findRequiredViewAsType(source, R.id.Atc021b004, "field 'mPrivateChat'", LinearLayout.class);
    target.mSndGiftBtn = Utils.findRequiredViewAsType(source, R.id.Atc021b003, "field 'mSndGiftBtn'", LinearLayout.class);
    target.mUserType = Utils.findRequiredViewAsType(source, R.id.mobile_card_user_type, "field 'mUserType'", TextView.class);
    // These three use findRequiredView with no class, so the fields receive a plain View and only
    // the view's presence is checked.
    target.mFunctionLayout1Line = Utils.findRequiredView(source, R.id.function_layout1_line, "field 'mFunctionLayout1Line'");
    target.mStarLine1 = Utils.findRequiredView(source, R.id.star_line1, "field 'mStarLine1'");
    target.mStarLine2 = Utils.findRequiredView(source, R.id.star_line2, "field 'mStarLine2'");
    target.mFunctionLayout1 = Utils.findRequiredViewAsType(source, R.id.function_layout1, "field 'mFunctionLayout1'", LinearLayout.class);
    target.mWealthProgressText = Utils.findRequiredViewAsType(source, R.id.wealth_progress_txt, "field 'mWealthProgressText'", TextView.class);
    target.mStarProgressText = Utils.findRequiredViewAsType(source, R.id.star_progress_txt, "field 'mStarProgressText'", TextView.class);
    target.mStarLayout = Utils.findRequiredViewAsType(source, R.id.star_layout, "field 'mStarLayout'", LinearLayout.class);
    // The view is checked as a Button despite the field's suffix. The view in the layout must be a
    // Button or a subclass of it, or the type check throws.
    target.mSendMsgMenuTxt = Utils.findRequiredViewAsType(source, R.id.id_send_message_menu_txt, "field 'mSendMsgMenuTxt'", Button.class);
    target.mAddFriend = Utils.findRequiredViewAsType(source, R.id.Atc021b010, "field 'mAddFriend'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Copied to a local so the fields can still be cleared through it after the shared reference
    // is nulled.
    MobileChatUserPopMenu target = this.target;
    // A second unbind finds target already null and fails here instead of running the clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so the binding releases the popup even though the
    // popup object itself stays alive.
    this.target = null;

    // Every field assigned in the constructor is nulled below. A binding added to the constructor
    // needs a matching line here, or the popup keeps holding that view after unbind.
    target.mUserName = null;
    target.mUserID = null;
    target.mFollowStarBtn = null;
    target.mFollowCount = null;
    target.mUserPicView = null;
    target.mSkipQzone = null;
    target.mLoveFansCount = null;
    target.mGuarderCount = null;
    target.mYears = null;
    target.mConstellations = null;
    target.mLocationAddress = null;
    target.mStarAddTime = null;
    target.mStarRanks = null;
    target.mStarLevelIcon1 = null;
    target.mStarLevelIcon2 = null;
    target.mStarLevelProgressBar = null;
    target.mWealthRanks = null;
    target.mWealthLevelIcon1 = null;
    target.mWealthLevelIcon2 = null;
    target.mWealthLevelProgressBar = null;
    target.mAccuseLayout = null;
    target.mAccuse = null;
    target.mAdminTextView = null;
    target.mAdminLayout = null;
    target.mShutUp = null;
    target.mKickOut = null;
    target.mShutUpTxt = null;
    target.mKickOutTxt = null;
    target.mPrivateChat = null;
    target.mSndGiftBtn = null;
    target.mUserType = null;
    target.mFunctionLayout1Line = null;
    target.mStarLine1 = null;
    target.mStarLine2 = null;
    target.mFunctionLayout1 = null;
    target.mWealthProgressText = null;
    target.mStarProgressText = null;
    target.mStarLayout = null;
    target.mSendMsgMenuTxt = null;
    target.mAddFriend = null;
  }
}
