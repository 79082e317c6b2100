/*
 * Shows a pull-to-refresh list of banners, with the adapter class chosen by an int banner type
 * passed in the fragment arguments. onRefresh starts a request unless a refresh or load is already
 * running. The callback hands the result to the adapter and ends the refresh on success or
 * failure. The inflated root view and adapter are kept across onCreateView calls, and only the
 * layout manager is rebuilt on reuse.
 */
package com.welnotix.android.widget.banner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnotix.android.adapter.BannerListAdapter;
import com.welnotix.android.adapter.BaseRecyclerViewAdapter;
import com.welnotix.android.adapter.HotActivitysBannerListAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.config.BannerType;
import com.welnotix.android.cloudapi.result.BannerResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager;
import com.zallevan.android.R;

public class BannerListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener ,UltimateRecyclerView.OnLoadMoreListener{

    private UltimateRecyclerView mUltimateRecyclerView;
    private BaseRecyclerViewAdapter mAdapter;
    private NoScrollStaggeredGridLayoutManager mLayoutManager;
    private int columns = 1;
    private BannerType mBannerType;
    private View mRootView;

    private void initView(final LayoutInflater inflater) {

        // newInstance stores the type's int value under "banner_type", so getInt reads it back. A
        // missing bundle or any other value leaves mAdapter and mBannerType null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            int type = bundle.getInt("banner_type");
            if (type == BannerType.HOT_ACTIVITYS.getValue()) {
                mBannerType = BannerType.HOT_ACTIVITYS;
                mAdapter = new HotActivitysBannerListAdapter(this.getActivity());
            } else if (type == BannerType.MESSAGE.getValue()) {
                mBannerType = BannerType.MESSAGE;
                mAdapter = new BannerListAdapter(this.getActivity());
            }
        }

        mUltimateRecyclerView = (UltimateRecyclerView)mRootView.findViewById(R.id.recycler_view);
        mUltimateRecyclerView.setHasFixedSize(false);
        mUltimateRecyclerView.setRecylerViewBackgroundColor(getResources().getColor(com.xiaoneng.xnchatui.R.color.main_bg));
        mUltimateRecyclerView.setAdapter(mAdapter);

        //setup empty view
        mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_POLICY);
        // The footer is inflated without a parent and handed to the list as its load-more view.
        View loadMoreView= inflater.inflate(R.layout.layout_refresh_footer, null);
        mUltimateRecyclerView.setLoadMoreView(loadMoreView);
        mUltimateRecyclerView.setDefaultOnRefreshListener(this);
        mUltimateRecyclerView.setOnLoadMoreListener(this);
        mUltimateRecyclerView.enableLoadMore();
        // columns is 1, so the staggered grid is a single vertical column. GAP_HANDLING_NONE keeps
        // the manager from moving items to fill gaps.
        mLayoutManager = new NoScrollStaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mUltimateRecyclerView.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });
        mUltimateRecyclerView.setLayoutManager(mLayoutManager);
        mUltimateRecyclerView.refreshLayout();
    }

    public static BannerListFragment newInstance(BannerType bannerType){
        Bundle bundle = new Bundle();
        // The int is boxed into an Integer, which getInt in initView can read.
        bundle.putSerializable("banner_type",bannerType.getValue());
        BannerListFragment fragment = new BannerListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void requestBannerList(final BannerType bannerType){

        // The request always asks for HOT_ACTIVITYS banners; bannerType only decides which adapter
        // class receives the result.
        PublicAPI.getBanner(BannerType.HOT_ACTIVITYS).execute(new RequestCallback<BannerResult>() {
            @Override
            public void onRequestSuccess(final BannerResult result) {
                if (result != null) {
                    // A null or empty result leaves the adapter's current data untouched.
                    if (result.getDataList().size() > 0) {
                        // The cast matches the adapter class that initView created for the same
                        // type.
                        if (bannerType.equals(BannerType.HOT_ACTIVITYS)) {
                            ((HotActivitysBannerListAdapter) mAdapter).setBannerResult(result);
                        } else if (bannerType.equals(BannerType.MESSAGE)) {
                            ((BannerListAdapter) mAdapter).setBannerResult(result);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Ends the spinner started in onRefresh, whether or not any data arrived.
                mUltimateRecyclerView.stopRefresh();
            }

            @Override
            public void onRequestFailure(BannerResult result) {
                // Failure ends the refresh too, so the list does not stay in the refreshing state.
                mUltimateRecyclerView.stopRefresh();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates and wires everything. Later calls reuse the same root view, so
        // the adapter and list state carry over.
        if(mRootView == null) {
            mRootView = inflater.inflate(R.layout.refresh_recycler_view, null);
            initView(inflater);
        } else {
            // On reuse, a fresh layout manager is set with VERTICAL orientation, like the one in
            // initView.
            mLayoutManager = new NoScrollStaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
            mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            mUltimateRecyclerView.setLayoutManager(mLayoutManager);
            mUltimateRecyclerView.refreshLayout();
        }

        return mRootView;
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {

    }


    @Override
    public void onRefresh() {
        if (mUltimateRecyclerView != null) {
            // The two guards keep a second request from starting while a load or a refresh is
            // still in progress.
            if (mUltimateRecyclerView.isLoadingMore()) {
                return;
            }
            if (mUltimateRecyclerView.isRefreshing()) {
                return;
            }
            mUltimateRecyclerView.resetEmptyView(0);
            // The refreshing flag is set before the request, and stopRefresh in the callback
            // clears it.
            mUltimateRecyclerView.setRefreshing(true);
            requestBannerList(mBannerType);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
