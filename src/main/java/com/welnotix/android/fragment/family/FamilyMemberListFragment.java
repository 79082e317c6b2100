/*
 * Shows the members of one family as a tab page, using a ZrcListView with pull-to-refresh and
 * load-more, 20 members per page. requestMemberList takes an isRefresh flag that picks the page
 * (start over or continue), whether the page is reordered, and which completion call the list
 * receives. On a refresh, the first page is reversed, and then the leaders and the big leader from
 * a cached FamilyInfoResult are moved to the front. getCacheResultKey chooses which cached family
 * info to use. Arguments, observer registration, the placeholder header and scroll forwarding to
 * mScrollTabHolder are set up in the fragment's lifecycle methods.
 */
package com.welnotix.android.fragment.family;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welnotix.android.adapter.FamilyMemberListAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.cloudapi.result.FamilyMemberListResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.headerviewpager.ScrollTabHolderFragment;
import com.welnotix.android.widget.common.refresh.ZrcAbsListView;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.zallevan.android.R;

import java.util.Collections;

public class FamilyMemberListFragment extends ScrollTabHolderFragment implements ZrcListView.OnScrollListener,
        ZrcListView.OnRefreshStartListener, ZrcListView.OnLoadMoreStartListener, OnDataChangeObserver, ZrcListView.OnAllDataLoadedProvider, RefreshDelayWithoutData, Updatable {

    private static final String ARG_FAMILY_ID = "family_id";
    private static final String ARG_IS_FAMILY_MEMBER = "is_family_member";
    private static final String ARG_PAGE = "rotate_page";

    private ZrcListView mListView;
    private FamilyMemberListAdapter mMemberListAdapter;
    private long mFamilyId;
    private boolean mIsFamilyMember;
    private int mPage;
    /**
     * Pages merged so far. It stays null until the first successful request, which
     * refreshDelayWithoutData uses as its "no data yet" test.
     */
    private FamilyMemberListResult mMemberListResult;
    private boolean mAllDataLoaded = false;

    private void checkIfAllDataLoaded(FamilyMemberListResult result) {
        mAllDataLoaded = result.isAllDataLoaded();
    }

    /**
     * Uses MY_FAMILY only when a user is logged in, has a family and that family's id equals
     * mFamilyId. Otherwise the key is the FAMILY_INFO_BY_ID constant name followed by the id, so
     * id 42 gives FAMILY_INFO_BY_ID42.
     */
    private String getCacheResultKey() {
        if (!UserUtils.isLoggedIn() || UserUtils.getUserInfoResult().getData().getFamily() == null
                || mFamilyId != UserUtils.getUserInfoResult().getData().getFamily().getFamilyId()) {
            return ObjectCacheID.FAMILY_INFO_BY_ID.name() + mFamilyId;
        } else {
            return ObjectCacheID.MY_FAMILY.name();
        }
    }

    public static Fragment newInstance(long familyId, boolean isFamilyMember, int page) {
        Fragment fragment = new FamilyMemberListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_FAMILY_ID, familyId);
        args.putBoolean(ARG_IS_FAMILY_MEMBER, isFamilyMember);
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * There is no in-flight guard here, because the list widget starts refreshes and load-more
     * itself. Only a refresh passes null to getNextPage, so only a refresh starts from the
     * beginning.
     */
    private void requestMemberList(final boolean isRefresh) {
        final int pageIndex = ResultUtils.getNextPage(isRefresh ? null : mMemberListResult, 20);
        FamilyAPI.listFamilyMembers(mFamilyId, pageIndex, 20).execute(new RequestCallback<FamilyMemberListResult>() {
            @Override
            public void onRequestFailure(FamilyMemberListResult familyMemberListResult) {
                // The failure call matches the kind of request, so the list leaves whichever state
                // it entered.
                if (isRefresh) {
                    mListView.refreshFailed();
                } else {
                    mListView.loadMoreFailed();
                }
            }

            @Override
            public void onRequestSuccess(FamilyMemberListResult familyMemberListResult) {
                if (isRefresh) {
                    // The first page is reversed in place before the leaders are moved, so the
                    // non-leader members end up in reverse server order.
                    Collections.reverse(familyMemberListResult.getDataList());
                    // Move the leaders, then the big leader, to the top of the first page
                    FamilyInfoResult result = (FamilyInfoResult) Cache.getCachedObject(getCacheResultKey());
                    if (result != null && result.getData() != null) {
                        if (result.getData().getLeaders() != null && result.getData().getLeaders().size() != 0) {
                            // removeAll drops every entry equal to a leader, and addAll puts all
                            // leaders at the front in list order. For example, [A, L1, B, L2] with
                            // leaders [L1, L2] becomes [L1, L2, A, B]. Leaders that were not on
                            // the page are still inserted.
                            familyMemberListResult.getDataList().removeAll(result.getData().getLeaders());
                            familyMemberListResult.getDataList().addAll(0, result.getData().getLeaders());
                        }
                        // This runs after the leaders step, so the big leader ends at index 0.
                        // remove takes out only its first match, which also covers the case where
                        // the big leader is one of the leaders.
                        if (result.getData().getBigLeader() != null) {
                            familyMemberListResult.getDataList().remove(result.getData().getBigLeader());
                            familyMemberListResult.getDataList().add(0, result.getData().getBigLeader());
                        }
                    }
                }
                // The page is stamped with its index and a size of 20 before it is merged, whether
                // or not the reordering above changed its length.
                familyMemberListResult.setPage(pageIndex);
                familyMemberListResult.setSize(20);
                checkIfAllDataLoaded(familyMemberListResult);
                // A refresh merges into null, replacing the list. Load-more appends the page to
                // the earlier ones.
                mMemberListResult = ResultUtils.merge(isRefresh ? null : mMemberListResult, familyMemberListResult);
                mMemberListAdapter.setResult(mMemberListResult);
                mMemberListAdapter.notifyDataSetChanged();
                // The completion call matches the request kind, so the list leaves its refresh or
                // load-more state.
                if (isRefresh) {
                    mListView.refreshComplete();
                } else {
                    mListView.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
        // When the header is still partly visible (|scrollHeight| below headerHeight), the list is
        // reset to the top. Otherwise it keeps its first visible row.
        if (Math.abs(scrollHeight) < headerHeight) {
            mListView.setSelection(0);
        } else {
            mListView.setSelection(mListView.getFirstVisiblePosition());
        }
    }

    @Override
    public boolean isAllDataLoaded() {
        return mAllDataLoaded;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These reads rely on the bundle that newInstance sets.
        mFamilyId = getArguments().getLong(ARG_FAMILY_ID);
        mIsFamilyMember = getArguments().getBoolean(ARG_IS_FAMILY_MEMBER);
        mPage = getArguments().getInt(ARG_PAGE);
        DataChangeNotification.getInstance().addObserver(IssueKey.FAMILY_DETAILS_TYPE_CHANGE, this, ObserverGroup.getFamilyGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.FAMILY_NEW_COMMENT_REPLY, this, ObserverGroup.getFamilyGroup());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the two registrations in onCreate, so a destroyed fragment no longer receives
        // notifications.
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = (ZrcListView)inflater.inflate(R.layout.refresh_load_list_view, null);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setDivider(getResources().getDrawable(R.drawable.list_view_line_divider));
        mListView.setDividerHeight(0);
        mListView.setFadingEdgeLength(0);
        mListView.setBackgroundResource(com.xiaoneng.xnchatui.R.color.white);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(true);
        mListView.bindScrollTabHolder(this);
        mListView.setOnRefreshStartListener(this);
        // Lets the list call onLoadMoreStart, which requests the next page.
        mListView.setOnLoadMoreStartListener(this);
        mListView.getStateHintView().setNoDataHint(R.string.family_member_list_empty_hint);

        // The adapter gets the family id, which it needs alongside the member rows.
        mMemberListAdapter = new FamilyMemberListAdapter(getActivity(), mFamilyId);

        // Placeholder header that leaves room for the family header (and the cost tab for members)
        View headerView = inflater.inflate(R.layout.family_header_placeholder, mListView, false);
        int placeHolderHeight = getResources().getDimensionPixelSize(R.dimen.family_header_place_holder);
        // The header is taller only for members, by the cost-tab height, so list rows start below
        // both the family header and the tab.
        int tabHeight = mIsFamilyMember ? getResources().getDimensionPixelSize(R.dimen.family_cost_tab_height) : 0;
        headerView.setLayoutParams(new ZrcAbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, placeHolderHeight + tabHeight));
        mListView.addPlaceholderHeaderView(headerView);
        mListView.setOnScrollListener(this);
        mListView.setDividerHeight(0);
        mListView.setAdapter(mMemberListAdapter);

        return mListView;
    }

    @Override
    public void onDataChanged(final IssueKey key, final Object value) {
        // Of the two observed keys, only a new comment reply reloads the list.
        if (IssueKey.FAMILY_NEW_COMMENT_REPLY.equals(key)) {
            update();
        }
    }

    @Override
    public void onLoadMoreStart() {
        // Load-more calls requestMemberList with isRefresh false, so the next page is appended.
        requestMemberList(false);
    }

    @Override
    public void onRefreshStart() {
        // A refresh calls requestMemberList with isRefresh true, which discards the earlier pages
        // and applies the leader reordering.
        requestMemberList(true);
    }

    @Override
    public void onScrollStateChanged(final ZrcAbsListView view, final int scrollState) {

    }

    @Override
    public void onScroll(final ZrcAbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Scroll events are dropped while no scroll tab holder is attached. mPage tells the holder
        // which tab scrolled.
        if (mScrollTabHolder != null) {
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPage);
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        if (!isVisible()) {
            return;
        }

        // Starts a refresh only if no page has ever loaded and none is running, so returning to a
        // filled tab does not reload it.
        if (mMemberListResult == null && !mListView.isRefreshing()) {
            mListView.startRefresh();
        }
    }

    @Override
    public void update() {
        if (!isVisible()) {
            return;
        }

        // Hidden fragments and refreshes already in progress are skipped, so repeated
        // notifications start at most one reload.
        if (mListView.isRefreshing()) {
            return ;
        }
        mListView.startRefresh();
    }
}
