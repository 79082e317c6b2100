/*
 * Wires BagGiftPopWindow's three view fields to views found in its inflated layout and sends
 * clicks on tvCall and itemLayout to its onClick through debouncing listeners. The constructor
 * must run on the UI thread. unbind undoes every assignment and listener and may be called only
 * once.
 */
package com.welnotix.android.widget.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.shape.SharpRelativeLayout;
import com.sobot.chat.R;

public class BagGiftPopWindow_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    private BagGiftPopWindow target;

    /**
     * The views are kept here so unbind can detach their click listeners even after the target's
     * fields are cleared.
     */
    private View tvCallView;
    private View itemLayoutView;

    @UiThread
    public BagGiftPopWindow_ViewBinding(BagGiftPopWindow target, View source) {
        this.target = target;

        View view;
        // findRequired* throws when the id is missing from the layout, using the description text
        // in the message. tvTitle's id comes from the R class imported here, and the other two ids
        // come from com.zallevan.android.R, as in the annotations.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, com.zallevan.android.R.id.tvCall, "field 'tvCall' and method 'onClick'");
        target.tvCall = Utils.castView(view, com.zallevan.android.R.id.tvCall, "field 'tvCall'", RoundTextView.class);
        tvCallView = view;
        // The debouncing listener drops rapid repeat taps, so one tap triggers clickAction only
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, com.zallevan.android.R.id.itemLayout, "field 'itemLayout' and method 'onClick'");
        target.itemLayout = Utils.castView(view, com.zallevan.android.R.id.itemLayout, "field 'itemLayout'", SharpRelativeLayout.class);
        itemLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BagGiftPopWindow target = this.target;
        // A second unbind fails fast instead of silently clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvCall = null;
        target.itemLayout = null;

        // Detaching the listeners stops the views from keeping the popup reachable through its
        // onClick.
        tvCallView.setOnClickListener(null);
        tvCallView = null;
        itemLayoutView.setOnClickListener(null);
        itemLayoutView = null;
    }
}
