/*
 * Binds AudioRoomNoticeDlg's views following ButterKnife's Unbinder contract. It finds the notice
 * text and close icon in a source view, stores them in the dialog's fields, and sends close clicks
 * through a debouncing listener to the dialog's onClick. unbind reverses all of this and may be
 * called only once.
 */
package com.welnotix.android.widget.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallevan.android.R;

public class AudioRoomNoticeDlg_ViewBinding implements Unbinder {
  private AudioRoomNoticeDlg target;

  private View closeView;

  @UiThread
  public AudioRoomNoticeDlg_ViewBinding(AudioRoomNoticeDlg target) {
    // With no source given, the dialog window's decor view is searched, so the layout must be set
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioRoomNoticeDlg_ViewBinding(final AudioRoomNoticeDlg target, View source) {
    this.target = target;

    View view;
    target.mNotice = Utils.findRequiredViewAsType(source, R.id.notice_info, "field 'mNotice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close, "field 'mClose' and method 'onClick'");
    target.mClose = Utils.castView(view, R.id.close, "field 'mClose'", ImageView.class);
    closeView = view;
    // The debouncing listener drops rapid repeat clicks before forwarding to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioRoomNoticeDlg target = this.target;
    // Target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNotice = null;
    target.mClose = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
