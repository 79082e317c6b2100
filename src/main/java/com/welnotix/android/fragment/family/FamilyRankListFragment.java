/*
 * Shows the family ranking as a single-column refreshable list. When the root view is first built,
 * the last saved ranking is read from Cache so rows appear at once, and a network request starts
 * in the same step. Each successful response replaces the held result, is written back to Cache
 * and is pushed into the adapter. Refreshes come from the pull gesture, from
 * refreshDelayWithoutData when nothing is held, and from update when the list is empty or the
 * cached entry is over a minute old. A progress dialog shown while the empty page becomes visible
 * is dismissed by whichever request callback runs while the fragment is visible.
 */
package com.welnotix.android.fragment.family;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnotix.android.adapter.FamilyRankListAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.FamilyRankListResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;
import com.zallevan.android.R;

public class FamilyRankListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnDataChangeObserver, RefreshDelayWithoutData, Updatable {

    /**
     * Age limit for the cached ranking, used by update: 60 * 1000 = 60,000 ms, one minute.
     */
    private static final long EXPIRED_DURATION = 60 * 1000;
    private int mPage;
    private FamilyListFragment.DataProvider mDataProvider;
    private static final String ARG_PAGE = "rotate_page";
    private FamilyRankListAdapter mAdapter;
    private View mRootView;
    private UltimateRecyclerView mUltimateRecyclerView;

    /**
     * Ranking currently shown, taken from Cache or from the latest successful request; null until
     * either arrives.
     */
    private FamilyRankListResult mFamilyRankListResult;
    public static FamilyRankListFragment newInstance(int page) {
        FamilyRankListFragment fragment = new FamilyRankListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Single unpaged request, so each success replaces the whole result instead of appending to
     * it.
     */
    private void requestFamilyRankList() {
        FamilyAPI.getFamilyRank().execute(new RequestCallback<FamilyRankListResult>() {
            @Override
            public void onRequestFailure(FamilyRankListResult result) {
                // A response that arrives while the fragment is hidden or detached is dropped, so
                // the spinner and the dialog are left as they are.
                if (isVisible()) {
                    mUltimateRecyclerView.stopRefresh();
                    PromptUtils.dismissProgressDialog();
                }
            }

            @Override
            public void onRequestSuccess(FamilyRankListResult result) {
                if (isVisible()) {
                    mFamilyRankListResult = result;

                    // Saved before the adapter is updated, so the next root view built can start
                    // from this ranking.
                    Cache.saveFamilyRankList(mFamilyRankListResult);

                    mAdapter.setResult(mFamilyRankListResult);
                    mAdapter.notifyDataSetChanged();
                    mUltimateRecyclerView.stopRefresh();
                    PromptUtils.dismissProgressDialog();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshDelayWithoutData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance.
        mPage = getArguments().getInt(ARG_PAGE);
        mAdapter = new FamilyRankListAdapter(getActivity());
        // Observers follow the fragment's lifetime, not its view's: they are added here and
        // removed in onDestroy.
        DataChangeNotification.getInstance().addObserver(IssueKey.LOAD_IMAGE,this,ObserverGroup.getDefaultGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.CLEAR_IMAGE,this,ObserverGroup.getDefaultGroup());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is built once and reused. On later calls it is removed from its
        // old parent, because a View can have only one parent.
        if (mRootView == null) {
            // Cached rows go into the adapter before the list exists, so the first layout already
            // shows them; the request started below still runs and replaces them.
            if (Cache.containsCacheKey(ObjectCacheID.FAMILY_RANK_LIST)) {
                mFamilyRankListResult = Cache.getFamilyRankList();
                mAdapter.setResult(mFamilyRankListResult);
            }
            mRootView = inflater.inflate(R.layout.refresh_recycler_view, null);
            mUltimateRecyclerView = (UltimateRecyclerView) mRootView.findViewById(R.id.recycler_view);
            mUltimateRecyclerView.setHasFixedSize(false);
            // A grid manager with a span count of 1 lays the rows out as a plain vertical list.
            mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(inflater.getContext(), 1, mAdapter));
            mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY);
            mUltimateRecyclerView.setLoadMoreView(inflater.inflate(R.layout.layout_refresh_footer_with_bg, null));
            mUltimateRecyclerView.setAdapter(mAdapter);
            mUltimateRecyclerView.setDefaultOnRefreshListener(this);
            mUltimateRecyclerView.enableRefresh();
            requestFamilyRankList();
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }

        return mRootView;
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // An image-load notice only needs visible rows rebound, so the held result is not touched.
        if(IssueKey.LOAD_IMAGE.equals(key)){
            mAdapter.notifyDataSetChanged();
        }else if(IssueKey.CLEAR_IMAGE.equals(key)){
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    /*******************
     * SwipeRefreshLayout
     ********************/
    @Override
    public void onRefresh() {
        // Pulls while hidden are ignored, since the request callbacks would drop the response
        // anyway.
        if (isVisible()) {
            requestFamilyRankList();
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        // Returns early when hidden or when a refresh is already running, so repeated calls do not
        // stack requests.
        if (!isVisible() || mUltimateRecyclerView.isRefreshing()) {
            return;
        }

        // A held result with an empty data list counts the same as no result.
        if (mFamilyRankListResult == null || mFamilyRankListResult.getDataList().isEmpty()) {
            mUltimateRecyclerView.startRefresh();
        }
    }

    public FamilyRankListFragment setDataProvider(FamilyListFragment.DataProvider dataProvider) {
        mDataProvider = dataProvider;
        return this;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mAdapter is null until onCreate runs, and the hint can be set before that. The dialog
        // only appears when the page is visible and has no rows yet.
        if (mAdapter != null && mAdapter.getAdapterItemCount() <= 0 && getUserVisibleHint()) {
            PromptUtils.showProgressDialog(getActivity(), com.xiaoneng.xnchatui.R.string.doing_loading);
        }
    }

    @Override
    public void update() {
        if (!isVisible() || mUltimateRecyclerView.isRefreshing()) {
            return;
        }

        // Refreshes when nothing is shown or the stored time is stale. For example, if the long
        // stored under the rank-list id is 1,000,000 ms, then at 1,060,001 ms the sum 1,060,000 is
        // smaller and a refresh starts; at exactly 1,060,000 ms it does not.
        if (mFamilyRankListResult == null || mFamilyRankListResult.getDataList().isEmpty()
                        || Cache.getLongValueById(ObjectCacheID.FAMILY_RANK_LIST) + EXPIRED_DURATION < System.currentTimeMillis()) {
            mUltimateRecyclerView.startRefresh();
        }
    }
}
