/*
 * Shows a full-screen leave dialog with two or three swipeable cards, and keeps the static watch
 * counters that decide when it appears. recordStartWatch and recordEndWatch time each room visit,
 * and scrollRoomCompute adds one to roomWatchErrorCount for each visit shorter than room_time and
 * sets it back to zero after a long one. checkLeaveShow compares that count with room_count and
 * also checks two per-user preferences: the last show time and the never-tip checkbox. show()
 * saves the show time, clears the counters and rebuilds the ViewPager2 with a fresh Adapter. Each
 * card's button sends a tracking event, starts its own action and dismisses the dialog.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.welnotix.android.adapter.GameListDialogAdapter
import com.welnotix.android.cloudapi.data.GameDetailInfo
import com.welnotix.android.cloudapi.result.GameDetailResult
import com.welnotix.android.cloudapi.result.LeaveDialogConfig
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.ConfigUtil
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R

/**
 * Passes MATCH_PARENT for both width and height, so the dialog fills the screen.
 */
class NewUserLeaveDialog(context: Context?) : BaseDialog(context, R.layout.dialog_newuser_leave, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {
    /**
     * Declared without an initializer, so the init block must assign it before any page
     * transformer is set.
     */
    private val mAnimator: ViewPager2.PageTransformer
    /**
     * Holds the callback from the previous show() so the next initViewPager2 call can unregister
     * it.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * These card type codes are what the adapter's mData holds. onBindViewHolder branches on them,
     * so they only need to be distinct.
     */
    val BOXGAME = 1
    val NEWTASK = 2
    val DAILYTASK = 3
    override fun show() {
        super.show()
        // checkLeaveShow reads this per-user timestamp with isSameDate. Once the dialog is shown,
        // it stays hidden for this user for the rest of that date.
        Preferences.currentEditor().putLong("NEWUSER_LEAVE_DIALOG_SHOWTIME" + UserUtils.getUserId(), System.currentTimeMillis()).commit()
        // Clears the times and the short-watch count, so the next trigger starts counting from
        // zero.
        reset()
        // Runs on every show, so the card list always reflects the current hasNewUserAward result.
        initViewPager2()
    }

    fun initViewPager2() {
        val viewPager2: ViewPager2 = findViewById(R.id.viewPager2)
        viewPager2.orientation = RecyclerView.HORIZONTAL
        // Keeps the neighbouring page laid out, so the scaled side cards stay visible in the
        // padding area.
        viewPager2.offscreenPageLimit = 1
        //设置viewpager2左右内边距 及裁剪
        val recyclerView = viewPager2.getChildAt(0) as RecyclerView
        val padding: Int = DisplayUtils.dpToPx(26)
        recyclerView.setPadding(padding, 0, padding, 0)
        // The 26 dp side padding together with clipToPadding = false lets the previous and next
        // cards peek in at the edges.
        recyclerView.clipToPadding = false
        val adapter = Adapter()
        adapter.mData.add(BOXGAME)
        // Without the award, mData is [1, 3], which gives two pages; with it, mData is [1, 2, 3].
        if (UserUtils.hasNewUserAward()) {
            adapter.mData.add(NEWTASK)
        }
        adapter.mData.add(DAILYTASK)
        viewPager2.adapter = adapter
        adapter.notifyDataSetChanged()
        viewPager2.setPageTransformer(mAnimator)
        // Without this, repeated show() calls would stack callbacks on the same ViewPager2, and
        // each one would update the arrows.
        pageChangeCallback?.let { viewPager2.unregisterOnPageChangeCallback(it) }
        val callback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                LogUtils.info(TAG, "onPageScrollStateChanged：" + state + "   " + findViewById<ViewPager2>(R.id.viewPager2).getCurrentItem())
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                LogUtils.info(TAG, "onPageScrolled：$position")
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                LogUtils.info(TAG, "onPageSelected：$position")
                // This is the last valid index. With three cards it is 2; with a null adapter it
                // is 0.
                val itemCount = (if (findViewById<ViewPager2>(R.id.viewPager2).adapter != null) findViewById<ViewPager2>(R.id.viewPager2).adapter!!.itemCount else 1) - 1
                // The first page hides the back arrow and the last page hides the forward arrow,
                // so the arrows never point past either end.
                if (position == 0) {
                    findViewById<ImageView>(R.id.ivGoPrev).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivGoNext).visibility = View.VISIBLE
                } else if (position == itemCount) {
                    findViewById<ImageView>(R.id.ivGoPrev).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivGoNext).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.ivGoPrev).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivGoNext).visibility = View.VISIBLE
                }
            }
        }
        pageChangeCallback = callback
        viewPager2.registerOnPageChangeCallback(callback)
    }

    init {
        // Back presses and outside taps do nothing, so the dialog only closes through ivClose or a
        // card button.
        setCancelable(false)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { v ->
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b095")
            dismiss()
            // Sent after dismiss so listeners can go on with leaving the room.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_USER_GOING_2_LEAVE_ROOM)
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        findViewById<ImageView>(R.id.ivGoPrev).setOnClickListener { v ->
            var position = findViewById<ViewPager2>(R.id.viewPager2).currentItem
            // On the first page the value becomes -1 and the next check ignores the click.
            position--
            if (position >= 0) {
                findViewById<ViewPager2>(R.id.viewPager2).currentItem = position
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        findViewById<ImageView>(R.id.ivGoNext).setOnClickListener { v ->
            val itemCount = (if (findViewById<ViewPager2>(R.id.viewPager2).adapter != null) findViewById<ViewPager2>(R.id.viewPager2).adapter!!.itemCount else 1) - 1
            var position = findViewById<ViewPager2>(R.id.viewPager2).currentItem
            position++
            if (position <= itemCount) {
                findViewById<ViewPager2>(R.id.viewPager2).currentItem = position
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        // The key is suffixed with the user id, so each account on the device keeps its own
        // choice.
        val checkNeverTip = Preferences.getBoolean("NEWUSER_LEAVE_DIALOG_CHECKNEVERTIP" + UserUtils.getUserId(), false)
        findViewById<CheckBox>(R.id.checkTip).isChecked = checkNeverTip
        // Toggling the box here fires the listener below, which saves and tracks the new state.
        findViewById<LinearLayout>(R.id.llCheck).setOnClickListener { v ->
            findViewById<CheckBox>(R.id.checkTip).isChecked = !findViewById<CheckBox>(R.id.checkTip).isChecked
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        // This listener is attached after isChecked is restored above, so restoring the saved
        // value neither writes it back nor sends an event.
        findViewById<CheckBox>(R.id.checkTip).setOnCheckedChangeListener { buttonView, isChecked ->
            Preferences.currentEditor().putBoolean("NEWUSER_LEAVE_DIALOG_CHECKNEVERTIP" + UserUtils.getUserId(), isChecked).commit()
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b096")
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
        }
        mAnimator = ViewPager2.PageTransformer { page, position ->
            // viewpager中部的页面显示大些
            val transLevel = 0.125f // 缩放比例
            // A centred page (position 0) keeps full size, 1.0. A page one slot away (±1) shrinks
            // to 1 − 0.125 = 0.875.
            val rateX = 1 - Math.abs(position) * transLevel
            val rateY = rateX
            page.scaleX = rateX
            page.scaleY = rateY
        }
    }

    /**
     * Declared inner so it can read the type codes and call the dialog's dismiss().
     */
    inner class Adapter : RecyclerView.Adapter<Adapter.LeaveDialogViewHolder>() {
        val mData: MutableList<Int> = ArrayList()
        /**
         * One instance is shared by every bound button, so all visible buttons pulse in step.
         */
        var scaleAnim: Animation

        inner class LeaveDialogViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_leave_newuser_dialog, parent, false))

        init {
            /**
             * The button scales between 0.9 and 1.1 about its own centre, taking 1 s each way and
             * reversing forever, which gives a steady pulse.
             */
            scaleAnim = ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            scaleAnim.duration = 1000
            scaleAnim.repeatCount = Animation.INFINITE
            scaleAnim.repeatMode = Animation.REVERSE
        }

        override fun getItemCount(): Int {
            return mData.size
        }

        override fun onBindViewHolder(holder: LeaveDialogViewHolder, position: Int) {
            val itemView = holder.itemView
            val type = mData[position]
            if (type == BOXGAME) {
                ImageUtils.loadCircleResource(itemView.findViewById(R.id.ivLeaveTitle), R.drawable.leave_blindbox_title)
                ImageUtils.loadCircleResource(itemView.findViewById(R.id.ivLeaveContentTxt), R.drawable.leave_blindbox_content)
                ImageUtils.loadCircleResource(itemView.findViewById(R.id.ivLeaveCenterContent), R.drawable.leave_blindbox)
                ImageUtils.loadCircleResource(itemView.findViewById(R.id.ivLeaveBut), R.drawable.leave_blindbox_but)
                itemView.findViewById<ImageView>(R.id.ivLeaveBut).setOnClickListener { v ->
                    SensorsAutoTrackUtils.getInstance().trackEvent("A087b092")
                    // Searches the configured game list for the entry whose gameId equals
                    // blindBox_id. If several match, the last one wins; if none match,
                    // gameDetailInfo stays null and is passed on as null.
                    val configResult = ConfigUtil.getConfig(ConfigUtil.CONFIG_FILE, ConfigUtil.KEY_GAME_LIST, GameDetailResult::class.java)
                    val gameDetailInfos: List<GameDetailInfo>? = configResult?.dataList
                    var gameDetailInfo: GameDetailInfo? = null
                    if (configResult != null && gameDetailInfos != null) {
                        for (info in gameDetailInfos) {
                            if (info.gameId == leaveDialogConfig.blindBox_id) {
                                gameDetailInfo = info
                            }
                        }
                    }
                    if (itemView.context != null) { // 模拟盲盒dialog点击跳转直播间
                        GameListDialogAdapter.OnItemClick(gameDetailInfo, itemView.context, null).onClick(v)
                    }
                    dismiss()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            } else if (type == NEWTASK) {
                ImageUtils.loadCircleResource(itemView.findViewById(R.id.ivLeaveTitle), R.drawable.leave_heart_title)
                ImageUtils.loadCircleResource(itemView.findViewById(R.id.ivLeaveContentTxt), R.drawable.leave_heart_content)
                ImageUtils.loadCircleResource(itemView.findViewById(R.id.ivLeaveCenterContent), R.drawable.leave_heart)
                ImageUtils.loadCircleResource(itemView.findViewById(R.id.ivLeaveBut), R.drawable.leave_heart_but)
                itemView.findViewById<ImageView>(R.id.ivLeaveBut).setOnClickListener { v ->
                    SensorsAutoTrackUtils.getInstance().trackEvent("A087b094")
                    /** 打开新手任务弹窗  */
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_TASK_DIALOG, 1)
                    dismiss()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            } else if (type == DAILYTASK) {
                ImageUtils.loadCircleResource(itemView.findViewById(R.id.ivLeaveTitle), R.drawable.leave_star_title)
                ImageUtils.loadCircleResource(itemView.findViewById(R.id.ivLeaveContentTxt), R.drawable.leave_star_content)
                ImageUtils.loadCircleResource(itemView.findViewById(R.id.ivLeaveCenterContent), R.drawable.leave_star)
                ImageUtils.loadCircleResource(itemView.findViewById(R.id.ivLeaveBut), R.drawable.leave_star_but)
                itemView.findViewById<ImageView>(R.id.ivLeaveBut).setOnClickListener { v ->
                    SensorsAutoTrackUtils.getInstance().trackEvent("A087b093")
                    /** 打开每日任务弹窗  */
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_TASK_DIALOG, 2)
                    dismiss()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            }
            // Started on every bind. onViewDetachedFromWindow clears it, because the infinite
            // repeat would otherwise keep running.
            itemView.findViewById<ImageView>(R.id.ivLeaveBut).startAnimation(scaleAnim)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeaveDialogViewHolder {
            return LeaveDialogViewHolder(parent)
        }

        override fun onViewDetachedFromWindow(holder: LeaveDialogViewHolder) {
            super.onViewDetachedFromWindow(holder)
            holder.itemView.findViewById<ImageView>(R.id.ivLeaveBut).clearAnimation()
        }
    }

    companion object {
        /**
         * Everything in the companion is process-wide and shared by all dialog instances, so the
         * counters survive after a dialog is dismissed.
         */
        val TAG = "leaveRecoder"

        /** 用户观看直播间时长阈值次数  */
        var roomWatchErrorCount: Long = 0
        @JvmField
        var startWatchTime: Long = 0
        @JvmField
        var endWatchTime: Long = 0

        @JvmField
        val leaveDialogConfig: LeaveDialogConfig = PropertiesUtils.getLeaveDialogConfig()

        /**
         * 判断是否要显示关闭直播间时的弹窗
         *
         * @return 是否弹出弹窗
         */
        @JvmStatic
        fun checkLeaveShow(): Boolean {
            /** checkShown : 是否在同一天已经显示过弹窗  */
            val checkShown = TimeUtils.isSameDate(Preferences.getLong("NEWUSER_LEAVE_DIALOG_SHOWTIME" + UserUtils.getUserId(), 0))
            /** checkNeverTip : 是否选择过"再也不提示"  */
            val checkNeverTip = Preferences.getBoolean("NEWUSER_LEAVE_DIALOG_CHECKNEVERTIP" + UserUtils.getUserId(), false)
            /** checkLeaveShow : 是否满足显示条件(根据后台配置)  */
            var checkLeaveShow = false
            // Example: with room_count = 3, the third short visit in a row makes the count 3. The
            // dialog then shows only if isWithinTwoDayWindow holds, it has not been shown today (0
            // when never shown), and never-tip is unchecked.
            if (roomWatchErrorCount >= leaveDialogConfig.room_count && UserUtils.isWithinTwoDayWindow()
                && !checkShown && !checkNeverTip) {
                checkLeaveShow = true
            }
            LogUtils.info(TAG, "checkLeaveShow：roomWatchErrorCount=" + roomWatchErrorCount + "  room_count:" + leaveDialogConfig.room_count + "  shouldShow:" + checkLeaveShow + "  checkNoTip:" + checkNeverTip)
            return checkLeaveShow
        }

        @JvmStatic
        fun recordStartWatch() {
            // Overwrites any earlier start. Only the latest start is paired with the next end.
            startWatchTime = System.currentTimeMillis()
            LogUtils.info(TAG, "startWatchTime：$startWatchTime")
        }

        @JvmStatic
        fun recordEndWatch() {
            endWatchTime = System.currentTimeMillis()
            LogUtils.info(TAG, "endWatchTime：$endWatchTime")
            // Each end immediately updates the counter. startWatchTime is not cleared, so another
            // end without a new start measures from the same start.
            scrollRoomCompute()
        }

        @JvmStatic
        fun scrollRoomCompute() {
            // If either time is still 0, for example after reset() or an end without a start, the
            // visit is not counted.
            if (endWatchTime != 0L && startWatchTime != 0L) {
                // Integer division gives whole seconds: 4500 ms becomes 4. Anything under 1000 ms
                // becomes 0, and the return below leaves the counter unchanged.
                val watchDuration = (endWatchTime - startWatchTime) / 1000
                LogUtils.info(TAG, "watchDuration：$watchDuration")
                if (watchDuration <= 0) {
                    return
                }
                // With room_time = 10, a 4 s visit raises the count by 1, while a 12 s visit sets
                // it back to 0.
                if (watchDuration < leaveDialogConfig.room_time) {
                    roomWatchErrorCount++
                } else {
                    roomWatchErrorCount = 0
                }
                LogUtils.info(TAG, "roomWatchErrorCount：$roomWatchErrorCount")
            }
        }

        @JvmStatic
        fun reset() {
            // Zeroing both times means a visit that was running when the dialog opened is skipped
            // when it ends, because the start check above then fails.
            resetTime()
            roomWatchErrorCount = 0
        }

        fun resetTime() {
            startWatchTime = 0
            endWatchTime = 0
        }
    }
}
