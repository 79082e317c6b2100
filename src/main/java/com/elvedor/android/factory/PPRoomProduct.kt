/*
 * Ties a PPLiveFragment's private call to the shared Zego live room. On construction it installs
 * room listeners that pass non-empty stream updates to the ZegoCallBack given through setCallBack.
 * It also listens on LiveEventBus for screen and status events, which trigger a server check of
 * the pick status. updatePushStreamData logs into the room and starts publishing on success,
 * retrying up to three times before rejecting the call. addObserver registers the fragment for
 * most change keys but registers this object for PICK_ILLEGAL, which shows a violation dialog;
 * release clears the listeners, logs out and unregisters this object.
 */
package com.elvedor.android.factory

import android.content.Context

import com.faceunity.ui.BeautyControlView
import com.faceunity.ui.entity.BeautyParameterData
import com.faceunity.utils.BeautyControlViewShowListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.data.PPMessageData
import com.welnotix.android.cloudapi.data.PPPEndData
import com.welnotix.android.cloudapi.data.PPPickIllegalInfo
import com.welnotix.android.cloudapi.data.PPPushStreamData
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.storage.cache.ObjectCacheID
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.report.ZEGO_INIT
import com.welnotix.android.framework.utils.report.ZEGO_LOGIN
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.RequestUtils
import com.welnotix.android.utils.ZegoApiManager
import com.elvedor.android.PPAPIService
import com.elvedor.android.bean.CheckPickInfo
import com.elvedor.android.bean.PPLiveCommend
import com.elvedor.android.dialog.PPTipDialog
import com.elvedor.android.dialog.PPUnifyPayDialog
import com.elvedor.android.fragment.PPLiveFragment
import com.elvedor.android.helper.stripStreamPrefix
import com.elvedor.android.listener.ZegoCallBack
import com.elvedor.android.listener.setZegoRoomCallbackDsl

class PPRoomProduct(mFragment: PPLiveFragment) : RoomProduct, BeautyControlViewShowListener,
        OnDataChangeObserver {
    var fragment = mFragment
    val TAG = "PPRoomProduct"
    var payDialog: PPUnifyPayDialog? = null
    /**
     * Counts consecutive failed logins in updatePushStreamData and is reset to 0 on success, so
     * the three-retry limit applies to each run of failures rather than to the object's lifetime.
     */
    var retryCount = 0 // 登录房间的尝试次数

    /**
     * Taken once from the ZegoApiManager singleton, so the listeners set in init and cleared in
     * release act on that same shared room instance.
     */
    val zegoLiveRoom = ZegoApiManager.getInstance().liveRoom
    /**
     * Stays null until setCallBack is called, and stream updates that arrive before then are
     * logged and dropped.
     */
    var callback: ZegoCallBack? = null


    init {
        zegoLiveRoom.setZegoRoomCallbackDsl {
            setStreamUpdatedListener { type, zegoStreamInfos, s ->
                LogUtils.error(TAG, "    type    " + type + "     zegoStreamInfos    " + JSONUtils.toJson(zegoStreamInfos) + "    s    " + s)

                // Null or empty stream lists are dropped here, so the callback only receives
                // updates that carry at least one stream.
                if (zegoStreamInfos == null || zegoStreamInfos.isEmpty()) {
                    return@setStreamUpdatedListener
                }
                callback?.onStreamUpdated(type, zegoStreamInfos, s)
            }
            // Disconnects are only logged; nothing here reconnects or logs out.
            setDisconnectListener { p0, p1 -> LogUtils.error(TAG, "p0   " + p0 + "     p1    " + p1) }
        }
        observeUserPresent()
    }

    /**
     * Asks the server for the current pick's status and logs the fragment out when the status is
     * one of four end states, with reason "CHECK_" plus that status; for example, REJECT gives
     * "CHECK_REJECT". Any other status, a null result or a failed request leaves the session as it
     * is.
     */
    private fun checkPickStatus() {
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .checkPick(fragment.getPick_id())
                .setTag(fragment.getTAG())
                .setClass(CheckPickInfo::class.java)
                .enqueue(object : RequestCallback<CheckPickInfo> {
                    override fun onRequestSuccess(result: CheckPickInfo?) {
                        val status = result?.data?.pick_status
                        when (status) {

                            "SUCCESS", "REJECT", "CANCEL", "PENDING_TIME_OUT" -> {
                                // The response arrives asynchronously, so logout runs only while
                                // the fragment still has an activity that is not finishing.
                                if (fragment.activity != null && !fragment.activity!!.isFinishing) {
                                    fragment.logoutRoom("CHECK_$status")
                                }
                            }

                        }
                    }

                    override fun onRequestFailure(result: CheckPickInfo?) {}
                })
    }

    private fun requestRoomInfo() {
        RequestUtils.refreshUserInfoFlags(fragment.context, false, false, false, false, false, false)
    }

    private fun observeUserPresent() {
        // Observing with the fragment as lifecycle owner ties this subscription to the fragment.
        // Both a screen unlock and a CHECK_PICK_STATUS post re-check the pick, so a call that
        // ended while the screen was off is picked up when the user returns.
        LiveEventBus.get("ACTION_USER_PRESENT", String::class.java).observe(fragment) {
            when (it) {
                "ACTION_SCREEN_OFF" -> {
                    // 屏幕关闭，不做处理
                }
                "ACTION_USER_PRESENT" -> {
                    // 用户亮屏
                    checkPickStatus()
                }
                "CHECK_PICK_STATUS" -> checkPickStatus()
            }
        }
    }

    /**
     * 违规弹窗
     */
    private fun showIllegalDialog(data: PPPickIllegalInfo?) {

        // Notices for another pick are ignored; a null notice also stops here unless the current
        // pick id is null as well.
        if (fragment.getPick_id() != data?.pick_id) {
            return
        }
        // A non-null pick_end_type marks a notice that ends the pick: the room is released at once
        // and confirming logs out and starts evaluation. Without it the dialog is only a notice
        // and confirm does nothing.
        val singleButton = data?.pick_end_type != null
        if (singleButton) {
            release()
        }
        //-------违规提示----------
        val build = PPTipDialog.DialogStepBuilder.createSteps().setContext(fragment.context)
                .isOnlyShowOneButton(true)
                .setTitle(data?.text)
                .setConfirmListener {
                    if (singleButton) {
                        // Only endings not flagged illegal store evaluation data, built from the
                        // notice, in the shared PPLiveCommend.evaluateData before logoutRoom and
                        // starEvaluate run.
                        if (!(data!!.illegal)) {
                            var evaluateData = PPPEndData()
                            evaluateData.user = fragment.getPpLiveUser()
                            evaluateData.pick_id = data.pick_id
                            evaluateData.impress_labels = data.impress_labels
                            evaluateData.pick_end_type = data.pick_end_type
                            PPLiveCommend.evaluateData = evaluateData
                        }
                        fragment.logoutRoom("USER_ILLEGAL")
                        fragment.starEvaluate();
                    }
                }
                .build()
        // Touching outside cannot dismiss the dialog, so the confirm button is the way to reach
        // the logout path.
        build.setCanceledOnTouchOutside(false)
        build.show()
    }

    override fun setBeautifyView(beautifyView: BeautyControlView) {
        beautifyView.setListener(this)
    }

    /**
     * Each key is registered for the given fragment except PICK_ILLEGAL, which goes to this object
     * so onDataChanged can show the violation dialog. release removes only this object, not the
     * fragment's registrations.
     */
    override fun addObserver(observer: PPLiveFragment) {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PRIVATE_CHAT_CONVERT_CAMERA, observer)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PRIVATE_CHAT_SWITCH_TEXTURE, observer)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PRIVATE_CHAT_ON_OFF_CAMERA, observer)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PRIVATE_CHAT_ON_OFF_VOICE, observer)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_BEAUTY_CONTROL_VIEW, observer)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PRIVATE_CHAT_HANG_UP, observer)
        DataChangeNotification.getInstance().addObserver(IssueKey.PP_ISSUE_PRIVATE_CHAT_CHECK_BEAUTIFUL_FACE_VISIBLE, observer)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, observer)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RECIVE_PP_PUSH_STREAM, observer)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RECIVE_PP_REJECT, observer)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RECIVE_PP_PULL_STREAM, observer)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RECIVE_PP_PICK_END, observer)
        DataChangeNotification.getInstance().addObserver(IssueKey.PP_ISSUE_PICK_CALL_STATUS_UPDATE, observer)
        DataChangeNotification.getInstance().addObserver(IssueKey.PP_ISSUE_PICK_RENEW, observer)
        DataChangeNotification.getInstance().addObserver(IssueKey.WEB_SOCKET_RECONNECT, observer)
        DataChangeNotification.getInstance().addObserver(IssueKey.PP_ISSUE_LIVE_CLOSE, observer)
        DataChangeNotification.getInstance().addObserver(IssueKey.PP_ENABLE_PICK_TIME, observer)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PAY_SUCCESS_NOTIFY, observer)
        DataChangeNotification.getInstance().addObserver(IssueKey.PICK_ILLEGAL, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY, observer)

    }

    override fun setCallBack(callback: ZegoCallBack) {
        this.callback = callback
    }

    override fun init(context: Context) {
        // A dialog that is already showing is kept; otherwise a new one replaces any earlier,
        // dismissed dialog.
        if (payDialog != null && payDialog!!.isShowing) return
        payDialog = PPUnifyPayDialog(context)
        if (!payDialog!!.isShowing)
            payDialog!!.show()
    }

    override fun release() {
        // Clearing the callback before logout stops the stream and disconnect listeners installed
        // in init from firing during teardown.
        zegoLiveRoom.setZegoRoomCallback(null)
        zegoLiveRoom.logoutRoom()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun updatePushStreamData(b: PPPushStreamData?) {
        // A null b or room_id passes a null room id to loginRoom, and the same b is reused
        // unchanged on every retry.
        zegoLiveRoom.loginRoom(b?.room_id?.toString(), 1) { stateCode, zegoStreamInfos ->
            run {
                // A state code of 0 counts as success; the stream id goes through
                // stripStreamPrefix before publishing begins.
                if (stateCode == 0) {
                    retryCount = 0 // 登录房间成功,重置登录房间错误次数

                    fragment.starPublishStream(stripStreamPrefix(b?.stream_id), b?.pick_id)
                } else {

                    // Each of the first three failures increments retryCount and calls this method
                    // again before reporting and showing a toast. The fourth consecutive failure,
                    // with retryCount already 3, reports the error, sends an invite report with 0
                    // and rejects the call.
                    if (retryCount < 3) { // 尝试3次重新登录房间
                        retryCount++;
                        updatePushStreamData(b)
                        reportLoginError("第" + retryCount + "登录房间出错")
                        PromptUtils.showToast("登录房间出错，正在尝试第" + retryCount + "次重新登录")
                    } else {

                        PromptUtils.showToast("登录房间错误次数超过限制，请重新发起邀请")
                        reportLoginError("登录房间出错超过三次,退出房间")
                        fragment.reportInvite(0, "拉流失败")
                        fragment.rejectCall()
                    }
                }
            }
        }


    }


    /**
     * Only PICK_ILLEGAL is handled, and a null payload is ignored. Otherwise the payload must be a
     * PPMessageData whose body is a PPPickIllegalInfo or null, or the cast throws.
     */
    override fun onDataChanged(key: IssueKey?, o: Any?) {
        when (key) {
            IssueKey.PICK_ILLEGAL ->
                o?.let {
                    showIllegalDialog((o as PPMessageData<*>).body as PPPickIllegalInfo?)
                }
            else -> {}
        }
    }

    /**
     * 上报登录房间错误日志
     */
    fun reportLoginError(errorData: String?) {
        // Sends an error event through MemeReporter with event ZEGO_INIT and type ZEGO_LOGIN.
        var params = EventParam()
        params.event = ZEGO_INIT
        params.event_type = ZEGO_LOGIN
        // Calling toString on a null errorData yields the text "null" rather than failing.
        params.content = errorData.toString()
        MemeReporter.getInstance().e(params)

    }

    override fun onShowChanged(type: Int) {
        // type is not used. The value from BeautyParameterData.getInstance() is saved as JSON under the
        // cache id's name, together with the PP_SET_FACE_UNITY flag.
        Preferences.currentEditor().putString(ObjectCacheID.BEAUTY_PARAMETER_DATA.name, JSONUtils.toJson(BeautyParameterData.getInstance()))
        Preferences.currentEditor().putBoolean("PP_SET_FACE_UNITY", true)
    }

    public fun sendPickRequest(msg: String?) {
        // Sends msg with the user's token key through confirmMessage. A successful response
        // triggers requestRoomInfo, which calls refreshUserInfoFlags with all six flags false; a
        // failure is ignored.
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .confirmMessage(msg, UserUtils.getTokenKey())
                .enqueue(object : RequestCallback<BaseResult> {
                    override fun onRequestSuccess(result: BaseResult?) {
                        requestRoomInfo()
                    }

                    override fun onRequestFailure(result: BaseResult?) {

                    }
                })
    }
}
