/*
 * Generated ButterKnife binder that fills twelve view fields of AudioRoomSelectTargetUserView from
 * ids under a source view, and clears them in unbind. ButterKnife.bind(this) in the view's
 * initView builds it with the view as both target and source, right after the layout is inflated.
 * Every id must resolve there, or construction fails.
 */
package com.welnotix.android.widget.live.bottom;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.HorizontalListView;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.zallevan.android.R;

public class AudioRoomSelectTargetUserView_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind. A null value means the bindings are already gone.
   */
  private AudioRoomSelectTargetUserView target;

  @UiThread
  public AudioRoomSelectTargetUserView_ViewBinding(AudioRoomSelectTargetUserView target) {
    // The view itself is used as the search root for every id.
    this(target, target);
  }

  @UiThread
  public AudioRoomSelectTargetUserView_ViewBinding(AudioRoomSelectTargetUserView target,
      View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has another class. The quoted name only
    // labels that error.
    target.mSelectTargetList = Utils.findRequiredViewAsType(source, R.id.id_select_target_list, "field 'mSelectTargetList'", HorizontalListView.class);
    target.mHintView = Utils.findRequiredViewAsType(source, R.id.id_select_user_hint, "field 'mHintView'", TextView.class);
    target.mTargetItem = Utils.findRequiredViewAsType(source, R.id.target_item, "field 'mTargetItem'", LinearLayout.class);
    target.mHeadIcon = Utils.findRequiredViewAsType(source, R.id.id_gift_to_user_icon, "field 'mHeadIcon'", RoundImageView.class);
    target.mMicIndex = Utils.findRequiredViewAsType(source, R.id.mic_index, "field 'mMicIndex'", RoundTextView.class);
    target.mNickName = Utils.findRequiredViewAsType(source, R.id.nick_name, "field 'mNickName'", TextView.class);
    target.mMoreUserListAction = Utils.findRequiredViewAsType(source, R.id.more_user_list_action, "field 'mMoreUserListAction'", ImageView.class);
    target.mUserAppointmentLayout = Utils.findRequiredViewAsType(source, R.id.user_appointment_layout, "field 'mUserAppointmentLayout'", LinearLayout.class);
    target.mLookUserCard = Utils.findRequiredViewAsType(source, R.id.look_user_card, "field 'mLookUserCard'", RoundTextView.class);
    target.mAudioRoomAppointment = Utils.findRequiredViewAsType(source, R.id.audio_room_appointment, "field 'mAudioRoomAppointment'", ImageView.class);
    target.mToAllMicIv = Utils.findRequiredViewAsType(source, R.id.mToAllMicIv, "field 'mToAllMicIv'", ImageView.class);
    target.mToAllMicLayout = Utils.findRequiredViewAsType(source, R.id.mToAllMicLayout, "field 'mToAllMicLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioRoomSelectTargetUserView target = this.target;
    // Calling unbind twice throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor has to be nulled here, so the two lists must be kept in
    // step.
    target.mSelectTargetList = null;
    target.mHintView = null;
    target.mTargetItem = null;
    target.mHeadIcon = null;
    target.mMicIndex = null;
    target.mNickName = null;
    target.mMoreUserListAction = null;
    target.mUserAppointmentLayout = null;
    target.mLookUserCard = null;
    target.mAudioRoomAppointment = null;
    target.mToAllMicIv = null;
    target.mToAllMicLayout = null;
  }
}
