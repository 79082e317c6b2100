/*
 * Checks a phone number against the device's carrier through OnePassHelper and reports the outcome
 * to one CallBack. A single instance from getInstance holds the current callback. A new checkPhone
 * replaces the previous callback, and cancelCheck clears it, after which listener results are
 * dropped.
 */
package com.welnotix.android.utils

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.geetest.onepassv2.OnePassHelper
import com.geetest.onepassv2.listener.OnePassListener
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.KeyConfig
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.utils.crash.CrashHelper
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import kotlin.jvm.JvmStatic
import org.json.JSONObject

class PhoneCheckUtils {
    private var callBack: CallBack? = null
    private var checking = false

    companion object {
        private var  instance: PhoneCheckUtils? = null

        @JvmStatic
        fun getInstance(): PhoneCheckUtils? {
            if (instance == null) {
                instance = PhoneCheckUtils()
            }
            return instance
        }

        /**
         * Expects at least seven characters: it keeps the first three and everything from index 7
         * on, so "13812345678" becomes "138 **** 5678".
         */
        fun maskPhone(mobile:String):String{
            val result = mobile.substring(0,3)
            val last = mobile.substring(7,mobile.length)
            return "$result **** $last"
        }
    }

    private val listener = object: OnePassListener {
        // An exception thrown by the caller's onSuccess is turned into onFail on the same
        // callback.
        override fun onTokenSuccess(jsonObject: JSONObject) {
            try {
                callBack?.onSuccess()
            } catch (e: Exception) {
                e.printStackTrace()
                callBack?.onFail()
            }
        }

        override fun onTokenFail(jsonObject: JSONObject) {
            callBack?.onFail()
        }

    }

    /**
     * Fails at once, without touching the helper, when no network is available or the number is
     * null or empty. Otherwise it initializes the helper with the given activity, or the current
     * one if none is given. It then points the helper at the gateway check endpoint and requests a
     * token. Any exception thrown is reported and becomes onFail.
     */
    fun checkPhone(activity: Activity?,phoneNumber: String?, callBack: CallBack?) {
        if (!EnvironmentUtils.Network.isAvailable() || TextUtils.isEmpty(phoneNumber)) {
            callBack?.onFail()
            return
        }
        checking = true
        this.callBack = callBack
        try {
            OnePassHelper.with().init(activity ?: ActivityManager.getInstance().getCurrentActivity())
            OnePassHelper.with().setApiServer(APIConfig.getAmberApiV1Url()+"/geetest/check/gateway")
            OnePassHelper.with().getToken(phoneNumber?: "", KeyConfig.SECRET_KEY_ONE, listener)
        } catch (e: Exception) {
            callBack?.onFail()
            CrashHelper.reportException(e)
            LogUtils.debug("checkoutPhone", Log.getStackTraceString(e))
        }
    }

    fun cancelCheck() {
        if (checking) {
            OnePassHelper.with().cancel()
        }
        callBack = null
    }

    interface CallBack {
        fun onSuccess()
        fun onFail()
    }


}
