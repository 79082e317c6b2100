/*
 * Adds the app's common headers to every outgoing OkHttp request. intercept copies the request
 * into a builder and adds fixed platform, version, channel, device-id, user-agent and package
 * headers, plus the token when one is set. For login, registration and token URLs, or once privacy
 * is agreed, it adds further device identifiers; otherwise it removes the device ids it added.
 * buildPlatformInfo supplies the platform-info value.
 */
package com.welnotix.android.framework.utils.okhttp

import android.os.Build
import android.text.TextUtils
import com.ishumei.smantifraud.SmAntiFraud
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

//为请求添加公共请求头
class UserHeaderIntercepter : Interceptor {

    /**
     * Builds the platform-info value as MEME(release,model,versionName); on Android 13 it gives
     * MEME(13,<model>,<versionName>), with bare commas between the parts.
     */
    fun buildPlatformInfo(): String {
        val info = StringBuilder()
        //Android版本号
        info.append("MEME(")
                .append(Build.VERSION.RELEASE)
                .append(",")
                .append(EnvironmentUtils.getModel())
                .append(",")
                .append(EnvironmentUtils.Config.getVersionName())
                .append(")")
        return info.toString()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // The URL string is used only for the substring checks below, which match anywhere in it,
        // so a query parameter containing oauth2/token also selects the full-header branch.
        val url = request.url.toString()
        val userAgent = AppUtils.getUserAgent(BaseApplication.appContext)
        val builder = request.newBuilder()
        //平台添加固定放在上面，后面根据情况添加，不用根据当前登录状态判断
        builder.addHeader("platform", "Android")
                .addHeader("platform-info", buildPlatformInfo())
                .addHeader("channel", EnvironmentUtils.getBusinessChannel())
                .addHeader("app-version", EnvironmentUtils.Config.getVersionName())
                .addHeader("x-att-deviceid", SmAntiFraud.getDeviceId())
                .addHeader("device_id", EnvironmentUtils.GeneralParameters.getDeviceId())
                .addHeader("device-id", EnvironmentUtils.GeneralParameters.getDeviceId())
        if (userAgent != null) {
            builder.addHeader("User-Agent", userAgent)
        }
        builder.addHeader("packetName", BaseApplication.appContext.getPackageName())
        // The signed-in user's token goes along as the access_token header, which TokenRefreshIntercepter
        // reads and renews: the PP API (PPAPIService) names the user in no other way
        if (!TextUtils.isEmpty(UserUtils.getTokenKey()) && request.header("access_token") == null) {
            builder.addHeader("access_token", UserUtils.getTokenKey())
        }
        if (url.contains("oauth2/quick_login") || url.contains("registers") || url.contains("oauth2/token") || EnvironmentUtils.isPrivacyAgreed()) {
            // header() replaces the x-att-deviceid, device_id and packetName values added above
            // instead of appending second copies, while device-id stays as added.
            builder.header("x-att-deviceid", SmAntiFraud.getDeviceId())
                    .header("device_id", EnvironmentUtils.GeneralParameters.getDeviceId())
                    .addHeader("androidId", EnvironmentUtils.Network.getAndroidId())
                    .addHeader("imei", EnvironmentUtils.Network.getImei())
                    .addHeader("business-channels", EnvironmentUtils.getBusinessChannel())
                    .addHeader("mac", EnvironmentUtils.Network.getMacAddress())
                    .addHeader("oaid", AppUtils.getOaid())
                    .header("packetName", BaseApplication.appContext.getPackageName())
            // The invite user id is read from preferences on each request; with the empty default,
            // no pick-share-id header is sent.
            var sharedId = Preferences.getString("SHARE_USER_ID", "")
            if (!TextUtils.isEmpty(sharedId)) {
                //透传邀请userId
                builder.addHeader("pick-share-id", sharedId)
            }
        } else {
            // Without consent, strips the device-id, device_id and x-att-deviceid headers that were
            // added unconditionally above.
            builder.removeHeader("device-id")
                    .removeHeader("device_id")
                    .removeHeader("x-att-deviceid")
        }
        try {
            // Any Throwable from the rest of the chain, runtime exceptions included, is rethrown
            // as an IOException that names the URL and keeps the failure as its cause.
            return chain.proceed(builder.build())
        } catch (throwable: Throwable) {
            throw IOException("SafeGuarded when requesting  " + request.url, throwable)
        }
    }
}
