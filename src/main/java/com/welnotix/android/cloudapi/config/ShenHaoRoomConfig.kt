/*
 * Holds two string keys, name and signature, exposed to Java as static getters.
 */
package com.welnotix.android.cloudapi.config

class ShenHaoRoomConfig {
    companion object {
        @JvmStatic
        val name = "name"
        @JvmStatic
        val signature = "signature"
    }
}
