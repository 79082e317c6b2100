package com.welnotix.android.adapter;

import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.welnotix.android.widget.common.headerviewpager.ScrollTabHolder;
import com.welnotix.android.widget.common.headerviewpager.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for pages under a shared scrolling header. Each page that is a
 * {@link ScrollTabHolderFragment} is registered, keyed by its position, once the pager creates
 * it, and gets the host's {@link ScrollTabHolder} so its list scrolling reaches the host. Page
 * titles are set separately and may be fewer than the pages (missing ones are empty).
 */
public class ScrollPagerAdapter extends FragmentPagerAdapter {

    private final SparseArrayCompat<ScrollTabHolder> mScrollTabHolders = new SparseArrayCompat<>();
    private List<Fragment> mFragments = new ArrayList<>();
    private String[] mPageTitles;
    private ScrollTabHolder mListener;

    public ScrollPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<Fragment> fragments) {
        mFragments = fragments == null ? new ArrayList<Fragment>() : fragments;
        notifyDataSetChanged();
    }

    public void setScrollTabHolder(ScrollTabHolder listener) {
        mListener = listener;
    }

    public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
        return mScrollTabHolders;
    }

    public void setPageTitles(String[] pageTitles) {
        mPageTitles = pageTitles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mPageTitles == null || position >= mPageTitles.length) {
            return "";
        }
        return mPageTitles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        if (object instanceof ScrollTabHolderFragment) {
            ScrollTabHolderFragment fragment = (ScrollTabHolderFragment) object;
            mScrollTabHolders.put(position, fragment);
            if (mListener != null) {
                fragment.setScrollTabHolder(mListener);
            }
        }
        return object;
    }
}
