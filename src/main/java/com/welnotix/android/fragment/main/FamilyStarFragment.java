/*
 * Shows the members of the signed-in user's family as a paged list under a header card with the
 * family cover, badge and totals. Pages of 20 come from FamilyAPI.listFamilyStars, and the adapter
 * keeps the merged result that the next page number is derived from. A pull-down, resume,
 * successful login, a new-reply notification, sliding up or update() starts a refresh that
 * replaces the list, while scrolling to the end appends the next page. A user without a family, or
 * a logout, shows the no-data view instead of the list.
 */
package com.welnotix.android.fragment.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnotix.android.activity.family.FamilyActivity;
import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.adapter.FamilyStarsListNewAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.Family;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.cloudapi.result.FamilyStarListResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.fragment.ParentVisibleCallback;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Builds its root view once and reuses it across view recreation, so fields set in onCreateView
 * outlive a single view lifecycle and are null until the first onCreateView.
 */
@SuppressWarnings("unchecked")
public class FamilyStarFragment extends BaseFragment implements OnDataChangeObserver, RefreshDelayWithoutData, Updatable, View.OnClickListener, OnSlidingUpListener, SwipeRefreshLayout.OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener, ParentVisibleCallback {
    private static final String TAG = FamilyStarFragment.class.getSimpleName();
    private UltimateRecyclerView mUltimateRecyclerView;
    private FamilyStarsListNewAdapter mAdapter;
    private LinearLayout mNodataView;
    /**
     * Set from each successful response and cleared by onRefresh; while it is true, load-more
     * stays switched off.
     */
    private boolean mIsAllDataLoaded = false;
    private View mRootView;
    private View mHeaderView;
    private ImageView mFamilyCover;
    private TextView mFamilyTag;
    private TextView mFamilyName;
    private TextView mFamilyTotal;
    private TextView mFamilyStarTitle;

    /**
     * The header is inflated without a parent and starts GONE, so no empty card shows before the
     * first result. setListResult makes it visible, and its two clickable views are routed to
     * onClick.
     */
    private void addHeaderView(LayoutInflater flater) {
        mHeaderView = flater.inflate(R.layout.family_star_list_header_view, null);
        mHeaderView.findViewById(R.id.A048b001).setOnClickListener(this);
        mHeaderView.findViewById(R.id.A048b002).setOnClickListener(this);
        mFamilyCover = (ImageView) mHeaderView.findViewById(R.id.family_cover);
        mFamilyTag = (TextView) mHeaderView.findViewById(R.id.family_badge_tag);
        mFamilyName = (TextView) mHeaderView.findViewById(R.id.family_badge_name);
        mFamilyTotal = (TextView) mHeaderView.findViewById(R.id.id_family_num);
        mFamilyStarTitle = (TextView) mHeaderView.findViewById(R.id.id_family_start_title);
        mUltimateRecyclerView.setNormalHeader(mHeaderView);
        mHeaderView.setVisibility(View.GONE);
    }

    /**
     * Cover, badge style and badge name come from the cached MY_FAMILY object, not from the
     * star-list response. If nothing is cached, these views keep what they showed before, and the
     * name passed in is not applied either.
     */
    private void initHeaderView(String familyName) {
        FamilyInfoResult family = (FamilyInfoResult) Cache.getCachedObject(ObjectCacheID.MY_FAMILY.name());
        if (family != null && family != null) {
            ImageUtils.loadImage(mFamilyCover, family.getData().getFamilyPic(),
                    DisplayUtils.dpToPx(72),
                    DisplayUtils.dpToPx(72),
                    R.drawable.default_star_img);

            mFamilyName.setText(familyName);
            // A weekSupport value of 1 picks the highlighted badge background and text colour; any
            // other value gets the default pair.
            mFamilyTag.setBackgroundResource(family.getData().getWeekSupport() == 1 ? R.drawable.family_week_support_badage_bg : R.drawable.family_badge_bg);
            mFamilyTag.setTextColor(Color.parseColor(family.getData().getWeekSupport() == 1 ? "#FFC107" : "#46505E"));
            mFamilyTag.setText(family.getData().getBadgeName());
        }
    }

    public static Fragment newInstance() {
        return new FamilyStarFragment();
    }

    /**
     * Skips the call entirely while a pull-to-refresh is running. Callers such as loadMore and
     * onRefresh also check this, so two requests are not merged into the adapter at once.
     */
    private void requestStarList(final boolean isRefresh) {
        LogUtils.debug(TAG, "requestStarList");

        if (mUltimateRecyclerView.isRefreshing()) {
            return;
        }

        mUltimateRecyclerView.setLoadingData(true);

        final UserInfoResult userInfoResult = UserUtils.getUserInfoResult();

        // Without user info or a family there is nothing to request, so the list is cleared and
        // only the no-data view stays visible.
        if (userInfoResult != null && userInfoResult.getData().getFamily() != null) {
            final Family family = userInfoResult.getData().getFamily();
            final long familyId = family.getFamilyId();

            initHeaderView(family.getFamilyName());

            // The page size 20 must match the size passed to FamilyAPI.listFamilyStars and stored by setSize,
            // since the next page is derived from the adapter's result with it. Passing null on
            // refresh restarts the page count.
            final int page = ResultUtils.getNextPage(
                    isRefresh ? null : mAdapter.getResult(),
                    20);

            mUltimateRecyclerView.startLoading();

            // Both callbacks dismiss the progress dialog that setUserVisibleHint may have shown,
            // and both stop the refresh spinner.
            FamilyAPI.listFamilyStars(familyId, page, 20).execute(new RequestCallback<FamilyStarListResult>() {
                @Override
                public void onRequestFailure(FamilyStarListResult result) {

                    LogUtils.debug(TAG, "onRequestFailure");
                    PromptUtils.dismissProgressDialog();
                    mNodataView.setVisibility(View.GONE);
                    mUltimateRecyclerView.stopRefresh();

                    // On failure the adapter's current result is set again with start position 0,
                    // which keeps the header visible and rewrites its totals. Error codes are only
                    // surfaced to the user while the fragment is visible.
                    if (isVisible()) {
                        setListResult((FamilyStarListResult) mAdapter.getResult(), 0);
                        AppUtils.handleErrorCode(result.getCode());
                    }
                }

                @Override
                public void onRequestSuccess(FamilyStarListResult result) {

                    LogUtils.debug(TAG, "onRequestSuccess");
                    mNodataView.setVisibility(View.GONE);
                    mUltimateRecyclerView.setVisibility(View.VISIBLE);
                    // Page and size are stored on the result so the next ResultUtils.getNextPage call can
                    // derive the following page from it.
                    result.setPage(page);
                    result.setSize(20);

                    // When the server reports the last page, both the adapter footer and the
                    // recycler view's load-more trigger are switched off. An onRefresh clears the
                    // flag again.
                    mIsAllDataLoaded = result.isAllDataLoaded();
                    mAdapter.enableLoadMore(!mIsAllDataLoaded);
                    if (mIsAllDataLoaded) {
                        mUltimateRecyclerView.disableLoadMore();
                    }

                    // On refresh the old result is dropped, so the new page replaces the list;
                    // otherwise the new page is merged after the rows already loaded.
                    FamilyStarListResult tempResult = (FamilyStarListResult) mAdapter.getResult();
                    FamilyStarListResult newResult = ResultUtils.merge(
                            isRefresh ? null : tempResult,
                            result);

                    // The start position only decides whether setListResult rewrites the header
                    // totals. A refresh passes 0 and rewrites them, while a loaded page of, for
                    // example, 20 rows passes 20 and leaves them as they are. An empty appended
                    // page passes 0 and rewrites them.
                    int startPosition = 0;
                    if (isRefresh) {
                        setListResult(newResult, startPosition);
                    } else {
                        startPosition = result.getDataList().size();
                        setListResult(newResult, startPosition);
                    }

                    mUltimateRecyclerView.stopRefresh();
                    PromptUtils.dismissProgressDialog();
                }
            });
        } else {
            setListResult(null, 0);
            mNodataView.setVisibility(View.VISIBLE);
            mUltimateRecyclerView.setVisibility(View.GONE);
            PromptUtils.dismissProgressDialog();
        }
    }

    /**
     * A non-empty result with start position 0 updates the member and live counts and shows the
     * list title. A null or empty result keeps the header visible but hides the title with
     * INVISIBLE, which keeps its space. The adapter always receives the result, null included.
     */
    private void setListResult(FamilyStarListResult result, int startPostion) {
        if (result != null && result.getDataList().size() != 0) {
            if (startPostion == 0) {
                mFamilyTotal.setText("成员：" + result.getCount() + "人 | 在线主播：" + result.getLives() + "人");
                mHeaderView.setVisibility(View.VISIBLE);
                mFamilyStarTitle.setVisibility(View.VISIBLE);
            }
        } else {
            mFamilyStarTitle.setVisibility(View.INVISIBLE);
            mHeaderView.setVisibility(View.VISIBLE);
        }

        mAdapter.setResult(result);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        if (!mUltimateRecyclerView.isLoadingMore() && !mUltimateRecyclerView.isRefreshing()) {
            requestStarList(false);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The first header target opens the family details screen, passing the family id, but only
        // when the user has a family. The second header target and the no-data text both open the
        // family screen. The click is tracked for every view after the switch.
        switch (v.getId()) {
            case R.id.A048b001:
                if (UserUtils.getUserInfoResult().getData().getFamily() != null) {
                    final Intent familyDetilsIntent = new Intent(getActivity(), FamilyDetailsActivity.class);
                    familyDetilsIntent.putExtra("family_id", UserUtils.getUserInfoResult().getData().getFamily().getFamilyId());
                    getActivity().startActivity(familyDetilsIntent);
                }
                break;
            case R.id.A048b002:
            case R.id.nodata_click_tv:
                startActivity(new Intent(getActivity(), FamilyActivity.class));
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setAutoTrack();
        // Registered here and removed in onDestroy. onDataChanged only acts on the new-reply key.
        DataChangeNotification.getInstance().addObserver(IssueKey.FAMILY_DETAILS_TYPE_CHANGE, this, ObserverGroup.getFamilyGroup());
        DataChangeNotification.getInstance().addObserver(IssueKey.FAMILY_NEW_COMMENT_REPLY, this, ObserverGroup.getFamilyGroup());
    }

    @Override
    public View onCreateView(final LayoutInflater flater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and reused when the view is recreated. On reuse, it is
        // removed from its old parent so the view can be attached again.
        if (mRootView == null) {
            // The layout is inflated without a parent, so it can be handed back from later
            // onCreateView calls.
            mRootView = flater.inflate(R.layout.fragment_family_star_layout, null);
            mNodataView = (LinearLayout) mRootView.findViewById(R.id.nodata_view);

            mRootView.findViewById(R.id.nodata_click_tv).setOnClickListener(this);

            mUltimateRecyclerView = (UltimateRecyclerView) mRootView.findViewById(R.id.recycler_view);
            mUltimateRecyclerView.setRecylerViewBackgroundColor(Color.parseColor("#f3f6fb"));
            mUltimateRecyclerView.setHasFixedSize(false);

            mAdapter = new FamilyStarsListNewAdapter(getContext());
            // A span count of 1 lays the grid out as a single column.
            mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(flater.getContext(), 1, mAdapter));

            addHeaderView(flater);

            // The footer view is shown while a next page is loading.
            mUltimateRecyclerView.setLoadMoreView(flater.inflate(R.layout.layout_refresh_footer_with_bg, null));
            mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY);
            mUltimateRecyclerView.setAdapter(mAdapter);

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
        if (IssueKey.FAMILY_NEW_COMMENT_REPLY.equals(key)) {
            requestStarList(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandProxyMap) throws NoSuchMethodException {
        CommandMapBuilder.create(this, commandProxyMap)
                .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
                .add(CommandID.LOGOUT, "onLogout");

    }

    /**
     * Only a successful login reloads the list from page one.
     */
    public void onLoginFinish(CommonResult result) {
        if (result.getResultCode() == ResultCode.SUCCESS) {
            requestStarList(true);
        }
    }

    /**
     * Clears the adapter and swaps the list for the no-data view without making a request.
     */
    public void onLogout() {
        setListResult(null, 0);
        mNodataView.setVisibility(View.VISIBLE);
        mUltimateRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onParentVisible(boolean isVisible) {
        if (isVisible) {
            setUserVisibleHint(isVisible);
        }
    }

    @Override
    public void onRefresh() {
        if (!mUltimateRecyclerView.isLoadingMore() && !mUltimateRecyclerView.isRefreshing()) {
            mIsAllDataLoaded = false;
            mUltimateRecyclerView.scrollToPosition(0);
            requestStarList(true);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            SensorsConfig.roomVideoChannelType = SensorsConfig.VideoChannelType.FAMILY.getValue();
            requestStarList(true);
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        if (!isVisible()) {
            return;
        }
        mUltimateRecyclerView.stopRefresh();
        onRefresh();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mNodataView != null && !mNodataView.isShown() && mAdapter != null && mAdapter.getAdapterItemCount() <= 0) {
            if (getUserVisibleHint()) {
                SensorsConfig.roomVideoChannelType = SensorsConfig.VideoChannelType.FAMILY.getValue();
                PromptUtils.showProgressDialog(getActivity(), com.xiaoneng.xnchatui.R.string.doing_loading);
            }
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
        if (isVisible()
                && mAdapter.getResult() == null) {
            onRefresh();
        }
    }
}
