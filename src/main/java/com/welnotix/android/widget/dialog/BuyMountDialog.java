/*
 * Shows a full-width bottom dialog for buying one mount. The dialog shows a fixed 30-unit duration
 * and the mount's formatted price. The button reads as an activation action when the mount's
 * effective time is 0. A press on the buy button runs a chain of checks: login, VIP requirement,
 * coin balance, then minimum levels for two mounts matched by name. The first check that fails is
 * reported through the host's CallBack.showPromptDialog. If every check passes, the host's
 * showMountBuyDialog is called. The dialog dismisses after every click.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class BuyMountDialog extends BaseDialog implements View.OnClickListener {
    private Context mContext;
    private MountListResult.MountItem mMountItem;
    private CallBack mCallBack;
    private TextView buy_consume_tv;
    private TextView duration_tv;

    public BuyMountDialog(Context context, MountListResult.MountItem mountItem) {
        super(context, R.layout.buy_mount_dialog);

        // This receives the constructor argument because mContext is not assigned until after this
        // call.
        setDialogAttributes(context);

        mContext = context;
        mMountItem = mountItem;
        mCallBack = (CallBack) context;
        buy_consume_tv = (TextView) findViewById(R.id.mount_buy_consume_tv);
        duration_tv = (TextView) findViewById(R.id.mount_duration_tv);
        findViewById(R.id.id_mount_details_buy_bt).setOnClickListener(this);
        setDuration("30");
        // Reads the item directly, so a null mountItem fails here, before the later null check in
        // onClick.
        setConsume(mountItem.getFormatPrice());
        // When the effective time is 0, the buy button's text is replaced with a literal label.
        if (mMountItem.getEffectiveTime() == 0) {
            TextView mountBuyBtn = (TextView) findViewById(R.id.id_mount_details_buy_bt);
            mountBuyBtn.setText("立即激活");
        }
    }

    private void setDialogAttributes(Context context) {
        WindowManager m;
        if (context instanceof Activity) {
            m = ((Activity) context).getWindowManager();
        } else {
            // Unwraps only one level of ContextWrapper before casting to Activity.
            m = ((Activity) ((ContextWrapper) context).getBaseContext()).getWindowManager();
        }
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = m.getDefaultDisplay().getWidth();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(params);
        dialogWindow.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_mount_details_buy_bt) {
            if (UserUtils.isLoggedIn()) {

                if (null != mCallBack && null != mMountItem) {
                    // VIP-only mounts are refused to users whose VIP type is NONE, before coins
                    // are checked. The prompt only offers a confirm button with no action.
                    if (mMountItem.isVipMount() && UserUtils.getVipType2() == VipType.NONE) {
                        mCallBack.showPromptDialog(mContext.getResources().getString(R.string.only_vip_can_by_mount),
                                com.faceunity.R.string.confirm, null);
                    } else {
                        // When coins are short, the prompt's positive button opens recharge
                        // instead of a plain confirm.
                        if (!UserUtils.hasEnoughCoins(mMountItem.getPrice())) {
                            mCallBack.showPromptDialog(mContext.getResources().getString(R.string.money_not_enough),
                                    R.string.recharge_now, new StandardPromptDialog.OnPositiveButtonClickListener() {

                                        @Override
                                        public void onClick() {
                                            AppUtils.openRecharge(mContext);
                                        }
                                    });
                        } else {
                            // Level gates apply only to two mounts named by literal string: level
                            // 16 for the first and 25 for the second. Because of &&
                            // short-circuiting, the user's level is looked up only when a name
                            // matches. For example, level 20 passes the first gate but fails the
                            // second, since 20 < 25.
                            if (mMountItem.getName().equals("黑暗骑士")
                                    && LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().getData().getFinance()).getLevel() < 16) {
                                mCallBack.showPromptDialog(mContext.getResources()
                                                .getString(R.string.only_xx_can_by_mount, "总督"),
                                        com.faceunity.R.string.confirm, null);
                            } else if (mMountItem.getName().equals("宇宙战舰")
                                    && LevelUtils.getLevelInfo(UserUtils.getUserInfoResult().getData().getFinance()).getLevel() < 25) {
                                mCallBack.showPromptDialog(mContext.getResources()
                                                .getString(R.string.only_xx_can_by_mount, "王爷"),
                                        com.faceunity.R.string.confirm, null);
                            } else {
                                // Reached only when every check above passes; the purchase itself
                                // is left to the host.
                                mCallBack.showMountBuyDialog(R.string.buy, mMountItem);
                            }
                        }
                    }
                }
            } else {
                AppUtils.showLogin(mContext);
            }

        }
        // Dismisses even after a prompt or login has been launched, so those screens replace this
        // dialog.
        this.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * consume is inserted as-is into the mount_buy_consume format string.
     */
    public void setConsume(String consume) {
        String str = mContext.getString(R.string.mount_buy_consume, consume);
        buy_consume_tv.setText(str);
    }

    public void setDuration(String duration) {
        String str = mContext.getString(R.string.mount_duration, duration);
        duration_tv.setText(str);
    }

    public interface CallBack {
        void showMountBuyDialog(int mTitleRsid, MountListResult.MountItem mMountItem);

        void showPromptDialog(CharSequence message, int mButtonTextRsid,
                              StandardPromptDialog.OnPositiveButtonClickListener mOnPositiveButtonClickListener);
    }
}
