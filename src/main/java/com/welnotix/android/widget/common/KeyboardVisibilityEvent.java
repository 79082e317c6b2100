/*
 * Infers whether the soft keyboard is open by comparing the root view's height with the height of
 * the window's visible display frame. A gap larger than 100 dp, converted to pixels, counts as
 * open. isKeyboardVisible takes a single reading, while addVisibilityListener repeats the check on
 * every global layout pass and calls back only when the state flips. Both use the first child of
 * the activity's content frame, so the content view must already be set.
 */
package com.welnotix.android.widget.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import com.welnotix.android.framework.utils.DisplayUtils;

public class KeyboardVisibilityEvent {

    private static final int threshold = 100;

    private static View getContentView(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static boolean isKeyboardVisible(final Activity activity) {
        final Rect r = new Rect();
        final View contentView = getContentView(activity);
        final int heightDiff = Math.round(DisplayUtils.dpToPx(threshold));

        contentView.getWindowVisibleDisplayFrame(r);

        int height = contentView.getRootView().getHeight();
        // Example: where 100 dp is 300 px, a 1920 px root with a 1100 px visible frame gives a gap
        // of 820, so the keyboard counts as open.
        return (height - r.height() ) > heightDiff;
    }

    public static void addVisibilityListener(@NonNull final Activity activity, @NonNull final KeyboardVisibilityEventListener listener) {
        final View contentView = getContentView(activity);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect rect = new Rect();
            private final int threshold = Math.round(DisplayUtils.dpToPx(KeyboardVisibilityEvent.threshold));
            // Starts false, so a first layout pass with the keyboard closed reports nothing.
            private boolean isOpen = false;

            @Override
            public void onGlobalLayout() {
                contentView.getWindowVisibleDisplayFrame(rect);

                int height = contentView.getRootView().getHeight();
                int off = height - rect.height();
                boolean isOpen = off > threshold;
                if (isOpen == this.isOpen) {
                    return;
                }
                this.isOpen = isOpen;
                listener.onKeyboardVisibilityChanged(isOpen, off);
            }
        });
    }

    public interface KeyboardVisibilityEventListener {
        /**
         * off is the pixel gap between the root height and the visible frame height.
         */
        void onKeyboardVisibilityChanged(boolean isOpen, int off);
    }
}
