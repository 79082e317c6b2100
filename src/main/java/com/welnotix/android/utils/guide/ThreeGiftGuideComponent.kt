/*
 * Supplies the step-three overlay view for the send-gift guide. getView inflates the step-three
 * layout into guideView and adds no click listener; the manager closes this step through
 * auto-dismiss or its 5-second timer.
 */
package com.welnotix.android.utils.guide

import android.view.LayoutInflater
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.ImageView

import com.binioter.guideview.Component
import com.zallevan.android.R

class ThreeGiftGuideComponent : Component {
    var guideView: View? = null

    override fun getAnchor(): Int {
        return 2
    }

    override fun getFitPosition(): Int {
        return 16
    }

    override fun getXOffset(): Int {
        return 0
    }

    override fun getYOffset(): Int {
        return 0
    }

    override fun getView(inflater: LayoutInflater): View {
        guideView = inflater.inflate(R.layout.guide_gift_three_step, null)
        return guideView!!
    }

    /**
     * Both animation methods act on ivGuide3, and neither does anything before getView has set
     * guideView.
     */
    fun startGuideAnimation(tranAnim: TranslateAnimation) {
        guideView?.let {
            it.findViewById<ImageView>(R.id.ivGuide3)?.let {
                it.startAnimation(tranAnim)
            }
        }
    }

    fun stopGuideAnimation() {
        guideView?.let {
            it.findViewById<ImageView>(R.id.ivGuide3)?.let {
                it.clearAnimation()
            }
        }
    }

}
