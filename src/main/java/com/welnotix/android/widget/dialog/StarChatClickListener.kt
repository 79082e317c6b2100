/*
 * Handles a tap that opens a star's live room from the user info dialog. A logged-out user only
 * has the dialog closed. A logged-in user is sent to the room through ImProviderManager, and
 * StarChatGoLiveRoomListener closes the dialog on success.
 */
package com.welnotix.android.widget.dialog

import android.view.View
import com.welnotix.android.activity.im.provider.ImProviderManager
import com.welnotix.android.cloudapi.config.UserRole
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.UserUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

internal class StarChatClickListener(private val owner: UserInfoDialogNew) : View.OnClickListener {
    override fun onClick(view: View?) {
        // 检查登录状态，未登录则关闭窗口
        if (!UserUtils.ensureLoggedIn()) {
            owner.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        val info = owner.mSelectedUserInfo
        // The jump happens only when the selected user is a star and is not the current user, and
        // only when the current user does not own this live room; otherwise the tap is only
        // tracked.
        if (info != null &&
            info.getType() == UserRole.STAR.getValue() &&
            info.getId() != UserUtils.getUserId() &&
            !LiveCommonData.isOwnerMe()
        ) {
            ImProviderManager.goLiveRoom(
                owner.context,
                info.getId(),
                StarChatGoLiveRoomListener(owner)
            )
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
