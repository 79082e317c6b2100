/*
 * Shows one family's stars as a paged list of 20 per page, drawn under a shared header. The list
 * view drives loading: its refresh callback fetches from the start and replaces the held result,
 * and its load-more callback fetches the next page and merges it in. The all-data-loaded flag of
 * the latest page goes back to the list through isAllDataLoaded. A blank header row sized to the
 * shared header keeps the first star below it, and scroll events are forwarded to the scroll-tab
 * holder together with this tab's page index. Reply notifications and update calls restart a
 * refresh while the fragment is visible.
 */
package com.welnotix.android.fragment.family;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welnotix.android.adapter.MyFamilyStarListAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.FamilyStarListResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.headerviewpager.ScrollTabHolderFragment;
import com.welnotix.android.widget.common.refresh.ZrcAbsListView;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.zallevan.android.R;

public class FamilyStarListFragment extends ScrollTabHolderFragment implements
        ZrcListView.OnScrollListener, ZrcListView.OnRefreshStartListener,
        ZrcListView.OnLoadMoreStartListener, OnDataChangeObserver, ZrcListView.OnAllDataLoadedProvider,
        RefreshDelayWithoutData, Updatable {

    /**
     * Family whose stars are listed; read from the arguments in onCreate.
     */
    private long mFamilyId;
    /**
     * Index of this tab, passed to the scroll-tab holder so it can tell which list scrolled.
     */
    private int mPage;
    /**
     * Decides whether the header spacer also covers the extra tab row.
     */
    private boolean mIsFamilyMember;
    private static final String ARG_PAGE = "rotate_page";
    private static final String ARG_IS_FAMILY_MEMBER = "is_family_member";
    private static final String ARG_FAMILY_ID = "family_id";
    private ZrcListView mListView;
    /**
     * Reflects only the most recent successful page; false before any page has arrived.
     */
    private boolean mAllDataLoaded = false;

    private MyFamilyStarListAdapter mStarListAdapter;
    /**
     * Pages merged so far; null until the first success, and replaced outright by each refresh.
     */
    private FamilyStarListResult mStarListResult;

    /**
     * Called before the merge, so the flag always comes from the page just received.
     */
    private void checkIfAllDataLoaded(FamilyStarListResult result) {
        mAllDataLoaded = result.isAllDataLoaded();
    }

    public static Fragment newInstance(long familyId, boolean isFamilyMember, int page) {
        Fragment fragment = new FamilyStarListFragment();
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
        // Arguments must have been set by newInstance; without them getArguments() returns null
        // and this line throws.
        mFamilyId = getArguments().getLong(ARG_FAMILY_ID);
        mIsFamilyMember = getArguments().getBoolean(ARG_IS_FAMILY_MEMBER);
        mPage = getArguments().getInt(ARG_PAGE);
        DataChangeNotification.getInstance().addObserver(IssueKey.FAMILY_DETAILS_TYPE_CHANGE, this, ObserverGroup.getFamilyGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.FAMILY_NEW_COMMENT_REPLY, this, ObserverGroup.getFamilyGroup());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, because the list itself is returned as the fragment's root
        // view.
        mListView = (ZrcListView) inflater.inflate(R.layout.refresh_load_list_view, null);
        mListView.setOnAllDataLoadedProvider(this);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setFadingEdgeLength(0);
        mListView.setBackgroundResource(com.xiaoneng.xnchatui.R.color.white);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnRefreshStartListener(this);
        mListView.setOnLoadMoreStartListener(this);
        mListView.getStateHintView().setNoDataHint(R.string.family_star_list_empty_hint);
        mStarListAdapter = new MyFamilyStarListAdapter(getActivity());
        View listViewHeaderPlaceHolder = inflater.inflate(R.layout.family_header_placeholder, mListView, false);

        // Spacer height is the header dimension plus, for members only, the tab row. For example,
        // a 200 px header with a 48 px tab gives a 248 px spacer for a member and 200 px for
        // anyone else.
        int listViewHeaderPlaceHolderHeight = getResources().getDimensionPixelSize(R.dimen.family_header_place_holder);
        int tabHeight = mIsFamilyMember ? getResources().getDimensionPixelSize(R.dimen.family_cost_tab_height) : 0;
        listViewHeaderPlaceHolder
                .setLayoutParams(new ZrcListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, listViewHeaderPlaceHolderHeight + tabHeight));
        mListView.addHeaderView(listViewHeaderPlaceHolder);
        mListView.setOnScrollListener(this);
        mListView.setAdapter(mStarListAdapter);
        return mListView;
    }

    private void requestStarList(final boolean refresh) {
        // On refresh, null is passed in place of the held result, so paging starts over; load-more
        // continues from the pages merged so far. The size of 20 appears three times in this
        // method, and all three must match.
        final int page = ResultUtils.getNextPage(refresh ? null : mStarListResult, 20);
        FamilyAPI.listFamilyStars(mFamilyId, page, 20).execute(new RequestCallback<FamilyStarListResult>() {
            @Override
            public void onRequestSuccess(FamilyStarListResult result) {
                // Page and size are stamped on the response so later getNextPage and merge calls
                // can read them from the held result.
                result.setPage(page);
                result.setSize(20);
                checkIfAllDataLoaded(result);
                // A refresh merges into null, which drops earlier pages; load-more keeps them and
                // adds the new one.
                mStarListResult = ResultUtils.merge(refresh ? null : mStarListResult, result);
                mStarListAdapter.setResult(mStarListResult);
                mStarListAdapter.notifyDataSetChanged();
                // Closes whichever of refresh or load-more started this request, so the list
                // leaves its loading state.
                if (refresh) {
                    mListView.refreshComplete();
                } else {
                    mListView.loadMoreComplete();
                }
            }

            @Override
            public void onRequestFailure(FamilyStarListResult result) {
                // A failure leaves the held result untouched and only tells the list which kind of
                // load failed.
                if (refresh) {
                    mListView.refreshFailed();
                } else {
                    mListView.loadMoreFailed();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The analytics channel is set when the tab becomes visible in its pager; onResume repeats
        // this for a return to the screen while the tab is already selected.
        if (isVisibleToUser) {
            SensorsConfig.videoChannelType = SensorsConfig.VideoChannelType.FAMILY.getValue();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            SensorsConfig.videoChannelType = SensorsConfig.VideoChannelType.FAMILY.getValue();
        }
    }

    @Override
    public void onRefreshStart() {
        requestStarList(true);
    }

    @Override
    public void onLoadMoreStart() {
        requestStarList(false);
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
        // mScrollTabHolder can be null before a holder is attached, so scroll events from that
        // time are dropped.
        if (mScrollTabHolder != null)
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount, mPage);
    }

    @Override
    public void onScrollStateChanged(ZrcAbsListView view, int scrollState) {
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
        // The header is still partly on screen when the scroll distance is less than its height.
        // For example, scrollHeight -120 and headerHeight 300 give 120 < 300, so the list jumps to
        // position 0; at -300 it keeps its first visible position.
        boolean firstScroll = Math.abs(scrollHeight) < headerHeight;
        mListView.setSelection(firstScroll ? 0 : mListView.getFirstVisiblePosition());
    }


    @Override
    public void refreshDelayWithoutData() {
        if (!isVisible()) {
            return;
        }

        // Only a null result counts as no data here, so an empty first page does not start another
        // refresh.
        if (mStarListResult == null && !mListView.isRefreshing()) {
            mListView.startRefresh();
        }
    }

    @Override
    public void update() {
        // Restarts from the first page even when data is held, as long as the fragment is visible
        // and idle.
        if (isVisible() && !mListView.isRefreshing()) {
            mListView.startRefresh();
        }
    }

    @Override
    public boolean isAllDataLoaded() {
        return mAllDataLoaded;
    }
}
