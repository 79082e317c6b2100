/*
 * Lets the user enter a phone number with a chosen country prefix, runs the GeeVerifyUtils check,
 * and on success opens SmsCodeActivity with the number, the prefix and the verification result. A
 * text watcher keeps mPhoneNum, the clear button and the Next button in step with the input. The
 * prefix dialog callback changes three things together: the length limit, the isChina flag and the
 * shown prefix. isChina and maxPhoneNumLength decide which validity rule the watcher applies. The
 * verifier is set up again on each onResume and released in onDestroy. A data-change observer
 * registered in onCreate and removed in onDestroy moves to MainActivity when a verify-success
 * notification arrives.
 */
package com.welnotix.android.activity.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.BindNumberGiftResult;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PermissionUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GeeVerifyUtils;
import com.welnotix.android.utils.PhoneCheckUtils;
import com.welnotix.android.widget.common.PhoneTextWatcher;
import com.welnotix.android.widget.dialog.PhonePrefixCodeDialog;
import com.zallevan.android.R;

import java.io.Serializable;
import java.util.Map;

public class VeriyPhoneActivity extends BaseActivity implements GeeVerifyUtils.JVerifyListener, OnDataChangeObserver {

    @BindView(R.id.next_btn)
    RelativeLayout mNextBtn;

    @BindView(R.id.prefix_tv)
    TextView mPrefixCodeTv;

    @BindView(R.id.login_phone_number)
    EditText mPhoneEditText;

    @BindView(R.id.input_clear)
    View mInputClearBt;

    /**
     * Digits read back from the watcher on each edit; this is the number later sent to
     * SmsCodeActivity.
     */
    private String mPhoneNum;
    /**
     * Starts as the label's full text, such as "+86", but after a dialog pick it holds the code
     * without the plus, such as "86".
     */
    private String mPrefixCode;
    private PhoneTextWatcher mPhoneTextWatcher;
    /**
     * Expected digit count for the chosen prefix; under the China rule it is also the length
     * passed to the validity check.
     */
    private int maxPhoneNumLength = 11;
    /**
     * Chooses the Next-button rule: a full phone-number check when true, a minimum of six digits
     * when false.
     */
    private boolean isChina = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_phone_layout);
        ButterKnife.bind(this);
        mPrefixCode = mPrefixCodeTv.getText().toString();
        // Next starts disabled only while the label still shows "+86", so that an empty number
        // can't be submitted under the China rule.
        if (StringUtils.isEqual(mPrefixCode, "+86")) {
            mNextBtn.setEnabled(false);
        } else {
            mNextBtn.setEnabled(true);
        }
        initPhoneEditText();
        // Without telephony info the phone-state permission is requested; request code 1000 is
        // matched again in onRequestPermissionsResult.
        if (EnvironmentUtils.Network.getTelephonyInfo() == null) {
            PermissionUtils.requestPhoneStatePermission(this, 1000);
        }
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_VERIFY_PHONE_SUCCESS, this);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // Only the verify-success key is handled, even if other notifications arrive.
        if (IssueKey.ISSUE_VERIFY_PHONE_SUCCESS.equals(key)) {
            MainActivity.startMainActivity(this);
            finish();
        }
    }

    private void initPhoneEditText() {
        setPhoneEditTextMaxLeng(maxPhoneNumLength);
        mPhoneTextWatcher = new PhoneTextWatcher(mPhoneEditText) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Read after super so the watcher's own handling of the text has already run.
                mPhoneNum = mPhoneTextWatcher.getContent();
                if (StringUtils.isEmpty(mPhoneNum)) {
                    mInputClearBt.setVisibility(View.INVISIBLE);
                } else {
                    mInputClearBt.setVisibility(View.VISIBLE);
                }
                if (isChina) {
                    if (StringUtils.isValidPhoneNumber(mPhoneNum, maxPhoneNumLength)) {
                        mNextBtn.setEnabled(true);
                    } else {
                        mNextBtn.setEnabled(false);
                    }
                } else {
                    // Other prefixes have no length check beyond six digits: "12345" keeps Next
                    // disabled, and "123456" enables it.
                    if (mPhoneNum.length() >= 6) {
                        mNextBtn.setEnabled(true);
                    } else {
                        mNextBtn.setEnabled(false);
                    }
                }
            }
        };
        mPhoneEditText.addTextChangedListener(mPhoneTextWatcher);
        // Typed keys are limited to the ten digits, while the phone input type asks for the phone
        // keypad.
        mPhoneEditText.setKeyListener(new NumberKeyListener() {
            @NonNull
            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
                return numberChars;
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
    }

    private void setPhoneEditTextMaxLeng(int maxLength) {
        // extra room for the digit-group separators
        if (maxLength >= 8) {
            maxLength += 2;
        } else if (maxLength > 3) {
            maxLength += 1;
        }
        mPhoneEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Close and skip both go to MainActivity and finish, the same as the back button.
     */
    @OnClick({R.id.close_btn, R.id.skip_btn})
    public void close(View view) {
        MainActivity.startMainActivity(this);
        finish();
    }

    @OnClick(R.id.next_btn)
    public void onNext(View view) {
        // network types -1, 0 and 1 count as too weak
        if (!EnvironmentUtils.Network.isAvailable() || EnvironmentUtils.Network.getNetworkType() == -1 || EnvironmentUtils.Network.getNetworkType() == 0
                || EnvironmentUtils.Network.getNetworkType() == 1) {
            PromptUtils.showToast(getString(R.string.network_signal_weak_please_check_the_network));
            return;
        }
        // Verification goes through the listener methods below; only geeVerifySuccess continues
        // the flow.
        GeeVerifyUtils.getInstance().verify(this);
    }

    @OnClick(R.id.prefix_tv)
    public void showPhonePrefixDialog(View view) {
        PhonePrefixCodeDialog phonePrefixCodeDialog = new PhonePrefixCodeDialog(this, prefixCodeCallback);
        phonePrefixCodeDialog.show();
    }


    private PhonePrefixCodeDialog.CallBack prefixCodeCallback = new PhonePrefixCodeDialog.CallBack() {
        @Override
        public void onSelectCode(Map<String, Object> map) {
            String codeLength = "";
            try {
                // A missing key makes toString throw, which is caught. codeLength then stays empty
                // and the length limit is left as it was. If "prefixcode" is the missing key,
                // mPrefixCode also keeps its old value.
                mPrefixCode = map.get("prefixcode").toString();
                codeLength = map.get("length").toString();
            } catch (Exception e) {
            }
            if (!StringUtils.isEmpty(codeLength)) {
                maxPhoneNumLength = Integer.parseInt(codeLength);
                // A length of 0 gives a 15-digit field (17 characters with separators).
                // maxPhoneNumLength itself stays 0.
                if (maxPhoneNumLength == 0) {
                    setPhoneEditTextMaxLeng(15);
                } else {
                    setPhoneEditTextMaxLeng(maxPhoneNumLength);
                }
            }
            // The text is cleared before isChina changes, so the watcher runs once on the empty
            // text and disables Next under either rule.
            mPhoneEditText.setText("");
            mPrefixCodeTv.setText("+" + mPrefixCode);
            if (StringUtils.isEqual("86", mPrefixCode)) {
                isChina = true;
            } else {
                isChina = false;
            }
        }

        @Override
        public void onDismiss() {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Set up again on each resume, with this activity as the listener. release() in onDestroy
        // balances it.
        GeeVerifyUtils.getInstance().initVerify(this, this);
    }

    private void goSmsCodeLogin(Map<String, Object> result) {
        Intent smsCodeIntent = new Intent(this, SmsCodeActivity.class);
        smsCodeIntent.putExtra(SmsCodeActivity.Companion.getPHONE_NUMBER_INTENT(), mPhoneNum);
        smsCodeIntent.putExtra(SmsCodeActivity.Companion.getNATION_CODE_INTENT(), mPrefixCode);
        smsCodeIntent.putExtra(SmsCodeActivity.Companion.getTYPE(), SmsCodeActivity.Companion.getKEY_VERIFY());
        // The map is cast to Serializable for the extra, so a map type that doesn't implement
        // Serializable throws ClassCastException here.
        smsCodeIntent.putExtra(SmsCodeActivity.Companion.getGEE_INFO(), (Serializable) result);
        startActivity(smsCodeIntent);
    }

    @OnClick(R.id.input_clear)
    public void clearInput(View view) {
        mPhoneEditText.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both helpers are singletons, so their work is cancelled and released here. The observer
        // is removed so notifications don't reach a destroyed activity.
        PhoneCheckUtils.getInstance().cancelCheck();
        GeeVerifyUtils.getInstance().release();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onBackPressed() {
        MainActivity.startMainActivity(this);
        finish();
    }

    @Override
    public void geeVerifySuccess(Map<String, Object> loginResult) {
        goSmsCodeLogin(loginResult);
    }

    @Override
    public void geeVerifyFail() {

    }

    @Override
    public void geeVerifyState(boolean success) {

    }

    @Override
    public void userOldVerify() {

    }

    private void doVerifyMobile(String mobile) {
        PromptUtils.showProgressDialog(this, R.string.requesting);
        // Nothing is sent and no progress dialog is dismissed when the user isn't logged in. The
        // dialog shown above then stays open.
        if (UserUtils.isLoggedIn()) {
            UserSystemAPI.verifyMobile(UserUtils.getTokenKey(), isChina, mPhoneNum, mobile)
                    .execute(new RequestCallback<BindNumberGiftResult>() {
                        @Override
                        public void onRequestFailure(BindNumberGiftResult baseResult) {
                            PromptUtils.dismissProgressDialog();
                            // A code handled by AppUtils shows no toast. Otherwise the server's
                            // message is shown, or a generic failure text if the message is empty.
                            if (!AppUtils.handleErrorCode(baseResult.getCode())) {
                                if (!TextUtils.isEmpty(baseResult.getMessage())) {
                                    PromptUtils.showToast(baseResult.getMessage());
                                } else {
                                    PromptUtils.showToast(R.string.failed_to_verify_cell_phone_number);
                                }
                            }
                        }

                        @Override
                        public void onRequestSuccess(BindNumberGiftResult baseResult) {
                            PromptUtils.dismissProgressDialog();
                            PromptUtils.showToast(getString(R.string.verify_mobile_success));
                            // Refreshes gifts, user info and account info after the number is
                            // verified, then closes the screen.
                            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_BAG_GIFTS));
                            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
                            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ACCOUNT_INFO));
                            finish();
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request is answered only for code 1000 with every permission granted. In any other
        // case telephony info is left uninitialised.
        if (requestCode == 1000 && PermissionUtils.isAllGranted(grantResults)) {
            EnvironmentUtils.Network.initTelephonyInfo();
        }
    }
}
