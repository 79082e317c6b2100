/*
 * Binds the root layout and nested scroll view fields of MyLiveInfoActivity from a view tree and
 * nulls both on unbind. unbind can succeed only once.
 */
package com.welnotix.android.activity.mobile.show;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevan.android.R;

public class MyLiveInfoActivity_ViewBinding implements Unbinder {
  private MyLiveInfoActivity target;

  @UiThread
  public MyLiveInfoActivity_ViewBinding(MyLiveInfoActivity target) {
    // Searches the whole window decor view, so it must run after the activity's content view is
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyLiveInfoActivity_ViewBinding(MyLiveInfoActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", LinearLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.id_content_sv, "field 'mScrollView'", NestedScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyLiveInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mScrollView = null;
  }
}
