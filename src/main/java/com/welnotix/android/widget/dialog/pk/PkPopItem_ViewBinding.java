/*
 * Fills PkPopItem's bound fields with the views found under a source view, and clears them again
 * on unbind. The one-argument constructor searches the card itself. ButterKnife reaches this class
 * through ButterKnife.bind(this, view) in PkPopItem. After unbind the fields are null, so any
 * later state call on the card would fail.
 */
package com.welnotix.android.widget.dialog.pk;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.BloodProgressTextView;
import com.zallevan.android.R;

public class PkPopItem_ViewBinding implements Unbinder {
  private PkPopItem target;

  @UiThread
  public PkPopItem_ViewBinding(PkPopItem target) {
    this(target, target);
  }

  @UiThread
  public PkPopItem_ViewBinding(PkPopItem target, View source) {
    this.target = target;

    target.ivFight = Utils.findRequiredViewAsType(source, R.id.ivFight, "field 'ivFight'", ImageView.class);
    target.tvFight = Utils.findRequiredViewAsType(source, R.id.tvFight, "field 'tvFight'", TextView.class);
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.ivHead, "field 'ivHead'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvbloodProgress = Utils.findRequiredViewAsType(source, R.id.tvbloodProgress, "field 'tvbloodProgress'", BloodProgressTextView.class);
    target.ivX = Utils.findRequiredViewAsType(source, R.id.ivX, "field 'ivX'", ImageView.class);
    target.NpcLayout = Utils.findRequiredViewAsType(source, R.id.NpcLayout, "field 'NpcLayout'", RelativeLayout.class);
  }

  /**
   * The first call clears the target, so a second call throws "Bindings already cleared" and does
   * not silently repeat the work.
   */
  @Override
  @CallSuper
  public void unbind() {
    PkPopItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivFight = null;
    target.tvFight = null;
    target.ivHead = null;
    target.tvName = null;
    target.tvbloodProgress = null;
    target.ivX = null;
    target.NpcLayout = null;
  }
}
