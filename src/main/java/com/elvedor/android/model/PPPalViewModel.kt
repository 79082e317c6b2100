/*
 * Fetches video wall data from the remote API in the background and hands any returned payload to
 * PPDataManager on the main thread. The callback-based request is wrapped as a suspending call, so
 * the launched block can wait for it in sequence; a failed request or a null result adds nothing.
 */
package com.elvedor.android.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PPVideoWallData
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.elvedor.android.base.PPDataManager

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PPPalViewModel : ViewModel() {

    fun requestVideoWallData() {
        // The coroutine is tied to viewModelScope, so it is cancelled when the view model is
        // cleared.
        viewModelScope.launch(Dispatchers.Default) {
            requestVideoWall()?.data?.let {
                // Nothing is added when the response or its data is null.
                withContext(Dispatchers.Main) {
                    PPDataManager.addVideoWallMessages(it)
                }
            }
        }
    }

    // Resumes with null when the request fails.
    private suspend fun requestVideoWall() = suspendCoroutine<PPVideoWallData?> { continuation ->
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java).getGiftVideoWall()
            .setClass(PPVideoWallData::class.java)
            .enqueue(object : RequestCallback<PPVideoWallData> {
                // A null success result is passed on and treated like a failure by the caller.
                override fun onRequestSuccess(result: PPVideoWallData?) {
                    continuation.resume(result)
                }

                // Any failure payload is discarded.
                override fun onRequestFailure(result: PPVideoWallData?) {
                    continuation.resume(null)
                }
            })
    }
}
