/*
 * Shows the logged-in user's membership screen: avatar, nickname, VIP badge with remaining days, a
 * buy button, and a button to claim a VIP experience award. Buying is a chain of dialogs. The buy
 * button opens BuyVipDialog with a fee read from cached properties, showVipBuyDialog opens a
 * VipPromptDialog, and its confirmation reaches buyVip. buyVip checks coins, then VIP status and
 * level, before requestBuyVip calls the server. On success the cached UserInfo is edited locally
 * and updateUI redraws. The claim button's state comes from requestVipExpCount, which runs again
 * after every claim attempt.
 */
package com.welnotix.android.activity.shop;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.ShopAPI;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.VipExpAwradCountResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.dialog.BuyVipDialog;
import com.welnotix.android.widget.dialog.VipPromptDialog;
import com.welnotix.android.widget.shop.VipBuySuccessDialog;
import com.welnotix.android.widget.shop.VipExpSuccessDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

/**
 * 会员中心
 */
@EnableDragToClose
public class MemberCenterActivity extends ActionBarActivity implements View.OnClickListener, BuyVipDialog.CallBack {
    /**
     * 购买普通VIP最低等级要求
     */
    private static final int MIN_BUY_NORMAL_VIP_LEVEL = 0;
    /**
     * Key looked up in the cached properties when the buy button is tapped; its value must be an
     * integer string.
     */
    private static final String VIP_FEE_KEY = "new_vip_price";
    /**
     * The three states accepted by setVipExpAwradButton; any other value leaves the claim button
     * as it was.
     */
    private static final int VIP_EXP_NONE = 0;
    private static final int VIP_EXP_CAN_RECEIVE = 1;
    private static final int VIP_EXP_ALREADY_RECEIVE = 2;

    private int mVipCost;

    private ImageView mUserHeadImage;
    private TextView mUserNameTextView;
    private RoundTextView mBottomBuyButton;
    private RoundTextView mVipExpTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_center);
        // Stores the VIP pay channel in a shared static field before any view is built.
        SensorsConfig.payChannelType = SensorsConfig.PayChannelType.VIP.getValue();
        
        initUI();
    }

    /**
     * Last link of the buy chain: showVipBuyDialog hands this listener to VipPromptDialog, which
     * passes back the fee on confirm.
     */
    private VipPromptDialog.OnConfirmBuyVipListener mListener = new VipPromptDialog.OnConfirmBuyVipListener() {
        @Override
        public void onConfirmBuyVipListener(int vipFee) {
            buyVip(vipFee);
        }

    };

    private void initUI() {
        // When logged out, no view is bound and no click listener is set, so the view fields stay
        // null and onClick is never reached from these buttons.
        if (UserUtils.isLoggedIn()) {
            UserInfo userInfo = UserUtils.getUserInfoResult().getData();
            /**
             * 头像
             */
            mUserHeadImage = (ImageView) this.findViewById(R.id.id_member_center_portrait);
            /**
             * 用户昵称
             */
            mUserNameTextView = (TextView) this.findViewById(R.id.id_member_center_name_tv);
            mUserNameTextView.setText(userInfo.getNickName());
            

            /**
             * VIP按钮
             */
            mBottomBuyButton = (RoundTextView) this.findViewById(R.id.A058b002);
            mBottomBuyButton.setOnClickListener(this);



            /**
             * VIP领取经验按钮
             */
            mVipExpTextView = (RoundTextView) this.findViewById(R.id.A058b001);
            mVipExpTextView.setOnClickListener(this);
            // Starts disabled; for non-VIP users it stays disabled, and for VIP users
            // requestVipExpCount decides the state later.
            mVipExpTextView.setEnabled(false);

            // Loads the avatar at 40dp square, with a default drawable as placeholder.
            ImageUtils.loadUrlAnimated(mUserHeadImage, userInfo.getPicUrl(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg);
            // Must run after both buttons are bound, since updateUI styles them.
            updateUI();
        }

    }

    /**
     * Styles the bottom button by status: 0 is the non-VIP, enabled "open" look, and 1 is the
     * greyed, disabled "opened" look. Any other status leaves colors at 0 and the text empty, but
     * the button stays enabled. A non-empty fee is appended after a space at 80% size. For
     * example, btnText "Open" with fee "30" gives "Open 30", and the span runs from index 4 to 7.
     */
    private void setMemberButtonText(RoundTextView textView, int status, String fee) {
        // Enabled by default so a button that was disabled earlier can be re-enabled; only case 1
        // disables it again.
        textView.setEnabled(true);
        int backgroundColor = 0;
        int pressBgColor = 0;
        int delegateTextColor = 0;
        int textColor = 0;
        String btnText = "";

        switch (status) {
            case 0:
                /*非VIP*/
                textColor = getResColor(com.xiaoneng.xnchatui.R.color.white);
                delegateTextColor = getResColor(com.xiaoneng.xnchatui.R.color.white);
                backgroundColor = getResColor(com.xiaoneng.xnchatui.R.color.color_btn_bg);
                pressBgColor = getResColor(com.xiaoneng.xnchatui.R.color.color_btn_pressed_bg);
                btnText = getString(R.string.member_center_open_vip);
                break;
            case 1:
                /*当前已是VIP*/
                textColor = getResColor(com.xiaoneng.xnchatui.R.color.white);
                delegateTextColor = getResColor(com.xiaoneng.xnchatui.R.color.white);
                backgroundColor = getResColor(R.color.black_color_20);
                pressBgColor = getResColor(R.color.black_color_20);
                btnText = getString(R.string.member_center_opened);
                textView.setEnabled(false);
                break;
        }
        SpannableString spannableString;
        if (StringUtils.isEmpty(fee)) {
            spannableString = new SpannableString(btnText);
        } else {
            spannableString = new SpannableString(btnText + " " + fee);
            // The span starts at btnText.length(), so it covers the separating space as well as
            // the fee.
            spannableString.setSpan(new RelativeSizeSpan(0.8f), btnText.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Background colors go through the delegate, while the text color is set on both the
        // delegate and the view itself.
        textView.getDelegate().setBackgroundColor(backgroundColor);
        textView.getDelegate().setBackgroundPressColor(pressBgColor);
        textView.getDelegate().setTextColor(delegateTextColor);
        textView.setTextColor(textColor);
        textView.setText(spannableString);
    }


    private int getResColor(@ColorRes int color) {
        return getResources().getColor(color);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.A058b002: // VIP
                // A missing or empty value gives a fee of 0; a non-numeric value makes parseInt
                // throw NumberFormatException.
                String vipFee = Cache.getProperties().get(VIP_FEE_KEY);
                int fee = !StringUtils.isEmpty(vipFee) ? Integer.parseInt(vipFee) : 0;
                // The activity is passed as the dialog's context and implements
                // BuyVipDialog.CallBack.
                BuyVipDialog dialog = new BuyVipDialog(this, fee);
                dialog.show();
                break;
            case R.id.A058b001: // VIP领取经验
                requestVipExpAwrad();
                break;

            default:
                break;
        }
        // Runs after the switch, so every click is reported to tracking, including ids that match
        // no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Redraws the badge, status text and both buttons from the cached UserInfo. It is called at
     * startup and after a purchase, when the cache has been edited locally.
     */
    private void updateUI() {
        if (UserUtils.isLoggedIn()) {
            UserInfo userInfo = UserUtils.getUserInfoResult().getData();
            /***
             * 更新VIP标识和宝座
             */
            ImageView vipSymbolImageView = (ImageView) this.findViewById(R.id.id_member_center_vip_img);
            TextView vipStatusTextView = (TextView) this.findViewById(R.id.id_member_center_vip_status_tv);
            // Only VipType.NONE takes the non-VIP path; every other type is shown as VIP.
            if (userInfo.getVipType() == VipType.NONE) {
                /**
                 * 设置底部按钮
                 */
                setMemberButtonText(mBottomBuyButton, 0, null);
                // 未开通VIP
                vipSymbolImageView.setImageResource(R.drawable.img_vip_none_m);
                vipStatusTextView.setText(R.string.member_center_vip_hint);
                setVipExpAwradButton(VIP_EXP_NONE);
            } else {
                /**
                 * 设置底部按钮
                 */
                setMemberButtonText(mBottomBuyButton, 1, null);
                // 已开通VIP
                vipSymbolImageView.setImageResource(R.drawable.vip);
                // Integer division truncates toward zero and the next line adds one. For example,
                // 36 hours left gives 129600000 / 86400000 = 1, then 2 days; exactly 48 hours
                // gives 2 + 1 = 3; 12 hours past expiry truncates to 0 and shows 1.
                long dayCount = (userInfo.getVipExpires() - System.currentTimeMillis())
                        / (24 * 60 * 60 * 1000);
                dayCount += 1; // 将剩余天数向上取整
                vipStatusTextView.setText(getString(R.string.member_center_vip_status, dayCount));
                // Only VIP users ask the server whether an experience award is claimable.
                requestVipExpCount();
            }

        }
    }

    /**
     * Refuses when the user already has any VIP type. Otherwise it requires the level from
     * getUserLevel to reach MIN_BUY_NORMAL_VIP_LEVEL, and shows a prompt dialog when either check
     * fails.
     */
    private void progressVip(VipType vipType) {
        if (vipType != VipType.NONE) {
            showPromptionDialog(R.string.repeat_normal_vip_limit, com.faceunity.R.string.confirm, null);
        } else if (getUserLevel() >= MIN_BUY_NORMAL_VIP_LEVEL) {
            requestBuyVip();
        } else {
            showPromptionDialog(R.string.level_not_enough_to_buy_normal_vip, com.faceunity.R.string.confirm, null);
        }
    }

    /**
     * Derives the level from the total coins spent through LevelUtils and truncates it to int.
     */
    private int getUserLevel() {
        return (int) LevelUtils
                .getLevelInfo(UserUtils.getUserInfoResult().getData().getFinance().getCoinSpendTotal())
                .getLevel();
    }

    /**
     * 检测是否有足够的金币
     * @param costCoinNum 花费金币数
     * @return
     */
    private boolean checkIsEnoughMoney(int costCoinNum) {
        // Compares against the coin balance in the cached UserInfo, not a fresh server value.
        return UserUtils.getUserInfoResult().getData().getFinance().getCoinCount() >= costCoinNum;
    }

    private void showPromptionDialog(int descriptionResId,
                                     int buttonNameResId,
                                     StandardPromptDialog.OnPositiveButtonClickListener listener) {
        // A dialog cannot be shown for a finished activity, so the prompt is silently dropped in
        // that case.
        if (ActivityManager.getInstance().isActivityAlive(this)) {
            StandardPromptDialog dialog = new StandardPromptDialog(this, listener);
            dialog.setSureButtonVisible(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setBuyingPromptText(getResources().getString(descriptionResId));
            dialog.setSureButtonText(getResources().getString(buttonNameResId));
            dialog.show();
        }
    }


    private void requestBuyVip() {
        // Reported to analytics before the request is sent, so it counts attempts rather than
        // confirmed purchases.
        MobclickAgent.onEvent(this, "会员中心_购买_操作成功");
        PromptUtils.showProgressDialog(this, getResources().getString(R.string.buying_vip_services_prompt));
        // The token is passed both to the request builder and to execute.
        ShopAPI.createBuyVipRequest(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                // Triggers a user-info refresh with these flags while the local copy is patched
                // right away, so the screen does not wait for the refresh.
                RequestUtils.refreshUserInfoFlags(MemberCenterActivity.this, true, false, true, false, true, false);
                PromptUtils.dismissProgressDialog();
                // Setting a non-NONE type makes updateUI take the VIP branch and makes progressVip
                // refuse a repeat purchase.
                UserUtils.getUserInfoResult().getData().setVipType(VipType.SUPER_VIP);
                // Passes 30 days, which buySuccess turns into an expiry 30 days from now.
                buySuccess(30);
                MobclickAgent.onEvent(MemberCenterActivity.this, "购买或续费VIP事件统计", UmengConfig.BuyVipStatus.Success_Buy_Normal_Vip.getValue());
                MobclickAgent.onEvent(MemberCenterActivity.this, "会员中心_购买成功");
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                PromptUtils.dismissProgressDialog();
                // Toasts appear only while the activity is alive, and only for a connection
                // failure or a permission-denied code; other failures show nothing. The failure
                // analytics below are sent in every case.
                if (ActivityManager.getInstance().isActivityAlive(MemberCenterActivity.this)) {
                    if (result.isUnableConnectServer()) {
                        PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error);
                    } else if (result.getCode() == ResultCode.PERMISSION_DENIED.getCode()) {
                        PromptUtils.showToast(R.string.permission_denied);

                    }
                }
                MobclickAgent.onEvent(MemberCenterActivity.this, "购买或续费VIP事件统计", UmengConfig.BuyVipStatus.Fail_Buy_Normal_Vip.getValue());
                MobclickAgent.onEvent(MemberCenterActivity.this, "会员中心_购买失败");
            }
        });
    }

    /**
     * Sets the cached expiry and then redraws. For days > 1 the expiry is now + days × 86400000
     * ms, where the trailing L moves the multiplication to long; 30 days is 2,592,000,000 ms,
     * which is past the int maximum. Days of 1 or less store an expiry of 1 ms.
     */
    private void buySuccess(int days) {
        long vipExpires = 1;
        if (days > 1) {
            vipExpires = System.currentTimeMillis() + days * 24 * 60 * 60 * 1000L;
        }
        UserUtils.getUserInfoResult().getData().setVipExpires(vipExpires);

        // updateUI reads the VIP type and expiry that were just changed, so it must run after both
        // are set.
        updateUI();
        VipBuySuccessDialog dialog = new VipBuySuccessDialog(this);
        dialog.show();
    }

    /**
     * Claims the award; success and failure both re-query the count so the button matches the
     * server. On success it also refreshes user info and shows a confirmation dialog.
     */
    private void requestVipExpAwrad() {
        ShopAPI.createClaimExpRequest(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                // Network callbacks can arrive after the activity is closing, so UI work is
                // skipped when it is finishing.
                if (null != MemberCenterActivity.this && !MemberCenterActivity.this.isFinishing()) {
                    RequestUtils.refreshUserInfoFlags(MemberCenterActivity.this, true, false, true, false, true, false);
                    requestVipExpCount();
                    VipExpSuccessDialog dialog = new VipExpSuccessDialog(MemberCenterActivity.this);
                    dialog.show();
                }
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                if (null != MemberCenterActivity.this && !MemberCenterActivity.this.isFinishing()) {
                    requestVipExpCount();
                }
            }
        });
    }

    /**
     * Only VIP_EXP_CAN_RECEIVE enables the button. The none and already-received states share the
     * grey disabled styling and differ only in label text.
     */
    private void setVipExpAwradButton(int status) {
        if (status == VIP_EXP_NONE) {
            mVipExpTextView.getDelegate().setDisabledBackgroundColor(getResColor(R.color.black_color_20));
            mVipExpTextView.setTextColor(getResColor(R.color.black_color_20));
            mVipExpTextView.setText(R.string.member_center_receive_exp);
            mVipExpTextView.setEnabled(false);
        } else if (status == VIP_EXP_CAN_RECEIVE) {
            mVipExpTextView.getDelegate().setDisabledBackgroundColor(getResColor(R.color.color_fav_second_tab_text));
            mVipExpTextView.setTextColor(getResColor(R.color.color_fav_second_tab_text));
            mVipExpTextView.setText(R.string.member_center_receive_exp);
            mVipExpTextView.setEnabled(true);
        } else if (status == VIP_EXP_ALREADY_RECEIVE) {
            mVipExpTextView.getDelegate().setDisabledBackgroundColor(getResColor(R.color.black_color_20));
            mVipExpTextView.setTextColor(getResColor(R.color.black_color_20));
            mVipExpTextView.setText(R.string.member_center_already_receive_exp);
            mVipExpTextView.setEnabled(false);
        }
    }

    /**
     * A count above zero makes the award claimable; zero or a failed request both show the
     * already-received state.
     */
    private void requestVipExpCount() {
        ShopAPI.createExpCountRequest(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<VipExpAwradCountResult>() {
            @Override
            public void onRequestSuccess(VipExpAwradCountResult result) {
                if (null != MemberCenterActivity.this && !MemberCenterActivity.this.isFinishing()) {
                    // Assumes a successful result always carries non-null data.
                    if (result.getData().getCount() > 0) {
                        setVipExpAwradButton(VIP_EXP_CAN_RECEIVE);
                    } else {
                        setVipExpAwradButton(VIP_EXP_ALREADY_RECEIVE);
                    }
                }
            }

            @Override
            public void onRequestFailure(VipExpAwradCountResult result) {
                if (null != MemberCenterActivity.this && !MemberCenterActivity.this.isFinishing()) {
                    setVipExpAwradButton(VIP_EXP_ALREADY_RECEIVE);
                }
            }
        });
    }

    /**
     * Shown only while the activity is alive. It builds the dialog with mListener, so confirming
     * calls buyVip with this same fee.
     */
    @Override
    public void showVipBuyDialog(int vipFee) {
        if (ActivityManager.getInstance().isActivityAlive(this)) {
            VipPromptDialog dialog = new VipPromptDialog(this, mListener, vipFee);
            dialog.setTextContent(getString(R.string.sure_to_buy_vip));
            dialog.show();
        }
    }
    
    /**
     * Checks coins first, then hands the VIP type read from the cache to progressVip for the
     * status and level checks.
     */
    private void buyVip(int vipFee) {
    	LogUtils.error("VIP", "buyVip");
        final VipType vipType = UserUtils.getUserInfoResult().getData().getVipType();

        if (checkIsEnoughMoney(vipFee)) {
            progressVip(vipType);
        } else {
            // When coins are short, the prompt's button opens the recharge screen instead of
            // buying.
            showPromptionDialog(R.string.money_not_enough, R.string.send_gift_recharge, new StandardPromptDialog.OnPositiveButtonClickListener() {
				@Override
				public void onClick() {
                    AppUtils.openRecharge(MemberCenterActivity.this);
				}
			});
        }
	}
}
