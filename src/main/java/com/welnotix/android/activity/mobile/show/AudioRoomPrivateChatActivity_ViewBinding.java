/*
 * Resolves nine views of the private audio chat layout under a source view and assigns them to the
 * activity's fields; unbind clears the same nine. The one-argument constructor searches the
 * window's decor view, so the activity's content view must already be set when it is built.
 */
package com.welnotix.android.activity.mobile.show;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.zallevan.android.R;

/**
 * Fills the views AudioRoomPrivateChatActivity gets through ButterKnife.bind (its @BindView fields). A missing id
 * throws at bind time.
 */
public class AudioRoomPrivateChatActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private AudioRoomPrivateChatActivity target;

  @UiThread
  public AudioRoomPrivateChatActivity_ViewBinding(AudioRoomPrivateChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioRoomPrivateChatActivity_ViewBinding(AudioRoomPrivateChatActivity target, View source) {
    this.target = target;

    // Lookups run in this order; the first view that is missing or of the wrong type throws
    // IllegalStateException, and the fields assigned before it stay set.
    target.mGiftFragment = Utils.findRequiredViewAsType(source, R.id.id_gift_eff_fragment, "field 'mGiftFragment'", FrameLayout.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'mRootView'", RelativeLayout.class);
    target.mUserPic = Utils.findRequiredViewAsType(source, R.id.user_pic, "field 'mUserPic'", RoundImageView.class);
    target.mAppointmentTime = Utils.findRequiredViewAsType(source, R.id.appointment_time, "field 'mAppointmentTime'", TextView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.user_nick, "field 'nickname'", TextView.class);
    // The send-gift button is cast to RoundTextView, so the view with this id in the layout must
    // be that class or a subclass.
    target.mSndGiftBtn = Utils.findRequiredViewAsType(source, R.id.snd_gift_btn, "field 'mSndGiftBtn'", RoundTextView.class);
    target.mFinishPrivAudioChat = Utils.findRequiredViewAsType(source, R.id.finish_private_audio_chat, "field 'mFinishPrivAudioChat'", LinearLayout.class);
    target.mUserPicSpeaking = Utils.findRequiredViewAsType(source, R.id.user_pic_speaking, "field 'mUserPicSpeaking'", ImageView.class);
    target.mPrivateRoomTitle = Utils.findRequiredViewAsType(source, R.id.private_room_title, "field 'mPrivateRoomTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying the activity to a local before the field is nulled lets the lines below still clear
    // its views once this binding has let go of it.
    AudioRoomPrivateChatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGiftFragment = null;
    target.mRootView = null;
    target.mUserPic = null;
    target.mAppointmentTime = null;
    target.nickname = null;
    target.mSndGiftBtn = null;
    target.mFinishPrivAudioChat = null;
    target.mUserPicSpeaking = null;
    target.mPrivateRoomTitle = null;
  }
}
