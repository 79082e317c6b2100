/*
 * Offers a choice of mute durations for the selected user in the current live room, plus a restore
 * option in star rooms. A tap on a duration posts a JSON body to the v2 shut-up endpoint. A tap on
 * restore calls the recover-user API instead. Either way the dialog dismisses itself at once, and
 * ShutUpCallback later shows a coloured confirmation prompt on success or a toast on failure.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.welnotix.android.cloudapi.UserManageAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.AudienceUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.PostJsonHelper
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R
import okhttp3.RequestBody

/**
 * selectedUserId is the target of both the mute and restore requests, nickName appears only in the
 * success prompt, and isStarRoom decides whether the restore option is shown.
 */
class ShutUpDialog(context: Context?, selectedUserId: Long, nickName: String, isStarRoom: Boolean) :
    BaseDialog(context, R.layout.shutup), View.OnClickListener {

    private val mIsStarRoom: Boolean
    private val mNickName: String
    private val mSelectedUserId: Long = selectedUserId
    private var mShutUpFive: TextView? = null
    private var mShutUpTen: TextView? = null
    private var mShutUpAHour: TextView? = null
    private var mShutUpTwelveHours: TextView? = null
    private var mShutUpTenDivider: View? = null
    private var mShutUpAHourDivider: View? = null
    private var mShutUpTwelveHourDivider: View? = null

    /**
     * Builds the timed-mute body from the target user, the room id read from
     * LiveCommonData.getStarId() at call time, and the duration, e.g. minutes = 60 for the
     * one-hour option.
     */
    private fun getJson(minutes: Int): RequestBody {
        return PostJsonHelper()
            .put("to_id", mSelectedUserId)
            .put("room_id", LiveCommonData.getStarId())
            .put("minutes", minutes)
            .create()
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        // Each handled button overwrites this, ending as 5, 10, 60 or 720 for the durations and 0
        // for restore. The value both gates the mute request below and picks the label in
        // ShutUpCallback.
        var minute = 5
        when (v.id) {
            R.id.shut_up_five -> {
                minute = 5
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc072b001")
            }
            R.id.shut_up_ten -> {
                minute = 10
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc072b002")
            }
            R.id.shut_up_a_hour -> {
                minute = 60
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc072b003")
            }
            R.id.shut_up_twelve_hours -> {
                minute = 12 * 60
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc072b004")
            }
            R.id.recover -> {
                //恢复
                minute = 0
                // Restore goes through UserManageAPI with the token key and room id, reusing
                // ShutUpCallback with 0 so its success prompt shows the restore wording.
                UserManageAPI.recoverUser(
                    UserUtils.getTokenKey(),
                    LiveCommonData.getStarId(),
                    mSelectedUserId
                ).execute(UserUtils.getTokenKey(), ShutUpCallback(minute))
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc072b005")
            }
            else -> {
            }
        }
        // 恢复发言时不再发起禁言请求
        if (minute > 0) {
            val shutUpService =
                RetrofitManager.getApiService(APIConfig.getCryoliteApiV2Url(), ApiV2Service::class.java)
            shutUpService.shutup(getJson(minute))
                .setClass(BaseResult::class.java).enqueue(ShutUpCallback(minute))
        }
        // The dialog is dismissed right after the request is started, so the callback shows its
        // prompt on whatever activity is current rather than on this dialog.
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Inner so it can still read the dialog's context and mNickName after dismissal; mMinute only
     * selects the wording of the confirmation.
     */
    private inner class ShutUpCallback(private val mMinute: Int) : RequestCallback<BaseResult> {
        override fun onRequestSuccess(dataResult: BaseResult?) {

            val mShutupInfo = context.getString(R.string.shut_up_info)
            // Text is info, space, nickname, space, label; the label maps 5 to five minutes, 10 to
            // ten minutes, 60 to one hour, any other positive value to twelve hours, and 0 or less
            // to restore.
            val spannableString =
                SpannableString(mShutupInfo + " " + mNickName + " " + if (mMinute > 0) if (mMinute == 5) context.getString(
                    R.string.shut_up_five_minutes
                ) else if (mMinute == 10) context.getString(R.string.shut_up_ten_minutes) else if (mMinute == 60) context.getString(
                    R.string.shut_up_a_hour
                ) else context.getString(R.string.shut_up_twelve_hours) else context.getString(
                    R.string.recover
                ))

            // Colours only the nickname and its two surrounding spaces: with a 4-character info
            // string and nickname "Ann", the span is 4 to 9 (4 + 1 + 3 + 1), end exclusive.
            spannableString.setSpan(
                ForegroundColorSpan(-0xff6634),
                mShutupInfo.length,
                (mShutupInfo + " " + mNickName + " ").length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val activity =
                ActivityManager.getInstance().getCurrentActivity()
            // With no current activity the success prompt is skipped without notice.
            if (activity != null) {
                val mStandardPromptDialog = StandardPromptDialog(activity, null)
                mStandardPromptDialog.setBuyingPromptText(spannableString)
                mStandardPromptDialog.setSureButtonText(activity.getString(R.string.just_know_about_text))
                mStandardPromptDialog.show()
            }
        }

        override fun onRequestFailure(dataResult: BaseResult?) {
            // Falls back to a fixed Chinese retry message when the result or its serverMsg is
            // null.
            val data = dataResult?.serverMsg ?: "操作失败，请稍后重试~"
            PromptUtils.showToast(data)
        }

    }

    /**
     * Runs after the property initialisers, so mSelectedUserId is already set; each as TextView
     * cast throws if the layout lacks that id.
     */
    init {
        mNickName = nickName
        mIsStarRoom = isStarRoom
        mShutUpFive = findViewById<View>(R.id.shut_up_five) as TextView
        mShutUpTen = findViewById<View>(R.id.shut_up_ten) as TextView
        mShutUpAHour = findViewById<View>(R.id.shut_up_a_hour) as TextView
        mShutUpTwelveHours = findViewById<View>(R.id.shut_up_twelve_hours) as TextView
        mShutUpTenDivider = findViewById(R.id.shut_up_ten_divider)
        mShutUpAHourDivider = findViewById(R.id.shut_up_a_hour_divider)
        mShutUpTwelveHourDivider = findViewById(R.id.shut_up_twelve_hour_divider)
        mShutUpFive?.setOnClickListener(this)
        mShutUpTen?.setOnClickListener(this)
        mShutUpAHour?.setOnClickListener(this)
        mShutUpTwelveHours?.setOnClickListener(this)
        val mRecover = findViewById<View>(R.id.recover) as TextView
        // Restore is offered only in star rooms; otherwise it is removed from layout.
        mRecover.visibility = if (isStarRoom) View.VISIBLE else View.GONE
        mRecover.setOnClickListener(this)

        val mUserInfoResult = UserUtils.getUserInfoResult()
        val privType = mUserInfoResult.data.privType

        val audienceResult = LiveCommonData.getAudienceResult()
        AudienceUtils.getAudienceType(
            UserUtils.getUserId(),
            LiveCommonData.getOwnerId(),
            audienceResult
        )

        SensorsUtils.currentInstance.reportScreenView("Atc072")
    }
}
