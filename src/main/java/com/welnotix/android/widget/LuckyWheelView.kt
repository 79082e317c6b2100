/*
 * Puts a clickable lucky-wheel entry in a room that is visible only while the current time falls
 * inside a festival window. The window times and page URL are read once, at construction, from
 * PropertiesUtils. Visibility goes through VisibleViewQueue under key 204 rather than being set on
 * the view directly. The check runs on attach and again on every room scroll-change notification,
 * and the observer registered on attach is removed on detach. A click opens the URL in a
 * full-screen H5 popup.
 */
package com.welnotix.android.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.welnotix.android.cloudapi.data.FestivalTimeStampFlint
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.helper.VisibleViewQueue
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.widget.live.H5JsActivityComWindow
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class LuckyWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, OnDataChangeObserver {

    /**
     * Used both to build the popup and to look up the host activity whose decor view anchors it.
     */
    var mContext: Context = context

    lateinit var festivalFlint: FestivalTimeStampFlint

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.lucky_wheel_view, this)
        // Read only here, so later changes to the stored timestamps are not seen by this instance.
        festivalFlint = PropertiesUtils.getFestivalTimeStamp()
        setOnClickListener(this)
    }

    fun isInActivePeriod(): Boolean {
        // Compares in seconds, and both ends are inclusive: with start 100 and end 200, a time of
        // 200 still counts as active.
        val now = System.currentTimeMillis() / 1000
        return now in festivalFlint.lucky_wheel_start..festivalFlint.lucky_wheel_end
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setViewVisibility(if (isInActivePeriod()) View.VISIBLE else View.GONE)
        // Registration happens on every attach and is undone in onDetachedFromWindow, so
        // re-attaching does not leave a stale subscription.
        DataChangeNotification.getInstance().addObserver(
            IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM,
            this
        )
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // Only clicks on this view itself open the popup; tracking below still runs for any view
        // passed in.
        if (v == this) {
            // An empty or null URL opens nothing, but the click is still tracked.
            if (!TextUtils.isEmpty(festivalFlint.lucky_wheel_url)) {
                val wheelPopupWindow =
                    H5JsActivityComWindow(mContext, festivalFlint.lucky_wheel_url)
                wheelPopupWindow.makeTransparent()
                // A semi-transparent black backdrop covers the screen behind the web content.
                val colorDrawable = ColorDrawable(Color.parseColor("#66000000"))
                wheelPopupWindow.setBackgroundDrawable(colorDrawable)
                wheelPopupWindow.height = ViewGroup.LayoutParams.MATCH_PARENT
                wheelPopupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
                // Both dimensions are MATCH_PARENT, so showing at the bottom of the decor view
                // fills the whole window.
                wheelPopupWindow.showAtLocation(
                    ActivityManager.getActivity(mContext).window.decorView, Gravity.BOTTOM, 0, 0
                )
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onDataChanged(issue: IssueKey?, value: Any?) {
        when (issue) {
            IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM -> {
                // Re-runs the time check whenever the room changes, so the entry appears or
                // disappears as the window opens or closes.
                setViewVisibility(if (isInActivePeriod()) VISIBLE else GONE)
            }
            else -> {
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    /**
     * Never calls setVisibility itself; adding to or removing from the queue under key 204 is the
     * only effect.
     */
    fun setViewVisibility(visibility: Int) {
        // 204 is the queue key of the lucky wheel entrance
        if (visibility == View.VISIBLE) {
            VisibleViewQueue.getInstance().addView(204, this)
        } else {
            VisibleViewQueue.getInstance().removeView(204, this)
        }
    }
}
