/*
 * Loads the refuse-applications setting into a switch, then sends each change the user makes to
 * the server. The listener is attached only after the first load ends, on success or failure, so
 * putting the fetched value on the switch does not send it back as a change.
 */
package com.welnotix.android.activity.friend

import android.os.Bundle
import android.widget.CompoundButton
import com.welnotix.android.activity.base.ActionBarActivity
import com.welnotix.android.cloudapi.FriendAPI
import com.welnotix.android.cloudapi.result.FriendApplySettingStatusResult
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.zallevan.android.R

/**
 * 好友申请设置: whether friend applications are refused (status 1) or accepted for review (0).
 */
class FriendApplySettingActivity : ActionBarActivity(), CompoundButton.OnCheckedChangeListener {

    private lateinit var refuseSwitch: CompoundButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friend_apply_setting)
        setTitle(R.string.friend_apply_setting_title)
        // The !! makes a layout without switchRefuseApply fail here rather than later in the
        // callbacks.
        refuseSwitch = findViewById(R.id.switchRefuseApply)!!
        FriendAPI.getFriendApplySettingStatus(UserUtils.getTokenKey())
            .execute(object : RequestCallback<FriendApplySettingStatusResult> {
                override fun onRequestSuccess(result: FriendApplySettingStatusResult?) {
                    // Any status but 1, or a null result, leaves the switch off.
                    refuseSwitch.isChecked = result?.status == 1
                    refuseSwitch.setOnCheckedChangeListener(this@FriendApplySettingActivity)
                }

                // On failure the switch keeps its layout default, yet changes to it are still
                // sent.
                override fun onRequestFailure(result: FriendApplySettingStatusResult?) {
                    refuseSwitch.setOnCheckedChangeListener(this@FriendApplySettingActivity)
                }
            })
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Checked sends 1 (refuse) and unchecked sends 0. On success the switch stays as the user
        // set it.
        FriendAPI.setRefuseApply(UserUtils.getTokenKey(), if (isChecked) 1 else 0)
            .execute(object : RequestCallback<BaseResult> {
                override fun onRequestSuccess(result: BaseResult?) {
                }

                override fun onRequestFailure(result: BaseResult?) {
                    PromptUtils.showToast(R.string.friend_apply_setting_failed)
                    // The setting did not change: the switch goes back without asking again.
                    refuseSwitch.setOnCheckedChangeListener(null)
                    refuseSwitch.isChecked = !isChecked
                    refuseSwitch.setOnCheckedChangeListener(this@FriendApplySettingActivity)
                }
            })
    }
}
