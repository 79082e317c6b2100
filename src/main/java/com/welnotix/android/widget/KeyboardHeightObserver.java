package com.welnotix.android.widget;

/**
 * Told by {@link KeyboardHeightProvider} when the soft keyboard opens, closes or resizes.
 */
public interface KeyboardHeightObserver {

    /**
     * @param height      keyboard height in px, 0 when it is closed
     * @param orientation the screen orientation (Configuration.ORIENTATION_*)
     */
    void onKeyboardHeightChanged(int height, int orientation);
}
