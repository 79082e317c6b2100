/*
 * Backs a report screen: it uploads the chosen photos, files a report with their URLs, and loads a
 * person's profile for display. The upload and network helpers wrap callback APIs into suspend
 * functions, so each call waits for its callback before the next step runs. The report flow runs
 * on the IO dispatcher and posts to reportResult. The profile load runs in viewModelScope's
 * default context and sets userInfo directly.
 */
package com.elvedor.android.model

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PersonInfoData
import com.welnotix.android.cloudapi.data.PersonInfoResult
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.elvedor.android.base.PPImageUploader
import com.elvedor.android.base.UploadCallback
import com.elvedor.android.bean.PPCommonReportRequest
import com.elvedor.android.utils.SingleEventLiveData
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class UserReportViewModel : ViewModel() {

  private val mutableUserInfo = MutableLiveData<PersonInfoData>()
  val userInfo: LiveData<PersonInfoData> = mutableUserInfo

  /**
   * 举报结果 Pair<code, msg>
   */
  private val mutableReportResult = SingleEventLiveData<Pair<Int, String>>()
  val reportResult: LiveData<Pair<Int, String>> = mutableReportResult

  fun submitReport(
    starId: Long,
    selectReportType: String,
    photoList: List<String>,
    content: String
  ) {
    viewModelScope.launch(Dispatchers.IO) {
      // A (0, "") pair is posted before any upload, so observers see code 0 before the pair from
      // addReport.
      mutableReportResult.postValue(0 to "")
      // 上传成功的图片地址
      val uploadImageList = mutableListOf<String>()
      // Uploads run one after another, and each waits for its callback. A failed upload yields
      // null and is dropped, so three photos with one failure submit two URLs.
      photoList.forEach {
        val uploadResult = uploadFile(it, "img")

        if (uploadResult != null) {
          // Only the URL part of the pair is kept; the suffix is not sent with the report.
          uploadImageList.add(uploadResult.first)
        }
      }
      Log.i("UserReportVM", "starId:${starId}, type:$selectReportType, list:$photoList, content:$content")
      mutableReportResult.postValue(addReport(starId, selectReportType, uploadImageList, content))
    }
  }

  fun loadUserInfo(starId: String) {
    // An empty id skips the request and leaves userInfo unchanged.
    if (TextUtils.isEmpty(starId)) return
    viewModelScope.launch {
      val result = requestPersonInfo(starId.toLong())
      // A null result or null data also leaves userInfo unchanged.
      result?.data?.let {
        mutableUserInfo.value = it
      }
    }
  }

  /**
   * @param filePath 图片路径
   * @param type 上传类型，如 img(图片)
   */
  private suspend fun uploadFile(filePath: String, type: String): Pair<String, String>? =
    suspendCoroutine {
      // Position is fixed at 0 because each call uploads a single file. A null url or suffix
      // becomes "" so the pair stays non-null.
      PPImageUploader.getInstance()
        .uploadImage(0, filePath, type, "photo", object : UploadCallback {
          override fun onUploadSuccess(position: Int, url: String?, suffix: String?) {
            it.resume((url ?: "") to (suffix ?: ""))
          }

          override fun onUploadFailure(errorMsg: String?) {
            it.resume(null)
          }
        })
    }

  /**
   * Suspends until the report request's callback fires and returns the code and message pair it
   * resumes with.
   */
  suspend fun addReport(
    starId: Long,
    selectReportType: String,
    photoList: List<String>,
    content: String
  ): Pair<Int, String> =
    suspendCancellableCoroutine {
      val call = RetrofitManager
        .getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
        .reportCommon(PPCommonReportRequest(starId, selectReportType, photoList, content))
        .setClass(BaseResult::class.java)

          call.enqueue(object : RequestCallback<BaseResult> {
            override fun onRequestSuccess(result: BaseResult?) {
              it.resume(1 to "举报成功")
            }

            override fun onRequestFailure(result: BaseResult?) {
              it.resume(1 to "举报失败")
            }
          })

      // When the coroutine is cancelled, this hook cancels the pending request as well.
      it.invokeOnCancellation {
        call.cancelAction()
      }
    }

  suspend fun requestPersonInfo(starId: Long): PersonInfoResult? =
    suspendCancellableCoroutine {
      // Sends the stored token key together with the requested id.
      val call = RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
        .getPersonInfo(UserUtils.getTokenKey(), starId)

      call.enqueue(object : RequestCallback<PersonInfoResult> {
        override fun onRequestFailure(result: PersonInfoResult?) {
          // On failure it resumes with null, so callers handle a failed request the same way as
          // having no data.
          it.resume(null)
        }

        override fun onRequestSuccess(result: PersonInfoResult?) {
          it.resume(result)
        }
      })

      it.invokeOnCancellation {
        call.cancelAction()
      }
    }

}
