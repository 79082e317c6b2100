/*
 * Permission prompt at about 79% of screen width that reuses the pp_dialog_permission layout, with
 * an optional title and a fixed text in mTVSetting. Both button listeners are optional: the left
 * runs cancelListener and the right runs launchResult when given, and either button dismisses. The
 * DialogController overrides let a dialog queue show, check and dismiss it; the show config is
 * ignored.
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

class PPPermissionDialog2(context: FragmentActivity, title: String, cancelListener: (() -> Unit)? = null, launchResult: (() -> Unit)? = null) :
    BaseDialog(context, R.layout.pp_dialog_permission, (DisplayUtils.getScreenWidth() * 0.7866).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT),
    DialogQueueManager.DialogController {

    init {
        if (!TextUtils.isEmpty(title)) {
            mTVContent.text = title
        }
        // Overwrites the layout's own mTVSetting text for every instance.
        mTVSetting.text = "请点击确定再次申请权限"
        tevLeft.setOnClickListener {
            // A null listener is skipped, but the button still closes the dialog.
            cancelListener?.invoke()
            dismiss()
        }
        tevRight.setOnClickListener {
            launchResult?.invoke()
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
