/*
 * Renders a single full-width, rounded button that starts a live broadcast when tapped. Both
 * constructors call initView, which builds the button in code with white text, normal and pressed
 * background colours and a small corner radius. It then adds the button with height and margins
 * taken from resources, below a 2dp top padding.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.utils.LiveUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * 申请直播
 */

public class ApplyLiveView extends RelativeLayout {

    public ApplyLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ApplyLiveView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        RoundTextView infoTextView = new RoundTextView(getContext());
        infoTextView.setText(getResources().getString(R.string.begin_live_btn));
        infoTextView.setTextSize(12);
        infoTextView.setGravity(Gravity.CENTER);
        infoTextView.setTextColor(getResources().getColor(com.xiaoneng.xnchatui.R.color.white));
        infoTextView.getDelegate().setTextPressColor(getResources().getColor(com.xiaoneng.xnchatui.R.color.white));
        infoTextView.getDelegate().setBackgroundColor(getResources().getColor(R.color.scroll_tab_title_pressed));
        infoTextView.getDelegate().setBackgroundPressColor(getResources().getColor(R.color.primary_text_color));
        infoTextView.getDelegate().setCornerRadius(2);
        infoTextView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Passes true as the second argument to LiveUtils.startBroadcast; BindEmailDialog
                // makes the same call after an email is bound.
                LiveUtils.startBroadcast(getContext(), true);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The height comes from a dialog button dimension resource; the width fills this layout.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(com.xiaoneng.xnchatui.R.dimen.dialog_button_height_size));
        int marginInt = (int) getResources().getDimension(com.xiaoneng.xnchatui.R.dimen.space_size_normal_low);
        // Left and right margins share one value, while top and bottom use separate dimensions;
        // each getDimension result is truncated to whole pixels.
        layoutParams.setMargins(marginInt, (int) getResources().getDimension(com.xiaoneng.xnchatui.R.dimen.space_size_normal), marginInt, (int) this.getResources().getDimension(com.xiaoneng.xnchatui.R.dimen.space_size_small));

        setPadding(0, DisplayUtils.dpToPx(2), 0, 0);

        addView(infoTextView, layoutParams);
    }
}
