/*
 * Reacts to the gift-token check. Only a changed token reloads the gift info, with false as its
 * first argument and showAction running afterwards through ShowActionCallback. Every other outcome
 * calls showAction at once.
 */
package com.welnotix.android.widget.dialog

import com.welnotix.android.widget.dialog.RoomGiftDialog.OnCheckGiftRefreshListener

internal class ShowGiftRefreshListener(private val dialog: RoomMultipleGiftDialog) :
    OnCheckGiftRefreshListener {
    override fun onOldTokenNull() {
        dialog.showAction()
    }

    override fun onTokenDifferent(diff: Boolean) {
        if (diff) {
            dialog.requestGiftInfo(false, ShowActionCallback(dialog))
        } else {
            dialog.showAction()
        }
    }

    override fun onGetTokenFailed() {
        dialog.showAction()
    }
}
