/*
 * Lets the user report another user: the target's id and nickname arrive as intent extras, the
 * view model supplies the avatar, and the user picks one of six categories, attaches photos
 * through a permission-gated gallery picker and types up to 100 characters. Submitting checks the
 * id, the category and the photos before handing everything to UserReportViewModel. Its
 * reportResult LiveData first raises a progress dialog, then on a nonzero code shows the message
 * and closes the page. Category rows, checkmark images and category strings are parallel arrays
 * matched by index, so their order must stay aligned.
 */
package com.elvedor.android.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.welnotix.android.Application
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.activity.base.ActionBarActivity
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.elvedor.android.adapter.PPUserReportPhotoAdapter
import com.elvedor.android.dialog.PPPermissionDialog
import com.elvedor.android.helper.hasAllPermissions
import com.elvedor.android.model.UserReportViewModel
import com.elvedor.android.utils.GlideEngine
import com.zallevan.android.R
import kotlinx.android.synthetic.main.layout_user_report_pp.*

class UserReportActivity : ActionBarActivity(), View.OnClickListener {
    // Read lazily from the launching intent; a missing extra becomes an empty string, which
    // checkReport rejects before submitting.
    private val starId by lazy {
        intent.getStringExtra(INTENT_STAR_ID) ?: ""
    }

    private val nickName by lazy {
        intent.getStringExtra(INTENT_STAR_NAME) ?: ""
    }

    private val viewModel: UserReportViewModel by viewModels()

    // Entry i here, in reportTypeSelectViewIds and in reportTypeStrings describes the same
    // category; onClick relies on all three having the same length and order.
    private val reportTypeClickViewIds = arrayOf(R.id.ll_report_one, R.id.ll_report_two,
            R.id.ll_report_three, R.id.ll_report_four, R.id.ll_report_five, R.id.ll_report_six)

    private val reportTypeSelectViewIds = arrayOf(R.id.image_report_one, R.id.image_report_two,
            R.id.image_report_three, R.id.image_report_four, R.id.image_report_five, R.id.image_report_six)

    private val reportTypeStrings = arrayOf("涉政涉恐", "涉嫌欺诈", "色情低俗",
            "垃圾广告", "侵犯隐私权利", "青少年不良")

    // Null until a category row is tapped; it holds the category text that is submitted, not an
    // index.
    private var selectReportType: String? = null

    private val picPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    // Registered as a property initializer so the launcher exists before the activity starts, as
    // the Activity Result API requires; the callback ignores the result map and rechecks
    // permissions in permissionVerify.
    private var activityResultLauncher: ActivityResultLauncher<Array<String>> =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
                permissionVerify()
            }

    private val photoAdapter = PPUserReportPhotoAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_user_report_pp)

        actionBarController.setTitleTextValue(getString(R.string.accuse_star_title, nickName))

        LogUtils.debug(TAG, "onCreate: starId->$starId, nickName->$nickName")

        initView()

        // Requested before the observers are attached; LiveData hands its latest value to an
        // observer when it registers, so a value set in between still reaches initObserver.
        viewModel.loadUserInfo(starId)

        initObserver()
    }

    override fun onDestroy() {
        // Detaches the watcher that initView attached.
        edit_content.removeTextChangedListener(editTextWatcher)

        super.onDestroy()
    }

    private fun initObserver() {
        viewModel.userInfo.observe(this, Observer {
            Log.i(TAG, "user avatar->${it.pic}")
            ImageUtils.loadUrlWithMaxSize(image_target_user_avatar, it.pic, R.drawable.shenhao_default_avatar)
        })

        // it.first is a status code and it.second a message: zero shows the progress dialog, while
        // any other value dismisses it, toasts the message and closes the page.
        viewModel.reportResult.observe(this, Observer {
            if (it.first != 0) {
                PromptUtils.dismissProgressDialog()
                PromptUtils.showToast(it.second)
                finish()
            } else {
                PromptUtils.showProgressDialog(this, R.string.report_submiting, false, false)
            }
        })
    }

    private fun initView() {
        text_target_user_no.text = String.format("西瓜号：%s", starId)

        text_target_user_name.text = nickName

        for (id in reportTypeClickViewIds) {
            findViewById<View>(id).setOnClickListener(this)
        }

        // Routes taps on each item's delete icon to the child click listener below instead of the
        // item listener.
        photoAdapter.addChildClickViewIds(R.id.img_delete)

        // "-1" marks the add-photo item
        photoAdapter.setOnItemClickListener { adapter, view, position ->
            val url = adapter.getItem(position)
            if (url is String && url == "-1") {
                activityResultLauncher.launch(picPermissions)
            }
        }

        photoAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.img_delete) {
                photoAdapter.removeAt(position)
                // With four columns, a count that is a multiple of four means a whole row has just
                // emptied, e.g. going from 5 to 4 items drops the second row, so the grid is laid
                // out again; setHasFixedSize(true) below stops adapter changes from resizing it on
                // their own.
                if (photoAdapter.itemCount % 4 == 0) {
                    recycler_report_photo?.requestLayout()
                }
            }
        }

        recycler_report_photo.layoutManager = GridLayoutManager(this, 4)
        recycler_report_photo.setHasFixedSize(true)
        recycler_report_photo.adapter = photoAdapter


        edit_content.addTextChangedListener(editTextWatcher)

        text_determine.setOnClickListener {
            checkReport()
        }
    }

    // Runs after every permission request, granted or refused: with camera and storage both
    // granted it opens the gallery, otherwise it shows a dialog given two actions, one closing the
    // page and one opening this app's system settings screen.
    private fun permissionVerify() {
        if (hasAllPermissions(this, picPermissions)) {
            selectPhotoFromGally()
        } else {
            PPPermissionDialog(this, "我们需要相机和存储权限才能进行选择图片或视频的功能",
                    {
                        finish()
                    }, {
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                intent.data = Uri.fromParts("package", BaseApplication.appContext.packageName, null)
                startActivity(intent)
            })
                    .apply {
                        show()
                    }
        }
    }

    // Opens the picker for images only, up to nine per pick, compressed and without camera or
    // cropping; the results are appended to the adapter.
    private fun selectPhotoFromGally() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.getInstance())
                .theme(com.luck.picture.lib.R.style.picture_WeChat_style)// 主题样式设置
                .isWeChatStyle(true)// 是否开启微信图片选择风格
                .isUseCustomCamera(false)// 是否使用自定义相机
                .isPageStrategy(true)// 是否开启分页策略
                .setRecyclerAnimationMode(1)// RecyclerView 动画效果
                .maxSelectNum(9)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .isReturnEmpty(true)// 未选择数据时点击按钮是否可以返回
                .isAndroidQTransform(true)// 是否需要处理Android Q 拷贝至应用沙盒的操作
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 不限定屏幕方向
                .isOriginalImageControl(false)// 是否显示原图控制按钮
                .selectionMode(2)// 多选 or 单选
                .isSingleDirectReturn(true)// 单选模式下是否直接返回
                .isPreviewImage(true)// 是否可预览图片
                .isCamera(false)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击缩放效果
                .isEnableCrop(false)// 是否裁剪
                .isCompress(true)// 是否压缩
                .hideBottomControls(false)// 是否隐藏uCrop工具栏
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .showCropFrame(false)// 是否显示裁剪矩形边框
                .showCropGrid(false)// 是否显示裁剪矩形网格
                .minimumCompressSize(100)// 最小压缩大小
                .isOpenClickSound(false)// 是否开启点击声音
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        // isReturnEmpty(true) lets the picker come back with nothing chosen, so a
                        // null or empty list adds nothing.
                        if (result.isNullOrEmpty()) {
                            return
                        }
                        // Only each item's realPath is kept, appended after the photos already in
                        // the grid.
                        photoAdapter.addData(result.map {
                            it.realPath
                        }.toList())
                    }

                    override fun onCancel() {

                    }

                })

    }

    // The checks run in order and stop at the first failure with a toast: missing target id, no
    // category, then no photos; the text is optional and may be empty after trimming.
    private fun checkReport() {
        if (TextUtils.isEmpty(starId)) {
            PromptUtils.showToast("获取举报用户信息失败，请关闭页面重试")
            return
        }

        if (selectReportType.isNullOrEmpty()) {
            PromptUtils.showToast("请选择举报类型")
            return
        }

        if (photoAdapter.getSelectedPhotos().isEmpty()) {
            PromptUtils.showToast("请上传举报凭证")
            return
        }
        val content = edit_content.text.toString()
                .trim()

        // the view model uploads the photos and sends the report; its result shows the toast and closes the page
        viewModel.submitReport(starId.toLong(), selectReportType!!, photoAdapter.getSelectedPhotos(), content)
    }

    // Caps the description at 100 characters by cutting newly inserted text in onTextChanged, and
    // refreshes the counter in afterTextChanged.
    private val editTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val maxLen = 100

            // 如果输入超过最大长度则截取，否则什么也不做。
            if (s.length > maxLen) {
                // Example: 98 chars plus 5 typed at position 98 gives 103, so trimLen is 3 and the
                // last 3 inserted are cut, back to 100. The setText call re-enters here with start 0 and
                // count below before, so trimLen is 0 and it does not loop.
                val selectLen = if (start == 0 && count > before) {
                    // When the change starts at position 0, only the net growth counts as inserted
                    // text.
                    count - before
                } else {
                    0
                }
                // Cuts no more than the overflow and no more than was just inserted: count for
                // edits after position 0, the net growth for edits at 0.
                val trimLen = minOf(s.length - maxLen, if (start > 0) {
                    count
                } else {
                    selectLen
                })

                // 要截掉的字符串长度大于0情况下才去截字符串
                if (trimLen > 0 && s.length > trimLen) {
                    // Drops the tail of the inserted run and keeps the text around it, e.g.
                    // pasting 10 characters at position 50 into 95 gives 105, trimLen 5, insertEnd
                    // 60 and trimStartPos 55, so characters 55 to 59 go and the cursor lands at
                    // 55.
                    val insertEnd = start + count
                    val trimStartPos = insertEnd - trimLen
                    edit_content.setText(TextUtils.concat(s.subSequence(0, trimStartPos), s.subSequence(insertEnd, s.length)))
                    edit_content.setSelection(trimStartPos)
                }
            }
        }

        override fun afterTextChanged(s: Editable) {
            val maxLen = 100
            if (s.length > maxLen) {
                // Any length over the cap is shown as 100/100.
                text_content_num.text = "$maxLen/$maxLen"
            } else {
                text_content_num.text = String.format("%d/$maxLen", s.length)
            }
        }
    }


    // Serves only the six category rows wired in initView: the tapped row's image gets the checked
    // icon and its string becomes the selection, while every other row is reset, so one row is
    // checked after each tap.
    override fun onClick(view: View) {
        reportTypeClickViewIds.forEachIndexed { i, viewId ->
            val imageView = findViewById<View>(reportTypeSelectViewIds[i]) as ImageView
            if (view.id == viewId) {
                imageView.setImageResource(R.drawable.check_box_pp_sel_check)
                selectReportType = reportTypeStrings[i]
            } else {
                imageView.setImageResource(R.drawable.grey_uncheck_circle_icon)
            }
        }
    }

    companion object {
        private const val TAG = "UserReportActivity"

        private const val INTENT_STAR_ID = "star_id"
        private const val INTENT_STAR_NAME = "star_nick_name"

        /**
         * A null id or name is stored as a null extra, which the lazy fields turn into an empty
         * string; with a null context nothing is started.
         */
        @JvmStatic
        fun start(context: Context?, starId: String?, nickName: String?) {
            val intent = Intent(context, UserReportActivity::class.java)
            intent.putExtra(INTENT_STAR_ID, starId)
            intent.putExtra(INTENT_STAR_NAME, nickName)

            context?.startActivity(intent)

        }
    }
}
