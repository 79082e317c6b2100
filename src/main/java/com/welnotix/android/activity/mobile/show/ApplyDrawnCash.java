/*
 * Withdrawal screen: it reads the bank name, card number and balance from the launching intent,
 * then shows the bank icon, the card tail and the withdrawable ceiling, and lets the user type a
 * whole amount. The typed amount lives in mInputNum, which the text watcher refreshes and which
 * both the click handler and requestCash read. A click first checks the amount times 100 against
 * the balance. requestCash then applies the minimum and multiple rule before calling
 * UserSystemAPI.getWithdrawProfit. Each outcome is logged to MobclickAgent with a DrawCashModeType
 * value, and a successful request lowers the cached bean count and shows a dialog that closes the
 * screen when dismissed.
 */
package com.welnotix.android.activity.mobile.show;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.BankType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.result.CashRecordResult;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ShowUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;

public class ApplyDrawnCash extends DrawnCrashBaseActivity {

    private TextView mBankNameView;
    private TextView mCardIdView;
    private EditText mInputView;
    private View mButton;
    private Action mServiceAction;
    /**
     * Last parsed amount from the input box; it is 0 when the text is empty or not a valid int,
     * and 0 also keeps the button disabled.
     */
    private int mInputNum;
    private ImageView mBankImageView;
    private TextView mMaxCashView;

    private String mBankName;
    private String mCardId;
    /**
     * Balance from the intent, in the same unit as mInputNum * 100 as the click-handler comparison
     * shows; it defaults to 0 when the extra is missing.
     */
    private long mTotalCash;

    /**
     * Second validation step, reached only after the click handler has confirmed the balance
     * covers the amount. For example, 250 fails the minimum and 350 fails the multiple check, and
     * both stop with a one-button dialog and a CASH_SMALL event, while 400 goes on to the request.
     */
    private void requestCash() {
        // amount must be at least 300 and a multiple of 100
        if (mInputNum < 300 || mInputNum % 100 != 0) {
            final StandardDialog dialog = new StandardDialog(this);
            dialog.setContentText(this.getString(R.string.draw_cash_title_fail));
            dialog.setViceContentText(this.getString(R.string.input_draw_cash_wrong_message));
            dialog.setPositiveButtonText(this.getString(R.string.just_know_about_text));
            dialog.setCancelButtonVisible(false);
            dialog.show();
            MobclickAgent.onEvent(this.getBaseContext(), "\u7533\u8bf7\u63d0\u73b0", UmengConfig.DrawCashModeType.CASH_SMALL.getValue());
            return;
        }
        // The progress dialog shown here is dismissed at the start of both callbacks, so each path
        // out of the request must keep that call.
        PromptUtils.showProgressDialog(ApplyDrawnCash.this, R.string.committing);
        UserSystemAPI.getWithdrawProfit(UserUtils.getTokenKey(), mInputNum, "").execute(UserUtils.getTokenKey(), new RequestCallback<CashRecordResult>() {
            @Override
            public void onRequestFailure(CashRecordResult result) {
                PromptUtils.dismissProgressDialog();
                PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error);
                MobclickAgent.onEvent(ApplyDrawnCash.this.getBaseContext(), "\u7533\u8bf7\u63d0\u73b0", UmengConfig.DrawCashModeType.DRAW_FAIL.getValue());
            }

            @Override
            public void onRequestSuccess(CashRecordResult result) {
                PromptUtils.dismissProgressDialog();
                // Lowers the locally cached bean count so the balance looks reduced without a
                // reload. For example, 50000 minus 300 * 100 leaves 20000, and a negative result
                // is stored as 0. This step is skipped when no Finance object is cached.
                final Finance finance = UserUtils.getUserInfoResult().getData().getFinance();
                if (finance != null) {
                    long remain = finance.getBeanCount() - mInputNum * 100;
                    finance.setBeanCount(remain < 0 ? 0 : remain);
                }
                final StandardDialog dialog = new StandardDialog(ApplyDrawnCash.this);
                // Closing the success dialog in any way finishes this activity.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ApplyDrawnCash.this.finish();
                    }
                });
                dialog.setContentText(ApplyDrawnCash.this.getString(R.string.draw_cash_title_success));
                dialog.setViceContentText(ApplyDrawnCash.this.getString(R.string.draw_cash_success_hint));
                dialog.setPositiveButtonText(ApplyDrawnCash.this.getString(R.string.just_know_about_text));
                dialog.setCancelButtonVisible(false);
                dialog.show();
                MobclickAgent.onEvent(ApplyDrawnCash.this.getBaseContext(), "\u7533\u8bf7\u63d0\u73b0", UmengConfig.DrawCashModeType.DRAW_SUCCESS.getValue());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_apply_cash);

        mBankName = this.getIntent().getStringExtra(DrawnCrashBaseActivity.INTENT_KEY_BANK_NAME);
        mCardId = this.getIntent().getStringExtra(DrawnCrashBaseActivity.INTENT_KEY_BANK_CARD);
        mTotalCash = this.getIntent().getLongExtra(DrawnCrashBaseActivity.INTENT_KEY_TOTAL_CASH, 0);
        mBankNameView = (TextView) this.findViewById(R.id.bank_name_tv);
        mCardIdView = (TextView) this.findViewById(R.id.item_hint_tv);
        mBankImageView = (ImageView) this.findViewById(R.id.icon_img);


        // Finds the bank icon by matching the intent's bank name against each BankType name; if
        // none matches, id stays 0 and 0 is what setImageResource receives.
        int id = 0;
        for (BankType bankType : BankType.values()) {
            if (bankType.getName().equals(mBankName)) {
                id = bankType.getImage();
                break;
            }
        }
        mBankImageView.setImageResource(id);

        mMaxCashView = (TextView) this.findViewById(R.id.id_apply_have_cash);

        // Integer division drops the remainder before scaling, so the shown ceiling is in whole
        // hundreds: a balance of 123456 gives 12 * 100 = 1200.
        long cash = mTotalCash / 10000 * 100;
        mMaxCashView.setText(String.format(this.getString(R.string.apply_can_cash_text), StringUtils.formatCount(cash)));
        mInputView = (EditText) this.findViewById(R.id.id_perfect_real_name);
        mInputView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any parse failure, including empty text or a number beyond int range, resets the
                // amount to 0, and only a positive value enables the button.
                try {
                    mInputNum = Integer.parseInt(s.toString());
                } catch (Exception e) {
                    mInputNum = 0;
                }
                if (mInputNum > 0) {
                    mButton.setEnabled(true);
                } else {
                    mButton.setEnabled(false);
                }
            }
        });
        mButton = this.findViewById(R.id.id_continue_button);
        mButton.setEnabled(false);
        mButton.setOnClickListener(new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Multiplying by 100L makes the product a long before it is compared with the long
                // balance. With a balance of 123456, entering 1300 gives 130000 and shows the
                // insufficient-funds toast, while 1200 gives 120000 and goes on to requestCash.
                if (mInputNum * 100L > mTotalCash) {
                    PromptUtils.showToast(R.string.exchange_coin_lack);
                    MobclickAgent.onEvent(ApplyDrawnCash.this.getBaseContext(), "\u7533\u8bf7\u63d0\u73b0", UmengConfig.DrawCashModeType.CASH_NO_AMPLE.getValue());

                } else {
                    requestCash();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mBankNameView.setText(mBankName);

        String cardId = mCardId;
        // Shows only the last four characters of the card number, or the whole string when it has
        // four or fewer. The card extra must be non-null, since length() is called on it.
        if (mCardId.length() > 4) {
            cardId = mCardId.substring(mCardId.length() - 4);
        }
        mCardIdView.setText(this.getString(R.string.bank_card_tail_num) + cardId);

        // The question-mark action opens a dialog whose positive button calls
        // ShowUtils.contactQqService.
        mServiceAction = this.getActionBarController().addImageAction(R.drawable.icon_question_mark);
        mServiceAction.setClickListener(new OnActionClickListener() {

            @Override
            public void onActionClick(Action action) {
                final StandardDialog dialog = new StandardDialog(ApplyDrawnCash.this);
                dialog.setContentText(R.string.dialog_hint_title);
                dialog.setViceContentText(ApplyDrawnCash.this.getString(R.string.modify_bank_info_dialog_content));
                dialog.setPositiveButtonText2(R.string.contact);
                dialog.setPositiveButtonClickListener(new View.OnClickListener() {

                    @SensorsDataInstrumented
                    @Override
                    public void onClick(View arg0) {
                        ShowUtils.contactQqService(ApplyDrawnCash.this);
                        SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
                    }
                });
                dialog.show();
            }
        });
    }
}
