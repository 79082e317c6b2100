/*
 * ButterKnife binding that looks up the popup's views by id in the inflated source, assigns them
 * to the target's package-private fields, and routes clicks on tvSend and itemlayout to
 * target.onClick. It keeps both clickable views so unbind can remove their listeners, and unbind
 * clears every bound field and may run only once.
 */
package com.welnotix.android.widget.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.opensource.svgaplayer.SVGAImageView;
import com.zallevan.android.R;

public class DoubleGiftPopWindow_ViewBinding implements Unbinder {
    private DoubleGiftPopWindow target;

    /**
     * Kept only so unbind can clear the click listeners it set.
     */
    private View tvSendView;
    private View itemlayoutView;

    @UiThread
    public DoubleGiftPopWindow_ViewBinding(final DoubleGiftPopWindow target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException when the id is missing from the
        // layout or the view has a different type, so a layout mismatch fails at binding time.
        target.ivGift = Utils.findRequiredViewAsType(source, R.id.gift_pop_icon, "field 'ivGift'", ImageView.class);
        target.ivGiftTask = Utils.findRequiredViewAsType(source, R.id.ivGiftTask, "field 'ivGiftTask'", SVGAImageView.class);
        target.tvCountDown = Utils.findRequiredViewAsType(source, R.id.tvCountDown, "field 'tvCountDown'", TextView.class);
        target.tvHint = Utils.findRequiredViewAsType(source, R.id.tvHint, "field 'tvHint'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.tvSend, "field 'tvSend' and method 'onClick'");
        target.tvSend = Utils.castView(view, R.id.tvSend, "field 'tvSend'", RoundTextView.class);
        tvSendView = view;
        // DebouncingOnClickListener drops further clicks on either view until the next main-thread
        // frame, so a quick double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.itemlayout, "field 'itemlayout' and method 'onClick'");
        target.itemlayout = Utils.castView(view, R.id.itemlayout, "field 'itemlayout'", RelativeLayout.class);
        itemlayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DoubleGiftPopWindow target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivGift = null;
        target.ivGiftTask = null;
        target.tvCountDown = null;
        target.tvHint = null;
        target.tvSend = null;
        target.itemlayout = null;

        tvSendView.setOnClickListener(null);
        tvSendView = null;
        itemlayoutView.setOnClickListener(null);
        itemlayoutView = null;

    }
}
