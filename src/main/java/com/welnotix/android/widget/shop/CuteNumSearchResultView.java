/*
 * Looks up one cute number through ShopAPI and shows either the number with its price and a buy
 * button, or one failure message. The outcome of search picks which show method runs. After any of
 * them, or hideResult, at most one of the result layout and the failure text is visible. The buy
 * button opens a confirm dialog that sends the buy request for a logged-in user, with no balance
 * check beforehand.
 */
package com.welnotix.android.widget.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.ShopAPI;
import com.welnotix.android.cloudapi.data.CuteNum;
import com.welnotix.android.cloudapi.result.CuteNumListResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * Description: widget for cute num search result
 */
public class CuteNumSearchResultView extends FrameLayout {
    /**
     * Parent of numText and priceText; buyButton and failText are looked up in the whole inflated
     * tree instead.
     */
    private ViewGroup resultLayout;
    private TextView numText;
    private TextView priceText;
    private RoundTextView buyButton;
    private TextView failText;

    public CuteNumSearchResultView(Context context) {
        super(context);
        initView(context);
    }

    public CuteNumSearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(Context context) {
        setBackgroundColor(context.getResources().getColor(com.xiaoneng.xnchatui.R.color.dialog_transparent));
        // With this as root, inflate attaches the layout to this FrameLayout and returns the root,
        // so container is this view.
        View container = inflate(context, R.layout.cute_num_search_result, this);
        resultLayout = (ViewGroup) container.findViewById(R.id.layout_search_cute_num_item);
        numText = (TextView) resultLayout.findViewById(R.id.txt_cute_num_item_num);
        priceText = (TextView) resultLayout.findViewById(R.id.txt_cute_num_item_price);
        buyButton = (RoundTextView) container.findViewById(R.id.btn_cute_num_item_buy);
        // The result stays hidden until a search succeeds with a buyable number.
        resultLayout.setVisibility(INVISIBLE);
        failText = (TextView) container.findViewById(R.id.txt_search_cute_num_fail);
    }

    private void showNotBornPrompt() {
        resultLayout.setVisibility(INVISIBLE);
        failText.setVisibility(VISIBLE);
        failText.setText("此靓号还未出生，请耐心等待(^o^)/~");
    }

    private void showRequestFailed() {
        resultLayout.setVisibility(INVISIBLE);
        failText.setVisibility(VISIBLE);
        failText.setText("请求失败了，请重试！");
    }

    private void showNotForSale() {
        resultLayout.setVisibility(INVISIBLE);
        failText.setVisibility(VISIBLE);
        failText.setText("此靓号是非卖品！");
    }

    private void showSoldOut() {
        resultLayout.setVisibility(INVISIBLE);
        failText.setVisibility(VISIBLE);
        failText.setText("亲，您来晚了一步，此靓号已被别人买走了！");
    }

    /**
     * On failure the generic toast appears only when handleErrorCode returns false, and on success
     * a REQUEST_USER_INFO command runs; unlike the list view there is no recharge redirect and no
     * Umeng event.
     */
    private void showBuyConfirm(final CuteNum cuteNum) {
        final StandardDialog dialog = new StandardDialog(getContext());
        dialog.setContentText("确定花" + cuteNum.getFormatPrice() + "柠檬购买靓号" + cuteNum.getId() + "吗？");
        dialog.setPositiveButtonClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (UserUtils.isLoggedIn()) {
                    ShopAPI.buyCuteNum(UserUtils.getTokenKey(), cuteNum.getId()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                        @Override
                        public void onRequestFailure(BaseResult result) {
                            if (!AppUtils.handleErrorCode(result.getCode())) {
                                PromptUtils.showToast("购买失败！请重试！");
                            }
                        }

                        @Override
                        public void onRequestSuccess(BaseResult result) {
                            PromptUtils.showToast("恭喜！购买靓号成功！");
                            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
                        }
                    });
                } else {
                    PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.please_login);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
    }

    /**
     * The click listener is replaced on each call, so the button always buys the number from the
     * latest successful search.
     */
    private void setResultSuccess(final CuteNum cuteNum) {
        resultLayout.setVisibility(VISIBLE);
        numText.setText("" + cuteNum.getId());
        priceText.setText(cuteNum.getFormatPrice() + "柠檬");
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                showBuyConfirm(cuteNum);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        failText.setVisibility(INVISIBLE);
    }

    public void hideResult() {
        resultLayout.setVisibility(INVISIBLE);
        failText.setVisibility(INVISIBLE);
    }

    /**
     * The request is asynchronous; the view changes only when the callback runs.
     */
    public void search(String num) {
        ShopAPI.searchCuteNum(num).execute(new RequestCallback<CuteNumListResult>() {
            @Override
            public void onRequestFailure(CuteNumListResult result) {
                // PARAMETER_NOT_VALID shows the not-yet-born message without reaching
                // handleErrorCode; every other failure code goes to handleErrorCode, and then the
                // retry message is shown.
                if (result.getCode() == ResultCode.PARAMETER_NOT_VALID.getCode()) {
                    showNotBornPrompt();
                } else {
                    AppUtils.handleErrorCode(result.getCode());
                    showRequestFailed();
                }
            }

            @Override
            public void onRequestSuccess(CuteNumListResult result) {
                // A null result or an empty list leaves the view as it was; otherwise only the
                // first entry is used.
                if (result != null && result.getDataList().size() > 0) {
                    CuteNum cuteNum = result.getDataList().get(0);
                    // Sale status 3 goes to showSoldOut, 2 to showNotForSale, and any other value
                    // shows the number as buyable.
                    if (cuteNum.getSaleStatus() == 3) {
                        showSoldOut();
                    } else if (cuteNum.getSaleStatus() == 2) {
                        showNotForSale();
                    } else {
                        setResultSuccess(cuteNum);
                    }
                }
            }
        });
    }
}
