/*
 * Holds the settings and state for automatically opening a live room after a delay. The
 * ISSUE_FLINT_APP_ZALLEVAN_SUCCESS notification triggers loadConfig, which fills the push switch,
 * delay, count cap and pick range, and sets configLoaded. When schedulePush passes its gates, it
 * posts one delayed task on the main-thread handler, and that task calls openPushRoom.
 * openPushRoom picks a random room from the first randomRange hot-tab entries while isInTimeWindow
 * holds, or otherwise from the plaza recommended list, and launches it in preview mode. The flags
 * scheduled and pushPending, plus showCount, are what link schedulePush, cancelPendingPush and the
 * delayed task.
 */
package com.elvedor.android.helper

import android.os.Handler
import android.os.Looper

import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.cloudapi.data.XglDiffChannelConfig
import com.welnotix.android.cloudapi.result.LableListResult
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.cloudapi.result.XglHotTabShowResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.utils.ShowUtils

object HotPushHelper :OnDataChangeObserver{
    //开启定时获取 发送跳转信号
    var scheduled = false
    // True only while schedulePush's delayed push waits, so cancelPendingPush leaves a scheduled
    // set elsewhere (PreviewRoomView's back) in place.
    private var pushPending = false

    /**
     * Set only by loadConfig, and schedulePush does nothing until it is true, so pushes cannot
     * start on the default values below.
     */
    var configLoaded:Boolean = false

    /**
     * Bound to the main looper, so the delayed push starts the activity on the UI thread.
     */
    var handler:Handler =  Handler( Looper.getMainLooper() )
    /**
     * Raised only by openPushRoom calls with computerTime true that found a room, and compared
     * against pushMaxCount in schedulePush.
     */
    var showCount: Int = 0
    /**
     * Delay in milliseconds; loadConfig replaces it with push_duration seconds times 1000, e.g. 15
     * becomes 15000.
     */
    var pushDuration:Long = 20*1000

    /**
     * 开关是否打开
     * */
    var pushOpen=false
    var pushMaxCount:Int=5
    var randomRange:Int=8
    var hotTabShowResult: XglHotTabShowResult?=null

    /**
     * Runs on first access to the object, so the config notification is only caught after
     * something has touched HotPushHelper.
     */
    init{
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_FLINT_APP_ZALLEVAN_SUCCESS, this);
    }

    fun loadConfig(){
         hotTabShowResult =PropertiesUtils.getXglHotTabShowResult()

        var mapItem:XglDiffChannelConfig.MapItem=PropertiesUtils.getYoungModeConfig()

        var recomHotConfig:XglDiffChannelConfig.MapItem.RecomHotConfig=mapItem.recom_hot_config

        pushOpen=recomHotConfig.isOpen_push
        pushDuration=recomHotConfig.push_duration*1000L
        pushMaxCount=recomHotConfig.push_max_count
         randomRange=recomHotConfig.random_rang
        configLoaded=true
    }

    /**
     * 判断热门tab切换时间 是否在有效时间内
     *
     * **/
    fun isInTimeWindow(result: XglHotTabShowResult?): Boolean {
        // A missing config counts as outside the window, so openPushRoom falls back to the plaza
        // list.
        if(result == null) {
            return  false
        }
        // Entry 0 is read as the start time and entry 1 as the end time, so the list needs at
        // least two items.
        var timeDuration=result.time_duration

        //获取开始时段的小时，分钟
        var timePeriodS:IntArray= TimeUtils.parseTimeParts(timeDuration.get(0))
        //获取结束时段的小时，分钟
        var timePeriodE:IntArray=TimeUtils.parseTimeParts(timeDuration.get(1))
        //获取当前时间的小时，分钟
        var currentTimePeriod:IntArray=TimeUtils.getHourMinuteParts(System.currentTimeMillis())


        //兼容处理startHour==endHour的情况
       var HourEqual:Boolean = if(currentTimePeriod.get(0)==timePeriodS.get(0))
           // If the current hour is the start hour, the minute must be at or past the start
           // minute, and also at or before the end minute when start and end share that hour; for
           // 09:30–11:15, 09:20 fails.
           currentTimePeriod.get(1)>=timePeriodS.get(1) &&
               (currentTimePeriod.get(0)!=timePeriodE.get(0) || currentTimePeriod.get(1)<=timePeriodE.get(1))
           else if( currentTimePeriod.get(0)==timePeriodE.get(0) ) {
               // If the current hour is only the end hour, the minute must not pass the end
               // minute; for 09:30–11:15, 11:10 passes and 11:20 fails.
               currentTimePeriod.get(1)<=timePeriodE.get(1)
       }else{
                // Hours strictly between start and end ignore minutes.
                true
       }

        //1.判断是否跨天
       return if( !result?.isCrossDay!!){
            //非跨天
              currentTimePeriod.get(0) >= timePeriodS.get(0) &&
                  currentTimePeriod.get(0)<=timePeriodE.get(0) && HourEqual


           }else{
            //跨天
           (currentTimePeriod.get(0)>=timePeriodS.get(0) || currentTimePeriod.get(0)>=0
                   && currentTimePeriod.get(0)<=timePeriodE.get(0)) && HourEqual
       }
    }

    /**
     * 直接进入下一个直播间
     * */
    fun openRandomRoom(){
        //构造一个广播房间需要的 starRoomInfo
        var randomRoomList:MutableList<RoomListResult.Data> ?= null

        // Unlike openPushRoom, this uses only the recommended list, sets no preview flag and
        // leaves showCount alone.
        val page = Cache.getPlazaData()
        if(page.getRecommandRoomList()!=null && !page.getRecommandRoomList().isEmpty() ){
            randomRoomList=page.getRecommandRoomList()
        }

        if(randomRoomList!=null && !randomRoomList.isEmpty()){
            val dataItem = randomRoomList.random()
            val info= StarRoomInfo.RoomExtraInfo()

            // The room id fills both id arguments, and the other fields are left blank or zero.
            var roomInfo: StarRoomInfo = StarRoomInfo(true,dataItem.id,dataItem.id,null,"",null,0,0,
                "",0,0,0L,0,0,null, LiveCommonData.modeUnset,info)
            val mController: ActivityManager = ActivityManager.getInstance()
            ShowUtils.startLiveActivity(mController.getCurrentActivity(), roomInfo, BroadCastRoomActivity::class.java)
        }
    }

    //开启下一个直播间，  是否增加次数累计
    fun openPushRoom(computerTime:Boolean=true,preViewMode:Boolean = true){

        var randomRoomList:MutableList<RoomListResult.Data> ?= null
        //判断时间是否在倒计时的范围
        if( isInTimeWindow(hotTabShowResult)){
           // 获取 热门频道 前x个的房间信息
            var hotTabList:LableListResult = Cache.getXglHotTabList()

            // Takes the first randomRange entries, e.g. 20 rooms with randomRange 8 gives indices
            // 0–7, and a shorter list is used whole.
            randomRoomList=  if(hotTabList.getDataList().size>=randomRange)
                hotTabList.getDataList().subList(0,randomRange) else hotTabList.dataList
        }
        else{
            //房间列表数据
            val page = Cache.getPlazaData()
            if(page.getRecommandRoomList()!=null && !page.getRecommandRoomList().isEmpty() ){

                randomRoomList=page.getRecommandRoomList()
            }
        }

        // With no rooms found, nothing opens and showCount does not change.
        if(randomRoomList!=null && !randomRoomList.isEmpty()){
            val dataItem = randomRoomList.random()
            val info=StarRoomInfo.RoomExtraInfo()
            info.setPreviewMode(preViewMode)

            var roomInfo: StarRoomInfo = StarRoomInfo(
                true,dataItem.id,dataItem.id,null,"",null,0,0,
                "",0,0,0L,0,0,null, LiveCommonData.modeUnset,info)
            val mController: ActivityManager = ActivityManager.getInstance()
            ShowUtils.startLiveActivity(mController.getCurrentActivity(), roomInfo, BroadCastRoomActivity::class.java)

            // The count rises after the launch call, so the cap counts launches and not attempts.
            if(computerTime){   showCount++  }
        }
    }

    override fun onDataChanged(issueKey: IssueKey?, data: Any?) {
       when(issueKey) {
           // Every success notification reloads the config, which can change the delay and cap
           // between pushes.
           IssueKey.ISSUE_FLINT_APP_ZALLEVAN_SUCCESS ->
           {
               loadConfig()
           }
           else -> {}
       } }

    fun cancelPendingPush(){

        // Passing null drops every pending callback on this handler, not just the push task.
        handler.removeCallbacksAndMessages(null)
        if(pushPending){
            pushPending = false
            scheduled = false
        }
    }

    /**
     * 安排 到下一个直播间
     * */
    fun schedulePush(){
        // The gates run in order (config, two-day window, switch, login, count cap, already
        // scheduled), and any failure returns without posting.
        if(!configLoaded){
            return
        }
        if(!UserUtils.isWithinTwoDayWindow()){
            return
        }
        if(!pushOpen){
            return
        }
        if(!UserUtils.isLoggedIn()){
            return
        }

        if(showCount>=pushMaxCount){//超过最大次数不再触发
            return
        }
        if(scheduled){
            return
        }
        // Both flags are set before posting, so repeat calls during the delay stop at the
        // scheduled check.
        scheduled = true
        pushPending = true
        handler.postDelayed({
            // The flags are cleared before opening, so a later schedulePush can queue the next
            // push; openPushRoom runs with counting and preview mode on.
            pushPending = false
            scheduled = false
            openPushRoom()
        } ,pushDuration )


    }
}
