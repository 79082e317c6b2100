package com.welnotix.android.sdk.lib.util

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.storage.environment.Preferences

/**
 * Picks up an invite code shared by text ("邀请码：XXXX"). When the main page opens, the clipboard
 * is read once (only if the user allows clipboard reading) and a found code is stored under
 * "clip_invite_code" for the invite page to prefill.
 */
object InviteCodeManager {
    private const val TAG = "InviteCodeManager"
    private const val KEY_INVITE_CODE = "clip_invite_code"
    private val INVITE_PATTERN = Regex("邀请码[:：]\\s*([A-Za-z0-9]{4,16})")

    private var application: Application? = null

    fun register(app: Application?) {
        application = app
    }

    fun checkInviteCode(activity: Activity) {
        if (!ShowConfig.isClipReadEnabled()) {
            return
        }
        val context: Context = application ?: activity.applicationContext
        try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
            val clip = clipboard.primaryClip ?: return
            if (clip.itemCount == 0) {
                return
            }
            val text = clip.getItemAt(0).coerceToText(context)?.toString() ?: return
            val code = INVITE_PATTERN.find(text)?.groupValues?.get(1) ?: return
            Preferences.getEditor().putString(KEY_INVITE_CODE, code).apply()
            LogUtils.info(TAG, "invite code found in clipboard")
        } catch (e: Exception) {
            LogUtils.error(TAG, "read clipboard failed: ${e.message}")
        }
    }
}
