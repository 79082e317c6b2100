/*
 * Binds eight child views of a LianmaiLittleTitleOperView into the target's fields and sends
 * clicks on four of them to the target's single onClick. The constructor looks up every view and
 * attaches the listeners. unbind later clears the same fields, detaches the listeners and drops
 * the views it kept. The four private View fields exist only so unbind can reach the views whose
 * listeners it set. unbind can run once per binding, and a second call throws.
 */
package com.welnotix.android.widget.live;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.zallevan.android.R;

public class LianmaiLittleTitleOperView_ViewBinding implements Unbinder {
  /**
   * Held until unbind. Null afterwards, which is how unbind detects a repeated call.
   */
  private LianmaiLittleTitleOperView target;

  /**
   * Kept only so unbind can remove the click listeners set in the constructor.
   */
  private View leftAddFollowButton;
  private View rightAddFollowButton;
  private View leftEnterRoomButton;
  private View rightEnterRoomButton;

  @UiThread
  public LianmaiLittleTitleOperView_ViewBinding(LianmaiLittleTitleOperView target) {
    // With no separate source, the target view itself is searched for the child ids.
    this(target, target);
  }

  @UiThread
  public LianmaiLittleTitleOperView_ViewBinding(final LianmaiLittleTitleOperView target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is absent or has the wrong type, and the quoted
    // description goes into that error message.
    target.mLeftOperLayout = Utils.findRequiredViewAsType(source, R.id.left_oper_layout, "field 'mLeftOperLayout'", RoundRelativeLayout.class);
    target.mRightOperLayout = Utils.findRequiredViewAsType(source, R.id.right_oper_layout, "field 'mRightOperLayout'", RoundRelativeLayout.class);
    target.leftNickName = Utils.findRequiredViewAsType(source, R.id.left_nickname, "field 'leftNickName'", TextView.class);
    target.rightNickName = Utils.findRequiredViewAsType(source, R.id.right_nickname, "field 'rightNickName'", TextView.class);
    // The view is found once as a plain View so the same instance can be cast into the field,
    // stored for unbinding and given a listener.
    view = Utils.findRequiredView(source, R.id.left_add_follow_btn, "field 'leftAddFollowBtn' and method 'onClick'");
    target.leftAddFollowBtn = Utils.castView(view, R.id.left_add_follow_btn, "field 'leftAddFollowBtn'", RoundTextView.class);
    leftAddFollowButton = view;
    // All four listeners call the same target.onClick, so the target must tell the buttons apart
    // by the view it is passed. The debouncing listener suppresses rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.right_add_follow_btn, "field 'rightAddFollowBtn' and method 'onClick'");
    target.rightAddFollowBtn = Utils.castView(view, R.id.right_add_follow_btn, "field 'rightAddFollowBtn'", RoundTextView.class);
    rightAddFollowButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.left_enter_room, "field 'leftEnterRoomBtn' and method 'onClick'");
    target.leftEnterRoomBtn = Utils.castView(view, R.id.left_enter_room, "field 'leftEnterRoomBtn'", RoundTextView.class);
    leftEnterRoomButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.right_enter_room, "field 'rightEnterRoomBtn' and method 'onClick'");
    target.rightEnterRoomBtn = Utils.castView(view, R.id.right_enter_room, "field 'rightEnterRoomBtn'", RoundTextView.class);
    rightEnterRoomButton = view;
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
    LianmaiLittleTitleOperView target = this.target;
    // Guards against unbinding twice. The target is read into a local and the field cleared before
    // the work begins.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLeftOperLayout = null;
    target.mRightOperLayout = null;
    target.leftNickName = null;
    target.rightNickName = null;
    target.leftAddFollowBtn = null;
    target.rightAddFollowBtn = null;
    target.leftEnterRoomBtn = null;
    target.rightEnterRoomBtn = null;

    // Listeners are removed before the references are dropped, so a later click cannot reach the
    // cleared target.
    leftAddFollowButton.setOnClickListener(null);
    leftAddFollowButton = null;
    rightAddFollowButton.setOnClickListener(null);
    rightAddFollowButton = null;
    leftEnterRoomButton.setOnClickListener(null);
    leftEnterRoomButton = null;
    rightEnterRoomButton.setOnClickListener(null);
    rightEnterRoomButton = null;
  }
}
