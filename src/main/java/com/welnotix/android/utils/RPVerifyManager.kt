/*
 * Starts a native identity verification through RPVerify and reports pass or fail to the shared
 * resultListener. init runs lazily from startVerify. The listener must be set before verification
 * finishes, since onFinish reads it at that moment and a null listener drops the result.
 */
package com.welnotix.android.utils

import android.content.Context
import com.alibaba.security.realidentity.RPResult
import com.alibaba.security.realidentity.RPVerify
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.sdk.lib.util.LogUtils

object RPVerifyManager {
    private var initialized = false
    private val tag = "RPVerifyManager"
    var resultListener: OnResultListener? = null
    fun  init() {
        // initialized takes init's return value, so a failed init is retried on the next call.
        if (!initialized) {
            initialized = RPVerify.init(BaseApplication.appContext)
        }
    }

    fun startVerify(context:Context, token:String) {
        init()
        RPVerify.startByNative(context,token,object : com.alibaba.security.realidentity.RPEventListener(){
            override fun onBiometricsFinish(code: Int) {
                super.onBiometricsFinish(code)
                LogUtils.debug(tag,"onBiometricsFinish  $code ")
            }

            override fun onFinish(result: RPResult?, code: String?, msg:String?) {
                LogUtils.debug(tag,"onFinish $result  $code   $msg")
                // Only RPResult.AUDIT_PASS counts as success. A null or any other result reports
                // false, and msg is passed through either way.
                if (result != null) {
                    when(result) {
                        RPResult.AUDIT_PASS ->resultListener?.onResult(true,msg)
                        else -> {
                            resultListener?.onResult(false,msg)}
                    }
                } else {
                    resultListener?.onResult(false,msg)
                }
            }

            override fun onStart() {
                super.onStart()
                LogUtils.debug(tag,"onStart  ")
            }
        })
    }


    interface OnResultListener {
        fun onResult(success:Boolean,msg:String?)
    }

}
