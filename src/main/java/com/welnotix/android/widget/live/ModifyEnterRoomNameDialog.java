/*
 * Dialog for editing the user's enter-room name. Each show builds the content anew from the
 * current user info, or only shows a toast if star info has not loaded yet. The field is prefilled
 * with the current name, and a different hint appears at level 16 and above. Confirm hides the
 * keyboard, issues MODIFY_ENTER_ROOM_NICKNAME with the typed name and a background value, then
 * dismisses. Cancel only records tracking events, and any dismissal hides the keyboard.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class ModifyEnterRoomNameDialog extends StandardDialog {

    /**
     * Captured from getContext at each show and used for inflating and for strings.
     */
    private Context context3;
    private static final String TAG = "ModifyNickNameDialog";

    public ModifyEnterRoomNameDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        context3 = this.getContext();
        // Without star info the dialog is not shown at all. The user sees only a toast and can
        // call show again later.
        if (LiveCommonData.getRoomStarResult() == null) {
            PromptUtils.showToast(context3.getString(R.string.requesting_star_info));
        } else {
            setPositiveButtonText2(R.string.setting_nickname_confirm);
            // Buttons do not close the dialog on their own, which is why the confirm listener
            // calls dismiss itself.
            setDismissOnClick(false);
            // A fresh content view is inflated on every show, so earlier edits are not kept
            // between shows.
            View modifyNickNameView = View.inflate(context3, R.layout.layout_setting_nickname, null);
            String originNickname = context3.getString(R.string.enter_room_name);
            TextView originNicknameTxt = (TextView) modifyNickNameView.findViewById(R.id.id_origin_nickname);
            TextView titleTxt = (TextView) modifyNickNameView.findViewById(R.id.id_nickname_title);
            originNicknameTxt.setText(originNickname);
            titleTxt.setText(originNickname);

            // Requires user info, its data and the enter-room name to be non-null, since length is
            // called on the name.
            final String newNickname = UserUtils.getUserInfoResult().getData().getEnterRoomName();
            final EditText nicknameEdit = (EditText) modifyNickNameView.findViewById(R.id.id_new_nickname_edittext);
            // An empty current name leaves the field blank so its hint shows.
            if (newNickname.length() >= 1) {
                nicknameEdit.setText(newNickname);
            }

            if (UserUtils.isLoggedIn()) {
                UserInfoResult result = UserUtils.getUserInfoResult();
                if (result != null) {
                    long coin_spend_total = 0;
                    // With no finance data the level is computed from a spend of 0.
                    if(result.getData().getFinance()!=null){
                        coin_spend_total = result.getData().getFinance().getCoinSpendTotal();
                    }
                    // Only the hint changes at level 16 or above. No input length limit is set
                    // here.
                    if(LevelUtils.getLevelInfo(coin_spend_total).getLevel()>=16){
                        nicknameEdit.setHint("你可以设置5个字");
                    }
                }
            }

            setContentLayoutView(modifyNickNameView);
            setPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsAutoTrackUtils.getInstance().trackViewClick(v,"A043b002");
                    InputMethodUtils.hideSoftInputForView(nicknameEdit);
                    String userNickname = nicknameEdit.getText().toString();

                    // The background is read at click time. An empty name sends 0, so clearing the
                    // field sends ("", 0, 1).
                    int userBg = UserUtils.getUserInfoResult().getData().getEnterRoomNameBg();
                    if (TextUtils.isEmpty(userNickname)) {
                        userBg = 0;
                    }

                    CommandCenter.getInstance().execute(new Command(CommandID.MODIFY_ENTER_ROOM_NICKNAME, userNickname, userBg, 1));
                    ModifyEnterRoomNameDialog.this.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            setNegativeButtonClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsAutoTrackUtils.getInstance().trackViewClick(v,"A043b001");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Covers every way of closing, such as back press or outside touch, not just
                    // the confirm button.
                    InputMethodUtils.hideSoftInputForView(nicknameEdit);
                }
            });
            super.show();
        }
    }
}
