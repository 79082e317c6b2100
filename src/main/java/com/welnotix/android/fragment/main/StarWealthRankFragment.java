package com.welnotix.android.fragment.main;

import android.os.Bundle;

/**
 * Star and wealth rank page of the rank screen. It has the same day, week, month and total tabs
 * as LoveGroupRankFragment; the rank sort passed to newInstance picks which rank the lists show
 * (RankPageFragment.STAR_RANK_TAB_SORT or RICH_USER_RANK_TAB_SORT).
 */
public class StarWealthRankFragment extends LoveGroupRankFragment {

    public StarWealthRankFragment() {
        super();
    }

    public static StarWealthRankFragment newInstance(int sort) {
        StarWealthRankFragment fragment = new StarWealthRankFragment();
        Bundle args = new Bundle();
        args.putInt(RANK_SORT, sort);
        fragment.setArguments(args);
        return fragment;
    }
}
