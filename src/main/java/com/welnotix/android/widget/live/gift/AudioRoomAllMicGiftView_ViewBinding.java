/*
 * Binds the five child views of AudioRoomAllMicGiftView to its fields and clears them again. The
 * constructor looks each view up by id in source and assigns it to target's package-visible field;
 * findRequiredViewAsType fails if a view is missing or has the wrong type. unbind nulls the fields
 * and the target reference, so a binding can be cleared only once.
 */
package com.welnotix.android.widget.live.gift;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.GiftComRelativeLayout;
import com.zallevan.android.R;

public class AudioRoomAllMicGiftView_ViewBinding implements Unbinder {

    private AudioRoomAllMicGiftView target;


    @UiThread
    public AudioRoomAllMicGiftView_ViewBinding(AudioRoomAllMicGiftView target){
        // Uses the view itself as the source it searches for child ids.
        this(target, target);
    }

    @UiThread
    public AudioRoomAllMicGiftView_ViewBinding(AudioRoomAllMicGiftView target, View source){
        this.target = target;

        target.mGiftLight = Utils.findRequiredViewAsType(source, R.id.mGiftLight, "field 'mGiftLight'",ImageView.class);
        target.mGiftImg = Utils.findRequiredViewAsType(source, R.id.gift_img, "field 'mGiftImg'", ImageView.class);
        target.mUserImg = Utils.findRequiredViewAsType(source, R.id.mUserImg, "field 'mUserImg'", ImageView.class);
        target.mUserName = Utils.findRequiredViewAsType(source, R.id.mUserName, "field 'mUserName'", TextView.class);
        target.mDigitView = Utils.findRequiredViewAsType(source, R.id.mDigitLayout, "field 'mDigitView'", GiftComRelativeLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        AudioRoomAllMicGiftView target = this.target;
        if (target == null) {
            // A second unbind throws; AudioRoomAllMicGiftView nulls its unbinder after unbinding
            // so it never calls unbind twice.
            throw new IllegalStateException("Bindings already cleared.");
        }

        // The target is cleared before the fields, so even a partial unbind counts as done.
        this.target = null;

        target.mGiftLight = null;
        target.mGiftImg = null;
        target.mUserImg = null;
        target.mUserName = null;
        target.mDigitView = null;
    }
}
