package com.welnotix.android.widget.shape;

/**
 * A view whose background is a {@link SharpDrawable}: a rounded box with an arrow on one side,
 * drawn from the shape attributes its {@link SharpViewRenderProxy} holds.
 */
public interface SharpView {

    /** Side of the box the arrow points out of. */
    enum ArrowDirection {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM
    }

    SharpViewRenderProxy getRenderProxy();
}
