/*
 * Animates a frame of lamp images in two modes: a chase that marks one lamp after another along
 * viewList, and a flash where neighbouring lamps alternate between two images. Construction fills
 * viewList from the four side layouts. When isLopper is set, the chase hands over to flashing once
 * it reaches the last lamp. Both modes run on delayed posts, which stopFlashing cancels.
 */
package com.welnotix.android.widget

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.zallevan.android.R
import kotlinx.android.synthetic.main.game_light_view.view.*

class GameRoundLightView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    // Chase order: top and right sides in child order, bottom and left in reverse.
    var viewList: MutableList<ImageView> = ArrayList()
    var mHandler: Handler = Handler()
    // When true, finishing the chase starts flashing instead of stopping.
    var isLopper: Boolean = false
    // Index 1 is the chase mark and index 0 the resting image; in flash mode a lamp's tag picks
    // the index.
    var backgroundList: List<Int> = listOf(R.drawable.round_light, R.drawable.round_dark)
    // Delay in milliseconds between chase steps and between flash toggles.
    var flashingTime: Long = 100L

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.game_light_view, this)

        addLightsForward(view.layoutTop)
        addLightsForward(view.layoutRight)
        addLightsBackward(view.layoutBottom)
        addLightsBackward(view.layoutLeft)
    }


    // Alternating start tags make neighbouring lights flash out of phase
    private fun registerLight(childLayout: ViewGroup, index: Int) {
        (childLayout.getChildAt(index) as ImageView)
                .apply {
                    viewList.add(this)
                    // Tag is the parity of the lamp's list position, so lamp 0 starts on
                    // round_light and lamp 1 on round_dark.
                    tag = if (viewList.size.minus(1) % 2 == 0) 0 else 1

                }
    }

    fun addLightsForward(parent: ViewGroup) {
        for (i in 0..parent.childCount.minus(1)) {
            registerLight(parent, i)
        }
    }

    fun addLightsBackward(parent: ViewGroup) {
        for (i in parent.childCount.minus(1) downTo 0) {
            registerLight(parent, i)
        }
    }


    // Marks previous, then after flashingTime restores it and recurses to the next lamp, so only
    // one lamp is marked at a time. With 20 lamps at 100 ms, a pass takes about 2 seconds.
    fun advanceLight(lightIndex: Int, previous: ImageView) {
        previous.setImageResource(backgroundList[1])
        mHandler.postDelayed({
            previous.setImageResource(backgroundList[0])
            if (lightIndex + 1 < viewList.size) {
                advanceLight(lightIndex + 1, viewList[lightIndex + 1])
            } else if (isLopper) {
                startFlashing()
            }
        }, flashingTime)
    }


    // Shows the image the tag selects, then flips the tag and reschedules on the lamp's own view
    // handler. That handler is null while the view is detached, which leaves the lamp on its
    // current image.
    private fun scheduleFlash(index: Int) {
        val current = viewList[index]
        val tagInt = current.getTag() as Int
        current.setImageResource(backgroundList[tagInt])
        current.handler?.postDelayed({
            current.setTag(if (tagInt == 0) 1 else 0)
            scheduleFlash(index)
        }, flashingTime)
    }

    fun startFlashing() {
        for (i in 0..viewList.size.minus(1)) {
            scheduleFlash(i)
        }
    }

    // Clears the chase handler and every lamp's handler, ending both modes.
    fun stopFlashing() {
        mHandler.removeCallbacksAndMessages(null)
        for (i in 0..viewList.size.minus(1)) {
            viewList[i].handler?.removeCallbacksAndMessages(null)
        }
    }

    // Cancels a running chase and starts a new one from the first lamp, so viewList must not be
    // empty. Flash posts on the lamp handlers keep running.
    fun restart(){
        mHandler.removeCallbacksAndMessages(null)
        advanceLight(0, viewList[0])
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops all posts once the view leaves the window.
        stopFlashing()
    }

}
