/*
 * Generated ButterKnife binder for AudioRoomOperControlBottomVew that fills thirteen view fields
 * on the target by looking up layout ids under a source view, and sets those same fields back to
 * null in unbind. The constructor does every lookup at once, so each id must be present when the
 * binder is built. unbind may be called at most once.
 */
package com.welnotix.android.widget.live.bottom;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.zallevan.android.R;

public class AudioRoomOperControlBottomVew_ViewBinding implements Unbinder {
  /**
   * Holds the bound view only until unbind. A null value here means unbind has already run.
   */
  private AudioRoomOperControlBottomVew target;

  @UiThread
  public AudioRoomOperControlBottomVew_ViewBinding(AudioRoomOperControlBottomVew target) {
    // With no separate root, the target view is its own source, so the ids are looked up among its
    // own inflated children.
    this(target, target);
  }

  @UiThread
  public AudioRoomOperControlBottomVew_ViewBinding(AudioRoomOperControlBottomVew target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing under source or the view is not of the
    // given class. The quoted field name only appears in that error message, so one absent id
    // stops the whole binding.
    target.mMessageBtn = Utils.findRequiredViewAsType(source, R.id.id_message_control_btn, "field 'mMessageBtn'", RoundTextView.class);
    target.mGiftBtn = Utils.findRequiredViewAsType(source, R.id.id_gift_control_btn, "field 'mGiftBtn'", RoundImageView.class);
    target.mGameBtn = Utils.findRequiredViewAsType(source, R.id.id_game_control_btn, "field 'mGameBtn'", RoundImageView.class);
    target.mGameStageTips = Utils.findRequiredViewAsType(source, R.id.id_game_stage_tips, "field 'mGameStageTips'", ImageView.class);
    target.mLiveRoomOperBottomLayout = Utils.findRequiredViewAsType(source, R.id.live_room_oper_bottom_layout, "field 'mLiveRoomOperBottomLayout'", RelativeLayout.class);
    target.mGameBtnLayout = Utils.findRequiredViewAsType(source, R.id.id_game_btn_layout, "field 'mGameBtnLayout'", RelativeLayout.class);
    target.sndMsgInputVew = Utils.findRequiredViewAsType(source, R.id.sndmsg_control_layout, "field 'sndMsgInputVew'", SndMsgInputVew.class);
    target.voiceProgressBar = Utils.findRequiredViewAsType(source, R.id.id_voice_progress_bar, "field 'voiceProgressBar'", ProgressBar.class);
    target.mMuteMicBtn = Utils.findRequiredViewAsType(source, R.id.id_mute_mic_btn, "field 'mMuteMicBtn'", RoundImageView.class);
    target.mDownMicBtn = Utils.findRequiredViewAsType(source, R.id.id_down_mic_btn, "field 'mDownMicBtn'", RoundImageView.class);
    target.mMicOperLayout = Utils.findRequiredViewAsType(source, R.id.mic_oper_layout, "field 'mMicOperLayout'", LinearLayout.class);
    target.mFaceIconBtn = Utils.findRequiredViewAsType(source, R.id.id_face_icon_btn, "field 'mFaceIconBtn'", RoundImageView.class);
    target.mMicBtn = Utils.findRequiredViewAsType(source, R.id.mic_btn, "field 'mMicBtn'", RoundTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioRoomOperControlBottomVew target = this.target;
    // A second unbind call fails here rather than nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binder keeps no link to the
    // view after this call.
    this.target = null;

    // Each field bound in the constructor is cleared here. A field added there also needs a
    // matching line in this list.
    target.mMessageBtn = null;
    target.mGiftBtn = null;
    target.mGameBtn = null;
    target.mGameStageTips = null;
    target.mLiveRoomOperBottomLayout = null;
    target.mGameBtnLayout = null;
    target.sndMsgInputVew = null;
    target.voiceProgressBar = null;
    target.mMuteMicBtn = null;
    target.mDownMicBtn = null;
    target.mMicOperLayout = null;
    target.mFaceIconBtn = null;
    target.mMicBtn = null;
  }
}
