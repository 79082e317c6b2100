/*
 * Sets the rank dialog's view fields from the views under a source view, by default the dialog
 * window's decor view. The close button and the two tabs each get a debounced listener that passes
 * the clicked view to onClick(View). The reverse step, unbind, clears the fields and listeners
 * once per binding.
 */
package com.welnotix.android.widget.dialog.pk;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallevan.android.R;

public class PKRankDialog_ViewBinding implements Unbinder {
  /**
   * Holds the dialog until unbind; null means the bindings are cleared.
   */
  private PKRankDialog target;

  /**
   * The three clickable views are kept so unbind can detach their listeners.
   */
  private View viewIvClose;

  private View viewTvSelfRank;

  private View viewTvOtherRank;

  @UiThread
  public PKRankDialog_ViewBinding(PKRankDialog target) {
    // Binding from the decor view requires the dialog's content to be set already.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PKRankDialog_ViewBinding(final PKRankDialog target, View source) {
    this.target = target;

    View view;
    // A missing id or wrong view type throws, naming the field and its click method.
    view = Utils.findRequiredView(source, R.id.ivClose, "field 'ivClose' and method 'onClick'");
    target.ivClose = Utils.castView(view, R.id.ivClose, "field 'ivClose'", ImageView.class);
    viewIvClose = view;
    // Repeat clicks that arrive before the listener re-enables are ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSelfRank, "field 'tvSelfRank' and method 'onClick'");
    target.tvSelfRank = Utils.castView(view, R.id.tvSelfRank, "field 'tvSelfRank'", TextView.class);
    viewTvSelfRank = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvOtherRank, "field 'tvOtherRank' and method 'onClick'");
    target.tvOtherRank = Utils.castView(view, R.id.tvOtherRank, "field 'tvOtherRank'", TextView.class);
    viewTvOtherRank = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The header layout and the list are looked up without listeners.
    target.layoutTvRank = Utils.findRequiredViewAsType(source, R.id.layout_tvRank, "field 'layoutTvRank'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PKRankDialog target = this.target;
    // PKRankDialog binds on show and unbinds in onStop; a second unbind on the same binding throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivClose = null;
    target.tvSelfRank = null;
    target.tvOtherRank = null;
    target.layoutTvRank = null;
    target.recyclerView = null;

    // The listeners are removed so the views stop referring to the dialog.
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
    viewTvSelfRank.setOnClickListener(null);
    viewTvSelfRank = null;
    viewTvOtherRank.setOnClickListener(null);
    viewTvOtherRank = null;
  }
}
