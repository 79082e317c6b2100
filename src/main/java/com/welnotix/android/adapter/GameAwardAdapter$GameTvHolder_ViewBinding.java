/*
 * Binds the tvLevel and tvName TextViews of a GameTvHolder by view id when constructed, and clears
 * them on unbind. Binding is required: a view that is missing or of the wrong type makes the
 * lookup throw.
 */
package com.welnotix.android.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.xiaoneng.xnchatui.R;

public class GameAwardAdapter$GameTvHolder_ViewBinding
  implements Unbinder
{
  private GameAwardAdapter.GameTvHolder target;
  
  @UiThread
  public GameAwardAdapter$GameTvHolder_ViewBinding(GameAwardAdapter.GameTvHolder holder, View source)
  {
    // The holder is kept so unbind can clear the same fields later.
    this.target = holder;
    holder.tvLevel = Utils.findRequiredViewAsType(source, R.id.tvLevel, "field 'tvLevel'", TextView.class);
    holder.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }
  
  @Override
  @CallSuper
  public void unbind()
  {
    GameAwardAdapter.GameTvHolder holder = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    holder.tvLevel = null;
    holder.tvName = null;
  }
}
