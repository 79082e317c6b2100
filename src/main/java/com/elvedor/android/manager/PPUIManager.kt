/*
 * Opens the app's screens from a caller's context. Each method builds an explicit Intent to one
 * activity and starts it, and some methods attach extras for the target to read by key.
 */
package com.elvedor.android.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.welnotix.android.cloudapi.data.PersonInfoData
import com.welnotix.android.utils.LiveUtils
import com.elvedor.android.activity.EvaluateActivity
import com.elvedor.android.activity.MyRingtoneActivity
import com.elvedor.android.activity.NewUserGuideActivity
import com.elvedor.android.activity.PPFaceBeautyPreviewActivity
import com.elvedor.android.activity.PPInterestActivity
import com.elvedor.android.activity.PPPayActivity
import com.elvedor.android.activity.PPSearchActivity
import com.elvedor.android.activity.PersonInfoActivity
import com.elvedor.android.activity.SystemSettingActivity
import java.util.ArrayList

object PPUIManager {

    /**
     * Callers that omit from, position and topIsAD send 0, 0 and false. The whole id list travels
     * together with the position.
     */
    fun openPersonInfo(id: ArrayList<String>, context: Context, from: Int = 0, position: Int = 0, topIsAD: Boolean = false) {
        val i = Intent(context, PersonInfoActivity::class.java)
        i.putExtra("POSITION", position)
        i.putExtra("LIST_TOP_IS_AD", topIsAD)
        i.putStringArrayListExtra("EXTRA_USER_ID", id)
        i.putExtra("EXTRA_USER_FROM", from)
        context.startActivity(i)
    }

    fun openFaceBeautyPreview(context: Context) {
        // The license check runs first, on the calling thread, before the preview activity is
        // started.
        LiveUtils.checkLicense(context)
        context.startActivity(Intent(context, PPFaceBeautyPreviewActivity::class.java))
    }


    fun openInterest(context: Context, data: String) {
        val i = Intent(context, PPInterestActivity::class.java)
        i.putExtra("data", data)
        context.startActivity(i)
    }

    fun openEvaluate(activity: FragmentActivity) {
        activity.startActivity(Intent(activity, EvaluateActivity::class.java))
        // The calling activity is finished right after the launch, so pressing back from the
        // evaluate screen does not return to it.
        activity.finish()
    }

    fun openSystemSettings(context: Context) {
        context.startActivity(Intent(context, SystemSettingActivity::class.java))
    }

    fun openSearch(context: Context) {
        context.startActivity(Intent(context, PPSearchActivity::class.java))
    }

    fun openPayPage(context: Context) {
        context.startActivity(Intent(context, PPPayActivity::class.java))
    }

    fun openNewUserGuide(context: Context) {
        context.startActivity(Intent(context, NewUserGuideActivity::class.java))
    }

    fun openMyRingtone(activity: Activity, data: PersonInfoData?) {
        val i = Intent(activity, MyRingtoneActivity::class.java)
        // data may be null, in which case the extra is still present with a null value.
        i.putExtra("data", data)
        activity.startActivity(i)
    }
}
