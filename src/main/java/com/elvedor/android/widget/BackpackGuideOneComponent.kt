/*
 * Supplies the first backpack guide step to the guideview highlight overlay: fixed anchor, fit
 * position and offset values, plus the inflated step layout.
 */
package com.elvedor.android.widget

import android.view.LayoutInflater
import android.view.View
import com.binioter.guideview.Component
import com.zallevan.android.R

class BackpackGuideOneComponent : Component {

    override fun getAnchor(): Int = 2

    override fun getFitPosition(): Int = 48

    override fun getXOffset(): Int = 0

    override fun getYOffset(): Int = -14


    /**
     * With a null parent, the layout_ attributes on the layout's root are not applied when
     * inflating.
     */
    override fun getView(inflater: LayoutInflater): View = inflater.inflate(R.layout.pp_backpack_guide_one_step, null)



}
