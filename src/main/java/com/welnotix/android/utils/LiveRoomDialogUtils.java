/*
 * Decides whether each live-room prompt may pop up and records when one has been shown. It keeps
 * per-user history in Preferences under keys that end with the current user id. canShowDialog is
 * the gate: it refuses every type while dialogBlocked is set or the upgrade dialog is visible.
 * Otherwise it sends the message-gift, first-charge, second-charge and send-gift-alert types to
 * their own checks and lets every other type through. Each check reads what the matching record or
 * mark method wrote, so the daily and per-room limits only take effect once that method runs after
 * a prompt is shown. "Room" throughout means LiveCommonData.getStarId().
 */
package com.welnotix.android.utils;

import android.text.TextUtils;

import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.widget.dialog.UpgradeDialog;

public class LiveRoomDialogUtils {

    /**
     * Prompt type codes passed to canShowDialog and setPendingState; only 2, 4, 5 and 9 have their
     * own checks.
     */
    public static final int TYPE_AT_SPEAK = 1; // 艾特我说，快top
    public static final int TYPE_MESSAGE_GIFT = 2; // 留言享赠礼
    public static final int TYPE_SIT_DOWN = 3; // 坐下开始你的表演
    public static final int TYPE_FIRST_CHARGE = 4; // 今日充值享优惠
    public static final int TYPE_SECOND_CHARGE = 5; // 立即充值享收益
    public static final int TYPE_OPEN_CAMERA = 6; // 进入直播间 打开摄像头
    public static final int TYPE_PLAY_MUSIC = 7; // 点击播放音乐
    public static final int TYPE_BROADCAST_BUTTON = 8; // 点击广播按钮
    public static final int TYPE_SEND_GIFT_ALERT = 9; // 充值提醒
    public static final int TYPE_AUTO_BROADCAST = 10; // auto broadCast

    /**
     * Delays in milliseconds: 15 000, 25 000 and 120 000.
     */
    public static final int INTERVAL_SHORT_MS = 15 * 1000;
    public static final int INTERVAL_MEDIUM_MS = 25 * 1000;
    public static final int INTERVAL_LONG_MS = 2 * 60 *1000;

    /**
     * Last type handed to setPendingState; reset puts it back to 0.
     */
    private static int dialogType;
    /**
     * While true, canShowDialog returns false for every type; setPendingState sets it and reset
     * clears it.
     */
    public static boolean dialogBlocked;
    
    /**
     * Flags read and written by callers; reset clears quickSpeakPending and messageGiftPending but
     * leaves chargeAlertPending unchanged.
     */
    public static boolean quickSpeakPending;
    public static boolean messageGiftPending;
    public static boolean chargeAlertPending;

    /**
     * 充值提示
     */
    public static boolean shouldShowSendGiftChargeAlert() {
        // The alert starts as allowed only if markSendGiftChargeAlertShown has never run for this
        // user; once marked, this returns false in every room from then on.
        boolean isShow = !Preferences.getBoolean("show_sendgift_charge_alert" + UserUtils.getUserId(), false);
        if (isShow) {
            // Even when unmarked, the alert is held back in any room already in the first-charge
            // room list: with the list "101,205" and room 205 the result is false. The match is a
            // string comparison with the room id as text.
            String previousRoomIds = Preferences.getString("first_charge_dialog_room_ids" + UserUtils.getUserId(), "");
            if (!TextUtils.isEmpty(previousRoomIds)) {
                String[] roomIds = previousRoomIds.split(",");
                if (roomIds != null) {
                    for (String roomId : roomIds) {
                        if (roomId.equals("" + LiveCommonData.getStarId())) {
                            isShow = false;
                        }
                    }
                }
            }
        }
        return isShow;
    }

    /**
     * 是否展示首充界面
     */
    public static boolean shouldShowFirstChargeDialog() {
        // The room where the send-gift charge alert was last marked never gets the first-charge
        // dialog.
        String lastChargeRoom = Preferences.getString("show_sendgift_charge_alert_roomId" + UserUtils.getUserId(), "");
        if (lastChargeRoom.equals("" + LiveCommonData.getStarId()))
            return false;

        // A stored time of 0, meaning the dialog was never shown, is not today, so the first call
        // ever takes the reset branch.
        long lastTime = Preferences.getLong("first_charge_dialog_last_time" + UserUtils.getUserId(), 0L);
        boolean sameDayFirst = TimeUtils.isToday(lastTime);
        int count = 0;
        boolean hasEnter = true;
        // On the same day, the count and room list come from this day's earlier showings, and
        // being in a listed room blocks the dialog.
        if (sameDayFirst) {
            count = Preferences.getInt("first_charge_dialog_count" + UserUtils.getUserId(), 0);
            String previousRoomIds = Preferences.getString("first_charge_dialog_room_ids" + UserUtils.getUserId(), "");
            if (!TextUtils.isEmpty(previousRoomIds)) {
                String[] roomIds = previousRoomIds.split(",");
                if (roomIds != null) {
                    for (String roomId : roomIds) {
                        if (roomId.equals("" + LiveCommonData.getStarId())) {
                            hasEnter = false;
                        }
                    }
                }
            }
        } else {
            // On a new day this check itself wipes the count and room list, so the limits start
            // over; count stays 0 and the result is true.
            Preferences.getEditor().putInt("first_charge_dialog_count" + UserUtils.getUserId(), 0).apply();
            Preferences.getEditor().putString("first_charge_dialog_room_ids" + UserUtils.getUserId(), "").apply();
        }
        // At most three showings a day and one per room: count 2 in a new room gives true, count 3
        // gives false in any room.
        return count < 3 && hasEnter;
    }

    /**
     * 是否展示二充
     */
    public static boolean shouldShowSecondChargeDialog() {
        // Once a day only: any showing recorded today leaves the count at 1 or more, which makes
        // the result false. hasEnter is never changed, so only the count decides.
        long lastTime = Preferences.getLong("second_charge_dialog_last_time" + UserUtils.getUserId(), 0L);
        boolean sameDayFirst = TimeUtils.isToday(lastTime);
        int count = 0;
        boolean hasEnter = true;
        if (sameDayFirst) {
            count = Preferences.getInt("second_charge_dialog_count" + UserUtils.getUserId(), 0);
        } else {
            Preferences.getEditor().putInt("second_charge_dialog_count" + UserUtils.getUserId(), 0);
        }

        return count < 1 && hasEnter;
    }

    /**
     * 判断在这个房间内快捷发言是否弹窗，同一天内已提示三次及以上或同一房间已提示过则不弹
     */
    public static boolean shouldShowQuickSpeakTip() {
        boolean isSameDayToday = true;
        int todayCount = 0;
        boolean hasDirect = true;
        long sendLastTime = 0;
        // The stored value has the form "time,count,room", written by recordQuickSpeakSent;
        // nothing stored means no tip has been sent yet, so the tip shows.
        String conent = Preferences.getString("send_quick_speak_cont" + UserUtils.getUserId(), "");
        if (TextUtils.isEmpty(conent))
            return true;
        try {
            String[] values = conent.split(",");
            // A value that does not have exactly three fields leaves hasDirect true. So does any
            // number-parse failure, because it is caught before hasDirect is changed.
            if (values != null && values.length == 3) {
                String oldTimeStr = values[0];
                String todayCountStr = values[1];
                String lastLiveIdStr = values[2];
                todayCount = Integer.valueOf(todayCountStr);
                long lastLiveId = Long.valueOf(lastLiveIdStr);
                sendLastTime = Long.valueOf(oldTimeStr);
                isSameDayToday = TimeUtils.isSameDay(sendLastTime,
                        System.currentTimeMillis());
                // Blocks at three sends a day. Stored "t,3,77" from today blocks the tip in every
                // room. Stored "t,2,88" blocks it in room 88 but allows it in room 99.
                if (isSameDayToday && todayCount > 2)
                    hasDirect = false;
                // The same-room block lasts only for the day of the last send; on a later day
                // neither condition applies.
                if (isSameDayToday
                        && LiveCommonData.getStarId() == lastLiveId)
                    hasDirect = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hasDirect;
    }

    /**
     * 判断在这个房间内留言赠礼是否弹窗，同一天内已提示两次及以上或同一房间已提示过则不弹
     */
    private static boolean shouldShowMessageGiftTip() {
        boolean isSameDayToday = true;
        int todayCount = 0;
        boolean hasDirect = true;
        long sendLastTime = 0;
        // Same stored format and rules as the quick-speak check, but the limit is two sends a day.
        // It is reached only through canShowDialog.
        String conent = Preferences.getString("send_message_gift_cont" + UserUtils.getUserId(), "");
        if (TextUtils.isEmpty(conent)) return true;
        try {
            String[] values = conent.split(",");
            if (values != null && values.length == 3) {
                String oldTimeStr = values[0];
                String todayCountStr = values[1];
                String lastLiveIdStr = values[2];
                todayCount = Integer.valueOf(todayCountStr);
                long lastLiveId = Long.valueOf(lastLiveIdStr);
                sendLastTime = Long.valueOf(oldTimeStr);
                isSameDayToday = TimeUtils.isSameDay(sendLastTime,
                        System.currentTimeMillis());
                // Stored "t,2,77" from today blocks the tip everywhere; "t,1,77" blocks it only in
                // room 77.
                if (isSameDayToday && todayCount > 1)
                    hasDirect = false;
                if (isSameDayToday
                        && LiveCommonData.getStarId() == lastLiveId)
                    hasDirect = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hasDirect;
    }

    /**
     * The parameter hides the static dialogType field; this method only reads and never stores.
     */
    public static boolean canShowDialog(int dialogType) {
        boolean show = false;
        // The global block and the upgrade dialog are checked before any per-type history is read.
        if (!dialogBlocked && !isUpgradeDialogShowing()) {
            if (dialogType == TYPE_MESSAGE_GIFT) {
                show = shouldShowMessageGiftTip();
            } else if (dialogType == TYPE_FIRST_CHARGE) {
                show = shouldShowFirstChargeDialog();
            } else if (dialogType == TYPE_SECOND_CHARGE) {
                show = shouldShowSecondChargeDialog();
            } else if (dialogType == TYPE_SEND_GIFT_ALERT) {
                show = shouldShowSendGiftChargeAlert();
            } else {
                show = true;
            }
        }
        return show;
    }

    /**
     * Clears in-memory room state only; the Preferences history stays, so daily limits carry over
     * between rooms.
     */
    public static void reset() {
        LiveRoomDialogUtils.dialogType = 0;
        LiveRoomDialogUtils.dialogBlocked = false;
        LiveRoomDialogUtils.messageGiftPending = false;
        LiveRoomDialogUtils.quickSpeakPending = false;
    }

    /**
     * A null singleton counts as not showing.
     */
    private static boolean isUpgradeDialogShowing() {
        return UpgradeDialog.getInstance() != null && UpgradeDialog.getInstance().isShowing();
    }

    /**
     * 充值提示
     */
    public static void markSendGiftChargeAlertShown() {
        // Sets the permanent flag read by shouldShowSendGiftChargeAlert, then stores the room that
        // shouldShowFirstChargeDialog excludes.
        Preferences.getEditor().putBoolean("show_sendgift_charge_alert" + UserUtils.getUserId(), true).apply();
        Preferences.getEditor().putString("show_sendgift_charge_alert_roomId" + UserUtils.getUserId(), "" + LiveCommonData.getStarId()).apply();
    }

    /**
     * 首充
     */
    public static void recordFirstChargeDialogShown() {
        // Raises today's count, appends the room and stamps the time. These are the three values
        // shouldShowFirstChargeDialog reads.
        int count = Preferences.getInt("first_charge_dialog_count" + UserUtils.getUserId(),
                0);
        Preferences.getEditor().putInt("first_charge_dialog_count" + UserUtils.getUserId(),
                count + 1).apply();
        // The first room is written without a leading comma, so "" becomes "101" and then
        // "101,205". A repeated room is appended again, which the contains-style check tolerates.
        String previousRoomIds = Preferences.getString(
                "first_charge_dialog_room_ids" + UserUtils.getUserId(), "");
        //将当前房间Id追加到sp中
        Preferences
                .getEditor()
                .putString(
                        "first_charge_dialog_room_ids" + UserUtils.getUserId(),
                        TextUtils.isEmpty(previousRoomIds) ? ""
                                + LiveCommonData.getStarId()
                                : previousRoomIds + ","
                                + LiveCommonData.getStarId()).apply();
        // The timestamp is what makes the next check treat the stored count and rooms as today's.
        Preferences.getEditor().putLong("first_charge_dialog_last_time" + UserUtils.getUserId(),
                System.currentTimeMillis()).apply();
    }

    /**
     * Replaces the stored value with "now,count,room", keeping the count only while the previous
     * send was on the same day.
     */
    public static void recordQuickSpeakSent() {
        int todayCount = 0;
        boolean isSameDayToday = true;
        String conent = Preferences.getString("send_quick_speak_cont" + UserUtils.getUserId(), "");
        long currentTime = System.currentTimeMillis();
        long oldTime = 0;
        String oldTimeStr = "";
        String todayCountStr = "";
        if (!TextUtils.isEmpty(conent)) {
            String[] values = conent.split(",");
            // A stored value with a field count other than three leaves todayCount at 0, and 0 is
            // what gets written.
            if (values != null && values.length == 3) {
                oldTimeStr = values[0];
                todayCountStr = values[1];
                // Unlike the check method, a parse failure here is not caught and propagates to
                // the caller.
                todayCount = Integer.valueOf(todayCountStr);
                oldTime = Long.valueOf(oldTimeStr);
                isSameDayToday = TimeUtils.isSameDay(oldTime, currentTime);
                // Stored "t,2,77" from today becomes "now,3,room"; from an earlier day it becomes
                // "now,1,room".
                if (isSameDayToday) {
                    todayCount = todayCount + 1;
                } else {
                    todayCount = 1;
                }
            }
        } else {
            todayCount = 1;
        }
        String content = currentTime + "," + todayCount + ","
                + LiveCommonData.getStarId();
        Preferences.getEditor()
                .putString("send_quick_speak_cont" + UserUtils.getUserId(), content).commit();
    }

    /**
     * One call makes shouldShowSecondChargeDialog return false for the rest of the day.
     */
    public static void recordSecondChargeDialogShown() {
        int count = Preferences.getInt("second_charge_dialog_count" + UserUtils.getUserId(),
                0);
        Preferences.getEditor().putInt("second_charge_dialog_count" + UserUtils.getUserId(),
                count + 1).apply();
        Preferences.getEditor().putLong("second_charge_dialog_last_time" + UserUtils.getUserId(),
                System.currentTimeMillis()).apply();
    }

    /**
     * Same update as recordQuickSpeakSent, applied to the message-gift record that
     * shouldShowMessageGiftTip reads.
     */
    public static void recordMessageGiftSent() {
        int todayCount = 0;
        boolean isSameDayToday = true;
        String conent = Preferences.getString("send_message_gift_cont" + UserUtils.getUserId(), "");
        long currentTime = System.currentTimeMillis();
        long oldTime = 0;
        String oldTimeStr = "";
        String todayCountStr = "";
        if (!TextUtils.isEmpty(conent)) {
            String[] values = conent.split(",");
            if (values != null && values.length == 3) {
                oldTimeStr = values[0];
                todayCountStr = values[1];
                oldTime = Long.valueOf(oldTimeStr);
                todayCount = Integer.valueOf(todayCountStr);
                isSameDayToday = TimeUtils.isSameDay(oldTime, currentTime);
                if (isSameDayToday) {
                    todayCount = todayCount + 1;
                } else {
                    todayCount = 1;
                }
            }
        } else {
            todayCount = 1;
        }
        String content = currentTime + "," + todayCount + ","
                + LiveCommonData.getStarId();
        Preferences.getEditor()
                .putString("send_message_gift_cont" + UserUtils.getUserId(), content).commit();
    }

    /**
     * Passing true blocks every prompt type until reset or a later call with false.
     */
    public static void setPendingState(int dialogType, boolean pending) {
        LiveRoomDialogUtils.dialogType = dialogType;
        LiveRoomDialogUtils.dialogBlocked = pending;
    }

}
