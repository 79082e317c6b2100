/*
 * Shows the input_and_gift_guide layout as a full-screen dialog over an Activity. Only the
 * open_title_sofa view gets the click listener, and a click there dismisses the dialog and reports
 * the click to SensorsDataAutoTrackHelper.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class InputAndGiftGuideDialog extends BaseDialog implements View.OnClickListener {
    public InputAndGiftGuideDialog(Activity activity) {
        super(activity, R.layout.input_and_gift_guide, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        findViewById(R.id.open_title_sofa).setOnClickListener(this);

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        this.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
