/*
 * Starts a yuan payment from a page request, working on the main thread. When pay_for is defend, a
 * guard payment with business type GUARD is built from the nested data object. It launches only on
 * a FragmentActivity that is not finishing. Otherwise, a user without a bound mobile number is
 * sent to SMS verification and nothing is paid. Bound users get the payment dialog. The call data
 * returns at once.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.activity.user.account.SmsCodeActivity
import com.welnotix.android.fragment.login.QuickVerifySmsActivity
import com.welnotix.android.fragment.login.bindMobileBackToMainKey
import com.welnotix.android.fragment.login.showJumpKey
import com.welnotix.android.fragment.login.showBackKey
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.hybrid.dsbridge.data.PayGuardData
import com.welnotix.android.pay_platform.PayDialogActivity
import com.welnotix.android.sdk.lib.request.PayBuilder
import com.welnotix.android.sdk.lib.util.JSONUtils
import org.json.JSONObject
import java.math.BigDecimal
import java.util.HashMap

/**
 * 人民币支付
 */
class PayRmbAction : BaseAction {

    override fun getActionName(): String {
        return "meme.pay.payRmb"
    }

    override fun call(callData: CallData<*>): CallData<*> {
        // The raw request is kept here, and both branches take its data.data part as the business
        // body string.
        val mdata = callData.mdata
        executeMain {
            val data = callData.data as LinkedTreeMap<String, Any>
            var extentions = data?.get("extentions") as String? ?: ""
            val pay_desc = data?.get("desc") as? String ?: ""
            // Gson reads JSON numbers as Double, so cny is read as Double; a missing cny gives
            // 0.0.
            val cny = data?.get("cny") as Double? ?: 0.0
            val pay_type = data?.get("pay_type") as Double?
            val pay_for = data?.get("pay_for") as? String ?: " "
            val businessType = data?.get("bisiness_type") as? String ?: ""
            val activity = ActivityManager.getInstance().currentActivity

            if(pay_for.isNotEmpty() && pay_for == "defend"){
                var payGuardData: PayGuardData? = null
                data?.let{
                    // The nested data value is turned into text and parsed into PayGuardData; if
                    // it is absent or parses to null, nothing launches.
                    data["data"]?.let { guardJson ->
                        payGuardData = JSONUtils.fromJson(guardJson.toString(), PayGuardData::class.java)
                    }
                    payGuardData?.run {
                        val payBuilder = PayBuilder().apply {
                            bigDecimal = BigDecimal(cny)
                            this.extentions = extentions
                            bisinessType = "GUARD"
                            payDesc = this@run.payDesc
                            // For a request shaped {"data":{"data":{...}}}, the innermost object's
                            // string form becomes the body.
                            setBininessBodyString(JSONObject(JSONObject(mdata?.toString()).optString("data").toString()).optString("data"))
                        }
                        if(activity is FragmentActivity){
                            if(!activity.isFinishing){
                                PayDialogActivity.launch(activity, payBuilder)
                            }
                        }
                    }
                }
            }else{
                if(activity is FragmentActivity){
                    if(!activity.isFinishing){
                        // The mobile check runs only for a FragmentActivity that is not finishing;
                        // for other activities payment goes ahead.
                        if (!UserUtils.isMobileBound()) {
                            val smsIntent = Intent(activity, QuickVerifySmsActivity::class.java)
                            smsIntent.putExtra(bindMobileBackToMainKey, true)
                            smsIntent.putExtra(showBackKey, false)
                            smsIntent.putExtra(showJumpKey, false)
                            smsIntent.putExtra(SmsCodeActivity.TYPE, SmsCodeActivity.KEY_VERIFY_BIND)
                            activity.startActivity(smsIntent)
                            // Leaves the block, so no payment dialog opens until the number is
                            // bound.
                            return@executeMain
                        }
                    }
                }

                val payBuilder = PayBuilder().apply {
                    bigDecimal = BigDecimal(cny)
                    this.extentions = extentions
                    bisinessType = businessType
                    payDesc = pay_desc
                    val bininessBody = HashMap<String, String>().apply {
                        put("bag_id", extentions)
                        put("platform","Android")
                    }
                    setBininessBody(bininessBody)
                    setBininessBodyString(JSONObject(JSONObject(mdata?.toString()).optString("data").toString()).optString("data"))
                }
                // Unlike the guard branch, this launch skips the activity type and finishing
                // checks.
                PayDialogActivity.launch(activity, payBuilder)
            }
        }
        return callData
    }
}
