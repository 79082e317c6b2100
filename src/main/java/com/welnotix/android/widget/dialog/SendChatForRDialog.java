/*
 * A small dialog with a close button and a get_lucky button. The latter calls the optional
 * SendChatListener and then dismisses. The show and dismiss listeners set and clear pending state
 * 10 in LiveRoomDialogUtils, so the flag follows the dialog's visibility.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.utils.LiveRoomDialogUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class SendChatForRDialog extends BaseDialog implements View.OnClickListener{

    /**
     * May be null; onClick checks before calling it.
     */
    private SendChatListener sendChatListener;


    public interface SendChatListener {
        void onSendChat();
    }

    public SendChatForRDialog(Context context, SendChatListener sendChatListener) {
        super(context, R.layout.chat_for_r_dialog);
        this.sendChatListener = sendChatListener;
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LiveRoomDialogUtils.setPendingState(10, false);
            }
        });
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                LiveRoomDialogUtils.setPendingState(10, true);
            }
        });

        // Both ids are looked up in the constructor, so the layout must contain them or these
        // calls throw.
        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.get_lucky).setOnClickListener(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_btn) {
            dismiss();
        }else if (v.getId() == R.id.get_lucky) {
            if (sendChatListener != null)  {
                // The listener runs before dismiss, so pending state 10 is still true while it
                // executes.
                sendChatListener.onSendChat();
            }
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
