/*
 * A frame that inflates the recommend-and-meeting layout and forwards taps on its meet_room child
 * to a listener stored by setOnClickListener. Overriding setOnClickListener means the frame itself
 * never becomes clickable; only meet_room triggers the listener. Each tap is also reported to
 * Sensors Data tracking, whether or not a listener is set.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class RecommMeetingView extends FrameLayout {

    public RecommMeetingView(Context context) {
        super(context);
        initView(context);
    }

    public RecommMeetingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecommMeetingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private View contentView;
    private View.OnClickListener clickListener;
    private void initView(Context context){
        // The null parent inflates the layout unattached; addView then makes it the frame's only
        // child.
        contentView = View.inflate(context, R.layout.recommend_and_meeting_star, null);
        addView(contentView);
        contentView.findViewById(R.id.meet_room).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if(clickListener != null){
                    clickListener.onClick(view);
                }
                // Tracking runs after the listener, even when no listener was set.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }



    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    public void setTitleText(String str){
        ((TextView)(contentView.findViewById(R.id.disp_title_info))).setText(str);
    }
}
