package com.welnotix.android.hybrid.dsbridge.action.system

import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager

class VolumeControlAction : BaseAction {
    val ACTION_NAME = "system.volume.set"

    override fun getActionName(): String {
        return ACTION_NAME
    }

    override fun call(callData: CallData<*>): CallData<*> {
        // The payload must be a map whose "volume" value is a number or a numeric string. A missing
        // "volume" key leaves the volume untouched.
        val map = callData.data as LinkedTreeMap<String, Any>
        try {
            map["volume"]?.let {
                if (it is Number) it.toInt() else it.toString().toInt()
            }?.let {
                StreamPlayerManager.setVolume(it, true)
            }
        } catch (e: NumberFormatException) {
            LogUtils.error("VolumeControlAction", "${e.message}")
        }

        return callData
    }
}
