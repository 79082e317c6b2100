/*
 * Shows a gift streak count as "×N" and steps through every number when the count jumps. setNumber
 * turns a count into consecutive numbers on a queue and posts a message to a Handler on the main
 * looper. showNext takes one number at a time, writes it to two stacked text views and runs a 200
 * ms pop on the upper one. Each animation end posts the next message, so the queue drains one
 * number at a time until it is empty and the end listener is called.
 */
package com.elvedor.android.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout

import com.welnotix.android.framework.utils.TypefaceUtils
import com.welnotix.android.widget.common.StrokeTextView

import java.util.LinkedList

class PPGiftStreakNumView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * showText keeps the latest number on screen; animText sits over it at alpha 0 and only
     * becomes visible during a pop.
     */
    private val showText: StrokeTextView
    private val animText: StrokeTextView
    // Newest numbers are pushed to the front, the oldest one is shown next from the back
    private val pendingNumbers: LinkedList<Int> = LinkedList()
    /**
     * Set from the start of a pop until its end. showNext drops messages while it is set, and the
     * end callback posts a fresh one, so queued numbers still get shown.
     */
    private var animating: Boolean = false
    /**
     * Number last taken from the queue for display, set when its pop starts rather than when it
     * ends.
     */
    private var currentNum: Int = 0

    private var endListener: (() -> Unit)? = null

    /**
     * Runs showNext on the main thread whichever thread posted the message; other what values are
     * ignored.
     */
    private val messageHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what != MSG_SHOW_NEXT) return
            showNext()
        }
    }

    init {
        showText = StrokeTextView(context)
        showText.textSize = 28f
        showText.gravity = Gravity.CENTER
        showText.typeface = TypefaceUtils.getUnnamedRegularFont()
        showText.setStrokeColor(Color.parseColor("#AC5C00"))
        addView(showText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))

        animText = StrokeTextView(context)
        animText.textSize = 28f
        animText.gravity = Gravity.CENTER
        animText.alpha = 0f
        animText.typeface = TypefaceUtils.getUnnamedRegularFont()
        animText.setStrokeColor(Color.parseColor("#AC5C00"))
        addView(animText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    fun setEndListener(endListener: () -> Unit) {
        this.endListener = endListener
    }

    private fun showNext() {
        if (animating) return
        // An empty queue ends the chain: pending messages are removed and the end listener runs.
        // For example, setNumber(0) queues nothing, so the listener is called right away if no pop
        // is running.
        if (pendingNumbers.isEmpty()) {
            messageHandler.removeMessages(MSG_SHOW_NEXT)
            endListener?.invoke()
            return
        }
        // pollLast takes the oldest queued number, so numbers are shown in ascending order.
        val num = pendingNumbers.pollLast() ?: return
        // A zero is skipped by posting another message instead of being shown.
        if (num == 0) {
            messageHandler.sendEmptyMessage(MSG_SHOW_NEXT)
            return
        }
        this.currentNum = num
        animating = true

        val numText = String.format("×%d", num)
        showText.text = numText
        animText.text = numText

        // Vertical gradient over one line height with stops at 0, 0.52 and 1; CLAMP extends the
        // edge colors beyond that height. It is rebuilt for each number after the text is set.
        showText.paint.shader = LinearGradient(
            0f, 0f, 0f, showText.lineHeight.toFloat(),
            intArrayOf(
                Color.parseColor("#FFDB3A"),
                Color.parseColor("#FFF29B"),
                Color.parseColor("#FFCA20")
            ),
            floatArrayOf(0f, 0.52f, 1f),
            Shader.TileMode.CLAMP
        )
        animText.paint.shader = LinearGradient(
            0f, 0f, 0f, animText.lineHeight.toFloat(),
            intArrayOf(
                Color.parseColor("#FFDB3A"),
                Color.parseColor("#FFF29B"),
                Color.parseColor("#FFCA20")
            ),
            floatArrayOf(0f, 0.52f, 1f),
            Shader.TileMode.CLAMP
        )

        // The overlay grows from 1 to 1.5 times its size while fading from opaque to clear, all
        // three together over 200 ms.
        val scaleX = ObjectAnimator.ofFloat(animText, "scaleX", 1f, 1.5f)
        val scaleY = ObjectAnimator.ofFloat(animText, "scaleY", 1f, 1.5f)
        val alpha = ObjectAnimator.ofFloat(animText, "alpha", 1f, 0f)

        val animatorSet = AnimatorSet()
        animatorSet.play(scaleX).with(scaleY).with(alpha)
        animatorSet.duration = 200

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                animating = false
                messageHandler.sendEmptyMessage(MSG_SHOW_NEXT)
            }

            // Restores full size and opacity at the start, because the previous run left the
            // overlay at scale 1.5 and alpha 0.
            override fun onAnimationStart(animation: Animator?) {
                animText.alpha = 1f
                animText.scaleX = 1f
                animText.scaleY = 1f
            }
        })
        animatorSet.start()
    }

    fun reset() {
        // After reset, the next setNumber counts from 0, so setNumber(1) queues 1, which matches
        // the ×1 set here. A pop that is already running is not stopped.
        currentNum = 0
        pendingNumbers.clear()
        val firstText = String.format("×%d", 1)
        showText.text = firstText
        showText.paint.shader = LinearGradient(
            0f, 0f, 0f, showText.lineHeight.toFloat(),
            intArrayOf(
                Color.parseColor("#FFDB3A"),
                Color.parseColor("#FFF29B"),
                Color.parseColor("#FFCA20")
            ),
            floatArrayOf(0f, 0.52f, 1f),
            Shader.TileMode.CLAMP
        )
    }

    fun setNumber(number: Int?) {
        number ?: return
        Log.i("PP_S", "setNum ->last:${pendingNumbers.peekFirst()}, currentNum:$currentNum")
        // Continue counting from the newest queued number, or from the one on screen
        var last = pendingNumbers.peekFirst()
        if (last == null) {
            last = currentNum
        }
        // Worked case: with 3 on screen and an empty queue, setNumber(2) pushes 4 and then 5. That
        // leaves 5 at the front and 4 at the back, so 4 is shown first. A number of 0 or less
        // pushes nothing.
        for (i in 1..number) {
            pendingNumbers.push(last + i)
        }
        Log.i(
            "PP_S",
            "setNum ->${pendingNumbers.size}, first:${pendingNumbers.peekFirst()}, last:${pendingNumbers.peekLast()}"
        )
        messageHandler.sendEmptyMessage(MSG_SHOW_NEXT)
    }

    companion object {
        private const val MSG_SHOW_NEXT = 1
    }
}
