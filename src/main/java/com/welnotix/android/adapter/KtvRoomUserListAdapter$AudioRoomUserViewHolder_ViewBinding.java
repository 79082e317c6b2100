/*
 * Connects the twelve child views of one seat item to the fields of an AudioRoomUserViewHolder,
 * and later releases them. The constructor finds each view under the item root by its layout ID
 * and assigns it to the holder. unbind() nulls the same fields and the stored target, so it can
 * succeed only once for each binding.
 */
package com.welnotix.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.AudioRippleView;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.opensource.svgaplayer.SVGAImageView;
import com.zallevan.android.R;

import pl.droidsonroids.gif.GifImageView;

public class KtvRoomUserListAdapter$AudioRoomUserViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder that receives the views. unbind() sets it to null, and that is how a second unbind() is
   * detected.
   */
  private KtvRoomUserListAdapter.AudioRoomUserViewHolder target;

  @UiThread
  public KtvRoomUserListAdapter$AudioRoomUserViewHolder_ViewBinding(KtvRoomUserListAdapter.AudioRoomUserViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the ID is missing from the item layout
    // or the view is not of the given class, so the layout and the holder must change together.
    target.mUserPicSpeaking = Utils.findRequiredViewAsType(source, R.id.user_pic_speaking, "field 'mUserPicSpeaking'", AudioRippleView.class);
    target.mUserPic = Utils.findRequiredViewAsType(source, R.id.user_pic, "field 'mUserPic'", RoundImageView.class);
    target.mNoSeat = Utils.findRequiredViewAsType(source, R.id.no_seat, "field 'mNoSeat'", TextView.class);
    target.mMicIcon = Utils.findRequiredViewAsType(source, R.id.mic_icon, "field 'mMicIcon'", ImageView.class);
    target.mMute = Utils.findRequiredViewAsType(source, R.id.mute, "field 'mMute'", ImageView.class);
    target.mLockSeat = Utils.findRequiredViewAsType(source, R.id.lock_seat, "field 'mLockSeat'", ImageView.class);
    target.mUserNickName = Utils.findRequiredViewAsType(source, R.id.user_nick_name, "field 'mUserNickName'", TextView.class);
    target.mIdVc = Utils.findRequiredViewAsType(source, R.id.id_vc, "field 'mIdVc'", TextView.class);
    target.mAudioChatStateLayout = Utils.findRequiredViewAsType(source, R.id.audio_chat_state_layout, "field 'mAudioChatStateLayout'", RoundRelativeLayout.class);
    target.mUserInfoLayout = Utils.findRequiredViewAsType(source, R.id.user_info_layout, "field 'mUserInfoLayout'", LinearLayout.class);
    target.mFaceMsgGifImage = Utils.findRequiredViewAsType(source, R.id.facemsg, "field 'mFaceMsgGifImage'", GifImageView.class);
    target.mSVGAPlayView = Utils.findRequiredViewAsType(source, R.id.svga_view, "field 'mSVGAPlayView'", SVGAImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KtvRoomUserListAdapter.AudioRoomUserViewHolder target = this.target;
    // A second call to unbind() fails here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding no longer refers to the holder even while the
    // fields are being reset.
    this.target = null;

    // Releases every view reference that the constructor set, one for one and in the same order.
    target.mUserPicSpeaking = null;
    target.mUserPic = null;
    target.mNoSeat = null;
    target.mMicIcon = null;
    target.mMute = null;
    target.mLockSeat = null;
    target.mUserNickName = null;
    target.mIdVc = null;
    target.mAudioChatStateLayout = null;
    target.mUserInfoLayout = null;
    target.mFaceMsgGifImage = null;
    target.mSVGAPlayView = null;
  }
}
