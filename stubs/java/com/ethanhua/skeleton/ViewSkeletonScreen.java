/*
 * Stand-in for Skeleton (com.ethanhua:skeleton, not served): while shown, the bound view is replaced in its parent by the skeleton layout (same place, same
 * layout params); hide puts the view back. The shimmer animation of the real library is not drawn (the app
 * turns it off).
 */
package com.ethanhua.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewSkeletonScreen {

    private final View mActualView;
    private final int mSkeletonResID;
    private View mSkeletonView;

    private ViewSkeletonScreen(Builder builder) {
        mActualView = builder.mView;
        mSkeletonResID = builder.mSkeletonLayoutResID;
    }

    public void show() {
        ViewGroup parent = mActualView.getParent() instanceof ViewGroup ? (ViewGroup) mActualView.getParent() : null;
        if (parent == null || mSkeletonView != null || mSkeletonResID == 0) {
            return;
        }
        mSkeletonView = LayoutInflater.from(mActualView.getContext()).inflate(mSkeletonResID, parent, false);
        int index = parent.indexOfChild(mActualView);
        ViewGroup.LayoutParams lp = mActualView.getLayoutParams();
        parent.removeView(mActualView);
        parent.addView(mSkeletonView, index, lp);
    }

    public void hide() {
        if (mSkeletonView == null) {
            return;
        }
        ViewGroup parent = mSkeletonView.getParent() instanceof ViewGroup ? (ViewGroup) mSkeletonView.getParent() : null;
        if (parent != null) {
            int index = parent.indexOfChild(mSkeletonView);
            ViewGroup.LayoutParams lp = mSkeletonView.getLayoutParams();
            parent.removeView(mSkeletonView);
            parent.addView(mActualView, index, lp);
        }
        mSkeletonView = null;
    }

    public static class Builder {
        private final View mView;
        private int mSkeletonLayoutResID;
        private boolean mShimmer = true;
        /**
         * Color, duration and angle are kept but never read in this stub; the library applies them
         * to the shimmer layout it wraps the skeleton in.
         */
        private int mShimmerColor;
        private int mShimmerDuration = 1000;
        private int mShimmerAngle = 20;

        public Builder(View view) {
            mView = view;
        }

        public Builder load(int skeletonLayoutResID) {
            mSkeletonLayoutResID = skeletonLayoutResID;
            return this;
        }

        public Builder shimmer(boolean shimmer) {
            mShimmer = shimmer;
            return this;
        }

        public Builder color(int shimmerColor) {
            mShimmerColor = shimmerColor;
            return this;
        }

        public Builder duration(int shimmerDuration) {
            mShimmerDuration = shimmerDuration;
            return this;
        }

        public Builder angle(int shimmerAngle) {
            mShimmerAngle = shimmerAngle;
            return this;
        }

        public ViewSkeletonScreen show() {
            ViewSkeletonScreen screen = new ViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }
}
