/*
 * A full-width payment sheet anchored to the bottom of the screen. It takes an amount through
 * setMoney, starts a WeChat or Alipay payment through PayManager, and on success turns the amount
 * into a count that it passes to PayManager and the optional PaySuccessListener. show() registers
 * PayManager with the context and subscribes to ISSUE_CLOSE_RECHARGE, and dismiss() undoes both,
 * so every show is paired with one cleanup. setMoney must be called before either pay button is
 * tapped, because both handlers read mSelectedMoney. One PayBuilder is kept and reused, so the
 * flags set through setFlashBag and setFromH5 carry into every pay attempt.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.helper.PayManager;
import com.welnotix.android.sdk.lib.request.PayBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.math.BigDecimal;

public class CommonPayDialog extends BaseDialog implements View.OnClickListener, OnDataChangeObserver {

    private static final int SDK_PAY_FLAG = 1;

    public static interface PaySuccessListener{
        void onSuccess();
    }

    @BindView(R.id.close_btn)
    RelativeLayout mCloseBtn;

    private PayBuilder payBuilder;

    private BigDecimal mSelectedMoney;

    /**
     * Static, so the channel chosen last stays visible across all dialog instances until another
     * pay button overwrites it.
     */
    public static String mPayVia;

    private Context mContext;

    private PaySuccessListener mPaySuccessListener;

    public CommonPayDialog(Context context) {
        super(context, R.layout.common_pay_dialog);
        this.mContext = context;
        ButterKnife.bind(this);
        setDialogAttributes(context);
        payBuilder = new PayBuilder();
    }

    /**
     * Runs from the Alipay success callback and from the ISSUE_CLOSE_RECHARGE notification, so
     * both success routes produce the same count and listener call.
     */
    private void onPaySuccess() {
        if (payBuilder == null) {
            payBuilder = new PayBuilder();
        }
        // The amount is scaled by PayManager.defaultPayValue and truncated by longValue; for
        // example, with a factor of 10 an amount of 6.55 gives 65.5 and is stored as 65.
        payBuilder.setLemonCount(mSelectedMoney.multiply(new BigDecimal(PayManager.defaultPayValue)).longValue());
        PayManager.getInstance().onPaySuccess(payBuilder);

        if(mPaySuccessListener != null) {
            mPaySuccessListener.onSuccess();
        }
    }

    private void setDialogAttributes(Context context) {
        // The window manager comes from the activity that ActivityManager resolves for this
        // context, so a non-activity context still yields the screen size.
        WindowManager m = ActivityManager.getActivity(context).getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        // Only the width is forced to the display width, and the height keeps the value from the
        // layout.
        p.width = d.getWidth();    //宽度设置为屏幕
        dialogWindow.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(p);     //设置生效
        // The enter and exit animation style is taken from the chat UI library's resources.
        dialogWindow.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // This listener only reports the click to analytics, and the real button actions are the
        // @OnClick methods below.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @OnClick(R.id.wx_pay)
    public void wx_pay(RelativeLayout iv) {
        // Only negative amounts are rejected, so zero still starts a payment; for example, -1
        // compared with 0 gives -1 and the method returns.
        if (mSelectedMoney.compareTo(new BigDecimal("0")) == -1) {
            return;
        }
        mPayVia = "weixin";
        if (payBuilder == null) {
            payBuilder = new PayBuilder();
        }
        // The WeChat call passes no callback, so this dialog learns of that payment's success only
        // through onDataChanged.
        payBuilder.setBigDecimal(mSelectedMoney);
        PayManager.getInstance().payByWeChat(payBuilder);

        // 神策上报数据
        SensorsAutoTrackUtils.getInstance().trackEvent("Atc063b001");
    }

    @OnClick(R.id.zfb_pay)
    public void zfb_pay(RelativeLayout iv) {
        if (mSelectedMoney.compareTo(new BigDecimal("0")) == -1) {
            return;
        }
        mPayVia = "zhifubao";

        if (payBuilder == null) {
            payBuilder = new PayBuilder();
        }

        payBuilder.setBigDecimal(mSelectedMoney);
        // On success the count is recorded before the dialog closes. On failure nothing happens,
        // so the sheet stays open for another try.
        PayManager.getInstance().payByAlipay(payBuilder, new PayManager.onPayStatusListener() {
            @Override
            public void onSuccess() {
                onPaySuccess();
                dismiss();
            }

            @Override
            public void onFailed() {

            }
        });

        // 神策上报数据
        SensorsAutoTrackUtils.getInstance().trackEvent("Atc063b002");
    }

    public void setMoney(BigDecimal money) {
        mSelectedMoney = money;
    }

    public BigDecimal getSelectedMoney() {
        return mSelectedMoney;
    }

    @OnClick(R.id.close_btn)
    public void close(RelativeLayout iv) {
        dismiss();
    }

    @Override
    public void dismiss() {
        // Every close path ends here (the close button, the empty area and Alipay success), so the
        // registration and observer added in show() are always released.
        PayManager.getInstance().unregister();
        DataChangeNotification.getInstance().removeObserver(this);

        // 神策上报数据
        SensorsAutoTrackUtils.getInstance().trackEvent("Atc063b003");
        super.dismiss();
    }

    @OnClick(R.id.id_empty_view)
    public void dismissDialog(View view) {
        dismiss();
    }

    @Override
    public void onDataChanged(final IssueKey key, Object data) {
        // Any other key is ignored.
        if (key == IssueKey.ISSUE_CLOSE_RECHARGE) {
            // 充值成功
            onPaySuccess();
        }

    }

    public void setPaySuccessListener(PaySuccessListener paySuccessListener) {
        this.mPaySuccessListener = paySuccessListener;
    }

    @Override
    public void show() {
        // Registration and the observer come before super.show(), so a notification arriving as
        // the dialog appears is not missed.
        PayManager.getInstance().register(mContext);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_RECHARGE, this, ObserverGroup.getDefaultGroup());

        // 神策上报数据
        SensorsUtils.getCurrentInstance().reportScreenView("Atc063");

        super.show();
    }

    /**
     * 如果是闪购需要设置此property
     */
    public void setFlashBag(Boolean isFlashBag) {
        // Creates the builder only if it is missing, so a flag set here is kept when a pay handler
        // later sets the amount on the same instance.
        if (payBuilder == null) {
            payBuilder = new PayBuilder();
        }
        payBuilder.setFlashBag(isFlashBag);
    }

    public void setFromH5(Boolean fromH5) {
        if (payBuilder == null) {
            payBuilder = new PayBuilder();
        }
        payBuilder.setFromH5(fromH5);
    }
}
