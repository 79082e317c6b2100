/*
 * Builds a dialog from the vip_buy_success_dialog_view layout that closes on a tap outside it or
 * on its close view, after setting up the ShimmerBorderView inside that layout.
 */
package com.welnotix.android.widget.shop;

import android.content.Context;
import android.view.View;

import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.widget.live.gift.ShimmerBorderView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class VipBuySuccessDialog extends BaseDialog {

    public VipBuySuccessDialog(Context context) {
        super(context, R.layout.vip_buy_success_dialog_view);
        setCanceledOnTouchOutside(true);
        // The cast needs the view with id vip_bg_view_star in this layout to be a
        // ShimmerBorderView. Its style and point drawing are set once here, when the dialog is
        // built.
        ShimmerBorderView view = (ShimmerBorderView)findViewById(R.id.vip_bg_view_star);
        view.setShimmerBorderStyle(3);
        view.setDrawPoint(false);
        findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(final View view) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }
}
