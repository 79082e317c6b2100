/*
 * Opens the more-actions dialog for the viewed user, seeded with the fragment's current follow and
 * black states. Its four callbacks route back to the fragment: blacklisting, following, reporting
 * and remark editing. Reporting and remark editing each open their own screen or dialog. The click
 * is tracked as an event first and reported to trackViewOnClick last.
 */
package com.elvedor.android.fragment

import android.view.View
import com.welnotix.android.activity.im.dialog.RemarkSetDialog
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.elvedor.android.activity.UserReportActivity
import com.elvedor.android.dialog.MoreActionDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

// 举报/更多操作点击监听器
class MoreActionClickListener(private val fragment: PPPersonalInfoFragment) :
    View.OnClickListener {
    @SensorsDataInstrumented
    override fun onClick(v: View) {
        SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b011", fragment.pickUserId)
        val followState = fragment.personInfoData?.follow
        val blackState = fragment.personInfoData?.black

        MoreActionDialog(fragment.requireContext(), followState, blackState,
            fragment.pickUserId, 2,
            { fragment.onBlackClick() },
            { fragment.onFollowClick(true) },
            {
                SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b012", fragment.pickUserId)
                // A non-positive pickUserId is sent to the report screen as an empty string.
                val userId = if (fragment.pickUserId > 0) fragment.pickUserId.toString() else ""
                UserReportActivity.start(fragment.context, userId, fragment.personInfoData?.nickname)
            }, {
                // Without loaded profile data, the remark dialog is not opened.
                val info = fragment.personInfoData ?: return@MoreActionDialog
                // 重命名
                RemarkSetDialog(fragment.requireContext())
                    .bindUserInfo(info.nickname, info.remark, info.pic)
                    .setListener {
                        // The remark entered in the dialog is handed to the fragment to apply.
                        fragment.updateRemark(it)
                    }.show()
            }).show()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
