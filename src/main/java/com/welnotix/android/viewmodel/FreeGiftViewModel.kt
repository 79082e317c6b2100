/*
 * Drives the free-gift box cycle for the current star: poll the server, count collected and
 * available boxes, select the first box in countdown state, tick its countdown once per second,
 * then request the gift for that box and poll again. startPolling and requestBoxRefresh call each
 * other through request callbacks, and the loop carries on only while the app is in the
 * foreground. The counts are posted as JSON whenever an ISSUE_NOTIFY_BOX_MESSAGE notification
 * arrives or a poll succeeds. Countdown, selection and latest result are exposed as LiveData, and
 * the coroutine doing the ticking ends when the ViewModel is cleared.
 */
package com.welnotix.android.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welnotix.android.cloudapi.LiveAPI
import com.welnotix.android.cloudapi.result.FreeGiftQueryResult
import com.welnotix.android.cloudapi.result.MyFreeGiftInfoResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.LiveModule
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.Request
import com.welnotix.android.sdk.lib.request.RequestCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class FreeGiftViewModel : ViewModel(),OnDataChangeObserver {
    /**
     * Used as the tag on every request; falls back to "BroadCastRoomActivity" when there is no
     * current activity.
     */
    lateinit var activityName: String
    //免费礼物倒计时
    val countdown = MutableLiveData<Int>()
    //宝箱选择的下标，-1代表都没选择
    val selectedIndex = MutableLiveData<Int>(-1)
    //轮询数据结果
    var queryResult = MutableLiveData<FreeGiftQueryResult>()
    //免费倒计时时间
    val giftAmounts:IntArray = intArrayOf(300,300,600,600)
    /**
     * Both counts are rebuilt on each non-empty poll and counting stops at the first status-3 box,
     * so later boxes are not counted.
     */
    var gotCount = 0
    var boxCount = 0
    //当前已选宝箱id
    var boxId = 0


    /**
     * The observer registered here is removed in onCleared.
     */
    init {
        val activity = ActivityManager.getInstance().getCurrentActivity()
        activityName = activity?.javaClass?.simpleName ?: "BroadCastRoomActivity"

        //注册
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_BOX_MESSAGE,this)

    }

    /**
     * withContext returns to the caller's dispatcher, so the countdown update after this call runs
     * on viewModelScope's main thread.
     */
    suspend fun delayOneSecond(){
        //协程作用域
        withContext(Dispatchers.Default){
            delay(1000)
        }
    }

    /**
     * 请求当前宝箱，完成后重新轮询
     */
    private fun requestBoxRefresh(){
        // Sends the boxId held when the request is built; success and failure both restart polling
        // in the foreground, while in the background the cycle stops here.
        val request: Request<BaseResult> = LiveAPI.generateFreeGift(UserUtils.getTokenKey(), boxId, LiveCommonData.getStarId())
        request.setTag(activityName).execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {
            override fun onRequestFailure(result: BaseResult?) {
                if (ActivityManager.getInstance().isForeground()) {
                    startPolling(false)
                }
            }

            override fun onRequestSuccess(result: BaseResult?) {
                if (ActivityManager.getInstance().isForeground()) {
                    startPolling(false)
                }
            }
        })
    }
    /**
     * 给WebView发送当数据改变通知
     */
    fun sendBoxMessage(){
        // Posts e.g. {"count":2,"got":1} for two status-2 boxes and one status-1 box.
        val params = JSONObject();
        params.put("count",boxCount);
        params.put("got",gotCount);
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_BOX_JS_MESSAGE,params);
    }

    override fun onCleared() {
        super.onCleared()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    /**
     * The payload is ignored; the counts sent are those kept from the last poll.
     */
    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        if (issue == IssueKey.ISSUE_NOTIFY_BOX_MESSAGE) {
            sendBoxMessage();
        }
    }
    /**
     *
     *开始轮询
     *@param isInterupt 为true时不重新开始倒计时
     */
    fun startPolling(isInterupt: Boolean = false) {
        // Runs alongside the query below; its result only updates LiveModule.freeGiftCont, and its
        // failures are ignored.
        val myFreeGiftInfoRequest: Request<MyFreeGiftInfoResult> = LiveAPI.getMyFreeGiftInfo(UserUtils.getTokenKey())
        myFreeGiftInfoRequest.setTag(activityName).execute(UserUtils.getTokenKey(), object : RequestCallback<MyFreeGiftInfoResult> {
            override fun onRequestSuccess(result: MyFreeGiftInfoResult?) {
                result?.let {
                    LiveModule.freeGiftCont = it.freeGiftStatus.amount
                }
            }

            override fun onRequestFailure(result: MyFreeGiftInfoResult?) {

            }
        })


        val queryFreeGift: Request<FreeGiftQueryResult> = LiveAPI.queryFreeGift(UserUtils.getTokenKey(), LiveCommonData.getStarId())
        queryFreeGift.setTag(activityName).execute(UserUtils.getTokenKey(), object : RequestCallback<FreeGiftQueryResult> {
            override fun onRequestSuccess(result: FreeGiftQueryResult?) {
                // A null or empty result leaves the previous result, counts, countdown and
                // selection untouched and starts no coroutine.
                if (result == null || result.items.isEmpty()) return
                queryResult.value = result
                boxCount = 0
                gotCount = 0
                for (i in result.items.indices) {
                    val item = result.items[i] as FreeGiftQueryResult.Items
                    if (item.status == 1) {
                        gotCount++
                    }
                    if (item.status == 2) {
                        boxCount++
                    }
                    if (item.status == 3) {
                        //未中断时才重新设置倒计时
                        if(!isInterupt) {
                            // When interrupted the countdown keeps its current value, while the
                            // selection and boxId are still updated.
                            countdown.value = giftAmounts[i]
                        }
                        selectedIndex.value = i
                        boxId = item.bao_xiang_id
                        break
                    }
                }
                //异步操作
                //协程作用域是ViewModel自带的,他的任务跟着viewModel消亡
                viewModelScope.launch {
                    sendBoxMessage()
                    // Counts are always posted; the countdown only runs when a box is selected and
                    // the poll was not interrupted.
                    if((selectedIndex.value?:-1) > -1 && !isInterupt) {
                        while (true) {
                            // The value is reread on every pass, so outside changes to countdown
                            // take effect and null ends the loop. From 300 it takes about 300
                            // seconds to reach 0.
                            if ((countdown.value?:0) > 0) {
                                delayOneSecond();
                                countdown.value = countdown.value?.minus(1)
                            } else {
                                break
                            }

                        }
                        selectedIndex.value = -1
                        // Clearing the selection first, then requesting the gift, which in turn
                        // restarts polling.
                        requestBoxRefresh()
                    }
                }


            }

            override fun onRequestFailure(result: FreeGiftQueryResult?) {

            }
        })

    }


}
