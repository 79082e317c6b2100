/*
 * Bottom-anchored dialog that shares a web page to WeChat (with a false or true flag) or to QQ, or
 * copies a download link that carries the user id. Tapping a channel's icon or its label stores
 * the channel in type. If both storage permissions are held, it shares at once. Otherwise it
 * requests them, and either the permission callback or the return from the app settings screen
 * replays the share through starPlatformShare using the stored type. On refusal the user sees a
 * toast, or a prompt dialog that can open the app settings page.
 */
package com.elvedor.android.dialog

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.welnotix.android.Application
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.elvedor.android.PPConstant
import com.elvedor.android.base.LocalDialogFragment
import com.elvedor.android.base.hasPermissions
import com.elvedor.android.manager.PPShareManager
import com.zallevan.android.R

class PPShareChannelDialog : LocalDialogFragment() {

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getLayoutRes(): Int {
        return R.layout.pp_dialog_shape_channel
    }

    /**
     * Both permissions are treated as one requirement: hasPermissions checks the whole array every
     * time.
     */
    val readPermission = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Set by the last tapped icon before the permission check, so the asynchronous callbacks know
     * which share to run; starPlatformShare does nothing for any other value, including the
     * initial empty string.
     */
    var type = ""

    /**
     * Registered in a property initializer so registration happens during fragment creation, which
     * the Activity Result API requires before the fragment starts.
     */
    val requestPermission: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        if (hasPermissions(requireContext(), readPermission)) {
            starPlatformShare()
        } else {
            val readText = PermissionUtils.getPermissionName(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val writeText = PermissionUtils.getPermissionName(Manifest.permission.READ_EXTERNAL_STORAGE)
            val message = "我们需要" + readText + "和" + writeText + "权限才能进行" + readText + "和" + writeText + "的开关"
            // If either permission reports no rationale to show, the prompt dialog offering the
            // settings screen is used instead of a plain toast.
            val cameraPermissionNeverShow = !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val audioPermissionNeverShow = !shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
            if (cameraPermissionNeverShow || audioPermissionNeverShow) {
                againShowPermissionDialog(message)
            } else {
                PromptUtils.showToast(message)
            }
        }
    }

    /**
     * Runs when the user comes back from the system settings screen; it rechecks the permissions
     * rather than using the returned result.
     */
    private val launchStartActivity = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (hasPermissions(requireContext(), readPermission)) {
            starPlatformShare()
        } else {
            val readText = PermissionUtils.getPermissionName(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val writeText = PermissionUtils.getPermissionName(Manifest.permission.READ_EXTERNAL_STORAGE)
            val message = "我们需要" + readText + "和" + writeText + "权限才能进行" + readText + "和" + writeText + "的开关"
            PromptUtils.showToast(message)
        }
    }

    /**
     * The first callback only shows the message as a toast; the second opens this app's details
     * page in system settings through launchStartActivity, so permissions are rechecked on return.
     */
    private fun againShowPermissionDialog(message: String) {
        PPPermissionDialog(
            requireActivity(),
            message,
            {
                PromptUtils.showToast(message)
            },
            {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", BaseApplication.appContext.packageName, null)
                }
                launchStartActivity.launch(intent)
            }
        ).show()
    }

    /**
     * Maps the stored type to a share call: "WeChat" passes false and "WeChatFriends" passes true
     * to the same WeChat method.
     */
    private fun starPlatformShare() {
        when (type) {
            "WeChat" -> PPShareManager.shareWebPageToWeChat(false)

            "WeChatFriends" -> PPShareManager.shareWebPageToWeChat(true)

            "QQ" -> PPShareManager.shareWebPageToQQ(requireActivity())
        }
    }

    /**
     * Returns true only when both permissions are already held. On false it starts the request and
     * the share happens later in its callback, so callers must return without sharing.
     */
    fun checkPermission(): Boolean {
        val isPermission = hasPermissions(requireContext(), readPermission)
        if (!isPermission) {
            requestPermission.launch(readPermission)
        }
        return isPermission
    }

    /**
     * Builds the link as downloadShareUrl plus "?userId=" and the current user id, so a user id of
     * 42 gives the base URL followed by ?userId=42; it then sets it as the primary clip and
     * confirms with a toast.
     */
    fun copy() {
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val downContent = PPConstant.downloadShareUrl + "?userId=" + UserUtils.getUserId()
        val clip = ClipData.newPlainText("Label", downContent)
        clipboard.setPrimaryClip(clip)
        PromptUtils.showToast("复制成功")
    }

    /**
     * Each label forwards to its icon with callOnClick, so both views share one code path per
     * channel.
     */
    override fun onInitFastData() {
        requireView().findViewById<ImageView>(R.id.mIVWeChat).setOnClickListener {
            type = "WeChat"
            // Stops here when permission is missing; the launched request later retries the share
            // via starPlatformShare.
            if (!checkPermission()) return@setOnClickListener
            PPShareManager.shareWebPageToWeChat(false)
        }
        requireView().findViewById<TextView>(R.id.mTVWeChat).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.mIVWeChat).callOnClick()
        }
        requireView().findViewById<ImageView>(R.id.mIVWeChatFriends).setOnClickListener {
            type = "WeChatFriends"
            if (!checkPermission()) return@setOnClickListener
            PPShareManager.shareWebPageToWeChat(true)
        }
        requireView().findViewById<TextView>(R.id.mTVWeChatFriends).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.mIVWeChatFriends).callOnClick()
        }
        requireView().findViewById<ImageView>(R.id.mIVQQ).setOnClickListener {
            type = "QQ"
            if (!checkPermission()) return@setOnClickListener
            PPShareManager.shareWebPageToQQ(requireActivity())
        }
        requireView().findViewById<TextView>(R.id.mTVQQ).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.mIVQQ).callOnClick()
        }
        // Copying the link needs no storage permission, so this path skips checkPermission.
        requireView().findViewById<ImageView>(R.id.mIVLink).setOnClickListener {
            copy()
        }
        requireView().findViewById<TextView>(R.id.mTVLink).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.mIVLink).callOnClick()
        }
    }
}
