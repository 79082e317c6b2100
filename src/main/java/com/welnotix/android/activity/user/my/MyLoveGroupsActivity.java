/*
 * Shows the signed-in user's fan groups in a pull-to-refresh list, and opens a group's room when a
 * row is tapped. onCreate builds the screen, shows the spinner and starts the first fetch; each
 * pull calls the same request. Both callbacks stop the spinner and update the no-data view. Only a
 * successful response replaces mListResult, and the anonymous adapter renders that list into each
 * row.
 */
package com.welnotix.android.activity.user.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.cloudapi.LoveGroupApi;
import com.welnotix.android.cloudapi.result.LoveGroupListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PermissionUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.text.DecimalFormat;
import java.util.HashMap;

@EnableDragToClose
public class MyLoveGroupsActivity extends ActionBarActivity
        implements View.OnClickListener, PullRefreshLayout.OnRefreshListener {

    /**
     * Stays null until the first successful response; a failed refresh keeps the previous list on
     * screen.
     */
    private LoveGroupListResult mListResult;
    private PullRefreshLayout mRefreshView;
    private View mNoDataView;
    /**
     * The avatar size in pixels, computed once from 40dp and used as both the width and height
     * when loading each row's image.
     */
    private final int mImageSize = DisplayUtils.dpToPx(40);
    /**
     * Read from the cached config map in onCreate; while it is null, the help action in the title
     * bar does nothing.
     */
    private String mHelpUrl;

    private BaseAdapter mAdapter = new SimpleBaseAdapter() {
        @Override
        public int getCount() {
            // Returns zero before any data arrives, so the list stays empty until onRequestSuccess
            // sets mListResult.
            return mListResult != null ? mListResult.getDataList().size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated with a null parent; new views are made only when the list has no
                // recycled row to reuse.
                convertView = LayoutInflater.from(MyLoveGroupsActivity.this).inflate(R.layout.layout_my_love_group_item, null);
                holder = new ViewHolder();
                holder.headImage = (RoundImageView) convertView.findViewById(R.id.id_star_head);
                holder.groupName = (TextView) convertView.findViewById(R.id.id_group_name);
                holder.starName = (TextView) convertView.findViewById(R.id.id_star_name);
                holder.groupLevel = (TextView) convertView.findViewById(R.id.id_group_level);
                holder.levelIncrease = (TextView) convertView.findViewById(R.id.id_level_increased);
                holder.levelBadge = (TextView) convertView.findViewById(R.id.id_level_brand);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The click listener is set again on every bind, so a recycled row always opens the
            // group currently shown in it.
            if (mListResult != null) {
                final LoveGroupListResult.Data data = mListResult.getDataList().get(position);
                ImageUtils.loadImage(holder.headImage, data.getPic(), mImageSize, mImageSize, R.drawable.default_user_bg);
                holder.groupName.setText(data.getGroupName());
                holder.starName.setText(data.getNickName());
                showGroupLevel(holder.groupLevel, data);
                showDayIncrease(holder.levelIncrease, data);
                LevelSpanUtils.setGroupLevel(MyLoveGroupsActivity.this, holder.levelBadge, data.getLevel(), DisplayUtils.dpToPx(14), 8, data.getGroupName());

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Tapping a row is blocked while the user is live or in a co-host session.
                        // Each exit path still calls trackViewOnClick, so the tap is tracked
                        // whether or not the room opens.
                        if (LiveCommonData.isSelfLive()) {
                            PromptUtils.showToast("当前正在开播");
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        } else if (LiveCommonData.isLianMai()) {
                            PromptUtils.showToast("当前正在连麦，不能进行此操作");
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // Builds a room entry from this group's id and avatar and the star's
                        // nickname; the other fields are filled with zero, empty or null values.
                        StarRoomInfo info = new StarRoomInfo(true, data.getGroupId(), data.getGroupId(), data.getPic(), "", data.getNickName(),
                                0, 0, "", 0, 0, 0L, 0, 0, null);
                        ShowUtils.enterRoom(MyLoveGroupsActivity.this, info);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

            return convertView;
        }

        // Renders "label + today's gain / daily cap" and colours only the gain. For example, a
        // gain of 12.34 and a cap of 100.0 give "今日增长：12.3/100", and the span covers indices 5 to
        // 9 ("12.3").
        private void showDayIncrease(TextView levelIncrease, LoveGroupListResult.Data data) {
            // Uses "#.0", which always prints one decimal but drops a leading zero, so 0.5 prints
            // as ".5".
            DecimalFormat format = new DecimalFormat("#.0");
            String dayIntimate = format.format(data.getDayIntimate());
            String dayIntimateTop = "/" + (int) data.getDayIntimateTop();

            SpannableStringBuilder builder = new SpannableStringBuilder("今日增长：" + dayIntimate + dayIntimateTop);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#7c55f9"));
            // The span starts at 5 because the label before the number is exactly five characters
            // long, including the full-width colon.
            builder.setSpan(span, 5, 5 + dayIntimate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            levelIncrease.setText(builder);
        }

        // Renders "label（intimacy/cap）：LVn" with two coloured spans. For example, intimacy 45.67,
        // cap 200 and level 3 give a ten-character bracket part "（45.7/200）". The #abb3cb span
        // covers indices 4 to 14, the colon at index 14 is left uncoloured, and the purple span
        // covers "LV3" from index 15 to the end.
        private void showGroupLevel(TextView groupLevel, LoveGroupListResult.Data data) {
            DecimalFormat format = new DecimalFormat("#.0");
            // Casting the cap to int drops its fraction, so 200.9 prints as 200.
            String intimate = "（" + format.format(data.getIntimate()) + "/" + (int) data.getIntimateTop() + "）";

            String levelText = "LV" + data.getLevel();
            SpannableStringBuilder builder = new SpannableStringBuilder("铭牌等级" + intimate +"：" + levelText);
            ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.parseColor("#abb3cb"));
            // The offset 4 is the length of the four-character label that starts the text.
            builder.setSpan(whiteSpan, 4, 4 + intimate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan purpleSpan = new ForegroundColorSpan(Color.parseColor("#7c55f9"));
            // The +1 skips the full-width colon, so only the level text is purple.
            builder.setSpan(purpleSpan, 4 + intimate.length() + 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            groupLevel.setText(builder);
        }

        class ViewHolder {
            ImageView headImage;
            TextView groupName;
            TextView starName;
            TextView groupLevel;
            TextView levelIncrease;
            TextView levelBadge;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_love_groups);
        hideActionBar();

        // The help page address comes from the cached config under "love_group_help"; a missing
        // map or key leaves mHelpUrl null.
        HashMap<String, String> url = Cache.readConfigMap();
        if (url != null) {
            mHelpUrl = url.get("love_group_help");
        }

        findViewById(R.id.id_action_back).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.id_title_text);
        titleText.setText(getResources().getString(R.string.my_love_groups));

        TextView actionView = (TextView) findViewById(R.id.id_action_view);
        actionView.setText("真爱团说明");
        actionView.setOnClickListener(this);
        actionView.setVisibility(View.VISIBLE);

        mRefreshView = (PullRefreshLayout) findViewById(R.id.my_groups_refresh_view);
        ListView listView = (ListView) findViewById(R.id.my_groups_list_view);
        // The no-data view is looked up with an id from another package's R class.
        mNoDataView = findViewById(com.xiaoneng.xnchatui.R.id.tv_hint_view_no_data);

        mRefreshView.setOnRefreshListener(this);
        // Empty header and footer views are added before setAdapter, because older platform
        // versions require headers to be added before the adapter is set.
        listView.addHeaderView(new View(this));
        listView.addFooterView(new View(this));
        listView.setAdapter(mAdapter);

        // The spinner is turned on by hand because calling requestLoveGroups directly does not
        // trigger onRefresh; both callbacks turn it off.
        mRefreshView.setRefreshing(true);
        requestLoveGroups();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_action_view:
                // The help screen opens only when a help URL was found in the config, and it
                // receives that URL and the title as extras.
                if (mHelpUrl != null) {
                    Intent intent = new Intent(this, BannerActivity.class);
                    intent.putExtra("click_url", mHelpUrl);
                    intent.putExtra("title", "真爱团说明");
                    this.startActivity(intent);
                }
                break;
            case R.id.id_action_back:
                finish();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onRefresh() {
        requestLoveGroups();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only request code 1000. If every permission is granted, the telephony info is
        // initialised; otherwise a toast tells the user to allow the permissions in settings.
        if (requestCode == 1000) {
            if (PermissionUtils.isAllGranted(grantResults)) {
                EnvironmentUtils.Network.initTelephonyInfo();
            } else {
                PromptUtils.showToast("请到设置中将相关权限设为允许");
            }
        }
    }

    private RequestCallback<LoveGroupListResult> mLoveGroupsCallback = new RequestCallback<LoveGroupListResult>() {
        @Override
        public void onRequestFailure(LoveGroupListResult loveGroupListResult) {
            // A failure leaves mListResult unchanged, so the no-data view appears only if nothing
            // has loaded yet or the last result was empty.
            mRefreshView.setRefreshing(false);
            updateEmptyView();
        }

        @Override
        public void onRequestSuccess(LoveGroupListResult loveGroupListResult) {
            mRefreshView.setRefreshing(false);
            // The whole list is replaced, not appended to, so each refresh shows exactly the
            // latest server response.
            mListResult = loveGroupListResult;
            mAdapter.notifyDataSetChanged();
            updateEmptyView();
        }
    };

    private void requestLoveGroups() {
        // The same token is read twice, once for building the request and once for execute.
        LoveGroupApi.getFansGroupList(UserUtils.getTokenKey())
                .execute(UserUtils.getTokenKey(), mLoveGroupsCallback);
    }

    private void updateEmptyView() {
        // The no-data view is shown when there is no result yet or the result has no entries, and
        // hidden otherwise.
        if (mListResult != null && !mListResult.getDataList().isEmpty()) {
            mNoDataView.setVisibility(View.GONE);
        } else {
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }
}
