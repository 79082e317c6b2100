/*
 * Handles invitations pushed through DataChangeNotification. It shows an invite dialog to the
 * invited user, sends the agree or refuse answer to the server, and then either signals the
 * current room or opens the inviting room. registerObservers must be called before any event
 * arrives. destroy removes the observer, unregisters requests carrying this class's tag and drops
 * the dialog timeout. A single dialog is created on the first invite and reused for every later
 * one, and a main-looper handler auto-dismisses it after the invite's duration.
 */
package com.welnotix.android.helper

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.PostJsonHelper
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.dialog.ShenHaoInviteDialog

/**
 * 大V邀请
 */

class InviteNotifyManager(var context: Context) : OnDataChangeObserver {
    /**
     * Created on the first invite and reused afterwards; the cancel event dismisses this same
     * instance.
     */
    var dialog: ShenHaoInviteDialog? = null
    /**
     * These are the type codes respondInvite accepts; any other value sends no request.
     */
    val typeAgree = 1
    val typeRefuse = 2
    /**
     * Every request carries this tag so that destroy can unregister them together.
     */
    val tag = "InviteNotifyManager"
    /**
     * This handler holds only the dialog timeout, which removeCallbacksAndMessages(null) clears.
     */
    val handler = Handler(Looper.getMainLooper())

    fun registerObservers() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_BIGR_INVITE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_BIGR_CANCEL_INVITE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_BIGR_STAR_ONLIVE_SOURCE, this)
    }

    fun respondInvite(
        type: Int,
        roomId: Long,
        pos: Int,
        callBack: RequestCallback<BaseResult>
    ) {

        // The JSON body carries the room id and seat position from the invite.
        val body = PostJsonHelper()
            .put("room_id", roomId)
            .put("pos", pos)
            .create()
        // Both branches call the same v1 service with the user's token and differ only in the
        // endpoint. The else branch yields null, so the safe-call chain below does nothing and
        // callBack is never invoked.
        val request = when (type) {
            typeAgree -> RetrofitManager.getApiService(
                APIConfig.getCryoliteApiV1Url(),
                ApiV1SerVice::class.java
            ).bigrRoomInviteAgree(UserUtils.getTokenKey(), body)
            typeRefuse -> RetrofitManager.getApiService(
                APIConfig.getCryoliteApiV1Url(),
                ApiV1SerVice::class.java
            ).bigrRoomInviteRefuse(UserUtils.getTokenKey(), body)
            else -> null
        }
        // The response is parsed as BaseResult, retry(3) is requested, and the request is tagged
        // for destroy before being handed to callBack.
        request
            ?.setClass(BaseResult::class.java)
            ?.retry(3)
            ?.setTag(tag)
            ?.enqueue(callBack)
    }

    /**
     * Dispatches on the issue key, and each branch checks the payload type first, so a null or
     * mismatched payload is ignored.
     */
    override fun onDataChanged(key: IssueKey?, data: Any?) {
        when (key) {
            IssueKey.ISSUE_BIGR_INVITE -> {
                if (data != null && data is Message.BigrInviteInfo) {
                    // Invites addressed to another user are dropped, so only the invited user sees
                    // the dialog.
                    if (data.getInvite_user_id() != UserUtils.getUserId()) {
                        return
                    }
                    if (dialog == null) {
                        dialog = ShenHaoInviteDialog(context)
                        // Because the dialog cannot be cancelled, it closes only through its
                        // buttons, the cancel event or the timeout.
                        dialog?.setCancelable(false)
                    }
                    // The first listener refuses and the second agrees; both send the invite's
                    // room id and position.
                    dialog!!.showInvite(data, DialogInterface.OnClickListener { dialog, which ->
                        respondInvite(typeRefuse, data.getRoom_id(), data.getPos(), object :
                            RequestCallback<BaseResult> {
                            // A successful refusal needs no UI, so only failures that carry a
                            // server message are shown.
                            override fun onRequestSuccess(result: BaseResult?) {
                            }

                            override fun onRequestFailure(result: BaseResult?) {
                                if (result != null && !TextUtils.isEmpty(result.getServerMsg())) {
                                    PromptUtils.showToast(result.getServerMsg())
                                }
                            }
                        })
                    }, DialogInterface.OnClickListener { dialog, which ->
                        dialog?.dismiss()
                        respondInvite(typeAgree, data.getRoom_id(), data.getPos(), object :
                            RequestCallback<BaseResult> {
                            override fun onRequestSuccess(result: BaseResult?) {
                                // If the current star id equals the invite's room id,
                                // ISSUE_BIGR_TOLIVE_ON is posted instead of opening that room
                                // again.
                                if (LiveCommonData.getStarId() == data.getRoom_id()) {
                                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_BIGR_TOLIVE_ON)
                                } else {
                                    // The room id fills both id fields and the inviter's nickname
                                    // is the name. The remaining fields are fixed values, with the
                                    // mode taken from LiveCommonData.modeSpecial.
                                    val info = StarRoomInfo(
                                        true,
                                        data.getRoom_id(),
                                        data.getRoom_id(),
                                        "",
                                        "",
                                        data.getBigr_nickname(),
                                        0,
                                        0,
                                        "",
                                        0,
                                        0,
                                        0,
                                        0,
                                        2,
                                        null,
                                        LiveCommonData.modeSpecial
                                    )
                                    ShowUtils.startLiveActivity(
                                        context,
                                        info,
                                        BroadCastRoomActivity::class.java
                                    )
                                }
                            }

                            override fun onRequestFailure(result: BaseResult?) {
                                if (result != null && !TextUtils.isEmpty(result.getServerMsg())) {
                                    PromptUtils.showToast(result.getServerMsg())
                                }
                            }

                        })
                    })
                    // Each new invite clears the previous timeout before scheduling its own, so
                    // only the latest invite's duration applies.
                    handler.removeCallbacksAndMessages(null)
                    // The duration is in seconds, so a duration of 15 schedules the dismiss after
                    // 15000 ms.
                    handler.postDelayed({
                        if (dialog?.isShowing == true) {
                            dialog?.dismiss()
                        }
                    }, data.getDuration().toLong().times(1000))
                }
            }

            IssueKey.ISSUE_BIGR_STAR_ONLIVE_SOURCE -> {
                if (data != null && data is Message.BigrOnLiveNotify) {
                    // Unlike invites, this notice is shown without a user id check, and a new
                    // dialog is built for each notice. The negative button uses the no-op
                    // TrackDialogCancelListener.
                    UiAlertDialog(context)
                        .setMessage("主播即将进入专属神豪厅，一起入场观看平台大佬专属的神豪直播间")
                        .setPositiveButton("跟随主播", DialogInterface.OnClickListener { dialog, which ->
                            dialog?.dismiss()
                            // Builds the same room info as the agree path, from the notice's room
                            // id and nickname.
                            val info = StarRoomInfo(
                                true,
                                data.getRoom_id(),
                                data.getRoom_id(),
                                "",
                                "",
                                data.getBigr_nickname(),
                                0,
                                0,
                                "",
                                0,
                                0,
                                0,
                                0,
                                2,
                                null,
                                LiveCommonData.modeSpecial
                            )
                            ShowUtils.startLiveActivity(
                                context,
                                info,
                                BroadCastRoomActivity::class.java
                            )
                        })
                        .setMessageTopMargin(12)
                        .setNegativeButton("残忍拒绝", TrackDialogCancelListener)
                        .setTitleText("是否跟随主播前往神豪厅")
                        .show()
                }
            }

            // Acts only for the invited user: it closes the shared dialog if it is showing and
            // shows a toast naming the inviter.
            IssueKey.ISSUE_BIGR_CANCEL_INVITE -> {
                if (data != null && data is Message.BigrInviteInfo) {
                    if (data.getInvite_user_id() == UserUtils.getUserId()) {
                        if (dialog != null && dialog?.isShowing == true) {
                            dialog?.dismiss()
                        }
                        PromptUtils.showToast(
                            "房主${data.getBigr_nickname()}取消了邀请，快去和房主${data.getBigr_nickname()}确认一下吧！"
                        )
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Call this when the owner goes away. Afterwards no events arrive, and queued timeouts do not
     * fire.
     */
    fun destroy() {
        RetrofitManager.unregister(tag)
        handler.removeCallbacksAndMessages(null)
        DataChangeNotification.getInstance().removeObserver(this)
    }

}
