/*
 * Gives ClickSpan's colored, shadowed text a click that opens the login screen for a logged-out
 * user. A logged-in user, or a view without a context, gets only click tracking.
 */
package com.welnotix.android.widget.live.chat.spannable_event;

import android.view.View;

import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 点击登录
 */

public class LoginSpan extends ClickSpan {
    public LoginSpan(int color) {
        super(color);
    }

    public LoginSpan(int color, int shadowColor) {
        super(color, shadowColor);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View widget) {
        if (!UserUtils.isLoggedIn()) {
            if (widget.getContext() != null) {
                AppUtils.showLogin(widget.getContext());
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
    }
}
