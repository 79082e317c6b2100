/*
 * Shows the signed-in user's coin balance, bean count, level progress and first awarded badge, and
 * routes taps to recharge, exchange, gift-record and badge screens. Data arrives in two ways.
 * onResume fires command-center requests whose results come back through the command map built in
 * onLoadCommandMap to onUpdateUserInfo, which reads the cached user info. Badges come from a
 * direct API callback instead. The bean count that onUpdateUserInfo keeps in mVitaminCCount gates
 * and sizes the exchange action, and a confirmed exchange calls requestExchange, which asks
 * RequestUtils to refresh user info on success.
 */
package com.welnotix.android.activity.user.wealth;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.activity.SendGiftRecordActivity;
import com.welnotix.android.activity.UserBadgeActivity;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.UserBadgeResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.RequestUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.lang.reflect.Method;
import java.util.Map;

@EnableDragToClose()
public class StarCoinCenterActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Bean count from the last onUpdateUserInfo. It stays 0 until user info arrives, so the
     * exchange button does nothing before then.
     */
    private int mVitaminCCount;
    private TextView mLevelHintView;
    private TextView mVitaminHintView;
    private TextView mBadgeView;
    private ImageView mBadgeImageView;
    private TextView mRemainingSum;
    /**
     * Static, so the flag is shared by the whole process and outlives any instance of this screen.
     * It starts false and changes only through the static setter.
     */
    private static boolean isFirtRechargeNotGetBonous;
    /**
     * Binds the views that onUpdateUserInfo and the badge callback fill later, and routes every
     * tappable element to onClick. It must run after setContentView, or findViewById finds nothing
     * and returns null.
     */
    private void initViews() {
        this.mRemainingSum = (TextView) this.findViewById(R.id.id_coin_remaining_sum);
        this.mLevelHintView = (TextView) this.findViewById(R.id.level_hint);
        this.mVitaminHintView = (TextView) this.findViewById(R.id.vitamin_hint);
        this.mBadgeView = (TextView) this.findViewById(R.id.badge_hint);
        this.mBadgeImageView = (ImageView) this.findViewById(R.id.badge_image_view);
        this.findViewById(R.id.id_recharge_btn).setOnClickListener(this);
        this.findViewById(R.id.exchange_click_layout).setOnClickListener(this);
        this.findViewById(R.id.exchange_btn).setOnClickListener(this);
        this.findViewById(R.id.badge_click_layout).setOnClickListener(this);
        this.findViewById(R.id.recharge_click_layout).setOnClickListener(this);
        this.findViewById(R.id.send_gift_click_layout).setOnClickListener(this);
        this.findViewById(R.id.receive_gift_click_layout).setOnClickListener(this);
    }

    /**
     * Fetches the user's badges only when logged in. When not logged in, nothing is requested and
     * the badge views keep their current content.
     */
    private void requestUserBadge(){
        if (UserUtils.isLoggedIn()) {
            RequestCallback<UserBadgeResult> callback = new RequestCallback<UserBadgeResult>() {
                @Override
                public void onRequestSuccess(UserBadgeResult result) {
                    // Stays false when the result is null or no entry is awarded, which sends
                    // control to the empty-state branch below.
                    boolean flag = false;
                    if(result != null){
                        // List order decides which badge is shown: the loop stops at the first
                        // awarded entry. With entries [not awarded, awarded A, awarded B], only A
                        // appears.
                        for(UserBadgeResult.Data data : result.getDataList()){
                            if(data.ismAward()){
                                mBadgeView.setText(data.getmName());
                                ImageUtils.loadUrlAnimated(mBadgeImageView, data.getmPicUrl(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_badge_img);
                                flag = true;
                                break;
                            }
                        }
                    }
                    if(!flag){
                        mBadgeView.setText(R.string.no_data_text);
                        // Clearing the bitmap removes an image left from an earlier resume when no
                        // awarded badge is found now.
                        mBadgeImageView.setImageBitmap(null);
                    }
                }

                // Failure leaves both badge views as they were.
                @Override
                public void onRequestFailure(UserBadgeResult result) {
                }
            };
            UserSystemAPI.getUserBadges(UserUtils.getUserId()).execute(callback);
        }
    }


    /**
     * Reads the static flag, which is the same value for every caller in the process.
     */
    public static boolean getFirtRechargeNotGetBonous(){
        return isFirtRechargeNotGetBonous;
    }

    public static void setFirtRechargeNotGetBonous(boolean bool){
        isFirtRechargeNotGetBonous = bool;
    }
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Every branch ends at the tracking call below the switch, so taps are reported even when
        // the exchange branch does nothing.
        switch (v.getId()) {
            case R.id.exchange_btn:
                // With no beans there is nothing to exchange, so the tap is ignored apart from
                // tracking.
                if (this.mVitaminCCount > 0) {
                    // Star accounts get an information-only dialog with a single acknowledge
                    // button, and no exchange request is made.
                    if (UserUtils.isStar()) {
                        StandardPromptDialog dialog = new StandardPromptDialog(this, null);
                        dialog.setSureButtonVisible(true);
                        dialog.setCanceledOnTouchOutside(true);
                        String payContent = this.getResources().getString(R.string.exchange_message_for_star);
                        dialog.setBuyingPromptText(payContent);
                        dialog.setSureButtonText(this.getResources().getString(R.string.just_know_about_text));
                        dialog.show();
                    } else {
                        final StandardDialog exchangeDialog = new StandardDialog(this);
                        // The same formatted count is used on both sides of the message, so the
                        // dialog offers a one-to-one exchange, e.g. 120 beans for 120 coins.
                        String beamCount = StringUtils.formatCount(mVitaminCCount);
                        String text1 = String.format("%s%s", beamCount, this.getString(R.string.vitamin_c));
                        String text2 = String.format("%s%s", beamCount, this.getString(R.string.star_money));
                        String content = String.format(this.getResources().getString(R.string.exchange_message_for_user), text1, text2);
                        SpannableString highlightContent = new SpannableString(content);
                        // Each highlight span is found by searching the formatted message for the
                        // inserted phrase; indexOf gives the first match. The span runs from that
                        // index to index plus phrase length, e.g. a phrase of 8 characters found
                        // at 5 is coloured over indices 5 to 12.
                        int startPos = content.indexOf(text1);
                        int endPos = startPos + text1.length();
                        highlightContent.setSpan(new ForegroundColorSpan(
                                        this.getResources().getColor(R.color.red_packet_primary_color)),
                                startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        startPos = content.indexOf(text2);
                        endPos = startPos + text2.length();
                        highlightContent.setSpan(new ForegroundColorSpan(
                                        this.getResources().getColor(R.color.red_packet_primary_color)),
                                startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        exchangeDialog.setContentText(highlightContent);
                        exchangeDialog.setPositiveButtonText(this.getString(R.string.ok));
                        exchangeDialog.setCancelButtonText(this.getString(R.string.cancle_text));
                        exchangeDialog.setPositiveButtonClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                exchangeDialog.dismiss();
                                // mVitaminCCount is read when the button is pressed, not when the
                                // dialog was built. A user-info update that arrives while the
                                // dialog is open therefore changes the amount sent.
                                requestExchange(mVitaminCCount);
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });

                        exchangeDialog.setNegativeButtonClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                exchangeDialog.dismiss();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });

                        exchangeDialog.show();
                    }
                }
                break;

            case R.id.exchange_click_layout:
                startActivity(new Intent(getBaseContext(), ExchangeActivity.class));
                break;

            case R.id.id_recharge_btn:
                AppUtils.openRecharge(this);
                break;

            // Opens the recharge history list; the recharge button above delegates to
            // AppUtils.openRecharge instead.
            case R.id.recharge_click_layout:
                startActivity(new Intent(getBaseContext(), RechargeListActivity.class));
                break;

            case R.id.send_gift_click_layout:
                startActivity(new Intent(getBaseContext(), SendGiftRecordActivity.class));
                break;

            case R.id.receive_gift_click_layout:
                startActivity(new Intent(getBaseContext(), ReceiveGiftRecordActivity.class));
                break;

            case R.id.badge_click_layout:
                Intent intent = new Intent(this.getBaseContext(), UserBadgeActivity.class);
                intent.putExtra("user_id", UserUtils.getUserId());
                intent.putExtra("is_myself", true);
                // user_type is 2 for a star account and 0 otherwise. The current user's id is sent
                // with is_myself set to true.
                intent.putExtra("user_type", UserUtils.isStar() ? 2 : 0);
                startActivity(intent);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_star_coin_center_view);
        initViews();
    }

    @Override
    protected void onLoadCommandMap(final Map<CommandID, Method> methodMap) throws NoSuchMethodException {
        CommandMapBuilder.create(this, methodMap).
                add(CommandID.REQUEST_MY_MOUNT_LIST_SUCCESSED, "onUpdateMyMonutList").
                add(CommandID.REQUEST_MY_MOUNT_LIST_FAILED, "onUpdateMyMonutList").
                add(CommandID.REQUEST_USER_INFO_SUCCESS, "onUpdateUserInfo").
                add(CommandID.REQUEST_USER_INFO_FAIL, "onUpdateUserInfo");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //请求用户信息,更新beanCount和coinCount数量
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
        requestUserBadge();
        //请求装备列表
        if (Cache.getMyMount() == null || Cache.getLongValueById(ObjectCacheID.MY_MOUNT) + 24 * 60 * 60 * 1000 < System.currentTimeMillis()) {
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_MOUNT_LIST));
        }
    }

    /**
     * Called for both success and failure of the user-info command, and it reads Cache.getUserInfo
     * rather than a command payload. When the cached info, its data or its finance part is null,
     * every view and mVitaminCCount stay unchanged.
     */
    public void onUpdateUserInfo() {
        UserInfoResult userInfoResult = Cache.getUserInfo();
        if (userInfoResult != null && userInfoResult.getData() != null && userInfoResult.getData().getFinance() != null) {
            mVitaminCCount = (int) userInfoResult.getData().getFinance().getBeanCount();
            this.mRemainingSum.setText(StringUtils.formatCount(userInfoResult.getData().getFinance().getCoinCount()));
            this.mVitaminHintView.setText(StringUtils.formatCount(mVitaminCCount));
            LevelUtils.LevelInfo levelInfo = LevelUtils.getLevelInfo(userInfoResult.getData().getFinance().getCoinSpendTotal());
            // The hint shows the gap between the next level's amount and the current value. For
            // example, 5000 and 3200 give 1800.
            this.mLevelHintView.setText(String.format(this.getString(R.string.upgrade_level_hint), levelInfo.getNextLevelMoney() - levelInfo.getCurrentValue()));
        }
    }

    /**
     * Submits an exchange of beanCount beans only when an access token exists. Without one,
     * nothing is sent and no toast appears.
     */
    public void requestExchange(final int beanCount) {
        if (UserUtils.hasAccessToken()) {

            RequestCallback<BaseResult> callback = new RequestCallback<BaseResult>() {

                @Override
                public void onRequestFailure(BaseResult result) {
                    // Failure records an analytics event under the same event id as success, told
                    // apart only by its label, then shows a failure toast.
                    MobclickAgent.onEvent(StarCoinCenterActivity.this, "柠檬兑换状态", "操作失败");
                    PromptUtils.showToast(R.string.exchange_faile);
                }

                @Override
                public void onRequestSuccess(BaseResult result) {
                    PromptUtils.showToast(R.string.exchange_success);
                    // After a success, RequestUtils is asked to refresh user info with every flag
                    // false.
                    RequestUtils.refreshUserInfoFlags(StarCoinCenterActivity.this, false, false, false, false, false, false);
                    MobclickAgent.onEvent(StarCoinCenterActivity.this, "柠檬兑换状态", "操作成功");
                }
            };
            // The token key is passed both to build the request and to execute it.
            UserSystemAPI.getExchangeProfit(UserUtils.getTokenKey(), beanCount).execute(UserUtils.getTokenKey(), callback);
        }
    }
}
