/*
 * Collects the payee's real name, bank card number, bank and bank branch location, then submits
 * them and moves on to the cash withdrawal screen. Three text fields and a bank-picker dialog feed
 * shared fields, and every change reruns resetNextButton, which enables Next only when all four
 * values are non-empty. Tapping Next calls updateBankInfo, which sends the data with the user's
 * token. On success it opens ApplyDrawnCash with the bank name, the card and the total cash passed
 * in, then finishes. An extra toolbar action shows a dialog for contacting customer service.
 */
package com.welnotix.android.activity.mobile.show;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.BankType;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.dialog.CustomPayDialog;
import com.welnotix.android.widget.dialog.OnPayItemClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;

public class PerfectBankCard extends DrawnCrashBaseActivity implements View.OnClickListener, OnPayItemClickListener {

    /**
     * Bank picker dialog builder, made once in initBarButton and reused each time the bank row is
     * tapped.
     */
    private CustomPayDialog.Builder builder;

    private EditText                mUserNameView;
    private EditText                mBankCardView;
    private EditText                mBankLocationView;

    private Button                  mNextButton;
    /**
     * Copies of the field texts, refreshed together on every edit by the shared watcher. mBankName
     * is set only by the picker and stays null until a bank is chosen.
     */
    private String                  mUserName;
    private String                  mBankCard;
    private String                  mBankLocation;
    private String                  mBankName;

    private Action mServiceAction;

    /**
     * Cash amount taken from the launching intent, 0 when the extra is absent, and passed through
     * unchanged to ApplyDrawnCash.
     */
    private long                     mTotalCash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_backcard);
        mTotalCash = getIntent().getLongExtra("INTENT_KEY_TOTAL_CASH", 0L);
        initBarButton();
    }

    private void initBarButton() {
        // mBankName is still null here, so onClick sets the current selection before each show.
        builder = new CustomPayDialog.Builder(this, getResources().getString(R.string.select_pay_type), BankType.getAllTypes(), findViewById(R.id.id_select_bank_type), this, mBankName, true, null);
        mNextButton = (Button) findViewById(R.id.id_continue_button);
        findViewById(R.id.id_select_bank_type).setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        // Starts disabled because every field is empty until the watcher or the picker fills it.
        mNextButton.setEnabled(false);

        mUserNameView = (EditText) findViewById(R.id.id_perfect_real_name);
        mBankCardView = (EditText) findViewById(R.id.id_perfect_bank_card);
        mBankLocationView = (EditText) findViewById(R.id.id_perfect_bank_open);
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
            }

            // One watcher serves all three fields, so it rereads all of them rather than only the
            // edited one.
            @Override
            public void afterTextChanged(Editable s) {
                mUserName = mUserNameView.getText().toString();
                mBankCard = mBankCardView.getText().toString();
                mBankLocation = mBankLocationView.getText().toString();
                resetNextButton();
            }
        };

        mUserNameView.addTextChangedListener(textWatcher);
        mBankCardView.addTextChangedListener(textWatcher);
        mBankLocationView.addTextChangedListener(textWatcher);

        mServiceAction = getActionBarController().addTextAction(R.string.meme_customer_service_text);
        mServiceAction.setClickListener(new OnActionClickListener() {
            @Override
            public void onActionClick(Action action) {
                StandardDialog dialog = new StandardDialog(PerfectBankCard.this);
                dialog.setContentText(R.string.contact_meme_service_title);
                // The service number is put into the subtitle's format string.
                dialog.setViceContentText(String.format(getString(R.string.contact_meme_service_sub_title), "800000000"));
                dialog.setPositiveButtonText2(R.string.contact);
                dialog.setPositiveButtonClickListener(new View.OnClickListener() {
                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View v) {
                        ShowUtils.contactQqService(PerfectBankCard.this);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * The checks run in a fixed order and hintId keeps the first missing item. Example: with the
     * name filled and the card empty, hintId becomes the card hint and the button stays disabled.
     * With all four values non-empty, hintId stays 0 and the button is enabled. Resource ids are
     * positive, so 0 means nothing is missing.
     */
    private void resetNextButton() {
        // Disabled first, so the button ends up off unless every check passes.
        mNextButton.setEnabled(false);
        int hintId = 0;
        if (TextUtils.isEmpty(mUserName)) {
            hintId = R.string.perfect_text_real_name_hint;
        } else if (TextUtils.isEmpty(mBankCard)) {
            hintId = R.string.perfect_text_bank_card_hint;
        } else if (TextUtils.isEmpty(mBankName)) {
            hintId = R.string.perfect_text_bank_message_hint;
        } else if (TextUtils.isEmpty(mBankLocation)) {
            hintId = R.string.perfect_text_bank_open_addr_hint;
        }
        if (hintId <= 0) {
            mNextButton.setEnabled(true);
        }
    }

    private void updateBankInfo() {
        // Values come from the last watcher or picker update, which matched the screen when Next
        // was enabled.
        UserSystemAPI.BankInfoParam mBankInfo = new UserSystemAPI.BankInfoParam();
        mBankInfo.setBankUserName(mUserName);
        mBankInfo.setBankId(mBankCard);
        mBankInfo.setBankName(mBankName);
        mBankInfo.setBankLocation(mBankLocation);
        // The progress dialog is dismissed in both callbacks.
        PromptUtils.showProgressDialog(this, R.string.committing);
        UserSystemAPI.updateBank(UserUtils.getTokenKey(), mBankInfo).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {

            @Override
            public void onRequestFailure(BaseResult baseResult) {
                PromptUtils.dismissProgressDialog();
                // On failure the screen stays open, so the user can submit the same input again.
                PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error);
                MobclickAgent.onEvent(PerfectBankCard.this.getBaseContext(), "\u5b8c\u5584\u6536\u6b3e\u8d26\u53f7", UmengConfig.PerfectAccountModeType.EDIT_FAIL.getValue());
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                PromptUtils.dismissProgressDialog();
                // The extras are read from the fields when the callback runs, not when the request
                // was sent.
                Intent intent = new Intent(getBaseContext(), ApplyDrawnCash.class);
                intent.putExtra("INTENT_KEY_BANK_NAME", mBankName);
                intent.putExtra("INTENT_KEY_BANK_CARD", mBankCard);
                intent.putExtra("INTENT_KEY_TOTAL_CASH", mTotalCash);
                startActivity(intent);
                MobclickAgent.onEvent(PerfectBankCard.this.getBaseContext(), "\u5b8c\u5584\u6536\u6b3e\u8d26\u53f7", UmengConfig.PerfectAccountModeType.EDIT_END.getValue());
                // Finishing removes this screen, so going back from the withdrawal screen does not
                // return here.
                finish();
            }

        });
    }
    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_continue_button) {
            updateBankInfo();
        } else if (v.getId() == R.id.id_select_bank_type) {
            // builder is null only if initBarButton has not run yet.
            if (builder != null) {
                // Marks the current bank so the dialog opens on it. A new dialog is created on
                // every tap.
                builder.setSelection(mBankName);
                builder.create().show();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onPayItemClick(View v, Object obj) {
        // Items of any other type are ignored.
        if (obj instanceof BankType) {
            TextView textView = (TextView) v.findViewById(R.id.item_txt);
            BankType bankType = (BankType) obj;
            // Picking the bank already shown does nothing, so the state and the button are left as
            // they are.
            if (bankType.getName().equals(textView.getText())) {
                return;
            }
            mBankName = bankType.getName();
            textView.setText(bankType.getName());
            textView.setTextColor(getResources().getColor(R.color.primary_black_text_color));
            textView.setFocusable(true);
            // The bank name is not a text field, so the watcher never sees it and the button state
            // has to be rechecked here.
            resetNextButton();
        }
    }

}
