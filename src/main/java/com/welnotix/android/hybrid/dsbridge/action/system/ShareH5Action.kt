/*
 * Turns a page's share request into a ShareInfoResult and hands it to the share API for the chosen
 * platform. call reads the fields from the incoming map, fills in defaults for an empty image or
 * title, and strips "access_token" from the URL. It maps the shareType string to a ShareType, then
 * passes everything to shareWeb. shareWeb finishes the object and sends it from the current
 * activity. callData is returned with its code untouched, so the page is not told whether sharing
 * happened.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import android.text.TextUtils
import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.framework.KeyConfig.ShareType
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.sdk.lib.util.StringUtils
import com.zallevan.android.wxapi.ShareApiFactory
import com.zallevan.android.wxapi.ShareInfoResult

class ShareH5Action : BaseAction {

    /**
     * 分享web
     * @param shareInfo
     * @param shareType
     */
    private fun shareWeb(shareInfo: ShareInfoResult?, shareType: ShareType) {
        if (shareInfo != null) {
            // This overwrites the type 3 that call assigned, so the share always goes out with
            // type 11.
            shareInfo.type = 11
            val currentActivity = ActivityManager.getInstance().getCurrentActivity()
            // With no foreground activity there is nothing to share from, so the user only sees a
            // toast.
            if (currentActivity == null) {
                PromptUtils.showToast("当前页面不支持分享")
                return
            }
            // The null callback means the share result is never reported back.
            ShareApiFactory.getInstance().createApi(shareType, currentActivity).shareAsync(shareInfo, null)
        }
    }

    override fun call(callData: CallData<*>): CallData<*> {
        val valueMap = callData.data as LinkedTreeMap<String, String>?

        if (valueMap != null) {
            var title = valueMap["title"]
            val description = valueMap["description"]
            var picUrl = valueMap["picUrl"]
            val url = valueMap["url"]
            val shareType = valueMap["shareType"]
            val shareInfo = ShareInfoResult()

            if (TextUtils.isEmpty(picUrl)) {
                picUrl = "http://img.example/44/4/1499252333932.jpg"
            }

            // 防止H5传url的时候把access token传进去
            var urlIsNotToken = url
            // 传url进来的时候，获取裸链
            if (!StringUtils.isEmpty(url)) {
                // Only this query parameter is dropped; an empty or null url is passed on as is.
                urlIsNotToken = StringUtils.removeParameter(url, "access_token")
            }

            shareInfo.contentUrl = picUrl
            shareInfo.desc = picUrl
            shareInfo.imageUrl = urlIsNotToken
            if (TextUtils.isEmpty(title)) {
                title = "示例分享"
            }
            shareInfo.content = title
            shareInfo.link = title
            shareInfo.type = 3
            shareInfo.imagePath = null
            shareInfo.isHidden = true
            // WeChat is the default, so a missing shareType or any string not matched below still
            // shares to WeChat.
            var currentShareType = ShareType.WECHAT

            if (shareType != null) {
                when (shareType) {
                   "wechat" -> currentShareType = ShareType.WECHAT
                   "wechatFriends" -> currentShareType = ShareType.WECHAT_FRIENDS
                   "qq" -> currentShareType = ShareType.QQ
                   "qqZone" -> currentShareType = ShareType.QZONE
                   "weibo" -> currentShareType = ShareType.SINA_WEIBO
                }
            }

            shareWeb(shareInfo, currentShareType)
        }
        return callData
    }

    override fun getActionName(): String {
        return "system.share.h5"
    }
}
