/*
 * Shows the game bag purchase popup by sending ISSUE_GAME_BAG_SHOW with no payload. It ignores the
 * call's data and returns it unchanged.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.sdk.core.download.Manager

class GameBagAction : BaseAction {
    override fun call(callData: CallData<*>): CallData<*> {
        val manager: Manager = Manager.getInstance()
        // The notification is handed to the handler held by the download Manager singleton, not
        // sent directly from call.
        manager.handler.post {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GAME_BAG_SHOW)
        }
        return callData
    }

    override fun getActionName(): String {
        return "custom.gameTool.showBuyPopup"
    }

}
