/*
 * Overrides show() so that every call builds a fresh nickname editor. The field is prefilled with
 * the room's formatted nick from the room star result, while the original-name line and the hint
 * use the logged-in user's nickname from UserUtils. On confirm the typed text is checked, and if
 * it passes, MODIFY_NICKNAME is sent through CommandCenter with the new name, true and the
 * context. The keyboard is hidden both on confirm and on any dismissal.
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
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.utils.LoginUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class ModifyNickNameDialog extends StandardDialog {

    private static final String TAG = ModifyNickNameDialog.class.getSimpleName();

    public ModifyNickNameDialog(Context context) {
        super(context);
    }

    /**
     * While the room star result is still null, a toast is shown and super.show() is never
     * reached, so the dialog does not appear.
     */
    @Override
    public void show() {
        final Context context = getContext();
        RoomStarResult roomStarResult = LiveCommonData.getRoomStarResult();
        if (roomStarResult == null) {
            PromptUtils.showToast(context.getString(R.string.requesting_star_info));
            return;
        }

        setPositiveButtonText2(R.string.setting_nickname_confirm);
        // Automatic dismissal on click is off, so a name rejected by checkNickName keeps the
        // dialog open; dismiss() runs only on success.
        setDismissOnClick(false);
        View contentView = View.inflate(context, R.layout.layout_setting_nickname, null);
        // The original-name text comes from the user's own profile, while the editable text below
        // comes from the room data, so the two can differ.
        final String originNickname = context.getString(R.string.origin_nickname, UserUtils.getUserInfoResult().getData().getNickName());
        // getData() and getRoom() are followed without checks, so the star result must already
        // hold room data at this point.
        String nickName = roomStarResult.getData().getRoom().getNickFormat();

        ((TextView) contentView.findViewById(R.id.id_nickname_title)).setText(context.getString(R.string.modify_nickname));
        ((TextView) contentView.findViewById(R.id.id_origin_nickname)).setText(originNickname);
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
                if (LoginUtils.checkNickName(newNickName, context, true)) {
                    // Unlike the mount dialog, this command carries the flag true and the context
                    // instead of an id. The name is sent exactly as typed.
                    CommandCenter.getInstance().execute(new Command(CommandID.MODIFY_NICKNAME, newNickName, true, context));
                    dismiss();
                }
                //埋点
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Hides the keyboard on every dismissal, including those that never go through the confirm
        // button.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                InputMethodUtils.hideSoftInputForView(nickNameEditText);
            }
        });
        super.show();
    }
}
