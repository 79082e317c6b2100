/*
 * Lets the user compose a post of either one video or up to nine photos with caption text, then
 * uploads the media and registers it with the server. Intent extras pick the mode: MOOD_TYPE 0
 * means video and any other value means photos. PUBLISH_TYPE 1 sends one publishDynamic request
 * carrying all files, and any other value sends one addPhoto request per file. Taps go through the
 * permission launcher, whose callback permissionVerify opens the PictureSelector gallery, and
 * picks land in videoPath or albumList. On confirm each file goes through PPImageUploader, whose
 * returned URL and suffix feed the server requests, while taskCount and successCount track a photo
 * batch.
 */
package com.elvedor.android.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.welnotix.android.Application
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.GlideApp
import com.welnotix.android.adapter.SimpleBaseAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener
import com.welnotix.android.widget.text_list_dialog.TextData
import com.welnotix.android.widget.text_list_dialog.TextListControler
import com.welnotix.android.widget.text_list_dialog.TextListDialog
import com.elvedor.android.PPAPIService
import com.elvedor.android.URIPathHelper
import com.elvedor.android.base.LocalActivity
import com.elvedor.android.base.PPImageUploader
import com.elvedor.android.base.UploadCallback
import com.elvedor.android.bean.PPDynamicFile
import com.elvedor.android.bean.PPDynamicRequest
import com.elvedor.android.bean.PPUploadRequest
import com.elvedor.android.dialog.PPPermissionDialog
import com.elvedor.android.helper.hasAllPermissions
import com.elvedor.android.utils.GlideEngine
import com.elvedor.android.view.VideoPlayView
import com.zallevan.android.R

import java.util.Locale

class UploadMoodActivity : LocalActivity() {
    /**
     * Holds the paths from the latest selection, whether from the gallery picker or a 10001
     * result, before they are merged into albumList.
     */
    private var mResults: java.util.ArrayList<String>? = null
    /**
     * Set in init. Its result callback ignores the grant map and re-checks the permissions in
     * permissionVerify.
     */
    private var activityResultLauncher: ActivityResultLauncher<Array<String>>? = null

    /**
     * Backs the photo grid: picked image paths followed, while there is room, by one photo entry
     * that renders as the add cell. Every insert goes before that entry and onDeleteClick
     * re-appends it at the end, so it is last whenever present. The list holds at most 10 entries,
     * which means at most nine photos.
     */
    var albumList: ArrayList<String>? = java.util.ArrayList()
    /**
     * Marker stored in albumList for the add cell. uploadList skips it and does not count it in
     * taskCount.
     */
    val photo = "###"
    /**
     * Set from the MOOD_TYPE extra in initViews. 0, which is also the default, selects video mode,
     * and every other value selects photo mode.
     */
    var MODE_TYPE: Int? = 0
    /**
     * Set from the PUBLISH_TYPE extra. 1 sends media as a dynamic through publishDynamic and
     * requires caption text; other values report each file with addPhoto.
     */
    var PUBLISH_TYPE: Int? = 0
    /**
     * Request code matched in onActivityResult for a gallery video that is returned through the
     * Intent data.
     */
    val REQUEST_TAKE_GALLERY_VIDEO = 100222
    /**
     * MediaStore row created by takePhoto for the camera to write into. It is saved in instance
     * state so a recreated activity still finds it, and it is deleted if the camera returns
     * without RESULT_OK.
     */
    private var mImageCaptureUri: Uri? = null
    /**
     * Caption text, refreshed by completeContent on every edit and copied into each request.
     */
    var content = ""

    /**
     * Local path of the chosen video. Null means none is chosen, which lets a tap on the video
     * area pick one and makes confirm show a prompt instead of uploading.
     */
    var videoPath: String? = null

    /**
     * Batch counters for uploadList, where -1 means idle. uploadList sets taskCount to the number
     * of real paths and successCount to 0, each finished file decrements taskCount, and
     * checkTaskState acts at 0 and resets both to -1. A late decrement from -1 gives -2, so it
     * never triggers checkTaskState.
     */
    private var successCount = -1
    private var taskCount = -1

    /**
     * Dynamic request built by uploadList. Upload callbacks fill its files list, and
     * checkTaskState publishes it.
     */
    var ppDynamicRequest: PPDynamicRequest? = null

    /**
     * Registering in the constructor meets the AndroidX rule that result launchers must be
     * registered before the activity is started.
     */
    init {
        activityResultLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            permissionVerify()
        }
    }

    /**
     * Reads the mode extras, shows either the video area or the photo grid, and wires every
     * button. The grid starts as a single add cell because the placeholder is added to the empty
     * albumList here.
     */
    override fun initViews() {
        ImmersionBar.with(this).statusBarColor(com.xiaoneng.xnchatui.R.color.white)
            .navigationBarColor(com.xiaoneng.xnchatui.R.color.white)
            .init()
        MODE_TYPE = intent?.getIntExtra("MOOD_TYPE", 0)
        PUBLISH_TYPE = intent?.getIntExtra("PUBLISH_TYPE", 0)

        if (MODE_TYPE == 0) {
            //视频
            findViewById<GridView>(R.id.album_grid_view)?.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rel_video)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tev_title)?.text = "发条视频"
            findViewById<EditText>(R.id.edit_content)?.hint = "快给视频配个优美的文案吧…"
        } else {
            //照片
            findViewById<GridView>(R.id.album_grid_view)?.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rel_video)?.visibility = View.GONE
            findViewById<TextView>(R.id.tev_title)?.text = "拍个照片"
            findViewById<EditText>(R.id.edit_content)?.hint = "快给照片配个优美的文案吧…"

        }
        // Only starts a pick while no video is chosen; video_delete clears videoPath so that
        // another pick becomes possible.
        findViewById<RelativeLayout>(R.id.rel_video)?.setOnClickListener {
            if (videoPath == null) {
                activityResultLauncher?.launch(PIC_PERMISSIONS)
            }
        }

        findViewById<ImageView>(R.id.img_back_other)?.setOnClickListener { finish() }
        // Clears the cover and videoPath and restores the add icon. The chosen file itself is left
        // untouched.
        findViewById<ImageView>(R.id.video_delete)?.setOnClickListener {
            findViewById<RoundImageView>(R.id.img_cover)?.setImageResource(0)
            findViewById<ImageView>(R.id.img_add_video)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.video_delete)?.visibility = View.GONE
            videoPath = null
        }
        findViewById<VideoPlayView>(R.id.video_view)?.setOnClickListener {
            findViewById<VideoPlayView>(R.id.video_view)?.stopPlayback()
            findViewById<VideoPlayView>(R.id.video_view)?.visibility = View.GONE
        }
        findViewById<GridView>(R.id.album_grid_view)?.adapter = mPicAdapter
        albumList?.add(photo)
        mPicAdapter.notifyDataSetChanged()
        // Each edit recomputes content and the length counter, so content matches the field
        // whenever confirm is pressed.
        findViewById<EditText>(R.id.edit_content)?.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                completeContent()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Video mode needs videoPath to be set. Photo mode hands the whole list, placeholder
        // included, to uploadList, which filters the placeholder out.
        findViewById<TextView>(R.id.tev_confirm)?.setOnClickListener {
            when (MODE_TYPE) {
                0 -> {
                    if (videoPath != null) uploadVideo() else PromptUtils.showToast("请选择您要发布的视频")
                }

                else -> uploadList(albumList)
            }
        }
    }


    val PIC_PERMISSIONS = arrayOf(
        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Launcher callback. With both permissions granted it opens the picker for the current mode;
     * otherwise it shows the explanation dialog instead of asking again.
     */
    fun permissionVerify() {
        if (hasAllPermissions(this, PIC_PERMISSIONS)) {
            if (MODE_TYPE == 0) {
                selectVideo()
            } else {
                selectPhotoFromGally()
            }
        } else {
            onPermissions()
        }
    }

    /**
     * The dialog's first action finishes the activity. The second opens this app's system settings
     * page so the user can grant the permissions there.
     */
    private fun onPermissions() {
        val dialog = PPPermissionDialog(this,
            "我们需要相机和存储权限才能进行选择图片或视频的功能",
            {
                this@UploadMoodActivity.finish()
            }) {
            startActivity(Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts("package", BaseApplication.appContext.packageName, null)
            })
        }
        dialog.show()
    }


    /**
     * Time of the last accepted tap on the add cell. selectPhoto uses it to drop any tap that
     * comes within 300 ms.
     */
    var lastClickTime: Long = 0
    private fun onPhotoClick(
        position: Int, data: String
    ) {
        // Only the placeholder in the last position starts a pick; tapping a real photo does
        // nothing.
        if (photo == data && position == (albumList?.size ?: 0) - 1) {
            selectPhoto()
        }
    }

    /**
     * Removes the first entry equal to data, so duplicate paths are removed one at a time, then
     * restores the placeholder if the list had been full. Example: nine photos and no placeholder,
     * delete one, leaving eight, then the placeholder is appended for nine entries with the add
     * cell last.
     */
    private fun onDeleteClick(
        position: Int, data: String
    ) {
        albumList?.remove(data)
        if (albumList?.contains(photo) == false) {
            albumList?.add(photo)
        }
        mPicAdapter.notifyDataSetChanged()
    }


    /**
     * Resolves the camera URI to a file path by reading the DATA column of the first cursor row,
     * then uploads that path. A null URI is ignored.
     */
    private fun processPhoto(uri: Uri?) {
        if (uri == null) return
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor: Cursor = managedQuery(uri, projection, null, null, null)
        cursor.moveToFirst()

        val imagePath: String = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
        doUpload(imagePath)
    }

    /**
     * A second tap within 300 ms is dropped, so the permission request and the picker are not
     * launched twice.
     */
    private fun selectPhoto() {
        if (System.currentTimeMillis() - lastClickTime < 300) {
            return
        }
        lastClickTime = System.currentTimeMillis()
        activityResultLauncher?.launch(PIC_PERMISSIONS)
    }

    /**
     * Inserts an empty JPEG row into external MediaStore first so the camera writes to a known
     * URI. Request code 10002 in onActivityResult then either offers the upload or deletes the
     * row. Any exception, such as having no camera app, ends in a toast.
     */
    private fun takePhoto() {
        try {
            val values = ContentValues(3)
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "")
            values.put(MediaStore.Images.Media.DESCRIPTION, "")
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            mImageCaptureUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri)
            startActivityForResult(intent, 10002)
        } catch (e: Exception) {
            e.printStackTrace()
            PromptUtils.showToast("无法打开相机")
        }
    }

    /**
     * Single-image upload used after the camera. It shows the progress dialog unless one is
     * already up and uploads the file. On success it either publishes a one-file dynamic with type
     * 0 for an image or reports the file through reportToServer.
     */
    private fun doUpload(imgPath: String) {
        if (!PromptUtils.isProgressDialogShowing()) {
            PromptUtils.showProgressDialog(this, R.string.posting_data, false)
        }
        PPImageUploader.getInstance()
            .uploadImage(0, imgPath, "img", "photo", object : UploadCallback {
                override fun onUploadSuccess(position: Int, url: String?, suffix: String?) {
                    if (PUBLISH_TYPE == 1) {
                        //发布动态流程
                        if (TextUtils.isEmpty(content)) {
                            PromptUtils.showToast("快给图片配个优美的文案吧")
                            return
                        }
                        val dynamicRequest = PPDynamicRequest()
                        val files = ArrayList<PPDynamicFile>()
                        dynamicRequest.text = content
                        dynamicRequest.files = files
                        val item = PPDynamicFile()
                        item.format = suffix
                        item.type = 0
                        item.url = url
                        files.add(item)
                        publishDynamic(dynamicRequest)
                    } else {
                        reportToServer(url, suffix)
                    }
                }

                override fun onUploadFailure(errorMsg: String?) {
                    PromptUtils.dismissProgressDialog()
                    PromptUtils.showToast(if (PUBLISH_TYPE == 1) "图片动态上传失败" else "图片上传失败")
                }
            })
    }

    /**
     * Posts the request to the v1 API base. Success closes the activity; failure shows the server
     * message or a default text and keeps the screen open.
     */
    private fun publishDynamic(req: PPDynamicRequest) {
        val baseApi = APIConfig.getPebbleApiV1Url()
        RetrofitManager.getApiService(baseApi, PPAPIService::class.java)
            .pushDynamic(req)
            .setClass(BaseResult::class.java)
            .enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestSuccess(result: BaseResult) {
                    PromptUtils.dismissProgressDialog()
                    PromptUtils.showToast("动态发布成功")
                    finish()
                }

                override fun onRequestFailure(result: BaseResult) {
                    PromptUtils.dismissProgressDialog()
                    PromptUtils.showToast(result.serverMsg ?: "动态发布失败")
                }
            })
    }

    var isInEditMode = false
    private fun refreshData() {
    }

    /**
     * Grid adapter that reads albumList directly, so every change to the list must be followed by
     * notifyDataSetChanged.
     */
    private val mPicAdapter: BaseAdapter = object : SimpleBaseAdapter() {
        override fun getCount(): Int {
            return albumList?.size ?: 0
        }

        override fun getView(
            position: Int, convertView: View?, parent: ViewGroup
        ): View {
            // Row views are recycled with the ViewHolder stored as the tag. That is why each
            // branch sets the visibility of all three images, undoing the state left by a previous
            // row.
            var convertView = convertView
            if (convertView == null) {
                convertView = View.inflate(
                    this@UploadMoodActivity, R.layout.item_layout_pp_mood, null
                )
                convertView.setTag(ViewHolder(convertView))
            }
            val vh: ViewHolder = convertView!!.getTag() as ViewHolder
            albumList?.let {
                val data = it[position]
                if (photo == data) {
                    // "+"
                    vh.mAddPhotoImage.visibility = View.VISIBLE
                    vh.mPhotoImage.visibility = View.GONE
                    vh.mDeleteImage.visibility = View.GONE
                } else {
                    vh.mDeleteImage.visibility = View.VISIBLE
                    vh.mAddPhotoImage.visibility = View.GONE
                    vh.mPhotoImage.visibility = View.VISIBLE
                    GlideApp.with(this@UploadMoodActivity).load(data)
                        .placeholder(R.drawable.bg_photo_empty)
                        .centerCrop()
                        .into(vh.mPhotoImage)
                }
                // Listeners are rebound on every bind so the captured position and data match the
                // row currently shown.
                vh.mDeleteImage?.setOnClickListener { onDeleteClick(position, data) }
                convertView!!.setOnClickListener { onPhotoClick(position, data) }
            }
            return convertView!!
        }

        inner class ViewHolder(v: View) {
            val mPhotoImage: ImageView = v.findViewById(R.id.img_photo)
            val mAddPhotoImage: ImageView = v.findViewById(R.id.img_add_photo)
            val mDeleteImage: ImageView = v.findViewById(R.id.img_delete)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_upload_mood
    }

    /**
     * Saves the capture URI because the activity may be recreated while the camera app is in
     * front.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("image_capture_uri", mImageCaptureUri)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mImageCaptureUri = savedInstanceState.getParcelable("image_capture_uri")
    }

    //结果回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK, including a cancel, is ignored; a cancelled camera only
        // removes the empty MediaStore row inserted for it.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 10002) {
                mImageCaptureUri?.let { contentResolver.delete(it, null, null) }
                mImageCaptureUri = null
            }
            return
        }
        when (requestCode) {
            10001 -> {
                // Request code 10001 delivers paths under selector_results. They are inserted at
                // size - 1, just before the placeholder, and a list that reaches 10 entries drops
                // the placeholder.
                mResults = data?.getStringArrayListExtra("selector_results")
                if (!mResults.isNullOrEmpty()) {
                    val index = albumList!!.size - 1
                    albumList?.addAll(index, mResults!!)
                    if (albumList?.size == 10) {
                        albumList?.remove(photo)
                    }
                    mPicAdapter.notifyDataSetChanged()
                }
            }

            10002 -> {
                // The camera photo is not uploaded directly. The user must confirm in a dialog,
                // and only its positive button calls processPhoto with the saved URI.
                val dialog = StandardPromptDialog(this, object :
                    StandardPromptDialog.OnPositiveButtonClickListener {
                    override fun onClick() {
                        processPhoto(mImageCaptureUri)
                    }
                })
                dialog.setBuyingPromptText("确定要上传该照片吗？")
                dialog.setSureButtonText("上传")
                dialog.show()
            }

            // A gallery video arrives as a content URI and is turned into a file path by
            // URIPathHelper. A null URI or a null path leaves the current selection unchanged.
            REQUEST_TAKE_GALLERY_VIDEO -> {
                val uri = data?.data

                if (uri != null) {
                    val path = getRealFilePath(uri)
                    if (path != null) {
                        videoPath = path
                        GlideApp.with(this@UploadMoodActivity).load(path).placeholder(R.drawable.bg_photo_empty).centerCrop().into(findViewById<RoundImageView>(R.id.img_cover))
                        findViewById<ImageView>(R.id.img_add_video)?.visibility = View.GONE
                        findViewById<ImageView>(R.id.video_delete)?.visibility = View.VISIBLE
                    }
                }
            }

            else -> {}
        }
        // The base handler runs only for RESULT_OK results, since all other results returned
        // earlier.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 打开相册视频 获取视频真实路径
     */
    private fun getRealFilePath(uri: Uri?): String? {
        // Returns null for a null URI without calling the helper; otherwise returns whatever
        // URIPathHelper resolves, which may be null.
        if (null == uri) return null
        return URIPathHelper.getPath(this, uri)
    }

    /**
     * Opens the picker for a single video, with selection mode 1 and at most one item, and passes
     * 60 to videoMaxSecond. Only a result with a non-null realPath sets videoPath and the cover;
     * cancelling changes nothing.
     */
    private fun selectVideo() {
        PictureSelector.create(this@UploadMoodActivity)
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
            .setRequestedOrientation(-1)
            .isOriginalImageControl(false)
            .selectionMode(1) // 单选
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
            .videoMaxSecond(60)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    if (result.isNullOrEmpty()) return
                    val selectorMedia = result[0]
                    selectorMedia.run {
                        realPath?.let {
                            videoPath = it
                            GlideApp.with(this@UploadMoodActivity).load(realPath)
                                .placeholder(R.drawable.bg_photo_empty)
                                .centerCrop()
                                .into(findViewById<RoundImageView>(R.id.img_cover))
                            findViewById<ImageView>(R.id.img_add_video)?.visibility = View.GONE
                            findViewById<ImageView>(R.id.video_delete)?.visibility = View.VISIBLE
                        }
                    }
                }

                override fun onCancel() {}
            })
    }

    //单张上传
    fun addVideoMood(url: String?, suffix: String?) {
        // Called after a video upload succeeds. With PUBLISH_TYPE 1 it publishes a dynamic;
        // otherwise it sends addPhoto with type 1, which this file uses for video while image
        // reports use 0.
        if (PUBLISH_TYPE == 1) {
            publishVideoDynamic(url, suffix)
        } else {
            val request = PPUploadRequest()
            request.format = suffix
            request.type = 1
            request.url = url
            request.text = content
            val baseApi = APIConfig.getPebbleApiV1Url()
            RetrofitManager.getApiService(baseApi, PPAPIService::class.java).addPhoto(request)
                .setClass(BaseResult::class.java)
                .enqueue(object : RequestCallback<BaseResult> {
                    override fun onRequestSuccess(result: BaseResult) {
                        PromptUtils.dismissProgressDialog()
                        PromptUtils.showToast("视频上传成功")
                        finish()
                    }

                    override fun onRequestFailure(result: BaseResult) {
                        PromptUtils.dismissProgressDialog()
                        PromptUtils.showToast(result.serverMsg ?: "上传失败")
                    }
                })
        }
    }

    /**
     * Builds a dynamic containing one file of type 1 from the uploaded video and hands it to
     * publishDynamic.
     */
    private fun publishVideoDynamic(url: String?, suffix: String?) {
        val dynamicRequest = PPDynamicRequest()
        dynamicRequest.text = content
        val item = PPDynamicFile()
        item.format = suffix
        item.type = 1
        item.url = url
        dynamicRequest.files = arrayListOf(item)
        publishDynamic(dynamicRequest)
    }

    //上传选中的视频
    private fun uploadVideo() {
        // Checks the caption before uploading so a dynamic is never started without text. It then
        // uploads videoPath, which the confirm handler only reaches when the path is non-null.
        if (PUBLISH_TYPE == 1 && TextUtils.isEmpty(content)) {
            PromptUtils.showToast("快给视频配个优美的文案吧")
            return
        }
        if (!PromptUtils.isProgressDialogShowing()) {
            PromptUtils.showProgressDialog(this, "正在上传...", false)
        }
        // 上传视频文件
        PPImageUploader.getInstance().uploadImage(0, videoPath!!, "video", "photo", object : UploadCallback {
            override fun onUploadSuccess(position: Int, url: String?, suffix: String?) {
                addVideoMood(url, suffix)
            }

            override fun onUploadFailure(errorMsg: String?) {
                PromptUtils.dismissProgressDialog()
                PromptUtils.showToast(if (PUBLISH_TYPE == 1) "视频动态上传失败" else "视频上传失败")
            }

        })
    }

    //多张上传
    private fun uploadList(paths: ArrayList<String>?) {
        // Starts one PPImageUploader upload per real path and passes each path's list index as its
        // position so results can be reordered later. Example: [a, b, placeholder] gives taskCount
        // 2 and uploads indexes 0 and 1.
        if (paths.isNullOrEmpty()) return
        taskCount = paths.size
        if (paths.contains(photo)) {
            taskCount = paths.size - 1
        }
        // A count of zero means the list held only the placeholder, so nothing is uploaded.
        if (taskCount == 0) {
            PromptUtils.showToast(if (PUBLISH_TYPE == 1) "请选择您要发布的图片" else "请选择您要上传的图片")
            return
        } else if (PUBLISH_TYPE == 1 && TextUtils.isEmpty(content)) {
            PromptUtils.showToast("快给图片配个优美的文案吧")
            return
        }
        if (!PromptUtils.isProgressDialogShowing()) {
            PromptUtils.showProgressDialog(this, R.string.posting_data, false)
        }
        successCount = 0

        val dynamicRequest = PPDynamicRequest()
        dynamicRequest.text = content
        this.ppDynamicRequest = dynamicRequest
        val files = ArrayList<PPDynamicFile>(paths.size)
        // ppDynamicRequest and the local files share one list, so the items added in the callbacks
        // are what checkTaskState publishes.
        if(ppDynamicRequest != null) ppDynamicRequest!!.let { it.files = files }
        paths.forEachIndexed { index, path ->
            if (photo != path) {
                PPImageUploader.getInstance().uploadImage(index, path, "img", "photo", object : UploadCallback {
                    // In dynamic mode a file counts as soon as its upload is recorded. In report
                    // mode the counters move only in reportToServer's callback with isMulti true,
                    // after the server replies.
                    override fun onUploadSuccess(position: Int, url: String?, suffix: String?) {
                        if (PUBLISH_TYPE == 1) {
                            val item = PPDynamicFile()
                            item.format = suffix
                            item.type = 0
                            item.url = url
                            item.position = position
                            files.add(item)
                            successCount++
                            taskCount--
                            checkTaskState()
                        } else {
                            reportToServer(url, suffix, true)
                        }

                    }

                    // A failed upload still decrements taskCount so the batch can finish. The file
                    // is left out of files and of successCount.
                    override fun onUploadFailure(errorMsg: String?) {
                        taskCount--
                        checkTaskState()
                    }

                })
            }
        }
    }

    /**
     * Runs after each finished file and acts only when taskCount reaches 0. Dynamic mode sorts
     * files by position, restoring grid order because uploads can complete in any order, and
     * publishes the files that succeeded. Report mode shows the success count and finishes only if
     * at least one file was stored. Both modes reset the counters to -1.
     */
    private fun checkTaskState() {
        if (taskCount == 0) {
            if (PUBLISH_TYPE == 1) {
                ppDynamicRequest?.let {
                    ppDynamicRequest?.files.let { files ->
                        if (files != null) {
                            if (files.size > 1) {
                                files.sortBy {
                                    it.position
                                }
                            }
                        }
                    }
                    publishDynamic(it)
                }
                taskCount = -1
                successCount = -1
            } else {
                PromptUtils.dismissProgressDialog()
                PromptUtils.showToast("上传成功" + successCount + "张")

                if (successCount > 0) {
                    finish()
                }
                taskCount = -1
                successCount = -1
            }

        }
    }

    //添加要发表的文字内容 并显示字数
    private fun completeContent() {
        // Copies the field into content and shows its length over a fixed 55; for example, 12
        // characters display as 12/55.
        content = findViewById<EditText>(R.id.edit_content)?.text.toString()
        val lenTextView = findViewById<TextView>(R.id.tev_content_length)
        lenTextView.text = String.format(Locale.CHINESE, "%d/55", content.length)
    }

    /**
     * 将上传结果提交到服务器
     */
    fun reportToServer(url: String?, suffix: String?, isMulti: Boolean? = false) {
        // Sends one addPhoto record with type 0. With isMulti true it belongs to an uploadList
        // batch, so it only updates the counters and leaves closing the batch to checkTaskState.
        // Otherwise it ends the single upload itself: success hides the dialog and calls
        // refreshData without leaving the screen, and failure shows the server message.
        val req = PPUploadRequest()
        req.format = suffix
        req.type = 0
        req.url = url
        req.text = content
        val baseApi = APIConfig.getPebbleApiV1Url()
        RetrofitManager.getApiService(baseApi, PPAPIService::class.java)
            .addPhoto(req)
            .setClass(BaseResult::class.java)
            .enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestSuccess(result: BaseResult) {
                    if (isMulti == true) {
                        successCount++
                        taskCount--
                        checkTaskState()
                    } else {
                        PromptUtils.dismissProgressDialog()
                        refreshData()
                    }
                }

                override fun onRequestFailure(result: BaseResult) {
                    if (isMulti == true) {
                        taskCount--
                        checkTaskState()
                    } else {
                        PromptUtils.dismissProgressDialog()
                        PromptUtils.showToast(result.serverMsg ?: "上传失败")
                    }
                }
            })
    }

    /**
     * Camera-or-gallery chooser whose items come from the array_crop_portrait_source string array.
     * Item 0 starts takePhoto and any other item opens the gallery picker.
     */
    fun showOptionDialog() {
        val dialog = TextListDialog<Any>(this, object : OnValueSelectListener<Any> {
            override fun onValueSelected(dialog: Dialog?, view: PopupWindow?, position: Int, key: String?, value: String?, intValue: Long, t: Any?) {
                if (position == 0) {
                    takePhoto()
                } else {
                    selectPhotoFromGally()
                }
            }
        })
        dialog.setTitle(R.string.choose_pic)
        val textData: TextData<Any> = dialog.listControler
        textData.setTextColor4(resources.getColor(com.xiaoneng.xnchatui.R.color.standard_txt_gray))
        val controler: TextListControler<Any> = dialog.listControler
        controler.setTexts(resources.getStringArray(R.array.array_crop_portrait_source))
        dialog.show()
    }

    /**
     * Multi-select picker for up to nine compressed images, adding each compressPath. Results go
     * before the placeholder, clipped to the room left. Example: with [a, b, placeholder], take(10
     * - 3) keeps 7 of 9 picks; size reaches 10, the placeholder is removed, and nine photos
     * remain.
     */
    private fun selectPhotoFromGally() {
        PictureSelector.create(this@UploadMoodActivity).openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.getInstance())
            .theme(com.luck.picture.lib.R.style.picture_WeChat_style)
            .isWeChatStyle(true)
            .isUseCustomCamera(false)
            .isPageStrategy(true)
            .setRecyclerAnimationMode(1)
            .maxSelectNum(9) // 最大图片选择数量
            .minSelectNum(1) // 最小选择数量
            .imageSpanCount(4) // 每行显示个数
            .isReturnEmpty(true)
            .isAndroidQTransform(true)
            .setRequestedOrientation(-1)
            .isOriginalImageControl(false)
            .selectionMode(2) // 多选
            .isSingleDirectReturn(true)
            .isPreviewImage(true) // 是否可预览图片
            .isCamera(false) // 是否显示拍照按钮
            .isZoomAnim(true) // 图片列表点击 缩放效果
            .isEnableCrop(false) // 是否裁剪
            .isCompress(true) // 是否压缩
            .hideBottomControls(false) // 是否隐藏uCrop工具栏
            .isGif(false) // 是否显示gif图片
            .freeStyleCropEnabled(false)
            .showCropFrame(false)
            .showCropGrid(false)
            .minimumCompressSize(100) // 小于100kb的图片不压缩
            .isOpenClickSound(false)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    if (result.isNullOrEmpty()) return
                    mResults = java.util.ArrayList()
                    for (media in result) {
                        mResults?.add(media.compressPath)
                    }
                    val index: Int = albumList!!.size - 1
                    albumList?.addAll(index, mResults!!.take(10 - albumList!!.size))
                    if (albumList?.size == 10) {
                        albumList?.remove(photo)
                    }
                    mPicAdapter.notifyDataSetChanged()
                }

                override fun onCancel() {

                }
            })
    }
}
