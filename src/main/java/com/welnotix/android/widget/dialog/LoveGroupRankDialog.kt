/*
 * Hosts LoveRankFragment as a child fragment inside a dialog window anchored to the bottom,
 * spanning the screen width and 60 percent of its height.
 */
package com.welnotix.android.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.welnotix.android.fragment.LoveRankFragment
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.zallevan.android.R

/**
 * The room's love-group (真爱) rank, week and total, in a sheet at the bottom.
 */
class LoveGroupRankDialog : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_love_group_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation, the child fragment manager restores the fragment itself. Adding it
        // only on a fresh start avoids a duplicate.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.loveGroupRankContainer, LoveRankFragment.newInstance())
                .commitAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setGravity(Gravity.BOTTOM)
            // Multiplying before dividing keeps integer precision. A 2000 px screen gives 2000 * 6
            // / 10 = 1200 px.
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, resources.displayMetrics.heightPixels * 6 / 10)
        }
    }
}
