/*
 * Plays a PK intro in which two player panels slide in from opposite sides while a VS badge zooms
 * out from its center, then the view hides itself. bindPlayers fills in names and avatars.
 * startPkAnimation shows the view, runs the three animations and schedules the hide on a shared
 * handler. cancelAnimations clears that handler, hides the view and stops all three animations.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.welnotix.android.cloudapi.result.LianMaiInviteResult
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.pk_animation_view.view.*

class PkAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    var redAnimation: TranslateAnimation? = null
    var blueAnimation: TranslateAnimation? = null
    var vsAnimation: ScaleAnimation? = null
    init {
        LayoutInflater.from(context).inflate(R.layout.pk_animation_view, this)
    }
    // Bound to the looper of the thread that builds the view; start and cancel both clear all its
    // pending callbacks.
    var mHandler = Handler()
    fun bindPlayers(selfInfo: LianMaiInviteResult.Data, otherInfo: LianMaiInviteResult.Data) {
        ImageUtils.loadUrlWithMaxSize(rivRed, selfInfo.pic_url, R.drawable.default_room_user)
        ImageUtils.loadUrlWithMaxSize(rivBlue, otherInfo.pic_url, R.drawable.default_room_user)
        tvSelfName.text = selfInfo.nick_name
        tvOtherName.text = otherInfo.nick_name
    }

    /** Length of each part of the PK intro: the slide-ins, the VS zoom and the pause before hiding. */
    private fun pkAnimationDuration(): Long = 500L

    fun startPkAnimation() {
        // Drops a hide still pending from an earlier run so it cannot cut this run short.
        mHandler.removeCallbacksAndMessages(null)
        visibility = View.VISIBLE
        val location = IntArray(2)
        val LayoutRed = findViewById<ConstraintLayout>(R.id.LayoutRed)
        LayoutRed.getLocationInWindow(location)
        // A window x of 0 falls back to a 180dp offset. Otherwise the panel starts its width plus
        // its x to the left, fully off screen; e.g. width 300 and x 40 give -340.
        val layoutRedFromX = if (location[0] == 0) {
            -DisplayUtils.dpToPx(180).toFloat()
        } else {
            -(LayoutRed.width + location[0]).toFloat()
        }

        redAnimation = TranslateAnimation(layoutRedFromX, 0f, 0f, 0f)
        redAnimation?.duration = pkAnimationDuration()
        LayoutRed.startAnimation(redAnimation)

        val locationBlue = IntArray(2)
        val LayoutBlue = findViewById<ConstraintLayout>(R.id.LayoutBlue)
        LayoutBlue.getLocationInWindow(locationBlue)
        // Uses the same fallback. Otherwise the offset is the distance to the screen's right edge;
        // e.g. screen width 1080 and x 700 start the panel 380px to the right.
        val layoutBlueFromX = if (locationBlue[0] == 0) {
            DisplayUtils.dpToPx(180).toFloat()
        } else {
            (DisplayUtils.getScreenWidth() - locationBlue[0]).toFloat()
        }
        blueAnimation = TranslateAnimation(layoutBlueFromX, 0f, 0f, 0f)
        blueAnimation?.duration = pkAnimationDuration()
        LayoutBlue.startAnimation(blueAnimation)

        // Scales both axes from 0 to 1 around the badge's own center.
        vsAnimation = ScaleAnimation(0f, 1f, 0f, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.5f)
        vsAnimation?.duration = pkAnimationDuration()
        findViewById<ConstraintLayout>(R.id.LayoutVs).startAnimation(vsAnimation)

        // Only the red slide drives the hide. After it ends the view waits one more duration, so
        // it disappears about 1000ms after the start.
        redAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                mHandler.postDelayed(object : Runnable {
                    override fun run() {
                        this@PkAnimationView.visibility = View.GONE
                    }
                }, pkAnimationDuration())
            }

            override fun onAnimationStart(animation: Animation?) {
            }

        })
    }

    fun cancelAnimations() {
        mHandler.removeCallbacksAndMessages(null)
        this.visibility = View.GONE
        // The listener is detached before cancel so that an end callback from the cancel cannot
        // post a new hide.
        redAnimation?.setAnimationListener(null)
        redAnimation?.cancel()
        blueAnimation?.cancel()
        blueAnimation?.setAnimationListener(null)
        vsAnimation?.cancel()
        vsAnimation?.setAnimationListener(null)
    }
}
