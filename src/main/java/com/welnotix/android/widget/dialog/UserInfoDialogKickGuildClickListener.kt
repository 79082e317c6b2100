/*
 * Confirms removing the selected user from the guild. It shows a progress dialog, then sends the
 * delete-member request with the id from myInfo and the selected user's id. The reply goes to
 * UserInfoDialogKickGuildCallback, which reads actionSheet and delDialog from this listener to
 * close them.
 */
package com.welnotix.android.widget.dialog

import android.view.View
import com.welnotix.android.cloudapi.PlayGameAPI
import com.welnotix.android.cloudapi.result.UserProfileResult
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

internal class UserInfoDialogKickGuildClickListener(
    private val owner: UserInfoDialogActionSheetListener,
    val `myInfo`: UserProfileResult.SocietyData?,
    val `actionSheet`: ActionSheet?,
    val `delDialog`: BaseDialog) : View.OnClickListener {

    @SensorsDataInstrumented
    override fun onClick(it: View?) {
        PromptUtils.showProgressDialog(owner.owner.dialog.context, R.string.requesting)
        // A missing selected user sends 0 as the member id.
        PlayGameAPI.deleteMember(myInfo!!.id, owner.owner.dialog.`mSelectedUserInfo`?.id ?: 0L)
            .execute(UserUtils.getTokenKey(), UserInfoDialogKickGuildCallback(this))
        // The confirmation is closed here and again in the callback. The progress dialog stays up
        // until the callback runs.
        delDialog.dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
    }
}
