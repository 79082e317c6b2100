/*
 * Supplies the overlay view for step one. Tapping its image closes the step, so the manager then
 * moves on to step two; the view is shifted left by the target's right edge.
 */
package com.welnotix.android.utils.guide

import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.binioter.guideview.Component
import com.welnotix.android.framework.utils.DisplayUtils
import com.zallevan.android.R

class LuckGiftOneGuide : Component {

    var rootView: View? = null
    /**
     * Set by the manager's TargetListener; while null, getXOffset falls back to 0.
     */
    var targetRect: RectF? = null

    override fun getView(inflater: LayoutInflater?): View {
        rootView = inflater?.inflate(R.layout.guide_luckgift_one_step, null)
        rootView?.findViewById<ImageView>(R.id.ivGuide1)?.setOnClickListener {
            LuckGiftGuideManager.oneStepGuide?.dismiss(false)
        }
        // Throws if inflater was null, since rootView then stays null.
        return rootView!!
    }

    override fun getFitPosition(): Int = 16

    override fun getXOffset(): Int = -DisplayUtils.pxToDp(targetRect?.right?.toInt() ?: 0)

    override fun getAnchor(): Int = 3

    override fun getYOffset(): Int = 0
}
