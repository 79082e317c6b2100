/*
 * Shows a full-width, bottom-aligned sheet confirming that a mobile number was verified. A touch
 * outside the sheet does not cancel it, so the view Atc020b006 is the in-layout way to close it.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class VerifyMobileSuccessDialog extends BaseDialog implements View.OnClickListener
{
    public VerifyMobileSuccessDialog(Context context)
    {
        super(context, R.layout.verify_mobile_success_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.giftDialogWindowAnim);
        // The window's attributes are edited and then written back with setAttributes. The 0.6 dim
        // behind the sheet takes effect only through that write.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.dimAmount = 0.6f;
        window.setAttributes(wl);
        this.setCanceledOnTouchOutside(false);
        this.findViewById(R.id.Atc020b006).setOnClickListener(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.Atc020b006) {
            this.dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
