/*
 * Shows a full-screen incoming stage invitation with hang-up and answer buttons, where showInvite
 * fills in the inviter's name and a voice or video label and stores the StageRoomData. Either
 * button sends its operation code with the room id to the V5 handleInvite endpoint while a
 * progress dialog is shown. When an answer succeeds, observers are notified with ISSUE_STAGE_AGREE
 * and the stored data. Both success and failure dismiss the progress dialog and this dialog, and a
 * failure is also passed to RoomStageLiveManager.showError.
 */
package com.welnotix.android.activity.mobile.room

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.activity.mobile.room.view.VideoMultipPlayerView
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.StageRoomData
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.PostJsonHelper
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.zallevan.android.R

class StageInviteDialog(
        context: Context?,
        layoutResID: Int = R.layout.layout_call_request
) :
        BaseDialog(context, layoutResID, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {

    /**
     * Kept so the success callback can hand it to observers; if showInvite was never called it
     * stays null and the notification carries null.
     */
    var stageRoomData: StageRoomData? = null

    init {
        findViewById<ImageView>(R.id.imgHangUp).setOnClickListener {
            onInviteAction(0)
        }

        findViewById<ImageView>(R.id.imgAnswer).setOnClickListener {
            onInviteAction(1)
        }
    }

    // operation: 0 = hang up, 1 = answer
    private fun onInviteAction(operation: Int) {
        // The progress dialog is attached to whatever activity is current at tap time.
        val activity = ActivityManager.getInstance().getCurrentActivity()
        PromptUtils.showProgressDialog(activity, R.string.requesting_handle_apply_text)
        // The request body holds the room id added by putRoomId plus the operation code.
        val body = PostJsonHelper().putRoomId().put("operation", operation)
                .create()
        val url = APIConfig.getCryoliteApiV5Url()
        RetrofitManager.getApiService(url, ApiV5Service::class.java)
                .handleInvite(body)
                .setClass(BaseResult::class.java)
                .enqueue(object : RequestCallback<BaseResult> {
                    override fun onRequestFailure(result: BaseResult?) {
                        PromptUtils.dismissProgressDialog()
                        // A failure also closes the invite, so it cannot be retried from this
                        // dialog.
                        dismiss()
                        RoomStageLiveManager.showError(result)
                    }

                    override fun onRequestSuccess(result: BaseResult?) {
                        // Only an accepted invite notifies observers; a successful hang-up just
                        // closes the dialog.
                        if (operation == 1) {
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STAGE_AGREE, stageRoomData)
                        }
                        PromptUtils.dismissProgressDialog()
                        dismiss()
                    }
                })
    }

    fun showInvite(data: StageRoomData) {
        show()
        stageRoomData = data
        findViewById<TextView>(R.id.tvName).text = data.nick_name
        // The voice label is set first and replaced by the video label when isVideoType accepts
        // data.type, so exactly one of the two ends up shown.
        findViewById<TextView>(R.id.tvInviteType).text = "邀请你语音连麦"
        if (VideoMultipPlayerView.isVideoType(data.type)) {
            findViewById<TextView>(R.id.tvInviteType).text = "邀请你视频连麦"
        }
    }
}
