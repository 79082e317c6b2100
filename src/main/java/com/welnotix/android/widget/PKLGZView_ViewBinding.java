/*
 * Binds PKLGZView's fields to the views of its inflated layout. The constructor looks up each
 * required id in the source view and casts it to the field's type; unbind later clears the fields.
 */
package com.welnotix.android.widget;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.RoundImageView;
import com.opensource.svgaplayer.SVGAImageView;
import com.zallevan.android.R;

public class PKLGZView_ViewBinding implements Unbinder {
  private PKLGZView target;

  /**
   * Uses the target itself as the source, so the ids are searched in the view's own hierarchy.
   */
  @UiThread
  public PKLGZView_ViewBinding(PKLGZView target) {
    this(target, target);
  }

  @UiThread
  public PKLGZView_ViewBinding(PKLGZView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // name only labels that error.
    target.rivHead = Utils.findRequiredViewAsType(source, R.id.rivHead, "field 'rivHead'", RoundImageView.class);
    target.ivSvga = Utils.findRequiredViewAsType(source, R.id.ivSvga, "field 'ivSvga'", SVGAImageView.class);
    target.ivFightX = Utils.findRequiredViewAsType(source, R.id.ivFightX, "field 'ivFightX'", ImageView.class);
    target.tvbloodProgress = Utils.findRequiredViewAsType(source, R.id.tvbloodProgress, "field 'tvbloodProgress'", BloodProgressTextView.class);
    target.ivPKKillAll = Utils.findRequiredViewAsType(source, R.id.ivPKKillAll, "field 'ivPKKillAll'", ImageView.class);
    target.bloodAnimationView = Utils.findRequiredViewAsType(source, R.id.BloodAnimationView, "field 'bloodAnimationView'", BloodAnimationView.class);
    target.mAnimationHead = Utils.findRequiredViewAsType(source, R.id.AnimationHead, "field 'mAnimationHead'", RoundImageView.class);
  }

  /**
   * Releases the target and all seven view fields; a second call finds target null and throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    PKLGZView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rivHead = null;
    target.ivSvga = null;
    target.ivFightX = null;
    target.tvbloodProgress = null;
    target.ivPKKillAll = null;
    target.bloodAnimationView = null;
    target.mAnimationHead = null;
  }
}
