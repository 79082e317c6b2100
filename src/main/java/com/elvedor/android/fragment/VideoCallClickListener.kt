/*
 * Handles the video-call button on the personal info page. After tracking the click, it does
 * nothing while UserTaskManager reports video chat blocked. Otherwise it starts PPLiveActivity
 * when the profile's launch_pick flag is true. In every other case, including missing profile
 * data, it shows a tip dialog whose confirm button opens a private RongIM conversation. Every exit
 * path ends with trackViewOnClick.
 */
package com.elvedor.android.fragment

import android.content.Intent
import android.view.View
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.helper.UserTaskManager
import com.welnotix.android.sdk.lib.util.LogUtils
import com.elvedor.android.activity.PPLiveActivity
import com.elvedor.android.dialog.PPTipDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

class VideoCallClickListener(private val fragment: PPPersonalInfoFragment) :
    View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View) {
        SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b010", fragment.pickUserId)

        //只要在屏蔽状态，直接点击无响应
        if (UserTaskManager.isVideoChatBlocked()) {
            // The early return must still report the click, like the call at the end of the
            // method.
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }

        if (fragment.personInfoData?.launch_pick == true) {
            if (UserTaskManager.isVideoChatBlocked()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                return
            }
            LogUtils.info("PPLive", "PPPersonalInfoFragment start")
            val intent = Intent(fragment.requireContext(), PPLiveActivity::class.java)
            // The intent carries four extras: the picked user's id, the source tag "INFO" and two
            // fixed boolean flags.
            intent.putExtra("EXTRA_INVITE_ID", fragment.pickUserId)
            intent.putExtra("EXTRA_WHERE_FROM", "INFO")
            intent.putExtra("EXTRA_USER_ACTIVE", true)
            intent.putExtra("EXTRA_SYSTEM_PROXY", false)
            fragment.startActivity(intent)
        } else {
            PPTipDialog
                .DialogStepBuilder
                .createSteps()
                .setContext(fragment.requireContext())
                .setTitle("请先私聊再发起视频")
                .setContent("对方需要向你发送3条以上消息，你才可以主动向对方发起视频通话请求。本次你发起的聊天，费用将由对方支付")
                .isOnlyShowOneButton(false)
                .setConfirmText("去私聊")
                .setConfirmListener {
                    // The conversation target is pickUserId as a string, titled with the nickname,
                    // which may be null.
                    RongIM.getInstance().startConversation(
                        fragment.requireContext(),
                        Conversation.ConversationType.PRIVATE,
                        fragment.pickUserId.toString(),
                        fragment.personInfoData?.nickname
                    )
                }
                .build().show()
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
