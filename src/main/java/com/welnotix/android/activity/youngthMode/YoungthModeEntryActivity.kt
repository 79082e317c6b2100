/*
 * Shows a youth-mode screen with a banner, the user's ID and nickname, exit and report buttons,
 * and a two-column grid of six videos taken from config or from a built-in list. Two
 * CountDownWorker timers enforce limits: one fires after timeLock minutes and shows a
 * time-exceeded dialog, and the other ticks every minute and shows a period dialog outside
 * 08:00–22:00. A stored delay stamp suppresses both dialogs. Observers on DataChangeNotification
 * restart the usage timer when a delay is granted and rerun startCheck on a recheck. onDestroy
 * cancels both timers and unregisters. A new dialog is never opened while one is already showing.
 */
package com.welnotix.android.activity.youngthMode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.welnotix.android.activity.AccuseActivity
import com.welnotix.android.adapter.YoungthModeAdapter
import com.welnotix.android.cloudapi.data.Banner
import com.welnotix.android.cloudapi.data.YoungthModeInfo
import com.welnotix.android.cloudapi.result.DataListResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.storage.environment.SecretFileUtil
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.utils.clickDelay
import com.welnotix.android.widget.dialog.YoungthModeDialog
import com.zallevan.android.R
import kotlinx.android.synthetic.main.activity_youngthmode_entry.*
import java.lang.reflect.Method
import java.util.Calendar

class YoungthModeEntryActivity : BaseActivity(), OnDataChangeObserver {



    /**
     * Filled by prepareData before the adapter receives it, so the adapter reads this same list
     * instance.
     */
    var videoList:MutableList<YoungthModeInfo>? = null


    companion object{
        fun start(activity: Activity){

            activity.let {
                val i = Intent(it,YoungthModeEntryActivity::class.java)
                it.startActivity(i)

            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        needFixStatueBar = true
        // Minutes of allowed use. Both start40MinCheck and isIn40Delay convert it to milliseconds,
        // so it must be set before the timers start.
        timeLock = PropertiesUtils.getYouthTimeLockMin()
        super.onCreate(savedInstanceState)
        // Both subscriptions are dropped together by removeObserver in onDestroy.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_YOUITH_MODE_40_DELAY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_YOUITH_MODE_RECHECK, this)
        setContentView(R.layout.activity_youngthmode_entry)
        // Runs after setContentView because setBanner reads the id_banner view.
        prepareData()
        youngthModeAdapter = YoungthModeAdapter()
        youngthModeAdapter?.listener = object : YoungthModeAdapter.OnItemClickListener{
            override fun onVideoClick(videoUrl: String) {
                YoungthModeVideoActivity.startVideoActivity(this@YoungthModeEntryActivity,videoUrl)
            }
        }
        youngthModeAdapter?.infos = videoList
        rvVideos.layoutManager = GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false)
        rvVideos.adapter = youngthModeAdapter
        btExitYoungthMode.setOnClickListener {
            // Hands the close action to the setup screen and finishes this one, since back presses
            // are swallowed.
            YoungthSetupActivity.launchWithAction(this,YoungthSetupActivity.getCloseYoungthAction())
            finish()
        }
        tvMemeId.text = "ID: ${UserUtils.getUserId()}"
        tvName.text = "${UserUtils.getUserInfoResult().data.nickName}"
        // The usage timer and the clock timer start first, then startCheck shows a dialog at once
        // if an exit stamp from today is stored.
        start40MinCheck()
        startCheckTime()
        startCheck()
        tvReport.clickDelay {
            val intent = Intent(this,AccuseActivity::class.java)
            // The report screen is opened with star_id 0 and an empty nickname.
            intent.putExtra("star_id",0)
            intent.putExtra("star_nick_name","")
            startActivity(intent)
        }
    }

    var youngthModeAdapter:YoungthModeAdapter? = null

    var youngthModeDialog :YoungthModeDialog? = null
    /**
     * Default of 40 minutes, which onCreate replaces with the configured value.
     */
    var timeLock :Long = 40

    var check40DownWorker:CountDownWorker? = null

    /**
     * Any running worker is cancelled before a fresh one is built for the full period. With
     * timeLock 40 that is 2,400,000 ms, with onTick every 60,000 ms doing nothing.
     */
    fun start40MinCheck(){
        check40DownWorker?.cancel()
        check40DownWorker = object : CountDownWorker(timeLock * 60 * 1000,60 * 1000){
            override fun onFinish() {
                // While a delay is active, the dialog is skipped and the period starts over.
                if(isIn40Delay()) {
                    start40MinCheck()
                    return
                }
                // Returns without restarting, so the timer stays stopped until
                // ISSUE_YOUITH_MODE_40_DELAY calls start40MinCheck again.
                if( youngthModeDialog?.isShowing == true){
                    return
                }
                val activity = ActivityManager.getInstance().topActivity
                activity?.let {
                    youngthModeDialog = YoungthModeDialog(it).bindInfo(YoungthModeDialog.DIALOG_TYPE_TIME_EXRISED)
                }
                youngthModeDialog!!.show()
                // After the dialog appears, a new full period begins.
                start40MinCheck()

            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }
        check40DownWorker?.start()
    }

    /**
     * Checks two stored exit stamps against today's date. If the first check opens a dialog, the
     * second sees it showing and returns, so at most one dialog opens.
     */
    fun startCheck(){
        if(isExitNotCheck()){
            if( youngthModeDialog?.isShowing == true){
                return
            }
            val activity = ActivityManager.getInstance().topActivity
            activity?.let {
                youngthModeDialog = YoungthModeDialog(it).bindInfo(YoungthModeDialog.DIALOG_TYPE_TIME_EXRISED)
            }
            youngthModeDialog!!.show()
        }
        if(isExitNotCheckPerid()){
            if( youngthModeDialog?.isShowing == true){
                return
            }
            val activity = ActivityManager.getInstance().topActivity
            activity?.let {
                youngthModeDialog = YoungthModeDialog(it).bindInfo(YoungthModeDialog.DIALOG_TYPE_TIME_PERID)
            }
            youngthModeDialog!!.show()
        }



    }

    var timeCountDownWorker:CountDownWorker? = null
    /**
     * The worker is created only on the first call. Later calls cancel and restart that same
     * instance, which lasts 24 hours, checks the clock every minute and restarts itself when it
     * finishes.
     */
    fun startCheckTime(){
        timeCountDownWorker?.cancel()
        if(timeCountDownWorker == null){
            timeCountDownWorker = object  : CountDownWorker(24 * 60 * 60 * 1000 ,60 * 1000){
                override fun onFinish() {
                    startCheckTime()
                }

                override fun onTick(millisUntilFinished: Long) {
                    checkTime()
                }

            }
        }
        timeCountDownWorker?.start()
    }

    fun checkTime(){
        // Seconds, matching the Int second values from getTimes22 and getTimes8.
        val currentTime = System.currentTimeMillis()/1000
        // At 23:10 the time is past today's 22:00, and at 07:30 it is before today's 08:00, so
        // both show the period dialog. At 12:00 neither test holds.
        if(currentTime > getTimes22() || currentTime < getTimes8()){
            // An active delay also suppresses the period dialog.
            if(isIn40Delay()) {
                return
            }
            if( youngthModeDialog?.isShowing == true){
                return
            }
            val activity = ActivityManager.getInstance().topActivity
            activity?.let {
                youngthModeDialog = YoungthModeDialog(it).bindInfo(YoungthModeDialog.DIALOG_TYPE_TIME_PERID)
            }
            youngthModeDialog?.show()
        }


    }

    /**
     * Today's date at 22:00:00.000 in the default time zone, as epoch seconds.
     */
    fun getTimes22():Int{
        val calendar = Calendar.getInstance()
        calendar.apply {
            set(Calendar.HOUR_OF_DAY,22)
            set(Calendar.SECOND,0)
            set(Calendar.MINUTE,0)
            set(Calendar.MILLISECOND,0)
        }
        return (calendar.timeInMillis/1000).toInt()
    }

    /**
     * Same as getTimes22 but for 08:00 today.
     */
    fun getTimes8():Int{
        val calendar = Calendar.getInstance()
        calendar.apply {
            set(Calendar.HOUR_OF_DAY,8)
            set(Calendar.SECOND,0)
            set(Calendar.MINUTE,0)
            set(Calendar.MILLISECOND,0)
        }
        return (calendar.timeInMillis/1000).toInt()
    }


    /**
     * True when the stamp stored under this key falls on today's date. A missing key yields 0.
     */
    fun isExitNotCheck():Boolean{
        return TimeUtils.isSameDate(SecretFileUtil.getInstance().getLong("YOUNGTH_MODE_EXIT_TIME_STAMP", 0))
    }

    fun isExitNotCheckPerid():Boolean{
        return TimeUtils.isSameDate(SecretFileUtil.getInstance().getLong("YOUNGTH_MODE_EXIT_TIME_STAMP_PERID", 0))
    }


    /**
     * True while fewer than timeLock minutes have passed since the stored stamp. With timeLock 40
     * and a stamp 10 minutes old, 600,000 < 2,400,000 gives true. A missing stamp reads as 0 and
     * gives false.
     */
    fun isIn40Delay():Boolean{
        val stamp = SecretFileUtil.getInstance().getLong("YOUNGTH_MODE_40_DELAY_TIME_STAMP", 0)
        val currentTime = System.currentTimeMillis()
        if((currentTime - stamp)  < timeLock * 60 *  1000){
            return true
        }
        return  false
    }

    override fun onDataChanged(issueKey: IssueKey?, data: Any?) {
        when(issueKey){
            // A granted delay closes the current dialog, tells the user how many minutes remain
            // and restarts the usage period.
            IssueKey.ISSUE_YOUITH_MODE_40_DELAY -> {
                youngthModeDialog?.dismiss()
                PromptUtils.showToast("可继续使用${timeLock}min")
                start40MinCheck()
            }
            IssueKey.ISSUE_YOUITH_MODE_RECHECK -> {

                // Re-runs the same-day exit checks.
                startCheck()
            }
            else -> {}
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops both timers so no dialog is raised after this screen is gone.
        check40DownWorker?.cancel()
        timeCountDownWorker?.cancel()
        DataChangeNotification.getInstance().removeObserver(this)
    }
    /**
     * Maps LOGOUT to a method looked up by the name "onLogout", so renaming that method breaks the
     * mapping.
     */
    override fun onLoadCommandMap(commandMap: MutableMap<CommandID, Method>?) {
        CommandMapBuilder.create(this, commandMap)
            .add(CommandID.LOGOUT, "onLogout")
    }

    @Suppress("unused", "UNUSED_PARAMETER")
    fun onLogout() {
        finish()
    }

    /**
     * Six empty entries are filled by position from the config lists: namelist[0] goes to the
     * first entry, and so on. Entries past the end of a shorter list keep empty strings, and
     * list items beyond the sixth are ignored.
     */
    fun prepareData(){
        // Each call starts from a new list of six blank entries.
        videoList = arrayListOf()
        val youngthModeWrap = PropertiesUtils.getYoungthModeWrap()
        videoList?.apply {
            add(YoungthModeInfo("","",""))
            add(YoungthModeInfo("","",""))
            add(YoungthModeInfo("","",""))
            add(YoungthModeInfo("","",""))
            add(YoungthModeInfo("","",""))
            add(YoungthModeInfo("","",""))

        }

        // Called before the null check, so a missing config passes null and hides the banner.
        setBanner(youngthModeWrap?.bannerlist?.toMutableList())
        if(youngthModeWrap != null){
            var index = 0
            youngthModeWrap.namelist.forEach {
                // getOrNull makes items past the sixth entry fall through without error.
                videoList!!.getOrNull(index++)?.name = it
            }
            index = 0
            youngthModeWrap.piclist.forEach {
                videoList!!.getOrNull(index++)?.pictureUrl = it
            }
            index = 0
            youngthModeWrap.videolist.forEach {
                videoList!!.getOrNull(index++)?.videoUrl = it
            }
        } else {
            videoList?.apply {
                //没有配置时使用默认视频列表
                this.clear()
                add(YoungthModeInfo("《现场》抗“疫”前线开往春天的列车","http://video.example/znl/xclc.mp4","https://video.example/znl/ky.png"))
                add(YoungthModeInfo("《现场》抗“疫”前线武汉解封","http://video.example/znl/wh.mp4","https://video.example/znl/wh.png"))
                add(YoungthModeInfo("”民法典“普法宣传活动（一）","http://video.example/znl/mfd1.mp4","https://video.example/znl/mfd1.png"))
                add(YoungthModeInfo("”民法典“普法宣传活动（二）","http://video.example/znl/mfd2.mp4","https://video.example/znl/mfd2.png"))
                add(YoungthModeInfo("如果国宝会说话（一）","http://video.example/znl/gb1.mp4","https://video.example/znl/gb1.jpg"))
                add(YoungthModeInfo("如果国宝会说话（二）","http://video.example/znl/gb2.mp4","https://video.example/znl/gb2.jpg"))

            }
        }


    }

    /**
     * A null list hides the banner. An empty list hides it too, but still passes its data to the
     * banner. One item or fewer turns off auto-scroll and passes false as the second loop flag.
     * More items pass true for both.
     */
    fun setBanner(bannerlist:MutableList<Banner>?){
        if(bannerlist != null){
            if(bannerlist.isEmpty()) {
                id_banner.visibility = View.GONE
            } else {
                id_banner.visibility = View.VISIBLE
            }
            if(bannerlist.size <= 1){
                id_banner.setAutoScroll(false)
                id_banner.setLoopEnable(true,false)
            } else {
                id_banner.setLoopEnable(true,true)
            }
            val dataListResult = DataListResult<Banner>().also {
                it.dataList = bannerlist
            }
            id_banner.setData(dataListResult).startScroll()
        } else {
            id_banner.visibility = View.GONE
        }
    }


    /**
     * super is not called, so the back key never closes this screen. The exit button and logout
     * still finish it.
     */
    override fun onBackPressed() {
        //屏蔽返回键
    }
}
