/*
 * Static forwards from a view and a value to the view's own transformation setters, plus one
 * getter for translation Y. Each call changes the view at once without animating, and the private
 * constructor keeps the class from being instantiated.
 */
package com.welnotix.android.widget.common.nineoldandroids.view;

import android.view.View;

/**
 * Reads and sets the transformation properties of a view.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void setScaleX(View view, float scaleX) {
        view.setScaleX(scaleX);
    }

    public static void setScaleY(View view, float scaleY) {
        view.setScaleY(scaleY);
    }

    public static void setRotation(View view, float rotation) {
        view.setRotation(rotation);
    }

    public static void setRotationX(View view, float rotationX) {
        view.setRotationX(rotationX);
    }

    public static void setRotationY(View view, float rotationY) {
        view.setRotationY(rotationY);
    }

    public static void setTranslationX(View view, float translationX) {
        view.setTranslationX(translationX);
    }

    /**
     * The returned translation is in pixels, relative to the view's laid-out top.
     */
    public static float getTranslationY(View view) {
        return view.getTranslationY();
    }

    public static void setTranslationY(View view, float translationY) {
        view.setTranslationY(translationY);
    }
}
