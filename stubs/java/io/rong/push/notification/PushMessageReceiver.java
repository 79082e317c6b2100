// Stand-in for RongCloud's io.rong.push.notification.PushMessageReceiver: the app's receiver of push
// events. Broadcasts with the actions below (extras "pushType" = PushType name, "message" =
// PushNotificationMessage; for the push state "action" and "resultCode") are handed to the callbacks.
// The IM client stand-in (io.rong.imlib.RongIMClient) sends MESSAGE_ARRIVED for the pushes it fetches.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.PushType;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String ACTION_THIRD_PARTY_PUSH_STATE = "io.rong.push.intent.THIRD_PARTY_PUSH_STATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        PushType pushType = PushType.UNKNOWN;
        String type = intent.getStringExtra("pushType");
        if (type != null) {
            try {
                pushType = PushType.valueOf(type);
            } catch (IllegalArgumentException ignored) {
                pushType = PushType.UNKNOWN;
            }
        }
        PushNotificationMessage message = intent.getParcelableExtra("message");
        String action = intent.getAction();
        if (ACTION_MESSAGE_ARRIVED.equals(action)) {
            onNotificationMessageArrived(context, pushType, message);
        } else if (ACTION_MESSAGE_CLICKED.equals(action)) {
            onNotificationMessageClicked(context, pushType, message);
        } else if (ACTION_THIRD_PARTY_PUSH_STATE.equals(action)) {
            onThirdPartyPushState(pushType, intent.getStringExtra("action"), intent.getLongExtra("resultCode", 0L));
        }
    }

    /** Return true when the app shows the notification itself. */
    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message);

    /** Return true when the app handles the click itself. */
    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message);

    public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
    }
}
