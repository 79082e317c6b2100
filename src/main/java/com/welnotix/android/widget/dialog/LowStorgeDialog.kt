package com.welnotix.android.widget.dialog

import android.app.Activity
import android.content.Context
import android.os.Environment
import android.os.StatFs
import android.view.View
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.core.download.Manager
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

/**
 * Warns that the phone's own storage is nearly full (the app may fail to save its data). Shown at
 * most once a day.
 */
class LowStorgeDialog(context: Context?) : BaseDialog(context, R.layout.dialog_low_storage), View.OnClickListener {

    init {
        findViewById<View>(R.id.tvLowStorageOk)?.setOnClickListener(this)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    companion object {

        /** Below this much free space (200 MB) the warning shows. */
        private const val LOW_STORAGE_BYTES = 200L * 1024 * 1024

        private const val ONE_DAY_MS = 24L * 60 * 60 * 1000

        private const val LAST_SHOWN_KEY = "low_storage_dialog_time"

        /**
         * Checks the free space of the data partition (may run off the main thread) and shows the
         * warning on the main thread when it is low.
         */
        @JvmStatic
        fun queryStorage(activity: Activity?) {
            if (activity == null) return
            val free = try {
                val stat = StatFs(Environment.getDataDirectory().path)
                stat.availableBlocksLong * stat.blockSizeLong
            } catch (e: IllegalArgumentException) {
                return
            }
            if (free >= LOW_STORAGE_BYTES) return
            val now = System.currentTimeMillis()
            if (now - Preferences.getLong(LAST_SHOWN_KEY, 0L) < ONE_DAY_MS) return
            Manager.getInstance().postToMainThread {
                if (!activity.isFinishing) {
                    Preferences.currentEditor().putLong(LAST_SHOWN_KEY, now).apply()
                    LowStorgeDialog(activity).show()
                }
            }
        }
    }
}
