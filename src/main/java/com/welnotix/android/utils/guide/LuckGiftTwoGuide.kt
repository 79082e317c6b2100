/*
 * Supplies the overlay view for step two. Tapping its image closes step two, which makes the
 * manager show step three on the same target unless all guides are being dismissed.
 */
package com.welnotix.android.utils.guide

import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.binioter.guideview.Component
import com.welnotix.android.framework.utils.DisplayUtils
import com.zallevan.android.R

class LuckGiftTwoGuide : Component {

    var rootView: View? = null
    /**
     * Filled by the manager's TargetListener and read only by getYOffset; while null, the height
     * used there is 0.
     */
    var targetRect: RectF? = null

    override fun getView(inflater: LayoutInflater?): View {
        rootView = inflater?.inflate(R.layout.guide_luckgift_two_step, null)
        rootView!!.findViewById<ImageView>(R.id.ivGuide2)?.setOnClickListener {
            LuckGiftGuideManager.twoStepGuide?.dismiss(false)
        }
        // Throws if inflation returned null, because of the non-null assertions above.
        return rootView!!
    }

    override fun getFitPosition(): Int = 32

    override fun getXOffset(): Int = 0

    override fun getAnchor(): Int = 4

    /**
     * As in LuckGiftThreeGuide, plus 4 added after DisplayUtils.pxToDp. For example, height 80.5 gives
     * -(pxToDp(81) + 4).
     */
    override fun getYOffset(): Int = -(DisplayUtils.pxToDp(((targetRect?.bottom ?: 0f) - (targetRect?.top ?: 0f) + 0.5f).toInt()) + 4)
}
