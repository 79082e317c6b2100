/*
 * Decides which small-gift prompt a live room shows and runs the pay-then-send flow behind it.
 * init builds the main-looper handler and both dialogs, subscribes to room, PK, follow, pay and
 * gift events, asks for the user's pay count and arms a one-minute timer. onDataChanged updates
 * the shared mode, follow, pay-count and last-gift state, then posts MSG_UPDATE_STATUS so
 * handleMessage recomputes the status and hands it to the listener. showDialog takes the same
 * branches to open the small-gift dialog or the rose alert. After a payment the manager polls user
 * info every second until the coin count moves, then sends the gift that matches the dialog's
 * type.
 */
package com.welnotix.android.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.PayCountResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.widget.dialog.CommonPayDialog;
import com.welnotix.android.widget.dialog.SGCheckRoseDialog;
import com.welnotix.android.widget.dialog.SmallGiftDialog;

import java.math.BigDecimal;
import java.util.List;

/**
 * Both the observer for every key registered in init and the callback of its own handler, so event
 * delivery and status recomputation both end in this one object.
 */
public class SmallGiftManager implements OnDataChangeObserver, Handler.Callback {
    private static final String TAG = "SmallGiftManager";
    private SmallGiftDialog smallGiftDialog;
    private CommonPayDialog payDialog;
    private Handler handler;
    /**
     * Acts as a flag rather than a running clock: it starts at 0, is reset to 0 on a room switch,
     * and becomes 60000 only when MSG_RESET_TIMER fires, which is what lets the CALL branch open
     * on time alone.
     */
    private volatile long elapsedTime;
    private Context context;
    /**
     * Coin count captured at pay success; checkCoinChanged keeps polling while the cached count
     * still equals it.
     */
    private long coinBeforePay;
    /**
     * Below 1 selects the first-pay prompts (PK, CALL, KISS); 1 or more selects the last-gift
     * path. Set from the pay-count reply and incremented on each pay-success event.
     */
    private int payCount;//充值次数
    /**
     * Refreshed from the favourites cache by updateStatus and showDialog, so values set by the
     * follow events are overwritten on the next recompute.
     */
    private boolean isFollowing;

    public static final int MODE_LIANMAI = 1;
    public static final int MODE_NORMAL = 2;
    /**
     * Switched to MODE_LIANMAI by link-mic start and PK or time-PK start, and back to MODE_NORMAL
     * by their stop, timeout, win, end, free-mic and room-switch events.
     */
    private int lianmaiMode = MODE_NORMAL;//当前模式

    private SGCheckRoseDialog checkRoseDialog;
    private OnStatusListener statusListener;
    /**
     * Delay before MSG_RESET_TIMER, armed in init and re-armed on each room switch.
     */
    public static final long FREE_TIME_MS = 1000 * 60;//1分钟

    /**
     * Gift ids sent after a successful payment, chosen by the dialog's show type: KISS sends 827,
     * PK sends 828, CALL sends 2340; id 6 is looked up once in init as the rose-alert fallback.
     */
    public static final int GIFT_ID_KISS = 827;//亲吻
    public static final int GIFT_ID_DEFAULT = 6;//玫瑰
    public static final int GIFT_ID_KILL = 828;//PK斩杀
    public static final int GIFT_ID_CALL = 2340;//打call

    /**
     * Set only from SEND_GIFT_COMPLETED when the first sendable gift costs more than 0 and at most
     * 1000 coins; nothing here clears it, not even a room switch.
     */
    private GiftListResult.Gift lastGift;//最近的小额礼物
    private GiftListResult.Gift defaultGift;//默认的礼物，玫瑰

    /**
     * Both messages land in handleMessage on the main looper; only the reset message is sent
     * delayed.
     */
    public static final int MSG_UPDATE_STATUS = 10000;
    public static final int MSG_RESET_TIMER = 20000;

    /**
     * Passed to the listener and to the small-gift dialog; the pay-success handler reads the
     * dialog's show type back and compares it with KISS, PK and CALL.
     */
    public static final int STATUS_NO_GIFT = 500;
    public static final int STATUS_KISS = 100;
    public static final int STATUS_PK = 200;
    public static final int STATUS_CALL = 300;
    public static final int STATUS_HAS_GIFT = 400;

    public GiftListResult.Gift getLastGift() {
        return lastGift;
    }

    private void notifyStatus(int status) {
        if (statusListener != null) {
            statusListener.onStatusChanged(status);
        }
    }

    public interface OnStatusListener {
        void onStatusChanged(int status);
    }


    /**
     * 显示弹窗
     *
     * @param lastGift
     */
    private void showRoseAlert(GiftListResult.Gift lastGift) {
        if (lastGift == null) {
            return;
        }
        // The preference defaults to false, so until it is set for this user id a paid user sees
        // the confirmation dialog instead of an immediate send.
        boolean isShow = Preferences.getBoolean("show_smallgift_rose_alert" + UserUtils.getUserId(), false);
        if (isShow) {
            // Sends exactly one unit of the gift to the current room owner without asking.
            Cache.saveTemporaryGift(lastGift);
            GiftUtils.checkAndSendGift(context, LiveCommonData.getOwnerId(), lastGift, 1, null, false);
        } else {
            // The dialog is built on whatever activity is current; any exception while building or
            // showing it is only logged and no gift is sent.
            try {
                checkRoseDialog = new SGCheckRoseDialog(ActivityManager.getInstance().getCurrentActivity());
                checkRoseDialog.showCheckRoseDialog(lastGift);
            } catch (Exception e) {
                LogUtils.error(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Fetches fresh user info, caches it and re-enters checkCoinChanged, forming the poll loop
     * with it. On failure only the error code is handled, so the loop stops and the callback is
     * never invoked.
     */
    private void requestUserInfo(final OnGetCoinSuccess callback) {
        UserSystemAPI.getUserInfo(UserUtils.getTokenKey())
                .execute(UserUtils.getTokenKey(), new RequestCallback<UserInfoResult>() {
                    @Override
                    public void onRequestFailure(UserInfoResult userInfoResult) {
                        AppUtils.handleErrorCode(userInfoResult.getCode());
                    }

                    @Override
                    public void onRequestSuccess(UserInfoResult result) {
                        Cache.setUserInfo(result);
                        checkCoinChanged(callback);
                    }
                });
    }

    /**
     * 更新控制弹窗和下载图的显示和隐藏
     *
     * @param count
     */
    public void updateStatus(int count) {
        // Follow state is read from the cache here, not taken from the observer flag.
        isFollowing = Cache.findFavStarById(LiveCommonData.getOwnerId()) != null;
        // Example: payCount 0, no link-mic, the room has a love group, not following, 30 seconds
        // in: elapsedTime is still 0, so KISS is reported; once the timer sets it to 60000 the
        // same call reports CALL.
        if (count < 1) {//未充值过
            if (isLianmai()) {//信号类玩法
                notifyStatus(STATUS_PK);
            } else if ((LiveCommonData.isExistLoveGroup()) && (isFollowing || elapsedTime >= 1000 * 60)) {//暧昧团,由是否关注和时间控制
                notifyStatus(STATUS_CALL);
            } else {//亲吻,不受时间和关注控制
                notifyStatus(STATUS_KISS);
            }
        } else {
            // For paying users the status only tells whether a recent small gift is known;
            // showDialog falls back to the rose when it isn't.
            if (lastGift != null) {
                notifyStatus(STATUS_HAS_GIFT);
            } else {
                notifyStatus(STATUS_NO_GIFT);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_UPDATE_STATUS) {
            updateStatus(payCount);
        } else if (msg.what == MSG_RESET_TIMER) {
            // Pins the value at exactly the one-minute threshold, which is enough for the >= check
            // in the CALL condition.
            elapsedTime = 1000 * 60;//强制更新时间
            updateStatus(payCount);
        }
        // Returning false lets the Handler fall through to its own handleMessage, which does
        // nothing for a plain Handler.
        return false;
    }

    /**
     * 显示弹窗
     */
    public void showDialog() {
        // Mirrors updateStatus branch for branch, reading the payCount field, so the dialog opened
        // matches the status last reported only while both keep the same rules.
        isFollowing = Cache.findFavStarById(LiveCommonData.getOwnerId()) != null;
        if (payCount < 1) {//充值次数为0
            if (isLianmai()) {//信号类
                // Nothing opens if init has not created the dialog.
                if (smallGiftDialog != null) {
                    smallGiftDialog.showSmallGiftDialog(STATUS_PK);
                }
            } else if ((LiveCommonData.isExistLoveGroup()) && (isFollowing || elapsedTime >= 1000 * 60)) {
                if (smallGiftDialog != null) {
                    smallGiftDialog.showSmallGiftDialog(STATUS_CALL);
                }
            } else {
                if (smallGiftDialog != null) {
                    smallGiftDialog.showSmallGiftDialog(STATUS_KISS);
                }
            }
        } else {//已充值过
            // Paid users skip the small-gift dialog and go to the rose alert, falling back to the
            // rose found in init; if that lookup gave null, showRoseAlert returns without showing
            // anything.
            if (lastGift != null) {
                showRoseAlert(lastGift);
            } else {
                showRoseAlert(defaultGift);
            }
        }
    }

    /**
     * 是否为信号类玩法
     */
    public boolean isLianmai() {
        return lianmaiMode == MODE_LIANMAI ? true : false;
    }

    /**
     * Compares the cached coin count with coinBeforePay. Equal means the top-up has not landed
     * yet, so user info is refetched after 1000 ms and this method runs again; a different count
     * broadcasts REQUEST_USER_INFO_SUCCESS to the user-system module and reports success. Logged
     * out or with no cached user info, nothing happens.
     */
    public void checkCoinChanged(final OnGetCoinSuccess callback) {
        if (UserUtils.isLoggedIn()) {
            UserInfoResult userInfo = UserUtils.getUserInfoResult();
            if (userInfo != null) {
                long curCoin = userInfo.getData().getFinance().getCoinCount();
                LogUtils.debug("zfn_pay", "LivePayDialog,,curCoin=" + curCoin + ",mRemainCoinBeforePay=" + coinBeforePay);
                if (curCoin == coinBeforePay) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestUserInfo(callback);
                        }
                    }, 1000);
                } else {
                    CommandCenter.getInstance().executeInModule(new Command(CommandID.REQUEST_USER_INFO_SUCCESS), ModuleID.USER_SYSTEM);
                    if (callback != null) {
                        callback.onCoinUpdated(true);
                    }
                }
            }
        }
    }

    /**
     * Must run before showDialog, checkCoinChanged or any event, since the handler and dialogs
     * used there are created here; calling it again builds new dialogs and a new handler and arms
     * another timer.
     */
    public void init(final Context context) {
        this.context = context;
        defaultGift = GiftUtils.findGiftById((long) GIFT_ID_DEFAULT);
        // Main looper, so status messages and the delayed polls run on the UI thread where the
        // dialogs live.
        handler = new Handler(Looper.getMainLooper(), this);
        payDialog = new CommonPayDialog(context);
        payDialog.setPaySuccessListener(new CommonPayDialog.PaySuccessListener() {
            @Override
            public void onSuccess() {
                UserInfoResult userInfo = UserUtils.getUserInfoResult();
                // Snapshot taken before the new balance is fetched; the poll below waits until the
                // balance differs from it.
                coinBeforePay = userInfo.getData().getFinance().getCoinCount();
                final GiftListResult.Gift gift;
                // The gift follows the type the dialog was last shown with; any other type leaves
                // gift null and only an error is logged.
                if (smallGiftDialog.getShowType() == STATUS_KISS) {
                    gift = GiftUtils.findGiftById((long) GIFT_ID_KISS);
                    SensorsUtils.getCurrentInstance().reportPaySuccessLite("小额弹窗：亲吻主播", "Atc047",1f);
                } else if (smallGiftDialog.getShowType() == STATUS_PK) {
                    gift = GiftUtils.findGiftById((long) GIFT_ID_KILL);
                    SensorsUtils.getCurrentInstance().reportPaySuccessLite("小额弹窗：PK斩杀", "Atc048",1f);
                } else if (smallGiftDialog.getShowType() == STATUS_CALL) {
                    gift = GiftUtils.findGiftById((long) GIFT_ID_CALL);
                    SensorsUtils.getCurrentInstance().reportPaySuccessLite("小额弹窗：为主播打call", "Atc049",2f);
                } else {
                    gift = null;
                }

                if (gift != null) {
                    LogUtils.debug(TAG, "充值成功送出礼物：" + gift.getId());
                } else {
                    LogUtils.error(TAG, "充值成功送出礼物：gift 为空");
                }
                // The gift is sent only once the polled coin count differs from coinBeforePay.
                requestUserInfo(new OnGetCoinSuccess() {
                    @Override
                    public void onCoinUpdated(boolean isSuccess) {
                        if (isSuccess) {
                            Cache.saveTemporaryGift(gift);
                            GiftUtils.checkAndSendGift(context, LiveCommonData.getOwnerId(), gift, 1, null, false);
                        }
                    }
                });
                // Both dialogs close at once, before the poll has finished.
                if (smallGiftDialog.isShowing()) {
                    smallGiftDialog.dismiss();
                }
                if (payDialog.isShowing()) {
                    payDialog.dismiss();
                }
            }
        });

        smallGiftDialog = new SmallGiftDialog(context);
        smallGiftDialog.setOnPayListener(new SmallGiftDialog.onPayListener() {
            @Override
            public void onPay(BigDecimal money, SmallGiftDialog dialog) {
                // The amount picked in the small-gift dialog goes to the pay dialog, whose success
                // listener is set above.
                payDialog.setMoney(money);
                payDialog.show();
            }
        });

        // Every key handled in onDataChanged is registered here; REQUEST_LIVE_STAR_INFO_SUCCESS
        // has an empty branch but still triggers a status recompute.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_PK_TIMEOUT_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_TIMEPK_END_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_TIMEPK_START_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_PK_GAME_START_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_PK_WIN_NOTIFY1, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PAY_SUCCESS_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SEND_GIFT_COMPLETED, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_START_VIDEO, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ADD_FOLLOWING_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.DEL_FAVORITE_STAR, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_STOP, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_MODE_FREEDOM_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GET_USER_PAYCOUNT_SUCCESS, this);
        //获取充值次数
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_PAYCOUNT, SmallGiftManager.class.getSimpleName()));
        // Arms the one-minute timer that lifts the time condition for CALL.
        handler.sendEmptyMessageDelayed(MSG_RESET_TIMER, FREE_TIME_MS);
    }


    public void setStatusListener(OnStatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * Updates shared state from the event, then posts MSG_UPDATE_STATUS so the status is
     * recomputed on the main looper whatever thread delivered the event; the two early returns in
     * the gift branch skip that post.
     */
    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.ISSUE_NOTIFY_LIANMAI_START_VIDEO.equals(key)) {//连麦模式
            lianmaiMode = MODE_LIANMAI;
        } else if (IssueKey.ISSUE_NOTIFY_LIANMAI_STOP.equals(key)) {//连麦结束
            lianmaiMode = MODE_NORMAL;
        } else if (IssueKey.ADD_FOLLOWING_SUCCESS.equals(key)) {//关注
            isFollowing = true;
        } else if (IssueKey.DEL_FAVORITE_STAR.equals(key)) {//取消关注
            isFollowing = false;
        } else if (IssueKey.ISSUE_STAR_PK_GAME_START_NOTIFY.equals(key)) {
            lianmaiMode = MODE_LIANMAI;//PK，信号类
        } else if (IssueKey.ISSUE_STAR_TIMEPK_START_NOTIFY.equals(key)) {
            lianmaiMode = MODE_LIANMAI;
        } else if (IssueKey.ISSUE_STAR_PK_TIMEOUT_NOTIFY.equals(key)) {
            lianmaiMode = MODE_NORMAL;
        } else if (IssueKey.ISSUE_STAR_PK_WIN_NOTIFY1.equals(key)) {
            lianmaiMode = MODE_NORMAL;
        } else if (IssueKey.ISSUE_STAR_TIMEPK_END_NOTIFY.equals(key)) {
            lianmaiMode = MODE_NORMAL;
        }//计时器方式
        else if (IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM.equals(key)) {//切换房间
            lianmaiMode = MODE_NORMAL;
            // A room switch restarts the free minute: the flag drops to 0, any pending reset is
            // removed so it cannot fire early, and a fresh one is armed.
            elapsedTime = 0;
            handler.removeMessages(MSG_RESET_TIMER);
            handler.sendEmptyMessageDelayed(MSG_RESET_TIMER, FREE_TIME_MS);
        } else if (key.equals(IssueKey.ISSUE_PAY_SUCCESS_NOTIFY)) {//充值
            // Counts local pay-success events on top of the count last received from the server.
            payCount++;
        } else if (key.equals(IssueKey.SEND_GIFT_COMPLETED)) {//赠送礼物
            //礼物排序
            GiftUtils.addRecentGift();

            List giftList = GiftUtils.getSendableGifts();
            if (giftList == null || giftList.size() == 0) {
                return;
            }
            //获取当前可以赠送礼物
            GiftListResult.Gift gift = GiftUtils.getSendableGifts().get(0);
            LogUtils.debug(TAG, "sendgift:" + gift.toString());
            //判断当前礼物是否小额
            if (gift.getCoinPrice() <= 0 || gift.getCoinPrice() > 1000) {
                return;
            }
            lastGift = gift;
        } else if (key.equals(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS)) {

        } else if (key.equals(IssueKey.ISSUE_LIANMAI_MODE_FREEDOM_NOTIFY)) {//自由接麦，正常模式
            lianmaiMode = MODE_NORMAL;
        } else if (key.equals(IssueKey.ISSUE_GET_USER_PAYCOUNT_SUCCESS)) {//充值次数
            // A null reply counts as never having paid.
            PayCountResult result = (PayCountResult) value;
            if (result != null) {
                payCount = result.getCount();
            } else {
                payCount = 0;
            }
        }
        handler.sendEmptyMessage(MSG_UPDATE_STATUS);
    }

    /**
     * Cancels pending status messages, timer resets and delayed polls, drops the context and
     * listener, closes the small-gift dialog and unsubscribes; the manager needs init again before
     * reuse.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (context != null) {
            context = null;
        }
        if (statusListener != null) {
            statusListener = null;
        }
        if (smallGiftDialog != null && smallGiftDialog.isShowing()) {
            smallGiftDialog.dismiss();
        }
        DataChangeNotification.getInstance().removeObserver(this);
    }

    /**
     * Result callback for checkCoinChanged; the shown code only ever passes true.
     */
    public interface OnGetCoinSuccess {
        void onCoinUpdated(boolean isSuccess);
    }
}
