/*
 * Confirms blacklisting the selected user. When an access token exists, it sends the add-blacklist
 * request and hands the reply to UserInfoDialogBlacklistCallback. Without a token no request is
 * sent.
 */
package com.welnotix.android.widget.dialog

import android.view.View
import com.welnotix.android.cloudapi.FriendAPI
import com.welnotix.android.framework.utils.UserUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

internal class UserInfoDialogBlacklistClickListener(val owner: UserInfoDialogActionSheetListener) : View.OnClickListener {

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        if (UserUtils.hasAccessToken()) {
            FriendAPI.addBlacklist(
                UserUtils.getTokenKey(),
                owner.owner.dialog.`mSelectedUserInfo`!!.id
            ).execute(UserUtils.getTokenKey(), UserInfoDialogBlacklistCallback(this))
        }
        // This runs whether or not a request was sent, so every confirming click is recorded.
        com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
