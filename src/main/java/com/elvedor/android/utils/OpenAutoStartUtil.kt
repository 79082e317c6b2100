/*
 * Sends the user to a settings page by trying candidate intents in order, and falls back to the
 * app's details page. Every attempt goes through tryStart, which checks that an activity resolves
 * the intent and then starts it. A missing page or a failed launch therefore just moves on to the
 * next choice. Every intent carries FLAG_ACTIVITY_NEW_TASK, so a non-activity context such as the
 * application context can be passed.
 */
package com.elvedor.android.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Opens the phone maker's auto-start (background launch) manager, or the battery settings. When
 * no maker page can be opened, the app details page is opened instead.
 */
object OpenAutoStartUtil {

    /**
     * Known auto-start manager pages of the phone makers, tried in order.
     */
    private val autoStartComponents = listOf(
        ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
        ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
        ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
        ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
        ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
        ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
        ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
        ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
        ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"),
        ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity"),
        ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")
    )

    @JvmStatic
    fun openAutoStartSetting(context: Context) {
        // Returns at the first component that both resolves and starts; if none does, the loop
        // ends and the details page is tried.
        for (component in autoStartComponents) {
            val intent = Intent().setComponent(component).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (tryStart(context, intent)) {
                return
            }
        }
        openAppDetails(context)
    }

    @JvmStatic
    fun openBatterySetting(context: Context) {
        // Opens the system battery usage page where the device has one.
        val intent = Intent(Intent.ACTION_POWER_USAGE_SUMMARY).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (!tryStart(context, intent)) {
            openAppDetails(context)
        }
    }

    private fun openAppDetails(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The result is ignored: if even the details page cannot open, nothing happens.
        tryStart(context, intent)
    }

    private fun tryStart(context: Context, intent: Intent): Boolean {
        // A null result means no installed activity matches, as on phones lacking a given maker
        // package, so no start is attempted.
        if (intent.resolveActivity(context.packageManager) == null) {
            return false
        }
        return try {
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }
}
