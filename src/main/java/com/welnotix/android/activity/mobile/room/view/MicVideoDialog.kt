/*
 * Full-screen, bottom-gravity dialog that prepares the Zego video factories and the SenseTime
 * beauty manager, forwards its button taps to an optional MicDialogActionListener, and opens the
 * sticker, filter and beauty tools through BeautyHelperManager. Setup runs in the constructor and
 * again each time the dialog is shown, because onStop releases BeautyHelperManager. On show it
 * also resumes the manager and hands the root layout to the listener.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.utils.ZegoApiManager
import com.welnotix.android.utils.beauty.BeautyHelperManager
import com.sensetime.SenseTimeManagerForFilter
import com.zallevan.android.R

class MicVideoDialog constructor(context: Context?, layoutResID: Int = R.layout.layout_mc_video) : BaseDialog(context, layoutResID, MATCH_PARENT, MATCH_PARENT, Gravity.BOTTOM) {
    /**
     * Fetched again from ZegoApiManager on every init call. The null-safe calls skip the manager's
     * own setup when it is null, but BeautyHelperManager.init still receives the null.
     */
    var senseTimeManager: SenseTimeManagerForFilter? = null
    var actionListener: MicDialogActionListener? = null

    init {
        // Runs before setupVideoFactories and the first init call, so ZegoApiManager is set up
        // when they use it.
        StageVideoDialog.ensureZegoInit()
        findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            // The click lambdas read actionListener at tap time, so the listener can be assigned
            // after construction.
            actionListener?.onCloseClicked()
        }
        ZegoApiManager.getInstance().setupVideoFactories()
        init()
        BeautyHelperManager.initHelper()
        findViewById<Button>(R.id.starLive).setOnClickListener {
            actionListener?.onStartLive()
        }
        findViewById<TextView>(R.id.closeCamera).setOnClickListener {
            actionListener?.onCloseCamera()
        }
        setOnShowListener {
            // Re-running init here restores what BeautyHelperManager.release in onStop tore down
            // during an earlier showing.
            init()
            senseTimeManager?.onResume2()
            actionListener?.onLayoutReady(findViewById<RelativeLayout>(R.id.rootlayout))
        }


        findViewById<ImageView>(R.id.imgProps).setOnClickListener {
            BeautyHelperManager.showStickerDialog()
        }
        findViewById<ImageView>(R.id.imgFilter).setOnClickListener {
            BeautyHelperManager.applyFilterBeauty()
        }
        findViewById<ImageView>(R.id.imgBeauty).setOnClickListener {
            BeautyHelperManager.applyBaseBeauty()
        }
        setOnDismissListener {
            actionListener?.onDismiss()
        }
    }

    private fun init() {
        senseTimeManager = ZegoApiManager.getInstance().senseTimeManager
        senseTimeManager?.init()
        senseTimeManager?.setBeautyEnabled(true)
        senseTimeManager?.enableSticker(true)
        BeautyHelperManager.initHelper()
        BeautyHelperManager.init(context, senseTimeManager)
    }

    override fun onStop() {
        super.onStop()
        BeautyHelperManager.release()
    }

    interface MicDialogActionListener {
        fun onStartLive()

        fun onCloseClicked()

        fun onCloseCamera()

        fun onLayoutReady(contentView: View)

        fun onDismiss()
    }
}
