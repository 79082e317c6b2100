/*
 * Bottom control bar whose buttons turn taps into notifications on DataChangeNotification or posts
 * on LiveEventBus, so the real camera, voice, beauty, gift, input and hang-up handling happens in
 * whatever observers listen. Camera, voice and beauty taps first check the matching permission and
 * only show a toast when it is missing. setUserInfo stores the user for tracking and writes shared
 * room data into LiveCommonData.
 */
package com.elvedor.android.widget

import android.Manifest
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.jeremyliao.liveeventbus.LiveEventBus
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PPLiveUser
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.elvedor.android.PPConstant
import com.elvedor.android.bean.PLATFORMROLE
import com.elvedor.android.helper.hasPermission
import com.zallevan.android.R
import kotlinx.android.synthetic.main.pp_view_user_bottom_control.view.*

class PPUserBottomControlView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Null until setUserInfo is called; until then the message and gift tracking events carry a
    // null user id.
    private var liveUser: PPLiveUser? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.pp_view_user_bottom_control, this, true)
        // Runs after inflation because the listeners reach the inflated child views.
        setupClickListeners()
    }

    private fun setupClickListeners() {
        mIVOpenCamera.setOnClickListener {
            // Only checks the permission; nothing here requests it.
            if (hasPermission(context, Manifest.permission.CAMERA)) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_PRIVATE_CHAT_ON_OFF_CAMERA)
            } else {
                PromptUtils.showToast("您还没有相机权限，暂时无法使用开启摄像头功能")
            }
        }
        mIVOpenVoice.setOnClickListener {
            if (hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_PRIVATE_CHAT_ON_OFF_VOICE)
            } else {
                PromptUtils.showToast("您还没有麦克风权限，暂时无法使用开启麦克风功能")
            }
        }
        mIVMessage.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af008b010", liveUser?.user_id)
            LiveEventBus.get<Any>(PPConstant.showInputLayoutEvent).post("SHOW")
        }
        mIVGift.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af008b011", liveUser?.user_id)
            LiveEventBus.get("SHOW_GIFT_DIALOG", String::class.java)
                .post("")
        }
        mIVFaceUnity.setOnClickListener {
            if (hasPermission(context, Manifest.permission.CAMERA)) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_BEAUTY_CONTROL_VIEW)
            } else {
                PromptUtils.showToast("您还没有相机权限，暂时无法使用美颜功能")
            }
        }
        mIVHangUp.setOnClickListener {
            // Unlike the other buttons, hang-up needs no permission and passes an extra argument,
            // the AUDIENCE role, with the notification.
            DataChangeNotification.getInstance().notifyDataChanged(
                IssueKey.ISSUE_PRIVATE_CHAT_HANG_UP, PLATFORMROLE.AUDIENCE
            )
        }
    }

    fun setUserInfo(ppLiveUser: PPLiveUser?) {
        liveUser = ppLiveUser
        // A null user writes room owner id 0 and a null nickname into the shared LiveCommonData,
        // overwriting earlier values.
        LiveCommonData.setRoomOwnerId(ppLiveUser?.user_id ?: 0L)
        LiveCommonData.setStarNickName(ppLiveUser?.nickname)
        // The star id comes from APIConfig.getBuildId(), not from the user passed in.
        LiveCommonData.setStarId(APIConfig.getBuildId())
    }
}
