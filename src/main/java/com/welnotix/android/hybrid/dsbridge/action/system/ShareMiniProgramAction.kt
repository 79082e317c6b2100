/*
 * Shares a WeChat mini program card built from the page's parameters. call copies each map entry
 * into a ShareToMiniBean and hands it to shareMiniProgram. That method needs a current activity
 * and an installed WeChat that supports the share, and shows a toast when either is missing. It
 * then loads the picture through ImageUtils, and the callback builds the WXMiniProgramObject, the
 * message and its thumbnail. Finally it sends a request to a WeChat chat session.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.cloudapi.result.ShareToMiniBean
import com.welnotix.android.framework.KeyConfig.ShareType
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.sdk.lib.util.BitmapUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.zallevan.android.R
import com.zallevan.android.wxapi.ShareApiFactory
import com.zallevan.android.wxapi.api.WeChatApi

/**
 * 小程序分享
 */

class ShareMiniProgramAction : BaseAction {

    private fun buildTransaction(type: String?): String {
        // Produces a unique transaction id, for example "miniProgram" followed by the current
        // milliseconds such as "miniProgram12345"; a null type yields the milliseconds alone.
        return if (type == null) System.currentTimeMillis().toString().toString() else type + System.currentTimeMillis()
    }

    override fun call(callData: CallData<*>): CallData<*> {

        val valueMap = callData.data as LinkedTreeMap<String,Any>?

        if (valueMap != null) {
            val jsonBean = ShareToMiniBean()
            // toString() on a missing entry gives the text "null", so absent keys become that
            // literal string, not null.
            jsonBean.webpageUrl = valueMap["webpageUrl"].toString()
            jsonBean.userName = valueMap["userName"].toString()
            jsonBean.path = valueMap["path"].toString()
            jsonBean.title = valueMap["title"].toString()
            jsonBean.description =valueMap["description"].toString()
            jsonBean.picUrl = valueMap["picUrl"].toString()
            //正式版:0，测试版:1，体验版:2
            val miniprogrameType =(valueMap["miniprogrameType"]?:1.0) as Double

            // Gson parses JSON numbers as Double, so a sent 2 arrives as 2.0 and becomes 2; a
            // missing value defaults to 1.0, giving 1.
            jsonBean.miniprogramType =miniprogrameType.toInt()

            shareMiniProgram(jsonBean)
        }
        return callData
    }

     fun shareMiniProgram(jsonBean : ShareToMiniBean) {
        val context = ActivityManager.getInstance().getCurrentActivity()
        if(context == null){
            PromptUtils.showToast("当前页面不支持分享")
            return
        }
        val weChatApi = ShareApiFactory.getInstance().createApi(ShareType.WECHAT, context)
        // If the factory returns anything other than WeChatApi, nothing is sent and no toast is
        // shown.
        if(weChatApi is WeChatApi) {
            if (!weChatApi.isInstalled) {
                // The toast is posted to the main looper so it can be shown even when call runs
                // off the main thread.
                Handler(Looper.getMainLooper()).post {
                    PromptUtils.showToast(R.string.no_wechat)
                }
                return
            } else if (!weChatApi.isSupported) {
                Handler(Looper.getMainLooper()).post { PromptUtils.showToast(R.string.wechat_not_support_friend) }
                return
            }
            try {
                ImageUtils.loadImagePath(context, jsonBean.picUrl, object : ImageUtils.ImagePathCallback {
                    override fun setImagePath(imagePath: String?) {
                        val wxMiniProgramObject = WXMiniProgramObject()
                        wxMiniProgramObject.webpageUrl = jsonBean.webpageUrl // 兼容低版本的网页链接
                        wxMiniProgramObject.miniprogramType = jsonBean.miniprogramType// 正式版:0，测试版:1，体验版:2
                        wxMiniProgramObject.userName = jsonBean.userName// 小程序原始id
                        wxMiniProgramObject.path = jsonBean.path//小程序页面路径
                        val wxMediaMessage = WXMediaMessage(wxMiniProgramObject)
                        wxMediaMessage.title = jsonBean.title// 小程序消息title
                        wxMediaMessage.description = jsonBean.description // 小程序消息desc
                        // The image is decoded scaled to about 433 by 433; if decoding yields
                        // null, the app's share icon is used instead.
                        val thumbBmp: Bitmap = BitmapUtils.decodeSampledBitmapFromFile(imagePath, 433, 433) ?: BitmapFactory.decodeResource(context.resources, R.drawable.ic_app_share)
                        wxMediaMessage.setThumbImage(thumbBmp)
                        val request = SendMessageToWX.Req()
                        request.transaction = buildTransaction("miniProgram")
                        request.message = wxMediaMessage
                        // WXSceneSession targets a single chat, not Moments.
                        request.scene = SendMessageToWX.Req.WXSceneSession
                        // If getApi() returns null, the request is silently dropped.
                        weChatApi.getApi()?.sendReq(request)
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun getActionName(): String {
        return "system.share.miniProgram"
    }
}
