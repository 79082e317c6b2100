/*
 * Shows a paged list of families of one FamilyListType in an UltimateRecyclerView that supports
 * pull-to-refresh and load-more. Pages of 20 come from FamilyUtils.fetchFamilyList. Each page is
 * stamped with its index and size, merged into mFamilyListResult (a refresh replaces it), cached
 * per type and handed to the adapter. The root view is built once, seeded from the cached list,
 * and reused when the view is recreated. mAllDataLoaded controls load-more and is cleared on
 * refresh. update reloads only when the cache is missing or more than EXPIRED_DURATION old.
 */
package com.welnotix.android.fragment.family;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnotix.android.adapter.FamilyListAdapter;
import com.welnotix.android.cloudapi.result.FamilyListResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.FamilyUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;
import com.zallevan.android.R;

public class FamilyListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        UltimateRecyclerView.OnLoadMoreListener, OnDataChangeObserver,
        ZrcListView.OnAllDataLoadedProvider, RefreshDelayWithoutData, Updatable {

    private static final String ARG_TYPE = "type";
    private static final String ARG_PAGE = "rotate_page";
    /**
     * 60 * 1000 ms is one minute, added to FamilyUtils.getCacheTime in update to test whether the
     * cache has expired.
     */
    private static final long EXPIRED_DURATION = 60 * 1000;

    private UltimateRecyclerView mUltimateRecyclerView;
    private FamilyListAdapter mAdapter;
    /**
     * Holds every page merged so far. It is the input to getNextPage for load-more and the value
     * written to the per-type cache.
     */
    private FamilyListResult mFamilyListResult;
    private View mRootView;
    private DataProvider mDataProvider;
    private int mPage;
    /**
     * NEW is only a default. onCreate replaces it with the type from the arguments.
     */
    private Enums.FamilyListType mType = Enums.FamilyListType.NEW;
    /**
     * Comes from the latest successful page. It turns the adapter's load-more off and answers
     * isAllDataLoaded.
     */
    private boolean mAllDataLoaded = false;

    private void checkIfAllDataLoaded(FamilyListResult result) {
        mAllDataLoaded = result.isAllDataLoaded();
    }

    public static FamilyListFragment newInstance(int familyListType, int pageIndex) {
        FamilyListFragment fragment = new FamilyListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, familyListType);
        args.putInt(ARG_PAGE, pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns early while a request is running. setLoadingData(true) marks the request as running
     * before it is sent, so a second call is rejected, and both callbacks clear the flag with
     * finishLoading.
     */
    private void requestFamilyList(final boolean isRefresh) {
        if (mUltimateRecyclerView.isLoading()) {
            return;
        }
        mUltimateRecyclerView.setLoadingData(true);
        // A refresh passes null, so the page index is computed from scratch. Load-more computes it
        // from the pages already merged.
        final int pageIndex = ResultUtils.getNextPage(isRefresh ? null : mFamilyListResult, 20);
        FamilyUtils.fetchFamilyList(mType, pageIndex,
                20).execute(new RequestCallback<FamilyListResult>() {
            @Override
            public void onRequestFailure(final FamilyListResult result) {
                // Both callbacks dismiss the progress dialog that setUserVisibleHint may have
                // shown.
                PromptUtils.dismissProgressDialog();
                mUltimateRecyclerView.finishLoading();
            }

            @Override
            public void onRequestSuccess(final FamilyListResult result) {
                PromptUtils.dismissProgressDialog();
                mUltimateRecyclerView.finishLoading();
                // The result gets the requested page index and size of 20 before it is merged, so
                // the stored result matches what getNextPage is later given.
                result.setPage(pageIndex);
                result.setSize(20);
                checkIfAllDataLoaded(result);
                // Load-more is turned off in the adapter once the server reports no more data, and
                // the recycler view is told so too.
                mAdapter.enableLoadMore(!mAllDataLoaded);
                if (mAllDataLoaded) {
                    mUltimateRecyclerView.setAllDataLoaded();
                }
                // A refresh merges into null, which drops the earlier pages. Load-more appends to
                // them.
                mFamilyListResult = ResultUtils.merge(isRefresh ? null : mFamilyListResult, result);
                // The merged list is cached per type, so update, refreshDelayWithoutData and a new
                // view can all see it.
                FamilyUtils.cacheFamilyList(mType, mFamilyListResult);
                mAdapter.setResult(mFamilyListResult);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean isAllDataLoaded() {
        return mAllDataLoaded;
    }

    @Override
    public void loadMore(final int itemsCount, final int maxLastVisibleItem) {
        if (!mUltimateRecyclerView.isRefreshing() && !mUltimateRecyclerView.isLoading()) {
            requestFamilyList(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = getArguments().getInt(ARG_PAGE);
        // The stored int is used as an ordinal, so 0 maps to the first FamilyListType constant,
        // and a value outside the enum's range throws ArrayIndexOutOfBoundsException.
        mType = Enums.FamilyListType.values()[getArguments().getInt(ARG_TYPE)];
        // Image events are observed so that rows can be redrawn when images finish loading.
        DataChangeNotification.getInstance().addObserver(IssueKey.LOAD_IMAGE, this, ObserverGroup.getImageGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.CLEAR_IMAGE, this, ObserverGroup.getImageGroup());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view survives later onCreateView calls. It must be detached from its old
        // parent before it is returned, because a view can have only one parent. Only the root
        // view is removed from that parent.
        if (mRootView == null) {

            mAdapter = new FamilyListAdapter(getActivity());
            // Seeding the adapter from the per-type cache lets the list show earlier data at once,
            // before any request.
            if (FamilyUtils.getCachedFamilyList(mType) != null) {
                mFamilyListResult = FamilyUtils.getCachedFamilyList(mType);
                mAdapter.setResult(mFamilyListResult);
            }
            mRootView = inflater.inflate(R.layout.refresh_recycler_view, null);
            mUltimateRecyclerView = (UltimateRecyclerView) mRootView.findViewById(R.id.recycler_view);
            mUltimateRecyclerView.setHasFixedSize(false);
            // A grid with a span count of 1 lays the families out in a single column.
            BasicGridLayoutManager layoutMgr = new BasicGridLayoutManager(inflater.getContext(), 1, mAdapter);
            mUltimateRecyclerView.setLayoutManager(layoutMgr);
            mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY);

            mUltimateRecyclerView.setLoadMoreView(inflater.inflate(R.layout.layout_refresh_footer, null));
            mUltimateRecyclerView.setAdapter(mAdapter);
            // Pull-to-refresh gestures are routed to onRefresh.
            mUltimateRecyclerView.setDefaultOnRefreshListener(this);
            mUltimateRecyclerView.setOnLoadMoreListener(this);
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
        if (IssueKey.LOAD_IMAGE.equals(key)) {
            // Re-binds every row so newly loaded images appear.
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
        // Ignored while any request runs. Otherwise it clears the all-loaded flag, scrolls to the
        // top, shows the refresh indicator and requests page data with isRefresh set.
        if (!mUltimateRecyclerView.isRefreshing() && !mUltimateRecyclerView.isLoading()) {
            mAllDataLoaded = false;
            mUltimateRecyclerView.scrollToPosition(0);
            mUltimateRecyclerView.setRefreshing(true);
            requestFamilyList(true);
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        // A hidden page does nothing. A visible page starts a refresh only when no list of its
        // type is cached.
        if (!isVisible()) {
            return;
        }

        if (!mUltimateRecyclerView.isLoading()
                && FamilyUtils.getCachedFamilyList(mType) == null) {
            mUltimateRecyclerView.startRefresh();
        }
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public FamilyListFragment setDataProvider(DataProvider dataProvider) {
        mDataProvider = dataProvider;
        return this;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mAdapter is null before the first onCreateView. The prompt shows only when the list is
        // empty, nothing is cached and the page becomes visible, and both request callbacks dismiss it.
        if (null != mAdapter && mAdapter.getAdapterItemCount() <= 0
                && FamilyUtils.getCachedFamilyList(mType) == null) {
            if (getUserVisibleHint()) {
                PromptUtils.showProgressDialog(getActivity(), com.xiaoneng.xnchatui.R.string.doing_loading);
            }
        }
    }

    @Override
    public void update() {
        if (!isVisible()) {
            return;
        }

        // The isLoading check keeps a running page request from being overlapped by a new refresh.
        if (mUltimateRecyclerView.isLoading()) {
            return ;
        }

        // Reload when nothing is cached or the cached list has expired
        if (FamilyUtils.getCachedFamilyList(mType) == null
            || (FamilyUtils.getCacheTime(mType) + EXPIRED_DURATION) < System.currentTimeMillis()) {
            mUltimateRecyclerView.startRefresh();
        }
    }

    public interface DataProvider {
        int getCurPage();
    }
}
