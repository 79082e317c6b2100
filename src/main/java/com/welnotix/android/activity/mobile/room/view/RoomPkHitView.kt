/*
 * Plays PK "hit" effects as SVGA animations on two stacked image views: a background layer (sivBg)
 * and a hit layer (sivHit). The view registers with RoomRouter, and the room lifecycle then drives
 * it. roomStartLoad subscribes to ISSUE_PK_ADDITION events, and roomStopLoad unsubscribes, stops
 * both animations and hides both views. Each event whose types list contains 3 starts the
 * background animation if it is idle, then picks a blue or red hit animation by comparing the
 * event's roomId with the current star id.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.welnotix.android.activity.mobile.room.RoomGiftPlayManager
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.data.PKAdditionData
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zallevan.android.R

/**
 * 吹风钳，吹风娃
 */
class RoomPkHitView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), ControllerProxy, OnDataChangeObserver {

    /**
     * The inflated layout must supply SVGAImageViews with ids sivBg and sivHit, because
     * onDataChanged looks them up without null checks.
     */
    init {
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.room_pk_hit_view, this);
    }

    /**
     * Decoding from assets under "svga/" finishes in a callback, and only then is the drawable
     * set, the loop count applied, the view shown and playback started. A decode error is ignored,
     * so the view keeps its previous state.
     */
    private fun playSvgaAnimation(
            view: SVGAImageView,
            path: String, loops: Int = 1, finishInvisible: Boolean = true,
            callBack: RoomGiftPlayManager.BaseSVGACallback? = null
    ) {
        SVGAParser.shareParser().decodeFromAssets("svga/$path", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                view.setImageDrawable(drawable)
                view.loops = loops
                view.visibility = View.VISIBLE
                view.startAnimation()
            }

            override fun onError() {
            }

        })


        // This callback is assigned at once, before decoding finishes, and replaces any earlier
        // one. INVISIBLE hides the view but keeps its layout space.
        view.callback = object : RoomGiftPlayManager.BaseSVGACallback() {
            override fun onFinished() {
                if (finishInvisible) {
                    view.visibility = View.INVISIBLE
                }
                callBack?.onFinished()
            }
        }
    }


    override fun roomStop() {
        super.roomStop()
    }

    override fun roomStartLoad() {
        // This observer registration is undone only by removeObserver in roomStopLoad.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PK_ADDITION, this)
    }

    /**
     * The true argument to stopAnimation also clears the current frame. Setting both views to GONE
     * makes the next playSvgaAnimation call show them again through VISIBLE.
     */
    override fun roomStopLoad() {
        DataChangeNotification.getInstance().removeObserver(this)
        //清理
        findViewById<SVGAImageView>(R.id.sivBg)?.stopAnimation(true)
        findViewById<SVGAImageView>(R.id.sivHit)?.stopAnimation(true)
        findViewById<ImageView>(R.id.sivBg)?.visibility = GONE
        findViewById<ImageView>(R.id.sivHit)?.visibility = GONE
    }

    override fun roomDataLoad(isManualRefresh: Boolean) {
    }

    override fun roomDestoryLoad() {
    }

    /**
     * A null key, or a value that is not PKAdditionData, leaves the view untouched.
     */
    override fun onDataChanged(key: IssueKey?, value: Any?) {
        key ?: return
        when (key) {
            IssueKey.ISSUE_PK_ADDITION -> {
                val pkAdditionData = value as? PKAdditionData ?: return
                pkAdditionData.types?.forEach {
                    //吹风
                    if (it == 3) {
                        // Checking isAnimating keeps repeated events from restarting a background
                        // that is already playing.
                        if (!findViewById<SVGAImageView>(R.id.sivBg).isAnimating) {
                            playSvgaAnimation(findViewById(R.id.sivBg), "pk_hit_bg.svga")
                        }
                        // forEach is inline, so this return exits onDataChanged itself, and no
                        // later entries in types are examined.
                        if (findViewById<SVGAImageView>(R.id.sivHit).isAnimating) return
                        // Equal ids select pk_blue_hit.svga and any other roomId selects
                        // pk_red_hit.svga. A null roomId therefore counts as different unless
                        // getStarId also returns null.
                        if (pkAdditionData.roomId == LiveCommonData.getStarId()) {
                            playSvgaAnimation(findViewById(R.id.sivHit), "pk_blue_hit.svga")
                        } else {
                            playSvgaAnimation(findViewById(R.id.sivHit), "pk_red_hit.svga")
                        }
                    }
                }
            }
            else -> {}
        }
    }
}
