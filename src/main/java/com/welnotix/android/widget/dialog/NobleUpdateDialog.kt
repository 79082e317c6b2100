/*
 * Shows a noble-rank dialog for the current user when the cached noble level differs from the
 * level last stored for that user in preferences. The companion holds one instance at a time:
 * showNobleDialog dismisses any showing instance, builds a new one and fills it through
 * showNobleInfo, and the dismiss override clears the reference. showNobleInfo picks one title
 * image for an upgrade and another for a first display, fills the level text and icon, shows the
 * dialog and then stores the level so the same level does not show it again. The second button
 * opens the noble page in BannerActivity.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.cloudapi.result.NobleDetailResult
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class NobleUpdateDialog(context: Context?) : BaseDialog(context, R.layout.layout_noble_update_dialog) {
    companion object {
        /**
         * Holds the latest instance so a later call can replace it; set to null whenever any
         * instance is dismissed.
         */
        var nobleUpdateDialog: NobleUpdateDialog? = null
        @JvmStatic
        fun showNobleDialog(context: Context?) {
            // Nothing is shown when no noble info is cached.
            val noble = Cache.getNobleInfo() ?: return
            // -1 means no level has been stored yet for this user.
            val nobleLevel = Preferences.getInt("noble_level" + UserUtils.getUserId(), -1)
            // Example: cached level 3 with stored 2 shows it as an upgrade; stored -1 shows it as
            // a first display (isUpdate false); stored 3, or cached level 0, shows nothing.
            if (noble.level > 0 && nobleLevel != noble.level) {
                // Dismissing the old instance also sets nobleUpdateDialog to null through the
                // override, just before it is reassigned.
                nobleUpdateDialog?.run {
                    if (this.isShowing) {
                        this.dismiss()
                    }
                }
                nobleUpdateDialog = NobleUpdateDialog(context)
                nobleUpdateDialog?.showNobleInfo(noble, nobleLevel != -1)

            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        nobleUpdateDialog = null
    }

    init {
        setCancelable(false)
        findViewById<View>(R.id.imgClose).setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                dismiss()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        findViewById<View>(R.id.tvAddR).setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                // Closes the dialog first, then opens the noble page URL from PropertiesUtils in
                // BannerActivity without an action bar.
                dismiss()
                val intent = Intent(context, BannerActivity::class.java)
                val url = PropertiesUtils.getH5_2339Flint().getNobleUrl()
                intent.putExtra("click_url", url)
                intent.putExtra("show_action_bar", false)
                context?.startActivity(intent)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
    }

    /**
     * @param noble    贵族信息
     * @param isUpdate 是否是升级
     */
    fun showNobleInfo(noble: NobleDetailResult, isUpdate: Boolean = true) {
        if (isUpdate) {
            findViewById<ImageView>(R.id.imgTitle).setBackgroundResource(R.drawable.icon_noble_desc_dialog)
        } else {
            findViewById<ImageView>(R.id.imgTitle).setBackgroundResource(R.drawable.icon_noble_online_dialog)
        }
        findViewById<TextView>(R.id.tvRHint).visibility = if (noble.isSenior) View.GONE else View.VISIBLE
        // levelInfo is forced non-null on the next line, so a count and level pair with no match
        // throws NullPointerException.
        val levelInfo = LevelUtils.getNobleLevelInfo(noble.count.toLong(), noble.level.toLong())
        findViewById<TextView>(R.id.tvHint).text = "恭喜您成为么么贵族“${levelInfo!!.displayName}”"
        // The icon is found by name, e.g. levelId 5 looks up drawable icon_up_lv_5; an unknown
        // name gives resource id 0, which leaves no background.
        findViewById<ImageView>(R.id.imgLevel).setBackgroundResource(context.resources.getIdentifier("icon_up_lv_${levelInfo.levelId}", "drawable", context.packageName))
        if (noble.isSenior) {
            // Senior nobles get different button text, and their hint is hidden above.
            findViewById<TextView>(R.id.tvAddR).text = "了解更多贵族特权"
        }
        this.show()
        //将贵族级别等级值存储到sharepreferences中，同一等级不再弹出
        Preferences.currentEditor().putInt("noble_level" + UserUtils.getUserId(), noble.level).commit()
    }
}
