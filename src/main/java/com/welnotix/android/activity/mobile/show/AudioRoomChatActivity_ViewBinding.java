/*
 * Looks up six views by id under a source view, casts each one to its field's type and stores it
 * on the activity; unbind nulls the same six fields and may run only once.
 */
package com.welnotix.android.activity.mobile.show;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.live.AudioRoomUserListView;
import com.welnotix.android.widget.live.bottom.AudioRoomOperControlBottomVew;
import com.welnotix.android.widget.live.title.AudioRoomTitleView;
import com.zallevan.android.R;

/**
 * Fills the views AudioRoomChatActivity gets through ButterKnife.bind (its @BindView fields). A missing id
 * throws at bind time.
 */
public class AudioRoomChatActivity_ViewBinding implements Unbinder {
  /**
   * Kept until unbind; a null value marks the bindings as already cleared.
   */
  private AudioRoomChatActivity target;

  @UiThread
  public AudioRoomChatActivity_ViewBinding(AudioRoomChatActivity target) {
    // The decor view is the root of the window, so every id in the activity's content layout can
    // be found under it once the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioRoomChatActivity_ViewBinding(AudioRoomChatActivity target, View source) {
    this.target = target;

    // A lookup also throws IllegalStateException when the view has a different class; the quoted
    // text only names the field in that message.
    target.mOperControlBottomVew = Utils.findRequiredViewAsType(source, R.id.id_oper_bottom_view, "field 'mOperControlBottomVew'", AudioRoomOperControlBottomVew.class);
    target.mGiftFragment = Utils.findRequiredViewAsType(source, R.id.id_gift_eff_fragment, "field 'mGiftFragment'", FrameLayout.class);
    target.mMessageControlLayout = Utils.findRequiredViewAsType(source, R.id.id_message_control_fragment, "field 'mMessageControlLayout'", FrameLayout.class);
    target.mLiveTitleView = Utils.findRequiredViewAsType(source, R.id.id_title_view, "field 'mLiveTitleView'", AudioRoomTitleView.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'mRootView'", RelativeLayout.class);
    target.mUserListView = Utils.findRequiredViewAsType(source, R.id.audio_user_list_view, "field 'mUserListView'", AudioRoomUserListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioRoomChatActivity target = this.target;
    // A second unbind throws instead of passing quietly, because the first call already set target
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOperControlBottomVew = null;
    target.mGiftFragment = null;
    target.mMessageControlLayout = null;
    target.mLiveTitleView = null;
    target.mRootView = null;
    target.mUserListView = null;
  }
}
