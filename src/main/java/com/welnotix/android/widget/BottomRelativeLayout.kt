/*
 * Makes this layout hide and reappear as an attached RecyclerView scrolls, using a slide-out and
 * slide-in animation. The constructor loads both animations, and their listeners keep isRunning
 * and visibility in step. setUpWithRecyclerView registers a scroll listener that compares each
 * scroll's dy with lastOritation to pick which animation to start. Nothing animates until
 * openAnimation is set to true. setUpWithRecyclerView must run before removeScrollListener.
 */
package com.welnotix.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.xiaoneng.xnchatui.R

open class BottomRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    var recyclerView: RecyclerView? = null

    /**
     * 是否正在动画
     */
    var isRunning = false

    /**
     * RecyclerView的方向 -1为上，1为下
     */
    var lastOritation = -1
    /**
     * Declared lateinit but assigned in the init block, so both animation sets exist once
     * construction finishes.
     */
    lateinit var exitAnimation: AnimationSet
    lateinit var enterAnimation: AnimationSet
    /**
     * Stays uninitialized until setUpWithRecyclerView runs, so calling removeScrollListener first
     * throws UninitializedPropertyAccessException.
     */
    lateinit var rvScrollListener: RecyclerView.OnScrollListener
    /**
     * Off by default: scroll events still arrive but are ignored until a caller sets this to true.
     */
    var openAnimation = false

    fun removeScrollListener() {
        recyclerView?.removeOnScrollListener(rvScrollListener)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * 与RecyclerView连接起来
     */
    fun setUpWithRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        rvScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (openAnimation) {
                    if (dy > 0) {
                        // Example: lastOritation starts at -1, so the first scroll with dy=12
                        // starts the exit animation and sets lastOritation to 1. Later positive
                        // scrolls start nothing. A scroll with dy=-5 then starts the enter
                        // animation. lastOritation is updated even while an animation runs, so a
                        // direction change during an animation is not replayed afterwards.
                        if (!isRunning && lastOritation == -1) {//动画未运行状态，并且RecyclerView的方向为向上
                            startAnimation(exitAnimation)
                        }
                        lastOritation = 1
                    } else if (dy < 0) {
                        if (!isRunning && lastOritation == 1) {//动画未运行状态，并且RecyclerView的方向为向下
                            startAnimation(enterAnimation)
                        }
                        lastOritation = -1
                    }
                }
            }
        }
        recyclerView.addOnScrollListener(rvScrollListener)
    }

    init {
        enterAnimation =
                AnimationUtils.loadAnimation(context, R.anim.v5_dialog_enter) as AnimationSet
        enterAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(arg0: Animation?) {
                isRunning = true
                // Made visible at the start because the exit animation leaves the view GONE, and
                // the slide-in would otherwise not be drawn.
                visibility = VISIBLE
            }

            override fun onAnimationRepeat(arg0: Animation?) {}
            override fun onAnimationEnd(arg0: Animation?) {
                isRunning = false
            }
        })
        exitAnimation =
                AnimationUtils.loadAnimation(context, R.anim.v5_dialog_exit) as AnimationSet
        exitAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(arg0: Animation?) {
                isRunning = true
            }

            override fun onAnimationRepeat(arg0: Animation?) {}
            override fun onAnimationEnd(arg0: Animation?) {
                isRunning = false
                // GONE rather than INVISIBLE, so the layout also gives up its space once it has
                // slid out.
                visibility = GONE
            }
        })
    }
}
