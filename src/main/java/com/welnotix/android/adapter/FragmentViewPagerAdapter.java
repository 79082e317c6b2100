/*
 * Serves pager fragments from a list and tab titles from an array, with optional stable item ids
 * per position.
 */
package com.welnotix.android.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	private String[] titles = null;
	/**
	 * When set, these ids replace the default position-based ids; passing null restores the
	 * default.
	 */
	public void setItemIds(List<Long> itemIds) {
		this.itemIds = itemIds;
	}

	private List<Long> itemIds;
	
	public FragmentViewPagerAdapter(FragmentManager fm, String[] titles,
			List<Fragment> fragments) {
		super(fm);
		this.titles = titles;
		this.fragments = fragments;
	}
	
	public void setData(String[] titles,
			List<Fragment> fragments){
		this.titles = titles;
		this.fragments = fragments;
		// Notifies the pager so it recounts pages after titles and fragments are swapped.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The page count comes from titles alone, so fragments, and itemIds when set, need at
		// least as many entries or get throws IndexOutOfBoundsException.
		return this.titles.length;
	}

	@Override
	public Fragment getItem(int position) {
		return this.fragments.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		if (itemIds == null) {
			return super.getItemId(position);
		}
		// The Long is unboxed here, so a null entry throws NullPointerException.
		return itemIds.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return this.titles[position];
	}
}
