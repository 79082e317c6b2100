/*
 * Finds the TextureView with id camera_video_view inside a KtvViewView, stores it in the view's
 * preview field, and clears the field on unbind. A missing or mistyped view makes binding fail.
 */
package com.welnotix.android.widget.live.ktv;

import android.view.TextureView;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevan.android.R;

public class KtvViewView_ViewBinding implements Unbinder {
  private KtvViewView target;

  @UiThread
  public KtvViewView_ViewBinding(KtvViewView target) {
    // The view itself is the search root, because the preview lives among its own children.
    this(target, target);
  }

  @UiThread
  public KtvViewView_ViewBinding(KtvViewView target, View source) {
    this.target = target;

    target.mCameraPreView = Utils.findRequiredViewAsType(source, R.id.camera_video_view, "field 'mCameraPreView'", TextureView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KtvViewView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraPreView = null;
  }
}
