/*
 * Reports exposure analytics for the room items that are visible in a RecyclerView. A listener
 * added by attachScrollListener calls reportVisibleItems once on the first scroll, and again each
 * time scrolling settles to idle. reportVisibleItems asks the layout manager for the first and
 * last visible positions and passes each position's view to reportItemExposure. That method drops
 * views that are more than half off screen and builds the event from the RoomListResult.Data
 * tagged on the view. It records the index in a shared set, so each position is reported at most
 * once until a refresh clears the set. The set and the first-scroll flag are singleton state
 * shared by every attached list.
 */
package com.welnotix.android.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsReportHelper
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager
import com.zallevan.android.R
import java.util.HashSet
import kotlin.jvm.JvmStatic

object ViewShowFindUtils {
    private val logTag: String = "ViewShowCountUtils"

    // 首次滑动时上报一次
    private var scrollPending: Boolean = true

    // 已曝光的条目
    private val exposedIndices = HashSet<Int>()

    /**
     * Collapses per-span positions into one inclusive range of smallest start and largest end. For
     * example, starts {4, 3} and ends {9, 11} give {3, 11}. Both arrays must be non-empty.
     */
    private fun mergeRange(startPos: IntArray, endPos: IntArray): IntArray {
        var minPos = startPos[0]
        for (i in 1 until startPos.size) {
            if (minPos > startPos[i]) {
                minPos = startPos[i]
            }
        }
        var maxPos = endPos[0]
        for (i in 1 until endPos.size) {
            if (maxPos < endPos[i]) {
                maxPos = endPos[i]
            }
        }
        return intArrayOf(minPos, maxPos)
    }

    private fun getGridVisibleRange(manager: GridLayoutManager): IntArray {
        val first = manager.findFirstVisibleItemPosition()
        val last = manager.findLastVisibleItemPosition()
        return intArrayOf(first, last)
    }

    private fun getLinearVisibleRange(manager: LinearLayoutManager): IntArray {
        val first = manager.findFirstVisibleItemPosition()
        val last = manager.findLastVisibleItemPosition()
        return intArrayOf(first, last)
    }

    /**
     * A staggered layout reports one first and one last position per span, so arrays sized to
     * spanCount are filled and then merged.
     */
    private fun getStaggeredVisibleRange(manager: StaggeredGridLayoutManager): IntArray {
        val spanCount = manager.spanCount
        val startPos = IntArray(spanCount)
        val endPos = IntArray(spanCount)
        manager.findFirstVisibleItemPositions(startPos)
        manager.findLastVisibleItemPositions(endPos)
        return mergeRange(startPos, endPos)
    }

    /**
     * Normal rooms get a 1-based label, so index 2 gives 位置3. Rooms of interactive type 3 map
     * index 0 to 舞台1 and every other index to 舞台2.
     */
    private fun getSeatName(index: Int, data: RoomListResult.Data): String {
        val result = "位置${index + 1}"
        if (data.getmHuDongRoomType() == 3) {
            if (index == 0) {
                return "舞台1"
            }
            return "舞台2"
        }
        return result
    }


    // 是否正在播放
    private fun isCurrentlyPlaying(index: Int, roomData: RoomListResult.Data): Boolean {
        // The room's stream key is its XyStarId for default-video rooms with a positive XyStarId.
        // Otherwise it is the stream alias in standard extension mode, otherwise the positive room
        // id, else an empty string. It is then compared with the stream the shared player is
        // playing.
        val playId = StreamPlayerManager.player.mCurrentStreamId;
        LogUtils.debug(logTag, "playId = $playId")
        val id = if (roomData.getLiveType() == LiveCommonData.defaultVideoType && roomData.getXyStarId() > 0) roomData.getXyStarId().toString()
        else if (roomData.getExtension_type() == LiveCommonData.modeStandard) {
            roomData.getStream_alias()
        } else if (roomData.getId() > 0) roomData.getId().toString() else ""

        return id == playId
    }

    private fun reportItemExposure(view: View?, index: Int) {
        if (exposedIndices.contains(index)) {
            // 已经统计过的就屏蔽了
            return
        }
        // The check is size > 12, so a 13th distinct position is still reported before reporting
        // stops.
        if (exposedIndices.size > 12) {
            // 已上报的条目超过12个时不再上报
            return
        }
        // getGlobalVisibleRect is false when no part of the view is on screen.
        if (view != null && view.visibility == View.VISIBLE && view.isShown && view.getGlobalVisibleRect(Rect())) {

            // 上下偏移值
            val top = view.top
            // 半个item
            val halfItem = view.height / 2

            // 屏幕高度
            val screenHeight = DisplayUtils.getScreenHeight()

            // 导航栏高度
            val navigationHeight = DisplayUtils.getNavigationBarHeight()

            // With a view height of 200, halfItem is 100: top = -150 is skipped, while top = -80
            // is still reported.
            if (top < 0 && Math.abs(top) > halfItem) {
                // 头部超过一半已经划出屏幕
                return
            }
            // With a screen height of 2000, a navigation bar of 100 and halfItem of 100, any top
            // above 1800 is skipped.
            if (top > screenHeight - halfItem - navigationHeight) {
                // 尾部超过一半已经划出屏幕
                return
            }

            // Views without a RoomListResult.Data tag are neither reported nor marked, so they are
            // checked again on later passes.
            val itemData = view.getTag(R.string.no_data)

            if (itemData != null && itemData is RoomListResult.Data) {
                val sensorsReportHelper = SensorsReportHelper()
                sensorsReportHelper.put("seat", getSeatName(index, itemData))
                        .put("room_id", itemData.getXyStarId())
                        .put("room_label", itemData.getCorner_v6()?.getText() ?: "")
                        .put("room_theme", itemData.getShowInfo()?.getTitle() ?: itemData.getTitle())
                        .put("is_play", isCurrentlyPlaying(index, itemData))
                        .track("home_exposure_log")
                LogUtils.debug(logTag, "index = $index $itemData")
                // 添加曝光位置
                exposedIndices.add(index)

            }
        }


    }

    @JvmStatic
    fun attachScrollListener(recyclerView: RecyclerView?) {
        // A null or hidden list never gets a listener; visibility is not checked again later.
        if (recyclerView == null || recyclerView.visibility != View.VISIBLE) {
            return;
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Idle means scrolling, including a fling, has stopped, so each settle triggers
                // one report pass.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 空闲了
                    reportVisibleItems(recyclerView)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (scrollPending) {
                    reportVisibleItems(recyclerView)
                    scrollPending = false
                }
            }

        })

    }


    /**
     * 上报界面可见的子控件
     * reView RecyclerView
     *  isRefresh 是否刷新了
     */
    fun reportVisibleItems(reView: RecyclerView?, isRefresh: Boolean = false) {
        if (reView == null || reView.visibility != View.VISIBLE || !reView.isShown) {
            return
        }
        if (!reView.getGlobalVisibleRect(Rect())) {
            return
        }

        // 刷新时重置已曝光的条目
        if (isRefresh) {
            // Clearing happens before the visibility range is read, so every currently visible
            // position can be reported again.
            exposedIndices.clear()
        }
        try {
            var positionStart = 0
            var positionEnd: Int
            val lm = reView.layoutManager
            // Any other layout manager yields {0, 0}, so only position 0 is checked.
            val visibleRange = when (lm) {
                is LinearLayoutManager -> {
                    getLinearVisibleRange(lm)
                }
                is GridLayoutManager -> {
                    getGridVisibleRange(lm)
                }
                is StaggeredGridLayoutManager -> {
                    getStaggeredVisibleRange(lm)
                }
                else -> IntArray(2)
            }
            if (visibleRange == null || visibleRange.size < 2) {
                return
            }
            // Nothing is reported once the first visible position is past 10. For example, a first
            // position of 11 returns here.
            if (visibleRange[0] > 10) {
                return;
            }
            positionStart = visibleRange[0]
            positionEnd = visibleRange[1]
            LogUtils.debug(logTag, "屏幕内可见条目的起始位置：$positionStart---$positionEnd")
            // The range is inclusive on both ends.
            for (i in positionStart..positionEnd) {
                reportItemExposure(lm!!.findViewByPosition(i), i)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

}
