/*
 * Opens the first-pay web page (PPConstant.payFirstUrl, H5Type.PP_FIRST_PAY) in CommonWebActivity
 * when the view it is attached to is clicked.
 */
package com.elvedor.android.widget

import android.content.Context
import android.view.View
import com.elvedor.android.PPConstant
import com.elvedor.android.activity.CommonWebActivity
import com.elvedor.android.bean.H5Type

internal class FirstPayClickListener(private val context: Context) : View.OnClickListener {
    override fun onClick(v: View) {
        CommonWebActivity.open(context, PPConstant.payFirstUrl, H5Type.PP_FIRST_PAY)
    }
}
