/*
 * Runs an authentication centre screen with two checks: identity (real-name) verification and
 * real-person verification. Each time the screen resumes, it fetches the user's person info into
 * userInfo, and the two status labels are redrawn from it. The real-person flow shows a guide
 * panel, asks for the camera permission, opens the camera with a square crop, uploads the cropped
 * image and then submits the returned URL to the server. When the permission is refused, one of
 * two dialogs is shown, depending on whether the system still allows asking again.
 */
package com.elvedor.android.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat

import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.welnotix.android.Application
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.activity.verified.VerifiedActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PersonInfoData
import com.welnotix.android.cloudapi.data.PersonInfoResult
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.elvedor.android.base.LocalActivity
import com.elvedor.android.base.PPImageUploader
import com.elvedor.android.base.UploadCallback
import com.elvedor.android.base.hasPermission
import com.elvedor.android.dialog.PPPermissionDialog
import com.elvedor.android.dialog.PPPermissionDialog2
import com.elvedor.android.utils.GlideEngine
import com.zallevan.android.R
import kotlinx.android.synthetic.main.activity_pp_auth.*

class PPAuthActivity : LocalActivity() {

    // Tags both network requests so that onDestroy can unregister them under the same key.
    val TAG = "PPAuthActivity"
    // Null until the first successful fetch; while it is null, both click handlers treat the user
    // as unverified.
    var userInfo: PersonInfoData? = null

    // Registered as a property initializer because the activity-result API requires registration
    // before the activity is started; a grant goes straight to the camera.
    private var requestPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            pickImageFromCamera()
        } else {
            // After a denial, a false rationale flag means the user chose not to be asked again,
            // so only the settings screen can restore the permission.
            val isDeniedForever: Boolean = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
            val
                    stamp = "我们需要" + PermissionUtils.getPermissionName(Manifest.permission.CAMERA) + "权限才能进行真人认证"
            if (isDeniedForever) {
                // The first action re-checks the permission, since the user may have granted it in
                // settings; the second opens this app's details page in system settings.
                PPPermissionDialog(this, stamp, {
                    if (hasPermission(this@PPAuthActivity, Manifest.permission.CAMERA)) {
                        this@PPAuthActivity.pickImageFromCamera()
                    } else
                        PromptUtils.showToast(stamp)
                }, {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // The settings action needs a package: URI naming this app's own package to
                    // open its page.
                    val uri = Uri.fromParts("package", BaseApplication.appContext.packageName, null)
                    intent.data = uri
                    this@PPAuthActivity.startActivity(intent)
                }).show()
            } else {
                //拒绝了   但是没有选择不再询问  展示权限申请弹窗（系统的）
                PPPermissionDialog2(this, stamp, { PromptUtils.showToast(stamp) }, { this@PPAuthActivity.requestPicPermissions() }).show()
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pp_auth
    }

    override fun initViews() {
        ImmersionBar.with(this).statusBarColor(com.xiaoneng.xnchatui.R.color.white)
                .navigationBarColor(com.xiaoneng.xnchatui.R.color.white).init()
        // An unverified user is switched to the guide panel, and the main list is hidden until
        // back is pressed or a photo is taken.
        ll_real_people?.setOnClickListener {
            if (userInfo?.real_people_auth == true) {
                PromptUtils.showToast("已认证")
            } else {
                ll_guide?.visibility = View.VISIBLE
                tev_title?.text = "真人认证"
                auth_root?.visibility = View.GONE
            }

        }
        // The identity status is not refreshed here; onResume fetches it again when
        // VerifiedActivity returns.
        ll_real_name?.setOnClickListener {
            if (userInfo?.identity_auth == true) {
                PromptUtils.showToast("已认证")
            } else {
                shouldRequestData = true
                val intent = Intent(this, VerifiedActivity::class.java)
                startActivity(intent)
            }

        }
        // Behaves like onBackPressed: it closes the guide panel first and finishes the activity
        // only when the main list is showing.
        img_back_other?.setOnClickListener {
            if (ll_guide?.visibility == View.VISIBLE) {
                ll_guide?.visibility = View.GONE
                tev_title?.text = "认证中心"
                auth_root?.visibility = View.VISIBLE
            } else {
                finish()
            }
        }
        tev_confirm?.setOnClickListener {
            requestPicPermissions()
        }
    }

    override fun onBackPressed() {
        if (ll_guide?.visibility == View.VISIBLE) {
            ll_guide?.visibility = View.GONE
            tev_title?.text = "认证中心"
            auth_root?.visibility = View.VISIBLE
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the requests tagged with TAG when the activity goes away.
        RetrofitManager.unregister(TAG)
    }

    var shouldRequestData = false
    // Fetching on every resume keeps the labels current after returning from VerifiedActivity or
    // from system settings.
    override fun onResume() {
        super.onResume()
        getCommonUserInfo()
    }

    private fun getCommonUserInfo() {
        var userId = UserUtils.getUserId()
        var tokenKey = UserUtils.getTokenKey()
        val url = APIConfig.getPebbleApiV1Url()
        RetrofitManager.getApiService(
            url,
            PPAPIService::class.java
        ).getPersonInfo(tokenKey, userId)
            .setTag(TAG)
            .enqueue(object : RequestCallback<PersonInfoResult> {
                // Failures are ignored, so userInfo and the labels keep whatever the last
                // successful fetch gave.
                override fun onRequestFailure(result: PersonInfoResult?) {

                }

                override fun onRequestSuccess(result: PersonInfoResult?) {

                    // A null result or null data resets userInfo to null, which makes both labels
                    // read as unverified.
                    userInfo = result?.data
                    completeData()
                }
            })
    }

    // Both labels need a strict true; a missing or false flag shows the unverified text.
    private fun completeData() {
        tev_name_state?.text = if (userInfo?.identity_auth == true) {
            "已认证"
        } else {
            "未认证"
        }
        tev_people_state?.text = if (userInfo?.real_people_auth == true) {
            "已认证"
        } else {
            "未认证"
        }
    }

    fun requestPicPermissions() {
        requestPermission.launch(Manifest.permission.CAMERA)
    }

    // Opens the camera for one image and forces a 1:1 crop sized 720 by 720; the crop frame can be
    // rotated and scaled but not dragged.
    fun pickImageFromCamera() {
        PictureSelector.create(this)
            .openCamera(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.getInstance())
            .freeStyleCropEnabled(true)
            .showCropFrame(true)
            .showCropGrid(true)
            .isDragFrame(false)
            .cropImageWideHigh(720, 720)
            .withAspectRatio(1, 1)
            .isEnableCrop(true)
            .hideBottomControls(false)
            .rotateEnabled(true)
            .scaleEnabled(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>?) {
                    // A missing or empty result leaves the guide panel open, so the user can try
                    // again.
                    if (result == null || result.isEmpty()) {
                        return
                    }
                    // The main list is restored before the upload starts, so a failed upload
                    // leaves the user back on the list rather than on the guide panel.
                    ll_guide?.visibility = View.GONE
                    tev_title?.text = "认证中心"
                    auth_root?.visibility = View.VISIBLE
                    var localMedia = result[0]

                    // Uploads the cropped file from cutPath, not the original capture; the URL
                    // returned in the success callback is what gets submitted.
                    PPImageUploader.getInstance().uploadImage(
                        0,
                        localMedia.cutPath,
                        "img",
                        "photo",
                        object : UploadCallback {
                            override fun onUploadSuccess(
                                positon: Int,
                                url: String?,
                                suffix: String?
                            ) {
                                uploadToServer(url)
                            }

                            override fun onUploadFailure(errorMsg: String?) {
                                PromptUtils.showToast("认证失败")

                            }

                        })
                }

                override fun onCancel() {
                    PromptUtils.showToast("取消真人图像认证")
                }
            })
    }

    private var mOriginUri: Uri? = null

    // Submits the uploaded image URL for real-person verification; the URL is passed on even when
    // the uploader returned null.
    private fun uploadToServer(url: String?) {
        var apiUrl = APIConfig.getPebbleApiV1Url()
        RetrofitManager.getApiService(
            apiUrl,
            PPAPIService::class.java
        ).submitRealPersonAuth(url)
            .setClass(BaseResult::class.java)
            .setTag(TAG)
            .enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestFailure(result: BaseResult?) {
                    // The server's message is shown when present; otherwise a generic failure text
                    // is used.
                    var stamp = result?.serverMsg
                    if (stamp == null) {
                        stamp = "认证失败"
                    }
                    PromptUtils.showToast(stamp)
                }

                override fun onRequestSuccess(result: BaseResult?) {
                    PromptUtils.showToast("真人认证成功")
                    // Only the label is updated; userInfo keeps its old flag until the next resume
                    // refetches it.
                    tev_people_state?.text="已认证"
                }

            })
    }

}
