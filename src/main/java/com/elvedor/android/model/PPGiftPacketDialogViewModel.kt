/*
 * Checks and sends a gift to another user, and reports the outcome as a (code, message) pair
 * through a one-shot LiveData. sendGift first checks the recipient and the balance on the calling
 * thread, and publishes a negative code at once if a check fails. Otherwise it starts a coroutine
 * that waits on requestSendMemeGift and posts the code it returns. requestSendMemeGift turns
 * callback-based requests into a suspend call and picks GiftAPI or the Retrofit PPAPIService by
 * send type. Codes: -4 no recipient, -1 too few backpack gifts, -2 coins too low, -3 request
 * failed, 0 sent.
 */
package com.elvedor.android.model

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.welnotix.android.cloudapi.GiftAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.PPGiftItem
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.elvedor.android.utils.SingleEventLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class PPGiftPacketDialogViewModel : ViewModel() {

    /**
     * Backs the read-only giftResult; the first value is the status code and the second a message,
     * empty on success.
     */
    private val giftEvent = SingleEventLiveData<Pair<Int, String>>()
    val giftResult: LiveData<Pair<Int, String>> = giftEvent

    /**
     * Early failures are set through value, which on a plain LiveData must run on the main thread;
     * the request result is sent with postValue because it arrives on Dispatchers.Default.
     */
    fun sendGift(selectGiftItem: PPGiftItem, giftCount: Int, sendToUserId: String, enterFrom: String, pickId: String) {
        if (TextUtils.isEmpty(sendToUserId)) {
            giftEvent.value = Pair(-4, "获取赠送用户失败，请关闭赠送礼物弹窗后重新打开")
            return
        }
        val (state, message) = checkBalance(selectGiftItem, giftCount)
        if (state < 0) {
            giftEvent.value = Pair(state, message)
            return
        }

        GlobalScope.launch(context = Dispatchers.Default) {
            try {
                // Backpack gifts (localGiftType 1) go as send type "1" and all others as "0",
                // which picks the request path. Any exception is caught below as -3, including the
                // RuntimeException made from a failure callback and a toLong failure on an empty
                // id.
                val code = requestSendMemeGift(
                    selectGiftItem.id?.toString() ?: "",
                    giftCount.toString(),
                    sendToUserId,
                    if (selectGiftItem.localGiftType == 1) "1" else "0",
                    enterFrom,
                    pickId
                )
                giftEvent.postValue(Pair(code, ""))
            } catch (e: Exception) {
                e.printStackTrace()
                giftEvent.postValue(Pair(-3, e.message ?: "发送礼物失败"))
            }
        }
    }

    /**
     * Backpack gifts compare the stored count with giftCount: 3 held and 5 asked gives -1. Other
     * gifts compare price times count with the user's coins, with nulls taken as 0. At price 10
     * and count 3 the cost is 30, so a balance of 25 gives -2, while 30 passes because only a
     * strictly larger cost fails.
     */
    private fun checkBalance(selectGiftItem: PPGiftItem, giftCount: Int): Pair<Int, String> {
        when (selectGiftItem.localGiftType) {
            1 -> {
                val actualNumber = selectGiftItem.number ?: 0
                return if (actualNumber < giftCount) {
                    Pair(-1, "背包剩余礼物数量不足${giftCount}个")
                } else {
                    Pair(0, "")
                }
            }
            else -> {
                val userInfo = UserUtils.getUserInfoResult()
                val actualBalance = userInfo?.data?.finance?.coinCount ?: 0L
                return if ((selectGiftItem.price ?: 0)  * giftCount > actualBalance) {
                    Pair(-2, "柠檬余额不足")
                } else {
                    Pair(0, "")
                }
            }
        }
    }

    /**
     * Resumes with 0 on success, throws on failure, and cancels the pending request if the
     * coroutine is cancelled.
     */
    private suspend fun requestSendMemeGift(
        giftId: String,
        number: String,
        toId: String,
        sendType: String,
        sendFrom: String,
        pickId: String
    ): Int = suspendCancellableCoroutine {
        // Send type "0" (not a backpack gift) goes through GiftAPI, everything else through the PP API
        if (sendType == "0") {
            // The ids are parsed as Long here, so a non-numeric or empty string throws before any
            // request is sent.
            val request = GiftAPI.sendGift(
                0,
                UserUtils.getTokenKey(),
                toId.toLong(),
                giftId.toLong(),
                toId.toLong(),
                number.toLong(),
                !ShowConfig.isGiftOptionEnabled(),
                true
            )
            request.execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {
                override fun onRequestFailure(result: BaseResult?) {
                    // This path takes the failure text from message, while the PP path below uses
                    // serverMsg.
                    it.resumeWithException(RuntimeException(result?.message ?: ""))
                }

                override fun onRequestSuccess(result: BaseResult?) {
                    it.resume(0)
                }
            })
            it.invokeOnCancellation {
                request.cancel()
            }
        } else {
            // Backpack gifts go to the PP API with every argument passed as a string, unparsed.
            val request = RetrofitManager.getApiService(
                APIConfig.getPebbleApiV1Url(),
                PPAPIService::class.java
            ).sendGift(
                giftId,
                number,
                toId,
                sendType,
                sendFrom,
                pickId
            ).setClass(BaseResult::class.java)
            request.enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestFailure(result: BaseResult?) {
                    it.resumeWithException(RuntimeException(result?.serverMsg ?: ""))
                }

                override fun onRequestSuccess(result: BaseResult?) {
                    it.resume(0)
                }
            })
            it.invokeOnCancellation {
                request.cancelAction()
            }
        }
    }

    // Not called: sends every gift through the PP API
    private suspend fun requestSendGift(
        giftId: String,
        number: String,
        toId: String,
        sendType: String,
        sendFrom: String,
        pickId: String
    ): Int = suspendCancellableCoroutine {
        // Sends the gift through the PP API with whatever send type it is given, with no split on
        // gift type.
        val request = RetrofitManager.getApiService(
            APIConfig.getPebbleApiV1Url(),
            PPAPIService::class.java
        ).sendGift(
            giftId,
            number,
            toId,
            sendType,
            sendFrom,
            pickId,
        )
            .setClass(BaseResult::class.java)
        request.enqueue(object : RequestCallback<BaseResult> {
            override fun onRequestFailure(result: BaseResult?) {
                it.resumeWithException(RuntimeException(result?.serverMsg ?: ""))
            }

            override fun onRequestSuccess(result: BaseResult?) {
                it.resume(0)
            }
        })
        it.invokeOnCancellation {
            request.cancelAction()
        }
    }
}
