/*
 * Shows the signed-in user's privileges as a one-column refreshing list, under a header with the
 * user's avatar and name and three shortcut entries. onCreate sets up the list and starts a
 * refresh. The refresh listener fetches the privileges, sorts them and passes them to
 * MyPrerogativeAdapter. Each return to the screen starts another refresh unless one is already
 * running. The header shortcuts open the level screen, this user's badge screen and
 * MyLoveGroupsActivity.
 */
package com.welnotix.android.activity.user.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnotix.android.activity.LevelActivity;
import com.welnotix.android.activity.UserBadgeActivity;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.adapter.MyPrerogativeAdapter;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.MyPrerogativeResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.Collections;
import java.util.Comparator;

@EnableDragToClose
public class MyPrerogativeActivity extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private UltimateRecyclerView mUltimateRecyclerView;
    private MyPrerogativeAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!UserUtils.checkLogin()) {
            finish();
        }
        setContentView(R.layout.refresh_recycler_view);
        mUltimateRecyclerView = (UltimateRecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new MyPrerogativeAdapter(this);
        mUltimateRecyclerView.setHasFixedSize(false);
        // A grid layout with a span count of 1 gives a single-column list; it also takes the
        // adapter as an argument.
        mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(this, 1, mAdapter));
        addHeaderView();
        // The empty view is set after the header is added and before the adapter is attached.
        mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY,
                UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY);
        mUltimateRecyclerView.setLoadMoreView(View.inflate(this, R.layout.layout_refresh_footer, null));
        mUltimateRecyclerView.setAdapter(mAdapter);
        mUltimateRecyclerView.setDefaultOnRefreshListener(this);
        // This first refresh goes through the default refresh listener, which calls onRefresh and
        // then requestList.
        mUltimateRecyclerView.startRefresh();
    }

    @Override
    public void onRefresh() {
        requestList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guard stops a second request from overlapping one that is still running, such as the
        // one started in onCreate.
        if (!mUltimateRecyclerView.isRefreshing()) {
            mUltimateRecyclerView.startRefresh();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The three ids are the header shortcuts registered in addHeaderView; any other view is
        // only tracked.
        if (v.getId() == R.id.A057b001) {
            startActivity(new Intent(this, LevelActivity.class));
        } else if (v.getId() == R.id.A057b002) {
            Intent intent = new Intent(this.getBaseContext(), UserBadgeActivity.class);
            intent.putExtra("user_id", UserUtils.getUserId());
            intent.putExtra("is_myself", true);
            // The badge screen gets the current user's id, flagged as the user's own profile, with
            // user_type 2 for a star account and 0 otherwise.
            intent.putExtra("user_type", UserUtils.isStar() ? 2 : 0);
            startActivity(intent);
        } else if (v.getId() == R.id.A057b003) {
            startActivity(new Intent(this, MyLoveGroupsActivity.class));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void addHeaderView() {
        View headerView = View.inflate(this, R.layout.layout_my_prerogative_header_view, null);
        // The avatar and nickname are filled in only when the user is logged in and cached user
        // info exists; otherwise the header keeps its layout defaults.
        if (UserUtils.isLoggedIn()) {
            if (UserUtils.getUserInfoResult() != null) {
                UserInfoResult result = UserUtils.getUserInfoResult();
                RoundImageView headView = (RoundImageView) headerView.findViewById(R.id.head_view);
                ImageUtils.loadImage(headView, result.getData().getPicUrl(),
                        DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg);
                TextView userName = (TextView) headerView.findViewById(R.id.user_name_txt);
                userName.setText(result.getData().getNickName());
            }
        }

        headerView.findViewById(R.id.A057b001).setOnClickListener(this);
        headerView.findViewById(R.id.A057b002).setOnClickListener(this);
        headerView.findViewById(R.id.A057b003).setOnClickListener(this);
        // The header is built once, in onCreate, so a later change to the profile is not shown
        // until the activity is recreated.
        mUltimateRecyclerView.setNormalHeader(headerView);
    }

    private void requestList() {
        final String token = UserUtils.getTokenKey();
        // No request is made when the token is empty.
        if (!StringUtils.isEmpty(token)) {
            UserSystemAPI.requestMyPrerogatives(token).execute(UserUtils.getTokenKey(), new RequestCallback<MyPrerogativeResult>() {

                @Override
                public void onRequestFailure(MyPrerogativeResult result) {
                    mUltimateRecyclerView.stopRefresh();
                    // A toast about the network error appears only when the result's code is not a
                    // success code.
                    if (!AppUtils.isSuccessCode(result.getCode())) {
                        PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error);
                    }
                }

                @Override
                public void onRequestSuccess(MyPrerogativeResult result) {
                    mUltimateRecyclerView.stopRefresh();
                    // Order by type, then active entries first, then by order
                    Collections.sort(result.getDataList(), new Comparator<MyPrerogativeResult.Data>() {
                        @Override
                        public int compare(MyPrerogativeResult.Data lhs, MyPrerogativeResult.Data rhs) {
                            if (lhs.getType() > rhs.getType()) {
                                return 1;
                            }
                            if (lhs.getType() < rhs.getType()) {
                                return -1;
                            }
                            if (!lhs.isActive() && rhs.isActive()) {
                                return 1;
                            }
                            if (lhs.isActive() && !rhs.isActive()) {
                                return -1;
                            }
                            if (lhs.getOrder() > rhs.getOrder()) {
                                return 1;
                            }
                            if (lhs.getOrder() < rhs.getOrder()) {
                                return -1;
                            }
                            return 0;
                        }
                    });

                    // The adapter receives the whole result after sorting, so a refresh replaces
                    // the previous contents.
                    mAdapter.setData(result);
                }
            });
        }
    }
}
