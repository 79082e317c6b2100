/*
 * ButterKnife binding for NewUserBoxPopWindow: the constructor looks up four views in source by
 * id, checks their types and stores them in the popup's package-visible fields, and unbind clears
 * those fields again. unbind may run only once: it drops the popup reference first, so a second
 * call throws.
 */
package com.welnotix.android.widget.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.shape.SharpRelativeLayout;
import com.opensource.svgaplayer.SVGAImageView;
import com.zallevan.android.R;

public class NewUserBoxPopWindow_ViewBinding implements Unbinder {
    private NewUserBoxPopWindow target;

    @UiThread
    public NewUserBoxPopWindow_ViewBinding(NewUserBoxPopWindow target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted field name is used in that error message.
        target.svgaImageView = Utils.findRequiredViewAsType(source, R.id.svgaImageView, "field 'svgaImageView'", SVGAImageView.class);
        target.tvText1 = Utils.findRequiredViewAsType(source, R.id.tvText1, "field 'tvText1'", TextView.class);
        target.tvText2 = Utils.findRequiredViewAsType(source, R.id.tvText2, "field 'tvText2'", TextView.class);
        target.rootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", SharpRelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NewUserBoxPopWindow target = this.target;
        // target is set to null on the first unbind, so a repeated call ends up here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.svgaImageView = null;
        target.tvText1 = null;
        target.tvText2 = null;
        target.rootLayout = null;
    }
}
