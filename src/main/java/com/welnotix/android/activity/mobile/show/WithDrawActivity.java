/*
 * Shows the user's cash balance, a withdraw button and up to four exchange tiles that turn cash
 * into ningmeng items, and drives the server requests behind them. Startup runs a request chain
 * that reads the WeChat bind flag, the balance and the minimum withdrawal limit, then sets the
 * button state from isBindWX, mBalance and mLimit. The button either starts WeChat authorization,
 * with the resulting code arriving later through a DataChangeNotification observer and going to
 * doBindWX, or withdraws the whole balance once the limit is reached and a mobile number is bound.
 * A tile click checks stock and balance, asks for confirmation, posts a transfer and then reloads
 * the balance and the tiles. The observer is added in onCreate and removed in onDestroy.
 */
package com.welnotix.android.activity.mobile.show;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.cloudapi.GameAPI;
import com.welnotix.android.cloudapi.config.SmsCodeType;
import com.welnotix.android.cloudapi.result.RedPacketUserInfoResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.AnimationUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.ChangeNingmengResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.request.WithDrawLimitResult;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.common.RoundView.RoundViewDelegate;
import com.welnotix.android.widget.dialog.VerifyMobileDialog;
import com.welnotix.android.widget.dialog.WithDrawSuccessDlg;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zallevan.android.R;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.math.BigDecimal;

/**
 * Desc 提现
 */
@EnableDragToClose()
public class WithDrawActivity extends ActionBarActivity implements OnClickListener
        ,OnDataChangeObserver {

    private TextView money_balance_tv; // 账户余额

    /**
     * Label inside with_draw_btn; showWithDrawBtnState rewrites its text and colour for each
     * button state, while with_draw_tip shows the loaded limit.
     */
    private TextView with_draw_txt;
    private TextView with_draw_tip;

    /**
     * Remaining-count labels, one per tile; suffix n matches item index n-1 of the exchange list.
     */
    private TextView lean_remain1;
    private TextView lean_remain2;
    private TextView lean_remain3;
    private TextView lean_remain4;

    /**
     * Per-tile amount text, sold-out image and ningmeng text; empty1..4 become visible only when
     * that item's remain is zero or less.
     */
    private TextView money_1;
    private TextView money_2;
    private TextView money_3;
    private TextView money_4;
    private ImageView empty1;
    private ImageView empty2;
    private ImageView empty3;
    private ImageView empty4;
    private TextView ningmeng_1;
    private TextView ningmeng_2;
    private TextView ningmeng_3;
    private TextView ningmeng_4;

    /**
     * Containers that get the tilt animation while stock remains and are hidden once an item is
     * sold out.
     */
    private RelativeLayout remain_layout1;
    private RelativeLayout remain_layout2;
    private RelativeLayout remain_layout3;
    private RelativeLayout remain_layout4;

    /**
     * Replaced by the server balance in getUserBalance, where a null value becomes zero, and reset
     * to zero after a withdrawal. It is compared to mLimit through intValue, which truncates: 9.99
     * against a limit of 10 gives 9 < 10.
     */
    private BigDecimal mBalance = new BigDecimal(0); // 账户余额

    private RoundRelativeLayout with_draw_btn;

    /**
     * Kept only when the server returns a non-empty list; onClick reads its items by fixed
     * positions 0 to 3. An empty or failed reload hides the tiles but leaves the previous value
     * here.
     */
    private ChangeNingmengResult mNingmengResult;

    /**
     * Pivot fraction for both axes; 0.5 of the view's own size puts the rotation centre in the
     * middle of the tile's remain layout.
     */
    private float RELATIVE_TO_SELF_DEGREE = 0.5f;

    public static final String WEIXIN_IS_BINDED = "WEIXIN_IS_BINDED";

    /**
     * Stays false until the bind query reports true or doBindWX succeeds; it chooses between the
     * bind and withdraw actions of the button.
     */
    private boolean isBindWX;

    // 提现最小金额的阀值
    private int mLimit;

    /**
     * Created lazily on the first call to showBindPhoneDlg and reused after that.
     */
    private VerifyMobileDialog verifyMobileDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.red_packet_withdraw);

        money_balance_tv = (TextView) findViewById(R.id.money_balance_tv);
        with_draw_txt = (TextView) findViewById(R.id.with_draw_txt);
        with_draw_tip = (TextView) findViewById(R.id.with_draw_tip);

        lean_remain1 = (TextView) findViewById(R.id.lean_remain1);
        lean_remain2 = (TextView) findViewById(R.id.lean_remain2);
        lean_remain3 = (TextView) findViewById(R.id.lean_remain3);
        lean_remain4 = (TextView) findViewById(R.id.lean_remain4);

        money_1 = (TextView) findViewById(R.id.money_1);
        money_2 = (TextView) findViewById(R.id.money_2);
        money_3 = (TextView) findViewById(R.id.money_3);
        money_4 = (TextView) findViewById(R.id.money_4);

        empty1 = (ImageView) findViewById(R.id.empty1);
        empty2 = (ImageView) findViewById(R.id.empty2);
        empty3 = (ImageView) findViewById(R.id.empty3);
        empty4 = (ImageView) findViewById(R.id.empty4);

        ningmeng_1 = (TextView) findViewById(R.id.ningmeng_1);
        ningmeng_2 = (TextView) findViewById(R.id.ningmeng_2);
        ningmeng_3 = (TextView) findViewById(R.id.ningmeng_3);
        ningmeng_4 = (TextView) findViewById(R.id.ningmeng_4);

        remain_layout1 = (RelativeLayout) findViewById(R.id.remain_layout1);
        remain_layout2 = (RelativeLayout) findViewById(R.id.remain_layout2);
        remain_layout3 = (RelativeLayout) findViewById(R.id.remain_layout3);
        remain_layout4 = (RelativeLayout) findViewById(R.id.remain_layout4);

        with_draw_btn = (RoundRelativeLayout) findViewById(R.id.with_draw_btn);
        // The withdraw button and the four tile layouts all send clicks to this activity's
        // onClick, which tells them apart by view id.
        with_draw_btn.setOnClickListener(this);

        findViewById(R.id.ningmeng_layout_1yuan).setOnClickListener(this);
        findViewById(R.id.ningmeng_layout_5yuan).setOnClickListener(this);
        findViewById(R.id.ningmeng_layout_10yuan).setOnClickListener(this);
        findViewById(R.id.ningmeng_layout_20yuan).setOnClickListener(this);

        // Order matters. getIfBindedWX chains getUserBalance, which chains getWithdrawLimit, which
        // ends in showWithDrawBtnState. So the button state is set only after the balance and limit
        // requests succeed, with isBindWX already known unless the bind query failed, which leaves
        // it as it was. The stock request runs on its own.
        getIfBindedWX();
        getNingmengRemain();

        setTitleBold();
        // The action bar's back view also reports to onClick, where the back branch calls
        // onBackPressed and records the click.
        getActionBarController().getBackView().setOnClickListener(this);

        // The value posted under this key is the WeChat authorization code string, which
        // onDataChanged casts and passes to doBindWX.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_KEY_REDPACKET_MESSAGE_BIND_WX,this);
    }

    @Override
    protected void onDestroy() {
        // Removing the observer before super.onDestroy stops later bind notifications from
        // reaching this destroyed activity.
        DataChangeNotification.getInstance().removeObserver(this);
        super.onDestroy();
    }

    /**
     * Calls the same user-info endpoint as getUserBalance but only reads the bind flag here. A
     * success with a null result ends the chain, so balance, limit and button state are not
     * loaded. A failure still continues to getUserBalance with isBindWX unchanged.
     */
    private void getIfBindedWX(){
        GameAPI.getRedPacketUserInfo(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(),new RequestCallback<RedPacketUserInfoResult>() {
            @Override
            public void onRequestSuccess(RedPacketUserInfoResult result) {
                // Skips the follow-up requests when the activity is already finishing.
                if (isFinishing()){
                    return;
                }
                if (result != null){
                    isBindWX = result.isWeixin_bind();
                    getUserBalance(); // 获取账户余额---需要记录当前是否绑定微信
                }
            }

            @Override
            public void onRequestFailure(RedPacketUserInfoResult result) {
                if (isFinishing()){
                    return;
                }
                getUserBalance();
            }
        });

    }


    /**
     * Loads the exchange items and fills tiles by position; it runs at startup and again after
     * each successful exchange.
     */
    private void getNingmengRemain(){
        GameAPI.getTransferItems().execute(new RequestCallback<ChangeNingmengResult>() {
            @Override
            public void onRequestFailure(ChangeNingmengResult result) {
                // A toast appears only when handleErrorCode returns false; in every case all four
                // tiles are hidden, since there is no data to show in them.
                if (!AppUtils.handleErrorCode(result.getCode())) {
                    if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                        PromptUtils.showToast(result.getMessage());
                    } else {
                        PromptUtils.showToast("获取兑换信息失败！");
                    }
                }
                findViewById(R.id.ningmeng_layout_1yuan).setVisibility(View.GONE);
                findViewById(R.id.ningmeng_layout_5yuan).setVisibility(View.GONE);
                findViewById(R.id.ningmeng_layout_10yuan).setVisibility(View.GONE);
                findViewById(R.id.ningmeng_layout_20yuan).setVisibility(View.GONE);

            }

            @Override
            public void onRequestSuccess(ChangeNingmengResult result) {
                // A null result or an empty item list falls to the else branch, which hides every
                // tile.
                if (result != null && !result.getItems().isEmpty()) {
                    mNingmengResult = result; // 保存全局点击
                    // 显示内容
                    for (int i=0;i<result.getItems().size();i++) {
                        // Items at index 4 or higher are never shown. A null element hides its own
                        // tile inside the matching showDetail method.
                        ChangeNingmengResult.Items items = result.getItems().get(i);
                        if (i == 0) {
                            showDetail1(items);
                        } else if (i == 1) {
                            showDetail2(items);
                        } else if (i == 2) {
                            showDetail3(items);
                        } else if (i == 3) {
                            showDetail4(items);
                        }
                    }
                    // 隐藏排列空的数据
                    int size = result.getItems().size();
                    switch (size) {
                        case 1:
                            findViewById(R.id.ningmeng_layout_5yuan).setVisibility(View.GONE);
                            findViewById(R.id.ningmeng_layout_10yuan).setVisibility(View.GONE);
                            findViewById(R.id.ningmeng_layout_20yuan).setVisibility(View.GONE);
                            break;
                        case 2:
                            findViewById(R.id.ningmeng_layout_10yuan).setVisibility(View.GONE);
                            findViewById(R.id.ningmeng_layout_20yuan).setVisibility(View.GONE);
                            break;
                        case 3:
                            findViewById(R.id.ningmeng_layout_20yuan).setVisibility(View.GONE);
                            break;
                    }
                } else {
                    findViewById(R.id.ningmeng_layout_1yuan).setVisibility(View.GONE);
                    findViewById(R.id.ningmeng_layout_5yuan).setVisibility(View.GONE);
                    findViewById(R.id.ningmeng_layout_10yuan).setVisibility(View.GONE);
                    findViewById(R.id.ningmeng_layout_20yuan).setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Also called after a successful exchange, so it refreshes the balance shown and, through
     * getWithdrawLimit, the limit and button state. A failure only shows a toast and leaves the
     * earlier button state.
     */
    private void getUserBalance() {
        GameAPI.getRedPacketUserInfo(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<RedPacketUserInfoResult>() {
            @Override
            public void onRequestFailure(RedPacketUserInfoResult result) {
                if (!AppUtils.handleErrorCode(result.getCode())) {
                    if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                        PromptUtils.showToast(result.getMessage());
                    } else {
                        PromptUtils.showToast("获取提现金额失败！");
                    }
                }
            }

            @Override
            public void onRequestSuccess(RedPacketUserInfoResult result) {
                if (result != null) {
                    // The null check below keeps mBalance non-null, because later code calls
                    // compareTo, intValue and toString on it.
                    mBalance = result.getBalance();
                    if (mBalance == null) {
                        mBalance = new BigDecimal(0);
                    }
                    money_balance_tv.setText(""+String.valueOf(mBalance));

                    // The limit is requested only after the balance arrives, so
                    // showWithDrawBtnState compares the new balance with the new limit.
                    getWithdrawLimit();
                } else {
                    // A null result shows "0" on screen but leaves mBalance, the limit and the
                    // button state as they were.
                    money_balance_tv.setText("0");
                }
            }
        });
    }

    /**
     * Loads the minimum withdrawal amount, writes it into the tip text ("reach N yuan to withdraw,
     * bind a WeChat account first") and then sets the button state.
     */
    private void getWithdrawLimit(){
        GameAPI.getWithdrawLimits(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<WithDrawLimitResult>() {
            @Override
            public void onRequestFailure(WithDrawLimitResult result) {
                if (!AppUtils.handleErrorCode(result.getCode())) {
                    if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                        PromptUtils.showToast(result.getMessage());
                    } else {
                        PromptUtils.showToast("获取最小提现金额失败！");
                    }
                }
            }

            @Override
            public void onRequestSuccess(WithDrawLimitResult result) {
                if (result != null) {
                    // If this request fails or returns null, mLimit stays at 0, and no balance is
                    // then below it.
                    mLimit = result.getLimit();
                    with_draw_tip.setText("满 "+mLimit+" 元即可提现，提现前需绑定微信账户");
                    showWithDrawBtnState();
                }
            }
        });
    }

    @Override
    public void onDataChanged(final IssueKey key, final Object value) {
        if (key == IssueKey.ISSUE_KEY_REDPACKET_MESSAGE_BIND_WX) {
            if (isFinishing()){
                return;
            }
            doBindWX((String)value);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // 1元兑换
        if (v.getId() == R.id.ningmeng_layout_1yuan) {
            // Tiles past the list size are hidden when the list loads, so a visible tile whose
            // item exists can reach only indexes that are in range. The null check on
            // mNingmengResult covers clicks made before the first load finishes.
            if (mNingmengResult != null && mNingmengResult.getItems().get(0)!=null) {
                processChange(mNingmengResult.getItems().get(0));
            }
            // 5元兑换
        } else if (v.getId() == R.id.ningmeng_layout_5yuan) {
            if (mNingmengResult != null && mNingmengResult.getItems().get(1)!=null) {
                processChange(mNingmengResult.getItems().get(1));
            }
            // 10元兑换
        } else if (v.getId() == R.id.ningmeng_layout_10yuan) {
            if (mNingmengResult != null && mNingmengResult.getItems().get(2)!=null) {
                processChange(mNingmengResult.getItems().get(2));
            }
            // 20元兑换
        } else if (v.getId() == R.id.ningmeng_layout_20yuan) {
            if (mNingmengResult != null && mNingmengResult.getItems().get(3)!=null) {
                processChange(mNingmengResult.getItems().get(3));
            }
            // 提现提交
        } else if (v.getId() == R.id.with_draw_btn) {
            // Without a bound account the button starts WeChat authorization instead of
            // withdrawing; the code comes back later through the bind notification.
            if (!isBindWX) { // 表示没有绑定微信
                // With no WeChat app installed, only a toast is shown and no request is sent; the
                // click is recorded in both cases.
                IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
                Boolean isInstalled = api.isWXAppInstalled();
                if (isInstalled) {
                    api.registerApp("YOUR_WECHAT_APP_ID");
                    final SendAuth.Req req = new SendAuth.Req();
                    // snsapi_userinfo asks WeChat for user-info authorization; the code it returns
                    // is what bindWechat sends to the server.
                    req.scope = "snsapi_userinfo";
                    req.state = "2339";
                    api.sendReq(req);
                    // This progress dialog is dismissed in doBindWX once the code arrives and the
                    // bind request ends.
                    PromptUtils.showProgressDialog(this, "请稍后...");
                } else {
                    PromptUtils.showToast("您当前未装微信，暂时不能够绑定!");
                }
                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A093b003");
            } else {
                // Below the limit the click does nothing. showWithDrawBtnState already disables
                // the button in that case, so this check is a second guard. With balance 10.50 and
                // limit 10, intValue gives 10, which is not below 10, so the withdrawal goes
                // ahead.
                if (mBalance == null || mBalance.intValue() < mLimit) {
                    // 小于提现阀值情况下
                } else {
                    // A bound mobile number is required; without one, the bind-phone dialog opens
                    // and no withdrawal request is sent.
                    if (UserUtils.isMobileBound()) {
                        doWithDraw();
                    } else {
                        showBindPhoneDlg();
                    }
                    SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A093b002");
                }
            }
        } else if (v.getId() == R.id.img_abc_back) {
            onBackPressed();
            SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A093b001");
        }
        // Runs after every branch, so each click here reaches the auto-track helper, including
        // clicks on branches that do nothing.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Checks stock before balance. With balance 4.50 and an item amount of 5, compareTo gives -1,
     * so the "cash not enough" toast is shown. Only when stock remains and the balance covers the
     * amount does the confirm dialog open, and it receives the amount as a string.
     */
    private void processChange(final ChangeNingmengResult.Items items) {
        if (items.getRemain() <=0 ) {
            // 商品不足
            PromptUtils.showToast("商品不足，请明日再来");
        } else if (mBalance != null && mBalance.compareTo(new BigDecimal(items.getAmount())) >=0){
            showConfirmDlg(WithDrawActivity.this, "您确定消耗"+items.getAmount()+"元现金兑换"+
                    items.getNingmeng()+"柠檬么？",""+items.getAmount());
        } else {
            // 现金不足
            PromptUtils.showToast("现金不足，请继续拆红包");
        }
    }

    /**
     * Withdraws the whole mBalance, sent as its string form, and not part of it. Both callbacks
     * dismiss the progress dialog shown first.
     */
    private void doWithDraw() {

        PromptUtils.showProgressDialog(this, "请稍后...");
        GameAPI.withdrawRedPacket(UserUtils.getTokenKey(),mBalance.toString()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
            @Override
            public void onRequestFailure(BaseResult result) {
                PromptUtils.dismissProgressDialog();
                if (!AppUtils.handleErrorCode(result.getCode())) {
                    if (result != null && !TextUtils.isEmpty(result.getServerMsg())) {
                        PromptUtils.showToast(result.getServerMsg());
                    } else {
                        PromptUtils.showToast("提现失败！");
                    }
                }
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                PromptUtils.dismissProgressDialog();
                // The dialog is dismissed before this check, so it closes even when the activity
                // is finishing.
                if (isFinishing()){
                    return;
                }
                // The balance is zeroed locally with no new request. showWithDrawBtnState then
                // disables the button whenever mLimit is above 0; with mLimit 0, 0 < 0 is false
                // and the button stays enabled.
                mBalance = new BigDecimal(0);
                money_balance_tv.setText("0");
                showWithDrawBtnState(); // 刷新按钮的状态
                new WithDrawSuccessDlg(WithDrawActivity.this).show();
            }
        });
    }

    /**
     * Fills tile 1. A null item hides the tile; stock of zero or less shows the sold-out image in
     * place of the remain count; otherwise the count is set and the tilt animation is attached.
     */
    private void showDetail1(final ChangeNingmengResult.Items items) {
        if (items == null) {
            findViewById(R.id.ningmeng_layout_1yuan).setVisibility(View.GONE);
            return;
        } else {
            money_1.setText(String.valueOf(items.getAmount())+" 元");
            ningmeng_1.setText(String.valueOf(items.getNingmeng())+" 柠檬");
            if (items.getRemain() <= 0) {
                // 如果剩余的是0，表示售完 - 清除动画显示售完标记
                empty1.setVisibility(View.VISIBLE);
                remain_layout1.setVisibility(View.GONE);
            } else {
                lean_remain1.setText("剩余 "+String.valueOf(items.getRemain())+" 个");
                showLeanStyle(remain_layout1);
            }
        }
    }

    /**
     * Same logic as showDetail1 for tile 2 and its 5yuan layout.
     */
    private void showDetail2(final ChangeNingmengResult.Items items) {
        if (items == null) {
            findViewById(R.id.ningmeng_layout_5yuan).setVisibility(View.GONE);
            return;
        } else {
            money_2.setText(String.valueOf(items.getAmount())+" 元");
            ningmeng_2.setText(String.valueOf(items.getNingmeng())+" 柠檬");
            if (items.getRemain() <= 0) {
                // 如果剩余的是0，表示售完 - 清除动画显示售完标记
                empty2.setVisibility(View.VISIBLE);
                remain_layout2.setVisibility(View.GONE);
            } else {
                lean_remain2.setText("剩余 "+String.valueOf(items.getRemain())+" 个");
                showLeanStyle(remain_layout2);
            }
        }
    }

    /**
     * Same logic as showDetail1 for tile 3 and its 10yuan layout.
     */
    private void showDetail3(final ChangeNingmengResult.Items items) {
        if (items == null) {
            findViewById(R.id.ningmeng_layout_10yuan).setVisibility(View.GONE);
            return;
        } else {
            money_3.setText(String.valueOf(items.getAmount())+" 元");
            ningmeng_3.setText(String.valueOf(items.getNingmeng())+" 柠檬");
            if (items.getRemain() <= 0) {
                // 如果剩余的是0，表示售完 - 清除动画显示售完标记
                empty3.setVisibility(View.VISIBLE);
                remain_layout3.setVisibility(View.GONE);
            } else {
                lean_remain3.setText("剩余 "+String.valueOf(items.getRemain())+" 个");
                showLeanStyle(remain_layout3);
            }
        }
    }

    /**
     * Same logic as showDetail1 for tile 4 and its 20yuan layout.
     */
    private void showDetail4(final ChangeNingmengResult.Items items) {
        if (items == null) {
            findViewById(R.id.ningmeng_layout_20yuan).setVisibility(View.GONE);
            return;
        } else {
            money_4.setText(String.valueOf(items.getAmount())+" 元");
            ningmeng_4.setText(String.valueOf(items.getNingmeng())+" 柠檬");
            if (items.getRemain() <= 0) {
                // 如果剩余的是0，表示售完 - 清除动画显示售完标记
                empty4.setVisibility(View.VISIBLE);
                remain_layout4.setVisibility(View.GONE);
            } else {
                lean_remain4.setText("剩余 "+String.valueOf(items.getRemain())+" 个");
                showLeanStyle(remain_layout4);
            }
        }
    }

    /**
     * Builds a rotation from 0 to 30 degrees about the layout's centre with a linear interpolator
     * and attaches it to the given remain layout.
     */
    private void showLeanStyle(RelativeLayout relativelayout) {
        Animation animation = AnimationUtils.createRotateAnimation(0, 30, Animation.RELATIVE_TO_SELF, RELATIVE_TO_SELF_DEGREE,
                Animation.RELATIVE_TO_SELF,RELATIVE_TO_SELF_DEGREE,10,true,new LinearInterpolator());
        relativelayout.setAnimation(animation);
    }

    /**
     * An empty code fails at once, closing the progress dialog without a request. A successful
     * bind sets the flag and redraws the button from the current mBalance and mLimit with no
     * reload; if the limit never loaded, mLimit is 0 and the button comes up enabled.
     */
    private void doBindWX(String code){
        if (TextUtils.isEmpty(code)) {
            PromptUtils.dismissProgressDialog();
            PromptUtils.showToast("微信绑定失败！");
        } else {
            GameAPI.bindWechat(UserUtils.getTokenKey(), "YOUR_WECHAT_APP_ID",code).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                @Override
                public void onRequestFailure(BaseResult result) {
                    PromptUtils.dismissProgressDialog();
                    if (TextUtils.isEmpty(result.getMessage())) {
                        PromptUtils.showToast("微信绑定失败！");
                    } else {
                        PromptUtils.showToast("微信绑定失败！" + result.getMessage());
                    }
                }

                @Override
                public void onRequestSuccess(BaseResult result) {
                    PromptUtils.dismissProgressDialog();
                    PromptUtils.showToast("微信绑定成功！");
                    isBindWX = true;
                    showWithDrawBtnState(); // 刷新按钮的状态
                }
            });
        }
    }

    /**
     * Three states: not bound gives an enabled bind button, white text on a purple fill; bound and
     * below the limit gives a disabled grey withdraw button; otherwise it gives an enabled
     * withdraw button, purple outline and text on a transparent fill.
     */
    private void showWithDrawBtnState(){
        if (!isBindWX) {
            with_draw_btn.setEnabled(true);
            with_draw_txt.setText("微信绑定");
            with_draw_txt.setTextColor(Color.parseColor("#ffffff"));
            with_draw_btn.getDelegate().setBackgroundColor(Color.parseColor("#7c55f9"));
        } else {
            // With balance 25.80 and limit 30, 25 < 30 disables the button; with balance 30.40, 30
            // is not below 30, so it is enabled.
            if (mBalance != null && mBalance.intValue() < mLimit) {
                with_draw_btn.setEnabled(false);
                with_draw_txt.setText("立即提现");
                with_draw_txt.setTextColor(Color.parseColor("#ffffff"));
                RoundViewDelegate roundViewDelegate = with_draw_btn.getDelegate();
                roundViewDelegate.setStrokeColor(Color.parseColor("#cccccc"));
                roundViewDelegate.setBackgroundColor(Color.parseColor("#cccccc"));
            } else {
                with_draw_btn.setEnabled(true);
                with_draw_txt.setText("立即提现");
                with_draw_txt.setTextColor(Color.parseColor("#7c55f9"));
                RoundViewDelegate roundViewDelegate = with_draw_btn.getDelegate();
                roundViewDelegate.setStrokeColor(Color.parseColor("#7c55f9"));
                roundViewDelegate.setStrokeWidth(1);
                roundViewDelegate.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Asks the user to confirm an exchange and, on the positive button, posts the transfer for the
     * given amount string. The cancel button ("Not now") has no listener set here.
     */
    private void showConfirmDlg(final Context context,
                                        final String dataText,
                                        final String amount) {
        // Avoids showing a dialog on an activity that is finishing.
        if (isFinishing()){
            return;
        }
        final StandardDialog dialog = new StandardDialog(context);
        dialog.setPositiveButtonText2(com.faceunity.R.string.confirm);
        dialog.setCancelButtonText("暂不");
        dialog.setTitle("提示");
        dialog.setContentText(dataText);
        dialog.setPositiveButtonClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(final View v) {
                // The transfer uses the same amount string that the dialog text shows.
                GameAPI.transferRedPacket(UserUtils.getTokenKey(),amount).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestFailure(BaseResult result) {
                        if (!AppUtils.handleErrorCode(result.getCode())) {
                            if (result != null && !TextUtils.isEmpty(result.getServerMsg())) {
                                PromptUtils.showToast(result.getServerMsg());
                            } else {
                                PromptUtils.showToast("兑换失败！");
                            }
                        }
                    }

                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        PromptUtils.showToast("兑换成功！");
                        // Reloading the balance also reloads the limit and button state; reloading
                        // the items replaces mNingmengResult and the tile counts.
                        getUserBalance(); // 刷新账户余额
                        getNingmengRemain(); // 刷新剩余数量
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
    }

    /**
     * The dialog is set to the BIND_MOBILE type once, when created; the withdrawal hint text is
     * set again on every show.
     */
    private void showBindPhoneDlg(){
        if (verifyMobileDialog == null) { // 设置类型
            verifyMobileDialog = new VerifyMobileDialog(this);
            verifyMobileDialog.setType(SmsCodeType.BIND_MOBILE);
        }
        verifyMobileDialog.setBindHintText(getResources().getString(R.string.bind_hint_withdraw_cash));
        verifyMobileDialog.show();
    }
}
