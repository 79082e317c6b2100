/*
 * Asks the user to confirm buying VIP at a price fixed at construction. Cancel only dismisses.
 * Confirm dismisses first and then passes the stored price to the listener if one was given, so a
 * null listener simply closes the dialog. The setters can replace the confirm label and the price
 * text afterwards.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class VipPromptDialog extends BaseDialog {
    private OnConfirmBuyVipListener mListener;
    /**
     * This value is handed back unchanged to the listener. The displayed price comes separately
     * from setTextContent, so the two are not tied together.
     */
    private int vipPrive;

    public interface OnConfirmBuyVipListener {
        void onConfirmBuyVipListener(int buyPrice);
    }

    public VipPromptDialog(Context context, OnConfirmBuyVipListener listener, int vipPrice) {
        super(context, R.layout.layout_upgrade_vip_dialog);
        this.mListener = listener;
        this.vipPrive = vipPrice;
        this.setCanceledOnTouchOutside(true);
        this.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                VipPromptDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        this.findViewById(R.id.id_sure).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                VipPromptDialog.this.dismiss();
                if (VipPromptDialog.this.mListener != null) {
                    VipPromptDialog.this.mListener.onConfirmBuyVipListener(vipPrive);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Leaves the layout's label in place when StringUtils.isEmpty(positiveText) is true.
     */
    public void setPositiveText(String positiveText) {
        if (!StringUtils.isEmpty(positiveText)) {
            ((Button) this.findViewById(R.id.id_sure)).setText(positiveText);
        }
    }

    /**
     * A null argument leaves the current id_pay_coin text. An empty sequence still clears it.
     */
    public void setTextContent(CharSequence charSequence) {
        if (charSequence != null) {
            ((TextView) this.findViewById(R.id.id_pay_coin)).setText(charSequence);
        }
    }
}
