/*
 * Runs a song search and shows the results in a two-column staggered grid with spacing between
 * cells. Every request asks the MV search endpoint for page 1 with up to 100 results and hands the
 * response list to the adapter. A new search, a refresh or a load-more therefore fetches the same
 * first page for its keyword instead of reaching further pages. onCreateView wires up the grid and
 * the keyboard search action, subscribes to one notification key, and sends the first request.
 * onDestroy removes the subscription.
 */
package com.welnotix.android.fragment.live.ktv;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.bonree.sdk.agent.engine.external.XMLParseInstrumentation;
import com.welnotix.android.adapter.KtvSongListAdapter;
import com.welnotix.android.cloudapi.KTVRoomLiveAPI;
import com.welnotix.android.cloudapi.result.MvListResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager;
import com.welnotix.android.widget.refresh.managers.SpacesItemDecoration;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Searchable song list shown as a two-column staggered grid. The first screen and pull-to-refresh
 * request the list with an empty keyword; load-more uses the keyword in the search box.
 */
@Instrumented
public class KtvSongListFragment extends BaseFragment implements OnDataChangeObserver,View.OnClickListener,SwipeRefreshLayout.OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener {

    private View mRootView;
    private KtvSongListAdapter mAdapter;
    private UltimateRecyclerView ultimateRecyclerView;

    /**
     * Assigned in onCreateView. loadMore reads its current text, so the field must exist before
     * load-more can fire.
     */
    private EditText mKtvSearch;


    public KtvSongListFragment() {

    }

    /**
     * Subscribes to the single key that onDataChanged checks.
     */
    private void registerObserve() {

        DataChangeNotification.getInstance().addObserver(IssueKey.DOWNLOAD_H5_COMPLETED, this);
    }


    /**
     * The page number 1 and size 100 are fixed, so each call returns at most the first 100 matches
     * for the keyword. Calling it again with the same keyword fetches the same page.
     */
    private void requestKtvSongList(final String keyword) {
        // Sets the loading state, which both callbacks clear, so the indicator stops whether the
        // request succeeds or fails.
        ultimateRecyclerView.setLoadingData(true);
        KTVRoomLiveAPI.searchMvs(keyword, 1, 100).execute(new RequestCallback<MvListResult>() {
            @Override
            public void onRequestSuccess(final MvListResult mvListResult) {
                ultimateRecyclerView.finishLoading();
                // The adapter receives the response list and is then told to redraw every item.
                mAdapter.setSongs(mvListResult.getList());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailure(final MvListResult mvListResult) {
                // On failure the previous results stay in the adapter untouched.
                ultimateRecyclerView.finishLoading();
            }
        });

    }




    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Load-more reissues the request with the keyword currently in the search box.
        requestKtvSongList(mKtvSearch.getText().toString());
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
        MethodInfo.onClickEventEnter(v, KtvSongListFragment.class);
        MethodInfo.onClickEventEnd();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater instanceof LayoutInflater
                ? XMLParseInstrumentation.inflate(inflater, com.zallevan.android.R.layout.fragment_ktv_song_list, null)
                : inflater.inflate(com.zallevan.android.R.layout.fragment_ktv_song_list, null);

        ultimateRecyclerView = mRootView.findViewById(com.zallevan.android.R.id.recycler_view);
        ultimateRecyclerView.setHasFixedSize(false);
        mAdapter = new KtvSongListAdapter(getActivity());


        StaggeredGridLayoutManager staggeredGridLayoutManager;
        // Two vertical columns. With GAP_HANDLING_NONE the staggered layout does not move items
        // between columns to close gaps.
        staggeredGridLayoutManager = new NoScrollStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        ((NoScrollStaggeredGridLayoutManager) staggeredGridLayoutManager).setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        ultimateRecyclerView.setLayoutManager(staggeredGridLayoutManager);

        ultimateRecyclerView.setEmptyView(com.zallevan.android.R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_POLICY);
        ultimateRecyclerView.setLoadMoreView( (inflater instanceof LayoutInflater
                ? XMLParseInstrumentation.inflate(inflater, com.zallevan.android.R.layout.layout_refresh_footer, null)
                : inflater.inflate(com.zallevan.android.R.layout.layout_refresh_footer, null)));
        // Both spacings are converted from dp to pixels for the current screen.
        // SpacesItemDecoration decides which gap each value controls.
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(12));
        ultimateRecyclerView.addItemDecoration(spacesItemDecoration);
        ultimateRecyclerView.setAdapter(mAdapter);
        ultimateRecyclerView.setDefaultOnRefreshListener(this);
        ultimateRecyclerView.enableRefresh();

        //ktv search button
        mKtvSearch = (EditText)mRootView.findViewById(com.zallevan.android.R.id.id_ktv_search);

        // Only the keyboard's search action starts a search. Returning true consumes that action,
        // and every other action returns false so the default handling still runs.
        mKtvSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 软键盘搜索键触发搜索
                    String keyword = v.getText().toString();

                    if(keyword != null) {
                        requestKtvSongList(keyword);
                    }

                    return true;
                }
                return false;
            }
        });
        //注册观察者
        registerObserve();

        // 发起请求
        requestKtvSongList("");


        return mRootView;
    }

    @Override
    public void onDataChanged(final IssueKey key, final Object value) {
        if (IssueKey.DOWNLOAD_H5_COMPLETED.equals(key)) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes this fragment from the shared hub when it is destroyed.
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // The search field keeps its text, so a later load-more searches with that text again and
        // can replace the refreshed list with those results.
        requestKtvSongList("");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commands) throws NoSuchMethodException {}
}
