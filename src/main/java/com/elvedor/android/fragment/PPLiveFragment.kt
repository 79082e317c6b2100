/*
 * Runs one side of a one-to-one video or voice call, for both the PeiPei role and the ordinary
 * user, whether the call was placed by this user, received, or launched by the system
 * (systemProxy). newInstance copies the invite into fields, and onInitFastData loads the pick
 * params, wires the room, player and publisher products and the event-bus observers, then shows
 * the waiting views. Accepting passes through the cost tip (onUserLogic), the balance check
 * (checkMoney) and the camera/microphone request, and ends in doPickRequest for a caller or
 * toLiveRoom for a receiver. Room events then arrive in checkFinishDataChanged: push-stream data
 * goes to the room product, and pull-stream data starts playback, whose success callback swaps the
 * waiting views for the call controls. Every exit goes through logoutRoom, which calls finishCall
 * to release the socket, tagged requests, media and views before finishing the activity.
 */
package com.elvedor.android.fragment

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.view.TextureView
import android.view.View
import android.widget.ImageView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.faceunity.ui.BeautyControlView
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.activity.mobile.room.controller.RoomUnitManager
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.data.EventParam.Companion.liveEvent
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.data.PPEnablePickTimeInfo
import com.welnotix.android.cloudapi.data.PPEndResultData
import com.welnotix.android.cloudapi.data.PPLiveUser
import com.welnotix.android.cloudapi.data.PPMessageData
import com.welnotix.android.cloudapi.data.PPPEndData
import com.welnotix.android.cloudapi.data.PPPlayingStreamData
import com.welnotix.android.cloudapi.data.PPPushStreamData
import com.welnotix.android.cloudapi.data.PPReNew
import com.welnotix.android.cloudapi.data.PPRejectData
import com.welnotix.android.cloudapi.data.PPStatusUpdate
import com.welnotix.android.cloudapi.data.PersonInfoData
import com.welnotix.android.cloudapi.data.PersonInfoResult
import com.welnotix.android.cloudapi.data.PickInviteData
import com.welnotix.android.cloudapi.data.PickParamsData
import com.welnotix.android.cloudapi.data.PickParamsResult
import com.welnotix.android.cloudapi.data.PickRequestResult
import com.welnotix.android.cloudapi.result.PPGiftItem
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.IssueKey.*
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.im.message.VideoTipMessage
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsReportHelper
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.report.USER_START_LIVE_VIDEO
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.ZegoApiManager
import com.welnotix.android.widget.KeyboardHeightObserver
import com.welnotix.android.widget.KeyboardHeightProvider
import com.welnotix.android.widget.dialog.PPGiftPacketDialog
import com.elvedor.android.PPAPIService
import com.elvedor.android.PPConstant
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.bean.PLATFORMROLE
import com.elvedor.android.bean.PPLiveCommend
import com.elvedor.android.bean.WheatUserStatus
import com.elvedor.android.bean.isPeiPei
import com.elvedor.android.dialog.GiftStreakPopWindow
import com.elvedor.android.dialog.PPPermissionDialog
import com.elvedor.android.dialog.PPPermissionDialog2
import com.elvedor.android.dialog.PPTipDialog
import com.elvedor.android.dialog.PPUnifyPayDialog
import com.elvedor.android.factory.PPRoomProduct
import com.elvedor.android.factory.PPZegoFactory
import com.elvedor.android.factory.PPZegoPlayingProduct
import com.elvedor.android.factory.PPZegoPublishProduct
import com.elvedor.android.helper.getStatusAfterToggleFailure
import com.elvedor.android.helper.hasAllPermissions
import com.elvedor.android.helper.hasPermission
import com.elvedor.android.helper.statusFromPermissions
import com.elvedor.android.helper.stripStreamPrefix
import com.elvedor.android.listener.PPLiveRoomListener
import com.elvedor.android.listener.ZegoCallBack
import com.elvedor.android.listener.ZegoPullCallBack
import com.elvedor.android.listener.ZegoPushCallBack
import com.elvedor.android.manager.PPLiveViewModel
import com.elvedor.android.view.PPInputMessageView
import com.elvedor.android.view.PPLiveBottomView
import com.elvedor.android.view.PPLivePrepareShowView
import com.elvedor.android.view.PPLiveTitleView
import com.elvedor.android.widget.PPLiveControlView
import com.elvedor.android.widget.PPLiveTopControlView
import com.sensetime.SenseTimeManagerForFilter
import com.zallevan.android.R
import com.zego.zegoliveroom.entity.ZegoStreamInfo

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.pp_fragment_live.*

class PPLiveFragment : LocalFragment(), OnDataChangeObserver, KeyboardHeightObserver, PPLiveRoomListener,
    ZegoCallBack, ZegoPullCallBack, ZegoPushCallBack {


    // Tag attached to most requests here; RetrofitManager.unregister(TAG) in finishCall cancels
    // all of them at once, so a request that must outlive the screen is sent without it.
    private val TAG = "PPLiveFragment"
    // The role is read once on first use and stays fixed for the fragment's life; only the hang-up
    // event in checkFinishDataChanged takes the role from the event data instead.
    val isPeiPei: Boolean by lazy {
        com.elvedor.android.bean.isPeiPei()
    }
    // The publisher, player and room products are each created on first access, with this fragment
    // passed to the factory; onInitFastData wires their callbacks before any media work starts.
    val zegoPublishProduct by lazy { PPZegoFactory.createPublishProduct(this) }
    // Per-minute cost that checkMoney compares with the balance and that onUserLogic shows in its
    // tip. It starts at 200, is replaced by unit_income in checkoutLuckPair for non-PeiPei, and by
    // pick_unit_price when the params arrive for a known invitee.
    private var ONE_MINUTE_SPEND = 200

    val zegoPlayingProduct by lazy { PPZegoFactory.createPlayingProduct(this) }
    val zegoRoomProduct by lazy { PPZegoFactory.createRoomProduct(this) }

    // Scoped to this fragment. Its two LiveData fields serve only as triggers: every assignment,
    // even of null, is dispatched to the observers set up in initViewModel.
    val ppLiveModel by lazy { ViewModelProvider(this).get(PPLiveViewModel::class.java) }


    /**
     * 送礼连击的条数显示
     */
    private val sendGiftStreakPopWindow: GiftStreakPopWindow by lazy { GiftStreakPopWindow(requireContext()) }
    // Own and peer gift streaks use separate windows, so both can be on screen at once at the
    // heights set in their show methods.
    private val receiveGiftStreakPopWindow: GiftStreakPopWindow by lazy { GiftStreakPopWindow(requireContext()) }

    // Built with the call's addressee and pick id (PPLiveGiftDialogFactory).
    private val giftDialog: PPGiftPacketDialog by lazy(PPLiveGiftDialogFactory(this))


    // Sent as is_permission in trackCall, so the report shows whether a permission prompt was
    // raised during this call.
    private var isRequestPermission = 0  //是否点击授权  0： 没有  1：点击过

    // Camera and microphone are always requested and checked as a pair; the call status sent to
    // the server is derived from which of the two are granted.
    private var wheatPermission = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    // Launchers are registered as field initializers because the Activity Result API rejects
    // registration once the fragment is past creation. The granted map is ignored;
    // permissionVerify reads the current state again.
    private var activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissionVerify() }

    // Used from the rationale dialog; whatever the user picks here is final, since a denial now
    // ends the call instead of asking a third time.
    private var againRequestLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            checkHasPermission("NO_PERMISSION_QUIT")
        }

    // Returning from the app settings page re-checks the permissions; the result code is not
    // consulted.
    private val launchStartActivity =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            checkHasPermission("NO_PROMPT_PERMISSION_INTENT_SETTIONG_QUIT")
        }

    /**
     * 已经给过权限
     */
    private fun checkHasPermission(event: String) {
        // Last check after a second request or a trip to settings. With both granted the flow
        // continues into hasPermissions; otherwise the failure is reported and the room left under
        // the event name given by the caller.
        if (hasAllPermissions(
                requireContext(),
                wheatPermission
            )
        ) {
            hasPermissions()
        } else {
            reportInvite(0, "没有给权限")
            logoutRoom(event)
        }
    }

    /**
     * 再次提示权限框
     */
    private fun againShowPermissionDialog(tip: String) {
        // Shown when the system will not display a rationale for at least one permission; the only
        // way forward is this app's detail page in settings, whose return lands in
        // launchStartActivity.
        MemeReporter.getInstance().i(liveEvent("againShowPermissionDialog", tip))
        PPPermissionDialog(context = requireActivity(), title = tip, cancelListener = {
            reportInvite(0, "没有给权限")
            logoutRoom("NO_PROMPT_PERMISSION_QUIT")
        }) {
            // 打开本应用的应用详情设置
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // ACTION_APPLICATION_DETAILS_SETTINGS needs a package: URI naming this app to open its
            // own page.
            intent.data = Uri.fromParts("package", context!!.packageName, null);
            launchStartActivity.launch(intent)
        }.show()
    }

    /**
     * 显示权限框
     */
    private fun showPermissionDialog(tip: String) {
        // Shown when both permissions may still be requested: confirming requests again through
        // againRequestLauncher, while cancelling reports the failure and leaves.
        MemeReporter.getInstance().i(liveEvent("showPermissionDialog", tip))

        PPPermissionDialog2(
            context = requireActivity(),
            title = tip,
            cancelListener = {
                reportInvite(0, "没有给权限")
                logoutRoom("NO_PROMPT_PERMISSION_QUIT")
            },
            launchResult = {
                againRequestLauncher.launch(wheatPermission)
            }
        ).show()
    }

    /**
     * PPTipDialog
     */
    fun showPPTipDialog(
        title: String,
        content: String,
        showCheckBox: Boolean = false,
        checkBoxText: String? = null,
        isOnlyOneBtn: Boolean = false,
        cancelBtnText: String? = "取消",
        confirmBtnText: String? = "确定",
        isChecked: Boolean = false,
        cancelBtnListener: ((isChecked: Boolean) -> Unit)? = null,
        confirmBtnListener: ((isChecked: Boolean) -> Unit)? = null,
        onDismissListener: (() -> Unit)? = null,
        cancelable: Boolean = true
    ) {
        // No dialog is built when the activity is gone or finishing. Null button texts fall back
        // to the defaults, and cancelable controls both the back key and touches outside.
        val activity = activity
        if (activity != null && !activity.isFinishing) {
            val tipDialog = PPTipDialog.DialogStepBuilder.createSteps()
                .setContext(context)
                .setTitle(title)
                .isShowCheckBox(showCheckBox)
                .setCheckBoxText(checkBoxText)
                .isOnlyShowOneButton(isOnlyOneBtn)
                .setContent(content)
                .isChecked(isChecked)
                .setConfirmText(confirmBtnText ?: "确定")
                .setCancelText(cancelBtnText ?: "取消")
                .setCancelListener(cancelBtnListener)
                .setConfirmListener(confirmBtnListener)
                .build()

            tipDialog.setCanceledOnTouchOutside(cancelable)
            tipDialog.setCancelable(cancelable)
            tipDialog.setOnDismissListener {
            }
            tipDialog.show()
        }
    }

    /**
     * 去检查 不同权限
     */
    override fun permissionVerify() {
        // Result callback of activityResultLauncher. Both granted leads into hasPermissions;
        // otherwise onPermissions decides between asking again and carrying on.
        if (hasAllPermissions(requireContext(), wheatPermission)) {
            hasPermissions()
        } else {
            onPermissions()
        }
    }

    /**
     * 当前是语音还是直播
     */
    private fun getCallState(): String {
        // Turns the two granted flags into a status type string via statusFromPermissions; the
        // value is sent as call_status by doPickRequest and receiveInvite.
        return statusFromPermissions(
            hasPermission(requireContext(), Manifest.permission.CAMERA),
            hasPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
        ).type
    }

    /**
     * 根据预告状态和角色初始化等待界面
     */
    private fun checkoutLuckPair() {
        // Sets up the waiting screen. A preview replays the push-stream data held in PPLiveCommend
        // through onDataChanged as if the event had just arrived, so the room starts at once.
        // Otherwise the inviter's card and ring-back tone are shown to PeiPei and to a receiving
        // user.
        val inviteUserInfo = getInviteUserInfo()
        if (isSoonOpen == true) {
            view?.findViewById<PPLiveTitleView>(R.id.ppTitleView)?.isVisible = true
            view?.findViewById<PPLiveTitleView>(R.id.ppTitleView)?.setUserInfo(inviteUserInfo)
            view?.findViewById<PPLivePrepareShowView>(R.id.ppPrepareView)
                ?.playInvite(inviteUserInfo, colorRingBackTone)

            // Goes through the same handler as a live event, so the activity-finishing guard and
            // the ISSUE_RECIVE_PP_PUSH_STREAM branch both apply.
            onDataChanged(IssueKey.ISSUE_RECIVE_PP_PUSH_STREAM, PPLiveCommend.pushStreamData)
        } else {
            if (isPeiPei) {
                view?.findViewById<PPLiveTitleView>(R.id.ppTitleView)?.isVisible = true
                view?.findViewById<PPLiveTitleView>(R.id.ppTitleView)?.setUserInfo(inviteUserInfo)
                view?.findViewById<PPLivePrepareShowView>(R.id.ppPrepareView)
                    ?.playInvite(inviteUserInfo, colorRingBackTone)
            } else {
                // An active non-PeiPei caller has no peer card yet; doPickRequest fills the title
                // and prepare views once the server returns the user.
                if (isUserActive != true) {
                    view?.findViewById<PPLiveTitleView>(R.id.ppTitleView)?.isVisible = true
                    view?.findViewById<PPLiveTitleView>(R.id.ppTitleView)?.setUserInfo(inviteUserInfo)
                    view?.findViewById<PPLivePrepareShowView>(R.id.ppPrepareView)
                        ?.playInvite(inviteUserInfo, colorRingBackTone)
                }
            }
            // Outside a preview, the bottom and title views get the active flag and surplus_time
            // for every role.
            view?.findViewById<PPLiveBottomView>(R.id.ppBottomView)?.setIsUserActive(isUserActive, surplus_time)
            view?.findViewById<PPLiveTitleView>(R.id.ppTitleView)?.updateUserState(isUserActive, surplus_time)
        }

        MemeReporter.getInstance().i(
            liveEvent(
                "CHECK_LUCK_PAIR",
                "isOpenSoon:$isSoonOpen, isPeiPei:$isPeiPei"
            )
        )

        // Only the user side takes the price from the invite. Example: invite data null gives
        // unit_income null and a spend of 200; unit_income 300 gives 300.
        if (!isPeiPei) {
            ONE_MINUTE_SPEND = unit_income ?: 200
        }
    }

    /**
     * 用户发送 get ==》 pickParams
     */
    private var pickParamsData: PickParamsData? = null
    // Set when the pay dialog closes, so the next params success runs checkMoney instead of
    // onUserLogic; cleared again on both outcomes.
    private var recheckMoneyAfterParams = false
    private fun getPickParams() {
        // Without a network the screen is left at once and no request is sent.
        if (!EnvironmentUtils.Network.isAvailable()) {
            PromptUtils.showToast("网络连接异常，请检查您的网络")
            logoutRoom("USER_NOT_NET_WORK")
            return
        }
        val env = APIConfig.getPebbleApiV1Url()
        RetrofitManager.getApiService(env, PPAPIService::class.java)
            .getClientParams(UserUtils.getTokenKey(), ppInviteId?.toString())
            .setTag(TAG)
            .enqueue(object : RequestCallback<PickParamsResult> {
                // A failure is reported. Non-PeiPei users leave the room, since their balance is
                // unknown; for PeiPei the screen stays.
                override fun onRequestFailure(result: PickParamsResult?) {
                    LogUtils.info("PPLiveFragment", "clientParams error:$result")

                    MemeReporter.getInstance().i(
                        liveEvent("getPickParam", "error:$result")
                    )
                    // Cleared so a later successful load is not mistaken for the recheck after
                    // payment.
                    recheckMoneyAfterParams = false
                    if (!isPeiPei) {
                        PromptUtils.showToast("请求出错，请稍后重试")
                        logoutRoom("USER_PICK_PARAMS_FAILURE")
                    }
                }

                override fun onRequestSuccess(result: PickParamsResult?) {
                    LogUtils.info(
                        "PPLiveFragment",
                        "clientParams: id:$ppInviteId, result:$result"
                    )

                    MemeReporter.getInstance().i(
                        liveEvent("getPickParam", "success:$result")
                    )
                    pickParamsData = result?.data
                    // The bottom view is refreshed with the params for both roles.
                    view?.findViewById<PPLiveBottomView>(R.id.ppBottomView)?.updateView(
                        pickParamsData, isUserActive, systemProxy, tip_text
                    )
                    // Only a known invitee (id non-null and non-zero) changes the spend, with 200
                    // when pick_unit_price is missing. Example: a price of 120 means checkMoney
                    // then needs a balance of at least 120.
                    if (ppInviteId != null && ppInviteId != 0L) {
                        ONE_MINUTE_SPEND = pickParamsData?.pick_unit_price ?: 200
                    }
                    // After a recharge the trigger re-runs checkMoney against the new balance;
                    // otherwise an active non-PeiPei caller moves straight on to the cost tip,
                    // while receivers wait for the accept event.
                    if (recheckMoneyAfterParams) {
                        recheckMoneyAfterParams = false
                        ppLiveModel.secondaryLiveData.value = null
                    } else if (!isPeiPei && isUserActive == true) {
                        onUserLogic()
                    }
                }
            })
    }

    /**
     * 用户点击接通了
     */
    private var inviteDataId: String? = null
    // Set on accept and on confirming the cost tip; reportInvite sends it as click_time beside the
    // current time as first_frames_time.
    private var clickAcceptTime: Long = 0

    // PeiPei goes straight to the permission request, while a user first passes the cost tip and
    // balance check in onUserLogic.
    private fun onAcceptClick() {
        reportStarLive(
            getIntentData().plus("&hasPermission=" + hasAllPermissions(requireContext(), wheatPermission)),
            "ACCEPT_CLICK"
        )

        SensorsAutoTrackUtils.getInstance().trackEvent("Af005b002")
        if (isPeiPei) {
            activityResultLauncher.launch(wheatPermission)
        } else {
            onUserLogic()
        }

    }

    /**
     * 打开直播间
     */
    private fun hasPermissions() {
        // A caller now sends the pick request; a receiver answers the invite and opens the room
        // through toLiveRoom.
        if (isUserActive == true) {
            doPickRequest()
        } else {
            // 陪陪发送回执
            toLiveRoom()
        }
    }

    /**
     * 小姐姐发送 pick/request
     */
    private var colorRingBackTone: String? = null
    // Makes doPickRequest one-shot: the flag is set before the request is sent and is not cleared
    // on failure, so only setAlreadyDoPickRequest can allow a second attempt.
    private var isAlreadyDoPickRequest = false
    private fun doPickRequest() {
        if (isAlreadyDoPickRequest) {
            return
        }
        isAlreadyDoPickRequest = true

        val param = HashMap<String, String?>()
        // Needs ppInviteId to be set; systemErrorRequest already closes the screen for an active
        // caller whose id is null or 0.
        param["invitees"] = ppInviteId!!.toString()
        param["call_status"] = getCallState()
        // Optional keys are sent only when present; a system-launched call is marked by pick_type
        // SYSTEM_LAUNCH.
        if (!pick_action.isNullOrEmpty()) {
            param["action"] = pick_action
        }
        if (systemProxy == true) {
            param["pick_type"] = "SYSTEM_LAUNCH"
        }
        if (!whereFrom.isNullOrEmpty()) {
            param["entry"] = whereFrom
        }

        MemeReporter.getInstance().i(
            liveEvent(
                "DO_PICK_REQUEST",
                "param:$param"
            )
        )
        val api = APIConfig.getPebbleApiV1Url()
        RetrofitManager.getApiService(
            api,
            PPAPIService::class.java
        )
            .launchPickInvite(UserUtils.getTokenKey(), param as Map<String, String>)
            .setTag(TAG)
            .setClass(PickRequestResult::class.java)
            .enqueue(object : RequestCallback<PickRequestResult> {
                override fun onRequestFailure(result: PickRequestResult?) {
                    LogUtils.info("LiveFragment", "pickInvite error:$result")

                    MemeReporter.getInstance().i(
                        liveEvent(
                            "doPickRequest",
                            "error:$result"
                        )
                    )
                    // The server's message is shown only when it has one; the screen still closes
                    // afterwards.
                    result?.let {
                        it.serverMsg?.let { it1 -> PromptUtils.showToast(it1) }
                    }
                    // 三秒后跳回去
                    view?.findViewById<PPLivePrepareShowView>(R.id.ppPrepareView)?.postDelayed({
                        // The delay is posted on the prepare view, so it runs on the main thread
                        // and is only scheduled while that view exists.
                        logoutRoom("USER_PICK_REQUEST_ERROR_FAILURE")
                    }, 3000)
                }

                override fun onRequestSuccess(result: PickRequestResult?) {
                    LogUtils.info("LiveFragment", "pickInvite success:$result")
                    MemeReporter.getInstance().i(
                        liveEvent(
                            "doPickRequest",
                            "success:$result"
                        )
                    )

                    // Code 1 is success; any other code leaves the room first and then shows the
                    // response message.
                    if (result?.code == 1) {
                        view?.findViewById<PPLiveBottomView>(R.id.ppBottomView)?.setPickPrice(result.data?.unit_income)

                        // The server's user replaces the invite's, and the title, evaluation and
                        // follow requests use it from here on.
                        ppLiveUser = result.data?.user

                        view?.findViewById<PPLiveTitleView>(R.id.ppTitleView)?.isVisible = true
                        view?.findViewById<PPLiveTitleView>(R.id.ppTitleView)?.setUserInfo(ppLiveUser)

                        /**
                         * 显示
                         */
                        view?.findViewById<PPLivePrepareShowView>(R.id.ppPrepareView)
                            ?.playInvite(ppLiveUser, result.data?.use_in_crbt)
                        // This pick id is what hang-up, status updates and PICK_END matching
                        // compare against.
                        pick_id = result.data?.pick_id

                        /**
                         * 记录 pickID
                         */
                        LiveCommonData.pickId = pick_id
                    } else {
                        logoutRoom("USER_PICK_REQUEST_ERROR")
                        PromptUtils.showToast(result?.message)
                    }
                }
            })
    }

    /**
     * 已经进入了直播间
     * UI 显示处理
     */
    private fun removeDelayView() {
        // Runs once playback succeeds. The prepare, bottom and title views are removed from
        // root_parent, so later lookups of them return null and calls on them, such as
        // releaseAudio in finishCall, do nothing.
        view?.findViewById<PPLivePrepareShowView>(R.id.ppPrepareView)?.hideLoading()
        view?.findViewById<PPLiveTitleView>(R.id.ppTitleView)?.isVisible = false

        view?.findViewById<PPLiveControlView>(R.id.mAnchorControlView)?.isVisible = true
        view?.findViewById<PPLiveControlView>(R.id.mAnchorControlView)
            ?.addBottomControl(isPeiPei, getInviteUserInfo())
        root_parent?.removeView(view?.findViewById<PPLivePrepareShowView>(R.id.ppPrepareView))
        root_parent?.removeView(view?.findViewById<PPLiveBottomView>(R.id.ppBottomView))
        root_parent?.removeView(view?.findViewById<PPLiveTitleView>(R.id.ppTitleView))

        // Time info that arrived before the call connected is applied now and then dropped, so
        // later PP_ENABLE_PICK_TIME events are shown directly.
        mPpEnablePickTimeInfo?.let { showVideoDuration(it) }
        mPpEnablePickTimeInfo = null

        // On success the reply hides the activity entry in the new control view.
        getMyUserInfo()

    }

    /**
     *  开始直播 或者 陪聊开启语音
     */
    private fun toLive() {
        // Starts the call side: the ring-back tone stops, loading shows, the peer is set on the
        // top bar and the local camera preview starts; the accept and hang-up buttons are hidden.
        reportStarLive(getIntentData(), "CALLS_TO_ESTABLISH")
        view?.findViewById<PPLivePrepareShowView>(R.id.ppPrepareView)?.releaseAudio()
        view?.findViewById<PPLivePrepareShowView>(R.id.ppPrepareView)?.showLoading()
        view?.findViewById<PPLiveTopControlView>(R.id.mAnchorTopControlView)?.setUserInfo(getInviteUserInfo())
        starPreView()

        view?.findViewById<PPLiveBottomView>(R.id.ppBottomView)?.hideAcceptButton()
        view?.findViewById<PPLiveTitleView>(R.id.ppTitleView)?.hideHangUp()
    }

    /**
     * 开启预览
     */
    private fun starPreView() {
        // Before connection each role previews into its own view: PeiPei into the anchor view, the
        // user into the user view.
        if (isPeiPei) {
            zegoPublishProduct.setPreviewView(view?.findViewById(R.id.mAnchorTextureView))
        } else {
            zegoPublishProduct.setPreviewView(view?.findViewById(R.id.mUserTextureView))
        }
    }

    /**
     * 拒绝了它
     */
    internal fun turnDownCall() {
        // The refusal is acknowledged before leaving; onInviteAck sends no tag, so finishCall does
        // not cancel it.
        reportStarLive(getIntentData(), "TURN_DOWN_CALL")
        onInviteAck(pick_id, false)
        logoutRoom("USER_TURN_DOWN_CALL")
    }

    /**
     * 暂不接听，系统弹窗
     */
    internal fun rejectSystemPick() {
        // Sends the refusal without waiting for or handling the result, and does not leave the
        // room itself.
        MemeReporter.getInstance().i(
            liveEvent(
                "REJECT_SYSTEM_PICK",
                "pickId:$pick_id"
            )
        )
        val env = APIConfig.getPebbleApiV1Url()
        RetrofitManager.getApiService(
            env,
            PPAPIService::class.java
        )
            .rejectSysPick(pick_id)
            .enqueue(
                object : RequestCallback<BaseResult> {
                    override fun onRequestFailure(result: BaseResult?) {
                    }

                    override fun onRequestSuccess(result: BaseResult?) {
                    }
                }
            )
    }

    /**
     * 挂断
     * 需要做评价
     */
    private fun handUp(event: String, b: Boolean = true) {
        // Either outcome leaves the room. With b false, as sent by the hangUpEvent observer, no
        // evaluation is started. On success the end data gets the current peer attached and is
        // stored in PPLiveCommend.evaluateData.
        reportStarLive(getIntentData().plus(",,star:$b,,event:$event"), "HAND_UP_LIVE_VIDEO")
        val env = APIConfig.getPebbleApiV1Url()
        RetrofitManager.getApiService(
            env,
            PPAPIService::class.java
        ).hangUp(UserUtils.getTokenKey(), pick_id).setTag(TAG)
            .setClass(PPEndResultData::class.java)
            .enqueue(object : RequestCallback<PPEndResultData> {
                override fun onRequestFailure(ppEndResultData: PPEndResultData?) {
                    LogUtils.info("LiveFragment", "hangUp error:$ppEndResultData")
                    MemeReporter.getInstance().i(
                        liveEvent(
                            "hangup",
                            "error:$ppEndResultData"
                        )
                    )
                    // Cleared so a failed hang-up does not leave end data from an earlier call for
                    // the evaluation.
                    PPLiveCommend.evaluateData = null
                    logoutRoom("USER_HAND_UP_LIVE_VIDEO_FAILURE")
                    if (b) starEvaluate()
                }

                override fun onRequestSuccess(ppEndResultData: PPEndResultData?) {
                    LogUtils.info(
                        "LiveFragment",
                        "hangUp success:$ppEndResultData"
                    )
                    MemeReporter.getInstance().i(
                        liveEvent(
                            "hangUp",
                            "success:$ppEndResultData"
                        )
                    )
                    // The peer is attached to the end data because the evaluation reads it from
                    // there.
                    ppEndResultData?.data?.user = getPpLiveUser()
                    PPLiveCommend.evaluateData = ppEndResultData?.data
                    logoutRoom("USER_HAND_UP_LIVE_VIDEO")
                    if (b) starEvaluate()
                }
            })
    }

    /**
     * 退出 权限检查
     */
    private fun onPermissions() {
        // Marks that a prompt was raised (is_permission = 1). The tip names both permissions, read
        // from PermissionUtils.
        isRequestPermission = 1
        val cameraName = PermissionUtils.getPermissionName(Manifest.permission.CAMERA)
        val audioName = PermissionUtils.getPermissionName(Manifest.permission.RECORD_AUDIO)

        val tip = "我们需要$cameraName" + "和" + audioName + "权限才能进行" + cameraName + "和" + audioName + "的开关"
        // Only PeiPei is held back by missing permissions; a user is told, then continues into
        // hasPermissions, and the call status then reflects whatever was granted.
        if (isPeiPei) {
            val cameraPerShow = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
            val audioPerShow = shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)

            /**
             * 两个权限都还能再次申请时弹出申请框，否则引导用户进入应用管理进行操作
             */
            if (cameraPerShow && audioPerShow) {
                showPermissionDialog(tip)
            } else {
                againShowPermissionDialog(tip)
            }
        } else {
            PromptUtils.showToast(tip)
            hasPermissions()
        }
    }


    /**
     * 初始化申请权限
     * 只是针对陪陪
     */
    private fun onRequestPermission() {
        // On entry only an active PeiPei is asked at once; everyone else is asked after accepting
        // or confirming the tip.
        if (isPeiPei && isUserActive == true) {
            activityResultLauncher.launch(wheatPermission)
        }
    }

    /**
     * 初始化 界面
     */
    private fun initStatusBar() {
        // The spacer view takes the system status bar height reported by ImmersionBar.
        val layoutParams = mStatusBar.layoutParams
        layoutParams.height = ImmersionBar.getStatusBarHeight(this)
        mStatusBar.layoutParams = layoutParams
    }

    /**
     * 初始化键盘监听
     */
    private var heightProvider: KeyboardHeightProvider? = null

    private fun initKeybordListener() {
        // Started from a post on the bottom view, so it runs once that view is attached. The
        // observer itself is attached in onResume and detached in onPause.
        heightProvider = KeyboardHeightProvider(activity)
        view?.findViewById<PPLiveBottomView>(R.id.ppBottomView)?.post {
            heightProvider?.start()
        }
    }

    /**
     * 注册 监听信息
     */
    private fun registerData() {

        // Observers are bound to the fragment's lifecycle, and LiveEventBus removes them on
        // destroy. Without a network the accept only shows a toast, so the user can tap again.
        LiveEventBus.get(PPConstant.acceptEvent, Int::class.java).observe(this, Observer {
            MemeReporter.getInstance().i(
                liveEvent(
                    "CLICK_ACCEPT",
                    "c ->$it"
                )
            )
            if (!EnvironmentUtils.Network.isAvailable()) {
                PromptUtils.showToast("网络连接异常，请检查您的网络")
            } else {
                // Order: the click time is recorded for the report, then the accept flow starts,
                // then the server is told the invite was accepted.
                clickAcceptTime = System.currentTimeMillis()
                onAcceptClick()
                onInviteAck(pick_id, true)
            }
        })

        // Refusals are handled by PPLiveRefuseObserver, which is given this fragment.
        LiveEventBus.get(PPConstant.refuseEvent, Int::class.java).observe(this, PPLiveRefuseObserver(this))

        /**
         * 发送消息
         */
        LiveEventBus.get(PPConstant.PP_EVENT_SEND_MESSAGE, Int::class.java).observe(this, Observer {
            // The event value is forwarded to the input view to post.
            view?.findViewById<PPInputMessageView>(R.id.mInputMessageView)?.postMessage(it)
        })

        /**
         * 挂断
         */
        LiveEventBus.get(PPConstant.hangUpEvent, Any::class.java).observe(this, Observer {
            // A hang-up from the bus skips the evaluation.
            handUp("LiveEventBus_PP_EVENT_HANG_UP", false)
        })

        /**
         * 改变 关注状态
         */
        LiveEventBus.get("PP_EVENT_ATTENTION_CHANGED", Boolean::class.java).observe(this,
            Observer {
                // Only the cached follow flag changes here; no request is sent.
                getPpLiveUser()?.follow = it
            })

        /**
         * 关注他
         */
        LiveEventBus.get("PP_EVENT_ATTENTION_USER", Boolean::class.java).observe(this,
            Observer {
                val env = APIConfig.getPebbleApiV1Url()
                val apiService = RetrofitManager.getApiService(
                    env,
                    PPAPIService::class.java
                )
                // true follows and false unfollows; the same value is shown on the top bar once
                // the request succeeds.
                if (it) follow(apiService, it) else cancelFollow(apiService, it)
            })

        /**
         * 所有人展示 送礼弹窗
         */
        LiveEventBus.get("SHOW_GIFT_DIALOG", String::class.java)
            .observe(viewLifecycleOwner, Observer {
                // The dialog is shown only when it has no window yet or is not showing, so a
                // repeated event does not show it twice; this observer stops with the view, not
                // the fragment.
                if (giftDialog.dialog == null || giftDialog.dialog?.isShowing == false) {
                    giftDialog.blurBackground(root_parent)
                    giftDialog.show(childFragmentManager, "gift_dialog")
                }
            })
    }

    /**
     * 管理数据分发
     */
    private fun registerDataChangeNotification() {
        // The fragment becomes an observer of the room product, whose events then arrive in
        // onDataChanged.
        zegoRoomProduct.addObserver(this)
    }

    /**
     * 推流状态
     */
    private var pushStatus: String? = null
    // Set once playback connects. starEvaluate checks it, so a call that never connected produces
    // no evaluation.
    private var playStreamSucceed = false

    /**
     * 拉流信息
     */

    private var playingStreamInfo: PPPlayingStreamData? = null

    @Suppress("DEPRECATION")
    fun rejectCall(data: PPRejectData? = null) {
        MemeReporter.getInstance().i(liveEvent("REJECT_CALL", "data:$data"))

        // The dialog is shown only before connection, while the call controls are still hidden.
        // Cancel leaves; confirm opens a private chat with the peer (server user id, else
        // ppInviteId) and then leaves. Event names differ between a peer refusal (data present)
        // and a failed room login (data null).
        val isShow = view?.findViewById<PPLiveControlView>(R.id.mAnchorControlView)?.isVisible != true
        val activity = activity
        if (activity != null && !activity.isFinishing && isShow) {
            val title = data?.title ?: "网络开小差啦"
            val text = data?.text ?: "稍后再试，可以先去找Ta私聊"
            showPPTipDialog(
                title = title, content = text,
                false, null, false, "取消", "确定", false,
                cancelBtnListener = {
                    logoutRoom(if (data != null) "USER_ISSUE_RECIVE_PP_REJECT" else "USER_LOGIN_ROOM_FAILURE")
                }, confirmBtnListener = {
                    val friendId = if (getPpLiveUser()?.user_id == null) ppInviteId else getPpLiveUser()?.user_id
                    RongIM.getInstance().startConversation(
                        requireContext(),
                        Conversation.ConversationType.PRIVATE,
                        friendId.toString(),
                        getPpLiveUser()?.nickname
                    )
                    logoutRoom(if (data != null) "USER_ISSUE_RECIVE_PP_REJECT_CONFIRM" else "USER_LOGIN_ROOM_FAILURE_CONFIRM")
                },
                onDismissListener = null,
                cancelable = false
            )
        }
    }

    /**
     * 剩余通话时长信息
     */
    private var mPpEnablePickTimeInfo: PPEnablePickTimeInfo? = null

    // Only PeiPei shows a timer, and only for the current pick; info for another pick hides it.
    private fun showVideoDuration(it: PPEnablePickTimeInfo) {
        // 剩余时间
        if (isPeiPei) {
            if (it.pick_id == pick_id) {
                // Remaining time plus the control view's seconds. Example: 3000 + 700 = 3700,
                // above 3600, shows the long form; 0 + 0 hides the timer; 1200 + 0 starts a
                // countdown from 1200.
                var secondNumber = (it.surplus_time ?: 0L) + view!!.findViewById<PPLiveControlView>(R.id.mAnchorControlView).getSeconds()

                if (0L == secondNumber) {
                    view?.findViewById<PPLiveControlView>(R.id.mAnchorControlView)?.hideVideoDuration()
                } else if (secondNumber > TimeUnit.HOURS.toSeconds(1)) {
                    view?.findViewById<PPLiveControlView>(R.id.mAnchorControlView)?.showMoreVideoDuration()
                } else {
                    view?.findViewById<PPLiveControlView>(R.id.mAnchorControlView)?.startCountdown(secondNumber)
                }
            } else {
                view?.findViewById<PPLiveControlView>(R.id.mAnchorControlView)?.hideVideoDuration()
            }
        }
    }

    /**
     * 监听信息
     */
    @Suppress("DEPRECATION")
    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        val activity = activity
        // Events are dropped once the activity is gone or finishing, which covers everything
        // arriving after logoutRoom.
        if (activity == null || activity.isFinishing) {
            return
        }
        checkFinishDataChanged(issue, data)
    }

    private fun checkFinishDataChanged(
        issue: IssueKey?,
        o: Any?
    ) {
        // These two keys are not logged, unlike every other event.
        if (PP_ENABLE_PICK_TIME != issue && PP_ISSUE_PICK_RENEW != issue) {
            MemeReporter.getInstance().i(
                liveEvent("RECEIVE_ISSUE_KEY", "issue_:$issue")
            )
        }
        when (issue) {
            IssueKey.PP_ISSUE_PRIVATE_CHAT_CHECK_BEAUTIFUL_FACE_VISIBLE -> {
                checkBeautifulView()
            }
            IssueKey.ISSUE_PRIVATE_CHAT_HANG_UP -> {
                SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af008b013", getPpLiveUser()?.user_id)
                // The data must be a PLATFORMROLE. A PeiPei role must confirm first; a user hangs
                // up at once, with evaluation.
                if (com.elvedor.android.bean.isPeiPei((o as PLATFORMROLE).type)) {
                    onShowHangUpDialog()
                } else {
                    handUp("receive ISSUE_PRIVATE_CHAT_HANG_UP")
                }
            }
            IssueKey.ISSUE_PRIVATE_CHAT_ON_OFF_VOICE -> {
                // false toggles the microphone; the camera branch below passes true.
                onUpdateCallStatus(false)
            }
            IssueKey.ISSUE_PRIVATE_CHAT_ON_OFF_CAMERA -> {
                onUpdateCallStatus(true)
            }
            IssueKey.ISSUE_PRIVATE_CHAT_SWITCH_TEXTURE -> {
                /**
                 * 切换视频流
                 */
                val streamId = playingStreamInfo?.stream_id
                // Runs only when a remote stream is known: publishing is stopped on that id with
                // its prefix stripped, then the camera view is redrawn from the peer's status for
                // PeiPei or from the own status for a user.
                if (!TextUtils.isEmpty(streamId)) {
                    zegoPublishProduct.stopPublishStream(stripStreamPrefix(streamId)!!)
                    if (isPeiPei) {
                        changeCameraView(playingStreamInfo?.call_status)
                    } else {
                        changeCameraView(pushStatus)
                    }
                }

                SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af008b005", getPpLiveUser()?.user_id)
            }
            IssueKey.ISSUE_PRIVATE_CHAT_CONVERT_CAMERA -> {
                zegoPublishProduct.switchCamera()
            }
            ISSUE_SHOW_BEAUTY_CONTROL_VIEW -> {
                showBeautyControlView()
            }
            ISSUE_SHOW_LIVE_PAY_DLG -> {
                // The assignment fires initViewModel's observer, which initializes the room
                // product with this context.
                ppLiveModel.primaryLiveData.value = null
            }
            PP_ISSUE_LIVE_CLOSE -> {
                // Only the ring-back tone and the bottom view are released; the room is not left
                // here.
                view?.findViewById<PPLivePrepareShowView>(R.id.ppPrepareView)?.releaseAudio()
                view?.findViewById<PPLiveBottomView>(R.id.ppBottomView)?.release()
            }
            PP_ISSUE_PICK_CALL_STATUS_UPDATE -> {
                // The cached stream info is updated first, so later redraws from dimCameraCover or
                // a switch use the new status.
                val playingStreamData = o as PPStatusUpdate?
                playingStreamInfo?.call_status = playingStreamData?.call_status
                zegoPlayingProduct.updatePlayStreamState(
                    playingStreamData?.call_status,
                    playingStreamInfo?.stream_id
                )
                changeCameraView(playingStreamInfo?.call_status)
            }
            PP_ISSUE_PICK_RENEW -> {
                /**
                 * 是否有回放
                 */
                val pPMessageData = o as PPMessageData<*>?
                val body = pPMessageData?.body as PPReNew?
                if (pPMessageData?.replay == true) {
                    // For a replay, the room product is asked to send a pick request carrying the
                    // replay id.
                    val replayId = pPMessageData.replay_id as String?
                    LogUtils.error(TAG, "    replayId    $replayId")
                    zegoRoomProduct.sendPickRequest(replayId)
                }

                /**
                 * 陪陪自身收益
                 */
                if (isPeiPei) {
                    // A missing income is shown as 0.
                    val income = body?.income ?: 0
                    view?.findViewById<PPLiveTopControlView>(R.id.mAnchorTopControlView)?.setCome(income)
                }
            }
            PP_ENABLE_PICK_TIME -> {
                // Stored as well as shown, so removeDelayView can apply it again once the call
                // connects.
                mPpEnablePickTimeInfo = o as PPEnablePickTimeInfo?
                mPpEnablePickTimeInfo?.let { showVideoDuration(it) }
            }
            ISSUE_PAY_SUCCESS_NOTIFY -> {
                mLottieGiftBag?.isVisible = false
            }
            MESSAGE_PARSE_GIFT_NOTIFY -> {
                // Only SendGiftModel payloads lead to a peer streak.
                if (o != null && o is Message.SendGiftModel) {
                    checkShowReceiveGiftStreakView(o)
                }
            }
            WEB_SOCKET_RECONNECT  -> {
                PromptUtils.showToast("当前网络异常,请检查您的网络")
            }
            ISSUE_RECIVE_PP_PUSH_STREAM -> { //等待连麦与邀请
                // The caller and the system-proxied side start their preview here; a plain
                // receiver already ran toLive from toLiveRoom.
                if (isSystemOrUserActive()) toLive()
                val data = o as PPPushStreamData?
                roomId = data?.room_id
                pick_id = data?.pick_id
                LiveCommonData.pickId = pick_id
                // The socket needs a room id; without one only a toast is shown, and the data
                // still goes to the room product.
                if (roomId != null) {
                    LiveCommonData.setChatRoomId(roomId!!)
                    CommandCenter.getInstance()
                        .execute(Command(CommandID.CONNECT_SOCKET, roomId, false, StarRoomInfo.RoomExtraInfo()))
                } else {
                    PromptUtils.showToast("加入聊天室失败")
                }
                zegoRoomProduct.updatePushStreamData(data)
            }
            ISSUE_RECIVE_PP_PULL_STREAM -> { //则收到开始拉流
                // The pull data is kept for later switches, status updates and onZegoDestroy; the
                // chat timer starts and the covers are loaded.
                playingStreamInfo = o as PPPlayingStreamData?
                onPlayStream(playingStreamInfo)
                view?.findViewById<PPLiveTopControlView>(R.id.mAnchorTopControlView)?.startChatTimer()
                dimCameraCover()
            }
            ISSUE_RECIVE_PP_REJECT -> { //主播拒绝接单
                // A peer refusal only shows its dialog while the call is not yet connected.
                rejectCall(o as PPRejectData?)
            }
            ISSUE_RECIVE_PP_PICK_END -> {
                /**
                 * 被对接停止
                 * 既是正常结束，也是异常结束
                 */
                val data = o as PPPEndData?
                if (data?.pick_id == pick_id) {
                    logoutRoom("ISSUE_RECIVE_PP_PICK_END")
                    data?.user = ppLiveUser
                    PPLiveCommend.evaluateData = data
                    starEvaluate()
                }
            }
            else -> {}
        }
    }

    /**
     * 陪陪确认挂断提示
     */
    private fun onShowHangUpDialog() {
        // The button roles are swapped: the cancel slot carries the hang-up text and calls handUp
        // with evaluation, while the confirm slot only closes. The dialog cannot be dismissed
        // otherwise.
        showPPTipDialog(
            title = "确认结束本次通话吗",
            content = "平台将记录本次行为，主动结束通话则无法获取最后1分钟时长收益",
            cancelBtnText = "确定挂断",
            confirmBtnText = "取消",
            cancelBtnListener = {
                handUp("onShowHangUpDialog")
            },
            cancelable = false
        )
    }

    /**
     * 切换摄像头信息
     */
    private fun changeCameraView(status: String?) {
        // Must run while the view exists, since requireView throws otherwise. The status decides
        // how the user texture view and the dim, mark and mute overlays are shown.
        zegoPublishProduct.updateCameraState(
            status,
            view?.findViewById(R.id.mUserTextureView),
            requireView().findViewById(R.id.mCameraDim),
            requireView().findViewById(R.id.mIVMark),
            requireView().findViewById(R.id.mFMCameraMark),
            requireView().findViewById(R.id.mIVMute),
            isPeiPei
        )
    }

    // The beauty panel is hidden when another event asks for it.
    private fun checkBeautifulView() {
        val beautyControlView = view?.findViewById<BeautyControlView>(R.id.beautyControlView)
        if (beautyControlView?.isVisible == true) {
            view?.findViewById<BeautyControlView>(R.id.beautyControlView)?.isVisible = false
        }
    }

    /**
     * 通话结束，需要去评价
     */
    fun starEvaluate() {
        // Does nothing before connection. Otherwise it posts ISSUE_CLOSE_IM_PAGE_HALF through the
        // global notifier; the end data must already be stored in PPLiveCommend.evaluateData.
        if (!playStreamSucceed) return
        if (activity != null) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_IM_PAGE_HALF)
        }
    }

    override fun dimCameraCover() {
        // PeiPei uses the picture from the pull-stream data, a user their own profile picture; the
        // avatar and two blurred 100x100 covers load from it, with the default image as fallback.
        val headUrl = if (isPeiPei) {
            playingStreamInfo?.pic
        } else {
            UserUtils.getUserInfoResult()?.data?.picUrl
        }
        ImageUtils.loadUrlWithMaxSize(
            view?.findViewById(R.id.mIVUserAvatar),
            headUrl,
            R.drawable.default_user_bg
        )
        ImageUtils.loadBlurredUrl(
            view?.findViewById(R.id.mIVMark),
            headUrl,
            2,
            R.drawable.default_user_bg,
            100,
            100
        )
        ImageUtils.loadBlurredUrl(
            view?.findViewById(R.id.mCameraDim),
            headUrl,
            2,
            R.drawable.default_user_bg,
            100,
            100
        )

        /**
         * 顺便更新一下麦克风状态
         */
        if (isPeiPei) {
            // The camera view is redrawn with the peer's status for PeiPei and the own status for
            // a user.
            changeCameraView(playingStreamInfo?.call_status)
        } else {
            changeCameraView(pushStatus)
        }
    }

    override fun onInitLazyData() {
        // The peer id is the server user id when known, else ppInviteId. Receive tracking runs
        // only for a passive or proxied call. The view-enter event takes its in_out_id from
        // pushUniqueId; onPause sends the matching leave with pollPendingStreamId.
        val userId = if (getPpLiveUser()?.user_id == null) ppInviteId else getPpLiveUser()?.user_id
        // 被动进入
        if (isUserActive == false || systemProxy == true) {
            trackSens(userId, pick_id ?: inviteDataId)
            SensorsUtils.getSharedInstance().reportScreenStart("Af005")
        }
        SensorsReportHelper()
            .put("\$url", "Af008")
            .put("display_contents_concretely", userId)
            .put("in_out_type", 1)
            .put("in_out_id", SensorsUtils.getSharedInstance().pushUniqueId("Af008"))
            .track("\$AppViewScreen")

    }

    override fun onInitFastData() {

        MemeReporter.getInstance().i(
            liveEvent("PPLiveFragmentOnViewCreated", "intent data -> isUserActive:$isUserActive," +
                    "ppInviteData:$ppInviteData," +
                    "ppInviteId:$ppInviteId," +
                    "systemProxy:$systemProxy," +
                    "isSoonOpen:$isSoonOpen," +
                    "whereFrom:$whereFrom," +
                    "pushType:$pushType")
        )

        // Params are requested before the data check, so even a screen about to close sends this
        // request; logoutRoom then cancels it through the tag.
        getPickParams()
        RoomUnitManager.addGiftTrack(layoutRoomGift)

        // On bad data logoutRoom has already run, and none of the registration below happens.
        if (systemErrorRequest()) {
            return
        }

        registerDataChangeNotification()

        initStatusBar()
        // All three product callbacks are set before checkoutLuckPair, whose preview path passes
        // stream data to the room product at once.
        zegoRoomProduct.setCallBack(this)

        zegoPlayingProduct.registerCallBack(this)
        zegoPublishProduct.setPushCallBack(this)
        view?.findViewById<BeautyControlView>(R.id.beautyControlView)?.let { zegoRoomProduct.setBeautifyView(it) }
        initKeybordListener()

        registerData()
        checkoutLuckPair()

        view?.findViewById<PPLiveBottomView>(R.id.ppBottomView)?.setPickPrice(unit_income)

        view?.findViewById<PPLiveTopControlView>(R.id.mAnchorTopControlView)
            ?.setRunWayLifecycle(viewLifecycleOwner)

        // Observers for the two LiveData triggers are set up after the screen is drawn.
        initViewModel()

        reportStarLive(getIntentData(), "LIVE_VIDEO_SHOW")

        // Last step, so the permission result arrives after everything above is in place.
        onRequestPermission()
    }


    override fun getLayoutId(): Int {
        return R.layout.pp_fragment_live
    }

    // Starts at 0 and is replaced by the room_id of the push-stream data.
    private var roomId: Long? = 0L

    /**
     * 当前是主动还是被动
     * true ===》 主动
     */
    private var isUserActive: Boolean? = true

    /**
     * 系统代理
     */
    internal var systemProxy: Boolean? = true

    /**
     * 原始数据
     * 保存的意义 ，协助获取 pickId
     */
    private var ppInviteData
            : PickInviteData? = null

    /**
     * 被邀请者Id
     */
    internal var ppInviteId: Long? = roomId

    /**
     * 记录 配配信息
     */
    private var ppLiveUser: PPLiveUser? = null

    /**
     * 如果是 预告  isSoonOpen = true
     */
    private var isSoonOpen: Boolean? = false

    /**
     * 记录pickID
     */
    private var pick_id: String? = null

    /**
     * 本次
     * 单位收益
     * 通话时长剩余时间
     */
    private var unit_income: Int? = 0
    // Passed to the bottom and title views in checkoutLuckPair.
    private var surplus_time: Int? = 0
    // Sent as action in doPickRequest when non-empty.
    private var pick_action: String? = null
    // Shown by the bottom view once the params load.
    private var tip_text: String? = null
    // Sent as entry in doPickRequest and posted with PP_SHOW_MATCHING_CARD when a caller cancels
    // for lack of balance.
    private var whereFrom: String? = null

    /**
     * 推送类型
     */
    private var pushType: Int? = null

    companion object {
        /**
         * Copies the invite into fields and writes its pick id into LiveCommonData as soon as the
         * fragment is created.
         */
        fun newInstance(
            isUserActive: Boolean?,
            ppInviteData: PickInviteData?,
            ppInviteId: Long?,
            systemProxy: Boolean?,
            isOpenSoon: Boolean? = false,
            whereFrom: String?,
            pushType: Int?
        ): PPLiveFragment {
            val fragment = PPLiveFragment()
            fragment.isUserActive = isUserActive
            fragment.systemProxy = systemProxy
            fragment.ppInviteId = ppInviteId
            fragment.ppInviteData = ppInviteData
            fragment.ppLiveUser = ppInviteData?.user
            fragment.pick_id = ppInviteData?.pick_id
            /**
             * 记录 pickID
             */
            LiveCommonData.pickId = fragment.pick_id

            fragment.pick_action = ppInviteData?.action
            fragment.surplus_time = ppInviteData?.surplus_time
            fragment.unit_income = ppInviteData?.unit_income
            fragment.isSoonOpen = isOpenSoon
            fragment.tip_text = ppInviteData?.text
            fragment.colorRingBackTone = ppInviteData?.use_in_crbt
            fragment.whereFrom = whereFrom
            fragment.pushType = pushType
            // Kept as the pick id for tracking when pick_id is null.
            fragment.inviteDataId = ppInviteData?.id

            return fragment
        }

    }

    // A single string with the role flags, ids and the serialized peer, used as report content;
    // handUp appends its own suffix.
    private fun getIntentData(): String {
        return "isUserActive=$isUserActive&systemProxy=$systemProxy&ppInviteId=$ppInviteId" +
                "&isOpenSoon=$isSoonOpen" + "&whereFrom=" + whereFrom + "&pushType=" + pushType + "&isPeiPei=" + isPeiPei + "&ppLiveUser=" + JSONUtils.toJson(
            ppLiveUser
        ) + "&pick_id=$pick_id"
    }

    /**
     * 上报通话过程事件
     */
    private fun reportStarLive(data: String, type: String) {
        // Each event is flushed straight away, ahead of the logout that often follows it.
        val param = EventParam()
        param.event = USER_START_LIVE_VIDEO
        param.content = data
        param.event_type = type
        MemeReporter.getInstance().i(param)
        MemeReporter.getInstance().flush()
    }

    // The single exit path. finishCall runs even when the activity is already finishing; finish is
    // called only when it is not.
    fun logoutRoom(event: String) {
        MemeReporter.getInstance().i(liveEvent("LOG_OUT_ROOM", event))
        MemeReporter.getInstance().flush()

        finishCall()
        val activity = activity
        if (activity != null && !activity.isFinishing) {
            getActivity()?.finish()
        }
    }

    /**
     * 导航栏高度
     */
    private fun getBottomMargin(): Int {
        // 0 unless the window has a navigation bar, in which case the system dimen
        // navigation_bar_height is read.
        var dockingHeight = 0
        val activity = activity
        if (activity != null) {
            val window = activity.window
            if (window != null && KeyboardHeightProvider.hasNavigationBar(
                    activity,
                    window
                )
            ) {
                val resourceId: Int = this.resources.getIdentifier("navigation_bar_height", "dimen", "android")
                dockingHeight = this.resources.getDimensionPixelSize(resourceId)
            }
        }
        return dockingHeight
    }

    /**
     * 键盘高度变化
     */
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        // The keyboard height and orientation go to the input view, which adjusts its spacing.
        view?.findViewById<PPInputMessageView>(R.id.mInputMessageView)?.adjustViewSpace(height, orientation)
    }

    override fun onPause() {
        super.onPause()
        // On pause the keyboard is hidden, the input spacing reset and the height observer
        // detached; onResume attaches it again.
        InputMethodUtils.hideSoftInputForActivity(activity)
        view?.findViewById<PPInputMessageView>(R.id.mInputMessageView)?.adjustViewSpace(0, 0)
        heightProvider?.setKeyboardHeightObserver(null)
        val uid = if (getPpLiveUser()?.user_id == null) ppInviteId else getPpLiveUser()?.user_id
        // The view-leave event for Af008, paired with the enter event sent from onInitLazyData.
        SensorsReportHelper().put("\$url", "Af008")
            .put("display_contents_concretely", uid)
            .put("in_out_type", 0)
            .put("in_out_id", SensorsUtils.getSharedInstance().pollPendingStreamId("Af008"))
            .track("\$AppViewScreen")
    }

    override fun onResume() {
        super.onResume()
        // Attached here so keyboard heights are only delivered while the fragment is resumed.
        heightProvider?.setKeyboardHeightObserver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the keyboard provider and releases the ring-back tone if the prepare view is
        // still attached.
        heightProvider?.close()
        view?.findViewById<PPLivePrepareShowView>(R.id.ppPrepareView)?.releaseAudio()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The gift dialog is dismissed only when it was added; the Af005 screen report is ended
        // here.
        if (giftDialog.isAdded) giftDialog.dismiss()
        SensorsUtils.getSharedInstance().reportScreenEnd("Af005")
    }

    /**
     * 获取对方资料
     */
    private fun getInviteUserInfo(): PPLiveUser? {
        return ppLiveUser
    }


    /**
     * 检查是否是异常数据
     */
    private fun systemErrorRequest(): Boolean {
        // Only an active caller is checked. Example: active with id 0 returns true and leaves;
        // passive with id null returns false. The id is logged on every call.
        val systemError = if (isUserActive == true) ppInviteId == null || ppInviteId?.toLong() == 0L else false
        LogUtils.error("LiveFragment", "data error ppInviteId:$ppInviteId")

        if (systemError) {
            PromptUtils.showToast("数据异常", 500)
            logoutRoom("DATA_EXCEPTION")
        }
        return systemError
    }

    /**
     * 用户 开启 拉流
     */
    fun onPlayStream(data: PPPlayingStreamData?) {
        // Each role plays the remote stream into one texture view and then closes the preview on
        // the other view and opens it on the user or anchor view as listed below; PeiPei also
        // shows the income from the pull data.
        MemeReporter.getInstance().i(liveEvent("ON_PLAY_STREAM", "data:$data"))
        if (isPeiPei) {
            view?.findViewById<TextureView>(R.id.mUserTextureView)?.let {
                startPlayingStream(stripStreamPrefix(data?.stream_id), data?.call_status, it)
            }

            /*关闭推流*/
            zegoPublishProduct.closePreview(view?.findViewById(R.id.mAnchorTextureView))

            /*开启推流*/
            zegoPublishProduct.openPreview(view?.findViewById(R.id.mUserTextureView))
            view?.findViewById<PPLiveTopControlView>(R.id.mAnchorTopControlView)?.setCome(data?.income ?: 0)

        } else {
            view?.findViewById<TextureView>(R.id.mAnchorTextureView)?.let {
                startPlayingStream(stripStreamPrefix(data?.stream_id), data?.call_status, it)
            }

            /*关闭推流*/
            zegoPublishProduct.closePreview(view?.findViewById(R.id.mUserTextureView))

            /*开启推流*/
            zegoPublishProduct.openPreview(view?.findViewById(R.id.mAnchorTextureView))
        }
    }

    // The tracking event is sent first; the top bar and the cached flag change only on success,
    // and failure shows a toast.
    private fun follow(
        apiService: PPAPIService,
        b: Boolean
    ) {
        val userId = ppLiveUser?.user_id
        SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af008b002", userId)
        apiService.followUser(userId?.toString())
            .setClass(BaseResult::class.java)
            .setTag(TAG)
            .enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestFailure(result: BaseResult?) {
                    PromptUtils.showToast("关注失败")
                }

                override fun onRequestSuccess(result: BaseResult?) {
                    view?.findViewById<PPLiveTopControlView>(R.id.mAnchorTopControlView)?.setAttention(b)
                    getPpLiveUser()?.follow = b
                }
            })
    }

    private fun cancelFollow(
        apiService: PPAPIService,
        b: Boolean
    ) {
        // Mirrors follow without the tracking event: the state changes only on success.
        apiService.unfollowUser(ppLiveUser?.user_id?.toString())
            .setClass(BaseResult::class.java)
            .setTag(TAG)
            .enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestFailure(result: BaseResult?) {
                    PromptUtils.showToast("取关失败")
                }

                override fun onRequestSuccess(result: BaseResult?) {
                    view?.findViewById<PPLiveTopControlView>(R.id.mAnchorTopControlView)?.setAttention(b)
                    getPpLiveUser()?.follow = b
                }
            })
    }

    // Callback from the products. Does nothing when the activity is gone and shows a toast for an
    // empty id. The push status is recomputed from the current permissions at publish time.
    override fun starPublishStream(streamId: String?, pickId: String?) {
        MemeReporter.getInstance().i(
            liveEvent(
                "starPublishStream",
                "streamId:$streamId, pickId:$pickId"
            )
        )
        val activity = activity
        if (activity == null || activity.isFinishing) {
            return
        }

        if (TextUtils.isEmpty(streamId)) {
            PromptUtils.showToast("连麦失败")
            return
        }

        pushStatus = statusFromPermissions(
            hasPermission(
                requireContext(), Manifest.permission.CAMERA
            ), hasPermission(
                requireContext(), Manifest.permission.RECORD_AUDIO
            )
        ).type
        // The stream id is passed both as the id and, in string form, as the last argument.
        zegoPublishProduct.startPublishWithTitle(streamId, pushStatus, pickId, streamId.toString())
    }

    override fun startPlayingStream(streamId: String?, status: String?, mPreview: TextureView) {
        MemeReporter.getInstance().i(liveEvent("startPlayingStream", "streamId:$streamId, status:$status"))
        // Logs, then delegates to the player product.
        zegoPlayingProduct.startPlayingStream(streamId, status, mPreview)
    }

    override fun onZegoDestroy() {
        // Callbacks are cleared before anything is released, so no callback reaches the fragment
        // during teardown; playback is stopped by stream_url only when pull data exists.
        MemeReporter.getInstance().i(liveEvent("onZegoDestroy", "pickId:$pick_id"))
        zegoPlayingProduct.registerCallBack(null)
        zegoPublishProduct.setPushCallBack(null)
        ZegoApiManager.getInstance().getLiveRoom().setZegoLivePlayerCallback(null)

        zegoPublishProduct.onPublishDestroy()

        zegoPlayingProduct.release()
        playingStreamInfo?.stream_url?.let { zegoPlayingProduct.stopPlaying(it) }
        zegoRoomProduct.release()
    }

    // First point at which the call counts as connected: evaluation is enabled, the waiting views
    // are removed, a user's icons are synced and a successful connect is reported.
    override fun onPlayStreamSucceed(streamID: String?) {
        MemeReporter.getInstance().i(
            liveEvent(
                "onPlayStreamSucceed",
                "streamId:$streamID"
            )
        )
        playStreamSucceed = true

        /*关闭界面*/
        removeDelayView()
        if (!isPeiPei) {
            updateIcon(pushStatus)
        }

        reportInvite(1, null)
    }

    /**
     * 推流重试
     */
    override fun onRetryPushStream(roomId: String?) {
        // The room id is forwarded as the stream id, with the current pick id.
        MemeReporter.getInstance().i(liveEvent("onRetryPushStream", "roomId:$roomId"))

        starPublishStream(roomId, pick_id)
    }

    override fun onStreamUpdated(
        type: Int,
        zegoStreamInfos: Array<out ZegoStreamInfo>,
        s: String?
    ) {
        // Stream updates are only logged.
        MemeReporter.getInstance().i(
            liveEvent(
                "onStreamUpdated",
                "type:$type,s :$s"
            )
        )

    }

    /**
     * 改变状态request
     */
    private fun onUpdateCallStatus(camera: Boolean) {
        // getStatusAfterToggleFailure gives the new status (first) and the failure text (second). The report
        // uses the status as it was before the change.
        val pairData = getStatusAfterToggleFailure(pushStatus, camera)
        reportOpenVoiceOrCamera(pushStatus, camera)

        val apiService = RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
        // pushStatus changes only when the server answers code 1; failure or any other code shows
        // the failure text and keeps the old status.
        apiService.updateCallStatus(pick_id, pairData.first, UserUtils.getTokenKey())
            .setTag(TAG)
            .setClass(BaseResult::class.java)
            .enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestFailure(result: BaseResult?) {
                    PromptUtils.showToast(pairData.second)
                }

                override fun onRequestSuccess(result: BaseResult?) {
                    if (result?.code == 1) {
                        // On success the new status is applied to the publisher, the icons and the
                        // camera view, in that order.
                        pushStatus = pairData.first
                        zegoPublishProduct.updatePublishStatus(pushStatus)
                        updateIcon(pushStatus)
                        changeCameraView(pushStatus)
                    } else {
                        PromptUtils.showToast(pairData.second)
                    }
                }
            })
    }

    /**
     * 更改UI显示
     */
    private fun updateIcon(status: String?) {
        // Selection flags per status: camera icon selected for VOICE and VOICE_MUTE, voice icon
        // selected for MUTE and VOICE_MUTE, neither for NORMAL; an unknown status leaves them
        // unchanged.
        when (status) {
            WheatUserStatus.NORMAL.type -> {
                view?.findViewById<ImageView>(R.id.mIVOpenCamera)?.isSelected = false
                view?.findViewById<ImageView>(R.id.mIVOpenVoice)?.isSelected = false
            }
            WheatUserStatus.MUTE.type -> {
                view?.findViewById<ImageView>(R.id.mIVOpenCamera)?.isSelected = false
                view?.findViewById<ImageView>(R.id.mIVOpenVoice)?.isSelected = true
            }
            WheatUserStatus.VOICE.type -> {
                view?.findViewById<ImageView>(R.id.mIVOpenCamera)?.isSelected = true
                view?.findViewById<ImageView>(R.id.mIVOpenVoice)?.isSelected = false
            }
            WheatUserStatus.VOICE_MUTE.type -> {
                view?.findViewById<ImageView>(R.id.mIVOpenCamera)?.isSelected = true
                view?.findViewById<ImageView>(R.id.mIVOpenVoice)?.isSelected = true
            }
        }
    }

    /**
     * 埋点开关 状态改变
     */
    private fun reportOpenVoiceOrCamera(status: String?, camera: Boolean) {
        MemeReporter.getInstance().i(
            liveEvent(
                "OPEN_VOICE_CAMERA",
                "status:$status, camera:$camera"
            )
        )

        // The event id depends on the status before the toggle: camera toggles split NORMAL/MUTE
        // from VOICE/VOICE_MUTE, voice toggles split NORMAL/VOICE from MUTE/VOICE_MUTE. An unknown
        // status is only logged.
        when (status) {
            WheatUserStatus.NORMAL.type -> {
                if (camera) SensorsAutoTrackUtils.getInstance().trackEvent(null,"Af008b006",ppLiveUser?.user_id)
                else SensorsAutoTrackUtils.getInstance().trackEvent(null,"Af008b009",ppLiveUser?.user_id)
            }
            WheatUserStatus.MUTE.type -> {
                if (camera) SensorsAutoTrackUtils.getInstance().trackEvent(null,"Af008b006",ppLiveUser?.user_id)
                else SensorsAutoTrackUtils.getInstance().trackEvent(null,"Af008b008",ppLiveUser?.user_id)
            }
            WheatUserStatus.VOICE.type -> {
                if (camera) SensorsAutoTrackUtils.getInstance().trackEvent(null,"Af008b007",ppLiveUser?.user_id)
                else SensorsAutoTrackUtils.getInstance().trackEvent(null,"Af008b009",ppLiveUser?.user_id)
            }
            WheatUserStatus.VOICE_MUTE.type -> {
                if (camera) SensorsAutoTrackUtils.getInstance().trackEvent(null,"Af008b007",ppLiveUser?.user_id)
                else SensorsAutoTrackUtils.getInstance().trackEvent(null,"Af008b008",ppLiveUser?.user_id)
            }
        }
    }

    private fun initViewModel() {
        // Both observers use the fragment's lifecycle, so a value set while the fragment is
        // stopped is delivered when it starts again.
        ppLiveModel.primaryLiveData.observe(this, Observer {
            zegoRoomProduct.init(requireContext())
        })

        // Reached from the tip confirm, a suppressed tip, or the recheck after payment.
        ppLiveModel.secondaryLiveData.observe(this, Observer {
            /**
             * 点击了 接通
             */
            checkMoney()
        })
    }

    /**
     * 检查余额是否足够
     */
    private fun checkMoney() {
        // A missing balance counts as 0. Example: balance 150 with a spend of 200 opens the
        // recharge dialog; balance 500 goes on to the permission request.
        val coinCount = pickParamsData?.balance ?: 0L
        //余额不足 使用前端定义 金额
        if (coinCount < ONE_MINUTE_SPEND) {
            /**
             * 埋点
             */
            SensorsUtils.getSharedInstance().reportScreenStart("Aftc001")

            /**
             * 弹出提示窗
             */
            showPPTipDialog(title = "您的余额不足",
                content = "充值后就可以马上进行通话\n别让Ta等太久哦～",
                false, null, false, "取消", "立即充值", false,
                cancelBtnListener = {
                    SensorsAutoTrackUtils.getInstance().trackEvent("Aftc001b002")
                    if (isUserActive == false) {
                        // A receiver declines through receiveInvite(false), skipped under
                        // systemProxy. A caller writes a local cancelled message into the private
                        // conversation and posts PP_SHOW_MATCHING_CARD. Both then report and
                        // leave.
                        receiveInvite(false)
                    } else {
                        val content = VideoTipMessage.obtain("", UserUtils.getUserId().toString(), "已取消", "PICK_CANCEL")
                        RongIM.getInstance()
                            .insertOutgoingMessage(
                                Conversation.ConversationType.PRIVATE,
                                ppInviteId?.toString(),
                                io.rong.imlib.model.Message.SentStatus.SENT, content, null
                            )
                        LiveEventBus.get("PP_SHOW_MATCHING_CARD", String::class.java).post(whereFrom)
                    }
                    reportInvite(0, "用户账户无余额")
                    reportStarLive(getIntentData(), "ON_THE_LINE_NO_MONEY")
                    logoutRoom("ON_THE_USER_NO_MONEY")
                }, confirmBtnListener = {
                    //充值相关
                    SensorsAutoTrackUtils.getInstance().trackEvent("Aftc001b001")
                    val dialog = PPUnifyPayDialog(activity)
                    dialog.show()

                    // 关闭dialog,dialog点击确定支付
                    dialog.setOnDismissListener {
                        // Closing the pay dialog loads the params again, and checkMoney then runs
                        // against the new balance.
                        recheckMoneyAfterParams = true
                        getPickParams()
                    }
                },
                onDismissListener = {
                },
                cancelable = false
            )

            MemeReporter.getInstance().i(
                liveEvent(
                    "BALANCE_NOT_ENOUGH",
                    "coinCount:$coinCount"
                )
            )

        } else activityResultLauncher.launch(wheatPermission)
    }

    /*
     * 用户第一次点击的频率提醒
     */
    private fun onUserLogic() {
        /**
         * 有免费次数时直接申请权限
         */
        if ((pickParamsData?.free_times ?: 0) > 0) {
            // Free calls skip both the cost tip and the balance check.
            activityResultLauncher.launch(wheatPermission)
            return
        }

        // true means the cost tip is no longer shown; the value is written from the checkbox when
        // the tip is confirmed.
        val showNoTip = Preferences.getBoolean(
            "MMKV_KEY_SHOW_CONSUME_TIP",
            false
        )
        if (!showNoTip) {
            /**
             * 埋点
             */
            SensorsUtils.getSharedInstance().reportScreenStart("Aftc002")
            // The checkbox starts checked, so confirming without touching it stops the tip from
            // appearing again.
            showPPTipDialog(
                title = "Ta是多才多艺的达人哦",
                content = "与Ta视频将消耗" + ONE_MINUTE_SPEND + "柠檬币/分钟",
                true, "不再提示", false, "取消", "确定", true,
                cancelBtnListener = { isShowClickAgain ->
                    SensorsAutoTrackUtils.getInstance().trackEvent("Aftc002b002")
                    if (isUserActive == false) {
                        // Same split by role as in checkMoney's cancel, but with no matching card
                        // and no invite report.
                        receiveInvite(false)
                    } else {
                        val content = VideoTipMessage.obtain("", UserUtils.getUserId().toString(), "已取消", "PICK_CANCEL")
                        RongIM.getInstance()
                            .insertOutgoingMessage(
                                Conversation.ConversationType.PRIVATE,
                                ppInviteId?.toString(),
                                io.rong.imlib.model.Message.SentStatus.SENT, content, null
                            )
                    }
                    logoutRoom("INITIATIVE_CANCEL_REQUEST")
                }, confirmBtnListener = { isDissAlert ->
                    SensorsAutoTrackUtils.getInstance().trackEvent("Aftc002b001")
                    Preferences.getEditor().putBoolean(
                        "MMKV_KEY_SHOW_CONSUME_TIP",
                        isDissAlert
                    )
                    if (isDissAlert) {
                        SensorsAutoTrackUtils.getInstance().trackEvent("Aftc002b003")
                    }
                    clickAcceptTime = System.currentTimeMillis()
                    ppLiveModel.secondaryLiveData.value = null
                }, onDismissListener = {
                },
                cancelable = false
            )
        } else {
            // With the tip switched off, the flow goes straight to the balance check.
            clickAcceptTime = System.currentTimeMillis()
            ppLiveModel.secondaryLiveData.value = null
        }
    }

    /**
     *  隐藏活动入口
     */
    private fun checkShowActivityEntryFloat() {
        // Hides the activity entry inside the call controls; the fetched profile is not consulted.
        val root = view?.findViewById<PPLiveControlView>(R.id.mAnchorControlView)
        root?.findViewById<View>(R.id.ll_activity_entry)?.isVisible = false
    }

    /**
     * 获取自己个人资料
     */
    private var myPersonInfoData: PersonInfoData? = null
    // The profile is kept in myPersonInfoData; a failure is ignored.
    private fun getMyUserInfo() {
        val api = APIConfig.getPebbleApiV1Url()
        RetrofitManager.getApiService(api, PPAPIService::class.java)
            .getPersonInfo(UserUtils.getTokenKey(), UserUtils.getUserId())
            .setTag(TAG)
            .enqueue(object : RequestCallback<PersonInfoResult> {
                override fun onRequestSuccess(result: PersonInfoResult?) {
                    LogUtils.debug(TAG, "getMyUserInfo:${result?.data}")
                    myPersonInfoData = result?.data
                    checkShowActivityEntryFloat()
                }

                override fun onRequestFailure(resule: PersonInfoResult?) {
                }
            })
    }

    /**
     * 自己送礼的连击显示
     */
    internal fun checkShowGiftStreakView(ppGiftItem: PPGiftItem) {
        // A streak already on screen takes the gift into its queue; otherwise the avatar is set,
        // the window shown, and the gift queued with the flag set to true.
        if (sendGiftStreakPopWindow.isShowing) {
            sendGiftStreakPopWindow.enqueueGift(ppGiftItem, false)
        } else {
            sendGiftStreakPopWindow.setUserAvatar(UserUtils.getUserPicUrl())
            sendGiftStreakPopWindow.showAtLocation(root_parent, 83, 0, DisplayUtils.dpToPx(370))
            sendGiftStreakPopWindow.enqueueGift(ppGiftItem, true)
        }
    }

    /**
     * 对方送礼的连击显示
     */
    private fun checkShowReceiveGiftStreakView(model: Message.SendGiftModel) {
        LogUtils.debug(TAG, "receiveGiftStreakShow:$model")
        // Only gifts sent by the current peer are shown; an unknown peer id counts as 0.
        val oneId = ppLiveUser?.user_id ?: 0L
        val twoId = model.data.from.id
        LogUtils.debug(TAG, "oneId:$oneId, twoId:$twoId")
        if (oneId != twoId) {
            return
        }
        val gift = model.data.gift
        // Only the gift id, name, image and count are filled in; the other fields are 0 or null.
        val item = PPGiftItem(
            0, gift.id.toInt(), gift.name, 0, 0, 0, gift.imgURL,
            null, null, null, null, null, null, null, gift.count.toInt(), null
        )
        if (receiveGiftStreakPopWindow.isShowing) {
            receiveGiftStreakPopWindow.enqueueGift(item, false)
        } else {
            receiveGiftStreakPopWindow.setUserAvatar(model.data?.from?.pic ?: "")
            receiveGiftStreakPopWindow.showAtLocation(root_parent, 83, 0, DisplayUtils.dpToPx(415))
            receiveGiftStreakPopWindow.enqueueGift(item, true)
        }
    }

    internal fun receiveInvite(b: Boolean? = false, notDisturb: Boolean? = false) {
        // A refusal is dropped under systemProxy. A failed answer leaves the room, while a failed
        // refusal only shows the server message or the default text.
        if (systemProxy == true && b == false) {
            return
        }

        val apiService = RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
        apiService
            .receiveInvite(UserUtils.getTokenKey(), b, getCallState(), notDisturb, pick_id)
            // Only an answer is tagged: a refusal is followed at once by logoutRoom, whose finishCall
            // cancels every request tagged TAG, so it goes untagged as onInviteAck does.
            .apply { if (b == true) setTag(TAG) }
            .setClass(BaseResult::class.java)
            .enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestSuccess(baseResult: BaseResult?) {
                    LogUtils.info("LiveFragment", "receiveInvite success:$baseResult")
                    MemeReporter.getInstance().i(
                        liveEvent(
                            "receiveInvite",
                            "success:$baseResult"
                        )
                    )
                }

                override fun onRequestFailure(baseResult: BaseResult?) {
                    MemeReporter.getInstance().i(
                        liveEvent(
                            "receiveInvite",
                            "error:$baseResult"
                        )
                    )

                    val error = baseResult?.serverMsg ?: "请求出错，请稍后重试"
                    LogUtils.error("LiveFragment", "receiveInvite fail:$baseResult")
                    PromptUtils.showToast(error)

                    /**
                     * 离开房间
                     */
                    if (b == true) {
                        logoutRoom("USER_RECEIVE_INVITE_FAILURE")
                    }
                }
            })
    }

    /**
     * 去直播间
     */
    fun toLiveRoom() {
        // PeiPei, and a user who is not system-proxied, answer the invite and start the call. A
        // proxied user switches the bottom view to caller mode and places the pick request
        // instead.
        MemeReporter.getInstance().i(liveEvent("TO_LIVE_ROOM", "isPeiPei:$isPeiPei, systemProxy:$systemProxy"))
        if (isPeiPei) {
            receiveInvite(true)
            toLive()
        } else {
            if (systemProxy == true && !isPeiPei) {
                view?.findViewById<PPLivePrepareShowView>(R.id.ppPrepareView)?.showLoading()
                view?.findViewById<PPLiveBottomView>(R.id.ppBottomView)?.setIsUserActive(true)

                /** 这时候进 doPickRequest */
                doPickRequest()
            } else {
                receiveInvite(true)
                toLive()
            }
        }
    }

    private fun trackSens(userId: Long?, pickId: String?) {
        // Errors are caught and printed, so a tracking failure does not break the call flow.
        try {
            val type = if (!com.elvedor.android.bean.isPeiPei()) "用户" else "陪陪"
            val sensorsData = SensorsReportHelper()
                .put("is_pop_up", 1)
                .put("active_id", userId)
                .put("pick_id", pickId)
                .put("user_type", type)
                .put("is_push", pushType)
            sensorsData.track("jy_video_receive_log")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun trackCall(
        userId: Long?,
        pickId: String?,
        isConnect: Int,
        failueCause: String?,
        clickTime: Long,
        firstFramesTime: Long,
        is_permission: Int
    ) {
        try {
            val type = if (!com.elvedor.android.bean.isPeiPei()) "用户" else "陪陪"
            val sensorsData = SensorsReportHelper()
            // failure_cause is left out when empty, as on a successful connect, which passes null.
            if (!TextUtils.isEmpty(failueCause)) {
                sensorsData.put("failure_cause", failueCause)
            }
            sensorsData.put("active_id", userId)
                .put("user_type", type)
                .put("is_connect", isConnect)
                .put("click_time", clickTime)
                .put("first_frames_time", firstFramesTime)
                .put("is_permission", is_permission)
                .put("pick_id", pickId)
            sensorsData.track("jy_click_answer_video_log")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 用户主动发起或系统代理发起
     */
    fun isSystemOrUserActive(): Boolean {
        // True when either flag is true; null counts as false.
        return isUserActive == true || systemProxy == true
    }

    /**
     * onPlayStreamSucceed 通知已经连接成功
     */
    fun reportInvite(isConnect: Int, failueCause: String?) {
        // Only a receiver or a proxied call is tracked; an active caller that is not proxied
        // returns here. The peer is the server user id, else ppInviteId, and the pick is pick_id,
        // else inviteDataId.
        if (isUserActive != false && systemProxy != true) {
            return
        }
        val uId = if (getPpLiveUser()?.user_id == null) ppInviteId else getPpLiveUser()?.user_id
        trackCall(
            uId, pick_id ?: inviteDataId, isConnect, failueCause,
            clickAcceptTime,
            System.currentTimeMillis(),
            isRequestPermission
        )
    }

    /**
     * 已经申请过 pickRequest 请求了、保证只存在一次
     */
    fun isAlreadyDoPickRequest(): Boolean {
        // Lets outside code check whether the one-shot pick request was already sent.
        return isAlreadyDoPickRequest
    }

    /**
     * 结束通话，释放资源
     */
    fun finishCall() {
        // Teardown order: socket, router, every request tagged TAG, then media and views. Requests
        // sent without a tag, such as rejectSystemPick, onInviteAck and a refusal's receiveInvite,
        // are not unregistered here.
        CommandCenter.getInstance().execute(Command(CommandID.DISCONNECT_SOCKET))
        RoomRouter.destroyAll()
        RetrofitManager.unregister(TAG)
        onZegoDestroy()
        view?.findViewById<PPLiveTopControlView>(R.id.mAnchorTopControlView)?.stopChatTimer()
        view?.findViewById<PPLiveTopControlView>(R.id.mAnchorTopControlView)?.cancelRunwayQueue()
        view?.findViewById<PPLivePrepareShowView>(R.id.ppPrepareView)?.releaseAudio()
        view?.findViewById<PPLiveBottomView>(R.id.ppBottomView)?.release()
        // Removes this fragment from the global notifier's observers.
        DataChangeNotification.getInstance().removeObserver(this)
    }

    /**
     * 通知服务端邀请的点击结果
     */
    private fun onInviteAck(pickId: String?, clickType: Boolean) {
        // Sent with no callback and no tag, so finishCall does not cancel it.
        val api = APIConfig.getPebbleApiV1Url()
        RetrofitManager.getApiService(api, PPAPIService::class.java)
            .ackInvite(pickId, pushType, clickType)
            .enqueue(null)
    }

    /**
     * 美颜控制视图
     */
    private fun showBeautyControlView() {
        SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af008b012", getPpLiveUser()?.user_id)
        // The panel is made visible when gone, and the listener and filter manager from
        // ZegoApiManager are attached to it on every call.
        if (view?.findViewById<BeautyControlView>(R.id.beautyControlView)?.visibility == View.GONE) {
            view?.findViewById<BeautyControlView>(R.id.beautyControlView)?.isVisible = true
        }
        val manager = ZegoApiManager.getInstance()
        view?.findViewById<BeautyControlView>(R.id.beautyControlView)
            ?.setOnFUControlListener(manager.getFuControlListener())
        val senseTimeManagerForFilter: SenseTimeManagerForFilter = manager.getSenseTimeManager()
        view?.findViewById<BeautyControlView>(R.id.beautyControlView)
            ?.setSenseTimeManagerForFilter(senseTimeManagerForFilter)
    }

    // Plain accessors for use outside this class; they set fields only and skip side effects such
    // as the LiveCommonData.pickId update.
    fun getRoomId(): Long? {
        return roomId
    }

    fun setRoomId(roomId: Long?) {
        this.roomId = roomId
    }

    fun getPpLiveUser(): PPLiveUser? {
        return ppLiveUser
    }

    fun setPpLiveUser(ppLiveUser: PPLiveUser?) {
        this.ppLiveUser = ppLiveUser
    }

    fun getPick_id(): String? {
        return pick_id
    }

    fun setPick_id(pick_id: String?) {
        this.pick_id = pick_id
    }

    fun getPushStatus(): String? {
        return pushStatus
    }

    fun setPushStatus(pushStatus: String?) {
        this.pushStatus = pushStatus
    }

    fun getPlayingStreamInfo(): PPPlayingStreamData? {
        return playingStreamInfo
    }

    fun setPlayingStreamInfo(playingStreamInfo: PPPlayingStreamData?) {
        this.playingStreamInfo = playingStreamInfo
    }

    fun getONE_MINUTE_SPEND(): Int {
        return ONE_MINUTE_SPEND
    }

    // Changes the threshold used by checkMoney and the figure in the cost tip.
    fun setONE_MINUTE_SPEND(ONE_MINUTE_SPEND: Int) {
        this.ONE_MINUTE_SPEND = ONE_MINUTE_SPEND
    }

    fun getPickParamsData(): PickParamsData? {
        return pickParamsData
    }

    fun setPickParamsData(pickParamsData: PickParamsData?) {
        this.pickParamsData = pickParamsData
    }

    fun getHeightProvider(): KeyboardHeightProvider? {
        return heightProvider
    }

    fun setHeightProvider(heightProvider: KeyboardHeightProvider?) {
        this.heightProvider = heightProvider
    }

    // Setting false lets doPickRequest send again.
    fun setAlreadyDoPickRequest(alreadyDoPickRequest: Boolean) {
        isAlreadyDoPickRequest = alreadyDoPickRequest
    }

    fun getMPpEnablePickTimeInfo(): PPEnablePickTimeInfo? {
        return mPpEnablePickTimeInfo
    }

    fun setMPpEnablePickTimeInfo(mPpEnablePickTimeInfo: PPEnablePickTimeInfo?) {
        this.mPpEnablePickTimeInfo = mPpEnablePickTimeInfo
    }

    fun getTAG(): String {
        return TAG
    }

    fun getPlayStreamSucceed(): Boolean {
        return playStreamSucceed
    }

    // Controls whether starEvaluate does anything.
    fun setPlayStreamSucceed(playStreamSucceed: Boolean) {
        this.playStreamSucceed = playStreamSucceed
    }
}
