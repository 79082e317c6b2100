/*
 * Shows the per-member cost list of one family as a tab page, using a pull-to-refresh list with a
 * pinned header. onCreate reads the family id, membership flag and page index that newInstance
 * stored. onCreateView builds the list and its placeholder header, then starts a refresh if the
 * adapter has no sections yet. Each refresh start calls requestMemberCostList, which fills the
 * adapter and, when the host is FamilyDetailsActivity, passes it the member count. Scroll events
 * go to the inherited mScrollTabHolder, tagged with mPage.
 */
package com.welnotix.android.fragment.family;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.adapter.FamilyMemberCostListAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.FamilyMemberCostListResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.headerviewpager.ScrollTabHolderFragment;
import com.welnotix.android.widget.common.pinned.PinnedHeaderZrcListView;
import com.welnotix.android.widget.common.refresh.ZrcAbsListView;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.zallevan.android.R;

public class FamilyCostMemberListFragment extends ScrollTabHolderFragment implements ZrcListView.OnScrollListener,
        ZrcListView.OnRefreshStartListener, OnDataChangeObserver, RefreshDelayWithoutData, Updatable {

    private static final String ARG_FAMILY_ID = "family_id";
    private static final String ARG_IS_FAMILY_MEMBER = "is_family_member";
    /**
     * The bundle keys are read back in onCreate, so the factory and onCreate must use the same
     * strings.
     */
    private static final String ARG_PAGE = "rotate_page";

    private PinnedHeaderZrcListView mListView;
    private FamilyMemberCostListAdapter mMemberListAdapter;
    private long mFamilyId;
    private boolean mIsFamilyMember;
    /**
     * Page index forwarded with every scroll event, so the holder can tell which tab scrolled.
     */
    private int mPage;

    public static Fragment newInstance(long familyId, boolean isFamilyMember, int page) {
        Fragment fragment = new FamilyCostMemberListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_FAMILY_ID, familyId);
        args.putBoolean(ARG_IS_FAMILY_MEMBER, isFamilyMember);
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches the whole cost list in one request, with no paging, and replaces the adapter data on
     * success. Failure only ends the list's refresh state and keeps whatever the adapter already
     * held.
     */
    private void requestMemberCostList() {
        FamilyAPI.listFamilyMemberCost(mFamilyId).execute(new RequestCallback<FamilyMemberCostListResult>() {
            @Override
            public void onRequestFailure(FamilyMemberCostListResult familyMemberCostListResult) {
                mListView.refreshFailed();
            }

            @Override
            public void onRequestSuccess(FamilyMemberCostListResult familyMemberCostListResult) {
                mMemberListAdapter.setCostResult(familyMemberCostListResult);
                mMemberListAdapter.notifyDataSetChanged();
                mListView.refreshComplete();
                // The count adds the last and the current lists, so 3 last entries and 5 current
                // entries report 8. Other host activities get no count.
                if (getActivity() instanceof FamilyDetailsActivity) {
                    ((FamilyDetailsActivity) getActivity()).updateCostMemberCount(
                            familyMemberCostListResult.getData().getLastList().size() + familyMemberCostListResult.getData().getCurList().size());
                }
            }
        });
    }

    /**
     * If the header has not fully scrolled away (for example headerHeight 300 and scrollHeight
     * -120), the list jumps to the top so it lines up with the header. Otherwise it stays at its
     * first visible row.
     */
    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
        if (Math.abs(scrollHeight) < headerHeight) {
            mListView.setSelection(0);
        } else {
            mListView.setSelection(mListView.getFirstVisiblePosition());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only filled when the fragment comes from newInstance, and these reads
        // depend on it.
        mFamilyId = getArguments().getLong(ARG_FAMILY_ID);
        mIsFamilyMember = getArguments().getBoolean(ARG_IS_FAMILY_MEMBER);
        mPage = getArguments().getInt(ARG_PAGE);
        // Both keys are registered in the family observer group, but onDataChanged reacts only to
        // FAMILY_NEW_COMMENT_REPLY.
        DataChangeNotification.getInstance().addObserver(IssueKey.FAMILY_DETAILS_TYPE_CHANGE, this, ObserverGroup.getFamilyGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.FAMILY_NEW_COMMENT_REPLY, this, ObserverGroup.getFamilyGroup());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate, so the notification center no longer holds
        // this destroyed fragment.
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view itself is the fragment's root view, so it is inflated without a parent.
        mListView = (PinnedHeaderZrcListView)inflater.inflate(R.layout.pinned_refresh_load_list_view, null);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setDivider(getResources().getDrawable(R.drawable.list_view_line_divider));
        mListView.setDividerHeight(0);
        mListView.setBackgroundResource(com.xiaoneng.xnchatui.R.color.white);
        mListView.setFadingEdgeLength(0);
        mListView.setOnRefreshStartListener(this);
        // This hint text appears when a refresh ends with no rows.
        mListView.getStateHintView().setNoDataHint(R.string.family_cost_member_list_empty_hint);

        mMemberListAdapter = new FamilyMemberCostListAdapter(getActivity());

        // Placeholder header that leaves room for the family header (and the cost tab for members)
        View headerView = inflater.inflate(R.layout.family_header_placeholder, mListView, false);
        int placeHolderHeight = getResources().getDimensionPixelSize(R.dimen.family_header_place_holder);
        // Only members get the extra cost-tab height. For example, a 200px placeholder plus a 40px
        // tab gives a 240px header for members and 200px for others.
        int tabHeight = mIsFamilyMember ? getResources().getDimensionPixelSize(R.dimen.family_cost_tab_height) : 0;
        headerView.setLayoutParams(new ZrcAbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, placeHolderHeight + tabHeight));
        mListView.addPlaceholderHeaderView(headerView);
        mListView.setOnScrollListener(this);
        mListView.setAdapter(mMemberListAdapter);
        mListView.setDividerHeight(0);
        // Runs last, after the adapter is attached, so a fragment with no data begins loading as
        // soon as its view exists.
        refreshDelayWithoutData();
        return mListView;
    }

    @Override
    public void onDataChanged(final IssueKey key, final Object value) {
        if (IssueKey.FAMILY_NEW_COMMENT_REPLY.equals(key)) {
            update();
        }
    }

    @Override
    public void onRefreshStart() {
        requestMemberCostList();
    }

    @Override
    public void onScrollStateChanged(final ZrcAbsListView view, final int scrollState) {

    }

    @Override
    public void onScroll(final ZrcAbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // mScrollTabHolder is inherited and stays null until a holder is attached, so events are
        // dropped until then.
        if (mScrollTabHolder != null) {
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPage);
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        // Checks isAdded rather than isVisible, so a hidden but attached fragment still loads its
        // first data.
        if (!isAdded()) {
            return;
        }

        // An empty adapter means nothing has loaded yet. The isRefreshing check stops a second
        // request from stacking on a running one.
        if (mMemberListAdapter.getSectionCount() == 0 && !mListView.isRefreshing()) {
            mListView.startRefresh();
        }
    }

    @Override
    public void update() {
        // Skips hidden fragments and refreshes already in progress, so repeated notifications
        // cause at most one reload.
        if (!isVisible()) {
            return;
        }

        if (mListView.isRefreshing()) {
            return ;
        }
        mListView.startRefresh();
    }
}
