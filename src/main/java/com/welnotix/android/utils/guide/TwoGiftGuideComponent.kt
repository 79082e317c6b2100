/*
 * Supplies the step-two overlay view for the send-gift guide, placed with the same anchor, fit
 * position and offsets as step one. getView inflates the step-two layout into guideView and makes
 * the bag text close the step-two guide as a user dismissal, which the manager then passes on to
 * the caller's listener.
 */
package com.welnotix.android.utils.guide

import android.view.LayoutInflater
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView

import com.binioter.guideview.Component
import com.zallevan.android.R

class TwoGiftGuideComponent : Component {
    var guideView: View? = null
    override fun getAnchor(): Int {
        return 2
    }

    override fun getFitPosition(): Int {
        return 48
    }

    override fun getXOffset(): Int {
        return 4
    }

    override fun getYOffset(): Int {
        return 34
    }

    override fun getView(inflater: LayoutInflater): View {
        guideView = inflater.inflate(R.layout.guide_gift_two_step, null)
        guideView?.findViewById<TextView>(R.id.tvBag)?.let {
            it.setOnClickListener {
                SendGiftGuideManager.twoStepGuide?.dismiss(false)
            }
        }
        return guideView!!
    }

    /**
     * Both animation methods act on ivGuide, and neither does anything before getView has set
     * guideView.
     */
    fun startGuideAnimation(tranAnim: TranslateAnimation) {
        guideView?.let {
            it.findViewById<ImageView>(R.id.ivGuide)?.let {
                it.startAnimation(tranAnim)
            }
        }
    }

    fun stopGuideAnimation() {
        guideView?.let {
            it.findViewById<ImageView>(R.id.ivGuide)?.let {
                it.clearAnimation()
            }
        }
    }

}
