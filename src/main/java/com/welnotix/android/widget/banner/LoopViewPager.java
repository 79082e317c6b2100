/*
 * Extends ViewPager so callers work only in real page positions, while the base pager runs on the
 * positions of a LoopPagerAdapterWrapper. setAdapter wraps the given adapter, and setCurrentItem,
 * getCurrentItem and getAdapter translate to and from that wrapper. Caller listeners are kept in a
 * private list instead of being registered with the base pager. The single internal listener
 * registered in init receives inner positions, converts them, re-places the pager when it rests on
 * the first or last inner position, and forwards real positions to that list. setAdapter must run
 * before setCurrentItem, which reads the wrapper.
 */
package com.welnotix.android.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * LoopViewPager is a wrapper around ViewPager, for a seamless infinite loop
 */
public class LoopViewPager extends ViewPager {
    /**
     * Null until setAdapter; every position conversion goes through it.
     */
    private LoopPagerAdapterWrapper adapterWrapper;
    /**
     * Caller listeners, created on the first add; they only ever receive real positions.
     */
    private List<OnPageChangeListener> listeners;
    /**
     * Kept here so a flag set before setAdapter is applied to the wrapper built later.
     */
    private boolean boundaryCaching = false;
    private final static boolean DEBUG = false;
    /**
     * Coordinates of the previous ACTION_MOVE, used by dispatchTouchEvent to find the direction of
     * each move.
     */
    float lastX = 0f;
    float lastY = 0f;

    private OnPageChangeListener internalPageListener = new OnPageChangeListener() {
        // Real page last reported by onPageSelected, so selecting the same real page again, as
        // after a boundary jump, is not reported twice.
        private float lastSelectedPage = -1;
        // Offset from the previous onPageScrolled call; two zero offsets in a row at an end
        // position mean the pager is resting there.
        private float lastOffset = -1f;

        @Override
        public void onPageScrollStateChanged(int state) {

            int previousPager = LoopViewPager.super.getCurrentItem();

            if (adapterWrapper != null) {
                int position = adapterWrapper.toRealPosition(previousPager);

                if (state == SCROLL_STATE_IDLE) {

                    // Once scrolling stops on inner position 0 or count - 1, jump without
                    // animation to the same real page, which setCurrentItem maps back through
                    // toInnerPosition.
                    if (previousPager == 0
                            || previousPager == adapterWrapper
                            .getCount() - 1) {
                        LoopViewPager.this.setCurrentItem(position, false);
                    }
                }
            }

            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    OnPageChangeListener listener = listeners.get(i);
                    if (listener != null) {
                        listener.onPageScrollStateChanged(state);
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            int realPosition = position;

            if (adapterWrapper != null) {
                realPosition = adapterWrapper.toRealPosition(position);

                // Handles the situation when LoopViewPager is scrolled
                // to one of the end items AND the user keeps trying to
                // scroll the same direction
                if (positionOffset == 0 && lastOffset == 0
                        && (position == 0 || position == adapterWrapper.getCount() - 1)) {
                    LoopViewPager.this.setCurrentItem(realPosition, false);
                }
            }

            lastOffset = positionOffset;

            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    OnPageChangeListener listener = listeners.get(i);
                    if (listener != null) {
                        // On the last real page listeners get no fractional offset: with realCount
                        // 4, real position 3 and offset 0.7 they get (0, 0, 0); with offset 0.3
                        // they get (3, 0, 0).
                        if (realPosition != adapterWrapper.getRealCount() - 1) {
                            listener.onPageScrolled(realPosition,
                                    positionOffset, positionOffsetPixels);

                        } else {
                            if (positionOffset > .5) {
                                listener.onPageScrolled(0, 0, 0);

                            } else {
                                listener.onPageScrolled(realPosition, 0, 0);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            int realPosition = adapterWrapper.toRealPosition(position);

            if (lastSelectedPage == realPosition) {
                return;

            }
            lastSelectedPage = realPosition;

            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    OnPageChangeListener listener = listeners.get(i);
                    if (listener != null) {
                        listener.onPageSelected(realPosition);
                    }
                }
            }
        }
    };

    public LoopViewPager(Context context) {
        super(context);
        init(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Removing first keeps the internal listener registered only once if init runs again.
        if (internalPageListener != null) {
            super.removeOnPageChangeListener(internalPageListener);
        }

        // super is needed because the overridden addOnPageChangeListener would only put it in the
        // caller list.
        super.addOnPageChangeListener(internalPageListener);
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {

        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(listener);

    }

    @Override
    public void clearOnPageChangeListeners() {

        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Returns the index before currentPosition with wrap-around: currentPosition 0 and count 5
     * give -1 + 5 = 4; currentPosition 3 gives 2 % 5 = 2. Expects currentPosition between 0 and
     * count - 1, and a count above zero, since % 0 throws.
     */
    public static int previousIndex(int currentPosition, int count) {
        int position = currentPosition - 1;
        if (position < 0) {
            return position + count;
        }
        return position % count;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float f_end_x = ev.getX(), f_end_y = ev.getY();
            float f_x = lastX - f_end_x;
            float f_y = lastY - f_end_y;

            // Mostly horizontal moves, ties included, ask the parent not to intercept so the pager
            // keeps the swipe; mostly vertical moves hand interception back to the parent.
            if (Math.abs(f_x) >= Math.abs(f_y)) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                getParent().requestDisallowInterceptTouchEvent(false);
            }

            lastY = f_end_y;
            lastX = f_end_x;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public PagerAdapter getAdapter() {
        // Returns the caller's own adapter rather than the wrapper, or null before setAdapter.
        return adapterWrapper != null ? adapterWrapper.getRealAdapter() : adapterWrapper;
    }

    @Override
    public int getCurrentItem() {
        // Real position of the current page, or 0 when no adapter is set.
        return adapterWrapper != null ? adapterWrapper
                .toRealPosition(super.getCurrentItem()) : 0;
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {

        // Boundary caching is applied before super.setAdapter, and the pager is then placed on
        // real page 0 without animation.
        adapterWrapper = new LoopPagerAdapterWrapper(adapter);
        adapterWrapper.setBoundaryCaching(boundaryCaching);

        super.setAdapter(adapterWrapper);
        setCurrentItem(0, false);
    }

    public void setBoundaryCaching(boolean flag) {
        boundaryCaching = flag;
        if (adapterWrapper != null) {
            adapterWrapper.setBoundaryCaching(boundaryCaching);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Converts a real position to the wrapper's inner position; dereferences the wrapper, so
        // setAdapter must have run.
        super.setCurrentItem(adapterWrapper.toInnerPosition(item), smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Adds rather than replaces, so earlier listeners keep receiving events.
        addOnPageChangeListener(listener);
    }

    @Override
    public void setCurrentItem(int item) {
        // Does nothing when already on the requested real page; otherwise scrolls there smoothly.
        if (getCurrentItem() != item) {
            setCurrentItem(item, true);
        }
    }
}
