/*
 * Calls the dialog's showAction whether the gift-list request succeeds or fails, ignoring the
 * result, so the dialog goes on either way.
 */
package com.welnotix.android.widget.dialog

import com.welnotix.android.cloudapi.result.RoomGiftListResult
import com.welnotix.android.sdk.lib.request.RequestCallback

internal class ShowActionCallback(private val dialog: RoomMultipleGiftDialog) :
    RequestCallback<RoomGiftListResult> {
    override fun onRequestSuccess(result: RoomGiftListResult?) {
        dialog.showAction()
    }

    override fun onRequestFailure(result: RoomGiftListResult?) {
        dialog.showAction()
    }
}
