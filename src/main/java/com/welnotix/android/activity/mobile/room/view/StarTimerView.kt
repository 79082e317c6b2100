/*
 * Shows an hh:mm:ss counter of live time and keeps start and end timestamps for a summary string.
 * The ISSUE_LIVE_START notification calls startTimer. ISSUE_LIVE_STOP calls resetTimer.
 * ISSUE_ROOM_ONDESTORY also resets and then unregisters the view. A java.util.Timer ticks once per
 * second on its own thread and posts each label update to the UI thread. getTime is meant to be
 * read after resetTimer has set endTime.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.widget.common.DinNumTextView
import com.zallevan.android.R
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max

class StarTimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr), OnDataChangeObserver {

    var timer:Timer ? = null
    var starTime: Long = 0
    var endTime: Long = 0
    /**
     * Seconds already shown. It grows on the UI thread in the posted block, and resetTimer sets it
     * back to zero.
     */
    var cnt = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.layou_star_timer,this,true)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_START,this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIVE_STOP,this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_ONDESTORY,this)
        val tvTimer = findViewById<DinNumTextView>(R.id.dtTimer)
        tvTimer.text = "00:00:00"
    }

    /**
     * For example, 3725 seconds gives h=1, m=(3725%3600)/60=2 and s=5, so the result is
     * "01:02:05".
     */
    private fun formatTime(intVar:Int):String{
        val h = intVar/3600
        val m = (intVar%3600)/60
        val s = intVar % 60
        return String.format(Locale.CHINA,"%02d:%02d:%02d",h,m,s)
    }
    fun stopTimer(){
        timer?.cancel()
        timer = null
    }
    fun startTimer(){
        // The start time is recorded only when the count is zero, so restarting after stopTimer
        // (without a reset) keeps the first start time and continues the count.
        if (cnt == 0){
            starTime = System.currentTimeMillis()
        }
        // Cancels any running timer first, so repeated starts never leave two timers ticking.
        timer?.cancel()
        timer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's thread, so the TextView update is posted to the
                // view's UI thread.
                post {
                    val tvTimer = findViewById<DinNumTextView>(R.id.dtTimer)
                    // Post-increment: the first tick shows 00:00:00, and the next one shows
                    // 00:00:01 a second later.
                    tvTimer.text = formatTime(cnt++)
                }
            }
        }
        // No initial delay, then one tick every 1000 ms.
        timer?.schedule(task,0,1000)
    }
    /**
     * Leaves the label text and starTime as they are; only the count, the timer and endTime
     * change.
     */
    fun resetTimer(){
        cnt = 0
        timer?.cancel()
        timer = null
        endTime = System.currentTimeMillis()
    }
    fun getTime():String{
        // If the timer never started, the end time is used as the start, so the duration is zero
        // and the result reports 0 hours 1 minute.
        if (starTime ==0L){
            starTime = endTime
        }
        val timeFormat = TimeUtils.formatTime(starTime,TimeUtils.DateFormat.HHMM)
        val timeEnd= TimeUtils.formatTime(endTime,TimeUtils.DateFormat.HHMM)
        val secTime = (endTime - starTime)/1000
        var h = secTime / 3600
        // A leftover part of a minute rounds the minutes up. For 3725 s: h=1, hl=5 and m=2, which
        // becomes 3.
        val hl = secTime%60
        var m = secTime%3600 /60
        m = if (hl>0){
            m + 1
        }else{
            m
        }
        // A round-up that reaches 60 minutes carries into the hours.
        if (m == 60L){
            h++
            m = 0
        }
        // Never reports fewer than one minute.
        m = max(m,1L)
        return "$timeFormat - $timeEnd  共 $h 小时 $m 分钟"
    }

    override fun onDataChanged(id: IssueKey?, data: Any?) {
        if (IssueKey.ISSUE_LIVE_START == id){
            startTimer()
        }else if (IssueKey.ISSUE_LIVE_STOP == id){
            resetTimer()
        }else if (IssueKey.ISSUE_ROOM_ONDESTORY == id ){
            resetTimer()
            DataChangeNotification.getInstance().removeObserver(this)
        }
    }
}
