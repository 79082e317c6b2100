/*
 * Collects a prepaid card's type, face value, number and password, then places a card recharge
 * order. Picking a card type goes through onPayItemClick, which resets the price and both input
 * fields, and the price dialog's list is filled from that type's supported amounts. Two text
 * watchers keep the pay button enabled only while a type is set and both fields are non-empty.
 * onClick parses the price label, builds an encrypted payload and sends one of two order requests.
 * A successful reply runs paySuccess, closes the screen and schedules a user info refresh, and a
 * separate first-recharge request may add a gift action to the action bar.
 */
package com.welnotix.android.pay_platform;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.cloudapi.PayAPI;
import com.welnotix.android.cloudapi.config.CardType;
import com.welnotix.android.cloudapi.result.FirstRecharge;
import com.welnotix.android.cloudapi.result.SZFPayResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.pay_platform.shenzhoufu.ServerConnSzxUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.SecurityUtils;
import com.welnotix.android.widget.dialog.AlertController;
import com.welnotix.android.widget.dialog.CustomPayDialog;
import com.welnotix.android.widget.dialog.OnPayItemClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description 卡充值
 **/
@EnableDragToClose()
public class CardPayActivity extends ActionBarActivity implements View.OnClickListener, OnPayItemClickListener {
    /**
     * Card type picker; cardTemp is still null when it is built, so onClick sets the selection
     * again before each show.
     */
    private CustomPayDialog.Builder mPayBuilder;
    /**
     * Price picker, built with no list; onClick fills it from the current card type each time it
     * opens.
     */
    private CustomPayDialog.Builder mPriceBuilder;
    /**
     * Null until a type is picked or restored from the cache; while null, the pay button stays
     * disabled and the price dialog refuses to open.
     */
    private CardType mCardType;
    /**
     * Parsed from the price label only when pay is pressed, then read again by paySuccess and the
     * statistics call.
     */
    private float mSelectedMoney;
    private EditText mCardNo;
    private EditText mCardPwd;
    /**
     * Derived from mSelectedMoney and the card type at pay time, and reported by paySuccess.
     */
    private long RECHARGE_COIN_NUM;

    /**
     * Name of the chosen card type, passed to the type dialog so the current choice is
     * highlighted.
     */
    private String cardTemp;
    /**
     * Raw amount string picked in the price dialog; it is set back to null whenever the card type
     * changes.
     */
    private String priceTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_for_card);

        mPriceBuilder = new CustomPayDialog.Builder(this,
                getResources().getString(R.string.select_card_price), null,
                this.findViewById(R.id.pay_price), this, priceTemp, true, AlertController.DialogPayType.PRICE);

        mPayBuilder = new CustomPayDialog.Builder(this,
                getResources().getString(R.string.select_card_type), CardType.listAll(),
                this.findViewById(R.id.item_type_layout), this, cardTemp, true, AlertController.DialogPayType.CARD);

        this.findViewById(R.id.pay_type_layout).setOnClickListener(this);
        this.findViewById(R.id.pay_price_layout).setOnClickListener(this);
        this.findViewById(R.id.pay_button).setOnClickListener(this);

        mCardNo = (EditText) findViewById(R.id.mCardNo);
        mCardPwd = (EditText) findViewById(R.id.mCardPwd);

        this.findViewById(R.id.pay_button).setEnabled(false);
        mCardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String tmp = s.toString();
                // Enables the pay button only when a card type is set and both card number and
                // password are non-empty; the password watcher below applies the same test from
                // the other field.
                if (mCardType != null && tmp.length() > 0 && mCardPwd.getText().toString().length() >
                        0) {
                    findViewById(R.id.pay_button).setEnabled(true);
                    findViewById(R.id.pay_button).setBackgroundResource(com.xiaoneng.xnchatui.R.drawable
                            .selector_standard_color_green);
                } else {
                    findViewById(R.id.pay_button).setEnabled(false);
                    findViewById(R.id.pay_button).setBackgroundResource(com.xiaoneng.xnchatui.R.color
                            .standard_btn_gray);

                }
            }
        });

        mCardPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String tmp = s.toString();
                // Mirrors the card-number watcher, so whichever field changes last decides the
                // button state.
                if (mCardType != null && tmp.length() > 0 && mCardNo.getText().toString().length() >
                        0) {
                    findViewById(R.id.pay_button).setEnabled(true);
                    findViewById(R.id.pay_button).setBackgroundResource(com.xiaoneng.xnchatui.R.drawable
                            .selector_standard_color_green);
                } else {
                    findViewById(R.id.pay_button).setEnabled(false);
                    findViewById(R.id.pay_button).setBackgroundResource(com.xiaoneng.xnchatui.R.color
                            .standard_btn_gray);

                }
            }
        });

        // On success with the flag set, adds an action-bar text action that opens a banner page at
        // the gift URL resource; a failure leaves the action bar unchanged.
        PayAPI.getFirstRecharge(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<FirstRecharge>() {
            @Override
            public void onRequestSuccess(FirstRecharge firstRecharge) {
                if (firstRecharge.getData().isFlag()) {
                    CardPayActivity.this.getActionBarController().addTextActionWithText(getResources().getString(R.string
                            .recharge_have_gift)).setClickListener(new OnActionClickListener() {
                        @Override
                        public void onActionClick(Action action) {
                            Intent gift = new Intent(CardPayActivity.this, BannerActivity.class);
                            gift.putExtra("title", getResources().getString(R.string
                                    .recharge_have_gift));
                            gift.putExtra("click_url", getString(R.string.recharge_gift_url));
                            startActivity(gift);
                        }
                    });
                }
            }

            @Override
            public void onRequestFailure(FirstRecharge firstRecharge) {

            }
        });

        // Restores the last card used for a successful payment and applies it as if the user had
        // picked it, which reveals the price row and fills the type label.
        mCardType = Cache.getLastPayCard();
        if (mCardType != null) {
            onPayItemClick(this.findViewById(R.id.item_type_layout), mCardType);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_type_layout: {
                if (mPayBuilder != null) {
                    // Re-applies cardTemp so the dialog highlights the type picked most recently.
                    mPayBuilder.setSelection(cardTemp);
                    mPayBuilder.create().show();
                }
                break;
            }
            case R.id.pay_price_layout: {
                // Face values depend on the card type, so the price dialog cannot open before a
                // type is chosen.
                if (mCardType == null || mPriceBuilder == null) {
                    PromptUtils.showToast(getResources().getString(R.string.select_card_type));
                } else {
                    // The list is replaced on every open because a different card type supports
                    // different amounts.
                    String[] contents = mCardType.getSupportMoney();
                    mPriceBuilder.setListData(Arrays.asList(contents));
                    mPriceBuilder.setSelection(priceTemp);
                    mPriceBuilder.create().show();
                }
                break;
            }
            case R.id.pay_button: {
                // A logged-in user is required, since the user id from this result goes into the
                // order.
                UserInfoResult userInfoResult = UserUtils.getUserInfoResult();
                if (userInfoResult != null) {
                    if (mCardType == null) {
                        PromptUtils.showToast(getResources().getString(R.string.select_card_type));
                        break;
                    }

                    final TextView view = (TextView) findViewById(R.id.price_txt);
                    // The label holds the amount followed by the 元 suffix, written by
                    // onPayItemClick; "50元" becomes 50.0. After a type change the label is empty,
                    // so parsing fails and the user is asked to pick a price.
                    String mCardPriceStr = view.getText().toString().replace("元", "").trim();
                    try {
                        mSelectedMoney = Float.parseFloat(mCardPriceStr);
                    } catch (NumberFormatException e) {
                        PromptUtils.showToast(getResources().getString(R.string.select_card_price));
                        break;
                    }
                    // The blank check trims the input, but the untrimmed text is what goes into
                    // the payload.
                    if (mCardNo.getText().toString().trim().equals("")
                            || mCardPwd.getText().toString().trim().equals("")) {
                        PromptUtils.showToast("卡号或密码不能为空");
                    } else {
                        final long mTokenKey = userInfoResult.getData().getId();
                        final String mSzxCardNo = mCardNo.getText().toString();
                        final String mSzxCardPwd = mCardPwd.getText().toString();
                        // A fresh recharge event id is made for each attempt. Types whose value is
                        // above 2 go to the rate variant of the order call and others go to the
                        // plain one. Both receive the same encryptFour payload (type value, amount
                        // truncated to an int, card number, password, and a key from RC4.decrypt)
                        // plus the amount; 50.0 is sent as 50.
                        SensorsConfig.rechargeEventSeqId = SensorsUtils.getCurrentInstance().buildEventId("recharge");
                        (mCardType.getValue() > 2 ? PayAPI.createSzfOrderWithRate(mTokenKey, mCardType, ServerConnSzxUtils
                                .encryptFour("" + mCardType.getValue(), "" + (int) mSelectedMoney, mSzxCardNo,
                                        mSzxCardPwd,
                                        SecurityUtils.RC4.decrypt("79eba24da5e5884915f1d68b")), (int) mSelectedMoney) : PayAPI.createSzfOrder(mTokenKey, mCardType, ServerConnSzxUtils
                                .encryptFour("" + mCardType.getValue(), "" + (int) mSelectedMoney, mSzxCardNo,
                                        mSzxCardPwd,
                                        SecurityUtils.RC4.decrypt("79eba24da5e5884915f1d68b")), (int) mSelectedMoney))
                                .execute(new RequestCallback<SZFPayResult>() {
                                    @Override
                                    public void onRequestFailure(SZFPayResult result) {
                                        // The progress dialog shown after the request is closed on
                                        // either outcome, and the server message is appended to
                                        // the failure toast.
                                        PromptUtils.dismissProgressDialog();
                                        PromptUtils.showToast("支付失败！" + result.getData().getMsg());

                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("充值类型", UmengConfig.PayModeType.GameCard.getValue());
                                        map.put("充值状态", "操作失败");
                                        MobclickAgent.onEvent(CardPayActivity.this, "充值", map);
                                    }

                                    @Override
                                    public void onRequestSuccess(SZFPayResult szfPayResult) {
                                        // paySuccess runs before finish because it reads mCardType
                                        // and mSelectedMoney for caching and reporting.
                                        CardPayActivity.this.paySuccess();
                                        PromptUtils.dismissProgressDialog();
                                        PromptUtils.showToast("支付完成，由于运营商网络问题，部分用户可能需要等待几分钟才能到账！");
                                        finish();

                                        // check user info
                                        final Handler handler = new Handler();
                                        // A user info request is scheduled 60 seconds later, in
                                        // line with the toast saying the credit may take minutes.
                                        // The handler belongs to the callback thread's looper, so
                                        // it still fires after this screen has finished.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                final Command getUserInfo = new Command(CommandID
                                                        .REQUEST_USER_INFO);
                                                com.welnotix.android.framework.control.command
                                                        .CommandCenter.getInstance().execute(getUserInfo);
                                            }
                                        }, 60 * 1000);

                                        // 统计 卡 充值
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("充值类型", UmengConfig.PayModeType.GameCard.getValue());
                                        map.put("充值状态", "操作成功");
                                        MobclickAgent.onEvent(CardPayActivity.this, "充值", map);
                                    }
                                });

                        // Shown after the request is started and dismissed by whichever callback
                        // runs.
                        PromptUtils.showProgressDialog(this, getString(R.string.requesting_order_number));

                        MobclickAgent.onEvent(this, "充值方式", UmengConfig.PayModeType.GameCard.getValue());

                        // The three operator card types count 100 per unit of money and the other
                        // types count 90, so 50.0 gives 5000 or 4500. Building the BigDecimal from
                        // the string "50.0" avoids the binary error that a float constructor would
                        // carry.
                        if (mCardType == CardType.LIANTONG || mCardType == CardType.YIDONG || mCardType ==
                                CardType.DIANXIN) {
                            RECHARGE_COIN_NUM = new BigDecimal("" + mSelectedMoney).multiply(new
                                    BigDecimal(100)).intValue();
                            PayActivity.Companion.payStatistics(RECHARGE_COIN_NUM, mSelectedMoney, SensorsConfig
                                    .PayType.CARD_PAY.getValue());
                        } else {
                            RECHARGE_COIN_NUM = new BigDecimal("" + mSelectedMoney).multiply(new
                                    BigDecimal(90)).intValue();
                            PayActivity.Companion.payStatistics(RECHARGE_COIN_NUM, mSelectedMoney, SensorsConfig
                                    .PayType.CARD_PAY.getValue());
                        }
                    }
                } else {
                    PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.please_login);
                }

                break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onPayItemClick(View selectView, Object item) {
        // A price pick shows the amount with the 元 suffix in the label and keeps the raw string in
        // priceTemp so the dialog can highlight it next time.
        if (selectView.getId() == R.id.pay_price) {
            selectView.setVisibility(View.GONE);
            TextView view = (TextView) findViewById(R.id.price_txt);
            view.setText(item + "元");
            priceTemp = (String) item;
            return;
        }
        mCardType = (CardType) item;
        // mCardType is already updated at this point; if the picked name matches the label, the
        // early return keeps the entered number, password and price.
        if (mCardType.getName().equals(((TextView) selectView.findViewById(R.id.item_txt)).getText())) { // 与上次选的相同
            return;
        }
        // A different type reveals the price row and clears the price label, so a new amount must
        // be picked. Clearing both fields fires the watchers, which disable the pay button.
        findViewById(R.id.payment_type).setVisibility(View.GONE);
        selectView.findViewById(R.id.item_type_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.pay_price).setVisibility(View.VISIBLE);
        TextView view = (TextView) findViewById(R.id.price_txt);
        view.setText("");
        cardTemp = mCardType.getName();

        mCardNo.setText("");
        mCardPwd.setText("");

        priceTemp = null;

        ((TextView) selectView.findViewById(R.id.item_txt)).setText(cardTemp);
        ((TextView) selectView.findViewById(R.id.item_hint)).setText(mCardType.getHint());
    }

    /**
     * Saving the card lets the next onCreate preselect it. The game window refresh notification
     * goes out 500 ms later, and the recharge report uses the amount and count computed in
     * onClick.
     */
    private void paySuccess() {
        if (mCardType != null) {
            Cache.saveLastPayCard(mCardType);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFRESH_GAME_WINDOW);
            }
        }, 500);

        // 神策数据统计
        SensorsUtils.getCurrentInstance().reportRecharge(mSelectedMoney, RECHARGE_COIN_NUM, 0, mCardType.getName());
    }
}
