/*
 * Shows a two-column staggered feed of dynamic posts with pull-to-refresh, load-more and
 * double-tap-on-title refresh. A refresh (null cursor) first asks for hot rooms, stores them in
 * the shared StarDynamicDataHelper, then fetches the first page of dynamics whether or not the
 * rooms came back. Load-more passes the adapter's next cursor straight to the dynamics request,
 * and the helper merges results, appending when a cursor was given. loadGeneration, captured when
 * each dynamics request is sent, drops replies that outlive a refresh, and every success reports
 * pageCount to analytics. It also starts or stops video preview on a shared notification and
 * raises a home-button notification once the feed is scrolled far enough.
 */
package com.welnotix.android.fragment.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welnotix.android.adapter.StarDynamicAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.StarDynamicAPI;
import com.welnotix.android.cloudapi.result.RoomItemListResult;
import com.welnotix.android.cloudapi.result.StarDynamicResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.support.sensors.SensorsReportHelper;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.StarDynamicDataHelper;
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager;
import com.welnotix.android.widget.refresh.managers.SpacesItemDecoration;

import java.util.List;

public class StarDynamicFragment extends BaseFragment implements UltimateRecyclerView.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener, OnSlidingUpListener, OnDataChangeObserver {

    private static final String TAG = StarDynamicFragment.class.getSimpleName();
    /**
     * Span count of the staggered grid.
     */
    private int columns = 2;

    @BindView(com.zallevan.android.R.id.recycler_view)
    UltimateRecyclerView mUltimateRecyclerView;
    @BindView(com.sobot.chat.R.id.tvTitle)
    TextView tvTitle;
    private StarDynamicAdapter mAdapter;
    private NoScrollStaggeredGridLayoutManager mLayoutManager;
    private StarDynamicDataHelper helper;
    /**
     * Page number sent with the analytics event: reset to 1 by a refresh and raised by each
     * load-more.
     */
    private volatile int pageCount = 1;
    /**
     * Raised by each refresh. A dynamic reply from an earlier generation is dropped.
     */
    private volatile int loadGeneration;
    /**
     * Set in onCreateView and released in onDestroyView, which nulls the bound views that the
     * request callbacks check.
     */
    Unbinder unbinder;
    /**
     * Cached root; reused only if onCreateView runs again before onDestroyView clears it.
     */
    private View rootView;

    @Override
    public void loadData() {
        // 第一次加载数据
        mUltimateRecyclerView.autoRefresh();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setAutoTrack();
        if (rootView == null){
            rootView = inflater.inflate(com.zallevan.android.R.layout.fragment_star_dynamic,null);
        } else {
            // A view can have only one parent, so the cached root is taken out of container before
            // being returned again.
            container.removeView(rootView);
        }
        helper = StarDynamicDataHelper.getInstance();
        // Binding must come before initView, which uses mUltimateRecyclerView and tvTitle.
        unbinder = ButterKnife.bind(this, rootView);
        saveTagName(container);
        initView(inflater);
        return rootView;
    }

    private void initView(LayoutInflater inflater){
        final int itemPadding = DisplayUtils.dpToPx(8);
        mUltimateRecyclerView.getRecyclerView().setPadding(itemPadding, 0, itemPadding, 0);
        mUltimateRecyclerView.setRecylerViewBackgroundColor(getResources().getColor(com.xiaoneng.xnchatui.R.color.white));
        mLayoutManager = new NoScrollStaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        // Value 0 is StaggeredGridLayoutManager.GAP_HANDLING_NONE, so items are not moved between
        // columns to close gaps.
        mLayoutManager.setGapStrategy(0);
        mUltimateRecyclerView.setLayoutManager(mLayoutManager);
        // The 8dp spacing between items adds to the 8dp side padding set on the list above.
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(itemPadding, itemPadding);
        mUltimateRecyclerView.addItemDecoration(itemDecoration);
        //设置空布局视图,默认是没有内容
        mUltimateRecyclerView.setNeedShowEmpty(true);
        mUltimateRecyclerView.setEmptyView(com.zallevan.android.R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY,
                UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY);

        mUltimateRecyclerView.setLoadMoreView(inflater.inflate(com.zallevan.android.R.layout.layout_refresh_footer, null));
        mAdapter = new StarDynamicAdapter();
        mAdapter.bindPreViewVideo(mUltimateRecyclerView.mRecyclerView);
        mUltimateRecyclerView.setAdapter(mAdapter); // 绑定适配器
        // Registered here and removed in onDestroyView, so the observer lives as long as the view.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PREVIEW_DYNAMIC_SWITCH, this);
        // 添加下拉刷新监听
        mUltimateRecyclerView.setDefaultOnRefreshListener(this);
        mUltimateRecyclerView.setOnLoadMoreListener(this);
        // Load-more starts enabled; each success turns it off when the merged list is empty.
        mAdapter.enableLoadMore(true);
        onDoubleTap();
        addOnScrollListener();
        trackViewScreen();
    }

    private void onDoubleTap() {
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onRefresh();
                return true;
            }
        });
        tvTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector needs every event of the touch sequence to spot a double tap.
                gestureDetector.onTouchEvent(event);
                // Returning true consumes all touches on the title, so it gets no other touch
                // handling.
                return true;
            }
        });
    }

    private void addOnScrollListener() {
        mUltimateRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                    // Checked only when scrolling stops. If any column's last visible position is
                    // 10 or more, e.g. [9, 11], the home button is told true; onRefresh is where
                    // false is sent.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                        if (manager instanceof StaggeredGridLayoutManager) {
                            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) manager;
                            int spanCount = staggeredGridLayoutManager.getSpanCount();
                            int[] lastVisibleItemPositions = new int[spanCount];
                            staggeredGridLayoutManager.findLastVisibleItemPositions(lastVisibleItemPositions);
                            boolean lastItem = false;
                            for (int i = 0; i < spanCount; i++) {
                                if (lastVisibleItemPositions[i] >= 10) {
                                    lastItem = true;
                                    break;
                                }
                            }
                            if (lastItem) {
                                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_UPDATE_HOME_BUTTON, true);
                            }
                        }
                        break;
                }
            }
        });
    }

    private void requestData(final String cursor) {
        // A null cursor means a fresh load: hot rooms first, then dynamics. Any other cursor loads
        // the next dynamics page only.
        if (cursor == null) {
            requestLiveData(cursor);
        } else {
            requestStarDynamicData(cursor);
        }
    }

    private void requestLiveData(final String cursor) {
        Request<RoomItemListResult> result = PublicAPI.getHotRooms(0, 2, 0, 30);
        result.setTag(getActivityName());
        result.execute(new RequestCallback<RoomItemListResult>() {
            @Override
            public void onRequestFailure(RoomItemListResult bizResult) {
                // A failed room request still goes on to the dynamics request, so the feed loads
                // without fresh rooms.
                requestStarDynamicData(cursor);
            }

            @Override
            public void onRequestSuccess(RoomItemListResult bizResult) {
                helper.setRoomList(bizResult);
                requestStarDynamicData(cursor);
            }
        });
    }

    private void requestStarDynamicData(final String cursor) {
        if (mUltimateRecyclerView == null) return;
        // Taken when this dynamics request is sent; a refresh made before the reply arrives raises
        // loadGeneration and the reply is ignored.
        final int generation = loadGeneration;
        StarDynamicAPI.fetchDynamicPage(cursor, 50)
                .setTag(getActivityName())
                .execute(UserUtils.getTokenKey(), new RequestCallback<StarDynamicResult>() {

                    @Override
                    public void onRequestFailure(StarDynamicResult bizResult) {
                        // Falls back to the generic failure string when the server gave no
                        // message.
                        String message = bizResult.getServerMsg();
                        PromptUtils.showToast(TextUtils.isEmpty(message) ? getResources().getString(com.zallevan.android.R.string.request_data_fail) : message);
                        // The toast shows even when the view is gone. Stopping the refresh needs
                        // the bound view and a reply from the current generation.
                        if (mUltimateRecyclerView == null || generation != loadGeneration) return;
                        mUltimateRecyclerView.stopRefresh();
                    }

                    @Override
                    public void onRequestSuccess(StarDynamicResult bizResult) {
                        // The bound view is null after onDestroyView, so late replies stop here.
                        if (mUltimateRecyclerView == null || mAdapter == null || generation != loadGeneration) return;
                        // cursor != null asks the helper to append to the current data rather than
                        // replace it.
                        List<StarDynamicResult.DynamicData> list = helper.mergeDynamicData(bizResult.getItems(), cursor != null);
                        boolean isEmpty = CheckUtils.isEmpty(list);
                        // An empty merged list ends paging until the next refresh enables it
                        // again.
                        mAdapter.enableLoadMore(!isEmpty);
                        mAdapter.updateData(list, cursor != null);
                        mUltimateRecyclerView.stopRefresh();
                        // With nothing to show, the preview position is reset.
                        if (isEmpty) {
                            mAdapter.resetPreViewItemPosition();
                        }
                        sendEvent();
                    }
                });
    }

    private void sendEvent() {
        try {
            // Analytics errors are caught and printed so they never break the success path.
            new SensorsReportHelper().create().put("page_number", pageCount).track("meme_circle_visit_times");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
        // Skips when a load or refresh is already running, so two requests do not overlap.
        if (mUltimateRecyclerView.isLoadingMore() || mUltimateRecyclerView.isRefreshing()) {
            return;
        }
        String cursor = mAdapter.getNextCursor();
        // No cursor means no further pages; the spinner is stopped and nothing is requested.
        if (cursor == null) {
            mUltimateRecyclerView.stopRefresh();
            return;
        }
        pageCount ++;
        requestData(cursor);
    }

    @Override
    public void onRefresh() {
        pageCount = 1;
        // Raising the generation makes any dynamics reply still in flight be dropped.
        loadGeneration++;
        mUltimateRecyclerView.scrollToPosition(0);
        // Clears the home-button state that the scroll listener sets once the feed passes position
        // 10.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_UPDATE_HOME_BUTTON, false);
        requestData(null);
    }

    @Override
    public void slidingUp() {
        // 向上滑动，刷新一次
        onRefresh();
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (key == IssueKey.ISSUE_PREVIEW_DYNAMIC_SWITCH) {
            // The value must be a Boolean; true starts the adapter's preview, false stops the
            // playing stream.
            if ((Boolean)value)
                mAdapter.startPreView();
            else
                StreamPlayerManager.INSTANCE.stopCurrentStream();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Cleared so the next onCreateView inflates a fresh root.
        rootView = null;
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onPause() {
        // The stream is stopped only when this fragment is marked visible to the user.
        if (getUserVisibleHint())
            StreamPlayerManager.INSTANCE.stopCurrentStream();
        super.onPause();
    }

}
