/*
 * View extensions for throttling clicks, marking visibility with tags, and driving a per-second
 * countdown on a TextView. clickDelay keeps one shared record of the last clicked view and time in
 * ViewClickDelay, while clickWithTrigger keeps its delay and last time on each view's own tags.
 * startDown builds, starts and returns a CountDownWorker so the caller can cancel it.
 */
package com.welnotix.android.utils

import android.view.View
import android.view.animation.ScaleAnimation
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.zallevan.android.R

inline fun View.clickDelay(crossinline clickAction: () -> Unit) {
    setOnClickListener {
        // A click on a view whose hashCode differs from the last recorded one runs at once.
        // Repeated clicks on the same view run only after more than ViewClickDelay.clickDelay
        // milliseconds.
        if (hashCode() != ViewClickDelay.clickIndex) {//如果是不同的View ，就立即执行操作
            ViewClickDelay.clickIndex = hashCode()
            ViewClickDelay.lastClickTime = System.currentTimeMillis()
            clickAction()
        } else if (System.currentTimeMillis() - ViewClickDelay.lastClickTime > ViewClickDelay.clickDelay) { //时间超过设定好的误操作时间 执行操作并记录这次操作时间
            ViewClickDelay.lastClickTime = System.currentTimeMillis()
            clickAction()
        } else { //误操作
        }
    }
}

fun <T : View> T.clickEnable(): Boolean {
    val currentClickTime = System.currentTimeMillis()
    var flag = false
    // With no stored time, the default of -801 lets the first click pass. After that, a click
    // within triggerDelay ms of the last accepted one returns false and leaves the stored time
    // unchanged.
    if (currentClickTime - triggerLastTime >= triggerDelay) {
        flag = true
        triggerLastTime = currentClickTime
    }
    return flag
}

//设置点击间隔time毫秒，间隔内的再次点击不会调用block
fun <T : View> T.clickWithTrigger(time: Long = 600, block: (T) -> Unit) {
    triggerDelay = time
    setOnClickListener {
        if (this.clickEnable())
            block(it as T)
    }
}
private var <T : View> T.triggerDelay: Long
    get() = if (getTag(1123461123) != null) getTag(1123461123) as Long else 800L
    set(value) {
        setTag(1123461123, value)
    }

private var <T : View> T.triggerLastTime: Long
    get() = if (getTag(1123460103) != null) getTag(1123460103) as Long else -801L
    set(value) {
        setTag(1123460103, value)
    }

fun View.removeVisibleWithTag() {
    setTag(R.id.tag_remove, null)
    setTag(R.id.tag_keep, null)
}

fun View.setGoneWithTag() {
    visibility = View.GONE
    setTag(R.id.tag_remove, null)
    setTag(R.id.tag_keep, null)
}

//设置为可见，或在满足条件时打上移除标记
fun View.setVisibleWithTag() {
    // In hide mode the view is not shown but is tagged for removal, and its visibility is left as
    // it was.
    if (BroadCastRoomActivity.isHideMode()) {
        setTag(R.id.tag_remove, 3)
    } else {
        if (visibility == View.VISIBLE) {

        } else {
            visibility = View.VISIBLE
        }
    }
}

//倒计时相关
/**
 * @param onTick 秒回调
 */
fun TextView.startDown(
    millisInFuture: Long,
    redThreshold: Int = -1,
    animThreshold: Int = -1,
    onTick: (sec: Int) -> Unit = {}
): CountDownWorker {
    val originalColors = textColors
    // Shrinks the view to 75% about its centre over one second, then repeats once.
    val scaleAnimation = ScaleAnimation(1f, 0.75f, 1f, 0.75f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f)
    scaleAnimation.duration = 1000
    scaleAnimation.repeatCount = 1
    val worker = object : CountDownWorker(millisInFuture, 1000) {
        override fun onFinish() {
            clearAnimation()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Each tick first checks that the context still resolves to an activity, and cancels
            // the countdown otherwise.
            if (context != null && ActivityManager.getActivity(context) != null) {
                var s = "0s"
                if (millisUntilFinished > 0) {
                    s = TimeUtils.formatMinutesOrSeconds(millisUntilFinished)
                    // Results longer than two characters are kept as they are. A two-character
                    // result such as "45" becomes "45s", and "00" becomes "0s".
                    if (s.length > 2) {

                    } else {
                        s = if (s != "00") {
                            "${s}s"
                        } else {
                            "0s"
                        }
                    }
                }
                text = s
                // Seconds are truncated: with redThreshold 10 and 9500 ms left, 9 < 10 turns the
                // text red. Otherwise the colors captured at start are restored.
                if (redThreshold > 0 && millisUntilFinished.toInt() / 1000 < redThreshold) {
                    setTextColor(ContextCompat.getColor(context, com.xiaoneng.xnchatui.R.color.red))
                } else {
                    originalColors?.let {
                        setTextColor(it)
                    }
                }
                if (animThreshold > 0 && millisUntilFinished.toInt() / 1000 < animThreshold) {
                    startAnimation(scaleAnimation)
                }
                onTick(millisUntilFinished.toInt() / 1000)
            } else {
                cancel()
            }
        }
    }
    worker.start()
    return worker
}
