/*
 * Installs one process-wide PhoneStateListener that forwards each call-state change to whatever
 * Activity ActivityManager reports as current, if that Activity implements
 * OnCallStateChangeListener. register runs only once: the static listener marks success, and it is
 * cleared again when the system refuses permission so that a later call can retry.
 */
package com.welnotix.android.framework.base;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.welnotix.android.sdk.lib.util.LogUtils;

/**
 * 来电监听：通话状态变化时通知当前页面（页面实现 OnCallStateChangeListener 时），
 * 直播页据此暂停推拉流。
 */
public final class CallMonitor {
    private static final String TAG = "CallMonitor";

    /** 通话状态变化，state 为 TelephonyManager.CALL_STATE_* */
    public interface OnCallStateChangeListener {
        void onPhoneStateChanged(int state);
    }

    private static PhoneStateListener sListener;

    private CallMonitor() {
    }

    @SuppressWarnings("deprecation")
    public static synchronized void register(Context context) {
        // A non-null listener means an earlier call already succeeded; the method is synchronized
        // so two threads cannot both install one.
        if (sListener != null || context == null) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return;
        }
        sListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                // The page is looked up at each event, not at registration, so a change reaches
                // whichever page is in front at that moment; pages that don't implement the
                // interface are skipped.
                Activity activity = ActivityManager.getInstance().getCurrentActivity();
                if (activity instanceof OnCallStateChangeListener) {
                    ((OnCallStateChangeListener) activity).onPhoneStateChanged(state);
                }
            }
        };
        try {
            tm.listen(sListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            LogUtils.error(TAG, "no permission to listen call state");
            // Clearing lets the next register call try again, for example after the permission has
            // been granted.
            sListener = null;
        }
    }
}
