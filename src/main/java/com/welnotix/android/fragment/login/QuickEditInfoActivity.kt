/*
 * Lets the user change their avatar and nickname on one screen. On create it fills the avatar and
 * nickname field from the cached user info, and a watcher keeps mNickname in step with the field.
 * Tapping the avatar asks for picture permissions. Once they are granted, the pick helper opens a
 * selector with a 160 by 160 crop and uploads the picture. The upload result comes back as a
 * Handler message, and a success sends a MODIFY_PIC command. The command center later calls
 * onUploadUserInfoFinished, registered in onLoadCommandMap, which updates the stored picture URL
 * and the avatar view.
 */
package com.welnotix.android.fragment.login

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.result.UserEditResult
import com.welnotix.android.cloudapi.result.UserInfoResult
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.command.CommonResult
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.utils.LoginUtils
import com.welnotix.android.utils.PickImageHelper
import com.welnotix.android.utils.applyColorSpan
import com.zallevan.android.R
import kotlinx.android.synthetic.main.activity_quick_edit_info.*
import java.lang.reflect.Method

/**
 * 快速编辑资料
 */

class QuickEditInfoActivity : BaseActivity(),PickImageHelper.Callback,Handler.Callback{

    private lateinit var mPickImageHelper:PickImageHelper
    /**
     * User info read in onCreate. onUploadUserInfoFinished writes the new picture URL into this
     * object.
     */
    private lateinit var mUserInfoResult : UserInfoResult
    /**
     * Current text of the nickname field. It starts as the cached nickname, or empty when there is
     * none, and the watcher replaces it on every edit.
     */
    var mNickname = ""
    /**
     * Bound to this activity's handleMessage and given to the pick helper, so upload outcomes
     * arrive on this activity's message queue.
     */
    private val mMessageHandler = Handler(this)

    /** 通过Handler接收头像上传的结果：1 上传成功（obj为图片地址），2 上传失败 */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            1 -> {
                val filePath = msg.obj
                if (filePath != null) {
                    // The cast assumes obj is a String path. A null obj sends nothing, and other
                    // what values are ignored but still reported as handled by returning true.
                    CommandCenter.getInstance().execute(Command(CommandID.MODIFY_PIC, filePath as String))
                }
            }
            2 -> {
                PromptUtils.showToast(R.string.upload_pic_failure)
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results reach the helper only while it reports itself available. Otherwise they stop
        // after the base class handles them.
        if (mPickImageHelper.isAvailable()) {
            mPickImageHelper.onActivityResult(requestCode, resultCode, data)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_edit_info)
        SensorsAutoTrackUtils.getInstance().trackViewClick("","Atc128")
        immersionBar().statusBarColor(R.color.colorWhite)
            .statusBarDarkFont(true)
            .init()
        mUserInfoResult = UserUtils.getUserInfoResult()
        mPickImageHelper = PickImageHelper(this, mMessageHandler)
        mPickImageHelper.setCallback(this)
        mPickImageHelper.setCropSize(160, 160)
        ImageUtils.loadImage(rivHead, UserUtils.getUserInfoResult()?.data?.picUrl,DisplayUtils.dpToPx(40),DisplayUtils.dpToPx(40),R.drawable.default_user_bg)
        mNickname = UserUtils.getUserInfoResult()?.data?.nickName?:""
        tvNameEdit.setText(mNickname)
        tvNameEdit.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mNickname = s.toString()
            }
        })
        // Built once from the nickname at creation time, so later edits in the field do not change
        // this greeting.
        tvWelcome.text = SpannableStringBuilder()
            .append("欢迎".applyColorSpan("#A3A3A3"))
            .append("「${mNickname}」".applyColorSpan("#666666"))
            .append("来到西瓜聊".applyColorSpan("#A3A3A3"))

        // The request code 1 here must match the check in onRequestPermissionsResult, or the
        // picture selector never opens.
        rivHead.setOnClickListener {
            //上传头像
            PermissionUtils.requestPermissions(this, PermissionUtils.PIC_PERMISSIONS, 1)
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc128b001")
        }
        tvConfrim.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc128b002")
            if (LoginUtils.checkNickName(mNickname, this, true)) {
                CommandCenter.getInstance().execute(Command(CommandID.MODIFY_NICKNAME, mNickname, true, this))
                // The screen closes only when the nickname check passes.
                this.finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending upload message so handleMessage does not run after the screen is gone.
        mMessageHandler.removeCallbacksAndMessages(null)
    }


    override fun onImagePicFail() {
        PromptUtils.showToast("上传头像失败")
    }

    override fun onImagePicSuccess(filePath: String?) {
        try {
            // Exceptions from the upload are only printed, so the user sees no toast for them.
            mPickImageHelper.uploadImage(filePath, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Throws(NoSuchMethodException::class)
    override fun onLoadCommandMap(commandMap: Map<CommandID, Method>?) {
        super.onLoadCommandMap(commandMap)
        // Looks up onUploadUserInfoFinished by its name, so renaming that method would make this
        // registration fail with NoSuchMethodException.
        CommandMapBuilder.create(this, commandMap).add(CommandID.UPLOAD_USER_INFO_FINISH, "onUploadUserInfoFinished")
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode == 1){
            PermissionUtils.checkPermissions(this, PermissionUtils.PIC_PERMISSIONS, object : PermissionUtils.PermissionCheckCallBack {

                override fun onPermissionDenied(vararg permission: String) {
                    // Names only the first denied permission. An empty array falls back to looking
                    // up an empty name.
                    PromptUtils.showToast("我们需要" + PermissionUtils.getPermissionName(permission.firstOrNull() ?: "") + "权限")
                }

                override fun onPermissionDeniedForever(vararg permission: String) {
                    PromptUtils.showToast("我们需要" + PermissionUtils.getPermissionName(permission.firstOrNull() ?: "") + "权限")
                    // Besides the toast, sends the user to the app settings, since the system will
                    // not ask again.
                    PermissionUtils.openAppSettings(this@QuickEditInfoActivity)
                }

                override fun onHasPermission() {
                    mPickImageHelper.openPictureSelector()
                }
            })
        }
    }

    /**
     * 上传头像指令返回
     */
    fun onUploadUserInfoFinished(commonResult: CommonResult<*, *>){
        // Results that arrive while another activity is in front are ignored.
        if (!this.isCurrentActivity) {
            return
        }

        // 解析数据
        val result = commonResult.data
        // The tag must be an Int, or this cast throws. Only tag 2, the avatar edit, is handled
        // here.
        val type = commonResult.tag as Int

        if (type == 2) {
            var isSuccess = false
            val editResult = result as UserEditResult
            // A plain success needs SUCCESS plus a non-null pic_url in the returned data.
            if (commonResult.resultCode == ResultCode.SUCCESS && editResult?.getmData() != null && editResult.getmData().pic_url != null) {
                isSuccess = true
            } else {
                val code = AppUtils.handleErrorCode(commonResult.resultCode.code)
                // ERROR_GENERAL still counts as success when picFlag is 0 or 1 and a URL came
                // back. The later branches are checked in order: picFlag 2, then picFlag 3, then
                // the edit-limit code, then a generic failure toast, which shows only if
                // handleErrorCode returns false. For example, ERROR_GENERAL with picFlag 3 shows
                // the manual-review toast and leaves the avatar unchanged.
                if (commonResult.resultCode == ResultCode.ERROR_GENERAL && (editResult.picFlag == 0 || editResult.picFlag == 1) && editResult?.getmData() != null && editResult.getmData().pic_url != null) {
                    isSuccess = true
                }else if(editResult.picFlag == 2){
                    PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.edit_headicon_limited)
                }else if(editResult.picFlag == 3){
                    PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.edit_headicon_manual_review)
                } else if (commonResult.resultCode.code == ResultCode.HEAD_ICON_EDIT_MAX.code) {
                    // 头像修改次数已达上限
                    PromptUtils.showToast(ResultCode.HEAD_ICON_EDIT_MAX.description)
                } else if (!code) {
                    PromptUtils.showToast(R.string.modify_head_potrait_fail)
                }
            }
            if (isSuccess) {
                // Reached for both success paths. The avatar view refreshes in both, but only
                // SUCCESS shows the success toast.
                mUserInfoResult.data.picUrl = editResult.getmData().pic_url
                ImageUtils.loadImage(rivHead, mUserInfoResult.data.picUrl, DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg)
                if (commonResult.resultCode == ResultCode.SUCCESS) {
                    PromptUtils.showToast(R.string.modify_head_potrait_success)
                }
            }
        }
    }

}
