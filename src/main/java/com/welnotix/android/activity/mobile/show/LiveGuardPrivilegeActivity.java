/*
 * Shows a full-screen privilege page with the action bar hidden, and closes when the view with id
 * A091b001 is tapped.
 */
package com.welnotix.android.activity.mobile.show;

import android.os.Bundle;
import android.view.View;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

@EnableDragToClose()
public class LiveGuardPrivilegeActivity extends ActionBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_privilege_layout);
        hideActionBar();
        findViewById(R.id.A091b001).setOnClickListener(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.A091b001){
            finish();
        }
        // Every click is reported to analytics, including the one that closes the page, because
        // finish() only schedules the close and this line still runs.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
