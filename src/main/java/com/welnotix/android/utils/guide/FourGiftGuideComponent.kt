/*
 * Gives a guide-view library an inflated guide layout plus fixed placement values, and keeps the
 * view so its ivGuide4 image can be animated. The animation methods do nothing until getView has
 * run.
 */
package com.welnotix.android.utils.guide

import android.view.LayoutInflater
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import com.binioter.guideview.Component
import com.zallevan.android.R

class FourGiftGuideComponent : Component {
    var guideView: View? = null
    override fun getView(inflater: LayoutInflater): View {
        // Inflated without a parent; each call replaces the stored view, so animations act on the
        // latest one.
        guideView = inflater.inflate(R.layout.guide_gift_four_step, null)
        return guideView!!
    }

    fun startGuideAnimation(tranAnim: TranslateAnimation) {
        guideView?.findViewById<ImageView>(R.id.ivGuide4)?.startAnimation(tranAnim)
    }

    fun stopGuideAnimation() {
        guideView?.findViewById<ImageView>(R.id.ivGuide4)?.clearAnimation()
    }

    /**
     * Fixed placement values read by the guide library; none is computed from the view.
     */
    override fun getFitPosition(): Int {
        return 48
    }

    override fun getAnchor(): Int {
        return 2
    }

    override fun getYOffset(): Int {
        return 0
    }

    override fun getXOffset(): Int {
        return 4
    }
}
