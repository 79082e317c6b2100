package com.welnotix.android.utils.agora;

import android.view.SurfaceView;

/**
 * One video seat of a multi-user call: the user, the surface their video renders into, and their
 * current state and volume.
 */
public class VideoStatusData {

    public int uid;
    public SurfaceView view;
    public int status;
    public int volume;

    public VideoStatusData(int uid, SurfaceView view, int status, int volume) {
        this.uid = uid;
        this.view = view;
        this.status = status;
        this.volume = volume;
    }
}
