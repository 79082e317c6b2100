package com.dorviria.xeengine.event;

import android.view.MotionEvent;

/**
 * Takes the touches of a render view, in render (output) coordinates.
 */
public interface ITouchEventHandler {

    /**
     * @return true when the touch was used
     */
    boolean handleTouchEvent(MotionEvent event);
}
