/*
 * Binds the follow guide dialog's close icon, two leave buttons and star avatar to its fields
 * under a root view. All three buttons get debouncing listeners that call the same onClick(View),
 * which tells them apart by view id. The raw button views are kept so unbind() can clear the
 * dialog's fields and detach each listener, once only.
 */
package com.welnotix.android.widget.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.zallevan.android.R;

public class FollowGuideDialog_ViewBinding implements Unbinder {
    private FollowGuideDialog target;

    /**
     * Raw button views kept only to remove their listeners in unbind().
     */
    private View ivCloseView;
    private View immeLeaveView;
    private View followLeaveView;

    @UiThread
    public FollowGuideDialog_ViewBinding(FollowGuideDialog target) {
        // Searches under the dialog window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FollowGuideDialog_ViewBinding(final FollowGuideDialog target, View source) {
        this.target = target;

        View view;
        // The close icon passes the clicked view to onClick(v), whose switch then matches
        // R.id.iv_close.
        view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClick'");
        target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
        ivCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Immediate-leave button, routed to the same onClick(v) as the close icon.
        view = Utils.findRequiredView(source, R.id.imme_leave, "field 'immeLeave' and method 'onClick'");
        target.immeLeave = Utils.castView(view, R.id.imme_leave, "field 'immeLeave'", RoundTextView.class);
        immeLeaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Follow-and-leave button, routed to the same onClick(v) as the close icon.
        view = Utils.findRequiredView(source, R.id.follow_leave, "field 'followLeave' and method 'onClick'");
        target.followLeave = Utils.castView(view, R.id.follow_leave, "field 'followLeave'", RoundTextView.class);
        followLeaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The avatar is bound without a listener; it only receives the star image.
        target.rivHead = Utils.findRequiredViewAsType(source, R.id.riv_head, "field 'rivHead'", RoundImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FollowGuideDialog target = this.target;
        // A second unbind() throws instead of touching already-cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivClose = null;
        target.immeLeave = null;
        target.followLeave = null;
        target.rivHead = null;

        // Detaching listeners drops the anonymous classes that capture the dialog.
        ivCloseView.setOnClickListener(null);
        ivCloseView = null;
        immeLeaveView.setOnClickListener(null);
        immeLeaveView = null;
        followLeaveView.setOnClickListener(null);
        followLeaveView = null;
    }
}
