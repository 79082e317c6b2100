/*
 * Shows a full-screen follow prompt for the room's owner and wires its two outcomes.
 * showAtLocation fills the views before delegating to BasePopupWindow, so setup repeats on each
 * show. With archive data it shows the owner's nickname and any verification badge, and its button
 * sends an ADD_FAV_STAR command. Without data it shows the display name with collect wording, and
 * its button only posts a collect notification.
 */
package com.welnotix.android.activity.mobile.room

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.welnotix.android.cloudapi.data.Finance
import com.welnotix.android.cloudapi.result.UserArchiveResult
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.widget.dialog.BasePopupWindow
import com.welnotix.android.widget.live.LevelSpanUtils
import com.zallevan.android.R

class FollowStarPopup(
    private val helper: FollowStarPopHelper,
    private val data: UserArchiveResult.Data?,
    context: Context
) :
    BasePopupWindow(context) {
    override fun getLayoutId(): Int = R.layout.layout_follow_star_dialog

    /**
     * Calls the base dismiss directly; every close path in this class goes through it.
     */
    private fun dismissPopupWindow() {
        super.dismiss()
    }

    override fun showAtLocation(
        parent: View?,
        gravity: Int,
        x: Int,
        y: Int
    ) {
        // MATCH_PARENT on both axes makes the popup window fill the screen.
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT
        val context = helper.mView.context
        val tvLevel: TextView = mRootView.findViewById(R.id.tvLevel)
        // The level label comes from LiveCommonData in both branches, whatever data holds.
        LevelSpanUtils.setLevelDefault(
            context,
            tvLevel,
            LiveCommonData.getStarLevel(),
            DisplayUtils.dpToPx(12), 10
        )

        // After dismissing and tracking, the listener returns false, so the down event is left
        // unconsumed.
        mRootView.setOnTouchListener(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                dismissPopupWindow()
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc078b002")
            }
            false
        })

        if (data != null) {
            mRootView.findViewById<TextView>(R.id.tvStarName).text = data.nickName
            // The avatar always loads LiveCommonData.getAppPicUrl2() at 30x30dp with
            // icon_room_avatar as placeholder; data supplies only the name and badge.
            ImageUtils.loadUrlAnimated(
                mRootView.findViewById(R.id.imgStar),
                LiveCommonData.getAppPicUrl2(),
                DisplayUtils.dpToPx(30),
                DisplayUtils.dpToPx(30),
                R.drawable.icon_room_avatar
            )
            // With a null categoryVerify the approval row keeps its layout visibility; only the
            // no-data branch hides it explicitly.
            if (data.categoryVerify != null) {
                mRootView.findViewById<LinearLayout>(R.id.llApprove).visibility =
                    View.VISIBLE
                ImageUtils.loadUrlWithMaxSize(
                    mRootView.findViewById(R.id.imgApprove),
                    data.categoryVerify.pos_img,
                    R.drawable.icon_approve
                )
                mRootView.findViewById<TextView>(R.id.tvApprove).text =
                    "认证：" + data.categoryVerify.pos_txt
            }
        } else {
            ImageUtils.loadUrlAnimated(
                mRootView.findViewById(R.id.imgStar),
                LiveCommonData.getAppPicUrl2(),
                DisplayUtils.dpToPx(30),
                DisplayUtils.dpToPx(30),
                R.drawable.icon_room_avatar
            )
            mRootView.findViewById<TextView>(R.id.tvStarName).text =
                LiveCommonData.getDisplayName()
            mRootView.findViewById<LinearLayout>(R.id.llApprove).visibility =
                View.GONE
            mRootView.findViewById<TextView>(R.id.tv_msg).text = "点收藏，不迷路"
            mRootView.findViewById<TextView>(R.id.tvFollow).text = "收藏"
        }
        mRootView.findViewById<TextView>(R.id.tvFollow)
            .setOnClickListener {
                // Without data the popup closes and ISSUE_STAGE_COLLECT is published with true,
                // leaving the collect action to observers of that key.
                if (data == null) {
                    dismissPopupWindow()
                    DataChangeNotification.getInstance()
                        .notifyDataChanged(IssueKey.ISSUE_STAGE_COLLECT, true)
                } else {
                    dismissPopupWindow()
                    // Nothing in this class hides this progress dialog.
                    PromptUtils.showProgressDialog(helper.mView.context, R.string.committing)
                    // Owner fields come from LiveCommonData rather than data; the star picture URL
                    // fills two argument slots.
                    val command = Command(
                        CommandID.ADD_FAV_STAR,
                        helper.mView.context,
                        LiveCommonData.getOwnerId(),
                        LiveCommonData.getStarNickName(),
                        LiveCommonData.getStarPicUrl(),
                        LiveCommonData.getStarPicUrl(),
                        LiveCommonData.getVisitorCount(),
                        LiveCommonData.getFollowersCount(),
                        LiveCommonData.isRoomVisible(),
                        Finance()
                    )
                    CommandCenter.getInstance().execute(command)
                    SensorsAutoTrackUtils.getInstance().trackEvent("Atc078b001")
                }
            }
        // The base show runs last, once all views and listeners are set.
        super.showAtLocation(parent, gravity, x, y)
    }


}
