/*
 * Static helpers that send gifts and red packets, refresh the signed-in user's profile and load
 * gift and red-packet lists. Each send method reads the session token, calls a GiftAPI or
 * AudioRoomLiveAPI request and routes its callback into shared handlers: onGiftSuccess or
 * onGiftSent on success, and handleGiftError, showRequestError or handleLuckyGiftError on failure.
 * Most of these paths end in refreshUserInfoOptions, which re-fetches and caches the user, checks
 * for a spending-level upgrade, optionally re-requests the bag and favourite-star lists, and
 * records the daily login. State is shared through Cache, LiveCommonData, LiveModule.freeGiftCont,
 * Preferences and SecretFileUtil, and results reach the UI through CommandCenter commands and
 * DataChangeNotification keys.
 */
package com.welnotix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.ImageView;

import com.welnotix.android.activity.mobile.room.RewardManager;
import com.welnotix.android.cloudapi.AudioRoomLiveAPI;
import com.welnotix.android.cloudapi.GameAPI;
import com.welnotix.android.cloudapi.GiftAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.BagGiftResult;
import com.welnotix.android.cloudapi.result.BellGiftListResult;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.PayMoneyBean;
import com.welnotix.android.cloudapi.result.RedPacketGiftInfoResult;
import com.welnotix.android.cloudapi.result.RedPacketListResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.fragment.live.mobile.grouptoast.GroupToastUtil;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.modules.live.LiveModule;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.storage.environment.SecretFileUtil;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.OnLoginFinishListener;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RedPacketResult;
import com.welnotix.android.sdk.lib.request.RedPacketStarLiveListResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.request.StarPacketResult;
import com.welnotix.android.sdk.lib.util.SecurityUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.dialog.DigitalLevelUpDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no instance state; every member is static and results are published through commands and
 * notifications rather than return values.
 */
public class RequestUtils {
    private static final String TAG = "RequestUtils";
    /**
     * Appended after the room id, packet id and user id in grabRedPacket before MD5 hashing, so
     * that hash becomes the request's signature.
     */
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /**
     * 发送语音房间礼物
     *
     * @param starId 星星id
     * @param coin 花费星币
     * @param giftId 礼物id
     * @param num 数量
     * @param context 上下文
     * @param isHaveGift 是否拥有该礼物
     */
    public static void sendAudioRoomGift(long starId, long coin, long giftId, int num, Context context, boolean isHaveGift) {
        // With a null or empty token nothing is sent and no callback runs; the token is read again
        // for each use rather than kept in a local.
        if(!StringUtils.isEmpty(UserUtils.getTokenKey())) {
            AudioRoomLiveAPI.sendGift(UserUtils.getTokenKey(),starId,giftId,num,isHaveGift).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    // An owned gift only gets a toast; a bought gift goes through handleGiftError,
                    // which can open the pay dialog and also refreshes user info with a level
                    // check and bag reload.
                    if (isHaveGift) {
                        showRequestError(baseResult);
                    } else {
                        handleGiftError(baseResult, coin, context);
                    }
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    if (isHaveGift) {
                        // giftId is used as the bag-map key, so the cached count for that id drops
                        // by num; the empty name means no analytics event, and the null view is
                        // what SEND_GIFT_COMPLETED carries.
                        onGiftSent(giftId, null, num, "", context);
                    } else {
                        // A coin value of 0 skips the love-group branch in onGiftSuccess.
                        onGiftSuccess(context, null, 0);
                    }
                }
            });
        }
    }

    /**
     * 发送背包礼物
     *
     * @param starId 星星id
     * @param bagid 背包id
     * @param giftName 礼物名称
     * @param giftId 礼物id
     * @param num 数量
     * @param context 上下文
     * @param catchGift 抛出礼物图片
     */
    public static void sendBagGift(long starId, final long bagid, final String giftName, final long giftId, final int num, final Context context, final ImageView catchGift){
        String token = UserUtils.getTokenKey();

        if(!StringUtils.isEmpty(token)) {
            // The last flag is true except in review mode; the token is passed both as a request
            // argument and to execute.
            GiftAPI.sendBagGift(0,token, starId, bagid, giftId, num, !ShowConfig.isReviewMode()).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    showRequestError(baseResult);
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    // bagid keys the cached bag map, so sending 2 of a bag entry holding 5 leaves
                    // 3 in the cache before the bag-success command is posted.
                    onGiftSent(bagid, catchGift, num, giftName, context);
                }
            });
        }
    }

    /**
     * 信鸽集星礼物
     *
     * @param starId 星星id
     * @param giftId 星星baglist集合 中id也是giftId
     * @param giftName 礼物名
     * @param coin 花费星币
     * @param num 数量
     * @param context 上下文
     * @param giftCatch 抛出礼物图片
     */
    public static void sendPaidGift(final long starId, final long giftId, final String giftName, final long coin, final long num, final int catchNum, final Context context, final ImageView giftCatch) {
        String token = UserUtils.getTokenKey();
        if (!StringUtils.isEmpty(token)) {
            // Only a non-empty token reaches this call; on success coin is forwarded so a paid
            // gift can drive the love-group tip.
            GiftAPI.sendPaidGift(0,token, starId, num, giftId, catchNum).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    onGiftSuccess(context, giftCatch, coin);
                    // The analytics event records catchNum, not num: sending a named gift with
                    // catchNum 3 logs the count as "3".
                    if (!StringUtils.isEmpty(giftName)) {
                        HashMap<String, String> gift = new HashMap<>();
                        gift.put("礼物赠送的名称", giftName);
                        gift.put("礼物赠送的数量", catchNum + "");
                        MobclickAgent.onEvent(context, "礼物赠送统计", gift);
                    }
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    handleGiftError(baseResult, coin, context);
                }
            });
        }
    }

    public static void sendSimpleGift(final Context context, final long starId, final long bagId, final String giftName, final long coin, final long giftId, final int num, final ImageView giftCatch) {
        String token = UserUtils.getTokenKey();
        // Only a null token is rejected here, so an empty token still produces a request, unlike
        // the isEmpty checks in the neighbouring methods.
        if (token != null) {
            // The request carries only starId and num; coin is used locally by onGiftSuccess and
            // handleGiftError.
            GiftAPI.sendSimpleGift(0,token, starId, num).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    onGiftSuccess(context, giftCatch, coin);
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    handleGiftError(baseResult, coin, context);
                }
            });
        }
    }

    public static void sendGiftItem(final long starId, final long giftId, final int catchNum, final Context context, final ImageView giftCatch, final GiftListResult.Gift gift) {
        final String token = UserUtils.getTokenKey();
        if (!StringUtils.isEmpty(token)) {
            // The token is read once into a final local and reused for both the request and
            // execute.
            GiftAPI.sendFreeGift(0, token, starId, giftId, catchNum).execute(token, new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    // Success lowers LiveModule.freeGiftCont by catchNum and runs the normal
                    // success path with coin 0.
                    onFreeGiftSent(context, catchNum, giftCatch, gift);
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    // A failure shows no message; it only re-requests the bag gift list so the
                    // displayed counts can be reloaded.
                    notifyBagGiftsRefresh();
                }
            });
        }
    }

    public static void sendGiftToRoom(final long starId, final long giftId, final String giftName, final long coin, final long num, final int catchNum, final Context context, final ImageView giftCatch) {
        String token = UserUtils.getTokenKey();
        if (!StringUtils.isEmpty(token)) {
            // Same flow as sendPaidGift but through the room-gift request, with the review-mode
            // flag and a fixed false as the last two arguments.
            GiftAPI.sendRoomGift(0,token, starId, giftId, num, catchNum, !ShowConfig.isReviewMode(), false).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    onGiftSuccess(context, giftCatch, coin);
                    if (!StringUtils.isEmpty(giftName)) {
                        HashMap<String, String> gift = new HashMap<>();
                        gift.put("礼物赠送的名称", giftName);
                        gift.put("礼物赠送的数量", catchNum + "");
                        MobclickAgent.onEvent(context, "礼物赠送统计", gift);
                    }
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    handleGiftError(baseResult, coin, context);
                }
            });
        }
    }

    /**
     * 发送红包：count 个红包礼物做成房间红包，type 红包类型，praiseType 谁可以抢
     */
    public static void sendRedPacket(final long starId, final long giftId, final int count, final int type, final int praiseType, final Context context, final ImageView giftCatch) {
        String token = UserUtils.getTokenKey();
        if (!StringUtils.isEmpty(token)) {
            // Red packets carry no coin value, so success never shows the love-group tip and a
            // balance shortage opens the pay dialog with 0.
            GiftAPI.sendRedPacket(token, starId, giftId, count, type, praiseType).execute(token, new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    onGiftSuccess(context, giftCatch, 0);
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    handleGiftError(baseResult, 0, context);
                }
            });
        }
    }

    public static void sendGiftToStar(final long bagId, final long starId, final int luckyType, final int giftNum, final int bagGiftNum, final Context context, final ImageView giftCatch) {
        String token = UserUtils.getTokenKey();
        // As in sendSimpleGift, only null is rejected, so an empty token is still sent.
        if (token != null) {
            GiftAPI.sendLuckyGift(token, bagId, starId, luckyType, giftNum, bagGiftNum).execute(UserUtils.getTokenKey(), new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    onGiftSuccess(context, giftCatch, 0);
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    // Lucky-gift failures use their own handler, which checks the 30519 code and
                    // opens the pay dialog with a fixed amount.
                    handleLuckyGiftError(context, baseResult);
                }
            });
        }
    }

    /**
     * Fetches the current user and, on success, always caches the result and records the daily
     * login; each boolean turns on one extra step, and the current activity is told the outcome if
     * it implements OnLoginFinishListener.
     */
    public static void refreshUserInfoOptions(final Context context, final boolean needCheckUpLevel, final boolean needRefreshBagGifts, final boolean needRefreshFavoriteStar, final boolean needUpdate) {
        String token = UserUtils.getTokenKey();
        if(!StringUtils.isEmpty(token)) {
            UserSystemAPI.getUserInfo(token)
                    .execute(UserUtils.getTokenKey(), new RequestCallback<UserInfoResult>() {

                @Override
                public void onRequestFailure(UserInfoResult baseResult) {
                    // When the freeze state is handled by AppUtils, no network toast is shown even
                    // if the server was unreachable.
                    if (!AppUtils.isHandledFreeze(baseResult.getCode(), baseResult.getFreezeTime())) {
                        if (baseResult.isUnableConnectServer()) {
                            PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error);
                        }
                    }
                    // The login-failed callback runs whether or not the freeze was handled.
                    if (ActivityManager.getInstance().getCurrentActivity() instanceof OnLoginFinishListener) {
                        ((OnLoginFinishListener) ActivityManager.getInstance().getCurrentActivity()).onLoginFailed(baseResult);
                    }
                }

                @Override
                public void onRequestSuccess(UserInfoResult baseResult) {
                    // Captured before Cache.setUserInfo stores the new result, so checkCoinLevelUp
                    // can compare the earlier spend total with the new one.
                    UserInfoResult oldUserInfo = UserUtils.getUserInfoResult();
                    Cache.setUserInfo(baseResult);
                    if (needUpdate) {
                        MessageSendUtils.sendUserUpdate();
                    }

                    if (needCheckUpLevel) {
                        checkCoinLevelUp(oldUserInfo, baseResult);
                    }
                    if (needRefreshBagGifts) {
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_BAG_GIFTS));
                    }
                    if (needRefreshFavoriteStar) {
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FAV_STAR_LIST));
                    }

                    // Runs on every successful refresh; recordDailyLogin itself limits the
                    // dayLogin request to once per user per date.
                    recordDailyLogin(baseResult,context);

                    if (ActivityManager.getInstance().getCurrentActivity() instanceof OnLoginFinishListener) {
                        ((OnLoginFinishListener) ActivityManager.getInstance().getCurrentActivity()).onLoginSucceeded();
                    }

                    // Posted last, after the cache, commands and login callback, so USER_SYSTEM
                    // listeners see the new user info.
                    CommandCenter.getInstance().executeInModule(new Command(CommandID.REQUEST_USER_INFO_SUCCESS), ModuleID.USER_SYSTEM);
                }
            });
        }
    }
    /**
     * Delegates to refreshUserInfoOptions with the level, bag, favorite-star and update flags only.
     */
    public static void refreshUserInfoFlags(final Context context, final boolean needCheckUpLevel, final boolean needCheckUpNickNameModify,
                                        final boolean needRefreshBagGifts, final boolean needRefreshFavoriteStar, final boolean needOnlyNotify, final boolean needUpdate) {
        // Arguments map by position: first, third, fourth and last of the six flags; passing
        // needOnlyNotify or needCheckUpNickNameModify changes nothing.
        refreshUserInfoOptions(context,needCheckUpLevel,needRefreshBagGifts,needRefreshFavoriteStar,needUpdate);
    }

    public static void refreshUserInfoSilently(Context context) {
        // Only needUpdate is true: re-fetch, cache, send the user update and record the daily
        // login, with no level check or list reloads.
        refreshUserInfoFlags(context, false, false, false, false, false, true);
    }

    public static void refreshUserInfoAndBag(Context context) {
        // Only needRefreshBagGifts takes effect, so the user is re-fetched and the bag gift list
        // re-requested.
        refreshUserInfoFlags(context, false, false, true, false, true, false);
    }

    public static void fetchGiftInfo(long giftId, RequestCallback<BaseResult> callback) {
        String token = UserUtils.getTokenKey();
        if (!StringUtils.isEmpty(token)) {
            // The caller's callback is passed through unchanged; with an empty token it is never
            // invoked.
            GiftAPI.requestGiftInfo(token, giftId).execute(token, callback);
        }
    }

    /**
     * 通知背包列表刷新
     */
    static void notifyBagGiftsRefresh() {
        postBagGiftsCommand();
    }

    /**
     * With no earlier snapshot the previous spend total is 0, so the first fetch compares the
     * whole spend total against zero.
     */
    private static Boolean checkCoinLevelUp(UserInfoResult lastUserInfo, UserInfoResult newInfo) {
        return LevelUtils.checkUpgrade(lastUserInfo != null ? lastUserInfo.getData().getFinance().getCoinSpendTotal() : 0l, newInfo.getData().getFinance().getCoinSpendTotal(),
                new LevelUtils.OnUpgradeListener() {
                    @Override
                    public void onUpgrade(boolean bUpgrade, final long coin, final long newCoin) {
                        // On an upgrade the user update is sent first; the dialog and the delayed
                        // level-up message depend on a live top activity.
                        if (bUpgrade) {
                            MessageSendUtils.sendUserUpdate();

                            final Activity activity = ActivityManager.getInstance().getTopActivity();
                            // A null or finishing activity skips both the dialog and the level-up
                            // message, though the user update has already gone out.
                            if(activity!=null && !activity.isFinishing()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The level-up message is posted 1000 ms later on the
                                        // download Manager's handler, while the dialog is shown at
                                        // once on the UI thread.
                                        Manager.getInstance().getHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                MessageSendUtils.sendLevelUpMessage();
                                            }
                                        }, 1000L);
                                        DigitalLevelUpDialog.LevelUpHelper.showLevelUpDialog(new DigitalLevelUpDialog(activity).bindLevelInfo(coin, newCoin, lastUserInfo, newInfo));
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Keeps the last request date in Preferences and an underscore-joined list of user ids seen
     * that date in SecretFileUtil; example: stored ids "101", user 202 on the same date is not
     * found, so dayLogin is sent and the list becomes "101_202", while a new date sends dayLogin
     * and resets the list to "202".
     */
    private static void recordDailyLogin(UserInfoResult info, Context context) {
        String lastRequestTime = Preferences.getString("latest_login_request_time", "");
        // The date is formatted in the device's date style with no time part, so the comparison is
        // per displayed calendar day.
        String currentRequestTime = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE).trim();
        String currentUserId = "" + info.getData().getId();
        if (currentRequestTime.equals(lastRequestTime)) {
            String info_time = SecretFileUtil.getInstance().getString("login_user_info", "");
            String[] temp = info_time.split("_");
            boolean firstFlag = true;
            // Exact match on each piece, so id 10 is not matched by a stored 101.
            for (String aTemp : temp) {
                if (aTemp.equals(currentUserId)) {
                    firstFlag = false;
                    break;
                }
            }
            if (firstFlag) {
                String token = UserUtils.getTokenKey();
                if (!StringUtils.isEmpty(token)) {
                    // dayLogin is fired with a null callback, so its result is not observed here.
                    PublicAPI.dayLogin(token).execute(UserUtils.getTokenKey(), null);
                }
                info_time += "_" + currentUserId;
                SecretFileUtil.getInstance().putString2("login_user_info", info_time);
            }
        } else {
            String token = UserUtils.getTokenKey();
            if (!StringUtils.isEmpty(token)) {
                PublicAPI.dayLogin(token).execute(UserUtils.getTokenKey(), null);
            }
            // commit writes the date synchronously before the id list is replaced.
            Preferences.getEditor().putString("latest_login_request_time", currentRequestTime).commit();
            SecretFileUtil.getInstance().putString2("login_user_info", currentUserId);
        }
    }

    /**
     * Checks run in order: network failure, the VIP code, server message, local message, then the
     * other-dialog code, so at most one toast appears.
     */
    private static void showRequestError(BaseResult baseResult) {
        // Errors that AppUtils.handleErrorCode accepts produce no toast and no gift list
        // notification here.
        if (!AppUtils.handleErrorCode(baseResult.getCode())) {
            if (baseResult.isUnableConnectServer()) {
                PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error);
            } else {
                if (ResultCode.ERROR_NEED_VIP.getCode() == baseResult.getCode()) {
                    PromptUtils.showToast(com.zallevan.android.R.string.need_vip);
                } else if (!TextUtils.isEmpty(baseResult.getServerMsg())) {
                    PromptUtils.showToast(baseResult.getServerMsg());
                } else if (!TextUtils.isEmpty(baseResult.getMessage())) {
                    PromptUtils.showToast(baseResult.getMessage());
                } else if (RewardManager.INSTANCE.isOtherDialogType(baseResult.getCode())) {
                    PromptUtils.showToast(com.zallevan.android.R.string.send_gift_failure);
                }
                // Posted for every non-network error reaching this branch, even when no toast
                // branch matched.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_LIST_DIALOG_NOTIFY);
            }
        }
    }

    /**
     * Used for bag sends; unlike onGiftSuccess it does not refresh user info, and instead edits
     * the cached bag counts directly.
     */
    private static void onGiftSent(long bagId, ImageView catchGift, int num, String giftName, Context context) {
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId(), false, false));
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SEND_GIFT_COMPLETED, catchGift);

        // The cached bag map is changed in place and saved; a missing key leaves counts unchanged
        // but the list is still saved, while a null cache skips both.
        BagGiftResult result = Cache.getBagGiftList();
        if (result != null) {
            Map<Long, Integer> bagMap = result.getData().getBagMap();
            if (bagMap != null) {
                if (bagMap.get(bagId) != null) {
                    bagMap.put(bagId, bagMap.get(bagId) - num);
                }
            }
            Cache.saveBagGiftList(result);
        }

        // Tells USER_SYSTEM listeners the bag list changed so they re-read the cache instead of
        // waiting for a fresh request.
        CommandCenter.getInstance().executeInModule(new Command(CommandID.REQUEST_BAG_GIFTS_SUCCESS), ModuleID.USER_SYSTEM);
        if (!StringUtils.isEmpty(giftName)) {
            HashMap<String, String> gift = new HashMap<String, String>();
            gift.put("礼物赠送的名称", giftName);
            gift.put("礼物赠送的数量", num + "");
            MobclickAgent.onEvent(context, "礼物赠送统计", gift);
        }
    }

    private static void postBagGiftsCommand() {
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_BAG_GIFTS));
    }

    private static void onFreeGiftSent(Context context, int catchNum, ImageView catchGift, GiftListResult.Gift gift) {
        // Counts down the free gifts available in the room; with 10 left and catchNum 3 it becomes
        // 7.
        LiveModule.freeGiftCont -= catchNum;
        onGiftSuccess(context, catchGift, 0);
        CommandCenter.getInstance().executeInModule(new Command(CommandID.REQUEST_BAG_GIFTS_SUCCESS), ModuleID.USER_SYSTEM);
        // Analytics failures, including a null gift, are caught and printed so they do not
        // interrupt the completed success path.
        try {
            JSONObject properties = new JSONObject();
            properties.put("user_memeid", String.valueOf(UserUtils.getUserId()));
            properties.put("client_type", "Android");
            properties.put("type", gift.getName());
            SensorsDataAPI.sharedInstance(BaseApplication.getAppContext()).track("new_live_mobile_room", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same toast order as showRequestError minus the VIP case and the list notification; user info
     * is refreshed with a level check and bag reload even when handleErrorCode accepted the error.
     */
    private static void onGiftFailure(Context context, BaseResult baseResult) {
        if (!AppUtils.handleErrorCode(baseResult.getCode())) {
            if (baseResult.isUnableConnectServer()) {
                PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error);
            } else if (!TextUtils.isEmpty(baseResult.getServerMsg())) {
                PromptUtils.showToast(baseResult.getServerMsg());
            } else if (!TextUtils.isEmpty(baseResult.getMessage())) {
                PromptUtils.showToast(baseResult.getMessage());
            } else if (RewardManager.INSTANCE.isOtherDialogType(baseResult.getCode())) {
                PromptUtils.showToast(com.zallevan.android.R.string.send_gift_failure);
            }
        }
        // Arguments set needCheckUpLevel and needRefreshBagGifts; needOnlyNotify is dropped by
        // refreshUserInfoFlags.
        refreshUserInfoFlags(context, true, false, true, false, true, false);
    }

    private static void handleGiftError(BaseResult baseResult, long coin, Context context) {
        // Either shortage code opens the pay dialog with the gift's coin value, and onGiftFailure
        // still runs afterwards, so a toast and refresh can follow.
        if (baseResult.getCode() == ResultCode.NOT_ENOUGH_MONEY.getCode() || baseResult.getCode() == ResultCode.NOT_ENOUGH_MONEY_NEW.getCode()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, new PayMoneyBean(coin));
        }
        onGiftFailure(context, baseResult);
    }
    private static void onGiftSuccess(Context context, ImageView catchGift, long coin) {
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId(), false, false));
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SEND_GIFT_COMPLETED, catchGift);

        // Refreshes the user with a level check only, so spending that crosses a level boundary
        // can show the level-up dialog.
        refreshUserInfoFlags(context, true, false, false, false, false, false);

        // Applies only to gifts that cost coins; members get the first-gift toast for the room
        // owner, while non-members see the join tip once, after which the flag blocks it.
        if (coin > 0) {
            if (LiveCommonData.isExistLoveGroup()) {
                if (LiveCommonData.isLoveMember()) {
                    GroupToastUtil.getInstance().triggerFirstGift(LiveCommonData.getOwnerId());
                } else if (!LiveCommonData.isJoinGroupTipShown()) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_JOIN_GROUP_TIP);
                    LiveCommonData.setJoinGroupTipShown(true);
                }
            }
        }
    }

    /**
     * Unlike handleGiftError, the branches are exclusive: a shortage opens the pay dialog with a
     * fixed 10 and shows no toast, and code 30519 is only reached when the server sent no message.
     */
    private static void handleLuckyGiftError(Context context, BaseResult baseResult) {
        if (baseResult.getCode() == ResultCode.NOT_ENOUGH_MONEY.getCode() || baseResult.getCode() == ResultCode.NOT_ENOUGH_MONEY_NEW.getCode()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, new PayMoneyBean(10));
        } else if (baseResult.isUnableConnectServer()) {
            PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.internet_error);
        } else if (!TextUtils.isEmpty(baseResult.getServerMsg())) {
            PromptUtils.showToast(baseResult.getServerMsg());
        } else if (baseResult.getCode() == ResultCode.ERROR_CODE_30519.getCode()) {
            PromptUtils.showToast(com.zallevan.android.R.string.redpacket_send_more_hint);
        } else if (RewardManager.INSTANCE.isOtherDialogType(baseResult.getCode())) {
            if (TextUtils.isEmpty(baseResult.getMessage())) {
                PromptUtils.showToast(com.zallevan.android.R.string.send_gift_failure);
            } else {
                PromptUtils.showToast(baseResult.getMessage());
            }
        }
        // Runs after every branch, including the pay-dialog case.
        refreshUserInfoFlags(context, true, false, true, false, true, false);
    }

    /**
     * 加载铃铛礼物
     */
    public static void loadBellGiftList() {
        // Loaders need no token; a failure is ignored and leaves the cached list as it was.
        GiftAPI.getBellGiftList()
               .execute(new RequestCallback<BellGiftListResult>() {

            @Override
            public void onRequestFailure(BellGiftListResult baseResult) {
            }

            @Override
            public void onRequestSuccess(BellGiftListResult baseResult) {
                // The cache is saved before the notification so listeners read the new list.
                Cache.saveBellGiftList(baseResult);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_LIST_DIALOG_NOTIFY);
            }

        });
    }

    /**
     * 加载普通礼物
     */
    public static void loadGiftList() {
        GiftAPI.getGiftList().execute(new RequestCallback<GiftListResult>() {

            @Override
            public void onRequestFailure(GiftListResult baseResult) {

            }

            @Override
            public void onRequestSuccess(GiftListResult baseResult) {
                Cache.saveGiftList(baseResult);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_LIST_DIALOG_NOTIFY);
            }
        });
    }

    /**
     * 抢红包
     *
     * @param starId 房间id
     * @param packetId 红包id
     * @param params 成功后红包信息
     */
    public static void grabRedPacket(final long starId, final long packetId, Map<String, Object> params) {
        String token = UserUtils.getTokenKey();
        if (token != null) {
            // Decimal concatenation with no separators: room 12, packet 34 and user 56 give
            // "123456" followed by the key; packetId reaches the server only inside this hash.
            String str = "" + starId + packetId + UserUtils.getUserId() + SIGN_KEY;
            str = SecurityUtils.MD5.encode(str);
            GiftAPI.drawRedPacketPrize(token, starId, str, params).execute(UserUtils.getTokenKey(), new RequestCallback<RedPacketResult>() {
                @Override
                public void onRequestFailure(RedPacketResult result) {
                    // Success and failure post the same key, so listeners tell them apart from the
                    // result object.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GRAB_RED_PACKET, result);
                }

                @Override
                public void onRequestSuccess(RedPacketResult result) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GRAB_RED_PACKET, result);
                }
            });
        }
    }

    public static void grabStarRedPacket(long starId, String resover) {
        // No token check here; whatever getTokenKey returns, including null, is passed to the
        // request.
        GameAPI.getRedPacketRoomPacket(starId, resover, UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), new RequestCallback<StarPacketResult>() {

            @Override
            public void onRequestFailure(StarPacketResult result) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GRAB_RED_PACKET_STAR, result);
            }

            @Override
            public void onRequestSuccess(StarPacketResult result) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GRAB_RED_PACKET_STAR, result);
            }
        });
    }

    /**
     * 收到红包消息 拉取红包信息
     *
     * @param starId 房间id
     */
    public static void loadRedPacketGiftInfo(long starId) {
        GiftAPI.getRoomPacketInfo(starId).execute(new RequestCallback<RedPacketGiftInfoResult>() {

            @Override
            public void onRequestFailure(RedPacketGiftInfoResult result) {

            }

            @Override
            public void onRequestSuccess(RedPacketGiftInfoResult result) {
                // A success with no data posts nothing.
                if (result.getData() != null) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_RED_PACKET_NOTIFY, result);
                }
            }
        });
    }

    /**
     * 加载普通红包
     */
    public static void loadRedPacketList() {
        GiftAPI.getRedPacketList().execute(new RequestCallback<RedPacketListResult>() {

            @Override
            public void onRequestFailure(RedPacketListResult result) {

            }

            @Override
            public void onRequestSuccess(RedPacketListResult result) {
                Cache.saveRedPacketList(result);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_LIST_DIALOG_NOTIFY);
            }
        });
    }

    /**
     * 收到明星红包消息 拉取红包信息
     *
     * @param starId 房间id
     */
    public static void loadStarRedPacketList(long starId) {
        GameAPI.getRedPacketRoomStarList(starId)
               .execute(new RequestCallback<RedPacketStarLiveListResult>() {

            @Override
            public void onRequestFailure(RedPacketStarLiveListResult result) {

            }

            @Override
            public void onRequestSuccess(RedPacketStarLiveListResult result) {
                // A null result or an empty item list posts nothing, so listeners only see rooms
                // with star packets.
                if (result == null || result.getItems().isEmpty()) {
                    return;
                }
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_RED_PACKET_STAR_NOTIFY, result);
            }
        });
    }
}
