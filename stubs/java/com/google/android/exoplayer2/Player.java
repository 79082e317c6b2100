// Stand-in for ExoPlayer 2.x core (com.google.android.exoplayer2.Player; not served): the player interface,
// with the members the code uses.
package com.google.android.exoplayer2;

public interface Player {
    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ALL = 2;

    interface EventListener {
        default void onPlayerError(ExoPlaybackException error) {
        }
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    void setMediaItem(MediaItem mediaItem);

    void prepare();

    void play();

    void pause();

    void stop();

    void release();

    void setRepeatMode(int repeatMode);

    int getRepeatMode();
}
