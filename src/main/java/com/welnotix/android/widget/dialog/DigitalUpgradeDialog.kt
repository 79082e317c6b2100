/*
 * Shows a centred upgrade notice that only the tvKnow button can close. bindLevelInfo converts the
 * old and new coin totals to level info with LevelUtils and picks one of two layouts: a title row
 * with the new level's name and icon, or no title row. Call it after construction and before
 * showing, since it only changes the views and does not show the dialog.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.live.LevelSpanUtils
import com.zallevan.android.R

/**编号靓化升级弹窗*/
class DigitalUpgradeDialog (context:Context?) : BaseDialog(context, R.layout.dialog_digital_upgrade, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER) {
    init {
        // With cancelling turned off, the back key and outside taps do nothing, so the tvKnow
        // click below is the only way the dialog closes.
        setCancelable(false)
        findViewById<RoundTextView>(R.id.tvKnow).setOnClickListener {
            dismiss()
        }
    }

    /**
     * The result depends only on the whole level of each coin total. It returns this so the call
     * can be chained, as in bindLevelInfo(old, new).show().
     */
    fun bindLevelInfo(oldCoin:Long, newCoin:Long): DigitalUpgradeDialog {
        val oldLevelInfo = LevelUtils.getLevelInfo(oldCoin)
        val newLevelInfo = LevelUtils.getLevelInfo(newCoin)

        // The cast needs tvHint's parent to be a LinearLayout; any other parent type throws
        // ClassCastException here.
        val layoutParams = findViewById<TextView>(R.id.tvHint).layoutParams as LinearLayout.LayoutParams
        // Only a strictly higher level counts as an upgrade. For example, old level 3 sub-level 1
        // and new level 3 sub-level 2 take the else branch, and the title stays hidden.
        if(newLevelInfo.getLevel() > oldLevelInfo.getLevel()){//等级提升
            findViewById<LinearLayout>(R.id.layoutTitle).visibility = View.VISIBLE
            layoutParams.topMargin = DisplayUtils.dpToPx(18)
            findViewById<TextView>(R.id.tvGetIcon).text = "获得${LevelUtils.getLevelName(newLevelInfo.getLevel())}称号："
            LevelSpanUtils.setLevelSpan(context, findViewById(R.id.tvLevelIcon), newLevelInfo.getLevel().toInt(), DisplayUtils.dpToPx(14),newLevelInfo.getSubLevel().toInt())
        }else{
            findViewById<LinearLayout>(R.id.layoutTitle).visibility = View.GONE
            // The larger 30dp top margin replaces the space the hidden title row would have taken.
            layoutParams.topMargin = DisplayUtils.dpToPx(30)
        }
        // Setting the params back requests a new layout, so the changed top margin takes effect.
        findViewById<TextView>(R.id.tvHint).layoutParams = layoutParams
        return this
    }
}
