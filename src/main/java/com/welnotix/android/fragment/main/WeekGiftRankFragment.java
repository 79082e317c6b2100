package com.welnotix.android.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welnotix.android.framework.base.BaseFragment;
import com.zallevan.android.R;

/**
 * Weekly gift star page of the rank screen. It hosts this week's GiftRankListFragment (rank id
 * "week") in a plain container; the child is added only when the child manager does not hold it
 * already (it is restored with the fragment).
 */
public class WeekGiftRankFragment extends BaseFragment {

    private static final String CHILD_TAG = "week_gift_rank_list";

    public WeekGiftRankFragment() {
        super();
    }

    public static WeekGiftRankFragment newInstance() {
        return new WeekGiftRankFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // A fixed id, so a child restored after recreation finds its container again.
        root.setId(R.id.fl_container);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (getChildFragmentManager().findFragmentByTag(CHILD_TAG) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(root.getId(), GiftRankListFragment.newInstance("week"), CHILD_TAG)
                    .commitAllowingStateLoss();
        }
        return root;
    }
}
