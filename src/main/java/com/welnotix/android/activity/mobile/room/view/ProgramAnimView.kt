/*
 * Slides a banner that shows either the current program or the program-menu label. showProgram can
 * first slide the view out to the right over 200 ms. At 210 ms it writes the now-playing text,
 * hides the view and reveals lay_program with the text invisible. At 300 ms it shows the view and
 * text again and slides them in from the right over 1000 ms with an overshoot. Each entry point
 * removes pending runnables first, so only the latest call's schedule runs.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotix.android.framework.utils.AnimationUtils
import com.zallevan.android.R

/**
 * 节目动画View，使用动画展示节目单。
 */
class ProgramAnimView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    val interpolator = AnticipateOvershootInterpolator()
    var programs: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_program_anim_view, this, true)
    }

    /**
     * Moves from one full own width to the right back to its place; the overshoot interpolator
     * applies only when needOver is true.
     */
    private fun startSlideAnim(needOver: Boolean = false) {
        val leftAnim = AnimationUtils.createTranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, 1000, true)
        if (needOver) {
            leftAnim.interpolator = interpolator
        }
        this.startAnimation(leftAnim)
    }

    /**
     * Moves from its place to one full own width to the right over 200 ms, taking the banner out
     * of view.
     */
    private fun startRightAnim() {
        val configuration = AnimationUtils.createTranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, 200, true)
        this.startAnimation(configuration)
    }

    var leftAnimRunable: Runnable = Runnable {
        this.visibility = VISIBLE
        //显示动画文字
        this.findViewById<TextView>(R.id.tvCurrentProgram).visibility = View.VISIBLE
        startSlideAnim(true)
    }

    /**
     * The 210 ms text swap lands just after the 200 ms exit slide ends, and the entry slide starts
     * 90 ms later.
     */
    fun showProgram(programName: String, skipRightAnim: Boolean = false) {
        this.programs = programName
        if (!skipRightAnim) {
            startRightAnim()
        }
        removeCallbacks(setTextRunable)
        removeCallbacks(leftAnimRunable)
        postDelayed(setTextRunable, 210)
        postDelayed(leftAnimRunable, 300)
    }


    /**
     * programs is read when this runs, so the name from the latest showProgram call is the one
     * shown.
     */
    var setTextRunable: Runnable = Runnable {
        findViewById<TextView>(R.id.tvCurrentProgram).text = "正在进行：${programs}"
        visibility = View.GONE
        findViewById<RelativeLayout>(R.id.lay_program).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvCurrentProgram).visibility = View.INVISIBLE
    }

    /**
     * The label is set at once and setTextRunable is cancelled, so a pending now-playing text from
     * an earlier showProgram cannot overwrite it.
     */
    fun showProgramMenu() {
        findViewById<TextView>(R.id.tvCurrentProgram).text = "节目单"
        startRightAnim()
        removeCallbacks(setTextRunable)
        removeCallbacks(leftAnimRunable)
        postDelayed(leftAnimRunable, 300)
    }
}
