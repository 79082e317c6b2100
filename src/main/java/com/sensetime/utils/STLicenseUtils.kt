package com.sensetime.utils

import android.content.Context
import java.io.File

/**
 * Licence check of the beauty SDK. The licence file comes with the downloaded module; it is
 * activated by the SDK's native authentication, which this build does not contain, so the check
 * refuses.
 */
object STLicenseUtils {

    private const val LICENSE_NAME = "SenseME.lic"

    /**
     * @return true when the licence is valid and activated
     */
    @JvmStatic
    fun checkLicense(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        val license = File(context.getDir("libs", Context.MODE_PRIVATE), LICENSE_NAME)
        if (!license.exists() || license.length() == 0L) {
            return false
        }
        // Activation needs the SDK's native authentication (absent here): refuse.
        return false
    }
}
