/*
 * Drives a four-step send-gift guide built with GuideBuilder, and keeps each created Guide in a
 * field so components and callers can dismiss it. shouldShowGuide must run first: it builds the
 * per-user preferenceKey and, for a user who has not finished the guide, marks the guide active
 * and posts step 1. Each show method records its step in currentStep once shown, and steps three
 * and four post a 5-second auto-dismiss on the shared main-looper handler. onGuideDismissed and
 * dismissAllGuides clear pending callbacks and reset the state.
 */
package com.welnotix.android.utils.guide

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import com.binioter.guideview.Guide
import com.binioter.guideview.GuideBuilder
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.UserUtils

/**
 * 送礼物引导管理类
 */
object SendGiftGuideManager {
    var oneStepGuide: Guide? = null
    var twoStepGuide: Guide? = null
    var threeStepGuide: Guide? = null
    var fourStepGuide: Guide? = null
    /**
     * Set by shouldShowGuide for a user who has not seen the guide, and cleared by
     * onGuideDismissed and dismissAllGuides.
     */
    var guideActive = false
    /**
     * The step shown last, from 1 to 4, or 0 after a reset.
     */
    var currentStep = 0
    var fromH5 = false
    /**
     * OneGiftGuideComponent uses this as the gift id to look up when the step-one gift is tapped.
     */
    val guideInterval = 921L
    /**
     * Filled only by shouldShowGuide. onGuideDismissed writes under whatever key was last set, so
     * it must run after shouldShowGuide.
     */
    var preferenceKey = ""
    lateinit var translateAnimation: TranslateAnimation
    var handler: Handler?

    init {
        // A single animation instance is shared by every guide. It moves the view up by 8 dp over
        // 1000 ms and, with REVERSE and a huge repeat count, bobs back and forth until it is
        // cleared.
        translateAnimation = TranslateAnimation(0f, 0f, 0f, -DisplayUtils.dpToPx(8).toFloat())
        translateAnimation.duration = 1000
        translateAnimation.repeatMode = Animation.REVERSE
        translateAnimation.repeatCount = Int.MAX_VALUE
        handler = Handler(Looper.getMainLooper())
    }

    fun showOneStepGuide(targetView: View, activity: Activity) {
        val builder = GuideBuilder()
        builder.setTargetView(targetView)
                .setAlpha(150)
                .setAutoDismiss(false)
                .setOverlayTarget(false)
                .setHighTargetCorner(20)
                .setAlpha(180)
        val oneStepComponent = OneGiftGuideComponent()
        builder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
            override fun onShown() {
                currentStep = 1
                oneStepComponent.startGuideAnimation(translateAnimation)
            }

            // Step one passes its dismissal straight to onGuideDismissed, so closing it, including
            // through the gift tap, ends the guide and stores the shown flag.
            override fun onDismiss(isAutoDismiss: Boolean) {
                oneStepComponent.stopGuideAnimation()
                onGuideDismissed(isAutoDismiss)
            }

        })
        builder.addComponent(oneStepComponent)
        oneStepGuide = builder.createGuide()
        oneStepGuide?.show(activity)
    }

    fun showTwoStepGuide(targetView: View, activity: Activity, overlayout: ViewGroup, listener: GuideBuilder.OnVisibilityChangedListener) {
        val builder = GuideBuilder()
        builder.setTargetView(targetView)
                .setAlpha(150)
                .setAutoDismiss(false)
                .setOverlayTarget(false)
                .setHighTargetCorner(20)
                .setHighTargetPadding(20)
                .setAlpha(180)
        val twoStepComponent = TwoGiftGuideComponent()
        builder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
            override fun onShown() {
                currentStep = 2
                listener.onShown()
            }

            // Step two does not call onGuideDismissed. Its dismissal only reaches the caller's
            // listener, so no flag is written here.
            override fun onDismiss(isAutoDismiss: Boolean) {
                listener.onDismiss(isAutoDismiss)
            }

        })
        builder.addComponent(twoStepComponent)
        twoStepGuide = builder.createGuide()
        twoStepGuide?.show(activity, overlayout)
    }

    fun showThreeStepGuide(targetView: View, activity: Activity, overlayout: ViewGroup, listener: GuideBuilder.OnVisibilityChangedListener) {
        val builder = GuideBuilder()
        builder.setTargetView(targetView)
                .setAlpha(150)
                .setAutoDismiss(true)
                .setHighTargetCorner(40)
                .setOverlayTarget(true)
                .setAlpha(180)
        val threeStepComponent = ThreeGiftGuideComponent()
        builder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
            override fun onShown() {
                currentStep = 3
                listener.onShown()

                //5秒隐藏
                handler?.postDelayed(object : Runnable {
                    override fun run() {
                        threeStepGuide?.dismiss(true)
                    }
                }, 5000)
            }

            override fun onDismiss(isAutoDismiss: Boolean) {
                // Only an automatic close finishes the guide and stores the flag. A user close is
                // only tracked, and the caller's listener hears both cases.
                if (isAutoDismiss) {
                    onGuideDismissed(isAutoDismiss)

                    //自动关闭
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc125b001");
                } else {
                    //用户点击关闭
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc125b003");
                }
                listener.onDismiss(isAutoDismiss)
            }

        })
        builder.addComponent(threeStepComponent)
        threeStepGuide = builder.createGuide()
        threeStepGuide?.show(activity, overlayout)
    }


    fun showFourStepGuide(targetView: View, activity: Activity, overlayout: ViewGroup) {
        val builder = GuideBuilder()
        builder.setTargetView(targetView)
                .setAlpha(150)
                .setAutoDismiss(true)
                .setHighTargetCorner(30)
                .setOverlayTarget(true)
                .setAlpha(180)
        val fourStepComponent = FourGiftGuideComponent()
        builder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
            override fun onShown() {
                currentStep = 4
                //5秒隐藏
                handler?.postDelayed(object : Runnable {
                    override fun run() {
                        fourStepGuide?.dismiss(true)
                    }
                }, 5000)
            }

            override fun onDismiss(isAutoDismiss: Boolean) {
                // Step four finishes the guide whichever way it closes, then tracks one event for
                // an auto close or another for a user close.
                onGuideDismissed(isAutoDismiss)
                if (isAutoDismiss) {
                    //自动关闭
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc125b002");

                } else {
                    //用户点击关闭
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc125b004");

                }
            }

        })
        builder.addComponent(fourStepComponent)
        fourStepGuide = builder.createGuide()
        fourStepGuide?.show(activity, overlayout)
    }


    /**
     * 返回是否已展示过引导，fromH5 表示是否是h5来调用的
     */
    fun shouldShowGuide(fromH5: Boolean = false): Boolean {
        this.fromH5 = fromH5
        // The key is per user; for example, user id 42 gives HAS_SEND_GIFT_GUILD42.
        preferenceKey = "HAS_SEND_GIFT_GUILD" + UserUtils.getUserId()
        // The stored flag is returned as is: true means this user already completed the guide, and
        // only false posts ISSUE_GIFT_GUIDE_STEP with step 1.
        val result = Preferences.getBoolean(preferenceKey, false)
        if (!result) {
            guideActive = true
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_GUIDE_STEP, 1)
        }
        return result
    }

    /**
     * 引导关闭后重置状态并记录已展示
     */
    fun onGuideDismissed(isAutoDismiss: Boolean) {
        // Passing null removes every pending runnable and message on the handler, including any
        // 5-second auto-dismiss still waiting.
        handler?.removeCallbacksAndMessages(null)
        guideActive = false
        currentStep = 0
        Preferences.currentEditor().putBoolean(preferenceKey, true).commit()
    }

    /**
     * 关闭所有引导
     */
    fun dismissAllGuides() {
        // State is reset and pending auto-dismisses are removed before each guide is dismissed as
        // a non-automatic close. Each field is then nulled so that stale guides are not reused.
        handler?.removeCallbacksAndMessages(null)
        guideActive = false
        currentStep = 0
        oneStepGuide?.dismiss(false);
        oneStepGuide = null
        twoStepGuide?.dismiss(false);
        twoStepGuide = null
        threeStepGuide?.dismiss(false);
        threeStepGuide = null
        fourStepGuide?.dismiss(false);
        fourStepGuide = null
    }

}
