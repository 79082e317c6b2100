// Stand-in for ExoPlayer 2.x core (com.google.android.exoplayer2.ExoPlaybackException; not served): the error
// a player reports to Player.EventListener.onPlayerError.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
