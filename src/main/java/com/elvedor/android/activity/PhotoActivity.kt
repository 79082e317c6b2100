/*
 * Shows a user's photo album as a grid and, for the signed-in user's own album, lets them add
 * photos from the camera or an image picker and delete photos. initViews reads the user id from
 * the intent, wires the edit, save and back buttons, attaches mPicAdapter and calls refreshData,
 * which replaces albumList with the server's list. In edit mode the shared empty `photo` is
 * appended as a last "add" tile; tapping it runs the permission request, then showOptionDialog,
 * then the camera or the picker, then onActivityResult, a confirmation dialog, an upload through
 * PPImageUploader, and finally reportToServer, which registers the URL and triggers a refresh.
 * Batch uploads share the taskCount and successCount counters; every per-file callback decrements
 * taskCount, and checkTaskState finishes the batch when it reaches zero. Encrypted photos are
 * drawn blurred with a lock tag, and tapping one opens a pay dialog that unlocks it locally on
 * success.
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
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welnotix.android.Application
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.GlideApp
import com.welnotix.android.activity.ImageSelectorActivity
import com.welnotix.android.adapter.SimpleBaseAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.Photo
import com.welnotix.android.cloudapi.data.PhotoResult
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener
import com.welnotix.android.widget.text_list_dialog.TextData
import com.welnotix.android.widget.text_list_dialog.TextListDialog
import com.elvedor.android.PPAPIService
import com.elvedor.android.PPConstant
import com.elvedor.android.base.LocalActivity
import com.elvedor.android.base.PPImageUploader
import com.elvedor.android.base.UploadCallback
import com.elvedor.android.bean.PPUploadRequest
import com.elvedor.android.dialog.PPPermissionDialog
import com.elvedor.android.dialog.PPUnifyPayDialog
import com.elvedor.android.dialog.PrivatePayTipDialog
import com.elvedor.android.helper.hasAllPermissions
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.zallevan.android.R
import java.util.ArrayList
import java.util.Objects
import jp.wasabeef.glide.transformations.BlurTransformation

class PhotoActivity : LocalActivity() {

    /**
     * Number of files in the current batch still waiting for a final result, or -1 when no batch
     * is running. uploadList sets it to the path count, and each upload failure or server-report
     * result decrements it once. Example: 3 paths where one upload fails gives 3→2, then two
     * reports give 2→1→0.
     */
    private var taskCount = -1
    /**
     * Counts server reports that succeeded in the current batch. uploadList starts it at 0, and
     * checkTaskState shows it in the toast and resets it to -1. In the 3-path example above, it
     * ends at 2.
     */
    private var successCount = -1

    /**
     * Requested together through activityResultLauncher; permissionVerify continues only when
     * every entry is granted.
     */
    val PIC_PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * MediaStore row created by takePhoto for the camera to write into. It is kept across
     * recreation by onSaveInstanceState, read by processPhoto, and deleted when the capture is
     * cancelled.
     */
    private var mImageCaptureUri: Uri? = null
    /**
     * Reads albumList on every call, so changing that list and then calling notifyDataSetChanged
     * is all a redraw needs; a null list shows zero cells.
     */
    private val mPicAdapter: BaseAdapter = object : SimpleBaseAdapter() {
        override fun getCount(): Int {
            return albumList?.size ?: 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val viewHolder: ViewHolder
            // Recycling: a holder is built only for a freshly inflated cell and stored in its tag,
            // so reused cells skip the findViewById lookups.
            if (null == convertView) {
                convertView = View.inflate(this@PhotoActivity, R.layout.item_layout_pp_photo, null)
                viewHolder = ViewHolder(convertView)
                convertView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }
            val c = albumList?.get(position)
            c?.let {
                // An empty url marks the placeholder add tile that edit mode appends. Only the add
                // icon is shown, and a delete listener is still attached even though the icon is
                // hidden.
                if (TextUtils.isEmpty(it.url)) {
                    viewHolder.imgAddPhoto.visibility = View.VISIBLE
                    viewHolder.imgPhoto.visibility = View.GONE
                    viewHolder.imgDelete.visibility = View.GONE
                    c.let {
                        viewHolder.imgDelete.setOnClickListener {
                            onDeleteClick(position, c)
                        }
                    }
                    // Click listeners are set again on every bind because a recycled cell still
                    // carries the listeners of the position it last showed.
                    convertView!!.setOnClickListener { onPhotoClick(position, c) }
                } else {
                    // The delete icon depends on isInEditMode as read at bind time, so toggling
                    // the mode needs a notifyDataSetChanged to take effect.
                    if(!isInEditMode){
                        viewHolder.imgDelete.visibility = View.GONE
                    }else{
                        viewHolder.imgDelete.visibility = View.VISIBLE
                    }

                    viewHolder.imgAddPhoto.visibility = View.GONE
                    viewHolder.imgPhoto.visibility = View.VISIBLE

                    // Comparing with true treats a null flag as unencrypted. The lock tag is set
                    // in both branches so a recycled cell never keeps the previous photo's state.
                    if(c.encrypt == true){
                        GlideApp.with(this@PhotoActivity)
                                .load(ImageUtils.getImageUrl(c.url))
                                .placeholder(R.drawable.bg_photo_empty)
                                .apply(RequestOptions().transform(BlurTransformation(25, 3)))
                                .into(viewHolder.imgPhoto)
                        viewHolder.imgLockTag.visibility = View.VISIBLE

                    }else{
                        GlideApp.with(this@PhotoActivity)
                                .load(ImageUtils.getImageUrl(c.url))
                                .placeholder(R.drawable.bg_photo_empty)
                                .into(viewHolder.imgPhoto)
                        viewHolder.imgLockTag.visibility = View.GONE
                    }
                    viewHolder.imgDelete.setOnClickListener {
                        onDeleteClick(position, c)
                    }
                    convertView!!.setOnClickListener {
                        onPhotoClick(position, c)
                    }

                }
            }

            return convertView!!
        }

        inner class ViewHolder(convertView: View) {
            val imgPhoto: ImageView = convertView.findViewById(R.id.img_photo)
            val imgAddPhoto: ImageView = convertView.findViewById(R.id.img_add_photo)

            val imgDelete: ImageView = convertView.findViewById(R.id.img_delete)
            val imgLockTag: ImageView = convertView.findViewById(R.id.image_lock_tag)

        }
    }

    /**
     * 权限申请返回结果
     */
    private val activityResultLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // The granted map is ignored; permissionVerify checks the live permission state again and
        // either opens the source picker or shows the settings prompt.
        permissionVerify()
    }


    /*
     * 动态权限，用户拒绝过后提示
     */
    private fun onPermissions() {
        // The first callback closes the whole screen; the second opens this app's system details
        // page so the user can grant the permissions there.
        val dialog = PPPermissionDialog(this@PhotoActivity, "我们需要相机和存储权限才能进行选择图片的功能", {

            this@PhotoActivity.finish()
        }, {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", BaseApplication.appContext.packageName, null)
            intent.data = uri
            startActivity(intent)
        })
        dialog.show()
    }


    /**
     * Single-file path used after a camera capture. The progress dialog is opened only if none is
     * showing; success chains into reportToServer in non-batch mode, which dismisses the dialog
     * and refreshes, while failure only dismisses it.
     */
    private fun doUpload(imagePath: String) {
        if (!PromptUtils.isProgressDialogShowing()) {
            PromptUtils.showProgressDialog(this@PhotoActivity, R.string.posting_data, false)
        }
        PPImageUploader.getInstance().uploadImage(0, imagePath, "img", "photo", object : UploadCallback {
            override fun onUploadSuccess(position: Int, url: String?, suffix: String?) {
                reportToServer(url, suffix)
            }

            override fun onUploadFailure(errorMsg: String?) {
                PromptUtils.dismissProgressDialog()
            }

        })

    }

    /**
     * Owner of the album being shown; -1 means the intent carried no id, and initViews then closes
     * the screen.
     */
    var userId: Long? = -1L

    /**
     * The one placeholder instance used as the add tile: appended when entering edit mode or after
     * a refresh while editing, and removed on save.
     */
    val photo = Photo()

    private fun refreshData() {

        // The successful result replaces albumList wholesale, which is why the placeholder is
        // appended again below when editing.
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java).getPhotoPage(userId, 0, 1, 500)
                .setClass(PhotoResult::class.java)
                .enqueue(object : RequestCallback<PhotoResult> {
                    override fun onRequestSuccess(result: PhotoResult) {
                        // A missing data or items value leaves albumList null, and the adapter
                        // then reports zero cells.
                        albumList = result.data?.items
                        // The empty-state check runs before the placeholder is appended, so the
                        // add tile alone still counts as an empty album.
                        if(albumList==null || albumList!!.isEmpty()){
                            findViewById<TextView>(R.id.tev_no_video)?.visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.img_no_video)?.visibility = View.VISIBLE
                        }else{
                            findViewById<TextView>(R.id.tev_no_video)?.visibility = View.GONE
                            findViewById<ImageView>(R.id.img_no_video)?.visibility = View.GONE
                        }

                        if (isInEditMode) {
                            albumList?.add(photo)
                        }
                        mPicAdapter.notifyDataSetChanged()
                    }

                    // On failure the current list and grid stay as they were.
                    override fun onRequestFailure(result: PhotoResult) {
                    }
                })
    }

    /**
     * The photo is removed locally only after the server confirms the delete; position is not used
     * here.
     */
    private fun onDeleteClick(position: Int, b: Photo) {

        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .deletePhoto(b.id)
                .setClass(BaseResult::class.java)
                .enqueue(object : RequestCallback<BaseResult> {
                    override fun onRequestSuccess(result: BaseResult) {
                        // Removal is by element rather than by index, so a list that changed while
                        // the request ran does not lose the wrong item.
                        albumList?.remove(b)
                        mPicAdapter.notifyDataSetChanged()
                        PromptUtils.showToast("删除成功")
                    }

                    override fun onRequestFailure(result: BaseResult) {
                        PromptUtils.showToast("删除失败")
                    }
                })
    }

    var mPayLiveDialog: PPUnifyPayDialog? = null

    /**
     * Skips creating a second dialog while one is already visible; otherwise a new instance
     * replaces the field.
     */
    private fun showPayLiveDialog() {
        if (mPayLiveDialog != null && mPayLiveDialog!!.isShowing) {
            return
        }
        mPayLiveDialog = PPUnifyPayDialog(this@PhotoActivity)
        mPayLiveDialog?.show()
    }

    var isInEditMode: Boolean = false

    override fun initViews() {
        ImmersionBar.with(this)
                .statusBarColor(com.xiaoneng.xnchatui.R.color.white)
                .navigationBarColor(com.xiaoneng.xnchatui.R.color.white)
                .init()
        val intent = intent
        // A missing extra, or a null intent, yields something other than a real id; the -1 case
        // finishes before any view is wired.
        userId = intent?.getLongExtra("EXTRA_USER_ID", -1L)
        if (userId == -1L) {
            finish()
            return
        }
        // The edit button is made visible here only when the album belongs to the signed-in user.
        if (userId == UserUtils.getUserId()) {
            findViewById<TextView>(R.id.tev_edit)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tev_title)?.text = "我的相册"
        }

        // Entering edit mode hides the empty-state views because the add tile will now fill the
        // grid, appends that tile last, and scrolls to it.
        findViewById<TextView>(R.id.tev_edit)?.setOnClickListener {
            findViewById<TextView>(R.id.tev_no_video)?.visibility = View.GONE
            findViewById<ImageView>(R.id.img_no_video)?.visibility = View.GONE

            isInEditMode = true
            findViewById<TextView>(R.id.tev_save)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tev_edit)?.visibility = View.GONE

            albumList?.add(photo)
            mPicAdapter.notifyDataSetChanged()
            findViewById<GridView>(R.id.album_grid_view)?.smoothScrollToPosition(albumList?.size ?: 0)
        }
        // Saving sends no request, since each delete was already sent on its own; it only leaves
        // edit mode, drops the add tile and brings the empty state back if no photos remain.
        findViewById<TextView>(R.id.tev_save)?.setOnClickListener {
            isInEditMode = false
            findViewById<TextView>(R.id.tev_save)?.visibility = View.GONE
            findViewById<TextView>(R.id.tev_edit)?.visibility = View.VISIBLE
            albumList?.remove(photo)

            if(albumList==null || albumList!!.isEmpty()){
                findViewById<TextView>(R.id.tev_no_video)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_no_video)?.visibility = View.VISIBLE
            }

            mPicAdapter.notifyDataSetChanged()

        }
        findViewById<ImageView>(R.id.img_back_other)?.setOnClickListener {
            finish()
        }

        findViewById<GridView>(R.id.album_grid_view)?.adapter = mPicAdapter
        refreshData()
    }

    /**
     * An empty MediaStore row is inserted first and passed as EXTRA_OUTPUT, so the camera writes
     * the full image there. A failed insert or a missing camera app lands in the catch and shows a
     * toast.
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
            // 10002 is the same value as TAKE_PHOTO_REQUEST_CODE, which onActivityResult matches
            // on.
            startActivityForResult(intent, 10002)
        } catch (e: Exception) {
            e.printStackTrace()
            PromptUtils.showToast("无法打开相机")
        }

    }


    /**
     * Resolves the content Uri to a file path through the DATA column and hands that path to
     * doUpload.
     */
    private fun processPhoto(uri: Uri?) {
        if (uri == null) {
            return
        }
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor: Cursor = managedQuery(uri, projection, null, null, null)
        cursor.moveToFirst()
        val column_index: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        val imagePath: String = cursor.getString(column_index)

        doUpload(imagePath)
    }

    /**
     * Paths returned by the image picker, read only after the user confirms the upload.
     */
    private var mResults: ArrayList<String>? = null

    /**
     * 上一次任务的状态
     */
    private fun checkTaskState() {
        // Runs after every batch callback but acts only once taskCount reaches zero. It refreshes
        // only when at least one photo was added, then resets both counters to -1.
        if (taskCount == 0) {
            PromptUtils.dismissProgressDialog()
            PromptUtils.showToast("上传成功" + successCount + "张")
            if (successCount > 0) {
                refreshData()
            }
            taskCount = -1
            successCount = -1
        }
    }

    /**
     * All uploads start at once. The counters are set before the loop, so callbacks that arrive in
     * any order are still all counted.
     */
    private fun uploadList(paths: ArrayList<String>?) {
        if (paths == null || paths.isEmpty()) {
            return
        }
        if (!PromptUtils.isProgressDialogShowing()) {
            PromptUtils.showProgressDialog(this@PhotoActivity, R.string.posting_data, false)
        }
        taskCount = paths.size
        successCount = 0
        for (path in paths) {
            PPImageUploader.getInstance()
                    .uploadImage(0, path, "img", "photo", object : UploadCallback {
                        override fun onUploadSuccess(position: Int, url: String?, suffix: String?) {

                            // Batch mode routes the report result into the counters instead of
                            // dismissing the dialog per file.
                            reportToServer(url, suffix, true)
                        }

                        override fun onUploadFailure(errorMsg: String?) {
                            // 视作失败
                            taskCount--
                            checkTaskState()

                        }
                    })
        }

    }

    /**
     * Lets a camera result that arrives after the activity was recreated still find the row it was
     * written to.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("image_capture_uri", mImageCaptureUri)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mImageCaptureUri = savedInstanceState.getParcelable("image_capture_uri")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results return here, before the super call at the end. A cancelled
        // camera leaves the empty MediaStore row inserted for it, so that row is removed.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
                mImageCaptureUri?.let { contentResolver.delete(it, null, null) }
                mImageCaptureUri = null
            }
            return
        }
        // Both sources go through a confirmation dialog; nothing is uploaded unless its positive
        // button is pressed.
        when (requestCode) {
            REQUEST_CODE_SELECT_PHOTO -> {
                val standardPromptDialog: StandardPromptDialog = StandardPromptDialog(this@PhotoActivity, object : StandardPromptDialog.OnPositiveButtonClickListener {
                    override fun onClick() {
                        // The picker's extras are read inside the click, so mResults is set only
                        // when the upload is confirmed.
                        mResults = data?.getStringArrayListExtra("selector_results")
                        if (mResults != null && !mResults!!.isEmpty()) {
                            uploadList(mResults)
                            return
                        }
                    }
                })
                standardPromptDialog.setBuyingPromptText("确定要上传这些照片吗？")
                standardPromptDialog.setSureButtonText("上传")
                standardPromptDialog.show()

            }
            TAKE_PHOTO_REQUEST_CODE -> {
                val standardPromptDialog: StandardPromptDialog = StandardPromptDialog(this@PhotoActivity, object : StandardPromptDialog.OnPositiveButtonClickListener {
                    override fun onClick() {
                        // Uses the saved Uri, not data, because the camera wrote to the
                        // EXTRA_OUTPUT location chosen in takePhoto.
                        processPhoto(mImageCaptureUri)
                    }
                })
                standardPromptDialog.setBuyingPromptText("确定要上传该照片吗？")
                standardPromptDialog.setSureButtonText("上传")
                standardPromptDialog.show()

            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_photo
    }

    /**
     * Backs the adapter and is also handed by reference to PPConstant.starPhotoList for the
     * gallery; it may hold the add-tile placeholder while editing.
     */
    var albumList: ArrayList<Photo>? = ArrayList<Photo>()

    fun showOptionDialog() {
        // Position 0 launches the camera; any other row opens the picker with up to 9 images and
        // no camera tile.
        val dialog: TextListDialog<Any> = TextListDialog(this, object : OnValueSelectListener<Any> {
            override fun onValueSelected(dialog: Dialog?, popupWindow: PopupWindow?, position: Int, show: String?, message: String?, value: Long, anyThing: Any?) {
                if (position == 0) {
                    takePhoto()
                } else {
                    val intent = Intent(this@PhotoActivity, ImageSelectorActivity::class.java)
                    // 允许选择图片的最大数
                    intent.putExtra("selector_max_image_number", 9)
                    // 相机ico是否显示在第一个item
                    intent.putExtra("selector_show_camera", false)
                    // 图片允许的最小尺寸
                    intent.putExtra("selector_min_image_size", 50 * 1000)
                    // 图片初始状态的选择集合。
                    intent.putStringArrayListExtra("selector_initial_selected_list", null)
                    startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO)
                }
            }
        })
        dialog.setTitleRes(R.string.choose_pic)
        val data: TextData<Any> = dialog.listControler
        data.setTextColor4(resources.getColor(com.xiaoneng.xnchatui.R.color.standard_txt_gray))
        // Row order comes from this array resource and must keep the camera at index 0 to match
        // the check above.
        dialog.listControler.setTexts(resources.getStringArray(R.array.array_crop_portrait_source))
        dialog.show()
    }


    private val REQUEST_CODE_SELECT_PHOTO = 10001
    private val TAKE_PHOTO_REQUEST_CODE = 10002


    /**
     * Reached after every permission request, whatever the user answered.
     */
    fun permissionVerify() {
        if (hasAllPermissions(this, PIC_PERMISSIONS)) {
            showOptionDialog()
        } else {
            // 权限被拒绝

            onPermissions()
        }
    }

    private fun onPhotoClick(position: Int, data: Photo) {
        // While editing, the last cell is the add tile. Example: three photos plus the tile give
        // size 4, so position 3 starts photo selection, and every other tap in edit mode is
        // ignored.
        if (isInEditMode && position == albumList?.size?.minus(1) ) {
            selectPhoto()

            return
        }
        if(isInEditMode){
            return
        }
        if(data.encrypt == true){
            showPayPrivateDialog(data)
        }else{
            val intent = Intent(this@PhotoActivity, PPGalleryActivity::class.java)
            intent.putExtra("page_index", position)
            // The gallery reads the list from this static field and opens at the tapped position.
            PPConstant.starPhotoList = albumList
            startActivity(intent)
        }
    }

    private fun selectPhoto(){
        activityResultLauncher.launch(PIC_PERMISSIONS)
    }

    /**
     * On success, every entry with the same id is marked unencrypted; the grid is redrawn and an
     * event is posted only if a match was found. An error code of 100007 opens the pay dialog
     * instead.
     */
    private fun showPayPrivateDialog(photo: Photo) {
        PrivatePayTipDialog(this@PhotoActivity,photo).withSuccessListener {
            albumList?.let {
                var find  = -1
                for(i in it.indices){
                    val data = it[i]
                    if (Objects.equals(data.id, photo.id)) {
                        data.encrypt = false
                        find = i
                    }
                }
                if( find >= 0){
                    mPicAdapter.notifyDataSetChanged()
                    LiveEventBus.get("photo_private_refresh", String::class.java).post("1")
                }

            }
        }.withErrorListener {
            if (it == 100007) {
                showPayLiveDialog()
            }
        }.show()
    }

    /**
     * 上报服务器
     */
    fun reportToServer(url: String?, suffix: String?, isPlural: Boolean? = false) {
        // Registers an uploaded file's URL and suffix with the server. When isPlural is true the
        // outcome only moves the batch counters; otherwise it closes the progress dialog and
        // either refreshes or shows an error.
        val uploadRequest = PPUploadRequest()
        uploadRequest.format = suffix
        uploadRequest.type = 0

        uploadRequest.url = url
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .addPhoto(uploadRequest)
                .setClass(BaseResult::class.java)
                .enqueue(object : RequestCallback<BaseResult> {
                    override fun onRequestSuccess(result: BaseResult) {
                        if (isPlural == true) {
                            successCount++
                            taskCount--
                            checkTaskState()
                        } else {
                            PromptUtils.dismissProgressDialog()
                            refreshData()
                        }
                    }

                    override fun onRequestFailure(result: BaseResult) {
                        if (isPlural == true) {
                            taskCount--
                            checkTaskState()
                        } else {
                            PromptUtils.dismissProgressDialog()
                            // Falls back to a generic failure text when the server sends no
                            // message.
                            PromptUtils.showToast(if (result.serverMsg == null) "上传失败" else result.serverMsg)
                        }
                    }
                })
    }
}
