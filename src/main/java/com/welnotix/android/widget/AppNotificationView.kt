/*
 * Shows an incoming chat message as a banner at the top of the screen. The banner slides in, hides
 * itself after a delay, can be dragged or swiped away, and opens the conversation when clicked.
 * showMessage binds the sender and text, makes the view visible and starts the slide-in. The
 * shared entering flag decides what onAnimationEnd does: after a slide-in it posts a 4000 ms
 * auto-hide on the handler, and after a slide-out it sets the view to GONE and reports the screen
 * end. Any drag through moveView, or a call to dismissNow, clears that pending hide.
 */
package com.welnotix.android.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout

import com.welnotix.android.activity.im.showBackExtraKey
import com.welnotix.android.activity.im.IM_EXTRA_SOURCE
import com.welnotix.android.activity.im.chatSourceValue
import com.welnotix.android.cloudapi.result.ZoneUserInfoResult
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.LocationUtils
import com.zallevan.android.R

import io.rong.imkit.RongIM
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import io.rong.message.TextMessage

import kotlinx.android.synthetic.main.layout_notification_app.view.*

class AppNotificationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), Animator.AnimatorListener {

    private val tag = "AppNotificationView"
    // After init this is 36dp converted to pixels. It is both the release distance that triggers a
    // swipe-hide and the upper bound for the dragged top position.
    private var threshold = 36
    private var lastY = 0f
    private var downY = 0f
    // Returned from the touch listener. When it is true after ACTION_UP, the view's own handling,
    // including its click, is skipped.
    private var swipedAway = false
    private var entering = false
    private var message: Message? = null
    // Holds only the pending auto-hide, so clearing all of its callbacks cancels that hide.
    private var handler = Handler()

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_notification_app, this, true)
        threshold = DisplayUtils.dpToPx(36)
        setupListeners(context)
        entering = true
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupListeners(context: Context) {
        root.setOnTouchListener { v, event ->
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    downY = event.rawY
                    lastY = downY
                    swipedAway = false
                }
                MotionEvent.ACTION_UP -> {
                    // lastY is set only on ACTION_DOWN, so this is the total travel since the
                    // press. For example, with a 108 px threshold, a press at 300 and a release at
                    // 200 gives 100, which is below the threshold, so the view is repositioned
                    // instead of hidden.
                    val diffY = event.rawY - lastY
                    val diffY2 = Math.abs(diffY)
                    if (diffY2 > threshold) {
                        // 滚过阀值
                        animateHide()
                        swipedAway = true
                    } else {
                        // Any nonzero travel, however small, counts as a swipe and suppresses the
                        // click.
                        swipedAway = diffY2 != 0.0f
                        moveView(v, v.top - diffY)
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    val currentY = event.rawY
                    // downY advances only when a move is applied. A drag that would put the top at
                    // or past threshold is ignored, and its distance keeps building from the last
                    // applied point.
                    val diffY = currentY - downY
                    val top = v.top + diffY
                    if (top < threshold) {
                        moveView(v, top)
                        downY = currentY
                    }
                }
            }
            swipedAway
        }

        root.setOnClickListener {
            // With no message bound, a click opens nothing but still shifts the banner below.
            message?.also {
                SensorsAutoTrackUtils.getInstance().trackEvent("Aftc003b001")
                val bundle = Bundle().apply {
                    this.putInt(IM_EXTRA_SOURCE, chatSourceValue())
                    this.putBoolean(showBackExtraKey(), false)
                }
                RongIM.getInstance().startConversation(context, it.conversationType, it.targetId, tvName.text.toString(), bundle)
            }

            // This is set directly, without the animator, so entering and any posted auto-hide are
            // left as they were.
            translationY = (-500).toFloat()
        }
    }

    private fun moveView(v: View, top: Float) {
        LogUtils.debug(tag, "top = $top")
        (v.layoutParams as LayoutParams).also {
            it.leftMargin = left
            it.topMargin = top.toInt()
            v.layoutParams = it
        }
        // A manual move cancels the pending auto-hide, so a touched banner stays until it is
        // swiped away or dismissNow runs.
        handler.removeCallbacksAndMessages(null)
    }

    private fun placeholderMessage(message: Message) {
    }

    private fun bindMessage(message: Message) {
        text_official_account.visibility = View.GONE

        // Name, avatar and the nearby badge change only on success. On failure they keep the
        // values from the previous message.
        ImHelper.fetchRongUserInfo(message.senderUserId, object : ImHelper.UserInfoAttachListener {
            override fun onSuccess(userInfo: UserInfo) {
                tvName.text = userInfo.name
                ImageUtils.loadUrlWithMaxSize(imgAvatar, userInfo.portraitUri.toString(), R.drawable.default_room_user)

                JSONUtils.fromJson(userInfo.extra, ZoneUserInfoResult::class.java)?.apply {
                    val info = this.data
                    val locInfo = LocationUtils.describeDistance(info.position)
                    if (locInfo.contains("同城") || locInfo.contains("km")) {
                        ivNearby.visibility = View.VISIBLE
                    } else {
                        ivNearby.visibility = View.GONE
                    }
                }
            }

            override fun onFailure() {
            }
        })

        // Cast to TextMessage, so a message with any other content type throws here.
        tvContent.text = (message.content as TextMessage).content
    }

    private fun animateHide() {
        entering = false
        // Slides up from 0 to -100dp over 200 ms. onAnimationEnd then sees entering as false.
        animator = ObjectAnimator.ofFloat(this, "translationY", DisplayUtils.dpToPxFloat(0.0f), DisplayUtils.dpToPxFloat(-100.0f)).apply {
            duration = 200
            addListener(this@AppNotificationView)
            interpolator = LinearInterpolator()
            start()
        }
    }

    private var animator: ObjectAnimator? = null

    private fun animateShow() {
        entering = true
        animator = ObjectAnimator.ofFloat(this, "translationY", DisplayUtils.dpToPxFloat(-100.0f), DisplayUtils.dpToPxFloat(0.0f)).apply {
            duration = 200
            addListener(this@AppNotificationView)
            interpolator = LinearInterpolator()
            start()
        }
    }

    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {
        if (entering) {
            handler.postDelayed({
                animateHide()
            }, 4000)
        } else {
            visibility = View.GONE
            // 消息停留时间
            SensorsUtils.getSharedInstance().reportScreenEnd("Aftc003")
        }
    }

    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
    }

    fun dismissNow() {
        // cancel() also delivers onAnimationEnd, which may post the auto-hide. The handler is
        // cleared afterwards, which removes that hide, so this order must be kept.
        animator?.takeIf { it.isRunning }?.apply {
            cancel()
        }
        handler.removeCallbacksAndMessages(null)
        visibility = View.GONE
        // Resets the root's top margin, undoing any drag offset before the next showMessage.
        moveView(root, DisplayUtils.dpToPxFloat(35.0f))
        SensorsUtils.getSharedInstance().reportScreenEnd("Aftc003")
    }

    fun showMessage(message: Message) {
        this.message = message
        visibility = View.VISIBLE
        bindMessage(message)
        animateShow()

        // Paired with the screen-end report from onAnimationEnd after a slide-out, or from
        // dismissNow.
        SensorsUtils.getSharedInstance().reportScreenStart("Aftc003")
    }
}
