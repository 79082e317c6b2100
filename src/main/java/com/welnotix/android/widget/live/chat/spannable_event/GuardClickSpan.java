package com.welnotix.android.widget.live.chat.spannable_event;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welnotix.android.activity.mobile.show.LiveGuardPrivilegeActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * The guard badge in a chat line: opens the guard privileges, then records the click.
 */
public class GuardClickSpan extends ClickableSpan {
    @Override
    @SensorsDataInstrumented
    public void onClick(View widget) {
        final Intent intent = new Intent(widget.getContext(), LiveGuardPrivilegeActivity.class);
        widget.getContext().startActivity(intent);
        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
    }
}
