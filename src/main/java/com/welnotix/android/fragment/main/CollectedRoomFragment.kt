/*
 * Shows the user's collected stage rooms as built from the cached collection, with live rooms
 * first and then the rest. init configures the base favourites fragment and registers for
 * ISSUE_STAGE_COLLECT changes, and onDestroy removes that observer. Loads and pulls both call
 * requestStarList. The finish command and the collect-change notification both start a rebuild
 * through starRefreshDataAsyncTask, which lands in refreshData. refreshData maps each cached room
 * to a FavStarInfo, sorts the live ones by visitor count descending and appends the others in
 * cache order.
 */
package com.welnotix.android.fragment.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.data.FavStarInfo
import com.welnotix.android.framework.control.command.CommonResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.sdk.lib.util.LogUtils

import java.lang.reflect.Method
import java.util.Collections

class CollectedRoomFragment : BaseFavFragment(), ViewTreeObserver.OnGlobalLayoutListener,
        SwipeRefreshLayout.OnRefreshListener, OnDataChangeObserver {

    /**
     * The observer added here is removed in onDestroy, so the two calls must stay paired.
     */
    override fun init() {
        pageType = BaseFavFragment.TYPE_COLLECT
        buttonId = ""
        commandID = CommandID.REQUEST_MY_COLLECT_STAGE_LIST
        empStr = "没有收藏的舞台房"
        issueKey = IssueKey.ISSUE_GET_MY_COLLECT_ROOM_NUM
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAGE_COLLECT, this)

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view= super.onCreateView(inflater, container, savedInstanceState)
        // Both adapter flags are set again each time the view is created.
        mAdapter.isGuildMode = true
        mAdapter.isMultiRoomMode = true
        return view
    }
    /**
     * Initial load and pull-to-refresh both go through requestStarList. Unlike the unlive
     * fragment, this one does not set mManualRefresh.
     */
    override fun loadData() {
        requestStarList()
    }
    /**
     * Only stage-collect changes react, and they are the only caller here that passes true. Every
     * other issue is ignored.
     */
    override fun onDataChanged(issue: IssueKey?, value: Any?) {
        when (issue) {
            IssueKey.ISSUE_STAGE_COLLECT -> {
                starRefreshDataAsyncTask(true)
            }
            else -> {}
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun onLoadCommandMap(commandMap: MutableMap<CommandID, Method>?) {
        CommandMapBuilder.create(this, commandMap)
                .add(CommandID.REQUEST_MY_COLLECT_STAGE_LIST_FINISH, "onRequestCollectRoomsFinish")
                .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
                .add(CommandID.LOGOUT, "onLogout")
    }

    override fun onRefresh() {
        requestStarList()
    }
    /**
     * A rebuild always runs at the end. When mManualRefresh is set and the code is SUCCESS,
     * starRefreshDataAsyncTask is called twice.
     */
    fun onRequestCollectRoomsFinish(commonResult: CommonResult<*, *>) {
        LogUtils.debug(BaseFavFragment.TAG, "onRequestCollectRoomsFinish")
        if (mManualRefresh) {
            if (commonResult.getResultCode() == ResultCode.SUCCESS) {
                starRefreshDataAsyncTask(false)
            }
            mManualRefresh = false
        }
        starRefreshDataAsyncTask(false)
    }
    override fun refreshData() {
        val myCollectRoom=  Cache.getMyCollectRooms()
        val list= ArrayList<FavStarInfo>()
        val allUnlives= ArrayList<FavStarInfo>()
        // A null cache or an empty item list leaves list empty, which is then stored as
        // mStarsList.
        if(null != myCollectRoom && myCollectRoom.items.size>0){
            System.currentTimeMillis()
            myCollectRoom.items?.forEach {
                FavStarInfo().apply {
                    // Liveness comes from the room's isShowing, so showing rooms go into the
                    // sorted first group.
                    setIsLive(it.isShowing)
                    nickName = it.nickName
                    roomId = it.mid
                    starId = it.id
                    roomPicUrl = it.getCoverUrl()
                    userPicUrl = it.appCoverUrl
                    visitorCount = it.followers.toInt()
                    liveType = it.liveType
                    timestamp = it.getTimestamp()
                    expireTime = it.getmLiveEndTime()
                    finance = it.finance
                    type = 1
                    vtype = it.vtype
                    // A missing showInfo or title becomes "", so program is never null.
                    val title: String? = it.showInfo?.title
                    program = title ?: ""
                    extension_type = it.extension_type
                    // Both extension fields are copied from the same source field.
                    multi_room_extension_type = it.extension_type
                    if (isLive) {
                        list.add(this)
                    } else {
                        allUnlives.add(this)
                    }
                }

            }
            if(list.size>0){
                // rhs minus lhs sorts in descending order, so visitor counts 5, 30, 12 become 30,
                // 12, 5.
                Collections.sort(list) { lhs, rhs -> rhs.visitorCount - lhs.visitorCount }
            }
            // Rooms that are not live follow the live ones in their cached order, unsorted.
            if(allUnlives.size>0){
                list.addAll(allUnlives)
            }
        }
        mStarsList = list
    }
    companion object {
        fun newInstance() =
                CollectedRoomFragment()
    }
}
