/*
 * Binds SelectTargetUserView's two @BindView fields by view id and clears them again on unbind;
 * ButterKnife.bind(this) in that view's initView reaches this class. Utils.findRequiredViewAsType
 * fails when a view with the id is missing or has another type, naming the field in its message.
 */
package com.welnotix.android.widget.live.bottom;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.HorizontalListView;
import com.zallevan.android.R;

public class SelectTargetUserView_ViewBinding implements Unbinder {
    private SelectTargetUserView target;

    @UiThread
    public SelectTargetUserView_ViewBinding(SelectTargetUserView target) {
        // With no separate source, the views are looked up inside the target view itself.
        this(target, target);
    }

    @UiThread
    public SelectTargetUserView_ViewBinding(SelectTargetUserView target, View source) {
        this.target = target;

        target.mSelectTargetList = Utils.findRequiredViewAsType(source, R.id.id_select_target_list, "field 'mSelectTargetList'", HorizontalListView.class);
        target.mHintView = Utils.findRequiredViewAsType(source, R.id.id_select_user_hint, "field 'mHintView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SelectTargetUserView target = this.target;
        // A second unbind throws because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSelectTargetList = null;
        target.mHintView = null;
    }
}
