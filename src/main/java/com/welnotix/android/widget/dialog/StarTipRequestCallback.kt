/*
 * Decides from a star notify task result whether the user info dialog shows the star tip row, and
 * links the row's tap to StarTipClickListener with that result.
 */
package com.welnotix.android.widget.dialog

import android.view.View
import android.widget.RelativeLayout
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.request.StarNotifyTaskResult
import com.zallevan.android.R

internal class StarTipRequestCallback(
    private val owner: UserInfoDialogNew
) : RequestCallback<StarNotifyTaskResult> {
    override fun onRequestSuccess(result: StarNotifyTaskResult?) {
        if (result != null) {
            // The row is shown only when the result has a charge box or a new user task; otherwise
            // its visibility is left unchanged.
            if (result.isCharge_box() || result.isNew_user_task()) {
                val layStarTip = owner.findViewById<RelativeLayout>(R.id.layStarTip)
                layStarTip.visibility = View.VISIBLE
                owner.findViewById<RelativeLayout>(R.id.layStarTip)?.setOnClickListener(
                    StarTipClickListener(owner, result)
                )
            }
        } else {
            // Only a null result hides the row; a failed request changes nothing.
            owner.findViewById<RelativeLayout>(R.id.layStarTip)?.visibility = View.GONE
        }
    }

    override fun onRequestFailure(result: StarNotifyTaskResult?) {
    }
}
