/*
 * Shows a bottom-anchored sheet with two share choices. Tapping link or poster opens the matching
 * share dialog through childFragmentManager, so that dialog is owned by this fragment rather than
 * by the hosting activity.
 */
package com.elvedor.android.dialog

import android.view.Gravity

import com.elvedor.android.base.LocalDialogFragment
import com.zallevan.android.R
import kotlinx.android.synthetic.main.pp_dialog_shape_type.*

class PPShareTypeDialog : LocalDialogFragment() {
    override fun getLayoutRes(): Int {
        return R.layout.pp_dialog_shape_type
    }

    // Click listeners are attached here, so the view references must already be bound to the
    // layout from getLayoutRes.
    override fun onInitFastData() {
        mTVLink.setOnClickListener { onShowLinkShare() }
        mTVPoster.setOnClickListener { onShowPosterShare() }
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    private fun onShowLinkShare() {
        val posterDialog = PPShareChannelDialog()
        posterDialog.show(childFragmentManager, "PPShareChannelDialog")
    }

    private fun onShowPosterShare() {
        val posterDialog = PPSharePosterDialog()
        posterDialog.show(childFragmentManager, "PPShareTypeDialog")
    }
}
