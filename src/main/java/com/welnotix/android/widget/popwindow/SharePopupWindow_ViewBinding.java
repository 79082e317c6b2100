/*
 * Fills SharePopupWindow's four bound view fields from the inflated layout and clears them again
 * on unbind.
 */
package com.welnotix.android.widget.popwindow;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.xiaoneng.xnchatui.R;

public class SharePopupWindow_ViewBinding implements Unbinder {
    private SharePopupWindow target;

    @UiThread
    public SharePopupWindow_ViewBinding(SharePopupWindow target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is not of the requested class, so
        // the layout must contain all four views.
        target.llTitle = Utils.findRequiredViewAsType(source, R.id.llTitle, "field 'llTitle'", LinearLayout.class);
        target.llShare = Utils.findRequiredViewAsType(source, com.zallevan.android.R.id.llShare, "field 'llShare'", LinearLayout.class);
        target.llSave = Utils.findRequiredViewAsType(source, com.zallevan.android.R.id.llSave, "field 'llSave'", LinearLayout.class);
        target.imgClose = Utils.findRequiredViewAsType(source, com.zallevan.android.R.id.imgClose, "field 'imgClose'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SharePopupWindow target = this.target;
        // A second unbind throws instead of doing nothing, so the owner may call it only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the window's view fields are null and must not be touched again.
        target.llTitle = null;
        target.llShare = null;
        target.llSave = null;
        target.imgClose = null;
    }
}
