package com.welnotix.android.widget.dialog

import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.modules.CommandID

/**
 * Runs a second after a successful mobile verification, once the success toast shows: the user info is
 * asked for again so the bound mobile shows everywhere.
 */
internal class VerifyMobileSuccessRunnable(private val owner: DoVerifyMobileCallback) : Runnable {

    override fun run() {
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_INFO))
    }
}
