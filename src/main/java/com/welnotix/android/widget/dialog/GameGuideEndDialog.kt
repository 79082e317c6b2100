/*
 * Runs a full-screen game guide dialog that steps through its views. show() resets it to the
 * layoutGuide3 step, and each tap on a guide view changes which views are visible until tvBut or
 * ivClose closes it. One onClick handler, registered in init for five views, picks its branch by
 * comparing the clicked view with each id in turn. Both closing paths report a flag to
 * endDismissListener before dismiss(), and only the tvBut path also stores a per-user preference
 * flag.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.bonree.sdk.agent.engine.external.Instrumented
import com.bonree.sdk.agent.engine.external.MethodInfo
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

/**
 * 迷你小游戏 结束对话框
 *
 */
@Instrumented
class GameGuideEndDialog(context: Context?) :
    BaseDialog(context, R.layout.game_guide_end_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER),
    View.OnClickListener {
    /**
     * Extra top margin in pixels for ivGuide3, added to DisplayUtils.dpToPx(26). It is read only
     * in show(), so it must be set before show() is called.
     */
    var marginTopHeight=0
    /**
     * Optional callback; when it is null, both closing paths still dismiss the dialog.
     */
    var endDismissListener: onEndDismissListener? = null


    override fun show() {
        super.show()
        // This assumes ivGuide3 sits in a LinearLayout, or the cast throws. For example,
        // marginTopHeight 100 plus a dpToPx(26) result of 52 gives a topMargin of 152. Assigning
        // layoutParams back makes the view lay out again.
        run {
            val layoutParams = findViewById<ImageView>(R.id.ivGuide3).layoutParams as LinearLayout.LayoutParams
            layoutParams.topMargin=marginTopHeight+DisplayUtils.dpToPx(26)
            findViewById<ImageView>(R.id.ivGuide3).layoutParams=layoutParams
        }
        findViewById<RoundRelativeLayout>(R.id.layoutPlay).visibility = View.GONE
        findViewById<ImageView>(R.id.ivGuide2).visibility = View.GONE
        findViewById<ImageView>(R.id.ivGuide).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layoutGuide3).visibility = View.VISIBLE
        // ivGuide gets game_guide_bg1 here while it is hidden, so the image is already set when
        // the layoutGuide3 tap reveals it.
        findViewById<ImageView>(R.id.ivGuide).setImageResource(R.drawable.game_guide_bg1)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        MethodInfo.onClickEventEnter(v, GameGuideEndDialog::class.java)
        if (v === findViewById<View>(R.id.tvBut)) {
            // The key is suffixed with UserUtils.getUserId(), so the flag is kept separately per that
            // value. commit() writes before the dialog closes.
            Preferences.getEditor().putBoolean("GAME_GUIDE_PAGE"+UserUtils.getUserId(),true).commit()
            if (null != endDismissListener) {
                endDismissListener?.onDismissType(false)
            }
            dismiss()
        } else if (v === findViewById<View>(R.id.ivClose)) {
            // ivClose reports true and tvBut reports false. The dialog dismisses right after the
            // callback returns on both paths.
            if (null != endDismissListener) {
                endDismissListener?.onDismissType(true)
            }
            dismiss()
        } else if (v === findViewById<View>(R.id.ivGuide)) {
            findViewById<ImageView>(R.id.ivGuide).visibility = View.GONE
            findViewById<ImageView>(R.id.ivGuide2).visibility = View.VISIBLE
            findViewById<RoundRelativeLayout>(R.id.layoutPlay).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivGuide2).setImageResource(R.drawable.game_guide_bg2)
        } else if (v === findViewById<View>(R.id.layoutGuide3)) {
            findViewById<ImageView>(R.id.ivGuide).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutGuide3).visibility = View.GONE
        }
        MethodInfo.onClickEventEnd()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    interface onEndDismissListener {
        fun onDismissType(isNormal: Boolean)
    }

    init {
        findViewById<View>(R.id.ivClose).setOnClickListener(this)
        findViewById<View>(R.id.tvBut).setOnClickListener(this)
        findViewById<View>(R.id.ivGuide).setOnClickListener(this)
        findViewById<View>(R.id.ivGuide2).setOnClickListener(this)
        findViewById<View>(R.id.layoutGuide3).setOnClickListener(this)
    }
}
