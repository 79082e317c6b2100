/*
 * Contract for showing a short text message, implemented by ToastHelper.
 */
package com.sensetime.utils.toast

interface ToastInterface {
    fun show(msg: String)
}
