/*
 * Shows a two-column staggered grid of live rooms chosen by the RoomListType or tag in the
 * launching Intent, with pull-to-refresh and load-more paging. onCreate sets the title and adapter
 * mode from the type, wires the recycler view, and then calls onRefresh. Both onRefresh and
 * loadMore go through requestStarList, which sends HOME_LABLE to requestLableStarList and every
 * other case to a room-list request. Each successful response is stamped with its page and size,
 * then folded into the shared mResult: it replaces the old data on refresh and is appended on load
 * more. mIsAllDataLoaded then decides whether load-more stays on, and onResume records the current
 * video channel in SensorsConfig for some types.
 */
package com.welnotix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.adapter.RoomListNewAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.LableListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager;
import com.welnotix.android.widget.refresh.managers.SpacesItemDecoration;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@EnableDragToClose()
public class StarListActivity extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener,
        UltimateRecyclerView.OnLoadMoreListener {
    /**
     * Intent extra keys read in onCreate and onResume: the Serializable RoomListType, the tag
     * string used as title and channel key, and the long id used by HOME_LABLE.
     */
    public static final String INTENT_ROOM_TYPE = "intent_room_type";
    public static final String INTENT_STAR_TAG = "intent_star_tag";
    public static final String INTENT_DATA = "intent_data";
    /**
     * Page size used instead of 30 for RECOMMEND and NEW_STAR_RECOMMEND, which onRefresh also
     * limits to a single page by disabling load-more.
     */
    private static final int RECOMMAND_STAR_SIZE = 50;
    private UltimateRecyclerView mUltimateRecyclerView;
    private RoomListNewAdapter mAdapter;
    /**
     * Accumulated list shared by both request paths; it is passed as null to the merge on refresh
     * so the old data is dropped, and kept on load more so pages are appended.
     */
    private RoomListResult mResult;
    private NoScrollStaggeredGridLayoutManager mLayoutManager;
    private String mTag;
    private RoomListType mRoomListType;
    private boolean mIsAllDataLoaded;
    /**
     * Label id, only read from the Intent for HOME_LABLE (default 0); it feeds both the label
     * request and getScreenUrl.
     */
    private long mId;
    private int columns = 2;

    /**
     * For HOME_LABLE the id is appended to a fixed prefix, so it must run after mId is read, as
     * onCreate does before setPageId; other types fall back to the class's simple name.
     */
    public String getScreenUrl() {
        if (mRoomListType == RoomListType.HOME_LABLE) {
            return "A500p" + mId;
        } else {
            return this.getClass().getSimpleName();
        }
    }

    @Override
    public void loadMore(int totalItemsCount, int lastOffSet) {
        // Skips the request while a refresh or another load is in flight, so two page requests
        // never race to write mResult.
        if (!mUltimateRecyclerView.isLoadingMore() && !mUltimateRecyclerView.isRefreshing()) {
            requestStarList(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.refresh_recycler_view, null);
        setContentView(view);

        mAdapter = new RoomListNewAdapter(this);
        // May be null when no type was passed; that case falls through to the final else here and
        // to the tag-based request in requestStarList.
        mRoomListType = (RoomListType) getIntent().getSerializableExtra(INTENT_ROOM_TYPE);
        // Each fixed type gets a fixed title, and RECOMMEND_STAR also gets a rule action.
        // HOME_LABLE and the final else instead title the screen with the tag when it is
        // non-empty.
        if (mRoomListType == RoomListType.SUPER_STAR) {
            getActionBarController().setTitleTextValue("超星主播");
        } else if (mRoomListType == RoomListType.GIANT_STAR) {
            getActionBarController().setTitleTextValue("巨星主播");
        } else if (mRoomListType == RoomListType.BRIGHT_STAR) {
            getActionBarController().setTitleTextValue("明星主播");
        } else if (mRoomListType == RoomListType.NEW) {
            getActionBarController().setTitleTextValue("新秀主播");
        } else if (mRoomListType == RoomListType.RECOMMEND) {
            getActionBarController().setTitleTextValue("西瓜推荐");
        } else if (mRoomListType == RoomListType.NEW_STAR_RECOMMEND) {
            getActionBarController().setTitleTextValue("优秀新人");
        } else if (mRoomListType == RoomListType.MOBILE_STAR) {
            getActionBarController().setTitleTextValue("人气手机直播");
        } else if (mRoomListType == RoomListType.RECOMMEND_STAR) {
            getActionBarController().setTitleTextValue(getString(R.string.recommend_living));
            getActionBarController().addTextActionWithText(getResources().getString(R.string.recommend_rule)).setClickListener(new OnActionClickListener() {

                @Override
                public void onActionClick(Action action) {
                    Intent intent = new Intent(StarListActivity.this, BannerActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.recommend_rule));
                    intent.putExtra("click_url", getResources().getString(R.string.recommend_rule_url));
                    startActivity(intent);

                }
            });
        } else if (mRoomListType == RoomListType.HOME_LABLE) {
            mTag = getIntent().getStringExtra(INTENT_STAR_TAG);
            mId = getIntent().getLongExtra(INTENT_DATA, 0);
            if (!StringUtils.isEmpty(mTag)) {
                getActionBarController().setTitleTextValue(mTag);
            }
            // Only HOME_LABLE switches the adapter to this list type, gives it the screen id as
            // page id and turns on corner badges.
            mAdapter.setListType(7);
            mAdapter.setPageId(getScreenUrl());
            mAdapter.setShowCorner(true);
        } else {
            mTag = getIntent().getStringExtra(INTENT_STAR_TAG);
            if (!StringUtils.isEmpty(mTag)) {
                getActionBarController().setTitleTextValue(mTag);
            }
        }

        mUltimateRecyclerView = (UltimateRecyclerView) view.findViewById(R.id.recycler_view);
        mUltimateRecyclerView.setHasFixedSize(false);
        mUltimateRecyclerView.setAdapter(mAdapter);

        mUltimateRecyclerView.setEmptyView(R.layout.empty_view,
                UltimateRecyclerView.EMPTY_VIEW_POLICY,
                UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY);

        final View footerView = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
        mUltimateRecyclerView.setLoadMoreView(footerView);
        mUltimateRecyclerView.setDefaultOnRefreshListener(this);
        mUltimateRecyclerView.setOnLoadMoreListener(this);

        mLayoutManager = new NoScrollStaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        // With GAP_HANDLING_NONE the manager never rebalances columns itself, so span assignments
        // are cleared on every scroll state change to let items be re-laid into columns.
        mUltimateRecyclerView.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                mLayoutManager.invalidateSpanAssignments();
            }
        });

        mUltimateRecyclerView.setLayoutManager(mLayoutManager);

        //item间距
        RecyclerView.ItemDecoration divider = new SpacesItemDecoration(DisplayUtils.dpToPx(12), false);
        mUltimateRecyclerView.addItemDecoration(divider);
        // Triggers the first page load; this happens after the listeners are set so the refresh
        // state and load-more view are already wired.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        if (!mUltimateRecyclerView.isLoadingMore() && !mUltimateRecyclerView.isRefreshing()) {
            // Resets the end flag and scrolls to the top before requesting, because the response
            // will replace mResult instead of appending to it.
            mIsAllDataLoaded = false;
            mUltimateRecyclerView.scrollToPosition(0);
            mUltimateRecyclerView.setRefreshing(true);
            // The two recommendation types are fetched as one page of 50, so load-more stays off
            // for them; every other type re-enables it in case an earlier response disabled it.
            if (mRoomListType == RoomListType.RECOMMEND || mRoomListType == RoomListType.NEW_STAR_RECOMMEND) {
                mUltimateRecyclerView.disableLoadMore();
            } else {
                mUltimateRecyclerView.enableLoadMore();
            }
            requestStarList(true);
        }
    }

    /**
     * Only reached from requestStarList for HOME_LABLE. For any other type request would stay
     * null.
     */
    private void requestLableStarList(final boolean isRefresh) {
        // Label pages use an offset instead of a page number. For example, page 3 asks for items
        // from offset (3 - 1) * 30 = 60, limit 30.
        final int pageIndex = ResultUtils.getNextPage(isRefresh ? null : mResult, 30);

        Request<LableListResult> request = null;
        if (mRoomListType == RoomListType.HOME_LABLE) {
            request = PublicAPI.getLabelStars(mId, (pageIndex - 1) * 30, 30);
        }
        // Makes mResult non-null once a label request is sent. The page index is computed before
        // this, so a first load still sees no prior result.
        if (mResult == null) {
            mResult = new RoomListResult();
        }
        request.execute(new RequestCallback<LableListResult>() {

            @Override
            public void onRequestFailure(LableListResult result) {
                // Failure only ends the loading state; mResult and the adapter keep their previous
                // contents.
                mUltimateRecyclerView.finishLoading();
            }

            @Override
            public void onRequestSuccess(LableListResult result) {
                // Stamps the response with the page and size actually requested before
                // isAllDataLoaded() is read and the result is stored.
                result.setPage(pageIndex);
                result.setSize(30);
                mIsAllDataLoaded = result.isAllDataLoaded();
                mResult = combineLableResult(isRefresh ? null : mResult, result);
                mAdapter.setResult(mResult);
                mAdapter.enableLoadMore(mIsAllDataLoaded ? false : true);
                if (mIsAllDataLoaded) {
                    mUltimateRecyclerView.disableLoadMore();
                }
                mAdapter.notifyDataSetChanged();
                mUltimateRecyclerView.finishLoading();
            }
        });
    }

    /**
     * Merges a label page into the existing list. If either side is null the other is returned as
     * is, and if both are null a new empty result is returned. LableListResult must be a
     * RoomListResult subtype for the direct return to compile.
     */
    private RoomListResult combineLableResult(RoomListResult roomListResult, LableListResult result) {
        if (roomListResult == null && result == null) {
            return new RoomListResult();
        } else if (result == null || roomListResult == null) {
            if (result != null) {
                return result;
            } else {
                return roomListResult;
            }
        }
        List<RoomListResult.Data> preList = roomListResult.getDataList();
        List<RoomListResult.Data> lableList = result.getDataList();

        List<RoomListResult.Data> needToBeSorted = new ArrayList<RoomListResult.Data>();

        // Keeps only new items whose id is absent from the existing list, preserving the server
        // order. Each new item is compared only against the existing list, not against others in
        // the same page.
        for (int i = 0; i < lableList.size(); i++) {
            boolean contained = false;
            for (int j = 0; j < preList.size(); j++) {
                if (lableList.get(i).getId() == preList.get(j).getId()) {
                    contained = true;
                    break;
                }

            }
            if (!contained) {
                needToBeSorted.add(lableList.get(i));
            }

        }
        // Appends in place to the existing result's own list, then updates its page and size so
        // the next page index follows on from this response.
        preList.addAll(needToBeSorted);

        roomListResult.setPage(result.getPage());
        roomListResult.setSize(result.getSize());
        roomListResult.setDataList(preList);
        return roomListResult;
    }

    private void requestStarList(final boolean isRefresh) {
        if (mRoomListType == RoomListType.HOME_LABLE) {
            requestLableStarList(isRefresh);
            return;
        }
        final int pageIndex = ResultUtils.getNextPage(isRefresh ? null : mResult, 30);

        Request<RoomListResult> request;
        // A known type builds its request through ShowUtils. A null type fetches rooms by tag,
        // using a page number rather than an offset.
        if (mRoomListType != null) {
            request = ShowUtils.buildRoomListRequest(mRoomListType, pageIndex, mRoomListType == RoomListType.RECOMMEND || mRoomListType == RoomListType.NEW_STAR_RECOMMEND ? RECOMMAND_STAR_SIZE : 30);
        } else {
            request = PublicAPI.getRoomListByTag(mTag, pageIndex, 30);
        }

        request.execute(new RequestCallback<RoomListResult>() {

            @Override
            public void onRequestFailure(RoomListResult result) {
                mUltimateRecyclerView.finishLoading();
            }

            @Override
            public void onRequestSuccess(RoomListResult result) {
                result.setPage(pageIndex);
                // Must match the size requested above, or the stored page and size would not
                // describe what was actually fetched.
                result.setSize(mRoomListType == RoomListType.RECOMMEND || mRoomListType == RoomListType.NEW_STAR_RECOMMEND ? RECOMMAND_STAR_SIZE : 30);
                mIsAllDataLoaded = result.isAllDataLoaded();
                // On refresh a null base makes the merge keep only the new page; on load more the
                // new page is merged into the accumulated result.
                mResult = ResultUtils.merge(isRefresh ? null : mResult, result);
                mAdapter.setResult(mResult);
                mAdapter.enableLoadMore(mIsAllDataLoaded ? false : true);
                if (mIsAllDataLoaded) {
                    mUltimateRecyclerView.disableLoadMore();
                }
                mAdapter.notifyDataSetChanged();
                mUltimateRecyclerView.finishLoading();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets a global channel value read elsewhere. Types and tags not matched here leave
        // whatever value the previous screen set.
        if (mRoomListType == RoomListType.MOBILE_STAR)
            SensorsConfig.currentVideoChannel = SensorsConfig.VideoChannelType.MORE_MOBILE_STAR_HOT.getValue();
        else if (mRoomListType == RoomListType.HOME_LABLE) {
            if ("好声音".equals(getIntent().getStringExtra(INTENT_STAR_TAG))) {
                SensorsConfig.currentVideoChannel = SensorsConfig.VideoChannelType.PICK_HAOSHENGYIN.getValue();
            } else if ("女神".equals(getIntent().getStringExtra(INTENT_STAR_TAG))) {
                SensorsConfig.currentVideoChannel = SensorsConfig.VideoChannelType.PICK_NVSHEN.getValue();
            } else if ("热舞".equals(getIntent().getStringExtra(INTENT_STAR_TAG))) {
                SensorsConfig.currentVideoChannel = SensorsConfig.VideoChannelType.PICK_REWU.getValue();
            }
        }
    }

    /**
     * Orders the result's list in place by real visitor count, highest first. It does nothing when
     * the result is null.
     */
    public void sort(RoomListResult result) {
        if (result != null) {
            Collections.sort(result.getDataList(), new Comparator<RoomListResult.Data>() {
                @Override
                public int compare(RoomListResult.Data v1, RoomListResult.Data v2) {
                    return v2.getRealVisitorCount() - v1.getRealVisitorCount();
                }
            });
        }
    }
}
