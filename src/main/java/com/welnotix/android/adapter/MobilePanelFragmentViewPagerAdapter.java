/*
 * Serves a caller-supplied list of fragments as pager pages, taking the page count and the page
 * order directly from that list.
 */
package com.welnotix.android.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MobilePanelFragmentViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public MobilePanelFragmentViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        // The list is kept by reference, so later changes to it change the page count.
        this.fragments = list;

    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(final int position) {
        // position must lie within the list; each call returns the same fragment instance for that
        // index.
        Fragment fragment = fragments.get(position);
        return fragment;
    }
}
