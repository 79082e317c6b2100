/*
 * Shows the KTV room's queue of picked songs in a single-column list and keeps it in step with the
 * room. onCreateView builds the list, subscribes to song-operation and song-start notifications,
 * and sends the first request. Pull-to-refresh, load-more and the relevant notifications all
 * repeat that same request for the current room's star id. Each successful response refills the
 * adapter, adds the current song when there is one, and publishes a queue count through the shared
 * DataChangeNotification hub. The subscriptions made in onCreateView are dropped in onDestroy.
 */
package com.welnotix.android.fragment.live.ktv;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.bonree.sdk.agent.engine.external.XMLParseInstrumentation;
import com.welnotix.android.adapter.KtvPickedSongListAdapter;
import com.welnotix.android.cloudapi.KTVRoomLiveAPI;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.PickedSongListResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@Instrumented
public class KtvPickedSongListFragment extends BaseFragment implements OnDataChangeObserver,View.OnClickListener,SwipeRefreshLayout.OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener {

    private View mRootView;
    private KtvPickedSongListAdapter mAdapter;
    /**
     * Assigned in onCreateView, and requestKtvPickedSongList dereferences it, so no request may
     * start before the view exists.
     */
    private UltimateRecyclerView ultimateRecyclerView;



    public KtvPickedSongListFragment() {

    }

    /**
     * Subscribes to exactly the two keys that onDataChanged handles, with this fragment as the
     * receiver.
     */
    private void registerObserve() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_KTV_ROOM_OPER_SONG_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_KTV_ROOM_SING_START_NOTIFY, this);
    }


    /**
     * Asks for the whole queue rather than a page. The loading flag set here is cleared in both
     * the success and the failure callback, so the indicator ends either way.
     */
    private void requestKtvPickedSongList() {
        ultimateRecyclerView.setLoadingData(true);
        KTVRoomLiveAPI.getPickedQueue(LiveCommonData.getStarId()).execute(new RequestCallback<PickedSongListResult>() {
            @Override
            public void onRequestSuccess(final PickedSongListResult pickedSongListResult) {
                ultimateRecyclerView.finishLoading();
                // The response list goes to the adapter first, the current song is added after it,
                // and notifyDataSetChanged runs only once both are in place.
                mAdapter.setPickedSongList(pickedSongListResult.getList());
                if(pickedSongListResult.getCurrentSong() != null) {
                    mAdapter.addCurrentSong(pickedSongListResult.getCurrentSong());
                }

                mAdapter.notifyDataSetChanged();
                // The current song adds to the count only when the list is empty or null. A list
                // of 3 plus a current song gives 3, an empty list with a current song gives 1, and
                // a null list with no current song gives 0.
                int totalCount = pickedSongListResult.getList() == null ? 0 : pickedSongListResult.getList().size();
                if(totalCount == 0 && pickedSongListResult.getCurrentSong() != null) {
                    totalCount ++;
                }

                // Any observer registered for this key receives the computed count as the
                // notification value.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_KTV_ROOM_PICKED_SONG_COUNT_NOTIFY, totalCount);
            }

            @Override
            public void onRequestFailure(final PickedSongListResult pickedSongListResult) {
                // On failure only the loading state ends, and whatever the adapter already holds
                // stays on screen.
                ultimateRecyclerView.finishLoading();
            }
        });

    }




    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Load-more fetches the full queue again and ignores both position arguments.
        requestKtvPickedSongList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        MethodInfo.onClickEventEnter(v, KtvPickedSongListFragment.class);
        MethodInfo.onClickEventEnd();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated with a null parent, so the container's layout params are not
        // applied to its root.
        mRootView = inflater instanceof LayoutInflater
                ? XMLParseInstrumentation.inflate(inflater, com.zallevan.android.R.layout.fragment_ktv_picked_song_list, null)
                : inflater.inflate(com.zallevan.android.R.layout.fragment_ktv_picked_song_list, null);

        ultimateRecyclerView = mRootView.findViewById(com.zallevan.android.R.id.recycler_view);
        ultimateRecyclerView = mRootView.findViewById(com.zallevan.android.R.id.recycler_view);
        ultimateRecyclerView.setHasFixedSize(false);
        mAdapter = new KtvPickedSongListAdapter(getActivity());
        // A span count of 1 makes the grid a single vertical column.
        BasicGridLayoutManager layoutManager = new BasicGridLayoutManager(inflater.getContext(), 1, mAdapter);
        ultimateRecyclerView.setLayoutManager(layoutManager);

        ultimateRecyclerView.setEmptyView(com.zallevan.android.R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_POLICY);

        ultimateRecyclerView.setLoadMoreView( (inflater instanceof LayoutInflater
                ? XMLParseInstrumentation.inflate(inflater, com.zallevan.android.R.layout.layout_refresh_footer, null)
                : inflater.inflate(com.zallevan.android.R.layout.layout_refresh_footer, null)));
        // The adapter is attached only after the layout manager, the empty view and the footer are
        // set up.
        ultimateRecyclerView.setAdapter(mAdapter);
        // Pull-to-refresh calls back into onRefresh on this fragment.
        ultimateRecyclerView.setDefaultOnRefreshListener(this);
        ultimateRecyclerView.enableRefresh();


        //注册观察者
        registerObserve();

        // 发起请求
        requestKtvPickedSongList();


        return mRootView;
    }

    @Override
    public void onDataChanged(final IssueKey key, final Object value) {
        // A song starting reloads the queue. Of the song operations, only top, delete, pick and
        // cut change the queue, so only those reload it; any other action, or a null value, is
        // ignored.
        if (IssueKey.ISSUE_KTV_ROOM_OPER_SONG_NOTIFY.equals(key)) {
            // A null value survives this cast and is rejected by the null check below.
            final Message.KtvRoomOperSong ktvRoomOperSong = (Message.KtvRoomOperSong) value;
            if(ktvRoomOperSong != null
                    && (ktvRoomOperSong.getAction().equals("ktv.top") || ktvRoomOperSong.getAction().equals("ktv.del") || ktvRoomOperSong.getAction().equals("ktv.pick_song") || ktvRoomOperSong.getAction().equals("ktv.cut"))) {
                requestKtvPickedSongList();
            }


        } else if(IssueKey.ISSUE_KTV_ROOM_SING_START_NOTIFY.equals(key)) {
            requestKtvPickedSongList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes this fragment from the shared hub, so later notifications no longer start
        // requests that touch its views.
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // Refresh sends the same request as load-more and the notification handlers.
        requestKtvPickedSongList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
