/*
 * Schedules a one-off prompt asking the viewer to follow the room's owner. start() runs
 * checkFollowState, which skips viewers who are the owner, mobile rooms and owners already
 * followed, and otherwise posts a 30-second delayed recheck on the shared handler. If the owner is
 * still unfollowed when it fires, fetchFollowPopup either shows FollowStarPopup at once without
 * data or first loads the owner's archive. dismissPopup closes the popup and also cancels the
 * pending check.
 */
package com.welnotix.android.activity.mobile.room

import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.result.UserArchiveResult
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.FollowedStarUtils
import com.scwang.smartrefresh.layout.util.DensityUtil

class FollowStarPopHelper(
    rootView: View
) {
    var mView: View = rootView
    var popup: PopupWindow? = null
    val tag = "FollowStarPopHelper"

    //是否正在请求接口
    var isRequesting = false

    //关注状态缓存
    private val unknownState = -1
    private var followedState = 0
    private val unfollowedState = 1
    private val initialState = 2
    /**
     * Only unknownState queries FollowedStarUtils; followedState and unfollowedState decide
     * directly, and initialState matches no branch, so it reads as not followed.
     */
    var state = unknownState

    //关注弹框延时30S
    private val delayMillis = 30000L

    //处理关注弹框任务
    var handler = Handler()

    fun start() {
        checkFollowState()
    }

    /**
     * 30S后检测是否关注，没有则弹关注弹框
     */
    private fun checkFollowState() {
        // Clearing every callback first makes a repeated start() restart the 30-second wait rather
        // than queue a second popup task.
        handler?.removeCallbacksAndMessages(null)
        var isFollowed = false
        if (state == unknownState) {
            isFollowed = FollowedStarUtils.isFollowedStar(LiveCommonData.getOwnerId())
        } else if (state == followedState) {
            isFollowed = true
        } else if (state == unfollowedState) {
            isFollowed = false
        }
        LogUtils.debug(tag, "主播关注状态 $isFollowed")
        if (isFollowed || LiveCommonData.isMobileRoom() || UserUtils.getUserId() == LiveCommonData.getOwnerId()) return
        // The follow state is evaluated again when the task fires, so a follow made during the
        // wait stops the popup.
        handler?.postDelayed({
            if (state == unknownState) {
                isFollowed = FollowedStarUtils.isFollowedStar(LiveCommonData.getOwnerId())
            } else if (state == followedState) {
                isFollowed = true
            } else if (state == unfollowedState) {
                isFollowed = false
            }
            LogUtils.debug(tag, "请求数据开始弹框 主播关注状态 $isFollowed")
            if (isFollowed) return@postDelayed
            fetchFollowPopup()
        }, delayMillis)
    }

    /**
     * 请求主播信息并弹关注弹框
     */
    private fun fetchFollowPopup() {
        if (isRequesting) return
        // Any known state skips the request and shows the popup with null data, which
        // FollowStarPopup renders with collect wording.
        if (state != unknownState) {
            showPopupWindow()
        } else {
            //查询主播资料，成功后弹出关注弹框
            UserSystemAPI.getUserArchive(LiveCommonData.getOwnerId()).execute(object :
                RequestCallback<UserArchiveResult> {
                override fun onRequestSuccess(result: UserArchiveResult) {
                    dismissPopup()
                    result.data?.let {
                        // A reply whose id differs from the current owner is dropped and nothing
                        // is shown.
                        if (it.id != LiveCommonData.getOwnerId()) return
                        // The owner id is appended only when a cached daily list exists; with a
                        // null list nothing is saved.
                        val followStarList = Cache.getFollowIdsEveryDay()
                        if (followStarList != null) {
                            followStarList.add(LiveCommonData.getOwnerId())
                            Cache.saveFollowIdsEveryDay(
                                followStarList
                            )
                        }
                        LogUtils.debug(tag, "弹出关注弹框")
                        showPopupWindow(result.data)
                    }
                }

                override fun onRequestFailure(result: UserArchiveResult?) {
                    LogUtils.debug(tag, "关注弹框弹出失败")
                }
            })
        }
    }

    private fun initPopFollowW(data: UserArchiveResult.Data? = null) {
        // A new popup is built on every show, so its views reflect this call's data.
        popup = FollowStarPopup(this, data, mView.context)
        SensorsUtils.currentInstance
            .reportScreenView("Atc078")
    }

    private fun showPopupWindow(data: UserArchiveResult.Data? = null) {
        initPopFollowW(data)
        try {
            // Anchored at the bottom of mView, 8dp lower via a negative y offset; exceptions from
            // showing are printed, not rethrown.
            popup?.showAtLocation(
                mView, Gravity.BOTTOM, 0,
                DensityUtil.dp2px(-8f)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Works when popup is null or hidden: the reference is always cleared and the delayed check
     * cancelled.
     */
    fun dismissPopup() {
        if (popup != null && popup!!.isShowing) {
            popup!!.dismiss()
        }
        popup = null
        handler?.removeCallbacksAndMessages(null)
    }

}
