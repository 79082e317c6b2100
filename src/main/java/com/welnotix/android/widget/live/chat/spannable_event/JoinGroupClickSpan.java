/*
 * A span for "join group" chat messages that, when clicked, asks observers to show the love group
 * through ISSUE_MOBILE_SHOW_LOVE_GROUP. It keeps ClickableSpan's default link styling because it
 * does not override updateDrawState.
 */
package com.welnotix.android.widget.live.chat.spannable_event;

import android.text.style.ClickableSpan;
import android.view.View;

import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 加入团队消息点击事件
 */

public class JoinGroupClickSpan extends ClickableSpan {
    @Override
    @SensorsDataInstrumented
    public void onClick(View widget) {
        // Any one of these three LiveCommonData states suppresses the notification, and the click
        // is only tracked.
        if (LiveCommonData.isInterrupted() || LiveCommonData.isChatEnabled() || LiveCommonData.isLoveMember()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            return;
        }
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_LOVE_GROUP);
        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
    }
}
