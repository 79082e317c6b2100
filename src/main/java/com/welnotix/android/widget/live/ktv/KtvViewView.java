/*
 * Custom layout holding a camera preview surface: on construction it inflates the KTV video layout
 * into itself and binds the preview field. Its click handler only reports the click to two
 * analytics helpers and does no other work.
 */
package com.welnotix.android.widget.live.ktv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.bonree.sdk.agent.engine.external.XMLParseInstrumentation;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

@Instrumented
public class KtvViewView extends RelativeLayout implements View.OnClickListener {
    @BindView(R.id.camera_video_view)
    TextureView mCameraPreView;

    private Context context;

    public KtvViewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflation attaches the layout's children to this view. Binding must come after it,
        // because the preview is looked up among those children.
        XMLParseInstrumentation.inflate(context, R.layout.ktv_video_view, this);
        ButterKnife.bind(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Enter and end are called back to back, so the span they mark covers no work.
        MethodInfo.onClickEventEnter(v, KtvViewView.class);
        MethodInfo.onClickEventEnd();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
