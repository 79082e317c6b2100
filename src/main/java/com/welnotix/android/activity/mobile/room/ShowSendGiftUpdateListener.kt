/*
 * Watches a slide animation and, once the slide passes a scale-based threshold, fades out the
 * row's header, gift image, nickname and gift name. Each fade runs for half the given duration,
 * and the gift image starts 100 ms after the others.
 */
package com.welnotix.android.activity.mobile.room

import android.animation.ValueAnimator
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.widget.common.RoundImageView
import com.zallevan.android.R

class ShowSendGiftUpdateListener(
    private val group: ViewGroup,
    private val scale: Float,
    private val duration: Long,
    private val manager: GiftTrackManager,
        private val model: Message.SendGiftModel) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // The threshold is -310 dp in pixels times (1 - scale): scale 0.5 gives -155 dp and scale
        // 1 gives 0. A non-Float animated value counts as 0.
        val canSlideWidth = DisplayUtils.dpToPx(-310F) * (1 - scale)
        // once the slide passes the threshold, fade out header, gift and texts
        if ((animator.animatedValue as? Float ?: 0F) > canSlideWidth) {
            // Clearing every update listener on the manager's slideAnimator keeps the fades from
            // being re-triggered on later frames, when this listener is attached there.
            manager.slideAnimator?.removeAllUpdateListeners()
            // Half the duration is truncated by toLong: 401 becomes 200 ms.
            manager.fadeGift(group.findViewById<RoundImageView>(R.id.imgHeader), null, duration = (duration * 0.5).toLong(), isFadeOut = true)
            val handler = group.handler
            // group.handler is null while the view is not attached to a window, and then the
            // delayed gift-image fade is skipped.
            handler?.postDelayed({
                manager.fadeGift(
                    group.findViewById<ImageView>(R.id.imgGift),
                    null,
                    duration = (duration * 0.5).toLong(), isFadeOut = true
                )
            }, 100)
            manager.fadeGift(group.findViewById<TextView>(R.id.tvNickName), null, duration = (duration * 0.5).toLong(), isFadeOut = true)
            manager.fadeGift(group.findViewById<TextView>(R.id.tvGiftName), null, duration = (duration * 0.5).toLong(), isFadeOut = true)
        }
    }
}
