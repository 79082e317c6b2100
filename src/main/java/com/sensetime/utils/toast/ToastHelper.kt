/*
 * Passes each toast message on to delegate, and shows nothing while delegate is null.
 */
package com.sensetime.utils.toast

object ToastHelper : ToastInterface {

    var delegate: ToastInterface? = null

    override fun show(msg: String) {
        delegate?.show(msg)
    }
}
