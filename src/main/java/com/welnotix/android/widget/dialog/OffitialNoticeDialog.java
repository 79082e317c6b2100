package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;

import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.zallevan.android.R;

/**
 * 官方通知: the notice an official room shows before its programme starts. It closes by its
 * button or by being toggled off; destroy drops it with the room.
 */
public class OffitialNoticeDialog extends BaseDialog implements View.OnClickListener {

    public OffitialNoticeDialog(Context context) {
        super(context, R.layout.dialog_offitial_notice);
        findViewById(R.id.tvOffitialNoticeClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public void destroy() {
        if (isShowing()) {
            dismiss();
        }
    }
}
