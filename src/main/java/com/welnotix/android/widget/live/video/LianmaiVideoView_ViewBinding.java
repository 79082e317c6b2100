/*
 * Binding in the ButterKnife pattern that fills the three view fields of LianmaiVideoView by id
 * from a source view, and clears them again on unbind. The one-argument constructor uses the
 * target itself as the source, which is the form ButterKnife.bind(this) uses.
 */
package com.welnotix.android.widget.live.video;

import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevan.android.R;

public class LianmaiVideoView_ViewBinding implements Unbinder {
  private LianmaiVideoView target;

  @UiThread
  public LianmaiVideoView_ViewBinding(LianmaiVideoView target) {
    this(target, target);
  }

  @UiThread
  public LianmaiVideoView_ViewBinding(LianmaiVideoView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name is used in that error message.
    target.mCameraPreView = Utils.findRequiredViewAsType(source, R.id.camera_video_view, "field 'mCameraPreView'", TextureView.class);
    target.mRemoteVideoView = Utils.findRequiredViewAsType(source, R.id.remote_video_view, "field 'mRemoteVideoView'", TextureView.class);
    target.mVideoLayout = Utils.findRequiredViewAsType(source, R.id.layout_video, "field 'mVideoLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LianmaiVideoView target = this.target;
    // Unbinding works once; a second call finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraPreView = null;
    target.mRemoteVideoView = null;
    target.mVideoLayout = null;
  }
}
