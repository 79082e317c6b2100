/*
 * Loads the signed-in user's profile and a new-user-activity flag, and saves an edited profile,
 * uploading a new picture first when one is set. Each callback-based request is wrapped in a
 * suspend function, and the results reach the UI only through LiveData. requestInfo runs once from
 * init: it fetches the profile, waits five seconds, then fetches client params. updateUserInfo
 * posts a start marker, optionally uploads the picture, sends the update and then posts the final
 * status pair.
 */
package com.elvedor.android.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PersonInfoData
import com.welnotix.android.cloudapi.data.PersonInfoResult
import com.welnotix.android.cloudapi.data.PickParamsResult
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.elvedor.android.base.PPImageUploader
import com.elvedor.android.base.UploadCallback
import com.elvedor.android.utils.SingleEventLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

class PPUserInitInfoFillViewModel : ViewModel(){

    private val mutableNewUserActivity = MutableLiveData<Boolean>()
    val newUserActivity : LiveData<Boolean>
        get() = mutableNewUserActivity
    private val mutablePersonInfo = MutableLiveData<PersonInfoData>()
    val personInfo3 : LiveData<PersonInfoData>
        get() = mutablePersonInfo
    /**
     * Holds a status code and message pair: 0 with an empty message when a save starts, 1 on
     * success, -1 on failure.
     */
    private val mutableUpdateResult = SingleEventLiveData<Pair<Int, String>>()
    val updateResult : LiveData<Pair<Int, String>>
        get() = mutableUpdateResult

    /**
     * Loading starts as soon as the ViewModel is built, so observers need not trigger it.
     */
    init {
        requestInfo()
    }

    private fun requestInfo(){
        viewModelScope.launch(Dispatchers.Main) {
            val personInfo = getUserInfo()
            // A null result or null data leaves personInfo3 unset, so observers receive nothing.
            personInfo?.data?.let {
                mutablePersonInfo.postValue(it)
            }
            // Runs inside viewModelScope, so clearing the ViewModel during this wait cancels the
            // client params request.
            delay(5000)
            val commonClient = requestCommonClient()
            // A null result or a missing flag counts as false, so newUserActivity always gets a
            // value once the wait ends.
            val newUserActivity = commonClient?.data?.have_new_user_activity?:false
            mutableNewUserActivity.postValue(newUserActivity)
        }
    }

    /**
     * Cancelling the caller's coroutine also cancels the pending call through cancelAction; a
     * failed request resumes with null.
     */
    internal suspend fun getUserInfo() : PersonInfoResult? = suspendCancellableCoroutine { mycoroutine ->
        val requestCall =
            RetrofitManager.getApiService(
                APIConfig.getPebbleApiV1Url(),
                PPAPIService::class.java
            ).getPersonInfo(UserUtils.getTokenKey(), UserUtils.getUserId())
        requestCall.enqueue(object : RequestCallback<PersonInfoResult>{
            override fun onRequestFailure(loginResult: PersonInfoResult?) {
                mycoroutine.resume(null)
            }

            override fun onRequestSuccess(loginResult: PersonInfoResult?) {
                mycoroutine.resume(loginResult)
            }
        })
        mycoroutine.invokeOnCancellation {
            requestCall.cancelAction()
        }
    }

    /**
     * Both callbacks resume with whatever result arrives, so a failed request can still yield a
     * non-null object, and callers cannot tell the two cases apart.
     */
    internal suspend fun requestCommonClient()  : PickParamsResult? = suspendCoroutine { mycoroutine->
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .getClientParams(UserUtils.getTokenKey(), UserUtils.getUserId().toString())
            .setClass(PickParamsResult::class.java)
            .enqueue(object : RequestCallback<PickParamsResult>{
                override fun onRequestFailure(result: PickParamsResult?) {
                    mycoroutine.resume(result)
                }

                override fun onRequestSuccess(result: PickParamsResult?) {
                    mycoroutine.resume(result)
                }
            })
    }

    /**
     * On success it returns 1 with a fixed message; on failure it returns -1 with the server
     * message, or "" when there is none.
     */
    internal suspend fun requestUpdateUserInfo(info : PersonInfoData) : Pair<Int,String> = suspendCoroutine { mycoroutine->
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .updateUser(info)
            .setClass(BaseResult::class.java)
            .enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestFailure(baseBeanEnity: BaseResult?) {
                    val errorMsg = baseBeanEnity?.getServerMsg()?:""
                    mycoroutine.resume(-1 to errorMsg)
                }

                override fun onRequestSuccess(baseBeanEnity: BaseResult?) {
                    mycoroutine.resume(1 to "设置成功")
                }

            })
    }

    fun updateUserInfo(editPersonInfo : PersonInfoData){
        viewModelScope.launch(Dispatchers.Main) {
            // Posted before the upload starts so the UI can show that a save is in progress.
            mutableUpdateResult.postValue(0 to "")
            val pic = editPersonInfo.pic
            var picFailed = false
            if (!pic.isNullOrEmpty()){
                val result = uploadFile(pic,"img")
                // If the upload fails, no pic is sent, so the server keeps the old one while the
                // other fields are still saved, and the failure is posted; a success with a null
                // url sets it to "".
                result?.apply {
                    editPersonInfo.pic = first
                } ?: run {
                    editPersonInfo.pic = null
                    picFailed = true
                }
            }
            val result = requestUpdateUserInfo(editPersonInfo)
            // If the upload failed but the server returns 1, the posted pair is -1 with the
            // picture-failure message. If the server itself fails, its own -1 pair is posted
            // unchanged.
            mutableUpdateResult.postValue(if (picFailed && result.first == 1) -1 to "头像上传失败" else result)
        }
    }

    /**
     * Resumes with the url and bucket, each turned into "" when null; on failure it resumes with
     * null and errorMsg is discarded.
     */
    internal suspend fun uploadFile(filePath:String , type:String)  : Pair<String, String>? = suspendCoroutine { mycoroutine->
        PPImageUploader.getInstance().uploadImage(0, filePath,type,"photo",object : UploadCallback {
            override fun onUploadSuccess(recordId: Int, url: String?, bucket: String?) {
                mycoroutine.resume((url?:"") to (bucket?:""))
            }

            override fun onUploadFailure(errorMsg: String?) {
                mycoroutine.resume(null)
            }

        })
    }
}
