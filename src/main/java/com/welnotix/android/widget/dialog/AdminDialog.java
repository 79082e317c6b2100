/*
 * Confirms granting or revoking room-admin rights for one user in the current live room, wrapping
 * a StandardDialog whose text depends on the add/remove flag. Pressing the positive button sends
 * the add or delete request for the room's star id and the stored user id, then closes the dialog
 * at once, without waiting for the reply. The callback reports failures by error code. On success
 * it shows a toast, asks for the admin list to be reloaded and broadcasts an admin-change
 * notification so observers can refresh.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;

import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class AdminDialog {
    private long mUserId;
    private boolean mIsAddAdmin;
    /**
     * Built in the constructor and reached afterwards only through show and dismiss.
     */
    StandardDialog dialog;

    public AdminDialog(Context context, long userId, boolean isAddAdmin) {
        super();
        mUserId = userId;
        mIsAddAdmin = isAddAdmin;
        dialog = new StandardDialog(context);
        // Only the add case carries a secondary hint line; removal shows just the main text.
        if (isAddAdmin) {
            dialog.setContentText(R.string.add_admin_txt);
            dialog.setViceContentText(R.string.add_admin_hints_txt);
        } else {
            dialog.setContentText(R.string.delete_admin_txt);
        }

        dialog.setPositiveButtonClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                String tokenKey = UserUtils.getTokenKey();
                // The star id is read at click time, so the request targets the room
                // LiveCommonData holds when the button is pressed, not when the dialog was built.
                long starId = LiveCommonData.getStarId();
                if (mIsAddAdmin) {
                    PublicAPI.addRoomAdmin(tokenKey, starId, mUserId).execute(UserUtils.getTokenKey(), new setAdminCallback());
                } else {
                    PublicAPI.delRoomAdmin(tokenKey, starId, mUserId).execute(UserUtils.getTokenKey(), new setAdminCallback());
                }
                // Dismissal follows the send immediately; the result arrives later through
                // setAdminCallback, which still reads mIsAddAdmin from this instance.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

    private class setAdminCallback implements RequestCallback<BaseResult> {
        @Override
        public void onRequestFailure(BaseResult result) {

            AppUtils.showErrorByCode(result.getCode());
        }

        @Override
        public void onRequestSuccess(BaseResult result) {

            if (mIsAddAdmin) {
                PromptUtils.showToast("成功设置管理员");
            } else {
                PromptUtils.showToast("管理员已解除");
            }
            // The admin list is re-requested for the star id current at reply time, then listeners
            // on ISSUE_NOTIFY_SET_AS_ADMIN are told the data changed.
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ADMIN_LIST, LiveCommonData.getStarId()));
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_SET_AS_ADMIN);
        }
    }
}
