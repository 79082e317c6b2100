/*
 * Shows a row of treasure-box slots that fills a progress segment in each slot up to a target
 * index and opens each box it reaches. setBoxCount builds the slots inside llContent. reachIndex
 * then walks from the last reached index to the target, either setting each segment's width at
 * once or chaining one-second animators in an AnimatorSet. lastIndex carries progress between
 * calls, so each call resumes from the previous target. The view scrolls only through
 * scrollToIndex.
 */
package com.welnotix.android.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.welnotix.android.framework.utils.BaseAnimatorListener
import com.welnotix.android.framework.utils.DisplayUtils
import com.zallevan.android.R

class TreasureBoxProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    var inflater: LayoutInflater? = null
    var lastIndex = 0
    var animators: AnimatorSet? = null
    /**
     * Screen width divided by 5.3, so about five slots fit on screen; a 1080 px screen gives 203
     * px per slot.
     */
    var childWidth: Int

    // Keeps the reached box two slots away from the left edge.
    private fun scrollToIndex(position: Int) {
        // For positions 0 and 1 the offset is negative, and the scroll view clamps it to the left
        // edge.
        findViewById<HorizontalScrollView>(R.id.scrollView).smoothScrollTo(
            childWidth * (position - 2), 0
        )
    }

    /**
     * When isEnd is true, viewRoundFill is left as it was; the ring is shown and the gift image
     * switches to the open box in both cases.
     */
    private fun updateBoxState(child: View, isEnd: Boolean) {
        if (!isEnd) {
            child.findViewById<View>(R.id.viewRoundFill).visibility = View.VISIBLE
        }
        child.findViewById<ImageView>(R.id.imgRound).visibility = View.VISIBLE
        with(child.findViewById<ImageView>(R.id.imgGift)) {
            setImageResource(R.drawable.img_box_open)
        }
    }

    fun reachIndex(targetIndex: Int, isAnimation: Boolean) {
        var position = targetIndex
        if (position < 0) {
            position = 0
        }
        // A target equal to childCount passes this check, but getChildAt then returns null, so the
        // loop returns before lastIndex or the animators change.
        if (position < 0 || findViewById<LinearLayout>(R.id.llContent).childCount < position) {
            return
        }
        // Full segment width is the slot width minus 23 dp.
        val realTargetW = childWidth - DisplayUtils.dpToPx(23)
        val list = mutableListOf<Animator>()
        // The range includes lastIndex, so the slot reached by the previous call is visited again.
        for (i in lastIndex..position) {
            val child = findViewById<LinearLayout>(R.id.llContent).getChildAt(i) ?: return
            // Only the target slot gets true, unless the target is the last slot; then every slot
            // gets false and shows its fill.
            var showBox = i == position
            if (position == findViewById<LinearLayout>(R.id.llContent).childCount - 1) {
                showBox = false
            }
            // A visible ring marks a slot that was already reached, so it is updated without
            // animating.
            if (child.findViewById<ImageView>(R.id.imgRound).visibility == View.VISIBLE) {
                updateBoxState(child, showBox)
            } else if (isAnimation) {
                val duration = 1000L
                // Grows the segment width up to realTargetW over one second.
                val valueAnimator = ValueAnimator.ofInt(realTargetW).setDuration(duration)
                valueAnimator.addUpdateListener {
                    process ->
                    val llProgressRate = child.findViewById<LinearLayout>(R.id.llProgressRate)
                    val layoutParams = llProgressRate.layoutParams
                    layoutParams.width = process.animatedValue as Int
                    child.findViewById<LinearLayout>(R.id.llProgressRate).requestLayout()
                }
                valueAnimator.addListener(object : BaseAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator?) {
                        scrollToIndex(i)
                        updateBoxState(child, showBox)
                    }

                    // Cancelling snaps the segment to full width, so an interrupted step still
                    // ends in the reached state.
                    override fun onAnimationCancel(animation: Animator?) {
                        scrollToIndex(i)
                        child.findViewById<LinearLayout>(R.id.llProgressRate).layoutParams.width =
                            realTargetW
                        updateBoxState(child, showBox)
                    }
                })
                list.add(valueAnimator)
            } else {
                child.findViewById<LinearLayout>(R.id.llProgressRate).layoutParams.width =
                    realTargetW
                child.findViewById<LinearLayout>(R.id.llProgressRate).requestLayout()
                updateBoxState(child, showBox)
                scrollToIndex(i)
            }
        }
        if (isAnimation) {
            // Cancelling the running set fires the cancel handler of its current step before the
            // new sequence starts.
            if (animators != null && animators!!.isRunning) {
                animators!!.cancel()
            }
            animators = AnimatorSet()
            animators!!.playSequentially(list)
            animators?.start()
        }
        // Set right away, even while the animation is still running.
        lastIndex = position
    }

    fun setBoxCount(count: Int) {
        var ct = count
        // At least five slots are always built.
        if (ct < 5) {
            ct = 5
        }
        findViewById<LinearLayout>(R.id.llContent).removeAllViews()
        for (i in 0 until ct) {
            addBoxItem()
        }
    }

    fun addBoxItem() {
        val view = inflater?.inflate(
            R.layout.item_box_bar, findViewById<LinearLayout>(R.id.llContent),
            false
        )
        // Each slot is given the explicit width that scrollToIndex and the segment width rely on.
        val params = LinearLayout.LayoutParams(childWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
        view?.layoutParams = params
        findViewById<LinearLayout>(R.id.llContent).addView(view)
    }

    init {
        inflater = LayoutInflater.from(context)
        childWidth = (DisplayUtils.getScreenWidth() / 5.3).toInt()
        LayoutInflater.from(context).inflate(R.layout.layout_treasure_box_progressbar, this, true)
        // The bar is scrolled only by code, so touches on it are consumed.
        findViewById<HorizontalScrollView>(R.id.scrollView).setOnTouchListener { _, _ -> true }
    }
}
