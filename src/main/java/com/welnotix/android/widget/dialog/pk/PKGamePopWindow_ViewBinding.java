/*
 * Sets the popup's view fields by looking up each id under the given source view, and attaches a
 * debounced click listener to the rule text that calls onClick(). The reverse step, unbind, clears
 * the fields, detaches the listener and can run only once.
 */
package com.welnotix.android.widget.dialog.pk;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallevan.android.R;

public class PKGamePopWindow_ViewBinding implements Unbinder {
  /**
   * Holds the popup until unbind; null marks the bindings as cleared.
   */
  private PKGamePopWindow target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View viewTvRule;

  @UiThread
  public PKGamePopWindow_ViewBinding(PKGamePopWindow target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field, if the id is absent under source or the
    // view has another type.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.PkPopItem1 = Utils.findRequiredViewAsType(source, R.id.PkPopItem1, "field 'PkPopItem1'", PkPopItem.class);
    target.PkPopItem2 = Utils.findRequiredViewAsType(source, R.id.PkPopItem2, "field 'PkPopItem2'", PkPopItem.class);
    target.PkPopItem3 = Utils.findRequiredViewAsType(source, R.id.PkPopItem3, "field 'PkPopItem3'", PkPopItem.class);
    target.layoutNPC = Utils.findRequiredViewAsType(source, R.id.layout_NPC, "field 'layoutNPC'", LinearLayout.class);
    target.ivBox1 = Utils.findRequiredViewAsType(source, R.id.ivBox1, "field 'ivBox1'", ImageView.class);
    target.tvLemon1 = Utils.findRequiredViewAsType(source, R.id.tvLemon1, "field 'tvLemon1'", TextView.class);
    target.ivBox2 = Utils.findRequiredViewAsType(source, R.id.ivBox2, "field 'ivBox2'", ImageView.class);
    target.tvLemon2 = Utils.findRequiredViewAsType(source, R.id.tvLemon2, "field 'tvLemon2'", TextView.class);
    target.ivBox3 = Utils.findRequiredViewAsType(source, R.id.ivBox3, "field 'ivBox3'", ImageView.class);
    target.tvLemon3 = Utils.findRequiredViewAsType(source, R.id.tvLemon3, "field 'tvLemon3'", TextView.class);
    // The rule view is looked up once as a plain View, so the same reference serves the field, the
    // listener and the later unbind.
    view = Utils.findRequiredView(source, R.id.tvRule, "field 'tvRule' and method 'onClick'");
    target.tvRule = Utils.castView(view, R.id.tvRule, "field 'tvRule'", TextView.class);
    viewTvRule = view;
    // The debouncing listener ignores repeat clicks that arrive before it re-enables, so a double
    // tap runs onClick() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PKGamePopWindow target = this.target;
    // A second unbind fails here instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.PkPopItem1 = null;
    target.PkPopItem2 = null;
    target.PkPopItem3 = null;
    target.layoutNPC = null;
    target.ivBox1 = null;
    target.tvLemon1 = null;
    target.ivBox2 = null;
    target.tvLemon2 = null;
    target.ivBox3 = null;
    target.tvLemon3 = null;
    target.tvRule = null;

    // Detaching the listener drops the view's reference to the popup held by the anonymous
    // listener.
    viewTvRule.setOnClickListener(null);
    viewTvRule = null;
  }
}
