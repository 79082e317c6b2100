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
    var targetRect: RectF? = null

    /**
     * inflater must be non-null, or rootView!! throws.
     */
    override fun b(inflater: LayoutInflater?): View {
        rootView = inflater?.inflate(R.layout.guide_luckgift_one_step, null)
        rootView?.findViewById<ImageView>(R.id.ivGuide1)?.setOnClickListener {
            // Same call the step-one timer makes.
            LuckGiftGuideManager.oneStepGuide?.e(false)
        }
        return rootView!!
    }

    override fun c(): Int = 16

    /**
     * Right edge truncated, e.g. 320.7 gives 320. It is 0 until targetRect is set.
     */
    override fun d(): Int = -DisplayUtils.o(targetRect?.right?.toInt() ?: 0)

    override fun a(): Int = 3

    override fun e(): Int = 0
}
