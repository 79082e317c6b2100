/*
 * Function object that accepts an Int and does nothing with it.
 */
package com.welnotix.android.utils

internal object MultiplePkGiftNoResend : Function1<Int, Unit> {
    override fun invoke(it: Int) {
    }
}
