/*
 * Keeps one shared instance that fetches the gift list and the gift backpack from the server and
 * splits both into pages of at most eight gifts for a paged gift dialog. Each fetch wraps a
 * callback-based request in a cancellable suspend function, and the built pages are posted to
 * LiveData for observers. requestGiftPacketData loads the category list first and the backpack
 * second on the IO dispatcher, while refreshGiftPackData reloads only the backpack. Gifts with a
 * special URL and format are queued as messages to a background HandlerThread, which hands each
 * one to the download manager unless its file already exists in the download directory.
 */
package com.elvedor.android.manager

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Process

import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.PPGiftBackpackResult
import com.welnotix.android.cloudapi.result.PPGiftItem
import com.welnotix.android.cloudapi.result.PPGiftListResult
import com.welnotix.android.cloudapi.result.PPGiftPacketItem
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.utils.DownloadManager
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.UrlUtils
import com.elvedor.android.PPAPIService
import com.elvedor.android.adapter.PPGiftPacketCategoryItem
import com.elvedor.android.adapter.PPGiftPacketDialogPagerItem

import java.io.File

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.ceil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class PPGiftManager private constructor() {
    /**
     * Bound to the background looper created in init. Only preDownloadGiftAssets sends to it, and
     * only messages with what 1 are acted on.
     */
    private val handler: Handler

    companion object {
        private const val TAG = "PPGiftManager"

        @Volatile
        private var mInstance: PPGiftManager? = null

        @JvmStatic
        fun getInstance(): PPGiftManager {
            // Double-checked locking. The volatile read skips the lock once an instance exists,
            // and the second read inside the lock stops two threads that both saw null from each
            // building a manager.
            var instance = mInstance
            if (instance == null) {
                synchronized(this) {
                    instance = mInstance
                    if (instance == null) {
                        instance = PPGiftManager()
                        mInstance = instance
                    }
                }
            }
            return instance!!
        }

    }

    /**
     * Holds the category tabs and their pages from the latest non-empty gift-list load. It is not
     * updated when the list comes back empty or the request fails.
     */
    private val mutableGiftPacketData = MutableLiveData<PPGiftPacketViewData>()

    /**
     * 获取礼包视图数据
     */
    val packetViewData: LiveData<PPGiftPacketViewData> get() = mutableGiftPacketData

    /**
     * Backpack pages paired with a flag. The flag is true when posted by refreshGiftPackData and
     * false when posted as part of requestGiftPacketData.
     */
    private val mutablePacketDialogPages =
        MutableLiveData<Pair<List<PPGiftPacketDialogPagerItem>, Boolean>>()

    val packetDialogPages: LiveData<Pair<List<PPGiftPacketDialogPagerItem>, Boolean>>
        get() = mutablePacketDialogPages

    init {
        // The thread is started here and never quit, so it lives as long as the singleton and
        // handles every download message in order.
        val handlerThread = HandlerThread("pp_gift_d", Process.THREAD_PRIORITY_BACKGROUND)
        handlerThread.start()
        handler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                if (msg.what == 1) {
                    // The payload is the (url, format) pair built in preDownloadGiftAssets.
                    val pair = msg.obj as Pair<String, String>
                    downloadGiftSvga(pair)
                }
            }
        }
    }

    private fun downloadGiftSvga(pair: Pair<String, String>) {
        try {
            LogUtils.info(TAG, "download git svga ->$pair")
            // The local path is the download directory plus the file name taken from the URL. Two
            // URLs that yield the same file name share one path, so the second is skipped.
            val fileName = UrlUtils.getFileName(pair.first)
            val filePath = ShowConfig.getDownloadDir() + File.separator + fileName
            val downloadFile = File(filePath)
            if (!downloadFile.exists()) {
                DownloadManager.getInstance().download(pair.first, filePath, pair.second)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private suspend fun getGiftBackpackData(): List<PPGiftItem> {
        // Bridges the callback API to a suspend call. Success resumes with the gifts, or with an
        // empty list if the body or its gifts are null. Failure resumes with a RuntimeException
        // carrying the server message, or an empty message.
        return suspendCancellableCoroutine { continuation ->
            val retrofitRequest = RetrofitManager.getApiService(
                APIConfig.getPebbleApiV1Url(), PPAPIService::class.java
            ).getGiftBackpack().setClass(PPGiftBackpackResult::class.java)
            retrofitRequest.enqueue(object : RequestCallback<PPGiftBackpackResult> {
                override fun onRequestSuccess(t: PPGiftBackpackResult?) {
                    val data = t?.data?.gifts ?: emptyList()
                    continuation.resume(data)
                }

                override fun onRequestFailure(t: PPGiftBackpackResult?) {
                    val serverMsg = t?.serverMsg ?: ""
                    continuation.resumeWithException(RuntimeException(serverMsg))
                }

            })
            // Cancelling the waiting coroutine also cancels the pending request.
            continuation.invokeOnCancellation {
                retrofitRequest.cancelAction()
            }
        }
    }

    private suspend fun getGiftPacketData(): List<PPGiftPacketItem> {
        return suspendCancellableCoroutine { continuation ->
            val retrofitRequest =
                RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                    .getGiftList(UserUtils.getTokenKey()).setClass(PPGiftListResult::class.java)
            retrofitRequest.enqueue(object : RequestCallback<PPGiftListResult> {
                override fun onRequestSuccess(t: PPGiftListResult?) {
                    // The result is converted by changePPGiftPacketResult before its gifts are
                    // read. A null result yields an empty list.
                    val data = t?.changePPGiftPacketResult()
                    val gifts = data?.data?.gifts ?: emptyList()
                    continuation.resume(gifts)
                }

                override fun onRequestFailure(t: PPGiftListResult?) {
                    val serverMsg = t?.serverMsg ?: ""
                    continuation.resumeWithException(RuntimeException(serverMsg))
                }
            })
            continuation.invokeOnCancellation {
                retrofitRequest.cancelAction()
            }
        }
    }

    /**
     * 刷新背包数据
     */
    fun refreshGiftPackData() {
        // Posts with refresh true, so observers can tell this reload apart from the one started by
        // requestGiftPacketData.
        GlobalScope.launch(Dispatchers.IO) {
            requestGiftBackpackData(true)
        }
    }

    /**
     * 请求背包数据
     * refresh = true 表示刷新背包数据
     */
    @WorkerThread
    private suspend fun requestGiftBackpackData(refresh: Boolean) {
        try {
            // Only gifts with a count above zero are kept, and a null count is treated as zero.
            val giftList = getGiftBackpackData().filter { (it.number ?: 0) > 0 }
            val pageItems = mutableListOf<PPGiftPacketDialogPagerItem>()
            if (giftList.isNotEmpty()) {
                preDownloadGiftAssets(giftList)
                // For example, 17 gifts give ceil(17 / 8.0) = 3 pages. Their start indices are 0,
                // 8 and 16, and the last page holds one gift.
                val pageCount = ceil(giftList.size / 8.0).toInt()
                var pageIndex = 0
                for (startIndex in giftList.indices step 8) {
                    val endIndex = minOf(startIndex + 8, giftList.size)
                    val pageData = giftList.subList(startIndex, endIndex)
                    // Each page holds copies with number set to 1, so the shown counts differ from
                    // the fetched ones.
                    val copiedData = pageData.map { it.copy(number = 1) }.toMutableList()
                    pageItems.add(
                        PPGiftPacketDialogPagerItem(
                            -100, pageIndex, pageCount, copiedData
                        )
                    )
                    pageIndex += 1
                }
            }
            // An empty backpack still posts an empty page list, replacing any earlier pages.
            mutablePacketDialogPages.postValue(Pair(pageItems, refresh))
        } catch (e: Exception) {
            // Network or parsing errors are only printed and nothing is posted, so observers keep
            // the previous pages.
            e.printStackTrace()
        }
    }

    @WorkerThread
    private suspend fun requestGiftListData() {
        try {
            val giftPacketList = getGiftPacketData()
            // An empty list returns without posting, leaving the previous view data in place.
            if (giftPacketList.isEmpty()) {
                LogUtils.warn(TAG, "request gift v2 list is empty")
                return
            }
            val categories = mutableListOf<PPGiftPacketCategoryItem>()
            val pageItems = mutableListOf<PPGiftPacketDialogPagerItem>()
            giftPacketList.forEachIndexed { index, ppGiftPacketItem ->
                val categoryId = ppGiftPacketItem.id ?: 0
                categories.add(
                    PPGiftPacketCategoryItem(
                        categoryId, ppGiftPacketItem.name ?: "", index == 0
                    )
                )
                val giftList = ppGiftPacketItem.gifts
                if (giftList.isNullOrEmpty()) {
                    // A category without gifts still gets one empty page with index 0 and count 0,
                    // so every category has at least one page.
                    pageItems.add(PPGiftPacketDialogPagerItem(categoryId, 0, 0, emptyList()))
                } else {
                    preDownloadGiftAssets(giftList)
                    val pageCount = ceil(giftList.size / 8.0).toInt()
                    var pageIndex = 0
                    for (startIndex in giftList.indices step 8) {
                        val endIndex = minOf(startIndex + 8, giftList.size)
                        val pageData = giftList.subList(startIndex, endIndex)
                        // List gifts are copied with number 0, while backpack pages use 1.
                        val copiedData = pageData.map { it.copy(number = 0) }.toMutableList()
                        pageItems.add(
                            PPGiftPacketDialogPagerItem(
                                categoryId, pageIndex, pageCount, copiedData
                            )
                        )
                        pageIndex += 1
                    }
                }
            }
            // 设置数据
            mutableGiftPacketData.postValue(PPGiftPacketViewData(categories, pageItems))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 主动拉取最新礼物包数据
     */
    fun requestGiftPacketData() {
        // The two loads run one after the other in the same coroutine. A failure in the first is
        // caught inside it, so the backpack load still runs.
        GlobalScope.launch(Dispatchers.IO) {
            requestGiftListData()
            requestGiftBackpackData(false)
        }
    }

    /**
     * 礼物包下载资源
     */
    private fun preDownloadGiftAssets(giftList: List<PPGiftItem>) {
        // A gift needs both a special URL and a format, and gifts missing either are skipped. Each
        // remaining gift becomes one message, handled in order on the download thread.
        giftList.forEach {
            val specialUrl = it.special_url
            val specialFormat = it.special_format
            if (specialUrl.isNullOrEmpty()) {
                return@forEach
            }
            if (specialFormat.isNullOrEmpty()) {
                return@forEach
            }
            val message = Message.obtain()
            message.obj = Pair<String, String>(specialUrl, specialFormat)
            message.what = 1
            handler.sendMessage(message)
        }
    }
}
