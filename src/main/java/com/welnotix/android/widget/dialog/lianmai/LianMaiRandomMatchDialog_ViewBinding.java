/*
 * Binds the dialog's views and its match-button click by looking up each id under a root view and
 * assigning the dialog's fields, and clears them again in unbind. Each lookup is required, so a
 * layout missing any of these ids fails during binding rather than later.
 */
package com.welnotix.android.widget.dialog.lianmai;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.RoundImageView;
import com.opensource.svgaplayer.SVGAImageView;
import com.zallevan.android.R;

public class LianMaiRandomMatchDialog_ViewBinding implements Unbinder {
  private LianMaiRandomMatchDialog target;

  private View mButMatchView;

  @UiThread
  public LianMaiRandomMatchDialog_ViewBinding(LianMaiRandomMatchDialog target) {
    // The dialog window's decor view is the lookup root, so the dialog's layout must already be in
    // place when binding runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LianMaiRandomMatchDialog_ViewBinding(final LianMaiRandomMatchDialog target, View source) {
    this.target = target;

    target.mMatchingStatelayout = Utils.findRequiredViewAsType(source, R.id.matching_state_layout, "field 'mMatchingStatelayout'", LinearLayout.class);
    target.mMyHeadPic = Utils.findRequiredViewAsType(source, R.id.my_head_pic, "field 'mMyHeadPic'", RoundImageView.class);
    target.myNickName = Utils.findRequiredViewAsType(source, R.id.my_nick_name, "field 'myNickName'", TextView.class);
    target.mRemoteHeadPic = Utils.findRequiredViewAsType(source, R.id.remote_head_pic, "field 'mRemoteHeadPic'", RoundImageView.class);
    target.remoteNickName = Utils.findRequiredViewAsType(source, R.id.nick_name_remote, "field 'remoteNickName'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.but_match, "field 'mButMatch' and method 'onClick'");
    target.mButMatch = Utils.castView(view, R.id.but_match, "field 'mButMatch'", TextView.class);
    // The button view is kept here so that unbind can remove its listener after the field is
    // cleared.
    mButMatchView = view;
    // Clicks reach the dialog's onClick through a debouncing listener, which drops repeated clicks
    // in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.matchingState = Utils.findRequiredViewAsType(source, R.id.matchingState, "field 'matchingState'", TextView.class);
    target.sivMatching = Utils.findRequiredViewAsType(source, R.id.sivMatching, "field 'sivMatching'", SVGAImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LianMaiRandomMatchDialog target = this.target;
    // Calling unbind a second time throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMatchingStatelayout = null;
    target.mMyHeadPic = null;
    target.myNickName = null;
    target.mRemoteHeadPic = null;
    target.remoteNickName = null;
    target.mButMatch = null;
    target.matchingState = null;
    target.sivMatching = null;

    // Removing the listener releases the listener that points back to the dialog.
    mButMatchView.setOnClickListener(null);
    mButMatchView = null;
  }
}
