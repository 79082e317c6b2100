/*
 * Sends share requests to QQ and WeChat, either as a web page link that carries the current user
 * id or as a local image file or bitmap. Each method calls requestPPApiService and creates a fresh
 * SDK client. It then fills a Bundle or WXMediaMessage and sends it. QQ results come back through
 * an IUiListener that only shows toasts. WeChat requests get no result handling here, and they
 * stop early with a toast when WeChat is not installed.
 */
package com.elvedor.android.manager

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.elvedor.android.PPConstant
import com.elvedor.android.dialog.requestPPApiService
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.zallevan.android.R
import java.io.File

object PPShareManager {
    /**
     * 分享网页到QQ
     */
    fun shareWebPageToQQ(activity: Activity) {
        requestPPApiService()
        // A new Tencent client is created on every call, and the given activity is also the one
        // passed to shareToQQ.
        val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity)
        val params = Bundle()
        val appName = activity.resources.getString(R.string.application_name)
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "快速脱单来西瓜聊")
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "真实高效的交友平台，1亿单身男女都在用的脱单神器")
        // The link appends the current user id as a query parameter, so user 42 gets
        // downloadShareUrl?userId=42.
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "${PPConstant.downloadShareUrl}?userId=${UserUtils.getUserId()}")
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName)
        // onError shows nothing when either the error or its message is null.
        mTencent.shareToQQ(activity, params, object : IUiListener {
            override fun onCancel() {
                PromptUtils.showToast("取消分享")
            }

            override fun onComplete(response: Any?) {
                PromptUtils.showToast("分享成功")
            }

            override fun onError(error: UiError?) {
                error?.errorMessage?.let { PromptUtils.showToast(it) }
            }
        })

    }

    /**
     * 分享图片到QQ
     */
    fun shareImageToQQ(activity: Activity, file: File) {
        requestPPApiService()
        val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity)
        val appName = activity.resources.getString(R.string.application_name)
        val params = Bundle()
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, file.absolutePath)
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName)
        // The image type shares the local file instead of a link, so no title, summary or target
        // URL is set.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE)
        mTencent.shareToQQ(activity, params, object : IUiListener {
            override fun onCancel() {
                PromptUtils.showToast("取消分享")
            }

            override fun onComplete(response: Any?) {
                PromptUtils.showToast("分享成功")
            }

            override fun onError(error: UiError?) {
                error?.errorMessage?.let { PromptUtils.showToast(it) }
            }
        })
    }

    /**
     * 分享图片到微信
     */
    fun shareBitmapToWeChat(path: Bitmap, mIsShareFriend: Boolean) {
        // This call runs before the install check, so it still happens when WeChat is missing and
        // the method returns early.
        requestPPApiService()
        val api: IWXAPI = WXAPIFactory.createWXAPI(BaseApplication.getApplication(), "YOUR_WECHAT_APP_ID", true)
        if (!api.isWXAppInstalled) {
            PromptUtils.showToast("请先安装微信后，再进行分享")
            return
        }
        val imageObject = WXImageObject(path)
        val msg = WXMediaMessage(imageObject)
        msg.mediaObject = imageObject
        // 构造一个Req
        val req = SendMessageToWX.Req()
        // The current time in milliseconds, as a string, serves as the request's transaction id.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        // true posts to the timeline and false sends to a chat session.
        req.scene = if (mIsShareFriend) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession

        // 调用api接口发送数据到微信
        api.sendReq(req)

    }

    /**
     * 分享网页到微信
     * @param isFriends true为分享朋友圈，false为分享好友
     */
    fun shareWebPageToWeChat(isFriends: Boolean) {
        val de = BaseApplication.getApplication()
        val api: IWXAPI = WXAPIFactory.createWXAPI(de, "YOUR_WECHAT_APP_ID", true)
        if (!api.isWXAppInstalled) {
            PromptUtils.showToast("请先安装微信后，再进行分享")
            return
        }
        // Unlike in shareBitmapToWeChat, this call runs only after the install check passes.
        requestPPApiService()
        //初始化一个 WXWebpageObject 对象，填写分享的网页地址
        val webPage = WXWebpageObject()
        webPage.webpageUrl = "${PPConstant.downloadShareUrl}?userId=${UserUtils.getUserId()}"
        //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        val msg = WXMediaMessage(webPage)
        msg.title = "快速脱单来西瓜聊"
        msg.description = "真实高效的交友平台，1亿单身男女都在用的脱单神器"
        // The thumbnail is decoded from the share icon resource on every call.
        var thumb = BitmapFactory.decodeResource(de.resources, R.drawable.ic_app_share);
        msg.setThumbImage(thumb);
        //构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        req.scene = if (isFriends) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        //调用api接口发送数据到微信
        api.registerApp("YOUR_WECHAT_APP_ID")
        api.sendReq(req)
    }

}
