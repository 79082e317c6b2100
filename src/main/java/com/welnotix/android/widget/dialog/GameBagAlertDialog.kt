/*
 * Shows a small centered game-bag alert that vibrates briefly and loads a round head image each
 * time it is shown. The close button only dismisses it. The action button opens a
 * GameGiftBagDialog and then dismisses this alert.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView

import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.VibratorHelper
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.widget.common.RoundImageView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class GameBagAlertDialog(context: Context?) : BaseDialog(context, R.layout.dialog_game_bag_alert, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER) {

    init {
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                dismiss()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        findViewById<ImageView>(R.id.ivBut).setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                // The gift dialog is built from the same context and shown first, so both dialogs
                // are briefly open until dismiss() removes this alert.
                GameGiftBagDialog(context).show()
                dismiss()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
    }

    override fun show() {
        super.show()
        // Runs after super.show(), so the vibration and the image load happen only once the dialog
        // is on screen.
        VibratorHelper.vibrate(10L)
        // Uses default_room_user as the fallback image, and the cast requires rivHead to be a
        // RoundImageView in the layout.
        ImageUtils.loadUrlWithMaxSize(findViewById<View?>(R.id.rivHead) as RoundImageView, LiveCommonData.getAppPicUrl2(), R.drawable.default_room_user)
    }
}
