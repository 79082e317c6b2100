/*
 * Offers four kick durations for the user given at construction. Each button click records a
 * tracking event, posts a kickout request carrying the user id, the current star id and the minute
 * count, and dismisses the dialog at once without waiting for the reply. KickCallback, an inner
 * class, then uses the dialog's context to show a toast on failure or, on success, a prompt naming
 * the user.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.PostJsonHelper
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.zallevan.android.R
import okhttp3.RequestBody

class KickDialog(context: Context?, private val mSelectedUserId: Long, private val mNickName: String, private val mIsStarRoom: Boolean) : BaseDialog(context, R.layout.kick), View.OnClickListener {
    private val mKickFive: TextView = findViewById(R.id.kick_five) as TextView
    private val mKickTen: TextView
    private val mKickAHour: TextView
    private val mKickTwelveHours: TextView

    init {
        mKickTen = findViewById(R.id.kick_ten) as TextView
        mKickAHour = findViewById(R.id.kick_a_hour) as TextView
        mKickTwelveHours = findViewById(R.id.kick_twelve_hours) as TextView
        mKickFive.setOnClickListener(this)
        mKickTen.setOnClickListener(this)
        mKickAHour.setOnClickListener(this)
        mKickTwelveHours.setOnClickListener(this)
        // Reported once for each constructed dialog, not each time it is shown.
        SensorsUtils.currentInstance.reportScreenView("Atc073")
    }

    /**
     * room_id is read from LiveCommonData when the request is built, not stored in the dialog.
     */
    private fun getJson(minutes: Int): RequestBody {
        return PostJsonHelper().put("to_id", mSelectedUserId)
                .put("room_id", LiveCommonData.getStarId())
                .put("minutes", minutes)
                .create()
    }

    override fun onClick(v: View) {
        // Stays 5 if the clicked id matches none of the four buttons, so an unexpected view still
        // sends a five-minute kick.
        var minute = 5
        when (v.id) {
            R.id.kick_five -> {
                minute = 5
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc073b001")
            }
            R.id.kick_ten -> {
                minute = 10
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc073b002")
            }
            R.id.kick_a_hour -> {
                minute = 60
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc073b003")
            }
            R.id.kick_twelve_hours -> {
                // 720 minutes; the success callback has no 720 case and reaches its text through
                // the else branch.
                minute = 60 * 12
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc073b004")
            }
        }

        val apiV2 = RetrofitManager.getApiService(APIConfig.getCryoliteApiV2Url(), ApiV2Service::class.java)
        // The request is queued before dismiss, and the callback keeps its own copy of the minute
        // count to word the result.
        apiV2.kickout(getJson(minute)).setClass(BaseResult::class.java).enqueue(KickCallback(minute))
        dismiss()
    }

    private inner class KickCallback(private val mMinute: Int) : RequestCallback<BaseResult> {

        override fun onRequestFailure(dataResult: BaseResult?) {
            // A null result or a null serverMsg falls back to a fixed message.
            val serverMsg = dataResult?.serverMsg ?: "操作失败，请稍后重试~"
            PromptUtils.showToast(serverMsg)
        }

        override fun onRequestSuccess(dataResult: BaseResult?) {
            // With an empty nickname, nothing is shown after success.
            if (TextUtils.isEmpty(mNickName)) {
                return
            }
            val changeRoomAdminSucceedResult = mNickName
            val rst: String
            val kick = when (mMinute) {
                // No button here sends 0, so this case applies only if KickCallback is built with
                // 0.
                0 -> context.getString(R.string.kick)
                5 -> context.getString(R.string.kick_five_minutes)
                10 -> context.getString(R.string.kick_ten_minutes)
                60 -> context.getString(R.string.kick_a_hour)
                else -> context.getString(R.string.kick_twelve_hours)
            }
            rst = changeRoomAdminSucceedResult + " 已被" + kick
            val ss = SpannableString(rst)
            // Colors only the nickname part: for "Ann" the span covers characters 0 to 3, before "
            // 已被" and the duration text.
            ss.setSpan(ForegroundColorSpan(-0xFF6634), 0, changeRoomAdminSucceedResult.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val standardPromptDialog = StandardPromptDialog(context, null)
            standardPromptDialog.setBuyingPromptText(ss)
            standardPromptDialog.setSureButtonText(context.getString(R.string.just_know_about_text))
            standardPromptDialog.show()

        }
    }
}
