/*
 * A FrameLayout that shows queued run-way messages one at a time in a banner. The banner is drawn
 * by a holder chosen from the pp_runway_type attribute. A message is polled from PPDataManager on
 * attach, on each PP_RUN_WAY_MESSAGE notification, and after each banner leaves. Each banner
 * slides in, rests 4 s, slides out, and then the next message is tried, so the queue drains in
 * sequence.
 */
package com.elvedor.android.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.welnotix.android.cloudapi.data.PPRunWayMessage
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.elvedor.android.base.PPDataManager
import com.zallevan.android.R

class PPRunWayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs), DefaultLifecycleObserver {

    private val logTag = "PPRunWayView:"
    /**
     * The handler uses the constructing thread's looper. Every display step is posted through it,
     * so onDetachedFromWindow can cancel all pending steps at once.
     */
    private val handler = Handler()
    /**
     * Only onResume and onPause change this flag, and they arrive only after setLifecycle. Until
     * then it stays false and nothing is shown.
     */
    private var resumed = false

    private val dataObserver = object : OnDataChangeObserver {
        override fun onDataChanged(key: IssueKey?, o: Any?) {
            handler.post { tryShowMessage() }
        }
    }

    private val viewHolder: PPRunWayViewHolder

    init {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.PPRunWayView)
        // Type 2 selects the left holder. The default 1, or any other value, selects the centered
        // one.
        val type = typeArray.getInt(R.styleable.PPRunWayView_pp_runway_type, 1)
        typeArray.recycle()
        // 实例化ViewHolder
        viewHolder = when (type) {
            2 -> PPRunWayLeftViewHolder(context)
            else -> PPRunWayCenterViewHolder(context)
        }
    }

    private fun dismissRunWayView() {
        // playIn is the exit animation here. Once it has detached the banner, the next queued
        // message is tried.
        viewHolder.playIn {
            handler.post { tryShowMessage() }
        }
    }

    private fun tryShowMessage() {
        // A message is polled only when the view is visible, the owner is resumed and the holder
        // is not attached. Otherwise the queue is left untouched until the next trigger.
        if (visibility != View.VISIBLE) return
        if (!resumed) return
        if (viewHolder.isAttached()) return
        val message = PPDataManager.pollRunWayMessage()
        if (message != null) {
            showMessage(message)
        }
    }

    private fun showMessage(message: PPRunWayMessage) {
        viewHolder.showMessage(message)
        viewHolder.addTo(this)
        // The 4000 ms delay starts when the entrance animation ends, so the banner rests in place
        // for 4 s.
        viewHolder.playOut {
            handler.postDelayed({
                dismissRunWayView()
            }, 4000L)
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Posting this picks up messages that were queued before the view attached.
        handler.post { tryShowMessage() }
        DataChangeNotification.getInstance().addObserver(IssueKey.PP_RUN_WAY_MESSAGE, dataObserver)

    }

    override fun onDetachedFromWindow() {
        DataChangeNotification.getInstance().removeObserver(dataObserver)
        // This drops pending show and delayed dismissal posts, so none of them run after detach.
        handler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    override fun onPause(owner: LifecycleOwner) {
        resumed = false
    }

    override fun onResume(owner: LifecycleOwner) {
        resumed = true
    }

    /**
     * Registering the observer delivers the owner's current state, so an owner that is already
     * resumed sets resumed to true right away.
     */
    fun setLifecycle(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(this)
    }
}
