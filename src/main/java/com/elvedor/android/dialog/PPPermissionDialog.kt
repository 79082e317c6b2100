/*
 * Permission prompt at about 79% of screen width with an optional title. The left button runs
 * cancelListener and the right runs launchResult, each before dismissing. The DialogController
 * overrides let a dialog queue show it, check whether it is showing and dismiss it; the show
 * config is ignored.
 */
package com.elvedor.android.dialog

import android.text.TextUtils
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.welnotix.android.cloudapi.result.DialogLevelConfig
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.utils.DialogQueueManager
import com.zallevan.android.R
import kotlinx.android.synthetic.main.pp_dialog_permission.*

class PPPermissionDialog(context: FragmentActivity, title: String, cancelListener: () -> Unit, launchResult: () -> Unit) :
    BaseDialog(context, R.layout.pp_dialog_permission, (DisplayUtils.getScreenWidth() * 0.7866).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT),
    DialogQueueManager.DialogController {

    init {
        // An empty title keeps the layout's default text.
        if (!TextUtils.isEmpty(title)) {
            mTVContent.text = title
        }
        tevLeft.setOnClickListener {
            cancelListener.invoke()
            dismiss()
        }
        tevRight.setOnClickListener {
            launchResult.invoke()
            dismiss()
        }
    }

    override fun checkIsShowing(): Boolean {
        return isShowing
    }

    // Closing from the queue runs neither listener.
    override fun doDismissAction() {
        dismiss()
    }

    override fun doShowAction(config: DialogLevelConfig) {
        show()
    }
}
