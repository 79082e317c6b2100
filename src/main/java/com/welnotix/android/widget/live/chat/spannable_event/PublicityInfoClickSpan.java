/*
 * Opens BannerActivity for the span's URL, passing it as "click_url" with a fixed title, after
 * recording a tracking event that carries the URL.
 */
package com.welnotix.android.widget.live.chat.spannable_event;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PublicityInfoClickSpan extends ClickableSpan {
    private String url;

    public PublicityInfoClickSpan(String url) {
        this.url = url;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View widget) {
        Context context = widget.getContext();
        // With no context, neither the event nor the activity launch happens, but the view click
        // is still tracked.
        if (context != null) {
            SensorsAutoTrackUtils.getInstance().trackEvent(widget, "A087b011", this.url);
            Intent intent = new Intent(context, BannerActivity.class);
            intent.putExtra("click_url", this.url);
            intent.putExtra("title", "西瓜活动");
            context.startActivity(intent);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
    }
}
