/*
 * Dialog that sends an askForWx request for the target user and shows that user's avatar.
 * setTargetUser must run before the get button is clicked, because an empty targetUserId stops the
 * request with a toast. init wires up analytics: show and dismiss report the start and end of
 * screen Aftc009, and cancelling or pressing the get button each tracks an event carrying
 * targetUserId. A successful request shows a toast and dismisses the dialog; a failure shows the
 * server message and leaves the dialog open.
 */
package com.welnotix.android.activity.im.dialog

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.zallevan.android.R

class GetWechatDialog(context: Context?) :
  BaseDialog(context, R.layout.dialog_get_wechat,DisplayUtils.getScreenWidth()- DisplayUtils.dpToPx(80),ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER) {
  private val tag = "GetWechatDialog"
  private var targetUserId = ""
  init {
    // Fires only when the dialog is cancelled, such as by back or an outside touch, and not on the
    // dismiss after success. The dismiss listener below fires in both cases.
    setOnCancelListener {
      SensorsAutoTrackUtils.getInstance().trackEvent(null, "Aftc009b002", targetUserId)
    }
    setOnShowListener {
      SensorsUtils.getSharedInstance().reportScreenStart("Aftc009")
    }
    setOnDismissListener {
      SensorsUtils.getSharedInstance().reportScreenEnd("Aftc009")
    }

    findViewById<TextView>(R.id.text_get).setOnClickListener {
      sendRequest()
      // Tracked right after the request is enqueued, or refused for an empty id, without waiting
      // for the result.
      SensorsAutoTrackUtils.getInstance().trackEvent(null, "Aftc009b001", targetUserId)
    }
  }

  private fun sendRequest(){
    if (TextUtils.isEmpty(targetUserId)){
      PromptUtils.showToast("获取微信失败")
      return
    }
    RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
        .askForWx(targetUserId)
        .setClass(BaseResult::class.java)
        .enqueue(object :RequestCallback<BaseResult>{
          override fun onRequestFailure(result: BaseResult) {
            PromptUtils.showToast(result.serverMsg)
            // For this code the failure also posts ISSUE_SHOW_LIVE_PAY_DLG through
            // DataChangeNotification, so observers of that key can react.
            if (result.code == 100007) {
              DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG)
            }
          }
          override fun onRequestSuccess(result: BaseResult) {
            PromptUtils.showToast("已成功发起索要申请，去找ta聊一聊吧")
            dismiss()
          }

        })
  }

  /**
   * Returns this so calls can be chained. The avatar loads through ImageUtils.loadUrlWithMaxSize,
   * with the room default drawable passed as the fallback image.
   */
  fun setTargetUser(targetUserId:String,targetAvatar:String?):GetWechatDialog{
    this.targetUserId = targetUserId
    ImageUtils.loadUrlWithMaxSize(findViewById<RoundedImageView>(R.id.image_avatar),
        targetAvatar,
        R.drawable.img_room_def)
    return this
  }
}
