/*
 * Supplies the overlay view for step three. Tapping its image closes the step and so ends the
 * guide; the view is shifted up by the target's height.
 */
package com.welnotix.android.utils.guide

import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.binioter.guideview.Component
import com.welnotix.android.framework.utils.DisplayUtils
import com.zallevan.android.R

class LuckGiftThreeGuide : Component {

    var rootView: View? = null

    var targetRect: RectF? = null

    override fun getView(inflater: LayoutInflater?): View {
        rootView = inflater?.inflate(R.layout.guide_luckgift_three_step, null)
        // Through the manager, this tap still calls onGuideEnd and stores the completion flag.
        rootView!!.findViewById<ImageView>(R.id.ivGuide3)?.setOnClickListener {
            LuckGiftGuideManager.threeStepGuide?.dismiss(false)
        }
        return rootView!!
    }

    override fun getFitPosition(): Int = 32

    override fun getXOffset(): Int = 0

    override fun getAnchor(): Int = 4

    /**
     * Height is rounded to whole pixels by adding 0.5 and truncating, then converted and negated;
     * top 100 and bottom 180.4 give 80.9, so -pxToDp(80), and a null rect gives -pxToDp(0).
     */
    override fun getYOffset(): Int = -DisplayUtils.pxToDp(((targetRect?.bottom ?: 0f) - (targetRect?.top ?: 0f) + 0.5f).toInt())

}
