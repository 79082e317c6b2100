package com.welnotix.android.widget.dialog


/**
 * Runs a second after a successful password reset, once the success toast shows; the new password is
 * set on the next screen, so nothing is left to do here.
 */
internal class ResetPasswordSuccessRunnable(private val owner: DoResetPasswordCallback) : Runnable {

    override fun run() {
    }
}
