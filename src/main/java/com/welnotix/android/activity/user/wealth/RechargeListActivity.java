/*
 * Shows the signed-in user's recharge records, loaded in a single request of up to 50 entries with
 * pull-to-refresh and no load-more. Each refresh asks for records from offset 0. On success it
 * rebuilds mRechargeRecordList, turning each record into a string array of time, channel, coin
 * amount and channel. RechargeAdapter renders those arrays, and a custom empty view replaces the
 * list when there are no records.
 */
package com.welnotix.android.activity.user.wealth;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.adapter.BaseListAdapter;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.RechargeRecordListResult;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.welnotix.android.widget.common.refresh.hint.GoRechargeEmptyView;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@EnableDragToClose()
public class RechargeListActivity extends ActionBarActivity implements
        ZrcListView.OnRefreshStartListener {

    private ZrcListView mRefreshView;

    private RechargeAdapter mAdapter;

    /**
     * Row data as String arrays: index 0 is formatted time, 1 and 3 are the channel, 2 is the coin
     * amount as text; the adapter reads 0, 2 and 3.
     */
    private List<String[]> mRechargeRecordList = new ArrayList<String[]>();

    /**
     * Number of records requested; with no load-more, records past this count are never shown.
     */
    private static final int PAGE_SIZE = 50;

    private void initViews() {

        mRefreshView = (ZrcListView) findViewById(R.id.refresh_load_list_view);
        mRefreshView.setCacheColorHint(Color.TRANSPARENT);
        mRefreshView.setDivider(null);
        mRefreshView.setDividerHeight(0);
        mRefreshView.setFadingEdgeLength(0);
        mRefreshView.setVerticalScrollBarEnabled(false);
        mRefreshView.getStateHintView().setRequestingHint(
                getResources().getString(R.string.loading_recharge_list_info));
        mRefreshView.getStateHintView().setNoDataHint(
                getResources().getString(com.xiaoneng.xnchatui.R.string.recharge_empty));
        mRefreshView.getStateHintView().setRequestFailedHint(
                getResources().getString(R.string.request_my_recharge_info_fail));
        mRefreshView.setOnRefreshStartListener(this);

        mAdapter = new RechargeAdapter();
        mRefreshView.setAdapter(mAdapter);

        mRefreshView.setHeaderDividersEnabled(false);
        mRefreshView.setFooterDividersEnabled(false);
        // The no-data view is a custom view shown instead of a plain hint when the list is empty.
        mRefreshView.getStateHintView().setNoDataView(new GoRechargeEmptyView(this));

        // Triggers the first load half a second after setup, once the adapter is attached.
        mRefreshView.startRefreshDelayed(500L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_load_list_view);

        initViews();
    }

    /**
     * Without an access token nothing is requested and the refresh indicator gets no completion
     * call.
     */
    private void requestRechargeRecordList(final int departure, final int num) {
        if (UserUtils.hasAccessToken()) {
            UserSystemAPI.getRechargeRecords(UserUtils.getTokenKey(), departure, num)
                    .execute(UserUtils.getTokenKey(), new RequestCallback<RechargeRecordListResult>() {
                        @Override
                        public void onRequestFailure(RechargeRecordListResult result) {
                            mRefreshView.refreshFailed();
                        }

                        @Override
                        public void onRequestSuccess(RechargeRecordListResult result) {
                            // A response that is not successful leaves the old rows in place, yet
                            // refreshComplete below still ends the indicator.
                            if (result.isSuccess()) {
                                List<RechargeRecordListResult.Data> rechargeRecordList = result
                                        .getDataList();
                                // Clearing first makes each refresh replace the rows rather than
                                // append duplicates.
                                mRechargeRecordList.clear();
                                for (RechargeRecordListResult.Data data : rechargeRecordList) {
                                    if (data.getTimestamp() != null) {
                                        // The timestamp must be a decimal millisecond string; it
                                        // is overwritten on the record with "yyyy-MM-dd HH:mm"
                                        // text, and non-numeric text makes parseLong throw.
                                        data.setTimestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm")
                                                .format(new Date(Long.parseLong(data.getTimestamp()))));
                                    }
                                    data.setVia(data.getVia());
                                    // Null time or channel becomes an empty string so the adapter
                                    // never sets null text.
                                    mRechargeRecordList.add(new String[]{
                                                    data.getTimestamp() == null ? "" : data.getTimestamp(),
                                                    data.getVia() == null ? "" : data.getVia(),
                                                    String.valueOf(data.getCoin()),
                                                    data.getVia() == null ? "" : data.getVia()
                                            }
                                    );
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                            mRefreshView.refreshComplete();
                        }
                    });
        }
    }

    private class RechargeAdapter extends BaseListAdapter {

        @Override
        public int getCount() {
            return (mRechargeRecordList != null) ? mRechargeRecordList
                    .size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.layout_recharge_list_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.time.setText((mRechargeRecordList.get(position))[0]);
            int coins = 0;
            try {
                // Any parse failure leaves coins at 0, so the raw text is shown unformatted.
                coins = Integer.parseInt(mRechargeRecordList.get(position)[2]);
            } catch (Exception e) {

            }

            // A zero or unparseable amount shows the stored text as is, e.g. "0"; otherwise it is
            // formatted, e.g. "1500" is formatted from 1500.
            holder.starCoin.setText("+" + RechargeListActivity.this.getString(R.string.star_coin_count,
                    coins == 0 ? mRechargeRecordList.get(position)[2] : StringUtils.formatCount(coins)));

            holder.type.setText(mRechargeRecordList.get(position)[3]);

            if (position == getCount() - 1) {
                // findViewById returns null when the row layout has no divider id, so each
                // visibility change is guarded.
                if (holder.bottomDivider != null) {
                    holder.bottomDivider.setVisibility(View.INVISIBLE);
                }
            } else {
                if (holder.bottomDivider != null) {
                    holder.bottomDivider.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }
    }

    private class ViewHolder {
        private TextView time;
        private TextView starCoin;
        private TextView type;
        private View bottomDivider;

        public ViewHolder(View convertView) {
            time = (TextView) convertView.findViewById(R.id.recharge_time);
            starCoin = (TextView) convertView
                    .findViewById(R.id.recharge_star_coin);
            type = (TextView) convertView.findViewById(R.id.recharge_type);
            bottomDivider = convertView.findViewById(R.id.id_bottom_divider);
        }
    }

    @Override
    public void onRefreshStart() {
        // Always asks for the first PAGE_SIZE records starting at offset 0.
        requestRechargeRecordList(0, PAGE_SIZE);
    }
}
