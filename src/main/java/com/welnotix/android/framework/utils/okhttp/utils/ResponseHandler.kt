/*
 * Declares callbacks for a transfer: a failure, counts of bytes read and written, and completion.
 */
package com.welnotix.android.framework.utils.okhttp.utils

import java.io.IOException

interface ResponseHandler {
    fun onFailure(e: IOException?)

    fun onBytesRead(read: Int)

    fun onBytesWritten(write: Int)

    fun onFinish()
}
