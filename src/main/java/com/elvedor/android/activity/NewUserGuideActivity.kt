/*
 * Shows a step-by-step earning guide for the current user. It has a personal-data section, a charm
 * section and an earning section, and each item shows whether its step is done and opens the
 * screen or request that completes it. Each onResume fetches the person info into data, then
 * checkUserDataOver, checkCharmOver and checkHeightEarningOver rebuild their sections from it and
 * write completion flags into Preferences. The charm section also waits on a second greeting
 * request before it settles. Every request is tagged with TAG so onDestroy can unregister them
 * together, and most click handlers record a tracking event before acting.
 */
package com.elvedor.android.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.lzf.easyfloat.interfaces.OnPermissionResult
import com.lzf.easyfloat.permission.PermissionUtils
import com.welnotix.android.activity.user.account.EditUserInfoActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PersonInfoData
import com.welnotix.android.cloudapi.data.PersonInfoResult
import com.welnotix.android.cloudapi.data.PickParamsResult
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.cache.ObjectCacheID
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.elvedor.android.PPConstant
import com.elvedor.android.base.LocalActivity
import com.elvedor.android.bean.PPGreetResult
import com.elvedor.android.dialog.PPTipDialog
import com.elvedor.android.manager.NotificationUtils
import com.elvedor.android.manager.PPFloatManager
import com.elvedor.android.manager.PPUIManager
import com.elvedor.android.widget.BaseGuideItemView
import com.zallevan.android.R
import kotlinx.android.synthetic.main.activity_new_user_guide.*
import org.json.JSONObject

/**
 * 新用户赚钱活动
 */
class NewUserGuideActivity : LocalActivity() {

    /**
     * Tag attached to every request in this activity; onDestroy passes it to
     * RetrofitManager.unregister.
     */
    val TAG = NewUserGuideActivity::class.java.simpleName

    /**
     * Latest person info from requestData. It stays null until the first successful response, and
     * a failed refresh keeps the previous value. Every data-based check below treats null as not
     * done.
     */
    var data: PersonInfoData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the flag is already in place when the base onCreate runs.
        needFixStatueBar = true
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_new_user_guide
    }

    override fun initViews() {
        mTVTitle.setNavigationListener(View.OnClickListener {
            finish()
        })
        // Only wires the share and weekly-star items; they depend on no fetched data, so they are
        // set once here rather than on each resume.
        checkPlayOver()

        mGuidePrivatePicture.setConfirmClickListener(View.OnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("Af009b012")
            getClientParams()
        })

        mGuideCharm.setConfirmClickListener(View.OnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("Af009b009")
            CommonWebActivity.open(
                this,
                PPConstant.goddessDetailUrl
            )
        })
    }

    /**
     * Opens the photo upload screen only when the server reports the charm level exactly
     * "GODDESS". Any other level, a null result or a failed request shows the same unlock toast.
     */
    private fun getClientParams() {
        val baseUrl = APIConfig.getPebbleApiV1Url()
        val service = RetrofitManager.getApiService(baseUrl, PPAPIService::class.java)
        service.getClientParams(UserUtils.getTokenKey(), UserUtils.getUserId().toString())
            .setTag(TAG)
            .setClass(PickParamsResult::class.java)
            .enqueue(object : RequestCallback<PickParamsResult> {
                override fun onRequestSuccess(result: PickParamsResult?) {
                    if (result?.data?.current_charm_level == "GODDESS") {
                        NewUploadMoodActivity.startWithUploadType(
                            this@NewUserGuideActivity,
                            "upload_photo"
                        )
                    } else {
                        PromptUtils.showToast("魅力等级达到女神可解锁此功能")
                    }
                }

                override fun onRequestFailure(result: PickParamsResult?) {
                    PromptUtils.showToast("魅力等级达到女神可解锁此功能")
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume lets the items reflect changes made in the screens they open,
        // such as EditUserInfoActivity or PPAuthActivity, once the user comes back.
        requestData()
        SensorsUtils.currentInstance.reportScreenView("Af009")
    }

    override fun onPause() {
        super.onPause()
        SensorsUtils.currentInstance.reportScreenView("Af009")
    }

    override fun onDestroy() {
        super.onDestroy()
        RetrofitManager.unregister(TAG)
    }

    private fun requestData() {
        val baseUrl = APIConfig.getPebbleApiV1Url()
        val service = RetrofitManager.getApiService(baseUrl, PPAPIService::class.java)
        service.getPersonInfo(UserUtils.getTokenKey(), UserUtils.getUserId())
            .setTag(TAG)
            .setClass(PersonInfoResult::class.java)
            .enqueue(object : RequestCallback<PersonInfoResult> {
                override fun onRequestSuccess(result: PersonInfoResult?) {
                    // The three section builders all read data, so it must be assigned before they
                    // run.
                    data = result?.data
                    checkUserDataOver()
                    checkCharmOver()
                    checkHeightEarningOver()
                }

                // On failure nothing is redrawn, so the sections keep whatever the last successful
                // response or the initial layout showed.
                override fun onRequestFailure(result: PersonInfoResult?) {

                }
            })
    }

    /**
     * 检查第一次引导
     */
    private fun checkUserDataOver() {
        // Computed once and captured by the identity-auth click handler below, so that handler
        // uses the avatar state from this refresh.
        val hasDefaultHeadImage = checkDefaultHeadImage()
        // The checklist is shown while any step is pending. checkBaseUserDataOver is true when
        // data is missing, while the two auth checks are true when done, hence the negations.
        // Example: avatar uploaded, profile complete, identity authed and people not authed gives
        // false||false||false||true, so the checklist appears.
        if (hasDefaultHeadImage
            || checkBaseUserDataOver()
            || !checkIdentityAuth()
            || !checkPeopleAuth()
        ) {
            // Cleared first because this runs on every resume; without it each refresh would stack
            // another copy of the section.
            mViewPersonalData.removeAllViews()
            val view = LayoutInflater.from(this)
                .inflate(R.layout.pp_view_new_user_guide_personal_data, null)
            val mGuideAvatar = view.findViewById<BaseGuideItemView>(R.id.mGuideAvatar)
            val mGuideData = view.findViewById<BaseGuideItemView>(R.id.mGuideData)
            val mGuiPeopleAuth = view.findViewById<BaseGuideItemView>(R.id.mGuiPeopleAuth)
            val mGuiIdentityAuth = view.findViewById<BaseGuideItemView>(R.id.mGuiIdentityAuth)
            mViewPersonalData.addView(view)
            // For each item, setConfirmSelect receives true when the step is still pending, and
            // the text names the action to take. When the step is done it receives false and a
            // finished label.
            mGuideAvatar.setConfirmSelect(hasDefaultHeadImage)
            mGuideAvatar.setConfirmText(if (hasDefaultHeadImage) "去上传" else "已上传")
            mGuideAvatar.setConfirmClickListener(View.OnClickListener {
                SensorsAutoTrackUtils.getInstance().trackEvent("Af009b001")
                startActivity(Intent(this, EditUserInfoActivity::class.java))
            })
            // checkBaseUserDataOver is re-evaluated for each call, but data does not change
            // between them, so the results match.
            mGuideData.setConfirmSelect(checkBaseUserDataOver())
            mGuideData.setConfirmText(if (checkBaseUserDataOver()) "去完善" else "已完善")
            mGuideData.setConfirmClickListener(View.OnClickListener {
                SensorsAutoTrackUtils.getInstance().trackEvent("Af009b002")
                startActivity(Intent(this, EditUserInfoActivity::class.java))
            })
            mGuiPeopleAuth.setConfirmSelect(checkPeopleAuth().not())
            mGuiPeopleAuth.setConfirmClickListener(View.OnClickListener {
                SensorsAutoTrackUtils.getInstance().trackEvent("Af009b003")
                startActivity(Intent(this, PPAuthActivity::class.java))
            })
            mGuiPeopleAuth.setConfirmText(if (checkPeopleAuth()) "已认证" else "去认证")
            mGuiIdentityAuth.setConfirmSelect(!checkIdentityAuth())
            mGuiIdentityAuth.setConfirmText(if (checkIdentityAuth()) "已认证" else "去认证")
            mGuiIdentityAuth.setConfirmClickListener(View.OnClickListener {
                SensorsAutoTrackUtils.getInstance().trackEvent("Af009b004")
                // Identity auth is blocked while the avatar is the registration default, using the
                // value captured when this section was built.
                if (hasDefaultHeadImage) {
                    PromptUtils.showToast("请先上传本人头像")
                } else {
                    startActivity(Intent(this, PPAuthActivity::class.java))
                }
            })
            // Stores false for the personal-data step; the else branch stores true once every
            // condition passes.
            Preferences.currentEditor().putBoolean("PP_MAKE_MONEY_PERSONAL_DATA", false)
        } else {
            // All four steps are done, so the checklist is replaced with the shared completed
            // layout, titled for step one.
            mViewPersonalData.removeAllViews()
            val inflate = LayoutInflater.from(this)
                .inflate(R.layout.pp_new_user_guide_over, null)
            val mTVConfirmTitle = inflate.findViewById<TextView>(R.id.mTVConfirmTitle)
            mTVConfirmTitle.text = "第一步：完善资料  解锁超强曝光"
            mViewPersonalData.addView(inflate)
            Preferences.currentEditor().putBoolean("PP_MAKE_MONEY_PERSONAL_DATA", true)
        }
    }

    /**
     * 检查第二次魅力引导
     */
    private fun checkCharmOver() {
        val musicVideo = checkMusicVideo()
        // Face beauty completion comes from a stored preference, not from the server data; it
        // defaults to not set.
        val faceUnity = Preferences.getBoolean("PP_SET_FACE_UNITY", false)
        val notice = NotificationUtils.isNotificationEnabled(this)
        // getGreetData draws the three local items immediately and finishes the section after the
        // greeting request.
        getGreetData(musicVideo, faceUnity, notice)
    }

    private fun getGreetData(musicVideo: Boolean, faceUnity: Boolean, notice: Boolean) {
        // overAll stays true only when the ringtone is set (musicVideo false), face beauty is set
        // and notifications are enabled. Example: musicVideo=false, faceUnity=true, notice=false
        // gives overAll=false.
        var overAll = true
        if (musicVideo
            || !faceUnity
            || !notice
        ) {
            overAll = false
        }
        // Inflated on every call but attached only when a local item is pending. When overAll is
        // true it stays detached, and the greeting callback decides what to show.
        val view =
            LayoutInflater.from(this).inflate(R.layout.pp_view_new_user_guide_charm, null)
        if (overAll.not()) {
            mViewCharm.removeAllViews()
            mViewCharm.addView(view)
            setCharmAbout(view, musicVideo, faceUnity, notice)
            Preferences.currentEditor().putBoolean("PP_MAKE_MONEY_CHARM", false)
        }
        val baseUrl = APIConfig.getPebbleApiV1Url()
        val service = RetrofitManager.getApiService(baseUrl, PPAPIService::class.java)
        // Greeting content counts as done only when the response holds exactly three items. Null
        // data, any other count, or a failed request mark the charm step incomplete and show the
        // greeting item as pending.
        service.getGreet().setClass(PPGreetResult::class.java)
            .setTag(TAG)
            .enqueue(object : RequestCallback<PPGreetResult> {
                override fun onRequestSuccess(result: PPGreetResult) {
                    val items = result.data?.items
                    if (items == null || items.size != 3) {
                        Preferences.currentEditor().putBoolean("PP_MAKE_MONEY_CHARM", false)
                        // Passing overAll.not() tells initCallHello whether view is already
                        // attached. When it is not, a fresh charm view is inflated and attached
                        // before the greeting item is filled in.
                        initCallHello(view, overAll.not(), musicVideo, faceUnity, notice, false)
                        return
                    }
                    // 打招呼多语音已完成
                    if (overAll) {
                        // Every charm item, greeting included, is done, so the completed layout
                        // replaces the section and the step flag becomes true.
                        mViewCharm.removeAllViews()
                        val inflate = LayoutInflater.from(this@NewUserGuideActivity)
                            .inflate(R.layout.pp_new_user_guide_over, null)
                        val mTVConfirmTitle = inflate.findViewById<TextView>(R.id.mTVConfirmTitle)
                        mTVConfirmTitle.text = "第二步：提高魅力  更受异性欢迎"
                        mViewCharm.addView(inflate)
                        Preferences.currentEditor().putBoolean("PP_MAKE_MONEY_CHARM", true)
                    } else {
                        Preferences.currentEditor().putBoolean("PP_MAKE_MONEY_CHARM", false)
                        // Local items are pending but the greeting is done, so the already
                        // attached view gets its greeting item marked finished.
                        initCallHello(view, overAll.not(), musicVideo, faceUnity, notice, true)
                    }
                }

                override fun onRequestFailure(result: PPGreetResult) {
                    Preferences.currentEditor().putBoolean("PP_MAKE_MONEY_CHARM", false)
                    initCallHello(view, overAll.not(), musicVideo, faceUnity, notice, false)
                }
            })
    }

    /**
     * [checkOver] is true when the charm view was already added to the layout.
     */
    private fun initCallHello(
        views: View,
        checkOver: Boolean,
        musicVideo: Boolean,
        faceUnity: Boolean,
        notice: Boolean,
        isOver: Boolean
    ) {
        var view = views
        // Example: overAll is true and the greeting returns two items, so checkOver is false. The
        // unattached view passed in is replaced by a newly inflated one, which is attached and has
        // its three local items set before setCallHellData marks the greeting pending.
        if (checkOver.not()) {
            view = LayoutInflater.from(this)
                .inflate(R.layout.pp_view_new_user_guide_charm, null)
            mViewCharm.removeAllViews()
            mViewCharm.addView(view)
            setCharmAbout(view, musicVideo, faceUnity, notice)
        }
        setCallHellData(view, isOver)
    }

    /**
     * Fills the ringtone, face beauty and notification items on a charm view. musicVideo is true
     * when the ringtone field is empty, so its select and text flip the opposite way from the
     * other two.
     */
    private fun setCharmAbout(
        view: View,
        musicVideo: Boolean,
        faceUnity: Boolean,
        notice: Boolean
    ) {
        val mGuideMusicVideo = view.findViewById<BaseGuideItemView>(R.id.mGuideMusicVideo)
        mGuideMusicVideo.setConfirmSelect(musicVideo)
        mGuideMusicVideo.setConfirmText(if (musicVideo) "去上传" else "已上传")
        mGuideMusicVideo.setConfirmClickListener(View.OnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("Af009b005")
            PPUIManager.openMyRingtone(this@NewUserGuideActivity, data)
        })
        val mGuideFaceUnity = view.findViewById<BaseGuideItemView>(R.id.mGuideFaceUnity)
        mGuideFaceUnity.setConfirmSelect(faceUnity.not())
        mGuideFaceUnity.setConfirmText(if (faceUnity) "已设置" else "去设置")
        mGuideFaceUnity.setConfirmClickListener(View.OnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("Af009b007")
            PPUIManager.openFaceBeautyPreview(this@NewUserGuideActivity)
        })
        val mGuideNotice = view.findViewById<BaseGuideItemView>(R.id.mGuideNotice)
        mGuideNotice.setConfirmSelect(notice.not())
        mGuideNotice.setConfirmText(if (notice) "已开启" else "去开启")
        mGuideNotice.setConfirmClickListener(View.OnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("Af009b008")
            NotificationUtils.openNotificationSetting(this@NewUserGuideActivity)
        })
    }

    /**
     * isOver true means the greeting content already has three items; the item then shows a
     * finished label and is not selected.
     */
    private fun setCallHellData(
        view: View,
        isOver: Boolean
    ) {
        val mGuideCallHello = view.findViewById<BaseGuideItemView>(R.id.mGuideCallHello)
        mGuideCallHello.setConfirmSelect(isOver.not())
        mGuideCallHello.setConfirmText(if (isOver) "已设置" else "去设置")
        mGuideCallHello.setConfirmClickListener(View.OnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("Af009b006")
            val intent =
                Intent(this@NewUserGuideActivity, MySayHelloActivity::class.java)
            startActivity(intent)
        })
    }

    /**
     * 第三次日收益
     */
    private fun checkHeightEarningOver() {
        // Runs on every refresh. The labels come from data, and the click listeners are set again
        // each time on the same views.
        checkCallHelper()
        mGuideChatHelper.setConfirmClickListener(View.OnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("Af009b010")
            openCallHelper()
        })
        checkReceivingOrders()
        mGuideReceivingOrders.setConfirmClickListener(View.OnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("Af009b011")
            showOpenFloat()
        })
    }

    /**
     * Null data or a null flag counts as not authenticated.
     */
    private fun checkIdentityAuth() = data?.identity_auth == true

    private fun checkPeopleAuth() = data?.real_people_auth == true

    /**
     * True when the user's picture URL equals the default registration avatar from the cached
     * common properties. With no cached JSON it returns true, treating the avatar as default,
     * while any parse error returns false.
     */
    private fun checkDefaultHeadImage(): Boolean {
        val jsonString =
            Cache.getCachedJson(ObjectCacheID.PROPERTIES_COMMON_PUBLIC.name)
                ?.getString()
        if (jsonString != null) {
            // The default avatar is nested as JSON strings: user -> regist -> default -> headimg
            return try {
                val user = JSONObject(jsonString).optString("user")
                val regist = JSONObject(user).optString("regist")
                val default = JSONObject(regist).optString("default")
                val headimg = JSONObject(default).optString("headimg")
                headimg == UserUtils.getUserPicUrl()
            } catch (e: Exception) {
                false
            }
        } else {
            return true
        }
    }

    /**
     * Returns true while any profile field is still missing.
     */
    private fun checkBaseUserDataOver() =
        if (data?.label.isNullOrEmpty()
            || data?.autograph.isNullOrEmpty()
            || data?.location.isNullOrEmpty()
            || data?.audio_autograph.isNullOrEmpty()
            || data?.birthday.isNullOrEmpty()
            || data?.vocation.isNullOrEmpty()
            || data?.education.isNullOrEmpty()
            || data?.salary.isNullOrEmpty()
            || data?.character.isNullOrEmpty()
            || data?.figure.isNullOrEmpty()
            || data?.weight.isNullOrEmpty()
            || data?.height.isNullOrEmpty()
            || data?.emotion_status.isNullOrEmpty()
            || data?.accept_dates.isNullOrEmpty()
            || data?.interest.isNullOrEmpty()
        ) {
            true
        } else false


    /**
     * True when use_in_crbt is null or empty, which marks the ringtone step as pending; null data
     * also yields true.
     */
    private fun checkMusicVideo() = TextUtils.isEmpty(data?.use_in_crbt)

    private fun checkCallHelper() {
        // Null data or a null field counts as off, so the item shows the enable action.
        val checkCallHelper = data?.chat_helper ?: false
        mGuideChatHelper.setConfirmText(if (checkCallHelper) "已开启" else "去开启")
        mGuideChatHelper.setConfirmSelect(checkCallHelper.not())
    }

    private fun openCallHelper() {
        val baseUrl = APIConfig.getPebbleApiV1Url()
        val service = RetrofitManager.getApiService(baseUrl, PPAPIService::class.java)
        // Requests the opposite of the current chat_helper value. With no data or no field it
        // defaults to true and so sends false. Example: chat_helper=false sends true.
        service.setChatHelper(!(data?.chat_helper ?: true))
            .setClass(BaseResult::class.java)
            .setTag(TAG)
            .enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestSuccess(result: BaseResult?) {
                    // Success does not update data locally; it refetches everything so every
                    // section reflects the new server state.
                    requestData()
                }

                override fun onRequestFailure(result: BaseResult?) {
                    // Shows the server message when present, else a generic failure text.
                    val msg = result?.serverMsg ?: "开启失败"
                    PromptUtils.showToast(msg)
                }
            })
    }

    private fun checkPlayOver() {
        mGuideShare.setConfirmClickListener(View.OnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("Af009b014")
            CommonWebActivity.open(this@NewUserGuideActivity, PPConstant.shareAwardUrl)
        })
        mGuideList.setConfirmClickListener(View.OnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("Af009b015")
            CommonWebActivity.open(this@NewUserGuideActivity, PPConstant.weeklyStarUrl)
        })
    }

    private fun checkReceivingOrders() {
        // Same null-as-off rule as checkCallHelper; takeOrder updates this field locally and calls
        // this again.
        val checkReceivingOrders = data?.receiving_orders ?: false
        mGuideReceivingOrders.setConfirmText(if (checkReceivingOrders) "已开启" else "去开启")
        mGuideReceivingOrders.setConfirmSelect(checkReceivingOrders.not())
    }

    private fun showOpenFloat() {
        // Proceeds when at least one of identity_auth or real_people_auth is true. Only when
        // neither is true does it toast and stop.
        if (data?.identity_auth != true && data?.real_people_auth != true) {
            PromptUtils.showToast("请先去认证中心完成真人认证、实名认证")
            return
        }
        PPTipDialog.DialogStepBuilder.createSteps().setContext(this)
            .setTitle("一键开启接单模式")
            .setContent("开启后可以收到更多电话\n请确保10秒内可以接通电话")
            .setCancelText("取消")
            .setConfirmText("一键开启接单")
            .setConfirmListener {
                // Order mode needs the permission checked by PermissionUtils before takeOrder.
                // When it is missing it is requested, and takeOrder runs only if it is granted;
                // otherwise a toast explains why.
                if (PermissionUtils.checkPermission(this)) {
                    takeOrder(true)
                } else {
                    PermissionUtils.requestPermission(this, object :
                        OnPermissionResult {
                        override fun permissionResult(isOpen: Boolean) {
                            if (isOpen) {
                                takeOrder(true)
                            } else {
                                PromptUtils.showToast("请开启悬浮窗权限，否则无法开启接单模式")
                            }
                        }
                    })
                }
            }
            .build().show()
    }

    /**
     * Sends the requested order state. Only on success does it write that state into data, refresh
     * the item and show the floating window through PPFloatManager. If data is null the write is
     * skipped, and the refreshed item still shows the enable action.
     */
    private fun takeOrder(isTakeOrder: Boolean) {
        val baseUrl = APIConfig.getPebbleApiV1Url()
        val service = RetrofitManager.getApiService(baseUrl, PPAPIService::class.java)
        service.setStartPick(isTakeOrder)
            .setClass(BaseResult::class.java)
            .setTag(TAG)
            .enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestSuccess(result: BaseResult?) {
                    data?.receiving_orders = isTakeOrder
                    checkReceivingOrders()
                    PPFloatManager.showFloat(this@NewUserGuideActivity)
                }

                override fun onRequestFailure(result: BaseResult?) {
                    val msg = result?.serverMsg ?: "网络请求失败"
                    PromptUtils.showToast(msg)
                }
            })
    }

    /**
     * Tracks on every finish, including the one triggered by the navigation button handler set in
     * initViews.
     */
    override fun finish() {
        super.finish()
        SensorsAutoTrackUtils.getInstance().trackEvent("Af009b016")
    }
}
