/*
 * Hosts a single room tip whose view, binding and animations are supplied by a `TipAdapter`. The
 * view registers with `RoomRouter` for the current room mode when it is constructed. From then on,
 * room lifecycle calls drive it: `roomStartLoad` subscribes to `ISSUE_SET_TIPVIEW_ADAPTER`
 * notifications. An adapter arriving that way replaces the current child with the adapter's
 * content view, binds it, and plays the enter animation. `roomStopLoad` cancels the adapter's
 * pending handler work and animations, then unsubscribes. The adapter keeps its view and
 * animations across these calls, so a reused adapter does not rebuild them.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData

class RoomFeedTipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), OnDataChangeObserver, ControllerProxy {

    /**
     * Subclasses create and bind the tip view and supply the two animations; the base class caches
     * them and starts them on `contentView`.
     */
    abstract class TipAdapter {

        /**
         * Set by `setTipAdapter` from `onCreateTipView` the first time the adapter is attached,
         * then kept for reuse.
         */
        var contentView: android.view.View? = null
        var inAnimation: Animation? = null
        var outAnimation: Animation? = null
        /**
         * Main-looper handler whose queue `cancelTipAnimation` empties.
         */
        var tiphandler: Handler = Handler(Looper.getMainLooper())

        fun cancelTipAnimation() {
            // A null token removes every pending callback and message on this handler, not just
            // one.
            tiphandler.removeCallbacksAndMessages(null)
            if (inAnimation != null) {
                inAnimation!!.cancel()
            }
            if (outAnimation != null) {
                outAnimation!!.cancel()
            }
        }

        abstract fun initEnterAnimAtion(): Animation

        abstract fun initExitAnimation(): Animation

        abstract fun onCreateTipView(parent: ViewGroup?): android.view.View?

        abstract fun onBindTipView(itemView: android.view.View?)

        fun startTipInAnimation() {
            // The enter animation is built on first use and the same instance is replayed
            // afterwards.
            if (inAnimation == null) {
                inAnimation = initEnterAnimAtion()
            }
            // With no content view yet, the animation is only created and nothing is started.
            if (contentView != null) {
                contentView!!.startAnimation(inAnimation)
            }
        }

        fun startTipOutAnimation() {
            if (outAnimation == null) {
                outAnimation = initExitAnimation()
            }
            if (contentView != null) {
                contentView!!.startAnimation(outAnimation)
            }
        }

        /**
         * Rebinds the existing view without recreating it.
         */
        fun tipNotifyChanged() {
            onBindTipView(contentView)
        }
    }

    private var viewCache: HashMap<Int, android.view.View?>? = null
    var mTipAdapter: TipAdapter? = null

    init {
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
    }

    override fun onDataChanged(issue: IssueKey?, o: Any?) {
        when (issue) {
            // Payloads that are not a `TipAdapter` are ignored.
            IssueKey.ISSUE_SET_TIPVIEW_ADAPTER -> if (o is TipAdapter) {
                setTipAdapter(o)
                if (mTipAdapter != null) {
                    mTipAdapter!!.startTipInAnimation()
                }
            }
            else -> {
            }
        }
    }

    override fun roomDataLoad(refresh: Boolean) {
    }

    override fun roomStartLoad() {
        // Observing starts only once the room begins loading, not at construction.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SET_TIPVIEW_ADAPTER, this)
    }

    override fun roomStop() {
        super.roomStop()
    }

    override fun roomStopLoad() {
        // Pending tip work is cancelled before unsubscribing, so no queued callback runs after the
        // room stops loading.
        if (mTipAdapter != null) {
            mTipAdapter!!.cancelTipAnimation()
        }
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun roomDestoryLoad() {
    }

    fun setTipAdapter(adapter: TipAdapter) {
        // Removing all children first keeps at most one tip view attached.
        removeAllViews()
        mTipAdapter = adapter
        // Create the tip view only once per adapter
        if (mTipAdapter!!.contentView == null) {
            mTipAdapter!!.contentView = mTipAdapter!!.onCreateTipView(this)
        }
        // Binding happens after the view is attached, so `onBindTipView` sees it inside this
        // parent.
        addView(mTipAdapter!!.contentView)
        mTipAdapter!!.onBindTipView(mTipAdapter!!.contentView)
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    // Caches findViewById lookups by view id
    fun findCachedView(id: Int): android.view.View? {
        var viewCache = viewCache
        if (viewCache == null) {
            viewCache = HashMap<Int, android.view.View?>().also { this.viewCache = it }
        }
        var view = viewCache.get(id)
        if (view == null) {
            view = findViewById<android.view.View>(id)
            viewCache.put(id, view)
        }
        return view
    }
}
