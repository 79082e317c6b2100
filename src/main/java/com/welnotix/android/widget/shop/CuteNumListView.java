/*
 * Lists the cute numbers of one CuteNumType fetched from ShopAPI and runs the purchase flow for a
 * tapped row. loadData starts the request and sets the loading, pending and loaded flags that the
 * RefreshState methods report. When the request finishes, the callback stores the result and
 * notifies the anonymous adapter, which builds its rows straight from that result. A row's buy
 * button logs a Sensors event, then checks the balance and either offers recharge or opens a
 * confirm dialog that sends the buy request. The list measures itself at the full height of all
 * its rows.
 */
package com.welnotix.android.widget.shop;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.ShopAPI;
import com.welnotix.android.cloudapi.config.CuteNumType;
import com.welnotix.android.cloudapi.data.CuteNum;
import com.welnotix.android.cloudapi.result.CuteNumListResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.refresh.RefreshState;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;

public class CuteNumListView extends ListView implements RefreshState {

    /**
     * Request state reported through RefreshState: pending starts true and turns false once any
     * request finishes, loaded is true only after a successful one, and loading is true while one
     * runs.
     */
    private boolean loading = false;
    private boolean pending = true;
    private boolean loaded = false;
    /**
     * Last successful response, null until one arrives, which the adapter reads as zero rows; a
     * failed request keeps any earlier result.
     */
    private CuteNumListResult result;
    private CuteNumType type;

    /**
     * init runs before type is assigned and does not read it; the adapter field is already set
     * here, because field initializers run after super(context) and before the rest of the
     * constructor body.
     */
    public CuteNumListView(Context context, CuteNumType type) {
        super(context);
        init(context);
        this.type = type;
    }

    /**
     * Returns true when the balance covers consume; otherwise it shows a prompt whose button opens
     * recharge and returns false, and the caller then skips the confirm dialog.
     */
    private boolean checkBalance(int consume) {
        if (!UserUtils.isBalanceEnough(consume)) {
            showPrompt(getResources().getString(R.string.money_not_enough), R.string.recharge_now, new StandardPromptDialog.OnPositiveButtonClickListener() {
                @Override
                public void onClick() {
                    AppUtils.openRecharge(getContext());
                }
            });
            return false;
        }
        return true;
    }

    private void init(Context context) {
        setDividerHeight(0);
        setAdapter(adapter);
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isPending() {
        return pending;
    }

    @Override
    public boolean isNoMoreData() {
        // Always false, so a RefreshState caller never treats this list as exhausted.
        return false;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    public void loadData() {
        loading = true;
        pending = true;
        // The callback runs later, and both paths clear loading and pending; notifying the adapter
        // makes it re-read getCount, which after a failure still counts any earlier result.
        ShopAPI.requestCuteNumList(type, 5).execute(new RequestCallback<CuteNumListResult>() {
            @Override
            public void onRequestFailure(CuteNumListResult result) {
                loading = false;
                pending = false;
                loaded = false;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestSuccess(CuteNumListResult result) {
                loading = false;
                pending = false;
                loaded = true;
                CuteNumListView.this.result = result;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, since its top two
        // bits hold the mode; with AT_MOST the ListView measures every row and takes their total
        // height, so it can sit inside a scrolling parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public void refresh() {
        // An empty adapter, meaning no result yet or an empty list, triggers a new request;
        // otherwise the rows are only rebound from the stored result.
        if (adapter.getCount() == 0) {
            loadData();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
        public TextView numText;
        public TextView priceText;
        public View divider;
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return result != null ? result.getDataList().size() : 0;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.cute_num_list_item, null);
                holder.numText = (TextView) convertView.findViewById(R.id.txt_cute_num_item_num);
                holder.priceText = (TextView) convertView.findViewById(R.id.txt_cute_num_item_price);
                holder.divider = convertView.findViewById(R.id.id_cute_num_divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The buy listener below is set again on every bind, because a recycled row must
            // capture this position and item rather than the ones it was first built for.
            final CuteNum cuteNum = result.getDataList().get(position);
            holder.numText.setText("" + cuteNum.getId());
            holder.priceText.setText(cuteNum.getFormatPrice() + "柠檬");
            convertView.findViewById(R.id.btn_cute_num_item_buy).setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The event code is "A059", then t01, t02 or t03 for FOUR, FIVE or SIX
                    // (nothing for other types), then "l" and the position formatted with the
                    // pattern "000"; a FIVE row thus gives "A059t02l" plus its formatted position.
                    String sensorCode = "A059";
                    if (CuteNumListView.this.type == CuteNumType.FOUR) {
                        sensorCode += "t01";
                    } else if (CuteNumListView.this.type == CuteNumType.FIVE) {
                        sensorCode += "t02";
                    } else if (CuteNumListView.this.type == CuteNumType.SIX) {
                        sensorCode += "t03";
                    }
                    sensorCode += "l" + StringUtils.formatNumber("000", position);
                    SensorsAutoTrackUtils.getInstance().trackEvent(v, sensorCode, cuteNum.getId());

                    if (checkBalance(cuteNum.getPrice())) {
                        showBuyConfirm(cuteNum);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // Both branches set visibility, because a recycled row may come from the last position
            // with its divider gone.
            if (position == result.getDataList().size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    };

    private void showBuyConfirm(final CuteNum cuteNum) {
        // The Umeng event is logged as soon as the dialog is built, before the user confirms.
        MobclickAgent.onEvent(getContext(), "靓号中心_购买_操作成功");
        final StandardDialog dialog = new StandardDialog(getContext());
        // The text is "确定花 ", price, " 柠檬购买靓号 ", id, " 吗？"; both span offsets below depend on
        // these fixed prefix and suffix lengths, so rewording the text means recomputing them.
        String content = "确定花 " + cuteNum.getFormatPrice() + " 柠檬购买靓号 " + cuteNum.getId() + " 吗？";
        // The first span runs from index 3, the space before the price, to 4 plus the price
        // length; for price "100" it is [3, 7) and covers " 100".
        SpannableString text = new SpannableString(content);
        // highlight the price and the number
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff8800")), 3, 4 + String.valueOf(cuteNum.getFormatPrice()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The suffix " 吗？" is three characters, so the id starts at the length minus its own
        // length minus 3, and the end at length minus 2 also takes the space after it; for id
        // "88888" in a 30-character string the span is [22, 28).
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff8800")), content.length() - String.valueOf(cuteNum.getId()).length() - 3, content.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialog.setContentText(text);
        dialog.setPositiveButtonClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (UserUtils.isLoggedIn()) {
                    ShopAPI.buyCuteNum(UserUtils.getTokenKey(), cuteNum.getId()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                        @Override
                        public void onRequestFailure(BaseResult result) {
                            // On the not-enough-money code the recharge screen opens, and the code
                            // still goes to handleErrorCode; the generic toast appears only when
                            // handleErrorCode returns false.
                            if (result.getCode() == ResultCode.NOT_ENOUGH_MONEY.getCode()) {
                                AppUtils.openRecharge(getContext());
                            }
                            if (!AppUtils.handleErrorCode(result.getCode())) {
                                PromptUtils.showToast("购买失败！请重试！");
                            }
                            MobclickAgent.onEvent(getContext(), "靓号中心_购买失败");
                        }

                        @Override
                        public void onRequestSuccess(BaseResult result) {
                            PromptUtils.showToast("恭喜！购买靓号成功！");
                            // After a successful purchase a REQUEST_USER_INFO command is run
                            // through CommandCenter, alongside the toast and the Umeng event.
                            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
                            MobclickAgent.onEvent(getContext(), "靓号中心_购买成功");
                        }
                    });
                } else {
                    // A user who is not logged in only gets a toast, and no request is sent.
                    PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.please_login);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
    }


    /**
     * The dialog's confirm button is labelled with the string resId and runs listener, and a tap
     * outside cancels the dialog.
     */
    private void showPrompt(CharSequence tipContent, int resId, StandardPromptDialog.OnPositiveButtonClickListener listener) {
        StandardPromptDialog buyingDialog = new StandardPromptDialog(getContext(), listener);
        buyingDialog.setSureButtonVisible(true);
        buyingDialog.setCanceledOnTouchOutside(true);

        buyingDialog.setBuyingPromptText(tipContent);
        buyingDialog.setSureButtonText(this.getResources().getString(resId));
        buyingDialog.show();
    }
}
