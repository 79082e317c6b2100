/*
 * Handles the reply to the guild member removal request. Success closes the action sheet, the
 * confirmation and the progress dialog. Failure closes only the progress dialog and the
 * confirmation, leaving the sheet open, and shows the server message when there is one.
 */
package com.welnotix.android.widget.dialog

import android.app.Dialog
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback

internal class UserInfoDialogKickGuildCallback(private val owner: UserInfoDialogKickGuildClickListener) : RequestCallback<BaseResult?> {

    override fun onRequestSuccess(result: BaseResult?) {
        // actionSheet may be null, so it is closed only when present.
        owner.`actionSheet`?.dismiss()
        owner.`delDialog`.dismiss();PromptUtils.dismissProgressDialog()
    }

    override fun onRequestFailure(result: BaseResult?) {
        PromptUtils.dismissProgressDialog()
        owner.`delDialog`.dismiss()
        if (result != null && result.getServerMsg() != null) {
            PromptUtils.showToast(result.getServerMsg())
        }
    }
}
