package com.elvedor.android.base

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.Size
import androidx.core.content.ContextCompat

/**
 * Below API 23, permissions are granted at install time, so the result is always true.
 */
fun hasPermission(context: Context, perm: String): Boolean {
    // Always return true for SDK < M
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        true
    } else ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED
}

/**
 * Check if all permissions are granted
 *
 * @param perms array of permissions
 */
fun hasPermissions(context: Context, @Size(min = 1) perms: Array<String>): Boolean {
    // Always return true for SDK < M
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        return true
    }
    // Returns false at the first denied permission. An empty array returns true.
    for (perm in perms) {
        val hasPerm = ContextCompat.checkSelfPermission(context, perm)
        if (hasPerm != PackageManager.PERMISSION_GRANTED) {
            return false
        }
    }
    return true
}
