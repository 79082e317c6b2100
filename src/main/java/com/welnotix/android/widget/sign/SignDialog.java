/*
 * Shows a dialog holding a SignLayout and offers it to DialogQueueManager through the
 * DialogController methods, which map to isShowing, show and dismiss. Every show, direct or
 * through doShowAction, calls super.show() and then signLayout.loadSignInfo(), so the sign-in info
 * is loaded again each time. Two paths close the dialog: the Atc033b001 view, which first notifies
 * the optional close listener, and SignLayout's own close callback, which only dismisses.
 */
package com.welnotix.android.widget.sign;

import android.content.Context;
import android.view.View;

import com.welnotix.android.cloudapi.result.DialogLevelConfig;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.utils.DialogQueueManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import org.jetbrains.annotations.NotNull;

public class SignDialog extends BaseDialog implements View.OnClickListener, DialogQueueManager.DialogController{

    private Context context;
    private SignLayout signLayout;
    private onClickCloseDismissListener closeListener;

    public interface onClickCloseDismissListener {
        void onDismissClick();    // 关闭按钮点击
    }

    public SignDialog(Context context) {
        super(context, R.layout.sign_daily_dialog);

        this.context = context;

        findViewById(R.id.Atc033b001).setOnClickListener(this);
        signLayout = (SignLayout) findViewById(R.id.sign_layout);
        signLayout.setOnCloseListener(new SignLayout.CloseListener() {
            @Override
            public void onClose() {
                dismiss();
            }
        });
    }

    public void setFromType(int fromType){
        signLayout.setShowFromType(fromType);
    }

    public void setCloseListener(onClickCloseDismissListener listener) {
        this.closeListener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the Atc033b001 view is handled here. The click is tracked whichever view was
        // clicked.
        if (v.getId() == R.id.Atc033b001) {
            if (closeListener != null) {
                closeListener.onDismissClick();
            }
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean checkIsShowing() {
        return isShowing();
    }

    @Override
    public void doShowAction(@NotNull DialogLevelConfig dialogLevelConfig) {
        show();
    }

    @Override
    public void doDismissAction() {
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        signLayout.loadSignInfo();
    }
}
