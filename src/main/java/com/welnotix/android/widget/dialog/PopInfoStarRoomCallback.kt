/*
 * Receives the room star summary for the user info dialog, writes the group member count into the
 * fans field, and passes the result to the owner to store and to show favourite status.
 */
package com.welnotix.android.widget.dialog

import com.welnotix.android.cloudapi.result.RoomStarResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.widget.common.DinNumTextView
import com.zallevan.android.R

internal class PopInfoStarRoomCallback(
    private val owner: UserInfoDialogNew
) : RequestCallback<RoomStarResult> {
    override fun onRequestSuccess(result: RoomStarResult?) {
        val tvLovers = owner.findViewById<DinNumTextView>(R.id.loves_fans)
        // A missing result, data or group info shows 0.
        tvLovers.setText((result?.getData()?.getmGroupInfo()?.member_count ?: 0).toString())
        owner.roomStarResult = result
        owner.showOtherFavStatus(result)
    }

    /**
     * On failure the fans field and the stored result are left unchanged.
     */
    override fun onRequestFailure(result: RoomStarResult?) {
    }
}
