/*
 * Shows a full-width bottom dialog offering VIP membership at a given price for a fixed 30-unit
 * duration. The price text is coloured from its first full-width opening parenthesis to the end. A
 * press on the buy button asks the host activity, through CallBack.showVipBuyDialog, to buy, or
 * opens login when the user is signed out. Every click dismisses the dialog.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class BuyVipDialog extends BaseDialog implements View.OnClickListener {

    private Context mContext;
    /**
     * The 10000 default is always overwritten by the constructor argument.
     */
    private int vipPrice = 10000;
    private CallBack mCallBack;
    private TextView mDurationTv;
    private TextView mConsumeTv;

    public BuyVipDialog(Context context, int vipPrice) {
        // The context must resolve to an Activity for setDialogAttributes and must implement
        // CallBack, or the casts throw.
        super(context, R.layout.buy_vip_dialog);

        setDialogAttributes(context);

        mContext = context;
        mCallBack = (CallBack) context;
        this.vipPrice = vipPrice;
        mDurationTv = (TextView) findViewById(R.id.vip_duration_tv);
        mConsumeTv = (TextView) findViewById(R.id.vip_buy_consume_tv);
        findViewById(R.id.id_member_center_buy_bt).setOnClickListener(this);
        setDuration("30");
        setConsume(vipPrice);
    }

    private void setDialogAttributes(Context context) {
        WindowManager m;
        if (context instanceof Activity) {
            m = ((Activity) context).getWindowManager();
        } else {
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
        if (v.getId() == R.id.id_member_center_buy_bt) {
            if (UserUtils.isLoggedIn()) {
                // Passes the price the dialog was built with; this dialog does no coin or VIP
                // checks of its own.
                mCallBack.showVipBuyDialog(vipPrice);
            } else {
                AppUtils.showLogin(mContext);
            }
        }
        // Runs for every click, after login or the purchase callback has started.
        this.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setConsume(int consume) {
        // Formats the price and a fixed 20000 count into the member_buy_consume string.
        String str = mContext.getString(R.string.member_buy_consume, StringUtils.formatCount(consume), StringUtils.formatCount(20000L));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        // Colours from the first full-width "（" in the formatted text through the end. For
        // example, text such as "X （Y）" has only its parenthesised part coloured.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.pay_text_color)),
                spannableStringBuilder.toString().indexOf("（"), spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mConsumeTv.setText(spannableStringBuilder);
    }

    public void setDuration(String duration) {
        String str = mContext.getString(R.string.member_duration, duration);
        mDurationTv.setText(str);
    }

    public interface CallBack {
        void showVipBuyDialog(int vipPrice);
    }
}
