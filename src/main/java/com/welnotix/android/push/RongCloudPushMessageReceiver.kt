/*
 * Handles RongCloud push callbacks. When a push arrives, a live-open payload is broadcast as
 * ISSUE_LIVE_ON_PUSH and true is returned; every other payload returns false. On a click, nothing
 * runs while UserUtils.isFeatureEnabled is true. Otherwise the payload goes to
 * JpushMessageReceiver, and every path of the click handler returns true.
 */
package com.welnotix.android.push

import android.content.Context
import android.util.Log
import com.welnotix.android.cloudapi.data.PushMessage
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import io.rong.push.PushType
import io.rong.push.notification.PushMessageReceiver
import io.rong.push.notification.PushNotificationMessage

class RongCloudPushMessageReceiver : PushMessageReceiver() {
    val tag="RongCloudPushReceiver"
    override fun onNotificationMessageArrived(context: Context?, pushType: PushType?, notification: PushNotificationMessage?)
            : Boolean {
        LogUtils.info(tag,"onNotificationMessageArrived ${notification?.pushContent}")
        // A live-on push is shown by the main page itself (MainActivity, ISSUE_LIVE_ON_PUSH).
        val data = JSONUtils.fromJson(notification?.pushData, PushMessage::class.java)
        // A payload that fails to parse gives a null data here and falls through to false.
        if ("system_live_open" == data?.event) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIVE_ON_PUSH, data)
            return true
        }
        return false
    }

    override fun onNotificationMessageClicked(context: Context?, pushType: PushType?, notification: PushNotificationMessage?): Boolean {
        if (UserUtils.isFeatureEnabled()) {
            return true
        }
        if (notification != null) {
            var data = JSONUtils.fromJson(notification?.pushData, PushMessage::class.java)
            Log.i(tag, "data:${notification.pushData},pushType:${pushType?.name ?: ""}")
            // An unparsable payload still reaches handlePushMessage as a fresh PushMessage, with
            // the raw string passed on as pushMsg.
            if (data == null) {
                data = PushMessage()
            }
            JpushMessageReceiver.handlePushMessage(data, notification?.pushData)
            return true
        }
        // With no notification, only the push type is logged, and only when one is given.
        if(pushType!=null)
        {LogUtils.info(tag,"onNotificationMessageClicked ,pushType:${pushType?.name }")}
        return true
    }
}
