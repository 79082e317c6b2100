/*
 * Turns an incoming push notification into a launch of EntryActivity. handlePushMessage parses the
 * message's JSON push data into a PPPushMessageInfo and hands it to launchEntryActivity, which
 * maps its fields onto the "from" and "data" extras. openEntryActivity sends the same two extras
 * from a caller's context, but without the launcher action, the task flag or the page remapping,
 * and it catches and logs any exception.
 */
package com.elvedor.android.manager

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.welnotix.android.activity.EntryActivity
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.elvedor.android.bean.PPPushMessageInfo
import io.rong.push.PushType
import io.rong.push.notification.PushNotificationMessage

object PPPushManager {

    val tag: String = "PPPushManager"

    fun handlePushMessage(context: Context?, pushType: PushType?, pushNotificationMessage: PushNotificationMessage?) {
        val pushData = pushNotificationMessage?.pushData
        Log.e(tag, "$pushData   pushType    ${pushType?.name}")
        // If the parse result is null, launchEntryActivity adds no extras and still starts
        // EntryActivity.
        val ppPushMessageInfo = JSONUtils.fromJson(pushData, PPPushMessageInfo::class.java)
        launchEntryActivity(context, ppPushMessageInfo)
    }

    fun launchEntryActivity(context: Context?, data: PPPushMessageInfo?) {
        val intent = Intent()
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // NEW_TASK lets startActivity be called from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A "page" entry is routed as type, with its url as the body
        if (!TextUtils.isEmpty(data?.page)) {
            data?.type = data?.page
            data?.body = data?.url
        }
        // Example: page "p" and url "u" give from="p" and data="u". With page empty, type and body
        // pass through unchanged, and an empty value leaves its extra out.
        if (!TextUtils.isEmpty(data?.type)) intent.putExtra("from", data?.type)
        if (!TextUtils.isEmpty(data?.body)) intent.putExtra("data", data?.body)
        intent.setClass(context!!, EntryActivity::class.java)
        context.startActivity(intent)
    }

    fun openEntryActivity(context: Context, data: PPPushMessageInfo?) {
        try {
            val intent = Intent()
            if (!TextUtils.isEmpty(data?.type)) intent.putExtra("from", data?.type)
            if (!TextUtils.isEmpty(data?.body)) intent.putExtra("data", data?.body)
            intent.setClass(context, EntryActivity::class.java)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("yyyy", Log.getStackTraceString(e))
        }
    }

}
