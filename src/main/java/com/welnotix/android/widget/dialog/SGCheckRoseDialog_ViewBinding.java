/*
 * Binds SGCheckRoseDialog's annotated fields by looking up six views in a source view and casting
 * each to its field type. Both buttons get a debouncing listener that forwards to the dialog's
 * onClick. A required id missing from the layout throws during construction. unbind clears the
 * fields and listeners once; a second call throws.
 */
package com.welnotix.android.widget.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallevan.android.R;

public class SGCheckRoseDialog_ViewBinding implements Unbinder {
    private SGCheckRoseDialog target;

    /**
     * The button views are kept only so unbind can detach their listeners.
     */
    private View tvSendClickView;
    private View tvCancelClickView;

    @UiThread
    public SGCheckRoseDialog_ViewBinding(SGCheckRoseDialog target) {
        // The window's decor view is the default lookup root, so the dialog's content must be set
        // before this binding is created.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SGCheckRoseDialog_ViewBinding(final SGCheckRoseDialog target, View source) {
        this.target = target;

        target.textlayout = Utils.findRequiredViewAsType(source, R.id.textlayout, "field 'textlayout'", LinearLayout.class);
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tvSend, "field 'tvSend' and method 'onClick'");
        target.tvSend = Utils.castView(view, R.id.tvSend, "field 'tvSend'", TextView.class);
        tvSendClickView = view;
        // The debouncing listener ignores further clicks until its reset is posted to the main
        // thread, so a quick double tap does not send the gift twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvCancel, "field 'tvCancel' and method 'onClick'");
        target.tvCancel = Utils.castView(view, R.id.tvCancel, "field 'tvCancel'", TextView.class);
        tvCancelClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.ivGift = Utils.findRequiredViewAsType(source, R.id.ivGift, "field 'ivGift'", ImageView.class);
        target.tvFormatRose = Utils.findRequiredViewAsType(source, R.id.tvFormatRose, "field 'tvFormatRose'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SGCheckRoseDialog target = this.target;
        if (target == null) {
            // The target is cleared below, so a second unbind reaches this throw.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.textlayout = null;
        target.checkBox = null;
        target.tvSend = null;
        target.tvCancel = null;
        target.ivGift = null;
        target.tvFormatRose = null;

        // Detaching the listeners drops the anonymous listeners' references to the dialog.
        tvSendClickView.setOnClickListener(null);
        tvSendClickView = null;
        tvCancelClickView.setOnClickListener(null);
        tvCancelClickView = null;
    }
}
