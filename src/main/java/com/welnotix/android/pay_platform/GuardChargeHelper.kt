/*
 * Starts a guard purchase through the shared PayManager, keeping one PayBuilder in this singleton
 * across calls. chargeGuard puts the guard's star, level and type into the builder, registers the
 * current activity with PayManager, then takes one of two paths. It either pays by WeChat and
 * listens for close and fail notifications, or pays by Alipay with a status listener. The amount
 * and extensions are set only by setPayRmbBean, so it has to be called before chargeGuard. The
 * callback and notification endings shown here call PayManager.unregister.
 */
package com.welnotix.android.pay_platform

import com.welnotix.android.cloudapi.result.PayRmbBean
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.helper.PayManager
import com.welnotix.android.hybrid.dsbridge.data.PayGuardData
import com.welnotix.android.sdk.lib.request.PayBuilder
import com.welnotix.android.sdk.lib.util.LogUtils
import java.math.BigDecimal

object GuardChargeHelper : OnDataChangeObserver {
    /**
     * Shared across charges: chargeGuard overwrites business type and body each time, but amount
     * and extensions stay from the last setPayRmbBean call.
     */
    private var payBuilder=PayBuilder()
    private var payRmbBean:PayRmbBean?=null
    private var tag="GuardChargeHelper"
    private val PAY_TYPE_DIRECT=1
    private val PAY_TYPE_LISTENER=2
    fun chargeGuard(data:PayGuardData){
        payBuilder.setBisinessType("GUARD")
        payBuilder.setBininessBody(hashMapOf<String,Any>(
                "star_id" to data.star_id,"level" to data.level,"type" to data.type
        ))
        LogUtils.info(tag,"守护付费开始${data.hashCode()}")
        PayManager.getInstance().register(ActivityManager.getInstance().getCurrentActivity())
        // A payType other than 1 or 2 matches no branch, so nothing is paid while the activity
        // stays registered with PayManager.
        when(data.payType){
            PAY_TYPE_DIRECT->{
                // Observers are added only on the WeChat path because its outcome arrives as
                // DataChangeNotification events rather than a callback.
                registerObservers(true)
                PayManager.getInstance().payByWeChat(payBuilder)}
            PAY_TYPE_LISTENER->{
                PayManager.getInstance().payByAlipay(payBuilder,object :PayManager.onPayStatusListener{
                    override fun onSuccess() {
                        cancelPayment()
                    }

                    override fun onFailed() {
                        PayManager.getInstance().unregister()
                    }
                })
            }
        }


    }
    /**
     * true subscribes to ISSUE_CLOSE_RECHARGE and ISSUE_WECHAT_PAYFAIL; false removes this object
     * from every key at once.
     */
    private fun registerObservers(observe: Boolean) {
        if (observe) {
            DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_RECHARGE, this)
            DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_WECHAT_PAYFAIL, this)

        } else {
            DataChangeNotification.getInstance().removeObserver(this)
        }
    }
    fun cancelPayment(){
        PayManager.getInstance().unregister()
    }
    /**
     * On close the observers are removed and the manager unregistered; on WeChat failure only the
     * manager is unregistered and the observers remain attached.
     */
    override fun onDataChanged(key: IssueKey?, data: Any?) {
        if (key == IssueKey.ISSUE_CLOSE_RECHARGE) {
            registerObservers(false)
            cancelPayment()
        } else if (key == IssueKey.ISSUE_WECHAT_PAYFAIL) {
            PayManager.getInstance().unregister()
        }
    }

    fun getPayTypeListener(): Int {
        return PAY_TYPE_LISTENER
    }

    fun getPayTypeDirect(): Int {
        return PAY_TYPE_DIRECT
    }

    fun getPayBuilder(): PayBuilder {
        return payBuilder
    }

    fun getPayRmbBean(): PayRmbBean? {
        return payRmbBean
    }

    fun getTag(): String {
        return tag
    }

    fun setPayBuilder(payBuilder: PayBuilder) {
        this.payBuilder = payBuilder

    }

    fun setPayRmbBean(payRmbBean: PayRmbBean?) {
        this.payRmbBean = payRmbBean
        // A null bean or null cny gives BigDecimal(0.0); for example cny 6.0 puts an amount of 6
        // on the builder.
        payBuilder.setBigDecimal(BigDecimal(payRmbBean?.cny ?: 0.0))
        payBuilder.extentions = payRmbBean?.extentions
    }

    fun setTag(tag: String) {
        this.tag = tag
    }
}
