/*
 * Runs one screen of a multi-step host application form: text fields, picker fields, three ID
 * photos and a video, whose values are bundled into an Intent for ApplyStarWhoActivity. Each photo
 * goes from camera or gallery to CropImageActivity and then to upload, and mPhonoType (0 front, 1
 * hand-held, 2 back) picks the temp file and preview each step uses. Upload replies reach the UI
 * through mMessageHandler. Videos are recorded or picked, checked for length and size, then
 * uploaded on an AsyncTask. The Next button runs allowNext. For the ID-card type it then chains
 * front OCR, an already-applied check and back OCR before moving on, while passports skip that
 * chain.
 */
package com.welnotix.android.activity.mobile.show

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotix.android.activity.CropImageActivity
import com.welnotix.android.cloudapi.MobileLiveAPI
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.AgentResult
import com.welnotix.android.cloudapi.result.CheckIDCardResult
import com.welnotix.android.cloudapi.result.FavorCategoryResult
import com.welnotix.android.cloudapi.result.UploadPicResult
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.support.umeng.UmengConfig
import com.welnotix.android.framework.support.upyun.SyncUploadUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.framework.widget.dialog.LoadingPromptDialog
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.FileUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.CityUtils
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener
import com.welnotix.android.widget.text_list_dialog.TextListDialog
import com.umeng.analytics.MobclickAgent

import java.io.File
import java.util.Collections

/**
 * 申请主播的详细资料页面
 */

class ApplyStarDetailActivity : ApplyStarBaseActivity(), View.OnClickListener {
  /**
   * Filled by requestFavorCategoryList; stays null until that reply arrives, and the category
   * picker does nothing while it is null or empty.
   */
  private var mFavorCategorylist: List<FavorCategoryResult.FavorCategory>? = null
  /**
   * Crop output path for the hand-held photo slot (mPhonoType 1), and also the fallback for any
   * other slot value in tempImagePath.
   */
  private var mLocalTempImagePath: String? = null   //上传头像缓存图片
  /**
   * Crop output path for the back photo slot (mPhonoType 2).
   */
  private var mLocalTempImagePathBack: String? = null   //上传头像缓存图片
  /**
   * Crop output path for the front photo slot (mPhonoType 0).
   */
  private var mLocalTempImagePathFace: String? = null   //上传头像缓存图片
  /**
   * Points at the fixed camera output file; read in onActivityResult to start the crop, and saved
   * across recreation.
   */
  private var mOriginUri: Uri? = null         //原始图片uri
  /**
   * Agent list in display order; a picker row index maps straight back into this list.
   */
  private var mAgentlist: List<AgentResult.Agent>? = null
  /**
   * Stays 0 until an agent list arrives or the user picks one; sent to the next screen as a
   * string.
   */
  private var mAgentID = 0L
  /**
   * Local path of the last recorded or picked video.
   */
  private var mSelectedVideo: String? = null
  /**
   * Result of the last video upload: null when none has run or the chosen file changed, and an
   * empty string after a failed upload.
   */
  private var mUploadVideoUrl: String? = null
  private val CARD_IDENDITY = "身份证"
  private val CARD_PASSPORT = "护照"
  /**
   * Filled from the front OCR result; it stays empty for the passport path.
   */
  private var mSex = ""
  private var card_num_layout: RelativeLayout? = null
  private var phone_num_layout: RelativeLayout? = null
  /**
   * ID number read by front OCR; it is the number sent onward when the card type is the ID card.
   */
  private var mIDNum: String? = null
  private var mEmail: String? = null
  private var mobilePhoneNum: String? = null
  /**
   * Current photo slot: 0 front, 1 hand-held, 2 back. It is set when a slot is tapped, and later
   * steps (crop path, upload type, preview) all read it.
   */
  private var mPhonoType: Int = 0
  private var mmFavorCategoryID: Long = 0
  /**
   * These flags are written by async replies and read by allowNext and hasInputContent; they are
   * not recomputed from the views.
   */
  private var mFaceCardValid = false
  private var mHandCardValid = false
  private var mBackCardValid = false
  private var mVideoValid = false
  private var mPhoneNumValid = false
  private var mIsEmailValid = false
  private var mEmailIsBind = false
  /**
   * Each picker dialog is kept so a second open request (focus and click can both fire) is ignored
   * while it is showing.
   */
  private var mCardTypeDialog: TextListDialog<*>? = null
  private var mAgentDialog: TextListDialog<*>? = null
  private var mFavorCategoryDialog: TextListDialog<*>? = null
  private var mLoadingDialog: LoadingPromptDialog? = null

  private var back_card: ImageView? = null
  private var face_card: ImageView? = null
  private var hand_card: ImageView? = null
  private var realcard_type_et: EditText? = null
  private var realname_et: EditText? = null
  private var realcard_num_et: EditText? = null
  private var address_et: EditText? = null
  private var real_email_et: EditText? = null
  private var mobile_phone_num_et: EditText? = null
  private var qq_num_et: EditText? = null
  private var wx_num_et: EditText? = null
  private var agent_et: EditText? = null
  private var category_et: EditText? = null
  private var upload_video_img: ImageView? = null
  private var next_btn: Button? = null
  private var upload_video_btn: Button? = null
  private var upload_video_txt: TextView? = null

  /**
   * Checks the form top to bottom and stops at the first problem with a single toast, so the user
   * sees one message at a time. Text fields come first, then the async validity flags for email
   * and phone, then the pickers, and finally the three photo flags and the video flag. Each text
   * value is trimmed, so input of only spaces counts as empty.
   */
  private fun allowNext(): Boolean {
    val realname = realname_et!!.text.toString().trim { it <= ' ' }

    if (TextUtils.isEmpty(realname)) {
      PromptUtils.showToast("请输入姓名")
      return false
    }

    // For the ID-card type this always passes here; the number is only known after OCR, which runs
    // after this method returns true.
    if (!cardValid()) {
      PromptUtils.showToast("请输入证件号码")
      return false
    }

    val address = address_et!!.text.toString().trim { it <= ' ' }
    if (TextUtils.isEmpty(address)) {
      PromptUtils.showToast("请输入地址")
      return false
    }

    // Set only by a success reply from checkEmailValid for the current text, or by a bound email
    // in initEmailInfo.
    if (!mIsEmailValid) {
      PromptUtils.showToast("请输入正确的邮箱地址")
      return false
    }

    // Set by the server check on focus loss, or up front when the account already has a phone
    // bound.
    if (!mPhoneNumValid) {
      PromptUtils.showToast("请输入手机号码")
      return false
    }

    val qq = qq_num_et!!.text.toString().trim { it <= ' ' }
    if (TextUtils.isEmpty(qq)) {
      PromptUtils.showToast("请输入微信号码")
      return false
    }

    val wx = wx_num_et!!.text.toString().trim { it <= ' ' }
    if (TextUtils.isEmpty(wx)) {
      PromptUtils.showToast("请输入微信号码")
      return false
    }

    val agent = agent_et!!.text.toString().trim { it <= ' ' }
    if (TextUtils.isEmpty(agent)) {
      PromptUtils.showToast("请选择经纪人")
      return false
    }

    val favor_category = category_et!!.text.toString().trim { it <= ' ' }
    if (TextUtils.isEmpty(favor_category)) {
      PromptUtils.showToast("请选择意向品类")
      return false
    }

    if (!mHandCardValid) {
      PromptUtils.showToast("请上传手持证件正面照")
      return false
    }

    if (!mFaceCardValid) {
      PromptUtils.showToast("请上传证件正面照")
      return false
    }

    if (!mBackCardValid) {
      PromptUtils.showToast("请上传证件反面照")
      return false
    }

    if (!mVideoValid) {
      PromptUtils.showToast("请上传视频")
      return false
    }

    return true
  }

  /**
   * Handler() with no Looper binds to the thread that builds the activity, so upload replies sent
   * from any thread are handled there. Every message dismisses the loading dialog first, including
   * MESSAGE_UPLOAD_VIDEO_FINISH, which has no branch of its own. mLoadingDialog must therefore be
   * created in initView before any upload can reply.
   */
  private val mMessageHandler: Handler = object : Handler() {
    override fun handleMessage(msg: Message) {
      // Drops the reply when the base class says this activity is no longer current or it is
      // finishing, so no dialog or view of a closing screen is touched.
      if (!isCurrentActivity() || isFinishing) {
        return
      }

      this@ApplyStarDetailActivity.mLoadingDialog!!.dismiss()
      if (msg.what == MSG_UPLOAD_IDCARD_SUCCESS) {
        PromptUtils.showToast(com.zallevan.android.R.string.upload_pic_success)

        // The slot is taken from mPhonoType when the message is handled. The preview is decoded
        // from that slot's crop output file, and the matching valid flag is set.
        if (this@ApplyStarDetailActivity.mPhonoType == 1) {
          val bitmap = BitmapFactory.decodeFile(this@ApplyStarDetailActivity.mLocalTempImagePath)
          this@ApplyStarDetailActivity.mHandCardValid = true
          this@ApplyStarDetailActivity.hand_card!!.setImageBitmap(bitmap)
        } else if (this@ApplyStarDetailActivity.mPhonoType == 0) {
          val bitmap = BitmapFactory.decodeFile(this@ApplyStarDetailActivity.mLocalTempImagePathFace)
          this@ApplyStarDetailActivity.mFaceCardValid = true
          this@ApplyStarDetailActivity.face_card!!.setImageBitmap(bitmap)
        } else if (this@ApplyStarDetailActivity.mPhonoType == 2) {
          val bitmap = BitmapFactory.decodeFile(this@ApplyStarDetailActivity.mLocalTempImagePathBack)
          this@ApplyStarDetailActivity.mBackCardValid = true
          this@ApplyStarDetailActivity.back_card!!.setImageBitmap(bitmap)
        }
      } else if (msg.what == MSG_UPLOAD_IDCARD_FAILURE) {
        PromptUtils.showToast(com.zallevan.android.R.string.upload_pic_failure)
      }
    }
  }

  /**
   * For the ID-card type this is the number from front OCR. For any other type it is the typed
   * number, trimmed.
   */
  private val idCardNum: String?
    get() {
      val cardType = realcard_type_et!!.text.toString().trim { it <= ' ' }
      return if (CARD_IDENDITY == cardType) {
        mIDNum
      } else {
        realcard_num_et!!.text.toString().trim { it <= ' ' }
      }
    }

  /**
   * The ID card needs no typed number because OCR supplies it. A passport needs a non-empty number
   * field. An unset or unknown type gives false, so allowNext asks for a document number.
   */
  private fun cardValid(): Boolean {
    val cardType = realcard_type_et!!.text.toString().trim { it <= ' ' }

    if (CARD_IDENDITY == cardType) {
      return true
    } else if (CARD_PASSPORT == cardType) {
      val cardNum = realcard_num_et!!.text.toString().trim { it <= ' ' }
      return !TextUtils.isEmpty(cardNum)
    }

    return false
  }

  /**
   * Runs a server check on the email. A failure clears the flag and shows either the email-in-use
   * text or a general failure text, depending on the result code.
   */
  private fun checkEmailValid(email: String) {
    UserSystemAPI.checkEmail(email).execute(object : RequestCallback<BaseResult> {
      override fun onRequestFailure(result: BaseResult) {
        this@ApplyStarDetailActivity.mIsEmailValid = false
        if (result.code == ResultCode.REGISTER_EMAIL_EXIST.code) {
          PromptUtils.showToast(getString(com.zallevan.android.R.string.email_used_txt))
        } else {
          PromptUtils.showToast(getString(com.zallevan.android.R.string.email_fail_txt))
        }
      }

      override fun onRequestSuccess(result: BaseResult) {
        this@ApplyStarDetailActivity.mIsEmailValid = email == real_email_et!!.getText().toString().trim { it <= ' ' }
      }
    })
  }

  /**
   * A null result counts as failure without a toast. Otherwise the OCR detail's success flag
   * decides, and on failure the user is told to upload the back image again.
   */
  private fun checkIDCardBackRet(dataResult: CheckIDCardResult?): Boolean {
    if (dataResult == null) {
      return false
    }

    val success = dataResult.detail.isSuccess()

    if (!success) {
      PromptUtils.showToast("无法识别反面身份图片中的内容，请重新上传反面身份证！")
    }

    return success
  }

  /**
   * The name read by OCR must be non-empty and exactly equal to the trimmed name field; otherwise
   * it is a mismatch. The ID number and sex are stored from the result before the ID number is
   * checked to be non-empty, so a later failure can still leave them overwritten. True here is
   * what makes mIDNum safe to use in checkIDCardNumExisted.
   */
  private fun checkIDCardFaceRet(dataResult: CheckIDCardResult?): Boolean {
    if (dataResult == null) {
      return false
    }

    val name = dataResult.detail.name

    if (TextUtils.isEmpty(name)) {
      PromptUtils.showToast("真实姓名与上传图片中信息不匹配！")
      return false
    } else {
      if (!TextUtils.isEmpty(name)) {
        val realName = realname_et!!.text.toString().trim { it <= ' ' }

        if (name != realName) {
          PromptUtils.showToast("真实姓名与上传图片中信息不匹配！")
          return false
        }
      }

      mIDNum = dataResult.detail.num
      mSex = dataResult.detail.sex

      if (TextUtils.isEmpty(mIDNum)) {
        PromptUtils.showToast("证件正面照校验失败，请重新上传！")
        return false
      }

      val success = dataResult.detail.isSuccess()
      if (!success) {
        PromptUtils.showToast("无法识别正面身份图片中的内容，请重新上传正面身份证！")
      }

      return success
    }
  }

  /**
   * Second step of the ID-card chain, called only after checkIDCardFaceRet returned true, so
   * mIDNum is non-empty. Only result code 1 continues to the back check. Any other code, or a
   * failure, shows the server message or a default "already applied" text and closes the progress
   * dialog.
   */
  private fun checkIDCardNumExisted() {
    UserSystemAPI.checkApplySfz(UserUtils.getTokenKey(), "" + mIDNum!!).execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {
      override fun onRequestFailure(result: BaseResult) {
        if (TextUtils.isEmpty(result.message)) {
          PromptUtils.showToast("当前证件已提交申请，请勿重复申请")
        } else {
          PromptUtils.showToast(result.message)
        }
        PromptUtils.dismissProgressDialog()
      }

      override fun onRequestSuccess(result: BaseResult) {
        if (result.code == 1) {
          checkIdCardBack()
        } else {
          PromptUtils.showToast(result.message)
          PromptUtils.dismissProgressDialog()
        }
      }
    })
  }

  /**
   * First step of the ID-card chain, started from the Next button after allowNext passes. The "_0"
   * in the remote path matches photo type 0, the type requestUploadAvatar sends for the front
   * slot. The progress dialog opened here stays up across the chained requests and is closed by
   * whichever step ends the chain.
   */
  private fun checkIdCard() {
    PromptUtils.showProgressDialog(this, "正在校验证件照...")
    UserSystemAPI.checkIdCardOcr(UserUtils.getTokenKey(), "face", "//sfz//" + UserUtils.getUserId() + "_0.jpg")
      .execute(UserUtils.getTokenKey(), object : RequestCallback<CheckIDCardResult> {
        override fun onRequestFailure(dataResult: CheckIDCardResult) {
          if (TextUtils.isEmpty(dataResult.message)) {
            PromptUtils.showToast("无法识别正面身份图片中的内容，请重新上传正面身份证！")
          } else {
            PromptUtils.showToast(dataResult.message)
          }

          PromptUtils.dismissProgressDialog()
        }

        override fun onRequestSuccess(dataResult: CheckIDCardResult) {
          // A reply for a dead or finishing activity returns at once without touching views.
          if (!ActivityManager.getInstance().isActivityAlive(this@ApplyStarDetailActivity) || this@ApplyStarDetailActivity.isFinishing) {
            return
          }

          if (checkIDCardFaceRet(dataResult)) {
            checkIDCardNumExisted()
          } else {
            PromptUtils.dismissProgressDialog()
          }
        }
      }
      )
  }

  /**
   * Last step of the chain; its "_2" path matches photo type 2, the back slot. The progress dialog
   * is closed before the result is judged, so a failed check leaves only a toast.
   */
  private fun checkIdCardBack() {
    UserSystemAPI.checkIdCardOcr(UserUtils.getTokenKey(), "back", "//sfz//" + UserUtils.getUserId() + "_2.jpg")
      .execute(UserUtils.getTokenKey(), object : RequestCallback<CheckIDCardResult> {
        override fun onRequestFailure(dataResult: CheckIDCardResult) {
          if (TextUtils.isEmpty(dataResult.message)) {
            PromptUtils.showToast("无法识别反面身份图片中的内容，请重新上传反面身份证！")
          } else {
            PromptUtils.showToast(dataResult.message)
          }

          PromptUtils.dismissProgressDialog()
        }

        override fun onRequestSuccess(dataResult: CheckIDCardResult) {
          if (!ActivityManager.getInstance().isActivityAlive(this@ApplyStarDetailActivity) || this@ApplyStarDetailActivity.isFinishing) {
            return
          }

          PromptUtils.dismissProgressDialog()
          if (checkIDCardBackRet(dataResult)) {
            toNextStep()
          }
        }
      })
  }

  /**
   * Runs when the phone field loses focus. An input that fails the local format check gets an
   * explanatory dialog and no server request. Otherwise the server decides: success marks the
   * phone valid, and failure clears the flag and shows the "in use" dialog unless the activity is
   * finishing.
   */
  private fun checkPhoneNumValid() {
    mobilePhoneNum = mobile_phone_num_et!!.text.toString().trim { it <= ' ' }

    if (!StringUtils.isMobileNumber(mobilePhoneNum)) {
      val dialog = StandardPromptDialog(this, null)
      dialog.setBuyingPromptText(getString(com.zallevan.android.R.string.perfect_text_mobile_phone_error_txt))
      dialog.setSureButtonText(getString(com.zallevan.android.R.string.i_see_txt))
      dialog.show()
      return
    }

    UserSystemAPI.checkMobile(mobilePhoneNum).execute(object : RequestCallback<BaseResult> {
      override fun onRequestFailure(result: BaseResult) {
        this@ApplyStarDetailActivity.mPhoneNumValid = false
        if (!isFinishing) {
          val dialog = StandardPromptDialog(this@ApplyStarDetailActivity, null)
          dialog.setBuyingPromptText(getString(com.zallevan.android.R.string.mobile_phone_used))
          dialog.setSureButtonText(getString(com.zallevan.android.R.string.i_see_txt))
          dialog.show()
        }
      }

      override fun onRequestSuccess(result: BaseResult) {
        this@ApplyStarDetailActivity.mPhoneNumValid = true
      }
    })
  }

  /**
   * Maps the current slot to its crop output path. This same value is the crop target in
   * sendCropImgIntent and the upload source after the crop, so both steps use one file.
   */
  private val tempImagePath: String?
    get() {
      if (mPhonoType == 1) {   //上传手持证件正面照
        return mLocalTempImagePath
      } else if (mPhonoType == 0) {   //证件正面照
        return mLocalTempImagePathFace
      } else if (mPhonoType == 2) {   //证件反面照
        return mLocalTempImagePathBack
      } else {
        return mLocalTempImagePath
      }
    }

  private fun initClickListener() {
    realcard_type_et?.setOnClickListener(this)
    address_et?.setOnClickListener(this)
    agent_et?.setOnClickListener(this)
    category_et?.setOnClickListener(this)
    hand_card?.setOnClickListener(this)
    back_card?.setOnClickListener(this)
    face_card?.setOnClickListener(this)
    next_btn?.setOnClickListener(this)
    upload_video_btn?.setOnClickListener(this)
  }

  /**
   * When the caller passes an email, the field is filled and made unfocusable, and it is marked
   * both valid and bound. The bound flag makes the text watcher skip all server checks.
   */
  private fun initEmailInfo() {
    mEmail = intent.getStringExtra("INTENT_KEY_EMAIL")
    if (!StringUtils.isEmpty(mEmail)) {
      real_email_et?.setText(mEmail)
      real_email_et?.setFocusable(false)
      mIsEmailValid = true
      mEmailIsBind = true
    }
  }

  /**
   * Builds the hand-off to the next screen from trimmed field values. The category is sent as its
   * display text, and the agent as its id string. mobilePhoneNum is set only by
   * checkPhoneNumValid, so with a bound phone it goes as null. mUploadVideoUrl is sent as it
   * stands.
   */
  private fun initIntent(): Intent {
    val intent = Intent(this, ApplyStarWhoActivity::class.java)
    intent.putExtra("INTENT_KEY_NAME", realname_et!!.getText().toString().trim { it <= ' ' })
    intent.putExtra("INTENT_KEY_SEX", mSex)
    intent.putExtra("INTENT_KEY_ID_CARD", idCardNum)
    intent.putExtra("INTENT_KEY_EMAIL", real_email_et!!.getText().toString().trim { it <= ' ' })
    intent.putExtra("INTENT_KEY_AGENT", mAgentID.toString())
    intent.putExtra("INTENT_KEY_CATEGORY", category_et!!.getText().toString())
    intent.putExtra("INTENT_KEY_PHONE_NUM", mobilePhoneNum)
    intent.putExtra("INTENT_KEY_STAR_ADDRESS", address_et!!.getText().toString().trim { it <= ' ' })
    intent.putExtra("INTENT_KEY_STAR_QQ", qq_num_et!!.getText().toString().trim { it <= ' ' })
    intent.putExtra("INTENT_KEY_STAR_WX", wx_num_et!!.getText().toString().trim { it <= ' ' })
    intent.putExtra("INTENT_KEY_STAR_VIDEO_PATH", mUploadVideoUrl)

    // The invite code is forwarded only when the incoming Intent carries a non-empty one.
    val intent1 = getIntent()
    if (intent1 != null) {
      val code = intent1.getStringExtra("INTENT_KEY_INVITE_CODE")
      if (!TextUtils.isEmpty(code)) {
        intent.putExtra("INTENT_KEY_INVITE_CODE", code)
      }
    }
    return intent
  }

  private fun initNextBtn() {
    next_btn!!.setEnabled(true);
    next_btn!!.setBackgroundResource(com.xiaoneng.xnchatui.R.drawable.selector_apply_star_btn)
  }

  /**
   * Picker fields open their dialog on focus gain as well as on click, so keyboard or focus moves
   * also open them. The phone field runs its check when focus leaves it.
   */
  private fun initOnFocusListener() {
    realcard_type_et?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
      override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
          showCardTypeDlg()
        }
      }
    })
    address_et?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
      override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
          showModifyLocationDialog()
        }
      }
    })
    agent_et?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
      override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
          showAgentDialog()
        }
      }
    })
    category_et?.setOnFocusChangeListener(object : View.OnFocusChangeListener {
      override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
          showFavorCategoryDialog()
        }
      }
    })
    mobile_phone_num_et!!.setOnFocusChangeListener(object : View.OnFocusChangeListener {
      override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (!hasFocus) {
          checkPhoneNumValid()
        }
      }
    })
  }

  private fun initOnTextChangedListener() {
    real_email_et!!.addTextChangedListener(object : TextWatcher {
      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val email = real_email_et!!.getText().toString().trim { it <= ' ' }
        // A check request is sent on every change once the text looks like an email. mIsEmailValid
        // is cleared on each change and set only by a success reply for the current text. A bound
        // email skips checks entirely.
        if (!mEmailIsBind) {
          mIsEmailValid = false
        }
        if (StringUtils.isEmail(email) && !mEmailIsBind) {
          checkEmailValid(email)
        }
      }

      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

      }

      override fun afterTextChanged(s: Editable) {

      }
    })
  }

  /**
   * A bound phone counts as valid and its row is hidden, so allowNext never blocks on it.
   */
  private fun initPhoneNum() {
    if (UserUtils.isMobileBound()) {
      mPhoneNumValid = true
      phone_num_layout!!.setVisibility(View.GONE)
    } else {
      phone_num_layout!!.setVisibility(View.VISIBLE)
    }
  }

  //获取缓存图片路径
  private fun initTempImagePath() {
    // Each path fills the format with one number: the user id plus the hash of the profile picture
    // URL, or plus 0 when logged out. For example, id 1000 and hash 5 give ".1005.temp.jpg" in the
    // image cache directory. The three formats differ only in suffix, so the slots never share a
    // file.
    mLocalTempImagePath = String.format(LOCAL_TEMP_IMAGE_PATH_FORMAT, UserUtils.getUserId() + if (UserUtils.isLoggedIn()) UserUtils.getUserInfoResult().data.picUrl.hashCode() else 0)
    mLocalTempImagePathFace = String.format(LOCAL_TEMP_IMAGE_PATH_FORMAT_FACE, UserUtils.getUserId() + if (UserUtils.isLoggedIn()) UserUtils.getUserInfoResult().data.picUrl.hashCode() else 0)
    mLocalTempImagePathBack = String.format(LOCAL_TEMP_IMAGE_PATH_FORMAT_BACK, UserUtils.getUserId() + if (UserUtils.isLoggedIn()) UserUtils.getUserInfoResult().data.picUrl.hashCode() else 0)
  }

  /**
   * Binds the views, then runs setup in an order that matters. The listeners are attached before
   * any input arrives, and the temp paths and loading dialog exist before any photo can be picked
   * or any upload reply reaches the handler.
   */
  private fun initView() {
    realcard_type_et = findViewById(com.zallevan.android.R.id.realcard_type_et) as EditText
    realname_et = findViewById(com.zallevan.android.R.id.realname_et) as EditText
    realcard_num_et = findViewById(com.zallevan.android.R.id.realcard_num_et) as EditText
    address_et = findViewById(com.zallevan.android.R.id.address_et) as EditText
    real_email_et = findViewById(com.zallevan.android.R.id.real_email_et) as EditText
    mobile_phone_num_et = findViewById(com.zallevan.android.R.id.mobile_phone_num_et) as EditText
    qq_num_et = findViewById(com.zallevan.android.R.id.qq_num_et) as EditText
    wx_num_et = findViewById(com.zallevan.android.R.id.wx_num_et) as EditText
    agent_et = findViewById(com.zallevan.android.R.id.agent_et) as EditText
    category_et = findViewById(com.zallevan.android.R.id.category_et) as EditText
    hand_card = findViewById(com.zallevan.android.R.id.hand_card) as ImageView
    face_card = findViewById(com.zallevan.android.R.id.face_card) as ImageView
    back_card = findViewById(com.zallevan.android.R.id.back_card) as ImageView
    upload_video_img = findViewById(com.zallevan.android.R.id.upload_video_img) as ImageView
    next_btn = findViewById(com.zallevan.android.R.id.next_btn) as Button
    upload_video_btn = findViewById(com.zallevan.android.R.id.upload_video_btn) as Button
    upload_video_txt = findViewById(com.zallevan.android.R.id.upload_video_txt) as TextView
    card_num_layout = findViewById(com.zallevan.android.R.id.card_num_layout) as RelativeLayout
    phone_num_layout = findViewById(com.zallevan.android.R.id.phone_num_layout) as RelativeLayout

    upload_video_btn?.setEnabled(true);
    upload_video_btn?.setBackgroundResource(com.xiaoneng.xnchatui.R.drawable.selector_apply_star_btn)
    // TYPE_NULL stops the soft keyboard from typing into these fields, so they act only as picker
    // triggers.
    address_et?.setInputType(InputType.TYPE_NULL)       //不可以输入
    agent_et?.setInputType(InputType.TYPE_NULL)         //不可以输入
    category_et?.setInputType(InputType.TYPE_NULL)         //不可以输入

    initNextBtn()
    initEmailInfo()
    initClickListener()
    initOnFocusListener()
    initOnTextChangedListener()
    initTempImagePath()

    mLoadingDialog = LoadingPromptDialog(this)
  }

  /**
   * Restores the values written in onSaveInstanceState. The slot defaults to 0 (front) when
   * absent.
   */
  public override fun onRestoreInstanceState(inState: Bundle) {
    mLocalTempImagePath = inState.getString(KEY_LOCAL_PATH)
    mLocalTempImagePathBack = inState.getString(KEY_LOCAL_PATH_BACK)
    mLocalTempImagePathFace = inState.getString(KEY_LOCAL_PATH_FACE)
    mOriginUri = inState.getParcelable(KEY_ORIGIN_URI)
    mPhonoType = inState.getInt(KEY_PHONO_TYPE, 0)
  }

  /**
   * Both video sources share one request code, and the result code tells them apart. 200 comes
   * with a "video_path_key" extra from the recorder, and that path is uploaded with no duration or
   * size check. RESULT_OK comes from the gallery, and that file is checked first.
   */
  private fun onVideoResult(resultCode: Int, data: Intent?) {
    if (resultCode == 200 && data != null) {
      mSelectedVideo = data.getStringExtra("video_path_key")
      if (!TextUtils.isEmpty(mSelectedVideo))
        uploadVideo(mSelectedVideo)
      else
        PromptUtils.showToast("录制失败，请重新录制！")
    } else if (resultCode == RESULT_OK) {
      try {
        val fileUri = data!!.getData()
        val retriever = MediaMetadataRetriever()
        val duration: Long
        try {
          // Android reports METADATA_KEY_DURATION in milliseconds. A missing or non-numeric value
          // makes parseLong throw, which lands in the catch below.
          retriever.setDataSource(getBaseContext(), fileUri)

          duration = java.lang.Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
        } finally {
          retriever.release()
        }
        // Compared with 40 * 1000 = 40000 ms, so a 41-second clip is rejected.
        if (duration > MAX_VIDEO_DURATION) {
          PromptUtils.showToast(com.zallevan.android.R.string.upload_video_duration_max)
          return
        }

        val localPath = FileUtils.getPathFromUri(getBaseContext(), fileUri)
        val fileLen = FileUtils.getFileSize(localPath)
        // Compared with 30 * 1024 * 1024 = 31,457,280.
        if (fileLen > MAX_VIDEO_FILE_LEN) {
          PromptUtils.showToast(com.zallevan.android.R.string.upload_video_size_max)
          return
        }

        // Choosing a different file drops the earlier upload URL, so it cannot be sent with the
        // new video.
        if (localPath != mSelectedVideo) {
          mUploadVideoUrl = null
        }
        mSelectedVideo = localPath
      } catch (e: Exception) {
        PromptUtils.showToast(com.zallevan.android.R.string.upload_video_select_failed)
        return
      }

      if (!TextUtils.isEmpty(mSelectedVideo))
        uploadVideo(mSelectedVideo)
      else
        PromptUtils.showToast("录制失败，请重新录制！")
    }
  }

  /**
   * 从相机选择图片
   */
  private fun pickImageFromCamera() {
    // The camera writes to a fixed ".temp.jpg" in the temp directory. The photo is not in the
    // result Intent, so mOriginUri is kept (and saved on recreation) to find it again.
    try {
      val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

      val path = ShowConfig.getTempDir().toString() + File.separator + ".temp.jpg"
      mOriginUri = Uri.fromFile(File(path))
      intent.putExtra(MediaStore.EXTRA_OUTPUT, mOriginUri)
      startActivityForResult(intent, REQUEST_CROP_CAM_IMG_CODE)
    } catch (e: ActivityNotFoundException) {
      e.printStackTrace()
      PromptUtils.showToast(com.zallevan.android.R.string.not_support_cropping_image_txt)
    }
  }

  /**
   * 从相册选择图片, title是弹出的选择框的标题
   */
  private fun pickImageFromGallery(title: CharSequence) {
    try {
      val intent = Intent(Intent.ACTION_PICK, null)
      intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
      startActivityForResult(Intent.createChooser(intent, title), REQUEST_CROP_GAL_IMG_CODE)
    } catch (e: ActivityNotFoundException) {
      e.printStackTrace()
      PromptUtils.showToast(com.zallevan.android.R.string.not_support_cropping_image_txt)
    }
  }

  /**
   * The slot must be stored before the chooser opens, because every later step reads mPhonoType.
   * Row 0 of the chooser starts the camera and row 1 the gallery; the title is used only by the
   * gallery chooser.
   */
  private fun pickPhoto(type: Int) {
    mPhonoType = type

    val dialog = TextListDialog<Any>(this, object : OnValueSelectListener<Any> {
      override fun onValueSelected(dialog: Dialog?, window: PopupWindow?, index: Int, key: String?, value: String?, sourceUserID: Long, source: Any?) {
        var title = ""
        when (mPhonoType) {
          0 ->
            title = getString(com.zallevan.android.R.string.upload_star_id_card_frontal_photo_txt)

          1 ->
            title = "上传手持证件正面照"

          2 ->
            title = getString(com.zallevan.android.R.string.upload_star_id_card_reverse_photo_txt)
        }


        if (index == 0) {
          pickImageFromCamera()
        } else if (index == 1) {
          pickImageFromGallery(title)
        }
      }
    })

    dialog.setTitleRes(com.zallevan.android.R.string.choose_pic)
    val data = dialog.listControler
    data.setTextColor4(resources.getColor(com.xiaoneng.xnchatui.R.color.standard_txt_gray))
    val controler = dialog.listControler
    controler.setTexts(resources.getStringArray(com.zallevan.android.R.array.array_crop_portrait_source))
    dialog.show()
  }

  /**
   * Reuses the photo-source string array for its rows. Row 0 records with RecordVideoActivity and
   * row 1 opens the gallery.
   */
  private fun pickVideo() {
    val dialog = TextListDialog<Any>(this, object : OnValueSelectListener<Any> {
      override fun onValueSelected(dialog: Dialog?, window: PopupWindow?, index: Int, key: String?, value: String?, sourceUserID: Long, source: Any?) {
        if (index == 0) {
          pickVideoFromCamera()
        } else if (index == 1) {
          pickVideoFromGallery()
        }
      }
    })

    dialog.setTitleRes(com.zallevan.android.R.string.upload_video_txt)
    val data = dialog.listControler
    data.setTextColor4(resources.getColor(com.xiaoneng.xnchatui.R.color.standard_txt_gray))
    val controler = dialog.listControler
    controler.setTexts(resources.getStringArray(com.zallevan.android.R.array.array_crop_portrait_source))
    dialog.show()
  }

  /**
   * 从相机选择视频
   */
  private fun pickVideoFromCamera() {
    val intent = Intent()
        .setClass(this, RecordVideoActivity::class.java)
    startActivityForResult(intent, REQUEST_CODE_PICK_VIDEO)
  }

  /**
   * 从相册选择视频
   */
  private fun pickVideoFromGallery() {
    val intent = Intent()
    intent.setType("video/*")
    intent.setAction("android.intent.action.GET_CONTENT")
    startActivityForResult(intent, REQUEST_CODE_PICK_VIDEO)
  }

  /**
   * 获取经济列表
   */
  private fun requestAgentList() {
    // On success the first agent is the default. If an agent's name matches the fixed string, it
    // becomes the default and is swapped to index 0, so it heads the picker list. The field then
    // shows "id name", for example "12 Alice" for id 12. An empty list leaves the field blank and
    // mAgentID at 0.
    UserSystemAPI.getBrokerList().execute(object : RequestCallback<AgentResult> {
      override fun onRequestFailure(result: AgentResult) {
        PromptUtils.showToast(com.zallevan.android.R.string.apply_star_agent_failed)
      }

      override fun onRequestSuccess(result: AgentResult?) {
        if (result == null) return
        mAgentlist = result.listData
        if (mAgentlist!!.size > 0) {
          var defaultAgent = mAgentlist!![0]
          for (i in mAgentlist!!.indices) {
            if (StringUtils.isEqual("西瓜官方代理", mAgentlist!![i].name)) {
              defaultAgent = mAgentlist!![i]
              // The swap changes mAgentlist itself, and the picker reads names and ids from the
              // same list, so a row index still points at the right agent.
              Collections.swap(mAgentlist, 0, i)
              break
            }
          }
          mAgentID = defaultAgent.getID()
          val defaultName = mAgentID.toString() + " " + defaultAgent.name
          agent_et!!.setText(defaultName)
        }
      }
    })
  }

  /**
   * 获取爱好品类列表
   */
  private fun requestFavorCategoryList() {
    // Uses a Retrofit service instead of UserSystemAPI. The result is only stored; the category
    // picker reads it when opened.
    RetrofitManager.getApiService(APIConfig.getApiUrl(), ApiHostService::class.java).getFavorCategory()
      .enqueue(object : RequestCallback<FavorCategoryResult> {
        override fun onRequestFailure(result: FavorCategoryResult) {
          PromptUtils.showToast(com.zallevan.android.R.string.apply_star_favor_fategory_failed)
        }

        override fun onRequestSuccess(result: FavorCategoryResult?) {
          if (result == null) return
          mFavorCategorylist = result.data
        }
      })
  }

  /**
   * Sends the file under the current slot number. The reply is turned into a message for
   * mMessageHandler, which updates the matching preview and flag on the UI thread.
   */
  private fun requestUploadAvatar(filePath: String?) {
    MobileLiveAPI.uploadSfzPic(UserUtils.getTokenKey(), mPhonoType, filePath).execute(UserUtils.getTokenKey(), object : RequestCallback<UploadPicResult> {
      override fun onRequestFailure(result: UploadPicResult) {
        mMessageHandler.sendEmptyMessage(MSG_UPLOAD_IDCARD_FAILURE)
      }

      override fun onRequestSuccess(result: UploadPicResult) {
        mMessageHandler.sendEmptyMessage(MSG_UPLOAD_IDCARD_SUCCESS)
      }
    })
  }

  /**
   * 截取系统相册图片
   */
  private fun sendCropImgIntent(uri: Uri) {
    // Asks the crop screen to read the given Uri and write into the current slot's temp path, with
    // 800 and 450 as size extras. The crop result returns under REQUEST_UPLOAD_IMG_CODE.
    try {
      val intent = Intent(this, CropImageActivity::class.java)
      intent.putExtra("input", uri)
      intent.putExtra("output", tempImagePath)
      intent.putExtra("width", 800)
      intent.putExtra("height", 450)
      startActivityForResult(intent, REQUEST_UPLOAD_IMG_CODE)
    } catch (e: ActivityNotFoundException) {
      e.printStackTrace()
      PromptUtils.showToast(com.zallevan.android.R.string.not_support_cropping_image_txt)
    }

  }

  /**
   * Opens nothing while the agent list is empty or still loading. A picked row sets both mAgentID
   * and the field text in "id name" form.
   */
  private fun showAgentDialog() {
    if (mAgentDialog != null && mAgentDialog!!.isShowing()) {
      return
    }
    if (mAgentlist != null && mAgentlist!!.size > 0) {
      val texts = arrayOfNulls<String>(mAgentlist!!.size)
      for (ix in texts.indices) {
        texts[ix] = mAgentlist!![ix].name
      }
      mAgentDialog = TextListDialog<Any>(this, object : OnValueSelectListener<Any> {
        override fun onValueSelected(dialog: Dialog?, window: PopupWindow?, index: Int, key: String?, value: String?, sourceUserID: Long, source: Any?) {
          mAgentID = mAgentlist!![index].getID()
          val name = mAgentID.toString() + " " + mAgentlist!![index].name
          agent_et?.setText(name)
        }
      })

      var controler = mAgentDialog!!.listControler
      controler?.setSingleChoiceMode()
      mAgentDialog!!.setTitleRes(com.zallevan.android.R.string.agent_text)
      controler = mAgentDialog!!.listControler
      controler?.setTexts(texts)
      mAgentDialog!!.show()
    }
  }

  /**
   * Index 0 (ID card) hides the number row because OCR supplies the number. Index 1 (passport)
   * shows the row, since cardValid then needs a typed number.
   */
  private fun showCardTypeDlg() {
    if (mCardTypeDialog != null && mCardTypeDialog!!.isShowing()) {
      return
    }

    val texts = arrayOf(CARD_IDENDITY, CARD_PASSPORT)
    mCardTypeDialog = TextListDialog<Any>(this, object : OnValueSelectListener<Any> {
      override fun onValueSelected(dialog: Dialog?, window: PopupWindow?, index: Int, key: String?, value: String?, sourceUserID: Long, source: Any?) {
        realcard_type_et!!.setText(texts[index])
        if (index == 0) {
          card_num_layout!!.setVisibility(View.GONE)
        } else {
          card_num_layout!!.setVisibility(View.VISIBLE)
        }
      }
    })

    val controler0 = mCardTypeDialog!!.listControler
    controler0.setSingleChoiceMode()

    mCardTypeDialog!!.setTitle("证件类型")

    val controler = mCardTypeDialog!!.listControler
    controler.setTexts(texts)
    mCardTypeDialog!!.show()
  }

  /**
   * Stores the picked category id and shows its name; only the name is sent onward in initIntent.
   */
  private fun showFavorCategoryDialog() {
    if (mFavorCategoryDialog != null && mFavorCategoryDialog!!.isShowing()) {
      return
    }
    if (mFavorCategorylist != null && mFavorCategorylist!!.size > 0) {
      val texts = arrayOfNulls<String>(mFavorCategorylist!!.size)
      for (ix in texts.indices) {
        texts[ix] = mFavorCategorylist!![ix].name
      }
      mFavorCategoryDialog = TextListDialog<Any>(this, object : OnValueSelectListener<Any> {
        override fun onValueSelected(dialog: Dialog?, window: PopupWindow?, index: Int, key: String?, value: String?, sourceUserID: Long, source: Any?) {
          mmFavorCategoryID = mFavorCategorylist!![index]._id
          val name = mFavorCategorylist!![index].name
          category_et?.setText(name)
        }
      })

      var controler = mFavorCategoryDialog!!.listControler
      controler?.setSingleChoiceMode()
      mFavorCategoryDialog!!.setTitleRes(com.zallevan.android.R.string.favor_category_text)
      controler = mFavorCategoryDialog!!.listControler
      controler?.setTexts(texts)
      mFavorCategoryDialog!!.show()
    }
  }

  /**
   * 修改地理位置
   */
  private fun showModifyLocationDialog() {
    // The keyboard is hidden first so it does not cover the city picker. An empty selection leaves
    // the field unchanged.
    InputMethodUtils.hideSoftInputForActivity(this)
    CityUtils.getInstance().showCityPicker(this, object : CityNameInterface {
      override fun onCitySelected(cityName: String?) {
        if (!TextUtils.isEmpty(cityName)) {
          address_et!!.setText(cityName!!.trim { it <= ' ' })
        }
      }
    })
  }

  private fun toNextStep() {
    val intent = initIntent()
    startActivity(intent)
  }

  /**
   * Uploads on an AsyncTask so the network call runs off the UI thread. An upload exception is
   * logged and turned into an empty string, so onPostExecute takes the failure branch.
   */
  private fun uploadVideo(filePath: String?) {
    PromptUtils.showProgressDialog(this, com.zallevan.android.R.string.upload_video_txt, false, false)
    object : AsyncTask<String, Void, String>() {
      override fun doInBackground(vararg params: String): String {
        var vid: String
        try {
          vid = SyncUploadUtils.uploadVideo(UserUtils.getTokenKey(), filePath)
        } catch (e: Exception) {
          LogUtils.error("ApplyStarDetailActivity", Log.getStackTraceString(e))
          vid = ""
        }

        return vid
      }

      // Runs on the UI thread. The URL is stored even when empty. The finish message makes the
      // handler dismiss the loading dialog. Both branches update the video view and log an
      // analytics event with the success or failure value.
      override fun onPostExecute(url: String?) {
        super.onPostExecute(url)
        PromptUtils.dismissProgressDialog()
        mUploadVideoUrl = url
        mMessageHandler.sendEmptyMessage(MESSAGE_UPLOAD_VIDEO_FINISH)
        if (!TextUtils.isEmpty(url)) {
          updateViedeoView(true)

          val umengValues = HashMap<String, String>()
          umengValues.put("申请直播3/3", UmengConfig.AnchorModeType.VIDEO_UPLOAD_SUCCESS.value)
          MobclickAgent.onEvent(this@ApplyStarDetailActivity, "申请手机开播", umengValues)
        } else {
          updateViedeoView(false)
          val content = getString(com.zallevan.android.R.string.upload_video_failed)
          val dialog = StandardPromptDialog(this@ApplyStarDetailActivity, null)
          dialog.setBuyingPromptText(content)
          dialog.setSureButtonText(getString(com.zallevan.android.R.string.ok))
          dialog.show()

          val umengValues = HashMap<String, String>()
          umengValues.put("申请直播3/3", UmengConfig.AnchorModeType.VIDEO_UPLOAD_FAIL.value)
          MobclickAgent.onEvent(this@ApplyStarDetailActivity, "申请手机开播", umengValues)
        }
      }
    }.execute(filePath)
  }

  /**
   * mVideoValid is the flag allowNext checks last; a failed upload clears it even if an earlier
   * upload had succeeded.
   */
  private fun updateViedeoView(isSucess: Boolean) {
    if (isSucess) {
      mVideoValid = true
      upload_video_txt!!.setText("上传成功")
      upload_video_img!!.setImageResource(com.zallevan.android.R.drawable.upload_video_success)
    } else {
      mVideoValid = false
      upload_video_txt!!.setText("上传失败")
      upload_video_img!!.setImageResource(com.zallevan.android.R.drawable.upload_video_icon)
    }
  }

  /**
   * Reports whether anything has been entered on this screen: a name, a passport number, an
   * address, the email or phone flags, QQ or WeChat text, or any uploaded photo or video. It falls
   * back to the base class otherwise. A bound email or phone sets those flags during setup, so
   * then this returns true with nothing typed.
   */
  override fun hasInputContent(): Boolean {
    val realname = realname_et!!.text.toString().trim { it <= ' ' }
    if (!TextUtils.isEmpty(realname)) {
      return true
    }

    val cardType = realcard_type_et!!.text.toString().trim { it <= ' ' }
    if (CARD_PASSPORT == cardType) {
      val cardNum = realcard_num_et!!.text.toString().trim { it <= ' ' }
      if (!TextUtils.isEmpty(cardNum)) {
        return true
      }
    }

    val address = address_et!!.text.toString().trim { it <= ' ' }
    if (!TextUtils.isEmpty(address)) {
      return true
    }

    if (mIsEmailValid) {
      return true
    }

    if (mPhoneNumValid) {
      return true
    }

    val qq = qq_num_et!!.text.toString().trim { it <= ' ' }
    if (!TextUtils.isEmpty(qq)) {
      return true
    }

    val wx = wx_num_et!!.text.toString().trim { it <= ' ' }
    if (!TextUtils.isEmpty(wx)) {
      return true
    }

    if (mHandCardValid || mFaceCardValid || mBackCardValid || mVideoValid) {
      return true
    }

    return super.hasInputContent()
  }

  /**
   * Video results go to onVideoResult whatever the result code. Image results act only on
   * RESULT_OK and move one step down the chain: camera or gallery leads to crop, and crop leads to
   * upload. A cancelled image step is ignored silently.
   */
  public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    if (requestCode == REQUEST_CODE_PICK_VIDEO) {
      onVideoResult(resultCode, data)
    } else {
      if (resultCode == Activity.RESULT_OK) {    //成功获取结果
        if (requestCode == REQUEST_CROP_CAM_IMG_CODE) {
          // mOriginUri is set only by pickImageFromCamera or by restored state, so null here means
          // the camera output cannot be found.
          if (mOriginUri != null) {
            sendCropImgIntent(mOriginUri!!)
          } else {
            onImagePicFail()
          }
        } else if (requestCode == REQUEST_CROP_GAL_IMG_CODE) {
          if (data != null && data!!.getData() != null) {
            sendCropImgIntent(data!!.getData())
          } else {
            onImagePicFail()
          }
        } else if (requestCode == REQUEST_UPLOAD_IMG_CODE) {
          // After cropping, the image is read from the slot's own temp path, not from the result
          // Intent.
          if (StringUtils.isEmpty(tempImagePath)) {
            onImagePicFail()
          } else {
            onImagePicSuccess(tempImagePath)
          }
        }
      }
    }
  }

  override fun onClick(v: View) {

    val vId = v.id
    if (vId == com.zallevan.android.R.id.realcard_type_et) {
      showCardTypeDlg()
    } else if (vId == com.zallevan.android.R.id.address_et) {
      showModifyLocationDialog()
    } else if (vId == com.zallevan.android.R.id.agent_et) {
      showAgentDialog()
    } else if (vId == com.zallevan.android.R.id.category_et) {
      showFavorCategoryDialog()
    } else if (vId == com.zallevan.android.R.id.hand_card) {   //手持证件正面照
      pickPhoto(1)
    } else if (vId == com.zallevan.android.R.id.face_card) {  //证件正面照
      pickPhoto(0)
    } else if (vId == com.zallevan.android.R.id.back_card) {    //证件反面照
      pickPhoto(2)
    } else if (vId == com.zallevan.android.R.id.upload_video_btn) {   //上传视频
      pickVideo()
    } else if (vId == com.zallevan.android.R.id.next_btn) {
      // allowNext has already checked everything. Only the ID-card type needs the OCR chain before
      // moving on, and a passport goes straight to the next screen.
      if (allowNext()) {
        val cardType = realcard_type_et!!.text.toString().trim { it <= ' ' }
        if (CARD_IDENDITY == cardType) {
          checkIdCard()
        } else {
          toNextStep()
        }
      }
    }
  }

  /**
   * The layout must be set before initView looks up views. The agent and category requests start
   * last and fill their lists whenever they reply.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(com.zallevan.android.R.layout.activity_apply_detail_star)

    initView()
    initPhoneNum()
    requestAgentList()
    requestFavorCategoryList()
  }

  /**
   * 上传图片失败
   */
  fun onImagePicFail() {
    PromptUtils.showToast(com.zallevan.android.R.string.upload_star_id_card_failed_txt)
  }

  /**
   * 上传图片成功
   */
  fun onImagePicSuccess(filePath: String?) {
    // The upload starts before the loading dialog is shown; the handler dismisses the dialog when
    // either reply message arrives.
    requestUploadAvatar(filePath)
    mLoadingDialog!!.setContentText(getString(com.zallevan.android.R.string.upload_image))
    mLoadingDialog!!.show()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // The camera writes to the file behind mOriginUri. The activity can be recreated while the
    // camera app is open, so this URI, the current slot and the slot paths are saved and restored
    // to finish the crop.
    outState.putParcelable(KEY_ORIGIN_URI, mOriginUri)
    outState.putInt(KEY_PHONO_TYPE, mPhonoType)
    outState.putString(KEY_LOCAL_PATH, mLocalTempImagePath)
    outState.putString(KEY_LOCAL_PATH_FACE, mLocalTempImagePathFace)
    outState.putString(KEY_LOCAL_PATH_BACK, mLocalTempImagePathBack)
  }

  companion object {

    /**
     * Handler message codes, separate from the request codes below, so the overlapping values 1
     * and 2 do not clash.
     */
    val MSG_UPLOAD_IDCARD_SUCCESS = 1      //上传证件照成功消息
    val MSG_UPLOAD_IDCARD_FAILURE = 2      //上传证件照失败消息
    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on these four
     * distinct values.
     */
    val REQUEST_UPLOAD_IMG_CODE = 3         //截取上传头像成功请求码
    val REQUEST_CROP_GAL_IMG_CODE = 1       //从相册截取图像
    val REQUEST_CROP_CAM_IMG_CODE = 2       //从相机截取图像
    private val REQUEST_CODE_PICK_VIDEO = 4         //选择录像
    /**
     * Only makes the handler dismiss the loading dialog; it has no branch of its own.
     */
    private val MESSAGE_UPLOAD_VIDEO_FINISH = 15 // 上传视频完成

    //申请上传视频
    private val MAX_VIDEO_DURATION: Int = 40 * 1000
    private val MAX_VIDEO_FILE_LEN: Long = 30 * 1024 * 1024

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
     */
    private val KEY_ORIGIN_URI = "origin_uri"
    private val KEY_LOCAL_PATH = "local_path"
    private val KEY_LOCAL_PATH_FACE = "local_path_face"
    private val KEY_LOCAL_PATH_BACK = "local_path_back"
    private val KEY_PHONO_TYPE = "phono_type"

    /**
     * The %d is filled in initTempImagePath; one format per photo slot keeps the three crop
     * outputs apart.
     */
    val LOCAL_TEMP_IMAGE_PATH_FORMAT = ShowConfig.getImageCacheDir() + File.separator + ".%d.temp.jpg"
    val LOCAL_TEMP_IMAGE_PATH_FORMAT_FACE = ShowConfig.getImageCacheDir() + File.separator + ".%d.temp_face.jpg"
    val LOCAL_TEMP_IMAGE_PATH_FORMAT_BACK = ShowConfig.getImageCacheDir() + File.separator + ".%d.temp_back.jpg"
  }
}
