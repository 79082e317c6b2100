/*
 * Decides when to prompt the viewer to follow the current room's star, and broadcasts each prompt
 * through DataChangeNotification with a type code. register subscribes to follow and unfollow
 * changes and loads the per-user show record from Preferences, resetting it when its last show
 * time is not on the same date. startGuide then checks the room mode, computes isGuideEnabled and
 * arms a delayed watch prompt. The trigger methods prompt only while isGuideEnabled is true, and
 * every prompt records a show and recomputes that flag. reset clears the in-memory state,
 * unsubscribes and cancels timers.
 */
package com.welnotix.android.activity.mobile.room

import android.os.Handler
import com.welnotix.android.cloudapi.data.FollowGuideConfig
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.TimeUtils

object FollowGuideManager : OnDataChangeObserver{
    val typeWatch = 1
    val typeStar = 2
    val typeChat = 3
    val typeEnter = 4

    /**
     * Star id of the room last prompted. canShowGuide refuses that id again, and startGuide sets
     * it back to 0.
     */
    var lastRoomId: Long = 0
    var showType: Int = 0
    var isEligible = false
    /**
     * A no-argument Handler binds to the Looper of the thread that first initializes this object.
     */
    var handler = Handler()
    var showCount: Int = 0
    var isGuideEnabled = false
    var isPendingGuide = false
    var isSuppressed = false

    /**
     * Loaded on first use and then kept for the life of the process.
     */
    val config: FollowGuideConfig by lazy { PropertiesUtils.getFollowGuideConfig() }

    private fun updateGuideEnabled() {
        isGuideEnabled = canShowGuide()
    }

    // 开始引导，不满足条件时关闭引导
    fun startGuide() {
        lastRoomId = 0
        isEligible = LiveCommonData.isAudioOrDefaultMode()
        if (isEligible) {
            updateGuideEnabled()
            scheduleWatchGuide()
        } else {
            isGuideEnabled = false
        }
    }

    // 取消引导计时
    fun cancelSecretView(){
        handler.removeCallbacksAndMessages(null)
    }

    fun canShowGuide(): Boolean {
        val followedRooms = AppUtils.getFavStarIds()
        val currentStarId = LiveCommonData.getStarId()
        val isFollowingCurrent = followedRooms.contains(currentStarId)
        val isMe = UserUtils.getUserId() == LiveCommonData.getOwnerId()
        val isAlive = LiveCommonData.isRoomVisible()
        val isInTimeWindow = UserUtils.isWithinTwoDayWindow()

        // Every condition must hold. For example, with max_show_count 3 and showCount already 3,
        // the result is false whatever else is true.
        return !isFollowingCurrent &&
                followedRooms.size < config.max_follow_count &&
                showCount < config.max_show_count &&
                !isMe &&
                isEligible &&
                isAlive  &&
                lastRoomId != currentStarId &&
                isInTimeWindow
    }

    fun triggerEnterGuide() {
        if (!isGuideEnabled) return
        showGuide(typeEnter)
    }

    fun triggerChatGuide(targetId: String) {
        if (!isGuideEnabled) return
        if (targetId == LiveCommonData.getStarId().toString()) {
            showGuide(typeChat)
        }
    }

    /**
     * A pending prompt is shown as an enter prompt. The flag is cleared only when the guide is
     * enabled; the early return leaves it set.
     */
    fun triggerPendingGuide(){
        if (!isGuideEnabled) return
        if (isPendingGuide){
            showGuide(typeEnter)
        }
        isPendingGuide = false
    }

    fun triggerStarGuide(starId: Long) {
        if (!isGuideEnabled) return
        if (starId == LiveCommonData.getStarId()) {
            showGuide(typeStar)
        }
    }

    /**
     * Earlier callbacks are removed first, so only one timer is pending. canShowGuide is checked
     * again when the timer fires, because state may change during the wait. For example,
     * max_watch_duration 60 gives a delay of 60000 ms.
     */
    fun scheduleWatchGuide() {
        if (!isGuideEnabled) return
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(
            {
                if (canShowGuide()) showGuide(typeWatch)
            },
            config.max_watch_duration * 1000L
        )
    }

    fun resetShowRecord() {
        val record = loadShowRecord()
        record.showCount = 0
        record.lastShowTime = System.currentTimeMillis()
        showCount = record.showCount
        Preferences.currentEditor().putString("FOLLOW_SHOW_GUIDE_RECORD" + UserUtils.getUserId(), record.toString()).commit()
    }

    /**
     * This only recomputes the flag; it does not arm a watch prompt.
     */
    override fun onDataChanged(issueKey: IssueKey?, data: Any?) {
        when (issueKey) {
            IssueKey.ADD_FOLLOWING_SUCCESS,
            IssueKey.DEL_FAVORITE_STAR -> updateGuideEnabled()
            else -> {}
        }
    }

    /**
     * This also copies the stored count into showCount. When parsing returns null, a new record
     * with count 0 is used.
     */
    fun loadShowRecord(): FollowGuideShowRecord {
        val record = JSONUtils.fromJson(
            Preferences.getString("FOLLOW_SHOW_GUIDE_RECORD" + UserUtils.getUserId(), ""),
            FollowGuideShowRecord::class.java
        ) ?: FollowGuideShowRecord()
        showCount = record.showCount
        return record
    }

    /**
     * When suppressed, nothing is recorded. lastRoomId is set before recordShow, so its recompute
     * sees the current star and turns the guide off, which stops further prompts in this room.
     */
    fun showGuide(type: Int) {
        if (isSuppressed) return
        lastRoomId = LiveCommonData.getStarId()
        showType = type
        recordShow()
        DataChangeNotification.getInstance()
            .notifyDataChanged(IssueKey.ISSUE_SHOW_FOLLOW_GUIDE, type)
    }

    /**
     * Only in-memory state is cleared; the stored show record is kept.
     */
    fun reset() {
        lastRoomId = 0
        showType = 0
        isEligible = false
        showCount = 0
        isGuideEnabled = false
        isPendingGuide = false
        isSuppressed = false
        DataChangeNotification.getInstance().removeObserver(this)
        handler.removeCallbacksAndMessages(null)
    }

    fun register() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ADD_FOLLOWING_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.DEL_FAVORITE_STAR, this)
        if (!TimeUtils.isSameDate(loadShowRecord().lastShowTime)) {
            resetShowRecord()
        } else {
            loadShowRecord()
        }
    }

    /**
     * Reads the stored record, adds one to the count, saves it and recomputes the flag. For
     * example, a stored count of 2 becomes 3, which disables the guide when max_show_count is 3.
     */
    fun recordShow() {
        val record = loadShowRecord()
        record.showCount += 1
        record.lastShowTime = System.currentTimeMillis()
        showCount = record.showCount
        Preferences.currentEditor().putString("FOLLOW_SHOW_GUIDE_RECORD" + UserUtils.getUserId(), record.toString()).commit()
        updateGuideEnabled()
    }
}
