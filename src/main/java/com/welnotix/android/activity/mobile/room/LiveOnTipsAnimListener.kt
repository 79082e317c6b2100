/*
 * Removes the tips view through the manager when its animation finishes, whether it ends normally
 * or is canceled.
 */
package com.welnotix.android.activity.mobile.room

import android.animation.Animator
import android.view.View
import com.welnotix.android.cloudapi.data.StarLiveOnTips
import com.welnotix.android.framework.utils.BaseAnimatorListener
import kotlin.jvm.internal.Ref

class LiveOnTipsAnimListener(
    private val viewRef: Ref.ObjectRef<*>,
    private val manager: GiftTrackManager,
    private val tips: StarLiveOnTips
) : BaseAnimatorListener() {
    override fun onAnimationCancel(animation: Animator?) {
        // Android also delivers onAnimationEnd after a cancel, so postRemoveView is requested
        // twice for the same view in that case.
        manager.postRemoveView(viewRef.element as View)
    }

    override fun onAnimationEnd(animation: Animator?) {
        manager.postRemoveView(viewRef.element as View)
    }

}
