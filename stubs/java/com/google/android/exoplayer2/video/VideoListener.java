// Stand-in for ExoPlayer 2.x core (com.google.android.exoplayer2.video.VideoListener, present up to 2.15; not
// served): video events of a player.
package com.google.android.exoplayer2.video;

public interface VideoListener {
    default void onRenderedFirstFrame() {
    }
}
