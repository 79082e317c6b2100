package com.welnotix.android.widget.common.headerviewpager;

import androidx.fragment.app.Fragment;

import com.welnotix.android.widget.common.refresh.ZrcAbsListView;

/**
 * Page fragment under a shared scrolling header; its list's scrolling is reported to the
 * {@link ScrollTabHolder} the host set.
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    @Override
    public void onScroll(ZrcAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
    }
}
