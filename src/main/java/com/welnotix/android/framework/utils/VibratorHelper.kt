/*
 * Vibrates the device, looking up the system vibrator once when the object is first used and
 * skipping any call when no vibrator is present.
 */
package com.welnotix.android.framework.utils

import android.content.Context
import android.os.Vibrator
import com.welnotix.android.framework.base.BaseApplication

object VibratorHelper {

    var vibrator: Vibrator? = null

    init {
        val v = BaseApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE)
        if (v != null) {
            vibrator = v as Vibrator
        }
    }

    /**
     * @param millSeconds 毫秒值
     */
    fun vibrate(millSeconds: Long) {
        // A local copy keeps the null check and the call on the same value.
        val temp = vibrator
        if (temp != null && temp.hasVibrator()) {
            try {
                temp.vibrate(millSeconds)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }
}
