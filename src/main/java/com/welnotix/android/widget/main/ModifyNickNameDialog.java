/*
 * A dialog for changing the user's nickname. Each call to show builds a fresh content view from
 * the current user info, showing the old name and pre-filling the edit field with it. The confirm
 * button hides the keyboard, sends a MODIFY_NICKNAME command with the entered text, then dismisses
 * explicitly. A dismiss listener hides the keyboard on any dismissal.
 */
package com.welnotix.android.widget.main;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class ModifyNickNameDialog extends StandardDialog {

    public ModifyNickNameDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        final Context context = getContext();
        setPositiveButtonText2(R.string.setting_nickname_confirm);
        setDismissOnClick(false);

        View contentView = View.inflate(context, R.layout.layout_setting_nickname, null);
        // The current nickname is formatted into origin_nickname; the result serves both as the
        // label and as the edit field's hint.
        String oldNickName = context.getString(R.string.origin_nickname, UserUtils.getUserInfoResult().getData().getNickName());
        TextView tv_origin_nickname = (TextView) contentView.findViewById(R.id.id_origin_nickname);
        tv_origin_nickname.setText(oldNickName);

        TextView tv_nickname_title = (TextView) contentView.findViewById(R.id.id_nickname_title);
        tv_nickname_title.setText(context.getString(R.string.modify_nickname));

        String newNickName = UserUtils.getUserInfoResult().getData().getNickName();
        final EditText editText = (EditText) contentView.findViewById(R.id.id_new_nickname_edittext);
        editText.setHint(oldNickName);
        // The field starts with the current name, so confirming without editing sends that same
        // name.
        editText.setText(newNickName);
        setContentLayoutView(contentView);

        setPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                InputMethodUtils.hideSoftInputForView(editText);
                // The text is sent as entered; no trimming or empty check happens here, so an
                // empty field sends an empty string.
                String nickName = editText.getText().toString();
                CommandCenter.getInstance().execute(new Command(
                        CommandID.MODIFY_NICKNAME,
                        nickName,
                        true,
                        context));
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // This also hides the keyboard when the dialog is closed another way, such as with the
        // back key; each show replaces the listener.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                InputMethodUtils.hideSoftInputForView(editText);
            }
        });
        // The base show runs last so the content view and both listeners are in place before the
        // dialog appears.
        super.show();
    }

}
