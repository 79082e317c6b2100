/*
 * Opens the koi red-packet screen over the app's current activity when a broadcast with
 * ACTION_REDPACKET_JINLI arrives and PropertiesUtils reports the feature enabled.
 */
package com.welnotix.android.Receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;

/**
 * 锦鲤红包广播接收
 */
public class RedPacketJinLiReceiver extends BroadcastReceiver {
    public static final String ACTION_REDPACKET_JINLI = "android.alarm.redpacket.jinli.action";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION_REDPACKET_JINLI)) {
            try {
                LogUtils.debug("jinli", "收到锦鲤广播...");
                if (PropertiesUtils.isRedPacketJinliEnable()) {
                    // The foreground activity from ActivityManager is used both as the intent's
                    // context and to start the screen.
                    Activity activity = ActivityManager.getInstance().getCurrentActivity();
                    // The screen class is loaded by name, so a missing class throws
                    // ClassNotFoundException into the catch. A null current activity also throws
                    // there, and nothing is shown.
                    Intent intentJinli = new Intent(activity, Class.forName("com.welnotix.android.activity.JinLiActivity"));
                    activity.startActivity(intentJinli);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
