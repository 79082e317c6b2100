/*
 * An overlay that shows a recommendation tip sent through DataChangeNotification under
 * ISSUE_HOME_RECOM_NOTIFY. It starts fully transparent. Each tip makes it opaque and queues a task
 * on the window handler that fades it out over 1000 after 30000. The view registers itself as a
 * room controller proxy when built. roomStartLoad() subscribes to the tip key and roomStopLoad()
 * unsubscribes, so tips only arrive between those calls.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.HandlerCompat
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.zallevan.android.R

class RoomStarHomeRecomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):FrameLayout(context, attrs, defStyleAttr), OnDataChangeObserver, ControllerProxy {

    init {
        // Registered under the room mode current at construction, before the layout is inflated.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.room_star_home_recom, this, true)
        // Hidden until the first tip arrives.
        alpha = 0f
    }
    fun cancelAnimations(){
        // Clears this view's pending hide task from the window's shared handler. The handler is
        // null while detached, so then only the fade is cancelled.
        handler?.apply {
            removeCallbacksAndMessages(this@RoomStarHomeRecomView)
        }
        animate()?.cancel()
    }

        /**
         * Each new tip cancels the pending hide and any running fade before showing itself, so the
         * 30000 delay restarts with every tip.
         */
        override fun onDataChanged(issueKey: IssueKey?, any: Any?) {
        issueKey?.apply {
            when (this) {
                IssueKey.ISSUE_HOME_RECOM_NOTIFY ->{
                    (any as? String)?.apply {
                        cancelAnimations()
                        alpha = 1f
                        findViewById<TextView>(R.id.tvTipRecom).run {
                            text = this@apply
                            val hideTask = object:Runnable {
                                override fun run() {

                                    this@RoomStarHomeRecomView.animate()?.alpha(0f)?.setDuration(1000)?.start()
                                }
                            }
                            this@RoomStarHomeRecomView.handler?.apply {
                               // The view itself is the token, so cancelAnimations() removes only
                               // this view's hide task. If the view is detached, handler is null
                               // and no hide is queued, so the tip stays opaque.
                               HandlerCompat.postDelayed(this, hideTask, this@RoomStarHomeRecomView, 30000)
                            }

                        }
                    }
                    return
                }
                else -> {}
            }
        }
            return
    }


    override fun roomDestoryLoad() {

    }
    override fun roomStartLoad() {
        // Clears any hide or fade left from an earlier room before subscribing again.
        cancelAnimations()
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_HOME_RECOM_NOTIFY, this)
    }

    override fun roomDataLoad(isRestore: Boolean) {
    }

    override fun roomStopLoad() {
        // Removes this observer for every key it was added under.
        DataChangeNotification.getInstance().removeObserver(this)
    }

}
