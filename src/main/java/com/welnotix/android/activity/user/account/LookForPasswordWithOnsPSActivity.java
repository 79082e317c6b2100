/*
 * Runs a password reset screen: the user enters a phone number and a new password, and a Next
 * button opens an SMS verification step. Each edit to the phone field that passes the format check
 * sends an asynchronous lookup, and each password edit re-checks three rules and updates their
 * indicator icons. Both text watchers and the lookup callback end in setNextButton, which enables
 * Next only when the format check, the lookup result and the password rules all pass. Picking a
 * country code changes the allowed phone length and clears the number. Numbers whose code field
 * reads 86 go to a verification dialog, and all others go to SmsCodeActivity.
 */
package com.welnotix.android.activity.user.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.SmsCodeType;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.dialog.VerifyMobileDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen activity that also handles clicks on the code picker, the Next button and the two
 * password visibility toggles through the single onClick method.
 */
@EnableDragToClose()
public class LookForPasswordWithOnsPSActivity extends ActionBarActivity implements View.OnClickListener {
    private EditText mEditTextPhoneNum;
    private Button mNextButton;
    /**
     * Phone length passed to the format check and to the input filter; 0 after a code pick means
     * no fixed length, and the filter then falls back to 15.
     */
    private int maxPhoneNumLength = 11;
    private String country = "中国";
    /**
     * Dialling code without a plus sign, replaced by the picker result and sent to the
     * verification dialog as the prefix.
     */
    private String prefix_code = "86";
    /**
     * Set from the picker result; when true, the number is looked up without its dialling code.
     */
    private boolean isChina = true;
    private String addCodeNum;
    /**
     * Trimmed phone length at the moment the red tip was shown; deleting below it clears the red
     * state.
     */
    private int mRedLength;
    private boolean mShowRed;
    /**
     * Makes the phone field's focus listener ignore its first focus change.
     */
    private boolean first_enter = true;
    private TextView animation_password_hint;
    private TextView animation_phone_hint;
    /**
     * Last result of checkInput, read by setNextButton.
     */
    private boolean mIsPassWordValid;
    /**
     * Result of the last phone lookup; reset to false on every phone edit until a callback sets it
     * again.
     */
    private boolean mIsPhoneNumValid;
    private RelativeLayout edit_circle_bg1;
    private RelativeLayout edit_circle_bg2;
    private TextView edit_tip1;
    private TextView edit_tip2;
    private TextView mCountryCode;
    private EditText mEditTextPassword;
    private TextView mVisibleCheckBtn;
    private TextView mInvisibleCheckBtn;
    /**
     * Indicator icons for the length rule, the mixed-case rule and the digit rule.
     */
    private ImageView twelve_digits, case_letter, one_digit;

    private void changeSelectState(ImageView imageView, boolean isSelect) {
        if (isSelect) {
            imageView.setImageResource(R.drawable.selected);
        } else {
            imageView.setImageResource(R.drawable.unselected);
        }
    }

    /**
     * Updates the three indicator icons and mIsPassWordValid, then returns that flag; an empty
     * string clears every icon and fails.
     */
    private boolean checkInput(String str) {
        if (StringUtils.isEmpty(str)) {
            changeSelectState(twelve_digits, false);
            changeSelectState(case_letter, false);
            changeSelectState(one_digit, false);
            mIsPassWordValid = false;
            return false;
        }
        // The three rules are tested one by one so each icon is updated even when an earlier rule
        // fails.
        boolean have_digit, have_case_letter, have_12_digits;
        if (isContainsDigit(str)) {
            changeSelectState(one_digit, true);
            have_digit = true;
        } else {
            changeSelectState(one_digit, false);
            have_digit = false;
        }
        char[] p = str.toCharArray();
        int big_count = 0, little_count = 0;
        for (int i = 0; i < p.length; i++) {
            // Only ASCII A to Z and a to z are counted, so accented or other non-ASCII letters
            // count toward neither case.
            if (p[i] >= 65 && p[i] <= 90) {
                big_count++;
            } else if (p[i] >= 97 && p[i] <= 122) {
                little_count++;
            }

        }
        // Both counts must be non-zero; "abcdefg1" has no upper case letter and fails this rule.
        if (little_count > 0 && big_count > 0) {
            changeSelectState(case_letter, true);
            have_case_letter = true;
        } else {
            changeSelectState(case_letter, false);
            have_case_letter = false;
        }
        // The twelve_digits icon tracks a length of 8 to 20 characters inclusive; "Abcdefg1" has
        // length 8, both cases and a digit, so it passes all three rules.
        if (str.length() >= 8 && str.length() <= 20) {
            changeSelectState(twelve_digits, true);
            have_12_digits = true;
        } else {
            changeSelectState(twelve_digits, false);
            have_12_digits = false;
        }
        if (have_12_digits && have_case_letter && have_digit) {
            mIsPassWordValid = true;
        } else mIsPassWordValid = false;
        return mIsPassWordValid;
    }

    /**
     * Starts an asynchronous lookup of the number; the result arrives in one of two callbacks,
     * which store it in mIsPhoneNumValid and re-run setNextButton.
     */
    private void checkPhoneNumValid(String phone_num) {
        // The progress dialog is shown only when a fixed length is set, while both callbacks still
        // call dismiss.
        if (maxPhoneNumLength != 0) {
            PromptUtils.showProgressDialog(this, getString(R.string.requesting));
        }
        UserSystemAPI.checkMobile(phone_num).execute(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                // A failure response marks the number usable and restores the neutral tip.
                mIsPhoneNumValid = true;
                showPhoneExistedView(false);
                PromptUtils.dismissProgressDialog();
                setNextButton();
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                // A success response marks the number unusable and shows the red tip, which also
                // records mRedLength.
                mIsPhoneNumValid = false;
                PromptUtils.dismissProgressDialog();
                setNextButton();
                showPhoneExistedView(true);
            }
        });
    }

    /**
     * Reached only from an enabled Next button; the phone number is saved even when resendSmsCode
     * returns early on an empty password.
     */
    private void goNormalProcess() {
        resendSmsCode();
        AppUtils.savePhoneNumber(mEditTextPhoneNum.getText().toString());
    }

    /**
     * The pattern matches when the string contains at least one ASCII digit anywhere.
     */
    private boolean isContainsDigit(String str) {
        Pattern pattern = Pattern.compile(".*[0-9]+.*");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * Flag true is a focus gain on an empty field: the floating hint shows, the tip hides, and the
     * hint animates. When the animation ends the two views swap back.
     */
    private void playPasswordHintAnimation(boolean flag) {
        if (flag) {
            animation_password_hint.setVisibility(View.VISIBLE);
            edit_tip2.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.password_to_right_up);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animation_password_hint.setVisibility(View.GONE);
                    edit_tip2.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation_password_hint.startAnimation(animation);
        } else {
            // Flag false is a focus loss on an empty field: the tip shows and animates, and at the
            // end the floating hint returns while the tip hides.
            animation_password_hint.setVisibility(View.GONE);
            edit_tip2.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.password_to_left_down);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animation_password_hint.setVisibility(View.VISIBLE);
                    edit_tip2.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            edit_tip2.startAnimation(animation);

        }
    }

    /**
     * Same pattern as playPasswordHintAnimation, applied to the phone hint and edit_tip1.
     */
    private void playPhoneHinitAnimation(boolean flag) {
        if (flag) {
            animation_phone_hint.setVisibility(View.VISIBLE);
            edit_tip1.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.phone_to_right_up);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animation_phone_hint.setVisibility(View.GONE);
                    edit_tip1.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation_phone_hint.startAnimation(animation);
        } else {
            animation_phone_hint.setVisibility(View.GONE);
            edit_tip1.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.phone_to_left_down);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animation_phone_hint.setVisibility(View.VISIBLE);
                    edit_tip1.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            edit_tip1.startAnimation(animation);

        }
    }

    /**
     * Chooses the verification route from the text of the code label, which holds values such as
     * "+86" after a pick.
     */
    private void resendSmsCode() {
        final String nationCode = mCountryCode.getText().toString();
        String phone_number = mEditTextPhoneNum.getText().toString();
        String password = mEditTextPassword.getText().toString();
        String preCode = nationCode;
        // This local value shadows the isChina field and reads the label, not prefix_code; either
        // "86" or "+86" counts as the China route.
        boolean isChina = (preCode.equals("86") || preCode.equals("+86"));
        // An empty password shows a toast and stops before any dialog or activity opens.
        if (StringUtils.isEmpty(password)) {
            PromptUtils.showToast("密码为空");
            return;
        }
        // The China route verifies inside a dialog of the password reset type, with the password
        // and the unsigned prefix_code passed along.
        if (isChina) {
            VerifyMobileDialog mDialog = new VerifyMobileDialog(this);
            mDialog.setType(SmsCodeType.FIND_PASSWORD);
            mDialog.setBindHintText(getResources().getString(R.string.bind_hint_password));
            mDialog.setPassword(password);
            mDialog.setPhoneNumber(phone_number);
            mDialog.setPrefixCode(prefix_code);
            mDialog.show();
        } else {
            // Other codes open SmsCodeActivity with the number, the code label text, the reset
            // type and the password; its result reaches onActivityResult and closes this screen.
            Intent intent = new Intent(this, SmsCodeActivity.class);
            intent.putExtra(SmsCodeActivity.Companion.getPHONE_NUMBER_INTENT(), phone_number);
            intent.putExtra(SmsCodeActivity.Companion.getNATION_CODE_INTENT(), nationCode);
            intent.putExtra(SmsCodeActivity.Companion.getTYPE(), SmsCodeActivity.Companion.getKEY_RESET_PASSWORD());
            intent.putExtra(SmsCodeActivity.Companion.getPASSWORD(), password);
            startActivityForResult(intent, SmsCodeActivity.Companion.getINTENT_RESULT_CODE());
        }
    }

    /**
     * Called after every edit to either field and from both lookup callbacks, so the button always
     * reflects the latest of the three checks.
     */
    private void setNextButton() {
        if (StringUtils.isValidPhoneNumber(mEditTextPhoneNum.getText().toString(), maxPhoneNumLength) && mIsPhoneNumValid && mIsPassWordValid) {
            mNextButton.setEnabled(true);
            mNextButton.setBackgroundResource(com.xiaoneng.xnchatui.R.drawable.selector_apply_star_btn);
        } else {
            mNextButton.setEnabled(false);
            mNextButton.setBackgroundResource(com.xiaoneng.xnchatui.R.drawable.shape_gray_corners_bg);
        }
    }

    /**
     * Posts the focus request and soft keyboard 400 ms later and skips it if the activity is
     * finishing by then.
     */
    private void showKeyboard() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    mEditTextPhoneNum.setFocusable(true);
                    mEditTextPhoneNum.requestFocus();
                    mEditTextPhoneNum.setFocusableInTouchMode(true);
                    InputMethodManager imm =
                            (InputMethodManager) mEditTextPhoneNum.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mEditTextPhoneNum, 0);
                }

            }
        }, 400);
    }

    /**
     * Red state: shows a red tip, swaps the field background and records the trimmed number
     * length; clearing restores the grey tip and plain background.
     */
    private void showPhoneExistedView(boolean show) {
        if (show) {
            edit_tip1.setText("  该手机号未被注册  ");
            edit_tip1.setTextColor(Color.parseColor("#d0021b"));
            edit_circle_bg1.setBackgroundResource(R.drawable.transparent_shape_red);
            mShowRed = true;
            mRedLength = mEditTextPhoneNum.getText().toString().trim().length();
        } else {
            edit_tip1.setText("  输入正确手机号  ");
            edit_tip1.setTextColor(Color.parseColor("#abb3cb"));
            edit_circle_bg1.setBackgroundResource(R.drawable.transparent_shape);
            mShowRed = false;
        }
    }

    /**
     * Request 1000 returns from TelephonePrefixCodeActivity with the extras "prefixcode" and
     * "length"; any result for the SmsCodeActivity request closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000: result of the telephone prefix code picker
        if (requestCode == 1000 && data != null) {
            prefix_code = data.getStringExtra("prefixcode");
            String num = data.getStringExtra("length");
            if (!StringUtils.isEmpty(num)) {
                // A non-numeric length extra would make parseInt throw here; an empty or missing
                // one leaves the previous length and filter in place.
                maxPhoneNumLength = Integer.parseInt(num);
                // Length "0" sets a 15 character filter; length "11" sets an 11 character filter.
                if (maxPhoneNumLength == 0) {
                    mEditTextPhoneNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                } else {
                    mEditTextPhoneNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxPhoneNumLength)});
                }
            }
            // Clearing the number fires the phone watcher, which resets mIsPhoneNumValid and
            // disables Next until a new number passes.
            mEditTextPhoneNum.setText("");
            StringBuilder builder = new StringBuilder("");
            // The label gets a leading plus, for example "+44" from prefix "44", and resendSmsCode
            // later reads it.
            builder.append("+").append(prefix_code);
            mCountryCode.setText(builder);
            // isChina is true only for exactly "86", so the next lookups send the number without
            // its code.
            if (StringUtils.isEqual("86", prefix_code)) {
                isChina = true;
            } else {
                isChina = false;
            }
        } else if (requestCode == SmsCodeActivity.Companion.getINTENT_RESULT_CODE()) {
            finish();
        }
    }

    /**
     * Branches on the clicked view and then reports the click to the analytics helper for every
     * view.
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_register_prefix_code) {
            startActivityForResult(new Intent(this, TelephonePrefixCodeActivity.class), 1000);
        } else if (v == mNextButton) {
            goNormalProcess();
        } else if (v.getId() == R.id.id_visible_check_btn) {
            // The visible button masks the password and swaps itself for the invisible button; the
            // cursor moves to the end, since changing the transformation can move the selection.
            mEditTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mEditTextPassword.setSelection(mEditTextPassword.getText().length());
            mVisibleCheckBtn.setVisibility(View.GONE);
            mInvisibleCheckBtn.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.id_invisible_check_btn) {
            // The invisible button reveals the password and swaps the two buttons back.
            mEditTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mEditTextPassword.setSelection(mEditTextPassword.getText().length());
            mVisibleCheckBtn.setVisibility(View.VISIBLE);
            mInvisibleCheckBtn.setVisibility(View.GONE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Binds views and listeners, starts with Next disabled and schedules the keyboard for the
     * phone field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lookfor_password_with_oneps);
        findViewById(R.id.layout_register_prefix_code).setOnClickListener(this);
        mCountryCode = (TextView) findViewById(R.id.country_code);
        edit_tip1 = (TextView) findViewById(R.id.edit_tip1);
        edit_tip2 = (TextView) findViewById(R.id.edit_tip2);
        animation_password_hint = (TextView) findViewById(R.id.animation_password_hint);
        animation_phone_hint = (TextView) findViewById(R.id.animation_phone_hint);
        mNextButton = (Button) findViewById(R.id.A008b001);
        twelve_digits = (ImageView) findViewById(R.id.twelve_digits);
        case_letter = (ImageView) findViewById(R.id.case_letter);
        one_digit = (ImageView) findViewById(R.id.one_digit);
        mVisibleCheckBtn = (TextView) findViewById(R.id.id_visible_check_btn);
        mInvisibleCheckBtn = (TextView) findViewById(R.id.id_invisible_check_btn);
        mNextButton.setOnClickListener(this);
        mVisibleCheckBtn.setOnClickListener(this);
        mInvisibleCheckBtn.setOnClickListener(this);
        mNextButton.setEnabled(false);
        edit_circle_bg1 = (RelativeLayout) findViewById(R.id.edit_circle_bg1);
        edit_circle_bg2 = (RelativeLayout) findViewById(R.id.edit_circle_bg2);
        mEditTextPhoneNum = (EditText) findViewById(R.id.et_register_phone_num);
        mEditTextPassword = (EditText) findViewById(R.id.et_new_pwd);
        // After the first focus change, a focus change on an empty phone field plays the hint
        // animation in the matching direction.
        mEditTextPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (first_enter) {
                    first_enter = false;
                    return;
                }
                if (TextUtils.isEmpty(mEditTextPhoneNum.getText().toString())) {
                    playPhoneHinitAnimation(b);
                }
            }
        });

        mEditTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The password field has no first-time skip, so its hint animates on every focus
                // change while it is empty.
                if (TextUtils.isEmpty(mEditTextPassword.getText().toString())) {
                    playPasswordHintAnimation(b);
                }
            }
        });
        // On each phone edit the lookup result is reset, and a number that passes the format check
        // triggers a new lookup.
        mEditTextPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phone_num = mEditTextPhoneNum.getText().toString();
                mIsPhoneNumValid = false;
                if (StringUtils.isValidPhoneNumber(phone_num, maxPhoneNumLength)) {
                    // Other codes join the unsigned prefix and number, for example "44" and
                    // "7700900123" give "447700900123", while China sends the number alone.
                    addCodeNum = prefix_code + phone_num;
                    if (isChina) {
                        addCodeNum = phone_num;
                    }
                    checkPhoneNumValid(addCodeNum);
                }
                // The red tip stays while the number is the same length or longer and clears once
                // it is shorter, for example at 10 characters after it appeared at 11.
                if (mShowRed) {
                    if (phone_num.length() < mRedLength) {
                        showPhoneExistedView(false);
                        mShowRed = false;
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs before the async check answers, so Next stays disabled until the
                // callback calls setNextButton again.
                setNextButton();
            }
        });
        // Each password edit re-runs the three rules, and the button state follows once the edit
        // is applied.
        mEditTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkInput(mEditTextPassword.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                setNextButton();
            }
        });
        setTitleBold();
        setTitleSize(18);
        showKeyboard();
    }

    /**
     * Adds no behaviour beyond the base class; onResume below does the same.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
