/*
 * Decides whether to show a permission explanation dialog and drives what follows.
 * checkPermissionsAndPrompt reads the time of the last prompt from Preferences. On consent,
 * launchPermissionRequest asks the system for storage, network and phone-state permissions. On
 * refusal, showRequestDialog points the user to the app's system settings page. The key
 * MAIN_HAS_REQUEST_PERMISSION_TIME is rewritten on every prompt and every request, which throttles
 * how often the prompt appears.
 */
package com.welnotix.android.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.framework.widget.dialog.StandardDialog
import com.welnotix.android.sdk.lib.util.DateUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.widget.LinkMovementClickMethod
import com.zallevan.android.R

object PermissionsDialogUtils {
    val logTag = "PermissionsDialogUtils"

    /**
     * Stamps the request time before asking, then requests the four permissions under request code
     * 1005.
     */
    private fun launchPermissionRequest(activity: Context) {
        saveRequestTime()
        PermissionUtils.requestPermissions(
            activity, arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            1005,
            object : PermissionUtils.PermissionRequestSuccessCallBack {
                override fun onHasPermission() {
                }
            })
    }


    /**
     * Shown after the user refuses the consent dialog. The positive button opens this app's system
     * details screen, using a package URI built from the application package name, where
     * permissions can be granted by hand. The negative listener does nothing itself.
     */
    fun showRequestDialog(activity: Context) {
        val standardDialog = StandardDialog(activity)
        standardDialog.setContentText(R.string.request_permission_title)
        standardDialog.setPositiveButtonText2(R.string.request_permission_enter)
        standardDialog.setPositiveButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 启动应用详情设置界面
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", activity.applicationContext.packageName, null)
                activity.startActivity(intent)
            }
        })
        standardDialog.setNegativeButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

            }
        })
        standardDialog.show()
    }

    /**
     * Returns true without showing anything when READ_PHONE_STATE is granted, or when it is
     * missing but isOlderThanTwoDays rejects the stored time (read as 0 if never saved). Otherwise
     * it shows a non-cancelable consent dialog, saves the current time and returns false, telling
     * the caller a prompt is up.
     */
    fun checkPermissionsAndPrompt(context: Context): Boolean {
        val isHave = PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)
        val isAgain =
            DateUtils.isOlderThanTwoDays(Preferences.getLong("MAIN_HAS_REQUEST_PERMISSION_TIME", 0L))
        LogUtils.info(logTag, "isAgain: $isAgain   isHave: $isHave")
        if (!isHave) {
            if (isAgain) {
                val alertDialog = UiAlertDialog(context)
                    .setPositiveButton("同意") { dialog, which ->
                        launchPermissionRequest(context)
                    }
                    .setMessageTopMargin(12)
                    .setNegativeButton("拒绝") { dialog, which ->
                        showRequestDialog(context)
                    }
                    .setTitleText("权限申请")
                alertDialog.setCancelable(false)
                alertDialog.show()
                // The message view is found through an id from the chat UI library's resources and
                // is filled in after show(); the text holds two numbered items, aligned left.
                val tvMessage = alertDialog.findViewById<TextView>(com.xiaoneng.xnchatui.R.id.tvMessage)
                tvMessage.text =
                    "1.为了保障网络及运营安全、一键登录等服务，我们会申请获取您的设备信息。\n" +
                            "2.为方便与您上传下载图片或视频、存储服务日志、进行app升级，我们会申请获取您的设备存储权限"
                tvMessage.movementMethod = LinkMovementClickMethod.getInstance()
                tvMessage.gravity = Gravity.LEFT
                // Stamping the time here, and not only on consent, means a refusal also postpones
                // the next prompt.
                saveRequestTime()
                return false
            } else {
                return true
            }
        } else {
            return true
        }
    }

    private fun saveRequestTime() {
        Preferences.currentEditor()
            .putLong("MAIN_HAS_REQUEST_PERMISSION_TIME", System.currentTimeMillis()).commit()
    }

}
