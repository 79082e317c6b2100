/*
 * Shows the signed-in user's received-gift records as a paged list with pull-to-refresh and
 * load-more. ZrcListView calls onRefreshStart or onLoadMoreStart, which request a page of 20
 * records. The callback stores the combined result in mReceiveGiftRecordResult, which is shared
 * state read by the adapter, getPage and the cache save. A refresh replaces the stored result and
 * a load-more combines with it. The all-loaded flag from each response tells the list view whether
 * to offer more.
 */
package com.welnotix.android.activity.user.wealth;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.ReceiveSendGiftRecordResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>收礼记录
 */
@EnableDragToClose()
public class ReceiveGiftRecordActivity extends ActionBarActivity implements
        ZrcListView.OnRefreshStartListener, ZrcListView.OnLoadMoreStartListener, ZrcListView.OnAllDataLoadedProvider {

    /**
     * Page size used for every request and as the divisor in getPage.
     */
    private static final int SIZE = 20;
    private ZrcListView mRefreshView;
    private CostLogAdapter mAdapter;
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Combined result of all pages loaded since the last refresh; null until the first success.
     */
    private ReceiveSendGiftRecordResult mReceiveGiftRecordResult;
    /**
     * Set from the latest response and returned to ZrcListView through isAllDataLoaded.
     */
    private boolean mIsAllLoaded = false;

    /**
     * A null token returns at once: nothing is requested, and neither a complete nor a failed call
     * reaches the list view. Star accounts query getGiftLog and all others query getGiftRecords.
     */
    private void requestReceiveGiftRecordList(final int page, final int size, final boolean refresh) {
        String tokenKey = UserUtils.getTokenKey();

        if (tokenKey == null) {
            return;
        }

        // 主播看自己主播上的记录
        (UserUtils.isStar() ? UserSystemAPI.getGiftLog(tokenKey, page, size)
                : UserSystemAPI.getGiftRecords(tokenKey, page, size))
                .execute(UserUtils.getTokenKey(), new RequestCallback<ReceiveSendGiftRecordResult>() {
            @Override
            public void onRequestSuccess(ReceiveSendGiftRecordResult result) {
                // Stamping the requested page and size onto the result lets getPage derive the
                // next page from the stored result later.
                result.setPage(page);
                result.setSize(size);

                checkIfAllDataLoad(result);

                // Passing null on refresh makes the new page the whole data set; on load-more it
                // is combined with what was already loaded.
                mReceiveGiftRecordResult = ResultUtils.merge(
                        refresh ? null : mReceiveGiftRecordResult, result);

                mAdapter.notifyDataSetChanged();

                // The completion call must match the gesture that started the request, refresh or
                // load-more, so the matching indicator ends.
                if (refresh) {
                    mRefreshView.refreshComplete();
                } else {
                    mRefreshView.loadMoreComplete();
                }
                // The combined result, not only the latest page, is written to the cache.
                Cache.saveReceiveGiftLog(mReceiveGiftRecordResult);

            }

            @Override
            public void onRequestFailure(ReceiveSendGiftRecordResult result) {
                // On failure the stored result is left unchanged, and only the matching indicator
                // reports failure.
                if (refresh) {
                    mRefreshView.refreshFailed();
                } else {
                    mRefreshView.loadMoreFailed();
                }
            }
        });
    }

    private void checkIfAllDataLoad(ReceiveSendGiftRecordResult result) {
        mIsAllLoaded = result.isAllDataLoaded();
    }


    /**
     * With no result yet this gives page 1. Otherwise it is page × size / SIZE + 1, so a result
     * stamped page 1, size 20 gives (1×20)/20+1 = 2.
     */
    private int getPage() {
        int page = 1;
        if (mReceiveGiftRecordResult != null) {
            page = (mReceiveGiftRecordResult.getPage()
                    * mReceiveGiftRecordResult.getSize()) / SIZE + 1;
        }

        return page;
    }

    private void initViews() {
        mRefreshView = (ZrcListView) findViewById(R.id.refresh_load_list_view);
        mRefreshView.setCacheColorHint(Color.TRANSPARENT);
        mRefreshView.setDivider(null);
        mRefreshView.setDividerHeight(0);
        mRefreshView.setFadingEdgeLength(0);
        // The activity itself supplies the all-loaded flag and both the refresh and load-more
        // callbacks.
        mRefreshView.setOnAllDataLoadedProvider(this);

        mRefreshView.setVerticalScrollBarEnabled(false);

        mRefreshView.setOnLoadMoreStartListener(this);

        mRefreshView.getStateHintView().setRequestingHint(
                getResources().getString(R.string.requesting_receive_gift_log));
        mRefreshView.getStateHintView().setNoDataHint(
                getResources().getString(R.string.receive_gift_log_empty));
        mRefreshView.getStateHintView().setRequestFailedHint(
                getResources().getString(R.string.receive_gift_log_fail));
        mRefreshView.setOnRefreshStartListener(this);

        mAdapter = new CostLogAdapter();
        mRefreshView.setAdapter(mAdapter);

        mRefreshView.setHeaderDividersEnabled(false);
        mRefreshView.setFooterDividersEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.refresh_load_list_view);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Runs on every resume, so returning to the screen reloads from page 1 through
        // onRefreshStart.
        mRefreshView.startRefresh();
    }

    private class CostLogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows until the first successful response, so getView never reads a null result.
            return (mReceiveGiftRecordResult != null) ? mReceiveGiftRecordResult.getDataList()
                    .size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.cost_record_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }

            ReceiveSendGiftRecordResult.Data data = mReceiveGiftRecordResult
                    .getDataList().get(position);

            ViewHolder holder = (ViewHolder) convertView.getTag();

            // The coin column is unit price times count, e.g. price 10 and count 3 shows "+30 维C".
            int giftCount = data.getSession().getGiftData().getCount();

            holder.receiverName.setText(data.getSession().getNickName());
            holder.giftInfo.setText(data.getSession().getGiftData().getGiftName() + " x "
                    + StringUtils.formatCount(giftCount));
            holder.time.setText(mSimpleDateFormat.format(new Date(data.getTimeStamp())));
            holder.coins.setText("+" + StringUtils.formatCount(data.getSession().getGiftData().getCoinPrice() * giftCount) + " 维C");

            // The last row hides its divider; other rows re-show it because recycled views may
            // carry the hidden state.
            if (position == getCount() - 1) {
                holder.bottomDivider.setVisibility(View.INVISIBLE);
            } else {
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Caches the row's views once per inflated row and is stored in the view tag for reuse.
     */
    private class ViewHolder {
        private TextView receiverName;
        private TextView giftInfo;
        private TextView time;
        private TextView coins;
        private View bottomDivider;

        public ViewHolder(View convertView) {
            receiverName = (TextView) convertView
                    .findViewById(R.id.txt_cost_log_receiver_name);
            giftInfo = (TextView) convertView.findViewById(R.id.txt_cost_log_gift_info);
            time = (TextView) convertView.findViewById(R.id.txt_cost_log_time);
            coins = (TextView) convertView.findViewById(R.id.txt_cost_log_coins);
            bottomDivider = convertView.findViewById(R.id.id_bottom_divider);
        }
    }

    @Override
    public void onLoadMoreStart() {
        // Requests the page that follows the stored result, with the fixed SIZE.
        requestReceiveGiftRecordList(getPage(), SIZE, false);
    }

    @Override
    public void onRefreshStart() {
        // Always restarts from page 1 and replaces the stored data in the callback.
        requestReceiveGiftRecordList(1, SIZE, true);
    }

    @Override
    public boolean isAllDataLoaded() {
        return mIsAllLoaded;
    }
}
