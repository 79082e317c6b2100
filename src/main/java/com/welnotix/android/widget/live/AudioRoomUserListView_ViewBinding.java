/*
 * Looks up the user list view's video surface and recycler by resource id and stores them in its
 * fields. unbind clears both fields, and calling it twice throws.
 */
package com.welnotix.android.widget.live;

import android.view.TextureView;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.xiaoneng.xnchatui.R;

public class AudioRoomUserListView_ViewBinding implements Unbinder {
    private AudioRoomUserListView target;

    @UiThread
    public AudioRoomUserListView_ViewBinding(AudioRoomUserListView target) {
        // The view is its own search root.
        this(target, target);
    }

    @UiThread
    public AudioRoomUserListView_ViewBinding(AudioRoomUserListView target, View source) {
        this.target = target;

        // This id comes from the xnchatui R class, while the list id below uses the app's R; both
        // must resolve within the view's hierarchy.
        target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", TextureView.class);
        target.mAudioRoomListUserView = Utils.findRequiredViewAsType(source, com.zallevan.android.R.id.audio_room_user_list_view, "field 'mAudioRoomListUserView'", UltimateRecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        AudioRoomUserListView target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVideoView = null;
        target.mAudioRoomListUserView = null;
    }
}
