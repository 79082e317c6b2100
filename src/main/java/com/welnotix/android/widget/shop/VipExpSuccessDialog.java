/*
 * Builds a dialog from the vip_exp_success_dialog_view layout that closes on a tap outside it, on
 * its close view, or on its confirm text. Each of the two click handlers dismisses the dialog and
 * then passes the click to the Sensors Data auto-track helper.
 */
package com.welnotix.android.widget.shop;

import android.content.Context;
import android.view.View;

import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * <p/>
 * VipExpSuccessDialog
 * VIP体验成功提示框
 */
public class VipExpSuccessDialog extends BaseDialog {

    public VipExpSuccessDialog(Context context) {
        super(context, R.layout.vip_exp_success_dialog_view);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick (final View view){
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // The confirm text does nothing beyond what the close view does: both only dismiss and
        // track.
        findViewById(R.id.id_vip_exp_confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(final View view) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }
}
