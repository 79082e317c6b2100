/*
 * Shows and hides two draggable EasyFloat windows built from the same layout, each identified by a
 * tag. Every show method returns early if its tag is already showing, and every dismiss method
 * returns early if it is not. The charm float belongs to the current activity, sits at the right
 * edge vertically centred, and opens the new-user guide when tapped. The overall float shows in
 * the foreground across activities except the listed login and entry screens, starts halfway down
 * the screen, and reports creation through an optional callback.
 */
package com.elvedor.android.manager

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import com.welnotix.android.activity.EntryActivity
import com.welnotix.android.activity.EntryLoginActivity
import com.welnotix.android.activity.ThridLoginActivity
import com.welnotix.android.activity.user.account.SmsCodeActivity
import com.welnotix.android.activity.user.account.VeriyPhoneActivity
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.elvedor.android.activity.SelectSexActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R
import com.zallevan.android.wxapi.WXEntryActivity

object PPFloatManager {

    fun showCharmFloat(context: Context) {
        // The tag check keeps repeated calls from stacking a second copy of the float.
        if (EasyFloat.isShow("CHARM_FLOAT")) {
            return
        }
        EasyFloat.with(context).setLayout(R.layout.pp_take_orders_float)
            .setGravity(Gravity.CENTER_VERTICAL or Gravity.RIGHT)
            .setShowPattern(ShowPattern.CURRENT_ACTIVITY)
            .registerCallback {
                // Once the float is created, its ImageView gets the guide drawable and a click
                // handler; a null view skips both.
                it.createResult { _, _, view ->
                    val textView =
                        view?.findViewById<ImageView>(R.id.iv_float_take_order)
                    textView?.setImageResource(R.drawable.word_money_guide)
                    textView?.setOnClickListener(object : View.OnClickListener {
                        @SensorsDataInstrumented
                        override fun onClick(v: View) {
                            // The click event is tracked first, then the guide opens, then the
                            // click is passed to the Sensors helper.
                            SensorsAutoTrackUtils.getInstance().trackEvent("Af001b026")
                            PPUIManager.openNewUserGuide(context)
                            SensorsDataAutoTrackHelper.trackViewOnClick(v)
                        }
                    })

                }
            }
            .setTag("CHARM_FLOAT")
            .setSidePattern(SidePattern.RESULT_SIDE)
            .setDragEnable(true)
            .show()
    }

    fun dismissCharmFloat() {
        if (!EasyFloat.isShow("CHARM_FLOAT")) {
            return
        }
        EasyFloat.dismiss("CHARM_FLOAT", true)
    }

    /**
     * show is optional and is invoked only with true.
     */
    fun showFloat(context: Context, show: ((Boolean) -> Unit)? = null) {
        if (EasyFloat.isShow("OVERALL")) {
            return
        }
        val windowHeight = DisplayUtils.getScreenHeight()
        // The float starts at x 0 and half the screen height; for example, a height of 1920 gives
        // the location (0, 960).
        val apply = 0 + windowHeight / 2
        EasyFloat.with(context).setLayout(R.layout.pp_take_orders_float)
            .setShowPattern(ShowPattern.FOREGROUND)
            .setFilter(
                EntryLoginActivity::class.java,
                SelectSexActivity::class.java,
                ThridLoginActivity::class.java,
                VeriyPhoneActivity::class.java,
                SmsCodeActivity::class.java,
                WXEntryActivity::class.java,
                EntryActivity::class.java,
            )
            .setLocation(0, apply)
            .registerCallback {
                // Only a successful creation calls show; a failed one leaves the caller's callback
                // uncalled.
                it.createResult { isShow, message, view ->
                    if (isShow) {
                        show?.invoke(true)
                    }
                }
            }
            .setTag("OVERALL")
            .setSidePattern(SidePattern.RESULT_SIDE)
            .setDragEnable(true)
            .show()
    }

    fun dismissOverallFloat() {
        if (!EasyFloat.isShow("OVERALL")) {
            return
        }
        EasyFloat.dismiss("OVERALL", true)
    }
}
