/*
 * Receives RongCloud push callbacks. It logs third-party push registration state and message
 * arrivals, and lets arrivals fall through to the SDK. On a click it records an analytics event
 * and then hands the message to PPPushManager for routing.
 */
package com.elvedor.android

import android.content.Context
import android.util.Log

import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.elvedor.android.manager.PPPushManager

import io.rong.push.PushType
import io.rong.push.notification.PushMessageReceiver
import io.rong.push.notification.PushNotificationMessage

class SealNotificationReceiver: PushMessageReceiver(){
    private val tag:String = "PushMessageReceiver"
    override fun onThirdPartyPushState(
        pushType: PushType?,
        action: String?,
        resultCode: Long
    ) {
        super.onThirdPartyPushState(pushType, action, resultCode)
        Log.e(tag,"pushType   "+pushType+"  action   "+action+"    resultCode   "+resultCode+" ")
    }
    override fun onNotificationMessageArrived(
        context: Context?, pushType: PushType?,
        message: PushNotificationMessage?
    ): Boolean {
        Log.e(tag,message?.extra.toString() + "   pushType    "+pushType?.name)
        // false signals that the app did not consume the arrival itself.
        return false
    }

    override fun onNotificationMessageClicked(
        context: Context?, pushType: PushType?,
        message: PushNotificationMessage?
    ): Boolean {
        Log.e(tag,"notificationMessageClicked -> $pushType" + ", message:" + message?.pushData)
        // A missing pushTitle is tracked as an empty string; tracking runs before routing.
        SensorsAutoTrackUtils.getInstance().trackEvent("Af000b003","display_contents_concretely",message?.pushTitle ?: "")
        PPPushManager.handlePushMessage(context, pushType, message)
        // true marks the click as handled by the app after PPPushManager has processed it.
        return true
    }
}
