package com.welnotix.android.utils.agora;

/**
 * Events of the video seats grid.
 */
public interface VideoViewEventListener {
}
