/*
 * Opens a native screen named by the "page" key of a bridge request. Depending on the page, it
 * jumps to a live room, the mount center, payment, rankings, records, search or recharge.
 * callData.code starts at 2 and is set to 0 only by branches that go ahead, so unknown pages,
 * failed checks and some successful jumps return 2. A room jump can also close the view that made
 * the request. That view is the object stored by addWindowToken, which close() dismisses on the
 * main path through executeMain.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.widget.PopupWindow
import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.activity.HomeSearchActivity
import com.welnotix.android.activity.RankListActivity
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.activity.shop.MountCenterActivity
import com.welnotix.android.activity.user.my.MyRecordActivity
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.result.PayMoneyBean
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.helper.MyRecoderHelper
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.live.H5JsActivityComWindow

class ToPageAction : BaseAction {
    override fun getActionName(): String {
        return "system.navigation.toPage"
    }

    /**
     * Holds the PopupWindow, Activity or Dialog set through addWindowToken. close() ignores any
     * other type, and it ignores null.
     */
    var window: Any? = null

    fun addWindowToken(window: Any) {
        this.window = window
    }

    override fun call(callData: CallData<*>): CallData<*> {
        val data = callData.data
        // Gson delivers JSON objects as LinkedTreeMap. A null payload gives a null map, which
        // every branch but "pay" tolerates.
        val map = data as LinkedTreeMap<String, String>?

        callData.code = 2
        val isLogined = UserUtils.isLoggedIn()

        // A page name that matches no branch falls through and returns the preset code 2.
        when (val page = map?.get("page")) {
            "officeRoom", "liveRoom", "login" -> {
                // "login" shows the login dialog and then also goes on to the room jump
                if (page == "login") {
                    // The login dialog is posted to the main thread. If the map also has a roomId,
                    // the room jump below still runs.
                    Manager.getInstance().postToMainThread({
                        UserUtils.showLoginFailedDialog(ResultCode.ERROR_CODE_1505.code)
                    })
                }
                if (map != null) {
                    val roomId = map.get("roomId")
                    // Without a roomId nothing else happens and the code stays 2.
                    roomId?.let { id ->
                        if (LiveCommonData.isInterrupted()) {
                            PromptUtils.showToast("当前用户正在直播，不能跳转其它直播间!")
                            callData.message = "当前用户正在直播，不能跳转其它直播间!"
                        } else if (LiveCommonData.isChatEnabled()) {
                            PromptUtils.showToast("当前正在连麦，不能进行此操作")
                            callData.message = "当前正在连麦，不能进行此操作"
                        } else {
                            callData.code = 0
                            // Missing numbers default to liveType 0 and extensionType -1. A value
                            // that is not an integer makes toInt throw NumberFormatException.
                            val liveTypeId: String = map["liveType"] ?: "0"
                            val liveType = liveTypeId.toInt()
                            val formId: String = map["formId"] ?: ""
                            val extensionTypeId: String = map["extensionType"] ?: "-1"
                            val extensionType = extensionTypeId.toInt()

                            // 上报formid
                            if (!formId.isNullOrEmpty()) {
                                // The reported id is prefixed with "A", so formId "12" is stored
                                // as "A12".
                                SensorsConfig.enterFormId = "A"+formId
                                LogUtils.debug("enter_report", "formId=${SensorsConfig.enterFormId}")
                            }

                            var url = map["openPopupWebviewUrl"]
                            if (url == null) {
                                url = ""
                            }
                            // The map is typed as String values, but Gson can put a real Boolean
                            // here. Only a Boolean true closes the view, so the string "true" does
                            // not.
                            var b: Any? = map["closeCurrentWebView"]
                            if (b == null) {
                                b = false
                            }
                            if (b is Boolean) {
                                if (b) {
                                    this.close()
                                }
                            }
                            val extraInfo = StarRoomInfo.RoomExtraInfo()
                            extraInfo.setOpenPopupWebviewUrl(url)
                            // The same roomId is passed as both long ids. A roomId that is not
                            // numeric makes toLong throw.
                            val starRoomInfo = StarRoomInfo(true, id.toLong(), id.toLong(), null,
                                    "", "", 0, 0, "", 0, 0, 0, 0,
                                    liveType, null, extensionType, extraInfo)
                            starRoomInfo.setPreviewId(LiveCommonData.getStarId())
                            ShowUtils.startLiveActivity(ActivityManager.getInstance().getCurrentActivity(), starRoomInfo, BroadCastRoomActivity::class.java)
                        }
                    }
                }
            }
            "car" -> {
                // The "car" and "wallet" branches never set code 0, so they return 2 even when the
                // screen opens.
                val activity = ActivityManager.getInstance().getCurrentActivity()
                if (activity!=null) {
                    activity.startActivity(Intent(activity,MountCenterActivity::class.java))
                }
            }
            "pay" -> {
               // map!! throws when the payload is null. An empty "extentions" string returns at
               // once with code 2.
               val extentions = map!!.get("extentions")
               if (extentions != null && extentions!!.length!! <=0){
                    return callData
               }
               val activity = ActivityManager.getInstance().getCurrentActivity()
               if (activity == null) {
                   PromptUtils.showToast("当前页面不支持跳转")
                   return callData
               }
               val beanJson = JSONUtils.fromJson(extentions,PayMoneyBean::class.java)
               // If the JSON cannot be parsed into a PayMoneyBean, the pay screen gets an empty
               // string.
               val payExtentions = if (beanJson!=null) beanJson!!.getExtentions() else ""
               try {
                   callData.code = 0
                   // The pay screen is looked up by class name at run time. If the class is
                   // absent, the code goes back to 2.
                   val payClazz = Class.forName("com.welnotix.android.pay_platform.PayActivity")
                   val intent = Intent(activity,payClazz)
                   intent.putExtra("extentions",payExtentions)
                   activity.startActivity(intent)
               } catch (e:ClassNotFoundException) {
                   e.printStackTrace()
                   callData.code = 2

               }
            }
            "rank" -> {
                if (isLogined){
                    // Code 0 is set before the activity is checked, so a null activity still
                    // reports success without opening anything.
                    callData.code = 0
                    val activity = ActivityManager.getInstance().getCurrentActivity()
                    if (activity!=null){
                        // A missing "type" is passed as an empty rank id.
                        val type = map?.get("type") ?: ""
                        var intent:Intent = Intent(activity,RankListActivity::class.java)
                        intent.putExtra("INTENT_KEY_RANK_ID",type)
                        activity.startActivity(intent)

                    }
                }else{
                    // When the user is logged out, the login step is started instead and the code
                    // stays 2.
                    UserUtils.ensureLoggedIn()
                }
            }
            "wallet" -> {
                val activity = ActivityManager.getInstance().getCurrentActivity()
                if (activity != null) {
                    activity.startActivity(Intent(ActivityManager.getInstance().getCurrentActivity(), MyRecordActivity::class.java))
                }
            }
            "search" -> {
                if (isLogined) {
                    callData.code = 0
                    val activity = ActivityManager.getInstance().getCurrentActivity()
                    activity?.startActivity(Intent(ActivityManager.getInstance().getCurrentActivity(), HomeSearchActivity::class.java))
                } else {
                    UserUtils.ensureLoggedIn()
                }
            }
            "withdrawal" -> {
                // Withdrawal always reports 0 and passes the current activity on even when it is
                // null.
                callData.code = 0
                val helper = MyRecoderHelper()
                helper.openPersonalRecharge(ActivityManager.getInstance().getCurrentActivity())
            }
        }
        return callData
    }

    private fun enterPayPage(context:Activity?,extentions:String) {

    }


    /**
     * close() runs the dismissal through executeMain so that it happens outside the bridge call's
     * own flow.
     */
    fun close() {
        this.executeMain {
            if (window is PopupWindow) {
                val popWindow: PopupWindow = window as PopupWindow
                // An H5JsActivityComWindow is marked keep-open before it is dismissed.
                if (window is H5JsActivityComWindow) {
                    (window as H5JsActivityComWindow).setKeepOpen(true)
                }
                popWindow.dismiss()
            } else if (window is Activity) {
                val activity = window as Activity
                // finish() is skipped for an activity that is already finishing.
                if (!activity.isFinishing) {
                    activity.finish()
                }
            } else if (window is Dialog) {
                (window as Dialog).dismiss()
            }
        }
    }
}
