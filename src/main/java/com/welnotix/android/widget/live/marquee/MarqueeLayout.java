package com.welnotix.android.widget.live.marquee;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One lane of the barrage: items enter at the right edge and run to the left at a fixed speed,
 * one after another with a gap. The listener builds (or rebinds) the view of each item; views
 * that have left the lane are handed back to it for reuse.
 */
public class MarqueeLayout extends FrameLayout {

    public interface OnChildViewBuildListener {
        /**
         * view is a view that has left the lane and may be reused, or null.
         */
        View onChildViewBuild(Object data, View view);
    }

    /**
     * Told when the last item has left the lane and nothing is waiting.
     */
    public interface OnScrollCompletedListener {
        void onScrollCompleted();
    }

    /** Default speed of initMarquee, in dp per second. */
    private static final int DEFAULT_VELOCITY_DIP = 90;

    private static final long FRAME_MS = 16;

    private final LinkedList<Object> mPending = new LinkedList<>();
    private final List<View> mRunning = new ArrayList<>();
    private final LinkedList<View> mRecycled = new LinkedList<>();
    private OnChildViewBuildListener mListener;
    private OnScrollCompletedListener mCompletedListener;
    private int mQueueMaxLength = Integer.MAX_VALUE;
    /** True while an item runs in the lane or waits for it. */
    public boolean scrolling;
    private float mVelocityPx = 0f;
    private boolean mStarted;
    private long mLastFrame;
    private final int mGap;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            float dx = mVelocityPx * (now - mLastFrame) / 1000f;
            mLastFrame = now;
            step(dx);
            if (mStarted) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public MarqueeLayout(Context context) {
        this(context, null);
    }

    public MarqueeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = (int) (30 * getResources().getDisplayMetrics().density);
    }

    /**
     * Speed in dp per second.
     */
    public void setVelocityInDip(int velocity) {
        mVelocityPx = velocity * getResources().getDisplayMetrics().density;
    }

    public void setBuildChildViewListener(OnChildViewBuildListener listener) {
        mListener = listener;
    }

    public void setOnScrollCompletedListener(OnScrollCompletedListener listener) {
        mCompletedListener = listener;
    }

    /**
     * Items added while this many are waiting are dropped.
     */
    public void setQueueMaxLength(int maxLength) {
        mQueueMaxLength = maxLength;
    }

    /**
     * Starts the lane at the default speed unless a speed was set.
     */
    public void initMarquee() {
        if (mVelocityPx <= 0) {
            setVelocityInDip(DEFAULT_VELOCITY_DIP);
        }
        startMarquee();
    }

    public void startMarquee() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mLastFrame = System.currentTimeMillis();
        post(mFrame);
    }

    public void addItem(Object data) {
        if (data != null && mPending.size() < mQueueMaxLength) {
            mPending.add(data);
            scrolling = true;
        }
    }

    /**
     * Drops the waiting items and the items running.
     */
    public void clear() {
        mPending.clear();
        for (View view : mRunning) {
            removeView(view);
            mRecycled.add(view);
        }
        mRunning.clear();
        scrolling = false;
    }

    private void step(float dx) {
        for (int i = mRunning.size() - 1; i >= 0; i--) {
            View view = mRunning.get(i);
            view.setTranslationX(view.getTranslationX() - dx);
            if (view.getTranslationX() + view.getWidth() < 0 && view.getWidth() > 0) {
                mRunning.remove(i);
                removeView(view);
                mRecycled.add(view);
            }
        }
        if (scrolling && mRunning.isEmpty() && mPending.isEmpty()) {
            scrolling = false;
            if (mCompletedListener != null) {
                mCompletedListener.onScrollCompleted();
            }
        }
        if (mPending.isEmpty() || mListener == null || getWidth() == 0) {
            return;
        }
        // The next item enters once the last one is fully in, plus the gap.
        if (!mRunning.isEmpty()) {
            View last = mRunning.get(mRunning.size() - 1);
            if (last.getWidth() == 0 || last.getTranslationX() + last.getWidth() + mGap > getWidth()) {
                return;
            }
        }
        View reuse = mRecycled.isEmpty() ? null : mRecycled.removeFirst();
        View view = mListener.onChildViewBuild(mPending.removeFirst(), reuse);
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setTranslationX(getWidth());
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mRunning.add(view);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mFrame);
        mStarted = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mVelocityPx > 0 && !mStarted && mListener != null) {
            startMarquee();
        }
    }
}
