/*
 * Fills the pop menu's seven annotated view fields by resource id and clears them again. The
 * one-argument constructor searches the dialog window's decor view. unbind nulls every field, and
 * calling it a second time throws.
 */
package com.welnotix.android.widget.live;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.zallevan.android.R;

public class AudioLianMaiStatePopMenu_ViewBinding implements Unbinder {
    private AudioLianMaiStatePopMenu target;

    @UiThread
    public AudioLianMaiStatePopMenu_ViewBinding(AudioLianMaiStatePopMenu target) {
        // A dialog is not a View, so its window's decor view serves as the root for the lookups.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AudioLianMaiStatePopMenu_ViewBinding(AudioLianMaiStatePopMenu target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from source or the view is not of the
        // given class.
        target.mDuarationTv = Utils.findRequiredViewAsType(source, R.id.in_mic_duaration, "field 'mDuarationTv'", TextView.class);
        target.mMicHintTv = Utils.findRequiredViewAsType(source, R.id.mic_hint_tv, "field 'mMicHintTv'", TextView.class);
        target.mFinishTv = Utils.findRequiredViewAsType(source, R.id.finish_text, "field 'mFinishTv'", TextView.class);
        target.mSwitchMicLayout = Utils.findRequiredViewAsType(source, R.id.swith_mic_layout, "field 'mSwitchMicLayout'", LinearLayout.class);
        target.mFinishMicLayout = Utils.findRequiredViewAsType(source, R.id.finish_mic_layout, "field 'mFinishMicLayout'", LinearLayout.class);
        target.mMicLayout = Utils.findRequiredViewAsType(source, R.id.open_or_close_mai, "field 'mMicLayout'", RoundRelativeLayout.class);
        target.mMicIv = Utils.findRequiredViewAsType(source, R.id.mic_pic, "field 'mMicIv'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        AudioLianMaiStatePopMenu target = this.target;
        // target is cleared first, so only the first unbind succeeds.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDuarationTv = null;
        target.mMicHintTv = null;
        target.mFinishTv = null;
        target.mSwitchMicLayout = null;
        target.mFinishMicLayout = null;
        target.mMicLayout = null;
        target.mMicIv = null;
    }
}
