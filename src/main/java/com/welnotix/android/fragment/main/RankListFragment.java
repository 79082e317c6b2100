/*
 * Shows one ranking, chosen by the rank type and period in its arguments, in a pull-to-refresh
 * recycler view. The family ranking uses FamilyRankAdapter and FamilyRoomListResult, and every
 * other type uses RankListAdapter and StarRankListResult. Because of this, each method branches on
 * mRankType, and only one adapter and result pair is set. onCreateView shows the cached ranking
 * from StarRankCategoryUtils and then requests a fresh one; the callbacks write successes back to
 * that cache and fall back to it on failure. refreshDelayWithoutData, update and slidingUp let the
 * host trigger refreshes.
 */
package com.welnotix.android.fragment.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnotix.android.adapter.FamilyRankAdapter;
import com.welnotix.android.adapter.RankListAdapter;
import com.welnotix.android.cloudapi.RankAPI;
import com.welnotix.android.cloudapi.result.FamilyRoomListResult;
import com.welnotix.android.cloudapi.result.StarRankListResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.StarRankCategoryUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;
import com.zallevan.android.R;

import java.lang.reflect.Method;
import java.util.Map;

public class RankListFragment extends BaseFragment implements RefreshDelayWithoutData, Updatable, OnSlidingUpListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Argument keys shared by newInstance and onCreate, so both must use the same constants.
     */
    private static final String ARG_RANK_SORT = "rankSort";
    private static final String ARG_RANK_ID = "rankId";

    /**
     * This default is overwritten in onCreate by the argument value, which is null if newInstance
     * was given null.
     */
    private String mRankId = "day";

    private View mRootView;
    private UltimateRecyclerView mUltimateRecyclerView;
    private RankListAdapter mAdapter;
    private FamilyRankAdapter mFamilyAdapter;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The ranking currently bound to the adapter. The refresh checks treat a null value or an
     * empty data list as needing a reload.
     */
    private StarRankListResult mResult;
    private FamilyRoomListResult mFamilyResult;

    /**
     * Set in onCreateView from mRankSort, so it stays null until the view has been created.
     */
    private Enums.StarRankType mRankType;
    private int mRankSort;

    /**
     * Create instances through this factory. onCreate reads both values from getArguments() and
     * fails when no arguments bundle was set.
     */
    public static RankListFragment newInstance(int rankSort, String rankId) {
        RankListFragment fragment = new RankListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_RANK_SORT, rankSort);
        args.putString(ARG_RANK_ID, rankId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapters and for getMyActivity, and cleared again in onDetach.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRankId = getArguments().getString(ARG_RANK_ID);
        mRankSort = getArguments().getInt(ARG_RANK_SORT);
        setAutoTrack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mRootView = inflater.inflate(R.layout.refresh_recycler_view, null);
        mUltimateRecyclerView = (UltimateRecyclerView) mRootView.findViewById(R.id.recycler_view);
        mUltimateRecyclerView.setHasFixedSize(false);
        mUltimateRecyclerView.setRecylerViewBackgroundColor(getResources().getColor(R.color.color_main_bg));
        // mRankSort is used as an enum ordinal, so it must be a valid index into
        // Enums.StarRankType.values(). A larger value throws ArrayIndexOutOfBoundsException.
        mRankType = Enums.StarRankType.values()[mRankSort];
        // Cached data is bound before the request goes out, so the list can show the last ranking
        // while it loads. Both adapters get the page's screen id with "t01" appended; for example,
        // the weekly star ranking gives "A027t01".
        if (mRankType == Enums.StarRankType.RANK_FAMILY_TOP) {
            mFamilyAdapter = new FamilyRankAdapter(getMyActivity(), mRankType, mRankId);
            mFamilyResult = StarRankCategoryUtils.getCachedFamilyRankList(mRankType, mRankId);
            mFamilyAdapter.setResult(mFamilyResult);
            mFamilyAdapter.setScreenUrl(getScreenUrl() + "t01");
            mUltimateRecyclerView.setAdapter(mFamilyAdapter);
            mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(inflater.getContext(), 1, mFamilyAdapter));
        } else {
            mAdapter = new RankListAdapter(getMyActivity(), mRankType, mRankId);
            mResult = StarRankCategoryUtils.getCachedStarRankList(mRankType, mRankId);
            mAdapter.setResult(mResult);
            mAdapter.setScreenUrl(getScreenUrl() + "t01");
            mUltimateRecyclerView.setAdapter(mAdapter);
            mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(inflater.getContext(), 1, mAdapter));
        }
        // Load more is disabled after its footer view is set, so pull-to-refresh is the only way
        // this list reloads.
        mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY);
        mUltimateRecyclerView.setLoadMoreView(inflater.inflate(R.layout.layout_refresh_footer, null));
        mUltimateRecyclerView.setDefaultOnRefreshListener(this);
        mUltimateRecyclerView.disableLoadMore();

        requestStarRankList();
        // Screen tracking fires for just one period per ranking: "week" when mRankSort is 6, and
        // "day" for any other sort.
        if (mRankSort == 6){
            if ("week".equals(mRankId)){
                trackViewScreen();
            }
        }else {
            if ("day".equals(mRankId)){
                trackViewScreen();
            }
        }
        return mRootView;
    }


    /**
     * 统计页面浏览
     */
    @Override
    public String getScreenUrl() {
        // The family ranking only knows "week" and "last_week". The other three types know "day",
        // "week", "month" and "total". Any other pair, including a null mRankType, falls through
        // to the final return.
        if (mRankType == Enums.StarRankType.RANK_FAMILY_TOP) {
            if ("week".equals(mRankId)){
                return "A040";
            }else if ("last_week".equals(mRankId)){
                return "A041";
            }
        } else if (mRankType == Enums.StarRankType.RANK_STAR_TOP) {
            if ("day".equals(mRankId)) {
                return "A026";
            } else if ("week".equals(mRankId)) {
                return "A027";
            } else if ("month".equals(mRankId)) {
                return "A028";
            } else if ("total".equals(mRankId)) {
                return "A029";
            }
        } else if (mRankType == Enums.StarRankType.RANK_WEALTH_TOP) {
            if ("day".equals(mRankId)) {
                return "A030";
            } else if ("week".equals(mRankId)) {
                return "A031";
            } else if ("month".equals(mRankId)) {
                return "A032";
            } else if ("total".equals(mRankId)) {
                return "A033";
            }
        } else if (mRankType == Enums.StarRankType.RANK_LOVE_GROUP) {
            if ("day".equals(mRankId)) {
                return "A034";
            } else if ("week".equals(mRankId)) {
                return "A035";
            } else if ("month".equals(mRankId)) {
                return "A036";
            } else if ("total".equals(mRankId)) {
                return "A037";
            }
        }
        return "";
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map)
            throws NoSuchMethodException {
        CommandMapBuilder
                .create(this, map)
                .add(CommandID.ADD_FAV_STAR_SUCCESS, "onAddFavStarSuccess")
                .add(CommandID.DEL_FAV_STAR_SUCCESS, "onDelFavStarSuccess");
    }

    /**
     * starId is not used, and the whole list is redrawn. The getMyActivity check skips the redraw
     * after onDetach has cleared the context.
     */
    public void onAddFavStarSuccess(Long starId) {
        // the family ranking has no star list adapter
        if (getMyActivity() == null || mAdapter == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
    }

    public void onDelFavStarSuccess(Long starId) {
        // Uses the same guards as onAddFavStarSuccess: no redraw after detach and none for the
        // family ranking.
        if (getMyActivity() == null || mAdapter == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
    }

    private void requestStarRankList() {
        if (mRankType == Enums.StarRankType.RANK_FAMILY_TOP) {
            RankAPI.getFamilyRankRequest(mRankId, 99).execute((new RequestCallback<FamilyRoomListResult>() {

                @Override
                public void onRequestFailure(FamilyRoomListResult starListResult) {
                    // The error is handled and the spinner is stopped even when the fragment is
                    // hidden. Only the cache reload and redraw wait for visibility, and a missing
                    // cache leaves the adapter as it was.
                    AppUtils.handleErrorCode(starListResult.getCode());
                    mUltimateRecyclerView.stopRefresh();
                    if (!isVisible()) {
                        return;
                    } else {
                        mFamilyResult = StarRankCategoryUtils.getCachedFamilyRankList(mRankType, mRankId);
                        if (mFamilyResult != null) {
                            mFamilyAdapter.setResult(mFamilyResult);
                            mFamilyAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onRequestSuccess(FamilyRoomListResult familyRoomListResult) {
                    // Success stores the result in the field and in the cache for this type and
                    // period, then redraws without any visibility check. Later cache-age checks
                    // read StarRankCategoryUtils.getLastUpdateTime for the same type and period.
                    mFamilyResult = familyRoomListResult;
                    StarRankCategoryUtils.cacheFamilyRankList(mRankType, mRankId, familyRoomListResult);
                    mFamilyAdapter.setResult(familyRoomListResult);
                    mFamilyAdapter.notifyDataSetChanged();
                    mUltimateRecyclerView.stopRefresh();
                }
            }));
        } else {
            StarRankCategoryUtils.createStarRankRequest(mRankType, mRankId).execute((new RequestCallback<StarRankListResult>() {

                @Override
                public void onRequestFailure(StarRankListResult starListResult) {
                    // Same failure handling as the family branch, but using the star ranking cache
                    // and mAdapter.
                    AppUtils.handleErrorCode(starListResult.getCode());
                    mUltimateRecyclerView.stopRefresh();
                    if (!isVisible()) {
                        return;
                    } else {
                        mResult = StarRankCategoryUtils.getCachedStarRankList(mRankType, mRankId);
                        if (mResult != null) {
                            mAdapter.setResult(mResult);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onRequestSuccess(StarRankListResult starRankListResult) {
                    // Mirrors the family success path for the non-family ranking types.
                    mResult = starRankListResult;
                    StarRankCategoryUtils.cacheStarRankList(mRankType, mRankId, starRankListResult);
                    mAdapter.setResult(starRankListResult);
                    mAdapter.notifyDataSetChanged();
                    mUltimateRecyclerView.stopRefresh();
                }
            }));
        }
    }

    /**
     * Returns the attached context, which is null before onAttach and after onDetach; the
     * favourite callbacks rely on that null.
     */
    public Context getMyActivity() {
        return mContext;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the context lets the favourite callbacks detect a detached fragment and skip
        // their redraw.
        mContext = null;
    }

    @Override
    public void onRefresh() {
        // If load more or a refresh is already in progress, this does nothing, so repeated pulls
        // do not send duplicate requests.
        if (!mUltimateRecyclerView.isLoadingMore() && !mUltimateRecyclerView.isRefreshing()) {
            mUltimateRecyclerView.scrollToPosition(0);
            // The spinner is shown before the request is sent. Both request callbacks make the
            // same stopRefresh() call on success and on failure.
            mUltimateRecyclerView.setRefreshing(true);
            requestStarRankList();
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        // Starts a refresh only when the fragment is visible and its data is missing, empty, or
        // older than 600000 ms (ten minutes). An update 11 minutes ago gives 660000 > 600000 and
        // refreshes; one 9 minutes ago refreshes only if the list is empty. A refresh already
        // running is not restarted.
        if (!isVisible()) {
            return;
        } else {
            if (mRankType == Enums.StarRankType.RANK_FAMILY_TOP) {
                if (mFamilyResult == null || mFamilyResult.getDataList().size() == 0
                        || (System.currentTimeMillis() - StarRankCategoryUtils.getLastUpdateTime(mRankType, mRankId)) > 600000L) {
                    if (!mUltimateRecyclerView.isRefreshing()) {
                        mUltimateRecyclerView.startRefresh();
                    }
                }
            } else {
                if (mResult == null || mResult.getDataList().size() == 0
                        || (System.currentTimeMillis() - StarRankCategoryUtils.getLastUpdateTime(mRankType, mRankId)) > 600000L) {
                    if (!mUltimateRecyclerView.isRefreshing()) {
                        mUltimateRecyclerView.startRefresh();
                    }
                }
            }
        }
    }


    @Override
    public void slidingUp() {
        // Before onCreateView the recycler view is null, so a slide-up does nothing. After that,
        // it goes through onRefresh and its in-progress guard.
        if (mUltimateRecyclerView == null) {
            return;
        } else {
            onRefresh();
        }
    }

    @Override
    public void update() {
        // Because && binds tighter than ||, a cache older than ten minutes starts a refresh on its
        // own, with no visibility or refreshing check. The visible, not-refreshing and empty-view
        // conditions apply only to the null-result case.
        if (mRankType == Enums.StarRankType.RANK_FAMILY_TOP) {
            if ((isVisible() && !mUltimateRecyclerView.isRefreshing() && mUltimateRecyclerView.isEmptyViewShowing()) && mFamilyResult == null
                    || (System.currentTimeMillis() - StarRankCategoryUtils.getLastUpdateTime(mRankType, mRankId)) > 600000L) {
                mUltimateRecyclerView.startRefresh();
            }
        } else {
            if ((isVisible() && !mUltimateRecyclerView.isRefreshing() && mUltimateRecyclerView.isEmptyViewShowing()) && mResult == null
                    || (System.currentTimeMillis() - StarRankCategoryUtils.getLastUpdateTime(mRankType, mRankId)) > 600000L) {
                mUltimateRecyclerView.startRefresh();
            }
        }
    }
}
