/*
 * Hosts the mood-upload screen, choosing its content from an upload-type extra that defaults to
 * photo when absent. initViews styles the status bar, then sets the title and back button and
 * places a photo or video fragment in the container. A permission request made through
 * requestPermission launches a multi-permission request. Its result goes to permissionVerify,
 * which either broadcasts true on the REQUEST_PERMISSION LiveEventBus key or shows a dialog that
 * can finish the screen or open the app's system settings.
 */
package com.elvedor.android.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welnotix.android.Application
import com.welnotix.android.framework.base.BaseApplication
import com.elvedor.android.base.LocalActivity
import com.elvedor.android.dialog.PPPermissionDialog
import com.elvedor.android.fragment.PPUploadMoodDefaultFragment
import com.elvedor.android.helper.hasAllPermissions
import com.elvedor.android.model.UploadMoodViewModel
import com.zallevan.android.R

class NewUploadMoodActivity : LocalActivity(), UploadMoodActivityListener {
    private val picPermissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Registered as a field initializer so registration happens before the activity starts. The
     * callback ignores the returned grant map and re-checks the current permission state instead.
     */
    private val activityResultLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        permissionVerify()
    }
    /**
     * Lazy because the launching intent is not available until the activity is created.
     */
    private val uploadType by lazy { intent.getStringExtra(UPLOAD_TYPE) ?: UPLOAD_PHOTO }
    private val viewModel by lazy { ViewModelProvider(this)[UploadMoodViewModel::class.java] }

    /**
     * The dialog's first action finishes the screen and its second opens the settings page. No
     * event is posted on the failure path.
     */
    private fun permissionVerify() {
        if (hasAllPermissions(this, picPermissions)) {
            LiveEventBus.get(REQUEST_PERMISSION, Boolean::class.java).post(true)
        } else {
            PPPermissionDialog(this, "我们需要相机和存储权限才能进行选择图片或视频的功能", { finish() }, {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // Uses the application's package name so the settings page shows this app's
                // details.
                val uri = Uri.fromParts("package", BaseApplication.appContext.packageName, null)
                intent.data = uri
                startActivity(intent)
            }).show()
        }
    }

    private fun setupFragment() {
        // Only the photo and video types get a fragment; any other value, including the dynamic
        // variants, leaves the container empty.
        when (uploadType) {
            UPLOAD_PHOTO, UPLOAD_VIDEO -> {
                val fragment = PPUploadMoodDefaultFragment.newInstance(uploadType)
                // Allowing state loss avoids an exception if state was already saved, at the risk
                // of the transaction being dropped.
                supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss()
            }
        }
    }

    private fun setupTitle() {
        // Types other than photo or video get an empty title.
        if (uploadType == UPLOAD_VIDEO) findViewById<TextView>(R.id.tev_title).text = "发条视频" else if (uploadType == UPLOAD_PHOTO) findViewById<TextView>(R.id.tev_title).text = "拍个照片" else findViewById<TextView>(R.id.tev_title).text = ""
        findViewById<ImageView>(R.id.img_back_other).setOnClickListener {
            finish()
        }
    }

    override fun finishActivity() {
        finish()
    }

    override fun initViews() {
        ImmersionBar.with(this)
            .statusBarView(findViewById<View>(R.id.view_status))
            .statusBarColor(com.xiaoneng.xnchatui.R.color.white)
            .navigationBarColor(com.xiaoneng.xnchatui.R.color.white)
            .statusBarDarkFont(true)
            .init()
        setupTitle()
        setupFragment()
    }

    override fun requestPermission() {
        activityResultLauncher.launch(picPermissions)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_upload_mood_new_default
    }

    companion object {
        const val REQUEST_PERMISSION = "REQUEST_PERMISSION"

        const val UPLOAD_PHOTO = "upload_photo"
        const val UPLOAD_VIDEO = "upload_video"
        const val UPLOAD_PHOTO_DYNAMIC = "upload_photo_dynamic"
        const val UPLOAD_VIDEO_DYNAMIC = "upload_video_dynamic"
        private const val UPLOAD_TYPE = "upload_type"

        @JvmStatic
        fun start(context: Context, uploadType: String) {
            startWithUploadType(context, uploadType)
        }

        /**
         * Puts the type under the private UPLOAD_TYPE key, which is the same key uploadType reads
         * back.
         */
        @JvmStatic
        fun startWithUploadType(context: Context, uploadType: String) {
            val intent = Intent(context, NewUploadMoodActivity::class.java)
            intent.putExtra(UPLOAD_TYPE, uploadType)
            context.startActivity(intent)
        }
    }
}
