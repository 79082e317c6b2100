/*
 * Binds the close icon of LianMaiTipsDialog by id and throws if the layout lacks it or it is not
 * an ImageView. unbind clears the field again.
 */
package com.welnotix.android.widget.dialog.lianmai;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevan.android.R;

public class LianMaiTipsDialog_ViewBinding implements Unbinder {
  private LianMaiTipsDialog target;

  @UiThread
  public LianMaiTipsDialog_ViewBinding(LianMaiTipsDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LianMaiTipsDialog_ViewBinding(LianMaiTipsDialog target, View source) {
    this.target = target;

    target.imClose = Utils.findRequiredViewAsType(source, R.id.im_close, "field 'imClose'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LianMaiTipsDialog target = this.target;
    // A second unbind throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imClose = null;
  }
}
