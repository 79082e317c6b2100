/*
 * Handles the bridge action system.vibrate.click by calling VibratorHelper.vibrate with 5 and
 * returning the call data unchanged, whatever its payload.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.welnotix.android.framework.utils.VibratorHelper
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData

class VibrateAction : BaseAction {
    override fun getActionName(): String {
        return "system.vibrate.click"
    }

    override fun call(callData: CallData<*>): CallData<*> {
        VibratorHelper.vibrate(5)
        return callData
    }
}
