/*
 * Screen where the user types a new password during password recovery, then opens a mobile
 * verification dialog carrying that password. initView binds the views, adds a clickable contact
 * line to the tips, and wires a text watcher that enables the submit button only while the trimmed
 * field is non-empty. Tapping submit runs setPassword, which first applies the composition rules
 * in the one-argument checkInput and then the empty/length check in the two-argument overload.
 * Only then does it show VerifyMobileDialog with the FIND_PASSWORD type. Two toggle buttons swap
 * the field between masked and plain text, and a LOGOUT command closes the screen.
 */
package com.welnotix.android.activity.user.account;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.config.SmsCodeType;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.common.ClearEditText;
import com.welnotix.android.widget.dialog.VerifyMobileDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaoneng.xnchatui.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码 验证码校验 设置密码界面
 */
@EnableDragToClose()
public class MakePasswordActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Tapping it masks the field, hides this button and shows mInvisibleCheckBtn.
     */
    private TextView mVisibleCheckBtn;
    /**
     * Tapping it reveals the text, hides this button and shows mVisibleCheckBtn again.
     */
    private TextView mInvisibleCheckBtn;
    private TextView verify_tip5;
    private ClearEditText mPasswordView;
    private Button verify_submit;

    /**
     * Second-stage check used by setPassword: rejects an empty password and one that
     * StringUtils.isLengthInRange rejects against 8 and 20. Toasts explain the failure only when
     * isSubmit is true; with false it returns the verdict silently.
     */
    private boolean checkInput(String password, boolean isSubmit) {
        if (StringUtils.isEmpty(password)) {
            if (isSubmit) {
                PromptUtils.showToast("密码不能为空");
            }
            return false;
        }
        if (!StringUtils.isLengthInRange(password, 8, 20)) {
            if (isSubmit) {
                PromptUtils.showToast(R.string.password_length_out_range);
            }
            return false;
        }
        return true;
    }

    private void initEditListener() {
        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                resetVerifyBtnStyle();
            }
        });

    }

    /**
     * Every span starts right after the prefix text, so only the trailing contact words get the
     * colour, the click handler and the underline; the numbered prefix stays plain.
     */
    private void initVerifyTipToQQ() {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("4. 若始终无法收到验证码，请联系在线客服");
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#7c55f9")), "4. 若始终无法收到验证码，请联系".length(), stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                // The click hands this activity to ShowUtils.contactQqService, then reports the
                // tap to Sensors analytics.
                ShowUtils.contactQqService(MakePasswordActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        }, "4. 若始终无法收到验证码，请联系".length(), stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new UnderlineSpan(), "4. 若始终无法收到验证码，请联系".length(), stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the styled text
        // shows but clicks do nothing.
        verify_tip5.setMovementMethod(LinkMovementMethod.getInstance());
        verify_tip5.setText(stringBuilder);
    }

    private void initView() {
        mVisibleCheckBtn = (TextView) findViewById(com.zallevan.android.R.id.id_visible_check_btn);
        mInvisibleCheckBtn = (TextView) findViewById(com.zallevan.android.R.id.id_invisible_check_btn);
        verify_tip5 = (TextView) findViewById(com.zallevan.android.R.id.verify_tip5);
        mPasswordView = (ClearEditText) findViewById(com.zallevan.android.R.id.id_user_password);
        verify_submit = (Button) findViewById(com.zallevan.android.R.id.verify_submit);
        mPasswordView.setShowClearIcon(true);
        mVisibleCheckBtn.setOnClickListener(this);
        mInvisibleCheckBtn.setOnClickListener(this);
        verify_submit.setOnClickListener(this);
        // Called after every view is bound, because the watcher reads mPasswordView and changes
        // verify_submit.
        initVerifyTipToQQ();
        initEditListener();
    }

    /**
     * 检验字符串中是否包含数字
     */
    private boolean isContainsDigit(String s) {
        Pattern p;
        Matcher m;
        p = Pattern.compile(".*[0-9]+.*");
        m = p.matcher(s);
        return m.matches();
    }

    /**
     * 重置提交按钮的样式
     */
    private void resetVerifyBtnStyle() {
        // Whitespace-only input counts as empty: "   " trims to "" and disables the button,
        // matching the trim applied before submit.
        boolean password = !TextUtils.isEmpty(mPasswordView.getText().toString().trim());
        if (password) {
            verify_submit.setEnabled(true);
            verify_submit.setBackgroundResource(R.drawable.selector_apply_star_btn);
        } else {
            verify_submit.setEnabled(false);
            verify_submit.setBackgroundResource(R.drawable.shape_gray_corners_bg);
        }
    }

    /**
     * Runs the rule check first, which shows one toast per failed rule. It then runs the overload
     * with isSubmit true. Only if both pass is the password given to a VerifyMobileDialog set to
     * FIND_PASSWORD, which is then shown.
     */
    private void setPassword(String password) {
        if (!checkInput(password)) {
            return;
        }

        if (checkInput(password, true)) {
            VerifyMobileDialog mDialog = new VerifyMobileDialog(this);
            mDialog.setType(SmsCodeType.FIND_PASSWORD);
            mDialog.setBindHintText(getResources().getString(com.zallevan.android.R.string.bind_hint_password));
            mDialog.setPassword(password);
            mDialog.show();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case com.zallevan.android.R.id.id_visible_check_btn:
                // The toggle only acts on a non-empty field; with no text a tap leaves the masking
                // and both buttons unchanged.
                if (!TextUtils.isEmpty(mPasswordView.getText())) {
                    mPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Changing the transformation method can move the cursor, so it is put back
                    // after the last character.
                    mPasswordView.setSelection(mPasswordView.getText().length());
                    mVisibleCheckBtn.setVisibility(View.GONE);
                    mInvisibleCheckBtn.setVisibility(View.VISIBLE);
                }
                break;
            case com.zallevan.android.R.id.id_invisible_check_btn:
                if (!TextUtils.isEmpty(mPasswordView.getText())) {
                    mPasswordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPasswordView.setSelection(mPasswordView.getText().length());
                    mVisibleCheckBtn.setVisibility(View.VISIBLE);
                    mInvisibleCheckBtn.setVisibility(View.GONE);
                }
                break;
            case com.zallevan.android.R.id.verify_submit:
                // The text is trimmed here, so leading or trailing spaces are never part of what
                // is checked or passed to the dialog.
                setPassword(mPasswordView.getText().toString().trim());
                break;
        }
        // Runs for every click, whichever branch was taken.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zallevan.android.R.layout.set_password);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        // The string names the public method below, and this override declares
        // NoSuchMethodException for that lookup. Renaming either side alone breaks the mapping.
        CommandMapBuilder.create(this, map)
                .add(CommandID.LOGOUT, "onLogout");

    }

    /**
     * Closes this screen when a LOGOUT command is dispatched to it.
     */
    public void onLogout() {
        this.finish();
    }


    /**
     * 校验密码
     * 密码长度为8-20位，并需要包含数字及大小写字母。
     */
    private boolean checkInput(String inputString) {
        if (StringUtils.isEmpty(inputString)) {
            return false;
        }

        boolean isContainDigit = false;
        boolean isContainEnglish = false;
        boolean lengthValid = false;
        if (isContainsDigit(inputString)) {
            isContainDigit = true;
        } else {
            PromptUtils.showToast("密码需包含数字");
        }
        char[] ch = inputString.toCharArray();
        int countLower = 0;
        int countUpper = 0;
        for (int i = 0; i < ch.length; i++) {
            // 65-90 and 97-122 are the ASCII ranges 'A'-'Z' and 'a'-'z'; letters outside ASCII
            // count as neither upper nor lower.
            if ((ch[i] >= 65) && (ch[i] <= 90)) {
                countUpper++;
            } else if ((ch[i] >= 97) && (ch[i] <= 122)) {
                countLower++;
            }
        }
        if (countLower > 0 && countUpper > 0) {
            isContainEnglish = true;
        } else {
            PromptUtils.showToast("密码需同时包含大小写字母");
        }
        // Bounds are inclusive and use String.length(), so exactly 8 or exactly 20 characters pass
        // and 7 or 21 fail.
        if (inputString.length() >= 8 && inputString.length() <= 20) {
            lengthValid = true;
        } else {
            PromptUtils.showToast("密码位数为8-20位");
        }

        if (isContainDigit && isContainEnglish && lengthValid) {
            return true;
        } else {
            return false;
        }
    }


}
