package com.welnotix.android.widget.dialog

import android.view.View

/**
 * Holds no state, so this single shared instance can serve any number of views.
 */
object BindGiftDescClickListener : View.OnClickListener{
    override fun onClick(v: View?) {
        // Consumes the click without any action.
    }

}
