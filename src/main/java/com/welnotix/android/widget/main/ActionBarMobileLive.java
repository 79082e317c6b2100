/*
 * A horizontal action bar for mobile live with a back button that finishes the hosting activity
 * and a tab strip that starts hidden. Callers reveal the strip with setTabsVisible and give it
 * titles, optionally with subtitles. Selection and listener calls are forwarded to the
 * ScrollableTabGroup.
 */
package com.welnotix.android.widget.main;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.welnotix.android.widget.common.ScrollableTabGroup;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class ActionBarMobileLive extends LinearLayout {

    private ScrollableTabGroup tabGroup;

    public ActionBarMobileLive(Context context) {
        super(context);
        initView(context);
    }

    public ActionBarMobileLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.layout_mobile_live_action_bar, this);

        tabGroup = (ScrollableTabGroup) findViewById(R.id.custom_action_bar_navigation);
        // The strip stays hidden until setTabsVisible(true) is called.
        tabGroup.setVisibility(GONE);

        // The cast to Activity requires an Activity context; any other context throws on click.
        findViewById(R.id.img_custom_abc_back).setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ((Activity) context).finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void selectTab(int position) {
        // Selecting the current index returns early and does not reach the tab group.
        if (position == tabGroup.getSelectedTabIndex()) {
            return;
        }
        tabGroup.selectTab(position);
    }

    public void setTabsVisible(boolean visible) {
        tabGroup.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTabs(String[] tabs) {
        tabGroup.setTitles(tabs);
    }

    public void setTabsWithSubItems(String[] tabs, String[] subtitle) {
        // Titles and subtitles go to the group together; unlike setTabs, this uses its reset call.
        tabGroup.resetTitlesAndSubtitles(tabs, subtitle);
    }

    public void setOnTabChangeListener(ScrollableTabGroup.OnTabChangeListener listener) {
        // Null is ignored, keeping any earlier listener.
        if (listener != null) {
            tabGroup.setOnTabChangeListener(listener);
        }
    }

}
