/*
 * Backs a profile screen by loading person info, price info and a banner list, and by switching
 * two server-side settings on or off. Each request is a callback call wrapped in
 * suspendCancellableCoroutine. A failure resumes with null or a (-1, message) pair instead of
 * throwing, and cancelling the coroutine cancels the request. initLoad and resumeRefreshData run
 * the loaders in order on Dispatchers.IO, so those results arrive through postValue. The two
 * toggle methods run on viewModelScope's main dispatcher and push a (code, open, message) Triple
 * to single-event LiveData. A loaded person record is also copied back into Cache for its picture
 * URL and cash_out fields, and the menu lists are built on demand from the isPeiPei and isManager
 * checks.
 */
package com.elvedor.android.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PPPriceData
import com.welnotix.android.cloudapi.data.PPPriceResult
import com.welnotix.android.cloudapi.data.PersonInfoData
import com.welnotix.android.cloudapi.data.PersonInfoResult
import com.welnotix.android.cloudapi.data.PickParamsResult
import com.welnotix.android.cloudapi.result.LoginInfo
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.elvedor.android.bean.PPActivityBannerInfo
import com.elvedor.android.bean.PPActivityListInfo
import com.elvedor.android.bean.PPMineSettingItemShowBean
import com.elvedor.android.bean.isManager
import com.elvedor.android.bean.isPeiPei
import com.elvedor.android.utils.SingleEventLiveData
import com.zallevan.android.R

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Each mutable holder stays private and is exposed as read-only LiveData, through either a
 * property or a getter.
 */
class PPMineViewModel : ViewModel(){
    /**
     * Filled only by loadUserInfo from an IO coroutine, and read by the UI through getPersonInfo.
     */
    private val personInfoData = MutableLiveData<PersonInfoData>()
    private val personInfo:LiveData<PersonInfoData> = personInfoData
    /**
     * Filled only for isPeiPei accounts; for others it is never set.
     */
    private val ppPriceData = MutableLiveData<PPPriceData>()
    private val ppPrice:LiveData<PPPriceData> = ppPriceData
    private val bannerListData = MutableLiveData<List<PPActivityBannerInfo>>()
    val bannerList:LiveData<List<PPActivityBannerInfo>> = bannerListData

    /**
     * Triple holds the result code (0 on success, -1 on failure), the requested open flag, and a
     * message that is empty on success.
     */
    private val takeOrderEvent = SingleEventLiveData<Triple<Int, Boolean, String>>()
    val takeOrderResult: LiveData<Triple<Int, Boolean, String>> = takeOrderEvent

    private val controlCallEvent = SingleEventLiveData<Triple<Int, Boolean, String>>()
    val controlCallResult: LiveData<Triple<Int, Boolean, String>> = controlCallEvent

    fun getPersonInfo(): LiveData<PersonInfoData> {
        return personInfo
    }

    fun getPPPrice(): LiveData<PPPriceData> {
        return ppPrice
    }
    /**
     * Lazy, so Cache.getLoginInfos() is called only once, at the first syncPicUrl, and that result
     * is reused afterwards.
     */
    private val loginInfoList by lazy { Cache.getLoginInfos() }

    /**
     * Never throws on a failed request: success maps to (0, "") and failure to (-1, the server
     * message or a fallback meaning "network request failed").
     */
    private suspend fun takeOrderSuspend(open: Boolean): Pair<Int, String> =
        suspendCancellableCoroutine { cont ->
            val req = RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .setStartPick(open).setClass(BaseResult::class.java)
                .apply {
                    // enqueue runs inside apply so that req still refers to the request object and
                    // invokeOnCancellation can cancel it.
                    enqueue(object : RequestCallback<BaseResult> {
                        override fun onRequestSuccess(result: BaseResult?) { cont.resume(0 to "") }
                        override fun onRequestFailure(result: BaseResult?) {
                            val msg = result?.serverMsg ?: "网络请求失败"
                            cont.resume(-1 to msg)
                        }
                    })
                }
            // If viewModelScope is cancelled before a callback fires, the request is cancelled
            // too; a later resume on the cancelled continuation is ignored.
            cont.invokeOnCancellation { req.cancelAction() }
        }

    fun takeOrder(open: Boolean) {
        viewModelScope.launch {
            val result = takeOrderSuspend(open)
            // Assigning value (not postValue) is valid because viewModelScope.launch without a
            // dispatcher runs on the main thread.
            takeOrderEvent.value = Triple(result.first, open, result.second)
        }
    }

    private suspend fun controlCallHelperSuspend(open: Boolean): Pair<Int, String> =
        suspendCancellableCoroutine { cont ->
            val req = RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .setChatHelper(open).setClass(BaseResult::class.java)
                .apply {
                    enqueue(object : RequestCallback<BaseResult> {
                        override fun onRequestSuccess(result: BaseResult?) { cont.resume(0 to "") }
                        override fun onRequestFailure(result: BaseResult?) {
                            // The fallback text follows the request: "开启失败" (enabling failed) when
                            // open is true, otherwise "关闭失败" (disabling failed).
                            val msg = result?.serverMsg ?: if (open) "开启失败" else "关闭失败"
                            cont.resume(-1 to msg)
                        }
                    })
                }
            cont.invokeOnCancellation { req.cancelAction() }
        }

    fun controlCall(open: Boolean) {
        viewModelScope.launch {
            val result = controlCallHelperSuspend(open)
            controlCallEvent.value = Triple(result.first, open, result.second)
        }
    }

    /**
     * Sends the token and the user id as a String, and resumes with the parsed result or with null
     * on any failure.
     */
    private suspend fun getClientParams(): PickParamsResult? =
        suspendCancellableCoroutine { cont ->
            val req = RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .getClientParams(UserUtils.getTokenKey(), UserUtils.getUserId().toString())
                .setClass(PickParamsResult::class.java)
                .apply {
                    enqueue(object : RequestCallback<PickParamsResult> {
                        override fun onRequestSuccess(result: PickParamsResult?) { cont.resume(result) }
                        override fun onRequestFailure(result: PickParamsResult?) { cont.resume(null) }
                    })
                }
            cont.invokeOnCancellation { req.cancelAction() }
        }

    /**
     * Returns true only when the cached property pp_wechat_setting_open parses as "true"
     * (case-insensitive); a missing key, any other text or an exception from Cache gives false.
     */
    private fun isWechatSettingOpen():Boolean{
        return try {
            Cache.getProperties()["pp_wechat_setting_open"]?.toBoolean()?:false
        }catch (e:Exception){
            e.printStackTrace()
            false
        }
    }
    /**
     * Builds the top grid in insertion order, in one of three role branches. An isPeiPei account
     * gets 5 items, or 6 when the WeChat setting is on. A manager gets 5, and any other account
     * gets 2.
     */
    fun getTopSettingItems(): List<PPMineSettingItemShowBean> {

        val items = mutableListOf<PPMineSettingItemShowBean>()
        if(isPeiPei()){
            items.add(PPMineSettingItemShowBean("tag_today_data", R.drawable.icon_mine_setting_item_today_data, "今日数据"))
            items.add(PPMineSettingItemShowBean("tag_daily_task", R.drawable.icon_mine_setting_item_daily_task, "每日任务"))
            items.add(PPMineSettingItemShowBean("tag_invite_gift", R.drawable.icon_mine_setting_item_invite, "邀请有礼"))
            items.add(PPMineSettingItemShowBean("tag_money_strategy", R.drawable.icon_mine_setting_item_money_strategy, "赚钱攻略"))
            items.add(PPMineSettingItemShowBean("tag_my_home", R.drawable.icon_mine_setting_item_home, "我的主页"))
            if(isWechatSettingOpen()){
                items.add(PPMineSettingItemShowBean("tag_my_wechat", R.drawable.icon_mine_setting_item_wechat, "我的微信"))
            }
        }else if(isManager()){
            items.add(PPMineSettingItemShowBean("tag_my_guild", R.drawable.icon_mine_setting_item_guild, "我的公会"))
            items.add(PPMineSettingItemShowBean("tag_welfare_center", R.drawable.icon_mine_setting_item_money_strategy, "福利中心"))
            items.add(PPMineSettingItemShowBean("tag_invite_gift", R.drawable.icon_mine_setting_item_invite, "邀请有礼"))
            items.add(PPMineSettingItemShowBean("tag_my_home", R.drawable.icon_mine_setting_item_home, "我的主页"))
            items.add(PPMineSettingItemShowBean("tag_my_dynamic", R.drawable.icon_mine_setting_item_dynamic, "我的动态"))
        }else{
            items.add(PPMineSettingItemShowBean("tag_my_home", R.drawable.icon_mine_setting_item_home, "我的主页"))
            items.add(PPMineSettingItemShowBean("tag_my_dynamic", R.drawable.icon_mine_setting_item_dynamic, "我的动态"))
        }
        return items
    }



    /**
     * isPeiPei accounts get three extra entries in front of the five common ones, for 8 in total,
     * and other accounts get 5. Only the greeting entry passes a fourth argument ("立即添加").
     */
    fun getMenuItems(): List<PPMineSettingItemShowBean> {

        val items = mutableListOf<PPMineSettingItemShowBean>()
        if(isPeiPei()){
            items.add(PPMineSettingItemShowBean("tag_say_hello", R.drawable.icon_mine_setting_item_hello, "我的招呼","立即添加"))
            items.add(PPMineSettingItemShowBean("tag_ring_tone", R.drawable.icon_mine_setting_item_ring, "我的彩铃"))
            items.add(PPMineSettingItemShowBean("tag_my_dynamic", R.drawable.icon_mine_setting_item_dynamic_outline, "我的动态"))
        }
        items.add(PPMineSettingItemShowBean("tag_my_album", R.drawable.icon_mine_setting_item_album, "我的相册"))
        items.add(PPMineSettingItemShowBean("tag_my_beauty", R.drawable.icon_mine_setting_item_beauty, "美颜管理"))
        items.add(PPMineSettingItemShowBean("tag_auth_center", R.drawable.icon_mine_setting_item_auth, "认证中心"))
        items.add(PPMineSettingItemShowBean("tag_custom_service", R.drawable.icon_mine_setting_item_kf, "在线客服"))
        items.add(PPMineSettingItemShowBean("tag_my_setting", R.drawable.icon_mine_setting_item_setting, "设置"))


        return items
    }

    /**
     * Resumes with the whole PPPriceResult on success and with null on failure; the caller unwraps
     * data.
     */
    private suspend fun getPPPriceInfo(): PPPriceResult? =
        suspendCancellableCoroutine { cont ->
            val req = RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .getPriceInfo(UserUtils.getTokenKey())
                .setClass(PPPriceResult::class.java)
                .apply {
                    enqueue(object : RequestCallback<PPPriceResult> {
                        override fun onRequestSuccess(result: PPPriceResult?) { cont.resume(result) }
                        override fun onRequestFailure(result: PPPriceResult?) { cont.resume(null) }
                    })
                }
            cont.invokeOnCancellation { req.cancelAction() }
        }

    /**
     * Unlike the other helpers, no setClass is called here: enqueue and cancelAction are used
     * directly on the call returned by getPersonInfo.
     */
    private suspend fun getUserInfo(): PersonInfoResult? =
        suspendCancellableCoroutine { cont ->
            val userCall = RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .getPersonInfo(UserUtils.getTokenKey(), UserUtils.getUserId())
            userCall.enqueue(object : RequestCallback<PersonInfoResult> {
                override fun onRequestSuccess(result: PersonInfoResult?) { cont.resume(result) }
                override fun onRequestFailure(result: PersonInfoResult?) { cont.resume(null) }
            })
            cont.invokeOnCancellation { userCall.cancelAction() }
        }

    /**
     * The three loads run one after another, each waiting for its request. A failed load only
     * skips its own post, because every helper returns null instead of throwing.
     */
    fun initLoad(){
        viewModelScope.launch(Dispatchers.IO) {
            loadUserInfo()
            loadPpPriceInfo()
            loadBannerInfo()
        }
    }
    /**
     * Resumes with the data list of PPActivityListInfo, so a failed request and a response with
     * null data both give null.
     */
    private suspend fun requestBanner(): List<PPActivityBannerInfo>? =
        suspendCancellableCoroutine { cont ->
            val req = RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .getPickStarBanner()
                .setClass(PPActivityListInfo::class.java)
                .apply {
                    enqueue(object : RequestCallback<PPActivityListInfo> {
                        override fun onRequestSuccess(result: PPActivityListInfo?) { cont.resume(result?.data) }
                        override fun onRequestFailure(result: PPActivityListInfo?) { cont.resume(null) }
                    })
                }
            cont.invokeOnCancellation { req.cancelAction() }
        }
    /**
     * Only null is filtered out. An empty list is still posted, and resumeRefreshData will then
     * request banners again.
     */
    private suspend fun loadBannerInfo() {
        val list = requestBanner()
        if (list != null) {
            bannerListData.postValue(list)
        }
    }

    private suspend fun loadPpPriceInfo() {
        // Non-PeiPei accounts never request the price, so ppPrice keeps no value for them.
        if (!isPeiPei()) return
        val result = getPPPriceInfo()
        if (result != null) {
            result.data?.let { ppPriceData.postValue(it) }
        }
    }

    private suspend fun loadUserInfo(){
        val result = getUserInfo()
        if (result != null) {
            // The record is posted first and then copied into Cache; a null result or null data
            // leaves both untouched.
            result.data?.let {
                personInfoData.postValue(it)
                syncPicUrl(it)
                syncCashOut(it)
            }
        }
    }
    fun resumeRefreshData() {
        // 刷新个人信息和价格信息，横幅为空时重新加载
        viewModelScope.launch(Dispatchers.IO) {
            loadUserInfo()
            loadPpPriceInfo()
            // The value read from this IO thread reflects only posts already delivered to the main
            // thread, so an initLoad banner post still pending counts as empty here.
            if(bannerListData.value.isNullOrEmpty()){
                loadBannerInfo()
            }
        }
    }

    /**
     * let is called on a nullable value, so the null check inside covers both a missing user info
     * and missing data. Cache is written only when the picture differs.
     */
    private fun syncPicUrl(userData: PersonInfoData) {
        // 把当前账号的data更新
        Cache.getUserInfo()?.data.let { result ->
            if (result != null && result.picUrl != userData.pic) {
                result.picUrl = userData.pic
                // Stores whatever Cache.getUserInfo() returns at this point, after picUrl was set
                // on the data object read from it.
                Cache.setUserInfo(Cache.getUserInfo())
            }
        }
        // 把切换账号时使用过得数据更新
        if (loginInfoList.isNullOrEmpty()) return
        // Only the first stored login entry is compared. Any mismatch there, including a null
        // userInfoResult or data, triggers Cache.updateLoginUserPicUrl.
        val loginInfo: LoginInfo = loginInfoList[0]
        if (loginInfo.userInfoResult?.data?.picUrl != userData.pic) {
            Cache.updateLoginUserPicUrl(userData.pic)
        }
    }

    /**
     * Same compare-and-store pattern as syncPicUrl, applied only to cash_out and only to the
     * current user info, not to the login list.
     */
    private fun syncCashOut(userData: PersonInfoData) {
        Cache.getUserInfo()?.data.let { result ->
            if (result != null && result.cash_out != userData.cash_out) {
                result.cash_out = userData.cash_out
                Cache.setUserInfo(Cache.getUserInfo())
            }
        }
    }

}
