/*
 * Offers a small paid gift whose amount and look follow the type last passed to
 * showSmallGiftDialog. That call stores the type in mShowType, sets the title, icon and pay button
 * text, and shows the dialog if it is not already showing, so the same instance can be reused for
 * another type. The pay button hands the amount from money() and this dialog to the listener;
 * every click then dismisses the dialog.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.helper.SmallGiftManager;
import com.zallevan.android.R;

import java.math.BigDecimal;

/**
 * Small-amount offer to users who never paid: kiss the star (1 yuan), kill in a PK (1 yuan) or
 * call for the star (2 yuan). Pay hands the amount to the listener, which opens the pay dialog.
 */
public class SmallGiftDialog extends BaseDialog implements View.OnClickListener {

    /**
     * The dialog is passed back so the listener can read getShowType() to tell which offer was
     * paid.
     */
    public interface onPayListener {
        void onPay(BigDecimal money, SmallGiftDialog dialog);
    }

    private onPayListener mOnPayListener;
    /**
     * Starts as the kiss type, so money() gives 1 even before showSmallGiftDialog is called.
     */
    private int mShowType = SmallGiftManager.STATUS_KISS;

    public SmallGiftDialog(Context context) {
        super(context, R.layout.dialog_small_gift);
        findViewById(R.id.tvSmallGiftPay).setOnClickListener(this);
        findViewById(R.id.ivSmallGiftClose).setOnClickListener(this);
    }

    public void setOnPayListener(onPayListener listener) {
        mOnPayListener = listener;
    }

    /**
     * The type the dialog was last shown with (SmallGiftManager.STATUS_KISS, STATUS_PK or
     * STATUS_CALL).
     */
    public int getShowType() {
        return mShowType;
    }

    private BigDecimal money() {
        // Only STATUS_CALL costs 2; STATUS_PK, STATUS_KISS and any other value cost 1.
        return mShowType == SmallGiftManager.STATUS_CALL ? new BigDecimal("2") : new BigDecimal("1");
    }

    public void showSmallGiftDialog(int type) {
        mShowType = type;
        int titleRes;
        int iconRes;
        if (type == SmallGiftManager.STATUS_PK) {
            titleRes = R.string.small_gift_pk;
            iconRes = R.drawable.icon_small_gift_pk;
        } else if (type == SmallGiftManager.STATUS_CALL) {
            titleRes = R.string.small_gift_call;
            iconRes = R.drawable.icon_small_gift_call;
        } else {
            // Any type other than STATUS_PK or STATUS_CALL is shown as the kiss offer.
            titleRes = R.string.small_gift_kiss;
            iconRes = R.drawable.icon_small_gift_kiss;
        }
        ((TextView) findViewById(R.id.tvSmallGiftTitle)).setText(titleRes);
        ((ImageView) findViewById(R.id.ivSmallGiftIcon)).setImageResource(iconRes);
        ((TextView) findViewById(R.id.tvSmallGiftPay)).setText(
                getContext().getString(R.string.small_gift_pay, money().toPlainString()));
        if (!isShowing()) {
            show();
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, pay only closes the dialog. The close button never calls the
        // listener.
        if (v.getId() == R.id.tvSmallGiftPay && mOnPayListener != null) {
            mOnPayListener.onPay(money(), this);
        }
        dismiss();
    }
}
