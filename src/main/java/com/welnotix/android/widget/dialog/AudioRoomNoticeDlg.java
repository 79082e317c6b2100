/*
 * Shows an audio room's notice text in a dialog that ignores touches outside it and closes only
 * from its close icon. ButterKnife binds the text and icon fields in the constructor, so setNotice
 * can be called any time after construction.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class AudioRoomNoticeDlg extends BaseDialog {

    /**
     * Stored here but not read by any code in this class.
     */
    private String notice;

    @BindView(R.id.notice_info) TextView mNotice;
    @BindView(R.id.close) ImageView mClose;

    public AudioRoomNoticeDlg(Context context) {
        super(context, R.layout.audio_room_notice_dlg);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(false);
    }

    public void setNotice(String notice) {
        this.notice = notice;
        mNotice.setText(notice);
    }

    @OnClick(R.id.close)
    @SensorsDataInstrumented
    public void onClick(View view) {

        // The check against mClose guards the dismiss, although only R.id.close is bound to this
        // handler.
        if (view == mClose) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

}
