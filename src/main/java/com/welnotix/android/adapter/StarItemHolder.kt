/*
 * Caches the child views of one star list row so callers look up each view once. The constructor
 * resolves every field from the given root view with findViewById, and rootView keeps that root.
 */
package com.welnotix.android.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.sobot.chat.R

class StarItemHolder {
    val rootView: View

    var coverImage: ImageView
    var idText: TextView
    var levelText: TextView

    var titleText: TextView
    var messageText: TextView
    var messageCountText: TextView
    var micImage: ImageView
    var timeText: TextView

    var statusText: RoundTextView

    /**
     * Each lookup uses the R class written beside its id, so the ids come from several packages
     * and each must exist in the inflated layout.
     */
    constructor(starView: View) {
        this.rootView = starView
        coverImage = starView.findViewById(com.zallevan.android.R.id.imgStarCover)
        idText = starView.findViewById(com.zallevan.android.R.id.tvId)
        levelText = starView.findViewById(com.zallevan.android.R.id.img_user_level)
        titleText = starView.findViewById(R.id.tvTitle)
        messageText = starView.findViewById(com.xiaoneng.xnchatui.R.id.tvMessage)
        messageCountText = starView.findViewById(com.zallevan.android.R.id.tvMessageCount)
        micImage = starView.findViewById(com.zallevan.android.R.id.img_mic)
        timeText = starView.findViewById(com.xiaoneng.xnchatui.R.id.tvTime)
        statusText = starView.findViewById(com.zallevan.android.R.id.tvRequestStatus)
    }
}
