/*
 * Shows a countdown badge with an SVGA animation while a force-kiss message is active in a room.
 * RoomRouter lifecycle calls subscribe it to FORCE_KISS_ING_MESSAGE notifications and unsubscribe
 * it again. Each notification either starts the effect with the received bean or hides it. The
 * bean in mForceKissBean is shared state: the once-per-second countdown decrements its expires_sec
 * in place, and a click shows ForceKissHint for that same bean. Visibility goes through
 * VisibleViewQueue rather than being set directly.
 */
package com.welnotix.android.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.helper.VisibleViewQueue
import com.welnotix.android.sdk.lib.util.DateUtils
import com.welnotix.android.widget.popwindow.ForceKissHint
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zallevan.android.R
import kotlinx.android.synthetic.main.force_kis_view.view.*

class ForceKissView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), OnDataChangeObserver, ControllerProxy {

    private val context: Context
    // Set by showForceKiss and read by the click listener and the countdown, so a show must happen
    // before either runs.
    private lateinit var mForceKissBean: Message.ForceKissBean
    // Guards startEffect so a repeated show neither decodes the animation nor posts the countdown
    // a second time; stopPlayback clears it.
    private var running = false
    // Created lazily on the main looper and nulled in stopPlayback, so each run gets a fresh
    // handler.
    private var handler: Handler? = null
    // Built on the first click and reused for later clicks.
    private var hint:ForceKissHint? = null

    init {
        this.context = context
        // Registers for room lifecycle callbacks under the room mode current at construction.
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.force_kis_view, this)

        // Each click anchors the hint to this view and passes the bean currently being counted
        // down.
        this@ForceKissView.setOnClickListener{
            if(null==hint){
                hint = ForceKissHint(context)
            }
            hint?.show(this@ForceKissView,mForceKissBean)
        }

    }

    private val svgaCallback = object : SVGAParser.ParseCompletion {
        override fun onComplete(videoItem: SVGAVideoEntity) {
            val drawable = SVGADrawable(videoItem)
            kiss_img.setImageDrawable(drawable)
            kiss_img.loops = 0
            kiss_img.startAnimation()
        }

        // A failed decode leaves the image empty, while the countdown, posted separately, still
        // runs.
        override fun onError() {
        }
    }

    // Ticks once per second: shows the remaining time and counts it down, hiding the view when it runs out
    private val countdownTask: Runnable = object : Runnable {
        override fun run() {
            countdown_time.text = DateUtils.formatSeconds(mForceKissBean.expires_sec)
            // Reposting before the check matters: when time is up, hideForceKiss removes every
            // pending callback, this repost included, which ends the loop. Example: with
            // expires_sec 2 the ticks show 2, then 1, then 0 and hide, so zero stays on screen for
            // one second.
            handler?.postDelayed(this, 1000)

            if (mForceKissBean.expires_sec > 0) {
                mForceKissBean.expires_sec -= 1
            } else {
                hideForceKiss()
            }
        }
    }


    // Only the first show of a run starts anything. A later show while running just swaps
    // mForceKissBean, and the running countdown picks up the new value on its next tick.
    private fun startEffect() {
        if (!running) {
            SVGAParser.shareParser()?.decodeFromAssets("svga/force_kiss.svga", svgaCallback)
            if (handler == null) {
                handler = Handler(Looper.getMainLooper())
            }
            // Zero delay makes the remaining time appear on the first pass of the main loop.
            handler?.postDelayed(countdownTask, 0)
            running = true

        }
    }

    // Ends both the animation and every pending tick.
    private fun stopPlayback() {
        running = false
        kiss_img.stopAnimation()
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    fun showForceKiss(forceKissBean:Message.ForceKissBean){
        this.mForceKissBean = forceKissBean
        startEffect()
        setViewVisible(View.VISIBLE)
    }

    fun hideForceKiss(){
        stopPlayback()
        setViewVisible(View.GONE)
    }

    // Accepts either a full ForceKissMessage or a bare ForceKissBean, which is wrapped into a
    // message so both take one path. A bean with expires_sec above 0 is stamped with the current
    // time and shown. A missing bean, or one at 0 or below, hides the view. Other issues and null
    // data are ignored.
    override fun onDataChanged(issue: IssueKey?, data: Any?) {
         when(issue){
             IssueKey.FORCE_KISS_ING_MESSAGE ->{
                 data?.let {
                     var forceKissMessage:Message.ForceKissMessage? = null
                     if(it is Message.ForceKissMessage){
                         forceKissMessage = it
                     }else if(it is Message.ForceKissBean){
                         forceKissMessage = Message.ForceKissMessage()
                         forceKissMessage.data_d = Message.ForceKissMessage.DataDBean().apply {
                             force_kiss = it
                         }
                     }

                     forceKissMessage?.let {forceKissMessage ->
                         val forceKissBean = forceKissMessage.data_d.force_kiss
                         if(forceKissBean != null && forceKissBean.expires_sec>0){
                             forceKissBean.currentTime = System.currentTimeMillis()
                             showForceKiss(forceKissBean)
                         }else{
                             hideForceKiss()
                         }

                     }


                 }


             }
             else -> {}
         }
    }

    // Starts out hidden by removing this view from the queue once the layout is inflated.
    override fun onFinishInflate() {
        super.onFinishInflate()
        setViewVisible(View.GONE)
    }

    // Any room data load, refresh or not, clears an effect left from before.
    override fun roomDataLoad(isRefresh: Boolean) {
        hideForceKiss()
    }

    override fun roomDestoryLoad() {
    }

    // Subscribes only while the room is loaded; roomStopLoad undoes this.
    override fun roomStartLoad() {
        DataChangeNotification.getInstance().addObserver(IssueKey.FORCE_KISS_ING_MESSAGE,this)
    }

    override fun roomStopLoad() {
        // Unsubscribes this observer, then hides any running effect.
        DataChangeNotification.getInstance().removeObserver(this)
        hideForceKiss()
    }

    // VISIBLE adds this view to VisibleViewQueue under its slot; any other value, INVISIBLE
    // included, removes it. The method never calls setVisibility itself.
    fun setViewVisible(visibility: Int) {
        // Slot of this view in the visible view queue
        val propId: Int = 104

        when (visibility) {
            View.VISIBLE -> VisibleViewQueue.getInstance().addView(propId, this)
            else -> VisibleViewQueue.getInstance().removeView(propId, this)
        }
    }







}
