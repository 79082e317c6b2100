/*
 * An overlay for a live room in preview mode. It registers itself with RoomRouter as a
 * ControllerProxy for the current room mode, and the room then calls roomStartLoad, roomDataLoad
 * and roomStopLoad on it. roomStartLoad subscribes to the star-info notification, onDataChanged
 * fills in the name and location, and roomStopLoad unsubscribes. roomDataLoad shows the overlay
 * and stops room scrolling in preview mode; the go-live button hides it, lets scrolling resume and
 * tells previewClickListener.
 */
package com.elvedor.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.elvedor.android.helper.HotPushHelper
import com.zallevan.android.R
import kotlinx.android.synthetic.main.view_preview_room.view.*

class PreviewRoomView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ControllerProxy, OnDataChangeObserver {
    // Optional; when it is null, the buttons still hide the overlay and send the scroll
    // notification.
    var previewClickListener: PreviewClickListener? = null

    init {
        // Registration uses the room mode read at construction time and happens before the layout
        // is inflated.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.view_preview_room, this)
        // Hidden until roomDataLoad finds the room in preview mode.
        visibility = View.GONE
        ivBack.setOnClickListener {
            // HotPushHelper.scheduled is set before the hosting activity is finished.
            HotPushHelper.scheduled = true
            ActivityManager.getActivity(context)?.finish()

        }
        tvToLive.setOnClickListener {
            visibility = View.GONE
            // Pairs with the STOP_SCROLL notification sent by roomDataLoad when the overlay was
            // shown.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIVE_ROOM_ENABLE_SCROLL);
            previewClickListener?.onGoLive()
        }
    }

    fun showStarInfo(name: String, location: String) {
        tvNickname.text = name
        tvLocation.text = location
    }

    // Only the star-info success key is handled; any other key is ignored.
    override fun onDataChanged(key: IssueKey?, value: Any?) {
        when (key) {
            IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS -> {
                val name = LiveCommonData.getStarNickName()
                val location = LiveCommonData.getStarLocation()
                showStarInfo(name, location)
            }
            else -> {}
        }
    }

    // Visibility is decided again on every load, so a reload that is no longer in preview mode
    // hides the overlay; STOP_SCROLL is sent only when it is shown.
    override fun roomDataLoad(reLoad: Boolean) {
        if (LiveCommonData.getRoomExtraInfo().isPreviewMode) {
            visibility = View.VISIBLE
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIVE_ROOM_STOP_SCROLL); // 预告模式禁止滑动
            previewClickListener?.onPreviewShown()
        } else {
            visibility = View.GONE
        }
    }

    override fun roomStartLoad() {
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this)
    }

    override fun roomStopLoad() {
        // Removes this view as an observer; it is added again on the next roomStartLoad.
        DataChangeNotification.getInstance().removeObserver(this);
    }

    override fun roomDestoryLoad() {
    }

    interface PreviewClickListener {
        fun onPreviewShown()
        fun onGoLive()
    }
}
