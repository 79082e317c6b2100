/*
 * Shows one family's topics as a paged list of 20 per page, laid out below a shared header. A
 * refresh from the list replaces the held result and, when the host is FamilyDetailsActivity, also
 * asks that activity to update its family info; load-more merges the next page into the held
 * result. The list reads the newest page's all-data-loaded flag through isAllDataLoaded. A first
 * refresh starts in onActivityCreated when no topics are held, and reply notifications or update
 * calls restart a refresh while the fragment is visible.
 */
package com.welnotix.android.fragment.family;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.adapter.FamilyTopicListAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.FamilyTopicListResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.headerviewpager.ScrollTabHolderFragment;
import com.welnotix.android.widget.common.refresh.ZrcAbsListView;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.zallevan.android.R;

public class FamilyTopicListFragment extends ScrollTabHolderFragment implements
        ZrcListView.OnScrollListener, ZrcListView.OnRefreshStartListener,
        ZrcListView.OnLoadMoreStartListener, ZrcListView.OnAllDataLoadedProvider,
        OnDataChangeObserver, RefreshDelayWithoutData, Updatable {

    /**
     * Family whose topics are listed; read from the arguments in onCreate.
     */
    private long mFamilyId;
    /**
     * Tab index handed to the scroll-tab holder with each scroll event.
     */
    private int mPage;
    private boolean mIsFamilyMember;
    private static final String ARG_PAGE = "rotate_page";
    private static final String ARG_IS_FAMILY_MEMBER = "is_family_member";
    private static final String ARG_FAMILY_ID = "family_id";
    private ZrcListView mListView;
    /**
     * Set only by checkIfAllDataLoaded, from the newest page; false before any page arrives.
     */
    private boolean mAllDataLoaded = false;

    private FamilyTopicListAdapter mTopicListAdapter;
    /**
     * Accumulated topic pages; null until the first success and replaced whole by each refresh.
     */
    private FamilyTopicListResult mTopicListResult;

    private void checkIfAllDataLoaded(FamilyTopicListResult result) {
        mAllDataLoaded = result.isAllDataLoaded();
    }

    public static Fragment newInstance(long familyId, boolean isFamilyMember, int page) {
        Fragment fragment = new FamilyTopicListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_FAMILY_ID, familyId);
        args.putBoolean(ARG_IS_FAMILY_MEMBER, isFamilyMember);
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must come from newInstance; a null bundle makes this line throw.
        mFamilyId = getArguments().getLong(ARG_FAMILY_ID);
        mIsFamilyMember = getArguments().getBoolean(ARG_IS_FAMILY_MEMBER);
        mPage = getArguments().getInt(ARG_PAGE);
        DataChangeNotification.getInstance().addObserver(IssueKey.FAMILY_DETAILS_TYPE_CHANGE, this, ObserverGroup.getFamilyGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.FAMILY_NEW_COMMENT_REPLY, this, ObserverGroup.getFamilyGroup());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the list normally exists. A held result with no topics is
        // treated like none, and a refresh already running is not restarted.
        if (mTopicListResult == null || mTopicListResult.getDataList().isEmpty()) {
            if (mListView != null && !mListView.isRefreshing()) {
                mListView.startRefresh();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mListView = (ZrcListView) inflater.inflate(R.layout.refresh_load_list_view, null);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setDivider(getResources().getDrawable(R.drawable.list_view_line_divider));
        mListView.setDividerHeight(0);
        mListView.setFadingEdgeLength(0);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(true);
        mListView.setOnAllDataLoadedProvider(this);
        mListView.setOnRefreshStartListener(this);
        mListView.setOnLoadMoreStartListener(this);
        mListView.getStateHintView().setNoDataHint(R.string.family_topic_list_empty_hint);
        mTopicListAdapter = new FamilyTopicListAdapter(getActivity());
        // Spacer header sized to the shared header, plus the tab row for members, so the first
        // topic starts below both.
        View listViewHeaderPlaceHolder = inflater.inflate(R.layout.family_header_placeholder, mListView, false);
        int listViewHeaderPlaceHolderHeight = getResources().getDimensionPixelSize(R.dimen.family_header_place_holder);
        int tabHeight = mIsFamilyMember ? getResources().getDimensionPixelSize(R.dimen.family_cost_tab_height) : 0;
        listViewHeaderPlaceHolder
                .setLayoutParams(new ZrcListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, listViewHeaderPlaceHolderHeight + tabHeight));
        mListView.addHeaderView(listViewHeaderPlaceHolder);
        mListView.setOnScrollListener(this);
        mListView.setAdapter(mTopicListAdapter);
        return mListView;
    }

    private void requestTopicList(final boolean refresh) {
        // Refresh passes null so paging starts over; load-more continues from the merged pages.
        // The page size of 20 is repeated in this method, and each copy must match.
        final int page = ResultUtils.getNextPage(refresh ? null : mTopicListResult, 20);
        FamilyAPI.listFamilyTopics(mFamilyId, page, 20).execute(new RequestCallback<FamilyTopicListResult>() {
            @Override
            public void onRequestSuccess(FamilyTopicListResult result) {
                // Page and size are written onto the response before merging, because later
                // getNextPage calls read them from the held result.
                result.setPage(page);
                result.setSize(20);
                checkIfAllDataLoaded(result);
                // Merging into null on refresh discards earlier pages; load-more appends the new
                // page.
                mTopicListResult = ResultUtils.merge(refresh ? null : mTopicListResult, result);
                mTopicListAdapter.setDataListResult(mTopicListResult);
                if (refresh) {
                    mListView.refreshComplete();
                    // Only a refresh asks the host to update its family info, and only when the
                    // host is FamilyDetailsActivity.
                    if (getActivity() instanceof FamilyDetailsActivity) {
                        ((FamilyDetailsActivity) getActivity()).updateFamilyInfo();
                    }
                } else {
                    mListView.loadMoreComplete();
                }
                // The adapter redraw runs for both refresh and load-more, after the list's loading
                // state is closed.
                mTopicListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailure(FamilyTopicListResult result) {
                // The held result is kept on failure; the list is only told which load failed.
                if (refresh) {
                    mListView.refreshFailed();
                } else {
                    mListView.loadMoreFailed();
                }
            }
        });
    }

    @Override
    public void onRefreshStart() {
        requestTopicList(true);
    }

    @Override
    public void onLoadMoreStart() {
        requestTopicList(false);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.FAMILY_NEW_COMMENT_REPLY.equals(key)) {
            // 收到了新的回复通知,刷新列表
            update();
        }
    }

    @Override
    public void onScroll(ZrcAbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Scroll events are dropped until a scroll-tab holder is attached.
        if (mScrollTabHolder != null)
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount, mPage);
    }

    @Override
    public void onScrollStateChanged(ZrcAbsListView view, int scrollState) {
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
        // While the scroll distance is smaller than the header height (for example 80 against
        // 300), the list returns to position 0; otherwise it keeps its first visible position.
        boolean firstScroll = Math.abs(scrollHeight) < headerHeight;
        mListView.setSelection(firstScroll ? 0 : mListView.getFirstVisiblePosition());
    }

    @Override
    public void refreshDelayWithoutData() {
        if (!isVisible()) {
            return;
        }

        // No result and an empty topic list both count as no data; the null check covers a call
        // made before the view exists.
        if (mTopicListResult == null || mTopicListResult.getDataList().isEmpty()) {
            if (mListView != null && !mListView.isRefreshing()) {
                mListView.startRefresh();
            }
        }
    }

    @Override
    public void update() {
        if (!isVisible()) {
            return;
        }

        // Unlike refreshDelayWithoutData, this refreshes even when topics are held, unless a
        // refresh is already running.
        if (!mListView.isRefreshing()) {
            mListView.startRefresh();
        }
    }

    @Override
    public boolean isAllDataLoaded() {
        return mAllDataLoaded;
    }
}
