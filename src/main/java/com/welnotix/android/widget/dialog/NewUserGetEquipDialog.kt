/*
 * Shows a full-screen, centered reward dialog that can be opened directly through
 * showGetEquipDialog or by a dialog queue through the DialogController callbacks, where
 * doShowAction reads a Boolean from the config to choose the mode. In new-user mode the close icon
 * is hidden and the main button dismisses at once. Otherwise the main button plays a
 * shrink-and-move animation toward mylocation and dismisses when it ends. Each exit reports to
 * getDismissListener, passing true only for the close icon, and mylocation must be assigned before
 * the main button is tapped outside new-user mode.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import com.welnotix.android.cloudapi.result.DialogLevelConfig
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.AnimationUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.utils.DialogQueueManager
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class NewUserGetEquipDialog(context: Context?) : BaseDialog(context, R.layout.new_user_get_equip_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER), View.OnClickListener, DialogQueueManager.DialogController {
    /**
     * Target screen coordinates for the closing animation, x at index 0 and y at index 1; being
     * lateinit, reading it before assignment throws.
     */
    lateinit var mylocation: IntArray
    var getDismissListener: onGetDismissListener? = null
    var isNewUser: Boolean = false

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // The clicked view is compared with the layout lookups, so a view that is neither button
        // only reaches the tracking call.
        if (v == findViewById<View>(R.id.tvBut))
            if (isNewUser) {
                getDismissListener?.ongetDismiss(false)
                dismiss()
            } else {
                doAnimationToClose(mylocation);
            }
        else if (v == findViewById<View>(R.id.ivClose))
        {
            // true marks a dismissal through the close icon; both button paths pass false.
            getDismissListener?.ongetDismiss(true)
            dismiss()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    init {
        findViewById<View>(R.id.tvBut).setOnClickListener(this)
        findViewById<View>(R.id.ivClose).setOnClickListener(this)
    }

    fun showGetEquipDialog(isNewUser: Boolean) {
        this.isNewUser = isNewUser
        if (isNewUser)
            findViewById<View>(R.id.ivClose).visibility =View.GONE
        else findViewById<View>(R.id.ivClose).visibility =View.VISIBLE
        show()
        // Stores a per-user flag that this dialog was shown, in either mode; commit writes it
        // synchronously.
        Preferences.currentEditor().putBoolean("GAME_GUIDE_PAGE" + UserUtils.getUserId(), true).commit()
    }


    private fun doAnimationToClose(mylocation: IntArray) {
        // Hiding the close icon keeps it from being tapped during the animation and starting a
        // second dismissal.
        findViewById<View>(R.id.ivClose).visibility=View.GONE
        val scaleAnimation = AnimationUtils.createScaleAnimation(1.0F, 0F, 1.0F, 0F, 280)
        // Each delta is the target minus the root layout's current position, e.g. target x 900
        // with root x 100 moves it 800 px; the scale runs 280 ms while the move runs 500 ms.
        val transAnimation = AnimationUtils.createTranslateAnimation(0.0F, mylocation[0]-findViewById<RoundRelativeLayout>(R.id.rootlayout).x, 0.0F, mylocation[1]-findViewById<RoundRelativeLayout>(R.id.rootlayout).y, 500L, true)
        val animationSet = AnimationUtils.createAnimationSet(true, scaleAnimation, transAnimation)
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                // Dismissal waits for the animation set to finish, so the listener is called after
                // the visual move.
                getDismissListener?.ongetDismiss(false)
                dismiss()
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

        })
        findViewById<RoundRelativeLayout>(R.id.rootlayout).run {
            this.startAnimation(animationSet)
        }
    }

    interface onGetDismissListener {
        fun ongetDismiss(isNormal: Boolean)
    }

    override fun checkIsShowing(): Boolean {
        return isShowing
    }

    override fun doDismissAction() {
        dismiss()
    }

    override fun doShowAction(config: DialogLevelConfig) {
        // The config payload must be a Boolean, or this cast throws ClassCastException.
        showGetEquipDialog(config.obj as Boolean)
    }
}
