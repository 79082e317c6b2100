/*
 * Opens MemberCenterActivity from the clicked view's context with no login check, then tracks the
 * click; it keeps ClickableSpan's default link styling.
 */
package com.welnotix.android.widget.live.chat.spannable_event;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welnotix.android.activity.shop.MemberCenterActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class VipClickSpan extends ClickableSpan {
    @Override
    @SensorsDataInstrumented
    public void onClick(View widget) {
        final Intent intent = new Intent(widget.getContext(), MemberCenterActivity.class);
        widget.getContext().startActivity(intent);
        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
    }
}
