/*
 * Binds four children of the KTV user list view: the horizontal scroller, the user row inside it,
 * the singer layout and the singer's avatar. Each is found by id within the view itself. unbind
 * nulls them, and only the first call succeeds.
 */
package com.welnotix.android.widget.live;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.ComputableHorizontalScrollView;
import com.welnotix.android.widget.common.RoundImageView;
import com.zallevan.android.R;

public class KtvRoomUserListView_ViewBinding implements Unbinder {
  private KtvRoomUserListView target;

  @UiThread
  public KtvRoomUserListView_ViewBinding(KtvRoomUserListView target) {
    // The custom view passes itself as the root, so the ids must lie in its own inflated children.
    this(target, target);
  }

  @UiThread
  public KtvRoomUserListView_ViewBinding(KtvRoomUserListView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is of a different class, so a layout
    // lacking any of these four ids fails at bind time.
    target.mKtvScrollView = Utils.findRequiredViewAsType(source, R.id.ktv_scroll_view, "field 'mKtvScrollView'", ComputableHorizontalScrollView.class);
    target.mKtvUserListView = Utils.findRequiredViewAsType(source, R.id.ktv_user_list_view, "field 'mKtvUserListView'", LinearLayout.class);
    target.mSingerLayout = Utils.findRequiredViewAsType(source, R.id.singer_layout, "field 'mSingerLayout'", RelativeLayout.class);
    target.mSingerHeadPic = Utils.findRequiredViewAsType(source, R.id.singer_head_pic, "field 'mSingerHeadPic'", RoundImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    KtvRoomUserListView target = this.target;
    // Clearing target before nulling the fields makes a repeated unbind throw instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mKtvScrollView = null;
    target.mKtvUserListView = null;
    target.mSingerLayout = null;
    target.mSingerHeadPic = null;
  }
}
