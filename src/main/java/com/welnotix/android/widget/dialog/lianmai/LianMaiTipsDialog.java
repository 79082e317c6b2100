/*
 * Shows an information sheet from the bottom of the screen that closes when its close icon or the
 * area outside it is tapped.
 */
package com.welnotix.android.widget.dialog.lianmai;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class LianMaiTipsDialog extends BaseDialog {
    private Context mContext;
    @BindView(R.id.im_close)
    ImageView imClose;
    private OnActionListener mActionListener;

    /**
     * Binds the views and sets the window animation in the constructor, so both are ready before
     * showDlg.
     */
    public LianMaiTipsDialog(Context context) {
        super(context, R.layout.lianmai_infomation, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        mContext = context;
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.AnimationDialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imClose.setOnClickListener(v -> onCloseClicked(v));
    }

    /**
     * Dismisses first, then records the click for analytics.
     */
    @SensorsDataInstrumented
    private void onCloseClicked(View v) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setOnActionListener(OnActionListener listener) {
        mActionListener = listener;
    }

    public void showDlg() {
        super.show();
    }


    public interface OnActionListener {
        void onBack();
    }
}
