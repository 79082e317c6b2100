/*
 * Asks the user for an email address, checks it with the server as they type, and binds it to the
 * current account before starting a live broadcast. show builds the content on every call. Its
 * text watcher clears validity and calls checkEmail for any text that passes StringUtils.isEmail,
 * and the callbacks record the outcome in emailValid and emailExists. The positive button reads
 * those flags and calls bindEmail only when the last check succeeded; success then hides the
 * keyboard, dismisses the dialog and starts the broadcast.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.LiveUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * 绑定邮箱弹出框
 */
public class BindEmailDialog extends StandardDialog {
    private Context context2;
    private EditText emailInput;
    /**
     * Set only by a failed check, it keeps the last failure's answer until another check fails,
     * and it decides which error toast is shown.
     */
    private boolean emailExists = false;
    /**
     * True only after the server accepted an address; every edit clears it until a new check
     * replies.
     */
    private boolean emailValid = false;

    private static final String TAG = "BindEmailDialog";

    public BindEmailDialog(Context context) {
        super(context);
        this.context2 = context;
    }

    private void bindEmail(String email) {
        // The token from UserUtils is sent both as a request argument and to execute.
        UserSystemAPI.bindEmail(UserUtils.getTokenKey(),email).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestFailure(BaseResult result) {
                // On failure only a toast is shown and the dialog stays open, so the user can try
                // again.
                PromptUtils.showToast(R.string.bind_email_error);
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                InputMethodUtils.hideSoftInputForView(emailInput);
                dismiss();
                LiveUtils.startBroadcast(context2, true);
            }
        });
    }

    private void checkEmail(String email) {
        UserSystemAPI.checkEmail(email).execute(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                emailValid = true;
            }

            @Override
            public void onRequestFailure(BaseResult baseResult) {
                emailValid = false;
                // Marks the address as taken only when the failure code equals the
                // already-registered result code.
                emailExists = baseResult.getCode() == ResultCode.REGISTER_EMAIL_EXIST.getCode();
            }

        });
    }


    @Override
    public void show() {
        final Context context = getContext();
        this.setDismissOnClick(false);
        final String hint = context.getString(R.string.perfect_text_email_num_hint);


        View contentView = View.inflate(context, R.layout.layout_setting_nickname, null);
        TextView title = (TextView) contentView.findViewById(R.id.id_nickname_title);
        title.setText(context.getString(R.string.bind_email_title));
        emailInput = (EditText) contentView.findViewById(R.id.id_new_nickname_edittext);
        InputFilter[] filters = new InputFilter[1];
        // Limits the input to 30 characters.
        filters[0] = new InputFilter.LengthFilter(30);
        emailInput.setFilters(filters);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailInput.setHint(hint);

        this.setContentLayoutView(contentView);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String email = emailInput.getText().toString();
                // Cleared before the format test, so a half-typed address, or one still waiting
                // for a reply, cannot be submitted.
                emailValid = false;
                if (StringUtils.isEmail(email)) {
                    checkEmail(email);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.setPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Validity depends on an asynchronous reply, so pressing right after typing shows
                // an error toast until checkEmail has returned success.
                if(emailValid) {
                    String email = emailInput.getText().toString();
                    bindEmail(email);
                } else {
                    if(emailExists) {
                        PromptUtils.showToast(R.string.email_used_txt);
                    } else {
                        PromptUtils.showToast(R.string.perfect_text_email_error_txt);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The keyboard is hidden on every dismissal, not only after a successful bind.
                InputMethodUtils.hideSoftInputForView(emailInput);
            }
        });
        super.show();
    }
}
