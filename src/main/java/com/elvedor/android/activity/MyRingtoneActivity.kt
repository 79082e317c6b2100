/*
 * Lets the user watch two sample videos, check the state of their own video ringtone and upload a
 * new one. The profile passed in the intent drives a status label. The shooting button shows
 * guidance whose confirm button checks the storage permission, then opens a one-video gallery
 * picker, then uploads the file through PPImageUploader and registers the returned URL with an
 * addCrbt call. A denied permission leads to one of two dialogs: one asks again, the other opens
 * the app's settings page. A successful upload writes the URL back into the same profile object
 * and refreshes the label, so the pending review shows without reloading.
 */
package com.elvedor.android.activity

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.makeramen.roundedimageview.RoundedImageView
import com.welnotix.android.Application
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.GlideApp
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PersonInfoData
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
import com.elvedor.android.dialog.PPTipDialog
import com.elvedor.android.dialog.RingtoneDialog
import com.elvedor.android.utils.GlideEngine
import com.zallevan.android.R

class MyRingtoneActivity : LocalActivity() {

    /**
     * Read from the intent once, on first access; null when the extra is absent, which makes the
     * status label hide and the look button only show a loading toast.
     */
    val data: PersonInfoData? by lazy {
        intent?.getSerializableExtra("data") as PersonInfoData?
    }

    /**
     * The single permission requested, checked and re-checked by every permission path below.
     */
    val permissions = Manifest.permission.READ_EXTERNAL_STORAGE
    val MODEL1 = "https://res.media.example/video/demo/DemoOrigin.mp4"
    val MODEL2 = "https://res.media.example/video/demo/DemoAndroid.mp4"

    override fun getLayoutId(): Int {
        return R.layout.activity_my_ringtone
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        needFixStatueBar = true
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        findViewById<TextView>(R.id.mTVShooting).setOnClickListener {
            showHintDialog()
        }
        findViewById<TextView>(R.id.mTVLook).setOnClickListener {
            lookRingtone()
        }
        findViewById<RoundedImageView>(R.id.mRIVLeft).setOnClickListener {
            starModelVideo(MODEL1)
        }
        findViewById<RoundedImageView>(R.id.mRIVRight).setOnClickListener {
            starModelVideo(MODEL2)
        }

        // Status label first, then the two sample thumbnails, each of which also opens its own
        // video when tapped.
        onInitView()
        loadModelVideo(MODEL1, findViewById(R.id.mRIVLeft))
        loadModelVideo(MODEL2, findViewById(R.id.mRIVRight))


        findViewById<ImageView>(R.id.img_back_other).setOnClickListener {
            finish()
        }
    }

    private fun onInitView() {
        // Three states: both fields empty hides the label; only use_in_crbt set shows the uploaded
        // text; any audit_in_crbt value shows the in-review text and wins over use_in_crbt. With
        // no data both checks see null, so the label is hidden.
        if (TextUtils.isEmpty(data?.audit_in_crbt) && TextUtils.isEmpty(data?.use_in_crbt)) {
            findViewById<TextView>(R.id.mTVReview).also {
                it.visibility = View.GONE
            }
        } else if (TextUtils.isEmpty(data?.audit_in_crbt)) {
            findViewById<TextView>(R.id.mTVReview).also {
                it.text = "已上传"
                it.visibility = View.VISIBLE
            }
        } else {
            findViewById<TextView>(R.id.mTVReview).also {
                it.text = "审核中"
                it.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Opens the player with a one-item list at position 0, so only the chosen sample plays, along
     * with the current user id.
     */
    fun starModelVideo(videoPath: String) {
        val intent = Intent(this, VideoDetailActivity::class.java)
        intent.putExtra("EXTRA_VIDEO_POSITION", 0)
        val list = arrayListOf<String>()
        list.add(videoPath)
        intent.putStringArrayListExtra("EXTRA_VIDEO_DATA", list)
        intent.putExtra("EXTRA_VIDEO_USER_ID", UserUtils.getUserId())
        startActivity(intent)
    }

    private fun loadModelVideo(url: String, view: RoundedImageView) {
        // Glide's frame time is in microseconds, so 9999L takes the thumbnail from about the first
        // 10 ms of the video. The memory cache is skipped but the disk cache is kept, so the
        // remote file is not fetched again each time.
        val options = RequestOptions()
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .frame(9999L)
            .centerCrop()

        GlideApp.with(this)
            .applyDefaultRequestOptions(options)
            .load(url)
            .placeholder(R.drawable.bg_photo_empty)
            .error(R.drawable.bg_photo_empty)
            .into(view)
    }

    private fun showHintDialog() {
        // Fixed guidance text for the overload below; its 3 to 30 second rule matches the duration
        // limits given to the picker in starSelectVideo.
        showHintDialog("设置视频彩铃，拨打视频电话时，展示你的视频，提高小哥哥的接通效率哟！\n" +
                "1、精致自然妆容，让男生一见钟情\n" +
                "2、视频保持屏幕合适的距离与角度（躺着趴着靠太近或者角度不会可能会出现大饼脸、双下巴、大鼻孔哦！）\n" +
                "3、录制视频时长不得低于3秒，不得超过30秒，以10秒最佳。不要出现第三方LOGO或水印，灯光要不能昏暗或者偏色。可以选择醒图、美图秀秀、无他相机等软件进行录制并配上背景音乐。\n" +
                "记住一条好的彩铃能让更多男生想要接通看看你的真容哦！")
    }

    /**
     * 查看彩铃，未上传时提示上传
     */
    private fun lookRingtone() {
        // The intent extra may be missing, so with no profile there is nothing to show yet.
        if (data == null) {
            PromptUtils.showToast("正在加载数据")
            return
        }
        if (TextUtils.isEmpty(data?.audit_in_crbt)  && TextUtils.isEmpty(data?.use_in_crbt)) {
            // Not cancelable by an outside touch, so the user must use the dialog itself;
            // confirming leads into the same upload guidance as the shooting button, and the
            // Boolean passed to the listener is ignored.
            showUnifiedRingtone("90%的用户会根据彩铃决定是否接听视频现在上传彩铃，立即提升你的通话成功率", "您还没有上传彩铃", "立即上传彩铃",
                false) {
                showHintDialog()
            }
        } else {
            RingtoneDialog.newInstance(data).show(supportFragmentManager, "RingtoneDialog")
        }
    }

    /**
     * 显示彩铃提示
     */
    private fun showUnifiedRingtone(
        content: String,
        title: String,
        confirmText: String,
        touchOutside: Boolean = true,
        listener: (Boolean) -> Unit,
    ) {
        // Back always closes the dialog; whether an outside touch does is left to the caller, and
        // it defaults to true.
        val dialog =
            PPTipDialog.DialogStepBuilder.createSteps().setContext(this).setTitle(title).setContent(content)
                .setConfirmListener(listener).setConfirmText(confirmText).build()
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(touchOutside)
        dialog.show()
    }

    /**
     * Registered as a property initializer, so it exists before the activity starts, which the
     * result API requires; the lambda receives whether the single permission was granted.
     */
    val registerCamera: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        if (it) {
            starSelectVideo()
        } else {
            // true：   此方法将返回用户再次请求权限的情况。用户之前拒绝了此权限请求，但没有勾选“拒绝时不再询问”。
            // false：    1.首次申请权限
            //          2.用户点击拒绝又勾选了“不再提示”的时候
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions)) {
                // 如果是首次请求权限或者拒绝授权并且勾选了“不再提示”的时候，用一个自定义的dialog提示去手动开启权限
                againShowPermissionDialog("没有读取视频权限，无法进行上传彩铃视频")
            } else {
                // 如果直接点击拒绝，引导重新授权
                showPermissionDialog("如您想上传彩铃视频，请授予相关权限")
            }
        }
    }

    private fun checkPermission() {
        // Skips the system prompt when the permission is already held.
        if (hasPermission(this, permissions)) {
            starSelectVideo()
        } else {
            registerCamera.launch(permissions)
        }
    }

    /**
     * 引导拒绝选项重新授权
     */
    private fun showPermissionDialog(tip: String) {
        // The first lambda only shows a toast that upload is impossible, while the trailing lambda
        // asks the system for the permission again.
        PPPermissionDialog2(this, tip,{
            PromptUtils.showToast("没有读取视频权限，无法进行上传彩铃视频")
        }) {
            registerCamera.launch(permissions)
        }.show()
    }

    /**
     * 再次申请权限
     */
    private fun againShowPermissionDialog(tip : String) {
        // The first callback re-checks the permission, for example after the user comes back from
        // settings; the second opens this app's details page in system settings.
        PPPermissionDialog(this, tip, {
            checkHasPermission()
        }, {
            // 跳转到本应用的应用详情设置页，通过包名定位页面
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", BaseApplication.appContext.packageName, null)
            startActivity(intent)
        }).show()
    }

    private fun checkHasPermission() {
        // Unlike checkPermission, this never asks the system again and only shows a toast when the
        // permission is still missing.
        if (hasPermission(this, permissions)) {
            starSelectVideo()
        } else {
            PromptUtils.showToast("没有读取视频权限，无法进行上传彩铃视频")
        }
    }

    /**
     * 上传视频提示
     */
    private fun showHintDialog(content: String) {
        // The confirm button starts the permission check that leads to the picker; the dialog can
        // be dismissed with back.
        PPTipDialog.DialogStepBuilder.createSteps().setContext(this).setTitle("拍摄前千万别忘了这些要点").setContent(content)
            .setContentGravity(Gravity.LEFT).setContentLineSpacingMultiplier(4f, 1.3f)
            .setConfirmListener { checkPermission() }.setConfirmText("开始上传").build().apply { setCancelable(true) }.show()
    }

    /**
     * 开始选择彩铃视频
     */
    private fun starSelectVideo() {
        // Gallery only, videos only, camera off, and exactly one item that is returned right away
        // on selection; clips shorter than 3 or longer than 30 seconds are filtered out.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofVideo())
            .imageEngine(GlideEngine.getInstance())
            .theme(com.luck.picture.lib.R.style.picture_WeChat_style)
            .isWeChatStyle(true)
            .isUseCustomCamera(false)
            .isPageStrategy(true)
            .setRecyclerAnimationMode(1)
            .maxSelectNum(1)
            .minSelectNum(1)
            .isAndroidQTransform(true)
            .imageSpanCount(4)
            .isReturnEmpty(true)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .isOriginalImageControl(false)
            .selectionMode(1)
            .isSingleDirectReturn(true)
            .isPreviewImage(true)
            .isCamera(false)
            .isZoomAnim(true)
            .synOrAsy(true)
            .hideBottomControls(false)
            .isGif(false)
            .freeStyleCropEnabled(false)
            .showCropFrame(true)
            .showCropGrid(true)
            .isOpenClickSound(false)
            .videoMinSecond(3)
            .videoMaxSecond(30)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(medias: MutableList<LocalMedia>?) {
                    // With isReturnEmpty enabled the list can arrive empty, and then nothing
                    // happens.
                    if (medias.isNullOrEmpty()) return
                    // Only the first item's realPath is used; a null path ends silently without an
                    // upload.
                    medias[0].realPath?.let {
                        uploadVideo(it)
                    }
                }

                override fun onCancel() {

                }
            })
    }

    /**
     * 上传彩铃视频
     */
    private fun uploadVideo(videoPath: String) {
        // Shown only if no progress dialog is already up, so a second call does not stack dialogs;
        // it is not cancelable, so each outcome below must dismiss it.
        if (!PromptUtils.isProgressDialogShowing()) {
            PromptUtils.showProgressDialog(this, "正在上传...", false)
        }

        // Position 0 is sent because only one file is ever uploaded; on success the callback gives
        // the stored URL, which is then registered with the server.
        PPImageUploader.getInstance().uploadImage(0,videoPath, "video", "photo", object : UploadCallback {
            override fun onUploadSuccess(position: Int, url: String?, suffix: String?) {
                // A second request that links the uploaded URL to the account; the upload can
                // succeed and this step still fail, with the same failure toast.
                RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                    .addCrbt(url)
                    .enqueue(object : RequestCallback<BaseResult> {
                        override fun onRequestFailure(baseResult: BaseResult?) {
                            PromptUtils.dismissProgressDialog()
                            PromptUtils.showToast("彩铃上传失败")
                        }

                        override fun onRequestSuccess(baseResult: BaseResult?) {
                            PromptUtils.dismissProgressDialog()
                            PromptUtils.showToast("彩铃上传成功")
                            // Marks the ringtone as under review on the shared profile so
                            // onInitView shows the in-review text; when data is null this write is
                            // skipped and the label stays hidden.
                            data?.audit_in_crbt = url
                            onInitView()
                        }
                    })
            }

            override fun onUploadFailure(errorMsg: String?) {
                // Failure of the file upload itself; addCrbt is never called in this case.
                PromptUtils.dismissProgressDialog()
                PromptUtils.showToast("彩铃上传失败")
            }
        })


    }


}
