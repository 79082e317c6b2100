/*
 * Mutable holder for micIndex, starting at 0, and isAudio, starting false.
 */
package com.welnotix.android.cloudapi.data

class MIcData {
    var micIndex: Int = 0
    var isAudio: Boolean = false
}
