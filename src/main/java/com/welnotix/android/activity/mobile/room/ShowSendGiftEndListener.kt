/*
 * When the gift-track show animation ends, logs a debug line and asks the manager to post the send
 * task for the row held in the ref.
 */
package com.welnotix.android.activity.mobile.room

import android.animation.Animator
import android.view.View
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.framework.utils.BaseAnimatorListener
import com.welnotix.android.sdk.lib.util.LogUtils
import kotlin.jvm.internal.Ref

class ShowSendGiftEndListener(
    private val viewRef: Ref.ObjectRef<*>,
    private val manager: GiftTrackManager,
    private val model: Message.SendGiftModel
) : BaseAnimatorListener() {
    override fun onAnimationEnd(animation: Animator?) {
        LogUtils.debug(manager.logTag, "礼物跑道动画结束开始倒计时3S")
        // The ref's element is cast to View without a check, so it must hold one by then.
        manager.postSendGiftTask(viewRef.element as View)
    }

}
