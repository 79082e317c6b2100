/*
 * Shows the dialog_bind_phone_jump layout in a wrap-content dialog through BaseDialog, adding no
 * behaviour of its own.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.ViewGroup
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.zallevan.android.R

class BindPhoneJumpDialog(context: Context?) : BaseDialog(context, R.layout.dialog_bind_phone_jump, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
