/*
 * Shows a bouncing follow prompt in a live room and ties it to the room lifecycle that
 * `RoomRouter` drives. On construction it registers as a proxy for the current room mode and
 * starts hidden. `roomStartLoad` subscribes to the show-follow-guide notification, which records
 * an event and starts the bounce, and `roomDataLoad` hides any current prompt and asks
 * `FollowGuideManager` to schedule a new one. `roomStopLoad` hides the prompt and unsubscribes,
 * and `roomDestoryLoad` resets the manager. Every visibility change is mirrored into
 * `FollowGuideManager.isSuppressed`.
 */
package com.welnotix.android.activity.mobile.room.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.welnotix.android.activity.mobile.room.FollowGuideManager
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.zallevan.android.R

class FollowGuideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): RelativeLayout(context, attrs, defStyleAttr), ControllerProxy, OnDataChangeObserver {
    var valueAnim: ValueAnimator? = null

    init {
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.view_follow_guide, this)
        FollowGuideManager.register()
        clipChildren = false
        // This goes through the `setVisibility` override below, so `isSuppressed` is already false
        // once construction finishes.
        visibility = View.GONE
    }

    fun startGuide() {
        val translationDistance = DisplayUtils.dpToPx(10f)
        // The animator is built only on the first call and reused afterwards, so later calls only
        // restart it.
        if (valueAnim == null) {
            // Each 1000 ms cycle moves the view from 0 down to 10 dp and back to 0. With
            // `repeatCount` set to 5 it plays 6 cycles, about 6 seconds in all.
            valueAnim = ValueAnimator.ofFloat(0f, 1f, 0f)
            valueAnim?.repeatCount = 5
            valueAnim?.repeatMode = ValueAnimator.RESTART
            valueAnim?.duration = 1000
            valueAnim?.addUpdateListener {
                val value = it.animatedValue as Float
                translationY = value * translationDistance
                // The view hides itself when a frame reports a fraction of exactly 1.
                if (it.animatedFraction == 1f) {
                    visibility = View.GONE
                }
            }
        }
        valueAnim?.start()
        visibility = View.VISIBLE
    }

    fun hideGuide() {
        visibility = View.GONE
        // `cancel` is only called while the animator runs, so calling this before `startGuide`
        // only hides the view.
        if (valueAnim?.isRunning == true) {
            valueAnim?.cancel()
        }
    }

    override fun onDataChanged(key: IssueKey?, value: Any?) {
        when (key) {
            IssueKey.ISSUE_SHOW_FOLLOW_GUIDE -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc130")
                startGuide()
            }
            else -> {
            }
        }
    }

    override fun roomDataLoad(refresh: Boolean) {
        hideGuide()
        FollowGuideManager.startGuide()
    }

    override fun roomDestoryLoad() {
        FollowGuideManager.reset()
    }

    override fun roomStartLoad() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_FOLLOW_GUIDE, this)
    }

    override fun roomStopLoad() {
        hideGuide()
        // Hiding the view first also sets `isSuppressed` to false through `setVisibility`, before
        // the manager is told to cancel.
        FollowGuideManager.cancelSecretView()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // The flag is true only while the prompt is visible. GONE or INVISIBLE set it to false.
        FollowGuideManager.isSuppressed = visibility == View.VISIBLE
    }
}
