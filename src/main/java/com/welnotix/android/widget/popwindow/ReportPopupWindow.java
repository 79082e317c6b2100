/*
 * Shows a report sheet whose option buttons each send a report for the stored id with that
 * button's bound value, plus a cancel button that just closes it. The constructor wires every
 * child of the options layout. A tap shows a progress dialog, sends the request with the user's
 * token, and closes the sheet at once. The callbacks later hide the dialog and show a success or
 * failure toast. showAtLocation sizes the sheet to the full screen width and skips showing when
 * CheckUtils.isActivityValid rejects the parent's context.
 */
package com.welnotix.android.widget.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welnotix.android.cloudapi.StarDynamicAPI;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.SelectButton;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * 举报PopupWindow
 */
public class ReportPopupWindow extends PopupWindow {

    private final LinearLayout typesLayout;
    private String reportedId;

    public ReportPopupWindow(Context context, String reportedId) {
        super(context);

        this.reportedId = reportedId;

        ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_report_pop, null);
        setContentView(contentView);
        typesLayout = (LinearLayout) contentView.findViewById(R.id.llTypes);

        contentView.findViewById(com.sobot.chat.R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        /**
         * 为每个按钮设置点击事件
         */
        int childCount = typesLayout.getChildCount();
        // Each child is cast to SelectButton when clicked, so the options layout must contain only
        // SelectButton views.
        for (int i = 0; i < childCount; i++) {
            View child = typesLayout.getChildAt(i);
            child.setOnClickListener(new View.OnClickListener() {

                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    SelectButton selectButton = (SelectButton) v;
                    // The progress dialog is dismissed in both the success and the failure
                    // callback.
                    PromptUtils.showProgressDialog(v.getContext(), R.string.requesting);
                    StarDynamicAPI.reportDynamic(ReportPopupWindow.this.reportedId, selectButton.getBindValue()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                        @Override
                        public void onRequestFailure(BaseResult baseResult) {
                            PromptUtils.dismissProgressDialog();
                            PromptUtils.showToast(R.string.request_accuse_failed);
                        }

                        @Override
                        public void onRequestSuccess(BaseResult baseResult) {
                            PromptUtils.dismissProgressDialog();
                            PromptUtils.showToast(R.string.request_accuse_success);
                        }
                    });
                    // Closes without waiting for the response. The toast appears from the callback
                    // after the sheet is gone.
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Size and background are set at show time, before the validity check. Width spans the
        // screen and height wraps the options.
        setWidth(DisplayUtils.getScreenWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(null);
        // When the check fails, the call returns without showing the sheet.
        if (!CheckUtils.isActivityValid(parent.getContext())) {
            return;
        }
        super.showAtLocation(parent, gravity, x, y);
    }
}
