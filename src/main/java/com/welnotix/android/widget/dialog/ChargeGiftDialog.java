/*
 * Shows a room's recharge offer. Its pay button hands off to CommonPayDialog with an amount chosen
 * by mType, passing along the H5 flag and the success listener set beforehand.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.zallevan.android.R;

import java.math.BigDecimal;

/**
 * 充值有礼: the recharge offer of a room (type 1 is the first recharge, 6 yuan; other types 30
 * yuan). Recharge opens the pay dialog with that amount and hands it the success listener.
 */
public class ChargeGiftDialog extends BaseDialog implements View.OnClickListener {

    private final Context mContext;
    /**
     * Set by setType. A value of 1 picks the first-recharge title and a 6 yuan amount; any other
     * value picks the general title and 30 yuan.
     */
    private int mType;
    private boolean mFromH5;
    private CommonPayDialog.PaySuccessListener mPaySuccessListener;

    public ChargeGiftDialog(Context context, int type) {
        super(context, R.layout.dialog_charge_gift);
        mContext = context;
        findViewById(R.id.tvChargeGiftPay).setOnClickListener(this);
        findViewById(R.id.ivChargeGiftClose).setOnClickListener(this);
        setType(type);
    }

    /**
     * Can be called again after construction. The title updates at once, while the amount is read
     * only when pay is tapped.
     */
    public void setType(int type) {
        mType = type;
        int titleRes = type == 1 ? R.string.charge_gift_first_title : R.string.charge_gift_title;
        ((TextView) findViewById(R.id.tvChargeGiftTitle)).setText(titleRes);
    }

    public void setFromH5(boolean fromH5) {
        mFromH5 = fromH5;
    }

    public void setPaySuccessListener(CommonPayDialog.PaySuccessListener listener) {
        mPaySuccessListener = listener;
    }

    @Override
    public void onClick(View v) {
        // This dialog closes on either button. Only the pay button opens the pay dialog, which is
        // built fresh on each tap with whatever flag and listener are set at that moment.
        dismiss();
        if (v.getId() == R.id.tvChargeGiftPay) {
            CommonPayDialog payDialog = new CommonPayDialog(mContext);
            payDialog.setMoney(new BigDecimal(mType == 1 ? "6" : "30"));
            payDialog.setFromH5(mFromH5);
            payDialog.setPaySuccessListener(mPaySuccessListener);
            payDialog.show();
        }
    }
}
