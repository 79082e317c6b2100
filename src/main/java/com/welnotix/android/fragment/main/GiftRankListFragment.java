/*
 * Shows one gift-star ranking, chosen by the rank id "week" or "last_week", fetched through
 * RankAPI in a single response with no paging. Each response is cached under a key per rank id for
 * a day, and the cache time decides when to refetch: after 12 hours in refreshDelayWithoutData,
 * and after 10 minutes in update and updateArticleView. updateArticleView can switch the id at
 * runtime. Callbacks compare the id captured at request time with the current one before showing a
 * result.
 */
package com.welnotix.android.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnotix.android.adapter.WeekGiftRankAdapter;
import com.welnotix.android.cloudapi.RankAPI;
import com.welnotix.android.cloudapi.result.WeekGiftRankResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;
import com.zallevan.android.R;

public class GiftRankListFragment extends BaseFragment implements OnDataChangeObserver, RefreshDelayWithoutData, Updatable, OnSlidingUpListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_RANK_ID = "rankId";

    private UltimateRecyclerView mUltimateRecyclerView;
    private WeekGiftRankAdapter mAdapter;
    private WeekGiftRankResult mResult;
    private View mRootView;
    /**
     * Replaced in onCreate by the value from the fragment arguments.
     */
    private String mRankId = "week";
    /**
     * Makes the loading dialog appear only for the first request in this fragment's life.
     */
    private boolean isShowLoadFirst = false;

    private BasicGridLayoutManager mLayoutManager;

    /**
     * Load-more is off because the ranking arrives in one response. Only the "week" ranking starts
     * a refresh and screen tracking as soon as its view is built.
     */
    private void initView(LayoutInflater inflater) {
        mUltimateRecyclerView = (UltimateRecyclerView) mRootView.findViewById(R.id.recycler_view);
        mUltimateRecyclerView.setHasFixedSize(false);


        mAdapter = new WeekGiftRankAdapter(getActivity());
        // The adapter's screen URL is this fragment's screen URL with a fixed suffix, so it
        // depends on mRankId already being set.
        mAdapter.setScreenUrl(getScreenUrl() + "t01");
        mLayoutManager = new BasicGridLayoutManager(inflater.getContext(), 1, mAdapter);
        mUltimateRecyclerView.setLayoutManager(mLayoutManager);
        mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY);
        mUltimateRecyclerView.setLoadMoreView(inflater.inflate(R.layout.layout_refresh_footer, null));
        mUltimateRecyclerView.setAdapter(mAdapter);
        mUltimateRecyclerView.setDefaultOnRefreshListener(this);
        mUltimateRecyclerView.disableLoadMore();
        if ("week".equals(mRankId) && mResult == null && !mUltimateRecyclerView.isRefreshing()) {
            mUltimateRecyclerView.startRefresh();
        }

        if ("week".equals(mRankId)) {
            trackViewScreen();
        }
    }

    /**
     * The rank id travels in the arguments bundle so onCreate can read it back.
     */
    public static GiftRankListFragment newInstance(String rankId) {
        GiftRankListFragment giftRankFragment = new GiftRankListFragment();
        Bundle arg = new Bundle();
        arg.putString(ARG_RANK_ID, rankId);
        giftRankFragment.setArguments(arg);

        return giftRankFragment;
    }

    private void requestGiftRankList() {
        if (!this.isShowLoadFirst) {
            PromptUtils.showProgressDialog(getActivity(), com.xiaoneng.xnchatui.R.string.doing_loading);
            this.isShowLoadFirst = true;
        }
        // Captured so that a response for the old ranking is still cached under its own key but
        // not shown after updateArticleView has switched mRankId.
        final String rankId = mRankId;
        if (mRankId.equals("week")) {
            RankAPI.getWeekStarRankPageRequest().execute(new RequestCallback<WeekGiftRankResult>() {
                @Override
                public void onRequestFailure(WeekGiftRankResult result) {

                    PromptUtils.dismissProgressDialog();
                    mUltimateRecyclerView.stopRefresh();
                }

                @Override
                public void onRequestSuccess(WeekGiftRankResult result) {
                    PromptUtils.dismissProgressDialog();
                    mUltimateRecyclerView.stopRefresh();

                    // The expiry 24 * 60 * 60 * 1000 is 86,400,000 ms, one day.
                    Cache.saveObjectWithExpiry(ObjectCacheID.RANK_GIFT_KEY_PREFIX.name() + rankId, result, 24 * 60 * 60 * 1000L);
                    if (!rankId.equals(mRankId)) {
                        return;
                    }
                    mResult = result;

                    mAdapter.setData(mResult, mRankId);
                    mAdapter.notifyDataSetChanged();
                }
            });

        } else if (mRankId.equals("last_week")) {
            RankAPI.getLastWeekStarRankPageRequest().execute(new RequestCallback<WeekGiftRankResult>() {
                @Override
                public void onRequestFailure(WeekGiftRankResult result) {

                    PromptUtils.dismissProgressDialog();
                    mUltimateRecyclerView.stopRefresh();
                }

                @Override
                public void onRequestSuccess(WeekGiftRankResult result) {
                    PromptUtils.dismissProgressDialog();
                    mUltimateRecyclerView.stopRefresh();

                    // Same caching and stale-id check as the weekly branch, under the "last_week"
                    // key.
                    Cache.saveObjectWithExpiry(ObjectCacheID.RANK_GIFT_KEY_PREFIX.name() + rankId, result, 24 * 60 * 60 * 1000L);
                    if (!rankId.equals(mRankId)) {
                        return;
                    }
                    mResult = result;

                    mAdapter.setData(mResult, mRankId);
                    mAdapter.notifyDataSetChanged();
                }
            });

        }

    }

    @Override
    public String getScreenUrl() {
        if ("week".equals(mRankId)) {
            return "A038";
        } else if ("last_week".equals(mRankId)) {
            return "A039";
        }
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are those set by newInstance.
        mRankId = getArguments().getString(ARG_RANK_ID);
        this.setAutoTrack();
        DataChangeNotification.getInstance().addObserver(IssueKey.LOAD_IMAGE, this, ObserverGroup.getImageGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.CLEAR_IMAGE, this, ObserverGroup.getImageGroup());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view and adapter are kept. A recreated view only gets a new layout manager over
        // the same adapter and a relayout.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.plaza_list_view, null);
            initView(inflater);
        } else {
            mLayoutManager = new BasicGridLayoutManager(inflater.getContext(), 1, mAdapter);
            mUltimateRecyclerView.setLayoutManager(mLayoutManager);
            mUltimateRecyclerView.refreshLayout();
        }

        return mRootView;
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // LOAD_IMAGE redraws the list; CLEAR_IMAGE takes no action.
        if (IssueKey.LOAD_IMAGE.equals(key)) {
            mAdapter.notifyDataSetChanged();
        } else if (IssueKey.CLEAR_IMAGE.equals(key)) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onRefresh() {
        if (!mUltimateRecyclerView.isLoadingMore() && !mUltimateRecyclerView.isRefreshing()) {
            mUltimateRecyclerView.scrollToPosition(0);
            requestGiftRankList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    public void refreshDelayWithoutData() {
        if (!isVisible()) {
            return;
        }

        if (mUltimateRecyclerView.isRefreshing()) {
            return;
        }

        // Refreshes when nothing is shown or the cached copy is older than 43,200,000 ms, which is
        // 12 hours.
        if (mResult == null || System.currentTimeMillis() - Cache.getCacheTime(ObjectCacheID.RANK_GIFT_KEY_PREFIX.name() + mRankId) > 43200000L) {
            mUltimateRecyclerView.startRefresh();
        }
    }

    @Override
    public void slidingUp() {
        if (mUltimateRecyclerView != null) {
            onRefresh();
        }
    }

    @Override
    public void update() {
        // && binds tighter than ||. The refresh needs the fragment visible and idle, plus either
        // an empty view with no result or a cache older than 600,000 ms, which is 10 minutes.
        if (isVisible() && !mUltimateRecyclerView.isRefreshing() && (mUltimateRecyclerView.isEmptyViewShowing() && mResult == null || System.currentTimeMillis() - Cache.getCacheTime(ObjectCacheID.RANK_GIFT_KEY_PREFIX.name() + mRankId) > 600000L)) {
            mUltimateRecyclerView.startRefresh();
        }
    }

    /**
     * Switches the shown ranking. A cache older than 10 minutes triggers a request; otherwise the
     * cached result for the new id is shown at once.
     */
    public void updateArticleView(String rankId) {
        this.mRankId = rankId;
        long lastRefreshTime = Cache.getCacheTime(ObjectCacheID.RANK_GIFT_KEY_PREFIX.name() + mRankId);
        if (System.currentTimeMillis() - lastRefreshTime > 600000L) {
            requestGiftRankList();
        } else {
            mResult = (WeekGiftRankResult) Cache.getCachedObject(ObjectCacheID.RANK_GIFT_KEY_PREFIX.name() + mRankId);
            mAdapter.setData(mResult, mRankId);
            mAdapter.notifyDataSetChanged();
        }
    }
}
