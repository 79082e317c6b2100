/*
 * Shows the signed-in user's groups in a refreshable list, with an empty-state panel when there
 * are none. View creation, pull-to-refresh, resume while user-visible, login success while
 * visible, logout, update calls and delayed refreshes while visible all call requestLoveGroups.
 * Its callbacks replace mStarsList, pass it to the adapter and then call updateEmptyStatus.
 * onCreateView builds the list, adapter and empty view, so requests and callbacks rely on it
 * having run first. Clicks are routed by view id: the empty-state button enters a live room, and
 * the header tip opens a help page whose URL onCreate reads from cached properties.
 */
package com.welnotix.android.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.adapter.MyLoveGroupAdapter;
import com.welnotix.android.cloudapi.LoveGroupApi;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.result.LoveGroupListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.fragment.ParentVisibleCallback;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.utils.LiveUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 真爱团
 */
public class LoveGroupFragment extends BaseFragment implements Updatable,
        RefreshDelayWithoutData, View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, OnSlidingUpListener,
        ParentVisibleCallback, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = LoveGroupFragment.class.getSimpleName();
    private View mRootView = null;
    private RelativeLayout mNoDataView = null;
    private UltimateRecyclerView mListView = null;
    private MyLoveGroupAdapter mAdapter;
    /**
     * Each successful response replaces this list instead of merging into it; updateEmptyStatus
     * treats a null list as empty.
     */
    private List<LoveGroupListResult.Data> mStarsList = new ArrayList<LoveGroupListResult.Data>();
    /**
     * Set on the first global-layout callback and never reset afterwards.
     */
    private boolean isMeasured;
    /**
     * Stays null when the cached properties are missing or lack the love_group_help key; the
     * header tip click then does nothing.
     */
    private String mHelpUrl;

    /**
     * The header sits above the list items and holds the tip view, whose clicks reach onClick
     * because this fragment is its listener.
     */
    private void addHeadView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fav_love_group_header_view, null);
        view.findViewById(R.id.love_group_tip).setOnClickListener(this);
        mListView.setNormalHeader(view);
    }

    public static LoveGroupFragment newInstance() {
        return new LoveGroupFragment();
    }

    private void requestLoveGroups() {
        // The token is used both to build the request and to execute it. Each call starts a new
        // request and none is cancelled here, so whichever response arrives last decides what is
        // shown.
        LoveGroupApi.getFansGroupList(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<LoveGroupListResult>() {
            @Override
            public void onRequestFailure(LoveGroupListResult data) {
                // On failure the previous list stays in place and only the empty panel is
                // re-evaluated against it.
                updateEmptyStatus();
            }

            @Override
            public void onRequestSuccess(LoveGroupListResult data) {
                // A null result leaves the old list untouched. A non-null one swaps in its list
                // even when that list is empty, which then shows the empty panel.
                if (data != null) {
                    mStarsList = data.getDataList();
                    mAdapter.setStars(mStarsList);
                    mAdapter.notifyDataSetChanged();
                }
                updateEmptyStatus();
            }
        });
    }

    private void updateEmptyStatus() {
        LogUtils.debug(TAG, "updateEmptyStatus");
        if (mStarsList == null || mStarsList.isEmpty()) {
            // INVISIBLE rather than GONE hides the panel but keeps its space in the layout.
            mNoDataView.setVisibility(View.VISIBLE);
        } else {
            mNoDataView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int viewId = v.getId();
        // Empty-state button: records the click under an event id, stores the channel type in
        // SensorsConfig, then tries to enter one room.
        if (viewId == R.id.nodata_click_tv) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A085b002");
            SensorsConfig.cachedVideoChannelType = SensorsConfig.VideoChannelType.EMPTY_MEET.getValue();
            if (!AppUtils.isCompatibleMode()) {
                // Outside compatible mode the room is picked locally; if none is available,
                // nothing happens and no toast is shown.
                RoomListResult.Data pickData = LiveUtils.pickRandomLiveRoom(0);
                if (pickData != null)
                    ShowUtils.enterRoomFromList(getActivity(), pickData, "关注邂逅");
            } else {
                // In compatible mode one room is fetched from the server and only the first entry
                // of the result is entered; a failure or an empty result shows a toast instead.
                PublicAPI.getDatagrandRooms(UserUtils.getUserId(), 0L, 0, 1, 0).execute(new RequestCallback<RoomListResult>() {
                    @Override
                    public void onRequestFailure(RoomListResult data) {
                        PromptUtils.showToast("暂无推荐");
                    }

                    @Override
                    public void onRequestSuccess(RoomListResult data) {
                        if (data != null && data.getDataList().size() > 0) {
                            RoomListResult.Data roomItemData = data.getDataList().get(0);
                            ShowUtils.enterRoomFromList(getActivity(), roomItemData, "关注邂逅");
                        } else {
                            PromptUtils.showToast("暂无推荐");
                        }
                    }
                });
            }
        } else if (viewId == R.id.love_group_tip) {
            // The help page opens only when a URL was cached and the host activity is not
            // finishing, so a click while it closes is dropped.
            if (mHelpUrl != null && getActivity() != null && !getActivity().isFinishing()) {
                Intent intent = new Intent(getActivity(), BannerActivity.class);
                intent.putExtra("click_url", mHelpUrl);
                intent.putExtra("title", "真爱团说明");
                startActivity(intent);
            }
        }
        // Runs for every click, including ids not handled above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Auto-tracking is switched on before the base class's onCreate runs.
        setAutoTrack();
        super.onCreate(savedInstanceState);
        HashMap<String, String> properties = Cache.getProperties();
        if (properties != null) {
            mHelpUrl = properties.get("love_group_help");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is built once and reused when the view is recreated. On reuse it is
        // removed from its old parent to be attached again, since a view can have only one parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_my_fav_old, null);
            mListView = (UltimateRecyclerView) mRootView
                    .findViewById(R.id.tag_star_list_view);
            mNoDataView = (RelativeLayout) mRootView.findViewById(R.id.nodata_view);
            mNoDataView.findViewById(R.id.nodata_click_tv).setOnClickListener(this);
            ((TextView) mNoDataView.findViewById(R.id.nodata_text)).setText("没有参加过的真爱团");
            addHeadView(inflater);
            mListView.setLayoutManager(new LinearLayoutManager(getContext()));
            mListView.setEnableRefresh(true);
            mListView.setDefaultOnRefreshListener(this);
            mAdapter = new MyLoveGroupAdapter(getActivity());
            mListView.setAdapter(mAdapter);
        } else {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        // A request is sent on every view creation, including when the cached root view is reused.
        requestLoveGroups();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onGlobalLayout() {
        if (!isMeasured) {
            isMeasured = true;
        }
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandsMap)
            throws NoSuchMethodException {
        // Commands are bound to public methods by name and resolved into Method objects, so
        // renaming onLoginFinish or onLogout means changing these strings too.
        CommandMapBuilder
                .create(this, commandsMap)
                .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
                .add(CommandID.LOGOUT, "onLogout");
    }

    public void onLoginFinish(CommonResult result) {
        LogUtils.debug(TAG, "onLoginFinish");
        // Reloads only after a successful login and while the fragment is visible; otherwise the
        // reload waits for a later trigger such as onResume or update.
        if (result.getResultCode() == ResultCode.SUCCESS && isVisible()) {
            requestLoveGroups();
        }
    }

    public void onLogout() {
        LogUtils.debug(TAG, "onLogout");
        // updateEmptyStatus runs at once against the list still held, before the new request
        // returns; the request callback then evaluates it again.
        requestLoveGroups();
        updateEmptyStatus();
    }

    @Override
    public void onParentVisible(final boolean visible) {
        // Only a visible parent is passed on; when the parent hides, the user-visible hint keeps
        // its current value.
        if (visible) {
            setUserVisibleHint(visible);
        }
    }

    @Override
    public void onRefresh() {
        requestLoveGroups();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on resume only when the fragment is marked visible to the user; otherwise it
        // waits for another trigger.
        if (getUserVisibleHint()) {
            requestLoveGroups();
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        LogUtils.debug(TAG, "refreshDelayWithoutData");
        // Skipped while not visible; unlike onResume, this checks isVisible rather than the
        // user-visible hint.
        if (!isVisible())
            return;
        requestLoveGroups();
    }

    @Override
    public void slidingUp() {
        // Null before onCreateView has run, in which case the call is ignored.
        if (mListView != null) {
            mListView.scrollToPosition(0);
        }
    }

    @Override
    public void update() {
        LogUtils.debug(TAG, "update");
        requestLoveGroups();
    }
}
