/*
 * Shows a popup that ignores touches, slides a gift banner in from the left and plays a streak
 * count for each queued gift. Gifts wait in pendingGifts and are shown one at a time through the
 * main-thread handler. showNextGift takes the oldest gift and runs the needed animations, and
 * showStreakNumber then clears isBusy and posts MSG_NEXT for the following gift. When the count
 * view reports its end, a dismiss is scheduled four seconds later, and a new gift cancels it.
 * After the popup closes, the count resets sixteen seconds later unless the popup is shown again
 * first.
 */
package com.elvedor.android.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.welnotix.android.cloudapi.result.PPGiftItem
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.elvedor.android.view.PPGiftStreakNumView
import com.zallevan.android.R

import java.util.LinkedList

class GiftStreakPopWindow(context: Context) : PopupWindow(context) {

    private lateinit var streakNumView: PPGiftStreakNumView
    private val avatarView: ImageView
    private val giftNameView: TextView
    private val giftImageView: ImageView

    /**
     * Each entry pairs a gift with whether it should slide in from off-screen. Entries are added
     * at the head and taken from the tail, so gifts show in arrival order.
     */
    private val pendingGifts = LinkedList<Pair<PPGiftItem, Boolean>>()
    /**
     * True only while slideOut runs; dismiss does nothing during that time, so a second slide-out
     * cannot start.
     */
    private var isAnimating = false
    /**
     * Set while a gift is being presented; it holds showNextGift back until showStreakNumber
     * clears it.
     */
    private var isBusy = false
    /**
     * The gift on screen. Its id is compared with the next gift's id to choose between updating
     * the count and swapping the banner.
     */
    private var currentGift: PPGiftItem? = null

    /**
     * Queue, dismiss and reset steps all run on this main-looper handler, so they never interleave
     * with the animator callbacks.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_NEXT -> showNextGift()
                MSG_DISMISS -> dismiss()
                MSG_RESET_COUNT -> streakNumView.reset()
            }
        }
    }

    init {
        val contentView = LayoutInflater.from(context)
                .inflate(R.layout.layout_gift_streak_pp, null)
        setContentView(contentView)

        streakNumView = contentView.findViewById(R.id.text_count)
        avatarView = contentView.findViewById(R.id.image_avatar)
        giftNameView = contentView.findViewById(R.id.text_gift_name)
        giftImageView = contentView.findViewById(R.id.image_gift)

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setHeight(DisplayUtils.dpToPx(40))

        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = false
        // Touches pass through to the window underneath the popup.
        isTouchable = false

        // After the count display finishes, the banner stays for four seconds before sliding out.
        // showNextGift removes this message when another gift arrives.
        streakNumView.setEndListener {
            handler.sendEmptyMessageDelayed(MSG_DISMISS, 4000)
        }
    }

    private fun showStreakNumber(number: Int?) {
        streakNumView.setNumber(number)
        // isBusy is cleared before MSG_NEXT is posted, so the next queued gift can start as soon
        // as the count is set.
        isBusy = false
        handler.sendEmptyMessage(MSG_NEXT)
    }

    private fun showGift(item: PPGiftItem) {
        val message = String.format("送出 %s", item.name ?: "")
        val spannableString = SpannableString(message)
        val spanColorDrawable = ForegroundColorSpan(Color.parseColor("#FFD028"))
        // The span starts at index 3, just past the three-character prefix, so only the gift name
        // is tinted.
        spannableString.setSpan(spanColorDrawable, 3, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        giftNameView.text = spannableString
        ImageUtils.loadUrlWithMaxSize(giftImageView, item.img_url, R.drawable.default_room_gift)
        streakNumView.reset()
    }

    private fun slideOut(animEnd: () -> Unit) {
        isAnimating = true
        // Moves left by the banner's current width, taking it fully off its left edge.
        val translation = -contentView.width.toFloat()
        val animator = ObjectAnimator.ofFloat(contentView, "translationX", 0f, translation)
        animator.duration = 500
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                isAnimating = false
                animEnd()
            }
        })
        animator.start()
    }

    private fun showNextGift() {
        if (isBusy){
            return
        }
        // pollLast takes the oldest entry. With an empty queue, nothing changes.
        val nextGift = pendingGifts.pollLast()
        if (nextGift != null) {
            val gift = nextGift.first
            val showEntrance = nextGift.second
            isBusy = true
            val itemOld = currentGift
            handler.removeMessages(MSG_DISMISS)
            // No gift is on screen yet: fill the banner, slide it in, then show the count.
            if (itemOld == null) {
                currentGift = gift
                showGift(gift)
                slideIn {
                    showStreakNumber(gift.number)
                }
            } else if (itemOld.id != gift.id) {
                currentGift = gift
                if (showEntrance) {
                    showGift(gift)
                    slideIn {
                        showStreakNumber(gift.number)
                    }
                } else {
                    slideOut {
                        showGift(gift)
                        slideIn {
                            showStreakNumber(gift.number)
                        }
                    }
                }
            } else {
                if (showEntrance) {
                    slideIn {
                        showStreakNumber(gift.number)
                    }
                } else {
                    showStreakNumber(gift.number)
                }
            }
        }
    }

    private fun slideIn(animEnd: () -> Unit) {
        contentView.visibility = View.VISIBLE
        // Always starts 239dp to the left, whatever the banner's measured width.
        val width = DisplayUtils.dpToPx(239).toFloat()
        val animator = ObjectAnimator.ofFloat(contentView, "translationX", -width, 0f)
        animator.duration = 500
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                animEnd()
            }
        })
        animator.start()
    }

    override fun dismiss() {
        // Reached through MSG_DISMISS. It animates out, then closes the popup and schedules a
        // count reset sixteen seconds later.
        if (isShowing && !isAnimating) {
            slideOut {
                super.dismiss()
                handler.sendEmptyMessageDelayed(MSG_RESET_COUNT, 16000)
            }
        }
    }

    fun dismissImmediately() {
        // Drops every pending message, including a scheduled count reset, then closes without
        // animation.
        handler.removeCallbacksAndMessages(null)
        super.dismiss()
    }

    fun enqueueGift(item: PPGiftItem, firstShow: Boolean) {
        pendingGifts.addFirst(Pair(item, firstShow))
        handler.sendEmptyMessage(MSG_NEXT)
    }

    fun setUserAvatar(userAvatar: String) {
        ImageUtils.loadUrlWithMaxSize(avatarView, userAvatar, R.drawable.icon_room_avatar)
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        // The content stays hidden until slideIn makes it visible, so the banner never appears at
        // its resting spot first. Removing a pending reset lets a reopened popup keep its streak.
        contentView.visibility = View.INVISIBLE
        super.showAtLocation(parent, gravity, x, y)
        handler.removeMessages(MSG_RESET_COUNT)
    }

    companion object {
        private const val MSG_NEXT = 0
        private const val MSG_DISMISS = 1
        private const val MSG_RESET_COUNT = 2
    }
}
