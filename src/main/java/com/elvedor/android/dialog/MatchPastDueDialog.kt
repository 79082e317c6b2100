/*
 * Shows a promo card with the user's free quick-match coupon count, and opens the matching web
 * page when the card is tapped. The count comes from the fragment arguments set by newInstance. A
 * tap first checks the camera and microphone permissions in wheatPermission. If both are granted,
 * the page opens and the dialog closes at once. Otherwise the permission request is launched, and
 * its result callback opens the page, shows a toast if either permission is still missing, and
 * then dismisses the dialog.
 */
package com.elvedor.android.dialog

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.elvedor.android.PPConstant
import com.elvedor.android.activity.CommonWebActivity
import com.elvedor.android.base.LocalDialogFragment
import com.elvedor.android.base.hasPermission
import com.elvedor.android.base.hasPermissions
import com.elvedor.android.bean.H5Type
import com.zallevan.android.R

class MatchPastDueDialog : LocalDialogFragment() {

    /**
     * Shown on the card as the coupon count; 1 unless newInstance passes it in the arguments,
     * which a recreated dialog keeps.
     */
    val number by lazy { arguments?.getInt("number", 1) ?: 1 }

    /**
     * Camera and microphone must both be granted before the tap handler opens the page directly,
     * without asking.
     */
    private var wheatPermission = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    )

    companion object {
        fun newInstance(number: Int): MatchPastDueDialog {
            return MatchPastDueDialog().apply {
                // The key "number" must match the one that number reads, or the count falls back
                // to 1.
                arguments = bundleOf("number" to number)
            }
        }
    }

    override fun getLayoutRes(): Int = R.layout.pp_dialog_match_past_due

    /**
     * Registered as a property initializer so it is in place during construction, because the
     * activity-result API rejects registration once the fragment has started.
     */
    val requestPermission = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions())
                                    { 
                                        // The page opens whatever the user answered, before the
                                        // grant check and before the guard below.
                                        CommonWebActivity.open(
                                            context,
                                            PPConstant.fateActUrl + "?from=new",
                                            H5Type.LOT_MATCHING
                                        )

                                        // Once the hosting activity is gone or finishing, the
                                        // callback returns before requireContext, so it neither
                                        // shows the toast nor dismisses.
                                        if (activity == null || activity?.isFinishing == true) return@registerForActivityResult

                                        if (hasPermission(requireContext(), Manifest.permission.CAMERA) &&
                                            hasPermission(requireContext(), Manifest.permission.RECORD_AUDIO)) {
                                        } else {
                                            val camera = PermissionUtils.getPermissionName(Manifest.permission.CAMERA)
                                            val record = PermissionUtils.getPermissionName(Manifest.permission.RECORD_AUDIO)
                                            // Names both permissions whenever either one is still
                                            // denied, using PermissionUtils' display names.
                                            PromptUtils.showToast("我们需要${camera}和${record}权限才能进行${camera}和${record}的开关")
                                        }
                                        dismiss()
                                    }

    override fun onInitFastData() {
        // The view!! calls assume the layout is already inflated and throw otherwise; for example,
        // number 3 shows "免费速配券*3".
        view!!.findViewById<TextView>(R.id.mTVMatchCardNumber).text = "免费速配券*${number}"
        view!!.findViewById<View>(R.id.mViewClick).setOnClickListener {
            // Ignores taps while the activity is missing or finishing, since requireContext would
            // throw once the fragment is detached.
            if (activity == null || activity?.isFinishing == true) return@setOnClickListener

            if (hasPermissions(requireContext(), wheatPermission)) {
                CommonWebActivity.open(
                    context,
                    PPConstant.fateActUrl + "?from=new",
                    H5Type.LOT_MATCHING
                )
                dismiss()
            } else {
                // The dialog stays open here; the result callback above is what opens the page and
                // dismisses it.
                requestPermission.launch(
                    wheatPermission
                )
            }
        }
    }
}
