package com.elvedor.android.fragment

import androidx.lifecycle.Observer
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.report.MemeReporter

internal class PPLiveRefuseObserver(val fragment: PPLiveFragment)
    : Observer<Int> {

    override fun onChanged(value: Int?) {
        //  拒绝
        MemeReporter.getInstance().i(EventParam.liveEvent("CLICK_REFUSE", "c ->$value"))
        // Value 101 takes the timeout path and leaves the room without the refusal dialog or
        // tracking.
        if (value == 101) {
            fragment.logoutRoom("USER_REFUSE_TIME_OUT")
        } else {
            SensorsAutoTrackUtils.getInstance().trackEvent("Af005b001")
            // PeiPei users must confirm the refusal in a dialog, while others refuse at once.
            if (fragment.isPeiPei) {
                fragment.showPPTipDialog(title = "确认拒接本次通话吗", content = "平台将记录本次行为，请保持工作期间接通顺畅",
                        showCheckBox = true, checkBoxText = "1小时内自动拒接此人通话",
                        confirmBtnText = "确定拒绝", cancelBtnText = "接听视频",
                        confirmBtnListener = PPLiveRefuseConfirmAction(this),
                        cancelBtnListener = PPLiveRefuseAnswerAction.instance,
                        isChecked = false)
            } else {
                // Only a system-proxied invite with an id also rejects the system pick first.
                if (fragment.systemProxy == true && fragment.ppInviteId != null) {
                    fragment.rejectSystemPick()
                }
                fragment.receiveInvite(false)
                fragment.turnDownCall()
            }
        }
    }

}
