/*
 * Takes a Huawei push click intent, parses its "appData" string as a PushMessage and routes it
 * through JpushMessageReceiver. A missing bundle, a non-string value or an empty string does
 * nothing. A JSONException is logged and dropped, and a null parse result is ignored.
 */
package com.welnotix.android.push

import android.content.Intent
import com.welnotix.android.cloudapi.data.PushMessage
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import org.json.JSONException

object HuaweiPushIntentUtils {
    fun handlePushIntent(intent: Intent){
        val bundle = intent.extras
        if (bundle != null) {
            val data = bundle["appData"]
            if (data !is String || data.isEmpty())
            {return}
            try {
                LogUtils.debugFormat("huawei push", "appData:", bundle)
                val pushMessage = JSONUtils.fromJson(data, PushMessage::class.java)
                if (pushMessage != null) {
                    JpushMessageReceiver.handlePushMessage(pushMessage)
                }
            } catch ( exceptionFromJson:JSONException) {
                LogUtils.debug("huawei push","JSONException:${exceptionFromJson.message}")
            }
        }
    }
}
