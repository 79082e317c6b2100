/*
 * Stand-in for BannerViewPager (com.github.zhpanvip:bannerviewpager 3.x, not served). A RelativeLayout holding a ViewPager2 that shows one page per item through its
 * BaseBannerAdapter, turns to the next page every interval while it is shown (and its lifecycle is resumed),
 * reports page clicks, and drives an indicator (its own IndicatorView at the bottom, or the one set with
 * setIndicatorView). Only the members the app calls.
 */
package com.zhpan.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import com.zhpan.indicator.IndicatorView;
import com.zhpan.indicator.base.IIndicator;
import com.zhpan.indicator.option.IndicatorOptions;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPager<T> extends RelativeLayout implements LifecycleEventObserver {

    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    private final ViewPager2 mViewPager;
    private BaseBannerAdapter<T> mBannerPagerAdapter;
    private IIndicator mIndicatorView;
    private boolean mExternalIndicator;
    private final IndicatorOptions mIndicatorOptions = new IndicatorOptions();
    private OnPageClickListener mOnPageClickListener;
    private int mInterval = 3000;
    private boolean mAutoPlay = true;
    private boolean isLooping;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            turnToNextPage();
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager2(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mIndicatorView != null) {
                    mIndicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mIndicatorView != null) {
                    mIndicatorView.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mIndicatorView != null) {
                    mIndicatorView.onPageScrollStateChanged(state);
                }
            }
        });
    }

    // ---- paging ----

    private void turnToNextPage() {
        isLooping = false;
        int count = mBannerPagerAdapter == null ? 0 : mBannerPagerAdapter.getItemCount();
        if (count > 1) {
            int next = mViewPager.getCurrentItem() + 1;
            // This stub pages through the items as they stand and jumps from the last back to 0
            // without animation; the library, when looping (its default), gives its adapter a
            // larger page count and keeps scrolling forward instead.
            if (next >= count) {
                mViewPager.setCurrentItem(0, false);
            } else {
                mViewPager.setCurrentItem(next, true);
            }
        }
        startLoop();
    }

    public void startLoop() {
        if (!isLooping && mAutoPlay && mBannerPagerAdapter != null && mBannerPagerAdapter.getItemCount() > 1
                && isAttachedToWindow()) {
            mHandler.postDelayed(mRunnable, mInterval);
            isLooping = true;
        }
    }

    public void stopLoop() {
        if (isLooping) {
            mHandler.removeCallbacks(mRunnable);
            isLooping = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopLoop();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startLoop();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            startLoop();
        } else if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_DESTROY) {
            stopLoop();
        }
    }

    // ---- data ----

    public void create(List<T> data) {
        if (mBannerPagerAdapter == null) {
            throw new NullPointerException("You must set adapter for BannerViewPager");
        }
        mBannerPagerAdapter.setData(data);
        mBannerPagerAdapter.setPageClickListener(mOnPageClickListener);
        if (mViewPager.getAdapter() != mBannerPagerAdapter) {
            mViewPager.setAdapter(mBannerPagerAdapter);
        } else {
            mBannerPagerAdapter.notifyDataSetChanged();
        }
        mViewPager.setCurrentItem(0, false);
        initIndicator();
        stopLoop();
        startLoop();
    }

    public void refreshData(List<T> list) {
        if (mBannerPagerAdapter == null || list == null) {
            return;
        }
        stopLoop();
        mBannerPagerAdapter.setData(list);
        mBannerPagerAdapter.notifyDataSetChanged();
        initIndicator();
        startLoop();
    }

    public void insertItem(int position, T item) {
        if (mBannerPagerAdapter == null) {
            return;
        }
        List<T> data = new ArrayList<>(mBannerPagerAdapter.getData());
        if (position >= 0 && position <= data.size()) {
            data.add(position, item);
            refreshData(data);
        }
    }

    public List<T> getData() {
        return mBannerPagerAdapter == null ? new ArrayList<T>() : mBannerPagerAdapter.getData();
    }

    private void initIndicator() {
        int size = mBannerPagerAdapter.getData().size();
        if (mIndicatorView == null) {
            IndicatorView indicatorView = new IndicatorView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            lp.addRule(CENTER_HORIZONTAL);
            lp.bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);
            addView(indicatorView, lp);
            mIndicatorView = indicatorView;
        }
        if (!mExternalIndicator && mIndicatorView instanceof View) {
            ((View) mIndicatorView).setVisibility(size > 1 ? VISIBLE : INVISIBLE);
        }
        mIndicatorOptions.setPageSize(size);
        mIndicatorOptions.setCurrentPosition(Math.min(mViewPager.getCurrentItem(), Math.max(0, size - 1)));
        mIndicatorOptions.setSlideProgress(0f);
        mIndicatorView.setIndicatorOptions(mIndicatorOptions);
        mIndicatorView.notifyDataChanged();
    }

    // ---- settings ----

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        mBannerPagerAdapter = adapter;
        return this;
    }

    public BannerViewPager<T> setLifecycleRegistry(Lifecycle lifecycleRegistry) {
        lifecycleRegistry.addObserver(this);
        return this;
    }

    public BannerViewPager<T> setInterval(int interval) {
        mInterval = interval;
        return this;
    }

    public BannerViewPager<T> setOnPageClickListener(OnPageClickListener onPageClickListener) {
        mOnPageClickListener = onPageClickListener;
        if (mBannerPagerAdapter != null) {
            mBannerPagerAdapter.setPageClickListener(onPageClickListener);
        }
        return this;
    }

    public BannerViewPager<T> registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback onPageChangeCallback) {
        mViewPager.registerOnPageChangeCallback(onPageChangeCallback);
        return this;
    }

    public BannerViewPager<T> setIndicatorView(IIndicator customIndicator) {
        if (mIndicatorView instanceof View && !mExternalIndicator) {
            removeView((View) mIndicatorView);
        }
        mIndicatorView = customIndicator;
        mExternalIndicator = true;
        return this;
    }

    /** 0 circle, 2 dash, 4 round rectangle. */
    public BannerViewPager<T> setIndicatorStyle(int style) {
        mIndicatorOptions.setIndicatorStyle(style);
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderColor(int normalColor, int checkedColor) {
        mIndicatorOptions.setSliderColor(normalColor, checkedColor);
        return this;
    }

    public BannerViewPager<T> setIndicatorHeight(int indicatorHeight) {
        mIndicatorOptions.setSliderHeight(indicatorHeight);
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderWidth(int indicatorWidth) {
        mIndicatorOptions.setSliderWidth(indicatorWidth);
        return this;
    }
}
