/*
 * Supplies the second backpack guide step to the guideview overlay, using the same anchor as step
 * one but its own fit position, offset and layout.
 */
package com.elvedor.android.widget

import android.view.LayoutInflater
import android.view.View
import com.binioter.guideview.Component
import com.zallevan.android.R

class BackpackGuideTwoComponent : Component {

    override fun getAnchor(): Int = 2

    override fun getFitPosition(): Int = 16

    override fun getXOffset(): Int = 32

    override fun getYOffset(): Int = 0

    /**
     * Inflates with no parent, so the overlay decides where the view is placed.
     */
    override fun getView(inflater: LayoutInflater): View = inflater.inflate(R.layout.pp_backpack_guide_two_step, null)


}
