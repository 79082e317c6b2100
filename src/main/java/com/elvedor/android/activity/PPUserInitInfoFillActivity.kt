/*
 * Gathers a nickname, avatar, birthday, location, profession and personality into one
 * PersonInfoData draft, which the view model then submits. Each click handler opens a picker or
 * dialog that fills one field of editPersonInfo and shows the value in a TextView. checkSubmit
 * copies in the trimmed nickname and passes the draft to viewModel.updateUserInfo. The view
 * model's LiveData drive the screen back: newUserActivity shows the red packet tip and decides
 * whether skipping or an incomplete submit first asks through the give-up dialog, personInfo3
 * prefills the nickname, and updateResult shows progress or leaves for the main screen. The avatar
 * goes through a storage permission request before the gallery opens.
 */
package com.elvedor.android.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.bigkoo.pickerview.TimePickerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.makeramen.roundedimageview.RoundedImageView
import com.welnotix.android.Application
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.activity.MainActivity
import com.welnotix.android.cloudapi.data.PersonInfoData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.util.DateUtils
import com.welnotix.android.widget.dialog.AddressSelectDialog
import com.elvedor.android.base.LocalActivity
import com.elvedor.android.dialog.PPPermissionDialog
import com.elvedor.android.dialog.PPTipDialog
import com.elvedor.android.dialog.PPUserDataUpdateDialog
import com.elvedor.android.helper.hasAllPermissions
import com.elvedor.android.model.PPUserInitInfoFillViewModel
import com.elvedor.android.utils.GlideEngine
import com.zallevan.android.R
import java.util.Calendar
import java.util.Date

/**
 * 首次登录，编辑头像昵称等初级信息
 */
class PPUserInitInfoFillActivity : LocalActivity() {
    companion object {
        private const val TAG = "UserInitInfoActivity"
        @JvmStatic
        fun start(context: Context) {
            // start only forwards to launch, so both open the screen with a plain intent that
            // carries no extras.
            launch(context)
        }

        @JvmStatic
        fun launch(context: Context) {
            context.startActivity(Intent(context, PPUserInitInfoFillActivity::class.java))
        }
    }

    private val viewModel by viewModels<PPUserInitInfoFillViewModel>()
    /**
     * Kept so a new give-up dialog can replace the old one and onDestroy can dismiss it.
     */
    private var giveUpTipsDialog : PPTipDialog? = null
    /**
     * The single draft that every picker writes into and that checkSubmit submits; each field
     * stays unset until the user picks it.
     */
    private val editPersonInfo = PersonInfoData()
    private val picPermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * The callback ignores the grant results and always calls selectAvatar, which checks the
     * permission again itself, so a denial leads to the explanation dialog instead of the gallery.
     */
    private val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            selectAvatar()
        }



    override fun getLayoutId(): Int {
        return R.layout.activity_pp_user_init_info_fill
    }

    override fun initViews() {
        // Back only finishes; unlike skip, it neither submits nor opens the main screen.
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.text_skip).setOnClickListener {
            clickSkip()
        }
        findViewById<FrameLayout>(R.id.fl_avatar_select).setOnClickListener {
            activityResultLauncher.launch(picPermissions)
        }
        findViewById<TextView>(R.id.text_age).setOnClickListener {
            // The keyboard from the nickname field is hidden before each picker opens, here and in
            // the three handlers below.
            InputMethodUtils.hideSoftInputForActivity(this)
            clickAgeSelect()
        }
        findViewById<TextView>(R.id.text_location).setOnClickListener{
            InputMethodUtils.hideSoftInputForActivity(this)
            showModifyLocationDialog()

        }
        findViewById<TextView>(R.id.text_profession).setOnClickListener{
            InputMethodUtils.hideSoftInputForActivity(this)
            // The type key "vocation" comes back through onSelect and must match a branch in
            // updateSelectType, as "character" must below.
            showCommonInfoDialog("请选择您的职业","vocation",editPersonInfo.vocation)
        }
        findViewById<TextView>(R.id.text_character).setOnClickListener{
            InputMethodUtils.hideSoftInputForActivity(this)
            showCommonInfoDialog("请选择您的性格","character",editPersonInfo.character)
        }
        findViewById<TextView>(R.id.text_submit).setOnClickListener {
            checkSubmit()
        }
        // Only the displayed image is set here; editPersonInfo.pic stays empty until a gallery
        // pick, so this default avatar does not count in checkFillComplete.
        ImageUtils.loadUrlWithMaxSize(
            findViewById<RoundedImageView>(R.id.image_avatar),
            Cache.getDefaultAvatar(),
            R.drawable.icon_room_avatar
        )
        initObserver()
    }

    private fun initObserver() {
        viewModel.newUserActivity.observe(this, Observer {
            // The same value also decides in clickSkip and checkSubmit whether the give-up dialog
            // appears.
            findViewById<TextView>(R.id.text_red_packet_tips).visibility = if(it) View.VISIBLE else View.GONE
        })
        viewModel.personInfo3.observe(this, Observer {
            // Only the nickname is prefilled, and it reaches editPersonInfo only when checkSubmit
            // reads the field.
            it.nickname?.run {
                findViewById<EditText>(R.id.edit_nick_name).setText(this)
            }

        })
        viewModel.updateResult.observe(this, Observer {
            // A first value of 0 shows a progress dialog that cannot be cancelled; any other value
            // closes it, toasts the second value and goes to the main screen.
            if (it.first != 0) {
                PromptUtils.dismissProgressDialog()
                PromptUtils.showToast(it.second)
                toMain()
            } else {
                PromptUtils.showProgressDialog(this, R.string.report_submiting, false, false)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissed so the dialog is not left attached to a destroyed activity.
        giveUpTipsDialog?.dismiss()
        giveUpTipsDialog = null
    }

    private fun clickSkip(){

        // The value is null until the view model sets it, and only an explicit true shows the
        // dialog.
        if (viewModel.newUserActivity.value == true) {
            // With toMain as the cancel action, choosing to give up the red packet leaves without
            // submitting anything.
            showGiveUpTipsDialog(::toMain)
        } else {
            toMain()
        }
    }


    private fun selectAvatar() {

        if (hasAllPermissions(this, picPermissions)) {
            selectPhotoFromGally()
        } else {
            // Cancel finishes the whole activity, not only the dialog; the other action opens this
            // app's system settings page, after which the avatar must be tapped again.
            PPPermissionDialog(this, "我们需要存储权限才能进行选择图片的功能", cancelListener = {
                finish()
            }, launchResult =  {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", BaseApplication.appContext.packageName, null)
                intent.data = uri
                startActivity(intent)
            }).show()
        }
    }


    /**
     * 从相册选择图片
     */
    private fun selectPhotoFromGally() {
        // Min and max counts of one limit the pick to a single image; compression skips files
        // under 100 KB, as the note below says.
        PictureSelector.create(this@PPUserInitInfoFillActivity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.getInstance())// 外部传入图片加载引擎，必传项
            .theme(com.luck.picture.lib.R.style.picture_WeChat_style)// 主题样式
            .isWeChatStyle(true) //微信风格
            .isUseCustomCamera(false) // 是否使用自定义相机样式
            .isPageStrategy(true) // 是否开启分页
            .setRecyclerAnimationMode(1)
            .maxSelectNum(1) // 最大图片选择数量
            .minSelectNum(1) // 最小选择数量
            .imageSpanCount(4) // 每行显示个数
            .isReturnEmpty(true) // 未选择数据时是否点击按钮返回
            .isAndroidQTransform(true) // 是否需要处理Android Q 拷贝至应用沙盒的操作
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // Activity方向，不设置默认使用系统
            .isOriginalImageControl(false)
            .selectionMode(PictureConfig.MULTIPLE) // 多选模式
            .isSingleDirectReturn(true) //单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
            .isPreviewImage(true) // 是否预览图片
            .isCamera(false) // 是否显示拍照按钮
            .isZoomAnim(true) // 图片列表点击 缩放效果
            .isEnableCrop(false)
            .isCompress(true) // 是否压缩
            .hideBottomControls(false) // 是否隐藏uCrop工具栏
            .isGif(false) // 是否显示gif
            .freeStyleCropEnabled(false) // 裁剪框是否可拖拽
            .showCropFrame(false) // 是否显示裁剪矩形边框
            .showCropGrid(false) // 是否显示裁剪矩形网格
            .minimumCompressSize(100) // 小于100kb的图片不压缩
            .isOpenClickSound(false) // 是否开启点击声音
            .forResult(object :
                OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    // isReturnEmpty lets the picker return with nothing chosen; an empty or null
                    // list leaves both the shown avatar and pic unchanged.
                    if (result.isNullOrEmpty()){
                        return
                    }
                    // Only the first item is used, and its local realPath itself is stored as pic
                    // and submitted.
                    val realPath = result[0].realPath
                    ImageUtils.loadUrlWithMaxSize(
                        findViewById<RoundedImageView>(R.id.image_avatar),
                        realPath,
                        R.drawable.icon_room_avatar
                    )
                    editPersonInfo.pic = realPath
                }

                // Cancelling keeps whatever avatar was chosen before.
                override fun onCancel() {
                }
            })
    }


    /**
     *  点击提交信息
     *
     */
    private fun checkSubmit(){
        val editText = findViewById<EditText>(R.id.edit_nick_name)
        // The field is trimmed, and a blank entry leaves any earlier nickname in place instead of
        // clearing it.
        val nickName = editText.text.toString().trim()
        if (!TextUtils.isEmpty(nickName)){
            editPersonInfo.nickname = nickName
        }
        Log.d(TAG,"submit:$editPersonInfo")
        // With the red packet offer on and any of the six fields missing, the dialog asks first:
        // giving up submits the draft as is, while 完善资料 only closes the dialog so editing can go
        // on. In every other case the draft is submitted straight away, complete or not.
        if (viewModel.newUserActivity.value == true && !checkFillComplete() ) {
            showGiveUpTipsDialog{
                // 放弃红包，直接提交资料
                viewModel.updateUserInfo(editPersonInfo )
            }
        } else {
            viewModel.updateUserInfo(editPersonInfo )

        }

    }
    /**
     * 检查初级数据是否完善
     */
    private fun checkFillComplete(): Boolean {
        // The six fields are checked in turn, and the first empty one returns false;
        // TextUtils.isEmpty treats null and "" as missing, but a whitespace-only value counts as
        // filled.
        if (TextUtils.isEmpty(editPersonInfo.nickname)){
            return false
        }
        if (TextUtils.isEmpty(editPersonInfo.pic)){
            return false
        }
        if (TextUtils.isEmpty(editPersonInfo.birthday)){
            return false
        }
        if (TextUtils.isEmpty(editPersonInfo.location)){
            return false
        }

        if (TextUtils.isEmpty(editPersonInfo.vocation)){
            return false
        }
        if (TextUtils.isEmpty(editPersonInfo.character)){
            return false
        }
        return true
    }

    /**
     * 显示年龄选择器
     */
    private fun clickAgeSelect() {
        // The selectable range runs from 1 January 1940 to the current moment, which is taken as
        // endDate.
        val startDate = Calendar.getInstance()
        startDate.set(1940,0,1)
        val endDate = Calendar.getInstance()
        // With no birthday yet, the wheel opens 24 years before today; once one is set, it opens
        // on today instead of the stored birthday.
        val selectedDate = if(editPersonInfo.birthday.isNullOrEmpty()){
            Calendar.getInstance().apply {
                add(Calendar.YEAR,-24)
            }
        }else {
            Calendar.getInstance()

        }
        TimePickerView.Builder(this, object : TimePickerView.OnTimeSelectListener{
            override fun onTimeSelect(date: Date?, v: View?) {
                // The formatted string is both stored as birthday and shown in text_age; its exact
                // form is decided by DateUtils with "-" as the separator.
                val dateString = DateUtils.formatTimeWithSeparator(date!!.time, 0, "-");
                Log.i(TAG,"select birthday:$dateString")
                editPersonInfo.birthday = dateString
                findViewById<TextView>(R.id.text_age).text = dateString
            }
        } )
        .setType(booleanArrayOf(true, true, true, false, false, false)) //是否显示年月日时分秒
        .setContentSize(18)
        .setOutSideCancelable(true)
        .setBgColor(Color.WHITE)
        .setDate(selectedDate) // 默认选中时间
        .setRangDate(startDate, endDate) // 可选择范围，(开始时间, 结束时间)
        .isCenterLabel(false)
        .isDialog(false)
        .build()
        .show()


    }

    /**
     * 显示定位城市选择框
     */
    private fun showModifyLocationDialog() {
        // With no location set, the dialog starts on the placeholder 西瓜星球.
        val originCity = editPersonInfo.location ?:"西瓜星球"
        AddressSelectDialog(this, originCity, object :AddressSelectDialog.OnAddressSelectedListener{
            override fun onAddressSelectedEvent(
                province: String?,
                city: String?
            ) {
                // Choosing the placeholder stores it alone; any other choice stores province and
                // city joined by a dash, so province A and city B give "A-B".
                val location =
                    if (province == "西瓜星球") province else "$province-$city"
                editPersonInfo.location = location
                findViewById<TextView>(R.id.text_location).text = location

            }

        }).show()
    }

    /**
     * 显示常用信息选择框
     * categoryType:分类类型 vocation
     * selectValue 已选值
     */
    private fun showCommonInfoDialog(categoryName: String,categoryType:String,selectValue:String?) {
        // A fresh dialog is built on every tap, and the chosen type and value come back through
        // the listener.
        val dialog = PPUserDataUpdateDialog(this)
        dialog.setOnSelectListener(object : PPUserDataUpdateDialog.OnSelectListener {
            override fun onSelect(type: String?, select: String?) {
                updateSelectType(type,select)
            }
        })
        dialog.setTitle(categoryName)
        dialog.setSelectData(categoryType,selectValue)
        dialog.show()
    }
    private fun updateSelectType(type: String?,value:String?) {
        // A null value or a type other than the two handled ones changes nothing.
        if (value == null) {
            return
        }
        when(type){
            "vocation" -> {
                editPersonInfo.vocation = value
                findViewById<TextView>(R.id.text_profession).text = value
            }
            "character" -> {
                editPersonInfo.character = value
                findViewById<TextView>(R.id.text_character).text = value
            }
        }
    }
    private fun showGiveUpTipsDialog(block:()-> Unit) {
        // Any earlier dialog is closed first so at most one is showing.
        giveUpTipsDialog?.dismiss()
        giveUpTipsDialog = null
        val dialog = PPTipDialog.DialogStepBuilder.createSteps()
            .setContext(this)
            .setTitle("是否放弃领取交友红包")
            .setContent("完善资料可领取7元交友红包")
            .setCancelText("放弃红包")
            .setCancelListener {
                // The cancel button runs the caller's action: toMain from skip, or updateUserInfo
                // from submit.
                block()
            }
            .setConfirmText("完善资料")
            .setConfirmListener {
                // Confirm only closes the dialog so the user can finish the missing fields.
                giveUpTipsDialog?.dismiss()
                giveUpTipsDialog = null
            }
            .build()
        dialog.show()
        // Stored after show so onDestroy and the next call can dismiss it.
        giveUpTipsDialog = dialog
    }

    private fun toMain(){
        MainActivity.startMainActivity(this)
        // Finishing here takes this screen off the back stack, so Back from the main screen does
        // not return to it.
        finish()
    }



}
