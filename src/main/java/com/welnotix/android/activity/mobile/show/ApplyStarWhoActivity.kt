/*
 * Asks whether the withdrawal application is for the user or for someone else, then opens
 * ApplyStarAccountActivity. Choosing self goes straight on. Choosing other first requests
 * APPLY_STAR_PERMISSIONS under request code 2. The result callback checks them again and then
 * continues, shows a toast, or also opens app settings.
 */
package com.welnotix.android.activity.mobile.show

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class ApplyStarWhoActivity : ApplyStarBaseActivity(), View.OnClickListener {

    private lateinit var owner_layout: RelativeLayout
    private lateinit var other_layout: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_star_who)
        this.title = "提现申请"
        initView()
    }

    private fun initView() {
        owner_layout = findViewById(R.id.owner_layout)
        other_layout = findViewById(R.id.other_layout)
        owner_layout.setOnClickListener(this)
        other_layout.setOnClickListener(this)
    }

    private fun toNextStep(isSelf: Boolean) {
        // Reuses the incoming intent, so any extras this activity was started with travel on to
        // the next screen with is_self and the name.
        intent.setClass(this, ApplyStarAccountActivity::class.java)
        intent.putExtra("is_self", isSelf)
        // Sends an empty name when the user info, its data or realName is null.
        intent.putExtra("INTENT_KEY_NAME", UserUtils.getUserInfoResult()?.data?.realName ?: "")
        startActivity(intent)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.owner_layout -> {
                toNextStep(true)
            }
            R.id.other_layout -> {
                // Request code 2 must match the branch in onRequestPermissionsResult, where
                // toNextStep(false) runs only once the check reports the permissions held.
                PermissionUtils.requestPermissions(this, PermissionUtils.APPLY_STAR_PERMISSIONS, 2)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            2 -> {
                PermissionUtils.checkPermissions(this, PermissionUtils.APPLY_STAR_PERMISSIONS, object : PermissionUtils.PermissionCheckCallBack {
                    override fun onPermissionDenied(vararg permission: String) {
                        PromptUtils.showToast("我们需要${PermissionUtils.getPermissionNames(permission.contentToString())}权限")
                    }

                    // Shows the same toast as a plain denial, then opens the app settings screen
                    // so the permissions can be granted there.
                    override fun onPermissionDeniedForever(vararg permission: String) {
                        PromptUtils.showToast("我们需要${PermissionUtils.getPermissionNames(permission.contentToString())}权限")
                        PermissionUtils.openAppSettings(this@ApplyStarWhoActivity)
                    }

                    override fun onHasPermission() {
                        toNextStep(false)
                    }
                })
            }
        }
    }
}
