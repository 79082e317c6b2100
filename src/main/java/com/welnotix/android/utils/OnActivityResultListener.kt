/*
 * Callback contract for passing an activity result on to a listener.
 */
package com.welnotix.android.utils

import android.content.Intent

interface OnActivityResultListener {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
