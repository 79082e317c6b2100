/*
 * Uploads a photo or video file and then reports its URL and format to a server, publishing
 * progress to observers as pairs of status code and message. `uploadMedia` runs in
 * `viewModelScope` and does these steps in order: it emits the uploading state, waits on
 * `uploadFile`, builds a `PPUploadRequest`, waits on `reportServer`, and then emits success. Both
 * helpers wrap callback APIs in `suspendCancellableCoroutine`, so a failure in either step
 * surfaces as an exception caught in one place.
 */
package com.elvedor.android.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.elvedor.android.base.PPImageUploader
import com.elvedor.android.base.UploadCallback
import com.elvedor.android.bean.PPUploadRequest
import com.elvedor.android.utils.SingleEventLiveData
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class UploadMoodViewModel : ViewModel() {

    // first: 0 = uploading, 1 = success, -1 = failure; second: message
    private val uploadResultEvent = SingleEventLiveData<Pair<Int, String>>()
    /**
     * Observers get a read-only view, so only this class can post values.
     */
    val uploadResult: LiveData<Pair<Int, String>> = uploadResultEvent

    /**
     * Resolves to (url, suffix), with a null from the uploader becoming an empty string; callbacks
     * arriving after cancellation are ignored rather than resuming the continuation.
     */
    private suspend fun uploadFile(filePath: String, filePrefix: String): Pair<String, String> {
        return suspendCancellableCoroutine {
            PPImageUploader.getInstance().uploadImage(0, filePath, filePrefix, "photo",
                object : UploadCallback {
                    override fun onUploadSuccess(position: Int, url: String?, suffix: String?) {
                        if (it.isCancelled) {
                            return
                        }
                        it.resume(Pair(url ?: "", suffix ?: ""))

                    }

                    override fun onUploadFailure(errorMsg: String?) {
                        if (it.isCancelled) {
                            return
                        }
                        // `errorMsg` may be null, giving an exception with a null message, which
                        // `uploadMedia` then replaces with its per-type default text.
                        it.resumeWithException(RuntimeException(errorMsg))
                    }
                })

        }
    }

    /**
     * Resolves with the server's `BaseResult` on success; on failure it throws with the server's
     * message.
     */
    private suspend fun reportServer(request: PPUploadRequest): BaseResult {
        return suspendCancellableCoroutine {
            RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .addPhoto(request)
                .setClass(BaseResult::class.java)
                .enqueue(object : RequestCallback<BaseResult> {
                    override fun onRequestFailure(result: BaseResult) {
                        it.resumeWithException(RuntimeException(result.serverMsg))
                    }

                    override fun onRequestSuccess(result: BaseResult) {
                        it.resume(result)
                    }
                })
        }
    }

    fun uploadMedia(uploadType: String, mediaPath: String, isPrivate: Boolean) {
        viewModelScope.launch {
            try {
                uploadResultEvent.value = Pair(0, "")

                // Any other type ends the coroutine here with no success or failure event, after
                // the uploading event has already been sent.
                val mediaType = when (uploadType) {
                    "upload_photo" -> 0
                    "upload_video" -> 1
                    else -> return@launch
                }

                // Videos also use the "img" prefix; the returned suffix becomes the request's
                // format.
                val result = uploadFile(mediaPath, "img")
                val request = PPUploadRequest()
                request.format = result.second
                request.type = mediaType
                request.url = result.first
                request.need_pay = isPrivate
                // The returned result is not inspected, so only a thrown exception counts as
                // failure.
                reportServer(request)
                uploadResultEvent.value = Pair(1, "已成功上传，请关注系统消息，查看审核结果")
            } catch (e: Exception) {
                // For example, a photo upload failing with a null `errorMsg` reports "图片上传失败".
                val error = if (e.message.isNullOrEmpty()) {
                    when (uploadType) {
                        "upload_photo" -> "图片上传失败"
                        "upload_video" -> "视频上传失败"
                        else -> ""
                    }
                } else {
                    e.message.orEmpty()
                }
                uploadResultEvent.value = Pair(-1, error)
                e.printStackTrace()
            }
        }
    }
}
