/*
 * Runs a three-step, timed guide over an activity, highlighting one view per step, and records for
 * each user when the guide has been completed. showGuildOneStep starts the chain. Each step's
 * onShown sets currentStep, notifies stepListener and posts a dismiss after stepDelay on the
 * shared main-thread handler. Each dismiss clears that handler so a pending timeout cannot carry
 * over to the next step. Dismissing step one shows step two on targetView2, and dismissing step
 * two shows step three on that same view; step three's dismiss calls onGuideEnd and stores the
 * completion flag that shouldShowGuide reads.
 */
package com.welnotix.android.utils.guide

import android.app.Activity
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

import com.binioter.guideview.Guide
import com.binioter.guideview.GuideBuilder
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.UserUtils

object LuckGiftGuideManager {
    /**
     * Passed to setAlpha for the overlay of every step.
     */
    val guideOffset = 145

    /**
     * Shared by all three steps, and every dismiss path calls removeCallbacksAndMessages(null),
     * which drops all queued callbacks on it, including another step's timer.
     */
    var handler: Handler? = Handler(Looper.getMainLooper())
    /**
     * Set when the matching step is created, and read by its timer, its component's click handler
     * and dismissAllGuides; only dismissAllGuides sets these back to null.
     */
    var oneStepGuide: Guide? = null
    var twoStepGuide: Guide? = null
    var threeStepGuide: Guide? = null
    /**
     * 0 before any step and after dismissAllGuides, otherwise the number of the step last shown;
     * it stays 3 after step three closes until dismissAllGuides resets it.
     */
    var currentStep = 0

    /**
     * Milliseconds a step stays up before its posted dismiss runs.
     */
    val stepDelay = 5000L

    /**
     * Host callbacks: onStepShow receives 1, 2 or 3, and onGuideEnd is called only from step
     * three's onDismiss.
     */
    interface OnGuideStepListener {
        fun onGuideEnd()
        fun onStepShow(step: Int)
    }

    var stepListener: OnGuideStepListener? = null

    // True while dismissAllGuides runs, so a dismissed step does not start the next one.
    private var isDismissingAll = false

    /**
     * The completion flag is keyed by user id, so each user sees the guide once. The result is
     * true only for the one tab name compared below, when step one or two is not showing and the
     * flag is unset; with currentStep 3 and no flag yet, it still returns true.
     */
    fun shouldShowGuide(tabName: String): Boolean {
        val hasShown = Preferences.getBoolean("LUCK_GIFT_GUIDE_COMPLETE${UserUtils.getUserId()}", false)
        return tabName == "幸运武林" && !isOneOrTwoStep() && !hasShown
    }

    fun isOneOrTwoStep(): Boolean = currentStep in 1..2

    /**
     * Timers are removed first so none fires during teardown. isDismissingAll is raised before the
     * dismiss calls so steps one and two do not chain onward. Step three's onDismiss has no such
     * check, so dismissing it here still calls onGuideEnd and writes the flag. stepListener is
     * cleared only after those callbacks.
     */
    fun dismissAllGuides() {
        handler?.removeCallbacksAndMessages(null)
        currentStep = 0
        isDismissingAll = true
        oneStepGuide?.dismiss(false)
        oneStepGuide = null
        twoStepGuide?.dismiss(false)
        twoStepGuide = null
        threeStepGuide?.dismiss(false)
        threeStepGuide = null
        isDismissingAll = false
        stepListener = null
    }

    /**
     * Builds and shows step one on targetView; targetView2 is only carried forward for the step
     * two started by this step's dismiss. Auto dismiss is off, so this step closes by the timer,
     * the component's image tap or dismissAllGuides.
     */
    fun showGuildOneStep(activity: Activity, targetView: View, targetView2: View, overlayout: ViewGroup) {
        val oneBuilder = GuideBuilder()
        val oneGuide = LuckGiftOneGuide()
        oneBuilder.setTargetView(targetView)
            .setAlpha(guideOffset)
            .setAutoDismiss(false)
            .setOverlayTarget(false)
            .setHighTargetCorner(20)
        oneBuilder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
            override fun onDismiss(isAutoDismiss: Boolean) {
                // Clears the pending timeout whether this dismiss came from the timer or a tap.
                handler?.removeCallbacksAndMessages(null)
                if (isDismissingAll) return
                showGuildTwoStep(targetView2, activity, overlayout, null)
            }

            override fun onShown() {
                currentStep = 1
                stepListener?.onStepShow(currentStep)
                handler?.postDelayed({ oneStepGuide?.dismiss(false) }, stepDelay)
            }
        })
        oneBuilder.addComponent(oneGuide)
        oneStepGuide = oneBuilder.createGuide()
        // The measured target bounds arrive here and feed LuckGiftOneGuide's x offset.
        oneStepGuide?.setTargetListener(object : Guide.TargetListener {
            override fun onTargetRect(targetRect: RectF) {
                oneGuide.targetRect = targetRect
            }
        })
        oneStepGuide?.setShouldCheckLocInWindow(true)
        oneStepGuide?.show(activity, overlayout)

    }

    /**
     * The last step, unlike steps one and two, has auto dismiss on and overlays its target. The
     * optional listener gets both visibility events after the manager's own handling.
     */
    fun showGuildThreeStep(targetView: View, activity: Activity, overlayout: ViewGroup, listener: (GuideBuilder.OnVisibilityChangedListener?)) {
        val threeGuideBuilder = GuideBuilder()
        val threeGuide = LuckGiftThreeGuide()
        threeGuideBuilder.setTargetView(targetView)
            .setAlpha(guideOffset)
            .setAutoDismiss(true)
            .setHighTargetCorner(40)
            .setOverlayTarget(true)
        threeGuideBuilder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
            override fun onDismiss(isAutoDismiss: Boolean) {
                stepListener?.onGuideEnd()
                // commit() writes synchronously, so the flag is stored before listener runs.
                Preferences.currentEditor().putBoolean("LUCK_GIFT_GUIDE_COMPLETE${UserUtils.getUserId()}", true).commit()
                handler?.removeCallbacksAndMessages(null)
                listener?.onDismiss(isAutoDismiss)
            }

            override fun onShown() {
                currentStep = 3
                stepListener?.onStepShow(currentStep)
                listener?.onShown()
                // This timer passes true to dismiss, while the timers of steps one and two pass
                // false.
                handler?.postDelayed({ threeStepGuide?.dismiss(true) }, stepDelay)
            }
        })
        threeGuideBuilder.addComponent(threeGuide)
        threeStepGuide = threeGuideBuilder.createGuide()
        threeStepGuide?.setTargetListener(object : Guide.TargetListener {
            override fun onTargetRect(targetRect: RectF) {
                threeGuide.targetRect = targetRect
            }
        })
        threeStepGuide?.setShouldCheckLocInWindow(true)
        threeStepGuide?.show(activity, overlayout)
    }

    /**
     * The middle step, started from step one's dismiss with listener null. Its dismiss forwards to
     * listener first, then shows step three on the same targetView unless dismissAllGuides is
     * running.
     */
    fun showGuildTwoStep(targetView: View, activity: Activity, overlayout: ViewGroup, listener: (GuideBuilder.OnVisibilityChangedListener?) = null) {
        val twoGuideBuilder = GuideBuilder()
        val twoGuide = LuckGiftTwoGuide()
        twoGuideBuilder.setTargetView(targetView)
            .setAlpha(guideOffset)
            .setAutoDismiss(false)
            .setOverlayTarget(false)
            .setHighTargetCorner(20)
            .setHighTargetPadding(20)
        twoGuideBuilder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
            override fun onDismiss(isAutoDismiss: Boolean) {
                listener?.onDismiss(isAutoDismiss)
                handler?.removeCallbacksAndMessages(null)
                if (isDismissingAll) return
                showGuildThreeStep(targetView, activity, overlayout, null)
            }

            override fun onShown() {
                currentStep = 2
                stepListener?.onStepShow(currentStep)
                handler?.postDelayed({ twoStepGuide?.dismiss(false) }, stepDelay)
                listener?.onShown()
            }
        })
        twoGuideBuilder.addComponent(twoGuide)
        twoStepGuide = twoGuideBuilder.createGuide()
        twoStepGuide?.setTargetListener(object : Guide.TargetListener {
            override fun onTargetRect(targetRect: RectF) {
                twoGuide.targetRect = targetRect
            }
        })
        twoStepGuide?.setShouldCheckLocInWindow(true)
        twoStepGuide?.show(activity, overlayout)
    }

}
