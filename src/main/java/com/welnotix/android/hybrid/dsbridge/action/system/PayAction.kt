/*
 * Opens the coin payment popup that the page asks for. The coin amount comes as a string and is
 * parsed to a Long, and a zero or missing amount does nothing. The rest runs later on the main
 * looper. In the main process it notifies observers with a PayMoneyBean. In the tools process it
 * packs the issue key and a recharge figure into a Bundle and sends that over AIDL on an IO
 * thread. The call data comes back unchanged, before any of this has run.
 */
package com.welnotix.android.hybrid.dsbridge.action.system

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.gson.internal.LinkedTreeMap
import com.welnotix.android.Application
import com.welnotix.android.IMainAidlInterface
import com.welnotix.android.aidl.RemoteBinderPool
import com.welnotix.android.cloudapi.result.PayMoneyBean
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.hybrid.dsbridge.action.BaseAction
import com.welnotix.android.hybrid.dsbridge.data.CallData
import com.welnotix.android.sdk.core.download.Manager

/**
 * 支付
 */
class PayAction : BaseAction {

    override fun getActionName(): String {
        return "meme.pay.openPopup"
    }

    override fun call(callData: CallData<*>): CallData<*> {
        val coin = callData.data as LinkedTreeMap<String, String>
        // A missing map or key gives 0, so no popup opens; a non-numeric string makes toLong throw
        // in the caller's thread.
        val costNingmeng = coin?.get("coin")?.toLong() ?: 0L
        if (costNingmeng > 0) {
            Handler(Looper.getMainLooper()).post {
                if (!Application.isToolsProcess(ActivityManager.getInstance().currentActivity))  {
                    val mPayMoneyBean = PayMoneyBean(costNingmeng)
                    notifyDataChanged(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, mPayMoneyBean)
                } else {
                    //非主进程时经AIDL转发
                    try {
                        val manager = ActivityManager.getInstance()
                        // The binder the pool returns for code 2 is wrapped as an
                        // IMainAidlInterface proxy.
                        val iPayInterface: IMainAidlInterface = manager.currentActivity.let { it1 ->
                            RemoteBinderPool.getInstance(
                                it1
                            )
                        }?.queryBinder(2).let { binder ->
                            IMainAidlInterface.Stub.asInterface(
                                binder
                            )
                        }
                        val bundle = Bundle()
                        bundle.putSerializable(
                            "issuekey_key",
                            IssueKey.ISSUE_SHOW_LIVE_PAY_DLG
                        )
                        // The receiver gets the recharge amount that UserUtils derives from the
                        // coin count, not the raw count, stored as a double.
                        bundle.putDouble(
                            "issuekey_value",
                            UserUtils.getRechargeNeeded(costNingmeng)
                        )
                        // The remote call runs off the main thread, and its failures are only
                        // printed.
                        Manager.getInstance().executeOnIo {
                            try {
                                iPayInterface.sendBundle(bundle)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return callData
    }
}
