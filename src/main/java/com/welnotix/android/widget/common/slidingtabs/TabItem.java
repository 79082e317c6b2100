package com.welnotix.android.widget.common.slidingtabs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * One tab of a tab bar: its title and its page, a fragment of the given class created on first
 * use. The host's saved state is kept with the tab.
 */
public class TabItem {
    private final String title;
    private final Class<? extends Fragment> fragmentClass;
    private final Bundle savedInstanceState;
    private Fragment fragment;

    public TabItem(String title, Class<? extends Fragment> fragmentClass, Bundle savedInstanceState) {
        this.title = title;
        this.fragmentClass = fragmentClass;
        this.savedInstanceState = savedInstanceState;
    }

    public String getTitle() {
        return title;
    }

    /** The tab's page, created the first time it is asked for. */
    public Fragment getFragment() {
        if (fragment == null) {
            try {
                fragment = fragmentClass.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                throw new IllegalStateException("Cannot create the page of tab " + title, e);
            }
        }
        return fragment;
    }
}
