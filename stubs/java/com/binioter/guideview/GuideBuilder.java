/*
 * Stand-in for GuideView (com.binioter:guideview, not served; the calls follow the variant the app was built against, whose dismiss reports whether it was automatic and whose guide reports the target rectangle): configures a guide (target view, mask alpha, highlight corner and padding, dismiss on touch,
 * whether the target stays clickable, components, visibility listener) and creates it.
 */
package com.binioter.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuideBuilder {

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss(Boolean isAutoDismiss);
    }

    View targetView;
    int alpha = 255;
    int corner;
    int padding;
    int paddingLeft;
    int paddingTop;
    int paddingRight;
    int paddingBottom;
    boolean autoDismiss = true;
    boolean overlayTarget;
    final List<Component> components = new ArrayList<>();
    OnVisibilityChangedListener visibilityChangedListener;

    public GuideBuilder setTargetView(View v) {
        targetView = v;
        return this;
    }

    /** Mask alpha, 0 (clear) to 255 (opaque black). */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
        return this;
    }

    public GuideBuilder setHighTargetCorner(int corner) {
        this.corner = Math.max(0, corner);
        return this;
    }

    public GuideBuilder setHighTargetPadding(int padding) {
        this.padding = Math.max(0, padding);
        return this;
    }

    public GuideBuilder setHighTargetPaddingLeft(int padding) {
        this.paddingLeft = Math.max(0, padding);
        return this;
    }

    public GuideBuilder setHighTargetPaddingTop(int padding) {
        this.paddingTop = Math.max(0, padding);
        return this;
    }

    public GuideBuilder setHighTargetPaddingRight(int padding) {
        this.paddingRight = Math.max(0, padding);
        return this;
    }

    public GuideBuilder setHighTargetPaddingBottom(int padding) {
        this.paddingBottom = Math.max(0, padding);
        return this;
    }

    /** Whether a touch on the mask dismisses the guide. */
    public GuideBuilder setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    /** Whether the mask also covers the target (true) or lets touches through to it (false). */
    public GuideBuilder setOverlayTarget(boolean overlayTarget) {
        this.overlayTarget = overlayTarget;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        visibilityChangedListener = listener;
        return this;
    }

    public Guide createGuide() {
        return new Guide(this);
    }
}
