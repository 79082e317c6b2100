/*
 * Shows a single-column list built from two requests made one after the other: the Lianmai room
 * list first and, only after it succeeds, the Hudong room list. Each list is handed to the adapter
 * as it arrives. loadData shows a progress dialog and starts the requests, while pull-to-refresh
 * starts them without the dialog. The fragment listens for LOAD_IMAGE and CLEAR_IMAGE
 * notifications from onCreate until onDestroy and redraws on LOAD_IMAGE. It also reports a custom
 * view event whenever it becomes visible.
 */
package com.welnotix.android.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnotix.android.adapter.LianmaiRoomListAdapter;
import com.welnotix.android.cloudapi.AudioRoomLiveAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.AudioRoomListResult;
import com.welnotix.android.cloudapi.result.HudongRoomListResult;
import com.welnotix.android.cloudapi.result.LianmaiRoomListResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager;

/**
 * 连麦列表页面
 */
public class LianmaiRoomListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnDataChangeObserver {

    private static final long EXPIRED_DURATION = 60000;
    private View mRootView;
    private UltimateRecyclerView mUltimateRecyclerView;
    private LianmaiRoomListAdapter mAdapter;
    /**
     * Latest successful response of the first request, kept after it is passed to the adapter.
     */
    private LianmaiRoomListResult mLianmaiRoomListResult;
    /**
     * Reordered form of the latest Hudong response, as given to the adapter.
     */
    private AudioRoomListResult mAudioRoomListResult;
    private boolean mAllDataLoaded = false;


    public static LianmaiRoomListFragment newInstance() {
        return new LianmaiRoomListFragment();
    }

    /**
     * Marks the list as loading, then chains the requests: the Hudong request starts only inside
     * the first request's success callback, so a first-stage failure leaves the Hudong list
     * unchanged. Each failure dismisses the dialog and stops the spinner. After the first success
     * the dialog stays up until the second request finishes. The raw Hudong response is cached,
     * while the adapter receives the reordered list.
     */
    private void requestLianmaiRoomsList() {
        mUltimateRecyclerView.setLoadingData(true);

        PublicAPI.getLianmaiRooms().execute(new RequestCallback<LianmaiRoomListResult>() {
            @Override
            public void onRequestFailure(LianmaiRoomListResult result) {
                PromptUtils.dismissProgressDialog();
                mUltimateRecyclerView.stopRefresh();
            }

            @Override
            public void onRequestSuccess(LianmaiRoomListResult result) {
                mUltimateRecyclerView.stopRefresh();
                mLianmaiRoomListResult = result;
                mAdapter.setLianmaiRoomListResult(mLianmaiRoomListResult);
                mAdapter.notifyDataSetChanged();

                AudioRoomLiveAPI.getHudongRoomList().execute(new RequestCallback<HudongRoomListResult>() {
                    @Override
                    public void onRequestFailure(HudongRoomListResult result) {
                        PromptUtils.dismissProgressDialog();
                        mUltimateRecyclerView.stopRefresh();
                    }

                    @Override
                    public void onRequestSuccess(HudongRoomListResult result) {
                        PromptUtils.dismissProgressDialog();
                        mUltimateRecyclerView.stopRefresh();
                        mAudioRoomListResult = result.getReOrderedAudioRoomListResult();
                        mAdapter.setAudioRoomListResult(mAudioRoomListResult);
                        Cache.saveHudongRoomList(result);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

    }

    /**
     * The dialog shown here is dismissed only by the request callbacks.
     */
    @Override
    public void loadData() {
        PromptUtils.showProgressDialog(getActivity(), com.xiaoneng.xnchatui.R.string.doing_loading);
        requestLianmaiRoomsList();
    }

    /**
     * Registers in onCreate rather than onCreateView, so the subscriptions outlive view
     * recreation. Both keys join the room-list observer group.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataChangeNotification.getInstance().addObserver(IssueKey.LOAD_IMAGE, this, ObserverGroup.getRoomListGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.CLEAR_IMAGE, this, ObserverGroup.getRoomListGroup());
    }

    /**
     * Inflates a new view and adapter on every call. Only pull-to-refresh is wired, and load-more
     * is turned off.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(com.zallevan.android.R.layout.fragment_hudong_list, null);
        mUltimateRecyclerView = (UltimateRecyclerView) mRootView.findViewById(com.zallevan.android.R.id.recycler_view);
        mUltimateRecyclerView.setHasFixedSize(false);

        mAdapter = new LianmaiRoomListAdapter(getActivity());
        StaggeredGridLayoutManager mLayoutManager = new NoScrollStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mUltimateRecyclerView.setLayoutManager(mLayoutManager);
        mUltimateRecyclerView.setEmptyView(com.zallevan.android.R.layout.empty_view,
                UltimateRecyclerView.EMPTY_VIEW_POLICY,
                UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY);
        mUltimateRecyclerView.setLoadMoreView(inflater.inflate(
                com.zallevan.android.R.layout.layout_refresh_footer, null));
        mUltimateRecyclerView.setDefaultOnRefreshListener(this);
        mUltimateRecyclerView.setAdapter(mAdapter);
        mUltimateRecyclerView.disableLoadMore();
        return mRootView;
    }


    /**
     * LOAD_IMAGE redraws every item; CLEAR_IMAGE causes no change here.
     */
    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.LOAD_IMAGE.equals(key)) {
            mAdapter.notifyDataSetChanged();
        } else if (IssueKey.CLEAR_IMAGE.equals(key)) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this fragment, ending the subscriptions added in onCreate.
        DataChangeNotification.getInstance().removeObserver(this);
    }

    /**
     * Reruns both requests without showing the progress dialog.
     */
    @Override
    public void onRefresh() {
        requestLianmaiRoomsList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reported only when the page becomes visible, before the superclass call.
        if (isVisibleToUser) {
            SensorsUtils.getCurrentInstance().reportCustomView("A019");
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
