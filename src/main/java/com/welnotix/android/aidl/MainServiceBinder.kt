/*
 * Lets other processes do three things: pass a key/value pair from a Bundle to the data-change
 * notifier, dismiss the PK room dialog on the main thread, and read the current user id as text.
 */
package com.welnotix.android.aidl

import android.os.Bundle
import android.os.RemoteException
import com.welnotix.android.IMainAidlInterface
import com.welnotix.android.activity.mobile.room.PKRoomDialogManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.core.download.Manager

class MainServiceBinder : IMainAidlInterface.Stub() {

    override fun sendBundle(data: Bundle?) {
        // A null Bundle or a missing "issuekey_key" does nothing. The key must be an IssueKey or
        // the cast throws, while the value may be null.
        data?.getSerializable("issuekey_key")?.let { key ->
            DataChangeNotification.getInstance().notifyDataChanged(
                key as IssueKey,
                data.getSerializable("issuekey_value")
            )
        }

    }

    override fun release() {
        Manager.getInstance().postToMainThread {
            val dialog = PKRoomDialogManager.enterPkRoomDialog
            if (dialog != null && dialog!!.isAdded()) {
                dialog!!.dismiss()
            }
        }
    }

    @Throws(RemoteException::class)
    override fun getInfo(): String {
        return UserUtils.getUserId().toString()
    }
}
