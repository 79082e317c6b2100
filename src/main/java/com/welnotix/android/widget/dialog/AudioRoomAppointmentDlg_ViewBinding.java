/*
 * Binds AudioRoomAppointmentDlg's view fields to views found by id, and routes clicks on
 * go_appointment to the dialog's onClick through a debouncing listener. unbind clears every bound
 * field and detaches the click listener. It can run once, and a second call throws
 * IllegalStateException.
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

import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.zallevan.android.R;

public class AudioRoomAppointmentDlg_ViewBinding implements Unbinder {
  private AudioRoomAppointmentDlg target;

  private View goAppointmentView;

  @UiThread
  public AudioRoomAppointmentDlg_ViewBinding(AudioRoomAppointmentDlg target) {
    // Views are searched in the window's decor view, so the dialog's layout must already be in
    // place when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioRoomAppointmentDlg_ViewBinding(final AudioRoomAppointmentDlg target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // that drops or retypes one of these views fails at bind time.
    target.mStarNickName = Utils.findRequiredViewAsType(source, R.id.star_nick_name, "field 'mStarNickName'", TextView.class);
    target.mGiftName = Utils.findRequiredViewAsType(source, R.id.gift_name, "field 'mGiftName'", TextView.class);
    target.mCoinsName = Utils.findRequiredViewAsType(source, R.id.coins, "field 'mCoinsName'", TextView.class);
    target.mGiftImage = Utils.findRequiredViewAsType(source, R.id.gift_image, "field 'mGiftImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.go_appointment, "field 'mGoAppointment' and method 'onClick'");
    target.mGoAppointment = Utils.castView(view, R.id.go_appointment, "field 'mGoAppointment'", RoundTextView.class);
    // Kept apart from the target field so unbind can still reach the view to detach its listener.
    goAppointmentView = view;
    // The debouncing listener ignores a second click that arrives before the first one has been
    // handled, which keeps a double tap from running onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.headPic = Utils.findRequiredViewAsType(source, R.id.head_pic, "field 'headPic'", RoundImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioRoomAppointmentDlg target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later unbind hits the check above and throws.
    this.target = null;

    target.mStarNickName = null;
    target.mGiftName = null;
    target.mCoinsName = null;
    target.mGiftImage = null;
    target.mGoAppointment = null;
    target.headPic = null;

    goAppointmentView.setOnClickListener(null);
    goAppointmentView = null;
  }
}
