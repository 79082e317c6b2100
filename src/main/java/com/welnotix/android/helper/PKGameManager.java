/*
 * Tracks a PK battle's cumulative damage against three configured blood thresholds and reports
 * stage changes to registered listeners through one shared instance. initListeners (or
 * getBloodInit) loads the thresholds, and initListeners also creates the listener list, so it must
 * run before listeners are added or a battle starts. startBattle seeds the damage from the battle
 * result, and applyDamage takes each newer cumulative total from a damage message. Both then
 * recompute the stage in updateStatus, which notifies every listener. resetBattle returns to the
 * first stage, and releaseInstance clears listeners and calls release on the holder.
 */
package com.welnotix.android.helper;

import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.PkGameBloodInit;
import com.welnotix.android.cloudapi.result.BattleKingsResult;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.sdk.lib.util.Singleton;

import java.util.ArrayList;
import java.util.List;

public class PKGameManager {
    private static final Singleton<PKGameManager> instanceHolder = new Singleton<PKGameManager>() {
        @Override
        protected PKGameManager create() {
            return new PKGameManager();
        }
    };
    /**
     * Stage numbers run 1 to 4 in order, so subtracting two of them gives the signed number of
     * stages moved, which is reported as statusDiff.
     */
    public static final int STATUS_FIRST_BLOOD = 1;
    public static final int STATUS_SECOND_BLOOD = 2;
    public static final int STATUS_THIRD_BLOOD = 3;
    public static final int STATUS_FINAL = 4;
    private int status = STATUS_FIRST_BLOOD;
    /**
     * Stage at the previous notification, used only to compute statusDiff.
     */
    private int lastStatus = STATUS_FIRST_BLOOD;
    /**
     * Cumulative damage dealt so far, not the size of a single hit.
     */
    private int totalDamage;
    private PkGameBloodInit bloodInit;
    /**
     * Reason codes are passed through to onStatusChanged to tell listeners what triggered the
     * notification.
     */
    public static final int REASON_BATTLE_START = 1000;
    public static final int REASON_DAMAGE = 1001;
    public static final int REASON_RESET = 1002;

    /**
     * Thresholds are cumulative. With firstblood 100, secondblood 200 and thirdblood 300, damage
     * 250 is at least 100 but under 300, so the stage is second, and 600 or more is final. Needs
     * bloodInit loaded, and it notifies even when the stage is unchanged, with a diff of 0.
     */
    private void updateStatus(int totalDamage, int reason) {
        if (totalDamage < bloodInit.getFirstblood()) {
            status = STATUS_FIRST_BLOOD;
        } else if (totalDamage >= bloodInit.getFirstblood() &&
                totalDamage < (bloodInit.getFirstblood() + bloodInit.getSecondblood())) {
            status = STATUS_SECOND_BLOOD;
        } else if (totalDamage >= (bloodInit.getFirstblood() + bloodInit.getSecondblood())
                && totalDamage < (bloodInit.getFirstblood() + bloodInit.getSecondblood() + bloodInit.getThirdblood())) {
            status = STATUS_THIRD_BLOOD;
        } else if (totalDamage >= (bloodInit.getFirstblood() + bloodInit.getSecondblood() + bloodInit.getThirdblood())) {
            status = STATUS_FINAL;
        }
        // Capture the old stage before overwriting it, so a jump from 1 to 3 yields statusDiff 2.
        int lStatus = lastStatus;
        lastStatus = status;
        notifyStatusChanged(status, status - lStatus, reason);
    }

    public static PKGameManager getInstance() {
        return instanceHolder.get();
    }

    private List<PkGameListener> listeners;

    public static interface PkGameListener {
        void onLostBlood(int lostBlood);

        /**
         * damage is measured within the current stage, and remainingValue receives that stage's
         * configured blood size. Both are 0 at the final stage.
         */
        void onStatusChanged(int newStatus, int damage, int remainingValue, int statusDiff, int reason);
    }

    private void notifyLostBlood(int lostBlood) {
        if (listeners != null && !listeners.isEmpty()) {
            for (PkGameListener l : listeners) {
                if (l != null)
                    l.onLostBlood(lostBlood);
            }
        }
    }

    private void notifyStatusChanged(int newStatus, int statusDiff, int reason) {
        if (listeners != null && !listeners.isEmpty()) {
            for (PkGameListener l : listeners) {
                if (l != null) {
                    // Subtract the earlier stages' thresholds. With firstblood 100 and a total of
                    // 250, the second-stage listener gets damage 150 against secondblood 200.
                    if (newStatus == STATUS_FIRST_BLOOD) {
                        l.onStatusChanged(newStatus, totalDamage, bloodInit.getFirstblood(), statusDiff, reason);
                    } else if (newStatus == STATUS_SECOND_BLOOD) {
                        l.onStatusChanged(newStatus, totalDamage - bloodInit.getFirstblood(), bloodInit.getSecondblood(), statusDiff, reason);
                    } else if (newStatus == STATUS_THIRD_BLOOD) {
                        l.onStatusChanged(newStatus, totalDamage - bloodInit.getFirstblood() - bloodInit.getSecondblood(),
                                bloodInit.getThirdblood(), statusDiff, reason);
                    } else if (newStatus == STATUS_FINAL) {
                        l.onStatusChanged(newStatus, 0, 0, statusDiff, reason);
                    }
                }
            }
        }
    }

    /**
     * Ignored until initListeners has created the list.
     */
    public void addListener(PkGameListener listener) {
        if (listeners != null)
            listeners.add(listener);
    }

    public void removeListener(PkGameListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    private BattleKingsResult battleResult;

    public BattleKingsResult getBattleResult() {
        return battleResult;
    }

    /**
     * Loads the thresholds from properties on the first call and caches them in the field that
     * updateStatus reads.
     */
    public PkGameBloodInit getBloodInit() {
        if (bloodInit == null)
            bloodInit = PropertiesUtils.getPkGameBloodInit();
        return bloodInit;
    }

    public int getStatus() {
        return this.status;
    }

    public void startBattle(BattleKingsResult battleResult) {

        this.battleResult = battleResult;
        // Seeds from the damage the result already records, so the first notification can already
        // be past the first stage.
        this.totalDamage = battleResult.getMonster_damage();
        updateStatus(this.totalDamage, REASON_BATTLE_START);
    }

    public void applyDamage(Message.BattleDamage battleDamage) {
        // The message carries a running total, and the hit size is its difference from the stored
        // total: 180 after 120 reports a loss of 60.
        int totalDamage = battleDamage.getData().getDamage();
        int damage = totalDamage - this.totalDamage;
        this.totalDamage = totalDamage;
        // Lost blood is reported before the stage is recomputed, so listeners see the hit first.
        notifyLostBlood(damage);
        updateStatus(this.totalDamage, REASON_DAMAGE);
    }

    public void initListeners() {
        if (bloodInit == null)
            bloodInit = PropertiesUtils.getPkGameBloodInit();
        // Replaces any existing list, dropping listeners registered before this call.
        listeners = new ArrayList<>();
    }

    public void resetBattle() {
        this.battleResult = null;
        this.status = STATUS_FIRST_BLOOD;
        this.lastStatus = STATUS_FIRST_BLOOD;
        this.totalDamage = 0;
        // Totals are zeroed first, so listeners get damage 0 against the full firstblood value.
        // bloodInit must already be loaded here as well.
        notifyStatusChanged(STATUS_FIRST_BLOOD, 0, REASON_RESET);
    }

    public void releaseInstance() {
        // Clears listeners before releasing the shared instance.
        if (listeners != null)
            listeners.clear();
        if (instanceHolder != null)
            instanceHolder.release();
    }
}
