package com.welnotix.android.widget.dialog

/**
 * Close of the ToLoginDialog that a failed code request opened: the request has nothing left to
 * do; its dialog stays as it is.
 */
internal class ToLoginDialogCallback(private val owner: GetRequestCallback) : ToLoginDialog.CallBack {

    override fun onClose() {
    }
}
