/*
 * Answers system.getInfo by replacing callData's data with a map and setting code 0. The map holds
 * the platform name, a version string, the network type, the device id and the grow value read
 * from EnvironmentUtils.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.sdk.lib.util.EnvironmentUtils

/**
 * 获取系统信息
 */

class SystemInfoAction : BaseAction {

    override fun call(callData: CallData<*>): CallData<*> {
        callData.code=  0
        val data: MutableMap<String, Any> = mutableMapOf()

        data["platform"]="android"
        // The version is a fixed literal written here, not read from the installed package.
        data["version"]= "8.9.1"
        data["network"]= EnvironmentUtils.Network.getNetworkType()
        data["deviceId"]= EnvironmentUtils.GeneralParameters.getDeviceId()
        data["grow"]=EnvironmentUtils.Config.getGrow()

        (callData as CallData<Any>).data=data
        return callData
    }

    override fun getActionName(): String {
        return "system.getInfo"
    }
}
