/*
 * Receives the reply to the blacklist request and reaches the selected user through three owner
 * hops: click listener, then action-sheet listener, then its owner's dialog. On success the user
 * is removed from the local friend list and a toast names them. On failure a fixed toast is shown.
 */
package com.welnotix.android.widget.dialog

import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.zallevan.android.R

internal class UserInfoDialogBlacklistCallback(private val owner: UserInfoDialogBlacklistClickListener) : RequestCallback<BaseResult> {

    override fun onRequestSuccess(result: BaseResult) {
        UserUtils.removeFriend(owner.owner.owner.dialog.`mSelectedUserInfo`!!.id)
        PromptUtils.showToast(
            owner.owner.owner.dialog.context.getString(
                R.string.add_friend_to_black_list_success,
                owner.owner.owner.dialog.`mSelectedUserInfo`!!.name
            )
        )
    }

    override fun onRequestFailure(result: BaseResult) {
        PromptUtils.showToast(R.string.add_friend_to_black_list_fail)
    }
}
