/*
 * Binds the fragment's recycler view and title from its root view and clears them again on unbind.
 * Both lookups are required and typed, so a missing or mismatched view fails at bind time. unbind
 * nulls the target and its fields, and a second call throws IllegalStateException.
 */
package com.welnotix.android.fragment.main;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.zallevan.android.R;

public class StarDynamicFragment_ViewBinding implements Unbinder {
  private StarDynamicFragment target;

  @UiThread
  public StarDynamicFragment_ViewBinding(StarDynamicFragment target, View source) {
    this.target = target;

    target.mUltimateRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mUltimateRecyclerView'", UltimateRecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, com.sobot.chat.R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StarDynamicFragment target = this.target;
    // Nulling target first makes any later unbind hit this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once this is null, the fragment's request callbacks return early.
    target.mUltimateRecyclerView = null;
    target.tvTitle = null;
  }
}
