/*
 * Turns a RecyclerView's scroll events into four callbacks: reaching the bottom, being at the top,
 * and moving left or right. attach must be called first, because it stores the view and callback
 * and registers the listener. The scroll-to-top helpers do nothing before attach.
 */
package com.welnotix.android.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewScrollHelper {

    public interface Callback {

        //最底端
        void onScrollToBottom();

        //最上端
        void onScrollToTop();

        //向右滑动
        void onScrollRight();

        //向左滑动
        void onScrollLeft();
    }

    private RecyclerView recyclerView;
    private Callback callback;
    /**
     * Stays false until the first scroll-state change, so onScrolled events caused by layout
     * before any scroll trigger no callbacks.
     */
    private boolean scrolledByUser;

    public RecyclerViewScrollHelper() {
        this.scrolledByUser = false;
    }

    private void registerScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state change sets the flag, including one started by scrollToTop, and the
                // flag is never reset.
                scrolledByUser = true;
                if (callback != null) {
                    // Bottom is reported only once scrolling has settled and the list cannot move
                    // further down.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                        callback.onScrollToBottom();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (callback != null) {
                    if (scrolledByUser) {
                        // Fires on every onScrolled call while the list is at the top, so it can
                        // repeat.
                        if (!recyclerView.canScrollVertically(-1)) {
                            callback.onScrollToTop();
                        }
                        // A dx of 0 fires neither direction.
                        if (dx < 0) {
                            callback.onScrollLeft();
                        }
                        if (dx > 0) {
                            callback.onScrollRight();
                        }
                    }
                }
            }
        });
    }

    /**
     * Each call adds another listener without removing the earlier one, and all of them read the
     * latest view and callback fields.
     */
    public void attach(@NonNull RecyclerView recyclerView, @NonNull Callback callback) {
        this.recyclerView = recyclerView;
        this.callback = callback;
        this.registerScrollListener();
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void smoothScrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Empty implementations, so a subclass overrides only the events it needs.
     */
    public static class CallbackAdapter implements Callback {

        @Override
        public void onScrollToBottom() {

        }

        @Override
        public void onScrollToTop() {

        }

        @Override
        public void onScrollRight() {

        }

        @Override
        public void onScrollLeft() {

        }
    }
}
