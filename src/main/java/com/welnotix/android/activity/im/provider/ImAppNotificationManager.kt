/*
 * Shows an in-app pop-up for incoming IM messages on top of whichever activity is current.
 * register adds this object as an ImHelper listener and unregister removes it. Between those
 * calls, onReceived filters each message and passes matches to addMessage. addMessage checks the
 * notify setting and MessageUtils, then on the main thread reuses or creates an
 * AppNotificationView attached to the current activity's decor view and found again through a view
 * tag.
 */
package com.welnotix.android.activity.im.provider

import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.support.im.MessageUtils
import com.welnotix.android.framework.support.im.OnImReceiveMessageListener
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.widget.AppNotificationView
import com.zallevan.android.R
import com.welnotix.android.framework.utils.IMUtils
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import android.widget.FrameLayout
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import kotlin.jvm.JvmStatic

object ImAppNotificationManager : OnImReceiveMessageListener {

    @JvmStatic
    fun register() {
        ImHelper.addListener(this)
    }

    @JvmStatic
    fun unregister() {
        ImHelper.removeListener(this)
    }

    override fun onReceived(
        message: Message,
        left: Int,
        hasPackage: Boolean,
        offline: Boolean
    ): Boolean {
        // A private text message from someone other than the open chat shows the in-app notice
        // (AppNotificationView draws text messages only). Always returns false.
        if (message.conversationType == Conversation.ConversationType.PRIVATE && message.content is TextMessage
            && IMUtils.getChatTargetId().toString() != message.senderUserId) {
            addMessage(message)
        }
        return false
    }

    fun addMessage(message: Message) {
        // No pop-up is shown when notifications are turned off in ShowConfig or when
        // MessageUtils.shouldDisplayMessage returns true for this message.
        if (!ShowConfig.isNotifyEnabled() || MessageUtils.shouldDisplayMessage(message)) {
            return
        }
        // All view work runs in this posted block. If there is no current activity, window or
        // decor view, the message is dropped without a pop-up.
        Manager.getInstance().postToMainThread {
            val currentActivity = ActivityManager.getInstance().currentActivity
                    ?: return@postToMainThread
            val window = currentActivity.window ?: return@postToMainThread
            val decorView = window.decorView ?: return@postToMainThread

            // The notification view is kept on the decor view under this tag key
            val tag = decorView.getTag(R.string.no_data)
            if (tag is AppNotificationView) {
                // A newer message replaces the one on screen: the old pop-up is dismissed at once
                // and the same view shows the new message. The screen-start event is reported only
                // on this reuse path, not when the view is first created.
                tag.dismissNow()
                SensorsUtils.getSharedInstance().reportScreenStart("Aftc003")
                tag.showMessage(message)
            } else {
                val context = decorView.context
                val view = AppNotificationView(context)
                // The new view is attached invisible, and showMessage is called only after it has
                // been added.
                view.visibility = View.INVISIBLE
                // The tag is set before the view is added, so the next message on this window
                // takes the reuse branch.
                decorView.setTag(R.string.no_data, view)
                (decorView as ViewGroup).addView(
                    view, FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.BOTTOM or Gravity.RIGHT
                        // The view is anchored to the bottom-right corner and raised 150 dp above
                        // the bottom edge.
                        bottomMargin = DisplayUtils.dpToPx(150)
                    }
                )
                view.showMessage(message)
            }
        }
    }
}
