/*
 * Shows an editor for renaming a mount, and on confirm it checks the typed name and sends a
 * MODIFY_MOUNT_NAME command with that name and the mount id through CommandCenter.
 * showMountNameEditor does all the setup in one pass: it inflates the content, fills the fields,
 * wires the confirm and dismiss listeners, and shows the dialog last. This class adds no show()
 * override, so the inherited show() on its own does none of this setup. The soft keyboard is
 * hidden on confirm and on every dismissal.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.utils.LoginUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class ModifyMountNameDialog extends StandardDialog {
    private static final String TAG = ModifyMountNameDialog.class.getSimpleName();

    public ModifyMountNameDialog(Context context) {
        super(context);
    }

    /**
     * Nothing appears while LiveCommonData has no room star result yet; only a toast is shown, so
     * a caller may need to call again once that data has loaded. mountName fills both the editable
     * field and the formatted original-name line.
     */
    public void showMountNameEditor(String mountName, long mountId) {
        final Context context = getContext();
        RoomStarResult roomStarResult = LiveCommonData.getRoomStarResult();
        if (roomStarResult == null) {
            PromptUtils.showToast(context.getString(R.string.requesting_star_info));
            return;
        }

        setPositiveButtonText2(R.string.setting_nickname_confirm);
        // Clicks no longer close the dialog on their own. The confirm handler calls dismiss() only
        // after the name passes the check, so a rejected name leaves the dialog open for
        // correction.
        setDismissOnClick(false);
        View contentView = View.inflate(context, R.layout.layout_setting_nickname, null);
        final String originNickname = context.getString(R.string.origin_nickname, mountName);
        String nickName = mountName;

        ((TextView) contentView.findViewById(R.id.id_nickname_title)).setText(context.getString(R.string.modify_mountname));
        ((TextView) contentView.findViewById(R.id.id_origin_nickname)).setText(originNickname);
        // This dialog makes the hint view visible. The nickname dialog uses the same layout but
        // leaves that view at its layout default.
        contentView.findViewById(R.id.id_hint_view).setVisibility(View.VISIBLE);

        final EditText nickNameEditText = (EditText) contentView.findViewById(R.id.id_new_nickname_edittext);
        nickNameEditText.setHint(originNickname);
        nickNameEditText.setText(nickName);

        setContentLayoutView(contentView);
        setPositiveButtonClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                InputMethodUtils.hideSoftInputForView(nickNameEditText);
                String newNickName = nickNameEditText.getText().toString();
                // When checkNickName returns false, no command is sent and the dialog stays up,
                // but the click is still tracked below.
                if (LoginUtils.checkNickName(newNickName, context, true)) {
                    CommandCenter.getInstance().execute(new Command(CommandID.MODIFY_MOUNT_NAME, newNickName, mountId));
                    dismiss();
                }
                //埋点
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                InputMethodUtils.hideSoftInputForView(nickNameEditText);
            }
        });
        // Shown only after the content view and both listeners are in place, so the first frame
        // already has the inflated layout.
        super.show();
    }
}
