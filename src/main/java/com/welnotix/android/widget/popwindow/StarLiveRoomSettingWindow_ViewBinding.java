/*
 * Assigns StarLiveRoomSettingWindow's five bound views from the inflated layout and sets them to
 * null again on unbind.
 */
package com.welnotix.android.widget.popwindow;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallevan.android.R;

public class StarLiveRoomSettingWindow_ViewBinding implements Unbinder {
    private StarLiveRoomSettingWindow target;

    @UiThread
    public StarLiveRoomSettingWindow_ViewBinding(StarLiveRoomSettingWindow target, View source) {
        this.target = target;

        // Typed lookups throw if the view is missing or is of another class, while the audio and
        // beauty buttons use untyped lookups that only require the id to exist.
        target.mSwitchMicBtn = Utils.findRequiredViewAsType(source, R.id.star_switch_mic, "field 'mSwitchMicBtn'",
                ImageView.class);
        target.mStarSwitchCamera = Utils.findRequiredViewAsType(source, R.id.star_switch_camera, "field 'mStarSwitchCamera'",
                ImageView.class);
        target.mSwitchAudioBtn = Utils.findRequiredView(source, R.id.star_audio_btn, "field 'mSwitchAudioBtn'");
        target.mSwitchBeautyBtn = Utils.findRequiredView(source, R.id.star_beauty_btn, "field 'mSwitchBeautyBtn'");
        target.mSwitchBeautyIcon = Utils.findRequiredViewAsType(source, R.id.beauty_icon, "field 'mSwitchBeautyIcon'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StarLiveRoomSettingWindow target = this.target;
        // Calling unbind a second time throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Afterwards the window's view fields are null, so onClick's identity checks match no
        // button and clicks are only tracked.
        target.mSwitchMicBtn = null;
        target.mStarSwitchCamera = null;
        target.mSwitchAudioBtn = null;
        target.mSwitchBeautyBtn = null;
        target.mSwitchBeautyIcon = null;
    }
}
