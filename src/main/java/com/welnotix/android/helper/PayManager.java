/*
 * Runs the recharge flow for the logged-in user as a lazily created singleton. Each payment is
 * first checked against the channel's minimum amount. An Alipay payment then gets a server order
 * and runs the Alipay SDK on a background executor, returning the result through a main-looper
 * Handler; a WeChat payment creates two server orders in a row and hands the signed parameters to
 * the WeChat OpenSDK. register must supply a Context before either pay method will proceed, and
 * unregister clears that context, the handler and the listener. After a payment, onPaySuccess
 * updates the cached pay count and broadcasts notifications, while startCheckPayResult polls user
 * info until the coin balance moves away from the stored baseline.
 */
package com.welnotix.android.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.welnotix.android.cloudapi.PayAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.data.AlipayOrderNumber;
import com.welnotix.android.cloudapi.data.EventParam;
import com.welnotix.android.cloudapi.data.PayDiffChannelConfig;
import com.welnotix.android.cloudapi.result.ChargeGiftlResult;
import com.welnotix.android.cloudapi.result.CouponOrderResult;
import com.welnotix.android.cloudapi.result.FlashGiftBagResult;
import com.welnotix.android.cloudapi.result.PayCountResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.cloudapi.result.WePayAppResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.im.ImHelper;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.report.MemeReportEventKt;
import com.welnotix.android.framework.utils.report.MemeReporter;
import com.welnotix.android.pay_platform.alipay.PayResult;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.lib.request.PayBuilder;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.utils.MessageSendUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.dialog.ChargeSuccessDialog;
import com.welnotix.android.widget.dialog.FestivalPayAwardDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付管理
 */
public class PayManager implements Handler.Callback {

    public static final String CHARGE_SECOND_DIALOG_KEY = "dialog_charge_second";
    public static final String CHARGE_FLASH_DIALOG_KEY = "dialog_charge_flash";
    public static final String FESTIVAL_2019_DIALOG_KEY = "dialog_festival_2019";
    public static final String SALE_BAG_DIALOG_KEY = "dialog_sale_bag";
    /**
     * The what code of the Handler message whose obj carries the raw Alipay result string from
     * PayRunnable to handleMessage.
     */
    private static final int MSG_PAY_RESULT = 1;
    /**
     * Starts at 80 but is overwritten by loadPayConfig from properties, which also copies it into
     * PayBuilder.lemonRatio.
     */
    public static int defaultPayValue = 80;
    public static final int defaultAmount = 600;
    public static final String TAG = "PayManager";
    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static PayManager instance;
    /**
     * Bound to the main looper in register and set to null in unregister; PayRunnable only sends
     * when this is non-null, so an Alipay result arriving after unregister is dropped.
     */
    private Handler handler;

    /**
     * Static, so the channel item resolved by the first getPayMapItem call is reused for the rest
     * of the process.
     */
    private static PayDiffChannelConfig.PayMapItem payMapItem;

    public static final String INIT_DATA_KEY = "payManager_initData";
    public static final String CHARGE_FIRST_DIALOG_KEY = "dialog_charge_first";

    /**
     * Volatile because PayRunnable writes it on a background thread. It is set just before an
     * Alipay order is requested and cleared on order failure, on loss of context, when PayRunnable
     * finds no live activity, in handleMessage, and in register and unregister.
     */
    private volatile boolean payRequesting = false;
    /**
     * Counts the polls made by the current balance check; reset by startCheckPayResult and after a
     * detected balance change.
     */
    private int checkCount = 0;
    /**
     * Baseline coin balance that polling compares against; captured in register and replaced
     * whenever a change is detected.
     */
    private long currentCoinCount;
    /**
     * FIFO queue in which only the head dialog is ever shown; the next one waits until the head is
     * removed.
     */
    private List<Dialog> dialogQueue = new ArrayList<>();

    public static PayDiffChannelConfig.PayMapItem getPayMapItem() {
        // The first call resolves the item for the current channel; later calls return the cached
        // one even if the properties change.
        if (payMapItem == null) {
            payMapItem = PropertiesUtils.getPayDiffChannelConfig().findPayMapItemWithChannel();
        }

        return payMapItem;
    }

    /**
     * Set in register and cleared in unregister; both pay methods refuse to run while it is null.
     */
    Context context;
    private onPayStatusListener payStatusListener;
    private PayRunnable payRunnable;

    /**
     * Resolves the channel pay item eagerly so later minimum-amount checks find it cached.
     */
    private PayManager() {
        getPayMapItem();

    }

    /**
     * Removing the head lets showNextDialog display the following queued dialog.
     */
    private void removeDialog(Dialog dialog) {
        if (dialogQueue != null) {
            dialogQueue.remove(dialog);
            showNextDialog();
        }
    }

    /**
     * The new dialog is shown at once only if the queue was empty; otherwise it waits its turn.
     */
    private void addDialog(Dialog dialog) {
        if (dialogQueue != null) {
            dialogQueue.add(dialog);
            showNextDialog();
        }
    }

    /**
     * Scans the gift tiers from the last index down and picks the first one whose key times 100
     * does not exceed the paid lemon count, then shows that tier's gifts two seconds later. For
     * keys "6", "30", "98" and 3000 lemons: 9800 > 3000, then 3000 <= 3000, so tier index 1 is
     * shown. At most one dialog is scheduled because of the break.
     */
    private void showChargeGiftDialog(PayBuilder payBuilder, ChargeGiftlResult data) {
        if (payBuilder == null) return;
        if (data == null) return;
        long curCoin = payBuilder.getLemonCount();
        if (data.getGiftInfo().size() > 0) {
            for (int i = data.getGiftInfo().size() - 1; i >= 0; i--) {
                ChargeGiftlResult.GiftInfo giftInfo = data.getGiftInfo().get(i);
                // new BigDecimal throws NumberFormatException if a key is not a decimal number.
                BigDecimal bigDecimal = new BigDecimal(giftInfo.getKey());
                if (bigDecimal.floatValue() * 100 <= curCoin) {
                    int index = i;
                    // The runnable reads data.getGiftInfo() again when it runs, so any change to
                    // that list within the two seconds is reflected in the dialog.
                    Manager.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Prefers the activity behind the registered context, then the current
                            // activity, then the previous one; with none available no dialog
                            // appears.
                            Activity activity = ActivityManager.getActivity(context);
                            if (activity == null) {
                                activity = ActivityManager.getInstance().getCurrentActivity();
                            }
                            if (activity == null) {
                                activity = ActivityManager.getInstance().getPreviousActivity();
                            }
                            if (activity == null) return;
                            ChargeSuccessDialog dialog = new ChargeSuccessDialog(activity, data.getGiftInfo().get(index).getGifts());
                            dialog.show();
                        }
                    }, 2000);


                    break;
                }
            }


        }
    }

    /**
     * Asks the server how many flash gift bags remain. When none are left, it removes the last
     * gift of the tier chosen by the same key rule as showChargeGiftDialog, mutating data in
     * place, and then shows the dialog. A failed request shows nothing.
     */
    private void checkFlashGiftBag(PayBuilder payBuilder, ChargeGiftlResult data) {
        if (payBuilder == null) return;
        if (data == null) return;
        PublicAPI.getFlashGiftBag().execute(new RequestCallback<FlashGiftBagResult>() {
            @Override
            public void onRequestSuccess(FlashGiftBagResult result) {
                if (null != result) {
                    if (result.getHjmc_remaining() <= 0) {
                        //没有剩余时去掉该档位的最后一个礼物
                        for (int i = data.getGiftInfo().size() - 1; i >= 0; i--) {
                            ChargeGiftlResult.GiftInfo giftInfo = data.getGiftInfo().get(i);
                            BigDecimal bigDecimal = new BigDecimal(giftInfo.getKey());
                            if (bigDecimal.floatValue() * 100 <= payBuilder.getLemonCount()) {
                                List<ChargeGiftlResult.GiftDetail> giftDetails = data.getGiftInfo().get(i).getGifts();
                                if (giftDetails != null && giftDetails.size() > 0) {
                                    giftDetails.remove(giftDetails.size() - 1);
                                }

                                break;
                            }
                        }
                        showChargeGiftDialog(payBuilder, data);

                    } else {
                        showChargeGiftDialog(payBuilder, data);

                    }
                }
            }

            @Override
            public void onRequestFailure(FlashGiftBagResult result) {

            }
        });
    }

    /**
     * Polls the coin balance with recursion through a delayed user-info refresh. Each entry
     * increments checkCount, and the listener gets false once checkCount reaches maxCount. With
     * maxCount 3 and an unchanged balance, three polls are scheduled and the fourth entry reports
     * false. A logged-out user, or a missing cached user info, ends the check without calling the
     * listener.
     */
    final void checkPayResultSuccess(final long delayMillis, final long maxCount, final OnGetCoinSuccessListener listener) {
        if (!UserUtils.isLoggedIn()) {
            return;
        }

        if (checkCount >= maxCount) {
            if (listener != null)
                listener.onCoinResult(false);
            return;
        }
        checkCount++;

        if (UserUtils.getUserInfoResult() != null) {
            long curCoin = getCurrentCoinCount();
            LogUtils.info(TAG, "checkPayResultSuccess,curCoin=" + curCoin + ",mCurrentCoinCount=" + currentCoinCount);

            // Equality means the charge has not been credited yet; any difference, in either
            // direction, counts as arrival.
            if (curCoin == currentCoinCount) {
                EventParam eventParam = new EventParam();
                eventParam.setEvent(MemeReportEventKt.getPAY());
                eventParam.setEvent_type(MemeReportEventKt.getPay_check_getlemon());
                eventParam.setContent("检测次数" + checkCount + "   钱未到账：curCoin:" + curCoin + "   mCurrentCoinCount:" + currentCoinCount);
                MemeReporter.Companion.getInstance().i(eventParam);

                // Both the success and the failure of the refresh re-enter the check, so network
                // errors still use up attempts.
                Manager.getInstance().getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshUserInfo(new RequestCallback<UserInfoResult>() {
                            @Override
                            public void onRequestSuccess(UserInfoResult result) {
                                checkPayResultSuccess(delayMillis, maxCount, listener);
                            }

                            @Override
                            public void onRequestFailure(UserInfoResult result) {
                                checkPayResultSuccess(delayMillis, maxCount, listener);
                            }
                        });
                    }

                }, delayMillis);
            } else {
                // Tells the user-system module that fresh user info is available so that it can
                // update.
                CommandCenter.getInstance().executeInModule(new Command(CommandID.REQUEST_USER_INFO_SUCCESS), ModuleID.USER_SYSTEM);

                EventParam eventParam = new EventParam();
                eventParam.setEvent(MemeReportEventKt.getPAY());
                eventParam.setEvent_type(MemeReportEventKt.getPay_check_getlemon());
                eventParam.setContent("检测次数" + checkCount + "     正常到账：curCoin:" + curCoin);
                MemeReporter.Companion.getInstance().i(eventParam);

                // The new balance becomes the baseline for the next payment, and the counter is
                // cleared for the next check.
                currentCoinCount = curCoin;
                checkCount = 0;

                if (listener != null)
                    listener.onCoinResult(true);
            }
        }
    }


    /**
     * Shows the head dialog only if it is not already showing, so repeated calls do not re-show
     * it.
     */
    private void showNextDialog() {
        if (null != dialogQueue && dialogQueue.size() > 0) {
            Dialog dialog = dialogQueue.get(0);
            if (null != dialog && !((dialog.isShowing()))) {
                dialog.show();
            }
        }
    }


    /**
     * Double-checked creation under the class lock, so concurrent first callers share a single
     * instance.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }


    /**
     * The minimum payment comes from the channel-specific pay map item.
     */
    public static double getMinPayNum2() {
        return getPayMapItem().getMinPayNum();
    }

    /**
     * 当前金币数量
     *
     * @return
     */
    public static long getCurrentCoinCount() {
        // Returns 0 when logged out or when no user info is cached; otherwise it reads the nested
        // finance data without null checks.
        if (UserUtils.isLoggedIn()) {
            UserInfoResult userInfoResult = UserUtils.getUserInfoResult();
            if (userInfoResult != null) {
                return userInfoResult.getData().getFinance().getCoinCount();
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * The progress dialog opened here is dismissed inside the callbacks of requestWeChatPayOrder.
     */
    private void prepareWeChatPay(BigDecimal amount, String couponId, String extensions, final IWXAPI api, final String bisinessType, final String bodyJson, final String orderId, final PayBuilder builder) {
        PromptUtils.showProgressDialog(context, context.getResources().getString(R.string.requesting_order_number));
        requestWeChatPayOrder(amount, couponId, extensions, api, bisinessType, bodyJson, orderId, builder);
    }

    /**
     * Makes two requests in a row. The coupon order returns a trade id, which is stored on the
     * builder; the WeChat app order for that trade id then returns the signed parameters for
     * sendWeChatPayRequest. The success analytics event is logged when the request is handed to
     * WeChat, not when payment completes.
     */
    private void requestWeChatPayOrder(final BigDecimal amount, final String couponId, final String extentions, final IWXAPI iwxapi, final String bisinessType, final String bodyJson, final String orderId, final PayBuilder builder) {
        PayAPI.createCouponOrder(UserUtils.getTokenKey(), amount, couponId, extentions, bisinessType, bodyJson, orderId).execute(UserUtils.getTokenKey(), new RequestCallback<CouponOrderResult>() {
            @Override
            public void onRequestSuccess(CouponOrderResult result) {
                PromptUtils.dismissProgressDialog();
                if (result != null) {
                    builder.setOrderId(result.getTrade_id());
                    PayAPI.createWeixinAppOrder(UserUtils.getTokenKey(), result.getTrade_id(), "YOUR_WECHAT_APP_ID").execute(UserUtils.getTokenKey(), new RequestCallback<WePayAppResult>() {
                        @Override
                        public void onRequestSuccess(final WePayAppResult result) {
                            PromptUtils.dismissProgressDialog();
                            if (result != null) {
                                sendWeChatPayRequest(result, iwxapi);
                                MobclickAgent.onEvent(context, "充值页面_充值成功");
                            } else {
                                PromptUtils.dismissProgressDialog();
                                PromptUtils.showToast(R.string.wechat_pay_fail);
                            }
                        }

                        @Override
                        public void onRequestFailure(WePayAppResult result) {
                            PromptUtils.dismissProgressDialog();
                            // handleErrorCode returning true means the code was handled elsewhere,
                            // so a toast is shown only otherwise; a server message is preferred
                            // over the generic text.
                            if(!AppUtils.handleErrorCode(result.getCode())) {
                                if (!TextUtils.isEmpty(result.getServerMsg())) {
                                    PromptUtils.showToast(result.getServerMsg());
                                } else {
                                    PromptUtils.showToast(R.string.wechat_pay_fail);
                                }
                            }
                        }
                    });
                } else {
                    PromptUtils.dismissProgressDialog();
                    PromptUtils.showToast(R.string.request_order_number_fail);
                }
            }

            @Override
            public void onRequestFailure(CouponOrderResult result) {
                PromptUtils.dismissProgressDialog();
                // A null failure result skips error-code handling and falls through to the generic
                // order-number toast.
                if(result == null || !AppUtils.handleErrorCode(result.getCode())) {
                    if (result != null && !TextUtils.isEmpty(result.getServerMsg())) {
                        PromptUtils.showToast(result.getServerMsg());
                    } else {
                        PromptUtils.showToast(R.string.request_order_number_fail);
                    }
                }
            }
        });
    }

    /**
     * 充值配置
     */
    public void loadPayConfig() {
        // The lemon rate from properties drives both this class's default and the PayBuilder
        // conversion ratio.
        defaultPayValue = PropertiesUtils.getXglLemonRate();
        PayBuilder.lemonRatio = defaultPayValue;
    }

    /**
     * Clears any stale in-flight flag, reloads the rate, requests the pay count under
     * INIT_DATA_KEY, stores the context, binds a main-looper handler for Alipay results and
     * records the starting coin balance.
     */
    public void register(Context context) {
        payRequesting = false;
        loadPayConfig();
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_PAYCOUNT,INIT_DATA_KEY));
        this.context = context;
        LogUtils.error("pay", "register:context");
        handler = new Handler(Looper.getMainLooper(), this);
        currentCoinCount = getCurrentCoinCount();
    }

    /**
     * Ignores a null activity; otherwise shows the award dialog with the given money text.
     */
    public void showFestivalPayAward(Activity activity, String money) {
        if (activity == null) return;
        FestivalPayAwardDialog dialog = new FestivalPayAwardDialog(activity);
        dialog.setMoney(money);
        dialog.show();
    }

    /**
     * Returns early when no star id is set or when the chosen config string is empty. Type 1
     * selects the first-recharge list and every other value selects the second-recharge list; the
     * chosen JSON is then parsed into a ChargeGiftlResult.
     */
    public void loadChargeGiftConfig(int type, PayBuilder payBuilder) {

        if (LiveCommonData.getStarId() == 0) {
            return;
        }
        long totalLemon = payBuilder.getLemonCount();
        payBuilder.isFromH5();
        String giftListJson;
        if (type == 1) {
            //首充礼包
            giftListJson = PropertiesUtils.getFirstRechargePriceList();

        } else {
            //第二次充值礼包
            giftListJson = PropertiesUtils.getSecondRechargePriceList();
        }

        if(TextUtils.isEmpty(giftListJson)){
            return;
        }
        ChargeGiftlResult  chargeGift = JSONUtils.fromJson(giftListJson,ChargeGiftlResult.class);

    }

    /**
     * Resets the in-flight flag so a later register starts clean, and drops pending handler
     * messages so that queued Alipay results are discarded.
     */
    public void unregister() {
        payRequesting = false;
        if (context != null) {
            context = null;
            LogUtils.error("pay", "register:context=null");
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (payStatusListener != null) {
            payStatusListener = null;
        }

        if (payRunnable != null) {
            Manager.getInstance().postCalculation(payRunnable);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_PAY_RESULT) {
            PayResult payResult = new PayResult((String) msg.obj);
            String resultStatus = payResult.getResultStatus();
            // resultStatus 为“9000”代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {// 支付成功
                PromptUtils.showToast("支付成功", Toast.LENGTH_SHORT);
                if (payStatusListener != null) {
                    payStatusListener.onSuccess();
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("充值类型", UmengConfig.PayModeType.Alipay.getValue());
                map.put("充值状态", "操作成功");
                MobclickAgent.onEvent(context, "充值", map);

                MobclickAgent.onEvent(context, "充值页面_充值成功");

            } else if (TextUtils.equals(resultStatus, "8000")) {// 支付结果确认中
                PromptUtils.showToast("支付结果确认中", Toast.LENGTH_SHORT);
                Map<String, String> map = new HashMap<String, String>();
                map.put("充值类型", UmengConfig.PayModeType.Alipay.getValue());
                map.put("充值状态", "默认操作");
                MobclickAgent.onEvent(context, "充值", map);
            } else {// 支付失败
                PromptUtils.showToast("支付失败", Toast.LENGTH_SHORT);
                if (payStatusListener != null) {
                    payStatusListener.onFailed();
                }

                Map<String, String> map = new HashMap<String, String>();
                map.put("充值类型", UmengConfig.PayModeType.Alipay.getValue());
                map.put("充值状态", "操作失败");
                MobclickAgent.onEvent(context, "充值", map);
            }
            // Cleared in every branch, which allows a new Alipay request afterwards.
            payRequesting = false;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    /**
     * 最低金额检查
     *
     * @param monery
     * @return
     */
    public boolean checkMinPayAmount(BigDecimal monery) {
        if (monery == null) {
            PromptUtils.showToast("充值金额异常！");
            return false;
        }
        String minPayNum = getMinPayNum2() + "";

        if (new BigDecimal(minPayNum).doubleValue() > monery.doubleValue()) {
            PromptUtils.showToastDelayed("最低" + minPayNum + "元起充哦", 2000);
            return false;
        }
        return true;
    }

    /**
     * Starts a new check with a zeroed counter, so earlier attempts do not count against maxCount.
     */
    public void startCheckPayResult(final long delayMillis, final long maxCount, final OnGetCoinSuccessListener listener) {
        checkCount = 0;
        checkPayResultSuccess(delayMillis, maxCount, listener);
    }

    /**
     * 更新用户信息
     */
    public void refreshUserInfo(final RequestCallback<UserInfoResult> callback) {
        // The result is stored in the cache before the caller's callback runs; on failure the
        // cache is left as it was.
        UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<UserInfoResult>() {

            @Override
            public void onRequestSuccess(UserInfoResult result) {
                Cache.setUserInfo(result);

                if (callback != null) {
                    callback.onRequestSuccess(result);
                }
            }

            @Override
            public void onRequestFailure(UserInfoResult result) {
                if (callback != null) {
                    callback.onRequestFailure(result);
                }
            }

        });
    }

    /**
     * Increments and saves the cached pay count, refreshes IM limits, noble info, user info and
     * bag, and broadcasts pay success to native observers and the JS bridge. The new count then
     * picks the follow-up: at 1 it marks the first-charge dialog and loads the first-recharge
     * config, at 2 it loads the second-recharge config, and above 2 nothing more happens.
     */
    public void onPaySuccess(PayBuilder builder) {
        PayCountResult payCount= Cache.getUserPayCount();
        payCount.setCount(payCount.getCount()+1);
        ImHelper.INSTANCE.requestImLimitInfo(null);

        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_NOBLE_INFO));
        Cache.saveUserPayCount(payCount);

        if (context != null) {
            RequestUtils.refreshUserInfoAndBag(context);
        }
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_PAY_SUCCESS_NOTIFY);
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", "bridge.pay.result");
            JSONObject data = new JSONObject();
            data.put("isSuccess", true);
            obj.put("data", data);
            // Sends the payload {"action":"bridge.pay.result","data":{"isSuccess":true}} to the
            // web side.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_NATIVE_TO_JS, obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (builder.getBisinessType().equals("NOBILITY")) {
            PromptUtils.showToast("购买成功，道具已发放至背包");
        }
        // Game-gift purchases also ask the web side to refresh its game tools; the toast appears
        // only in debug mode.
        if (builder.getBisinessType().equals("GAME_GIFT")) {
            if (EnvironmentUtils.Config.isDebugMode()) {
                PromptUtils.showToast("12元道具礼包充值成功");
            }

            obj = new JSONObject();
            try {
                obj.put("action", "bridge.gameTool.refresh");
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_NATIVE_TO_JS, obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The check reads the count as it stood after the increment above, so a value of 1 means
        // this was the user's first successful charge.
        if (payCount.getCount() == 1) {
            //首充成功
            if (LiveCommonData.getStarId() != 0) {
                MessageSendUtils.sendUserUpdate();
            }
            builder.setDialogType(CHARGE_FIRST_DIALOG_KEY);
            loadChargeGiftConfig(payCount.getCount(), builder);
        } else if (payCount.getCount() == 2) {
            //第二次充值成功
            loadChargeGiftConfig(payCount.getCount(), builder);
        }
    }


    /**
     * Stores the listener before any check, so even a rejected call replaces it. Returns false on
     * a failed amount check, a missing context or a logged-out user (after showing login). Returns
     * true both when a request is already in flight, without creating a second order, and after
     * submitting a new one.
     */
    public boolean payByAlipay(final PayBuilder builder, onPayStatusListener listener) {
        this.payStatusListener = listener;
        if (!checkMinPayAmount(builder.getBigDecimal())) {
            return false;
        }
        if (context == null) {
            PromptUtils.showToast("操作错误，请退出重试!");
            return false;
        }
        if (UserUtils.isLoggedIn()) {
            if (payRequesting) {
                return true;
            }

            payRequesting = true;

            PromptUtils.showProgressDialog(context, context.getResources().getString(R.string.requesting_order_number));

            // The order id sent with the request comes from builder.generateOrderId(); the
            // server's order info later replaces it on the builder.
            PayAPI.createAlipayOrder(UserUtils.getTokenKey(), builder.getBigDecimal() + "", builder.getCouponId(), builder.getExtentions(), builder.getBisinessType(), builder.getBodyJson(), builder.generateOrderId()).execute(UserUtils.getTokenKey(), new RequestCallback<AlipayOrderNumber>() {

                @Override
                public void onRequestFailure(AlipayOrderNumber result) {
                    PromptUtils.dismissProgressDialog();
                    PromptUtils.showToast(R.string.request_order_number_fail);
                    payRequesting = false;

                    if (payStatusListener != null) {
                        payStatusListener.onFailed();
                    }
                }

                @Override
                public void onRequestSuccess(AlipayOrderNumber result) {
                    // If unregister ran while the order request was pending, the payment is
                    // abandoned and the flag is reset.
                    if (context == null) {
                        payRequesting = false;
                        return;
                    }
                    builder.setOrderId(result.getOrderInfo());
                    PromptUtils.dismissProgressDialog();
                    String orderInfo = result.getOrderInfo();
                    payRunnable = new PayRunnable(orderInfo, context);
                    // PayTask.pay blocks until the user finishes in the Alipay UI, so it runs on
                    // the Manager's calculation executor instead of the main thread.
                    Manager.getInstance().executeOnCalculation(payRunnable);
                }
            });
            return true;
        } else {
            // 未登录
            AppUtils.showLogin(context);
            return false;
        }
    }

    /**
     * 调起微信支付接口 1.首先插入一条订单 2.获取微信支付参数
     *
     * @param builder
     */
    public boolean payByWeChat(PayBuilder builder) {
        LogUtils.info(TAG, "payWeChat,curCoin=" + builder.getBigDecimal().toString());
        if (!checkMinPayAmount(builder.getBigDecimal())) {
            return false;
        }

        if (context == null) {
            PromptUtils.showToast("操作错误，请退出重试");
            return false;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");

        //微信支付核心Api
        if (api == null) {
            PromptUtils.showToast("操作错误请重试！");
            return false;
        }

        if (!api.isWXAppInstalled()) {
            PromptUtils.showToast("您暂未安装微信，请先安装再使用充值吧！");
            return false;
        }

        // Rejects WeChat installs whose reported API level is below the required constant.
        if (api.getWXAppSupportAPI() < 570425345) {
            PromptUtils.showToast("您安装的微信版本太低，请先更新再使用充值吧！");
            return false;
        }

        if (UserUtils.isLoggedIn()) {
            MobclickAgent.onEvent(context, "充值页面_操作成功");
            // A logged-in session without an access token is sent to login instead of creating an
            // order.
            if (UserUtils.hasAccessToken()) {
                prepareWeChatPay(builder.getBigDecimal(), builder.getCouponId(), builder.getExtentions(), api, builder.getBisinessType(), builder.getBodyJson(), builder.generateOrderId(), builder);
            } else {
                AppUtils.showLogin(context);
            }

        } else {
            AppUtils.showLogin(context);
        }

        MobclickAgent.onEvent(context, "充值方式", UmengConfig.PayModeType.WechatPay.getValue());

        return true;
    }

    /**
     * Copies each signed field from the server response into a PayReq and hands it to the WeChat
     * app; the boolean returned by sendReq is ignored, and the payment outcome is not delivered to
     * this method.
     */
    final void sendWeChatPayRequest(WePayAppResult result, IWXAPI api) {
        PayReq request = new PayReq();
        request.appId = result.getAppid();
        request.partnerId = result.getPartnerId();
        request.prepayId = result.getPrepayId();
        request.nonceStr = result.getNoncestr();
        request.timeStamp = result.getTimeStamp();
        request.packageValue = result.getPackage();
        request.sign = result.getSign();
        api.sendReq(request);
    }

    /**
     * Registered through payByAlipay and invoked from the Alipay result path and on Alipay order
     * failure.
     */
    public interface onPayStatusListener {
        void onSuccess();

        void onFailed();
    }

    /**
     * Receives true when the coin balance changed and false once the allowed attempts are used up.
     */
    public interface OnGetCoinSuccessListener {
        void onCoinResult(boolean getCoinSuccess);
    }

    /**
     * Carries the order info and context to the background executor, runs the blocking Alipay
     * payment, and posts the result string to the outer handler as an MSG_PAY_RESULT message.
     */
    private class PayRunnable implements Runnable {
        private String orderInfo;
        private Context context;

        @Override
        public void run() {
            Activity activity = ActivityManager.getActivity(context);
            // A finishing or missing activity cannot host the Alipay UI, so the flag is reset to
            // allow a retry and no payment is attempted.
            if (context == null || activity == null || activity.isFinishing()) {
                payRequesting = false;
                return;
            }
            // 构造PayTask 对象
            PayTask alipay = new PayTask(activity);
            // 调用支付接口，获取支付结果
            String result = alipay.pay(orderInfo, true);
            Message msg = new Message();
            msg.what = MSG_PAY_RESULT;
            msg.obj = result;
            // The outer handler is read at send time, so a result produced after unregister is
            // never delivered.
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }

        private PayRunnable(String orderInfo, Context context) {
            this.orderInfo = orderInfo;
            this.context = context;
        }
    }


}
