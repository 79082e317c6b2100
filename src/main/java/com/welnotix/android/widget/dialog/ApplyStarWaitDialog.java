/*
 * Shows a fixed waiting-tip layout whose only wired button, btn_ok, closes the dialog. Each click
 * is also passed to the analytics click tracker.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;

import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class ApplyStarWaitDialog extends BaseDialog implements View.OnClickListener {

    public ApplyStarWaitDialog(Context context) {
        super(context, R.layout.apply_wait_tip);
        // The dialog itself is the listener, so onClick below handles the button.
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        if (v.getId() == R.id.btn_ok) {
            this.dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
