/*
 * Lists followed stars that are neither live nor showing, as one page of the shared favourites
 * fragment. init fills in the base-class settings. onLoadCommandMap binds command results to
 * handler methods by name. A pull-to-refresh sets mManualRefresh and requests the star list, and
 * only a success that arrives while that flag is set rebuilds the list. refreshData builds the
 * adapter rows and mStarsList from the same filtered stars.
 */
package com.welnotix.android.fragment.main

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.welnotix.android.cloudapi.data.FavStarInfo
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.helper.Updatable
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.LiveUtils

import java.lang.reflect.Method

class AllUnliveStarFragment : BaseFavFragment(), OnDataChangeObserver, Updatable,
        ViewTreeObserver.OnGlobalLayoutListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Sets the base fragment's configuration: page type, tracking id, refresh command, empty-list
     * text and the issue key it listens to.
     */
    override fun init() {
        pageType = BaseFavFragment.TYPE_UNLIVE
        buttonId = "A167b002"
        commandID = CommandID.REQUEST_FAV_STAR_LIST_FORCE
        empStr = "没有未开播的主播"
        issueKey = IssueKey.ISSUE_GET_MY_FAV_STAR_NUM
        SensorsUtils.currentInstance.reportScreenView("A167")
    }

    /**
     * Adding or removing a favourite both rebuild the list the same way; starId itself is not
     * used.
     */
    fun onAddFavStarSuccess(starId: Long?) {
        LogUtils.debug(BaseFavFragment.TAG, "onAddFavStarSuccess")
        starRefreshDataAsyncTask(false)

    }

    fun onDelFavStarSuccess(starId: Long?) {
        LogUtils.debug(BaseFavFragment.TAG, "onDelFavStarSuccess")
        starRefreshDataAsyncTask(false)
    }

    /**
     * Handlers are bound by method-name string, so renaming any of these methods needs the
     * matching string changed here.
     */
    override fun onLoadCommandMap(commandMap: MutableMap<CommandID, Method>?) {
        CommandMapBuilder.create(this, commandMap)
                .add(CommandID.REQUEST_FAV_STAR_LIST_SUCCESS, "onRequestFavStarListSuccess")
                .add(CommandID.REQUEST_FAV_STAR_LIST_FAIL, "onRequestFavStarListFailed")
                .add(CommandID.DEL_FAV_STAR_SUCCESS, "onDelFavStarSuccess")
                .add(CommandID.ADD_FAV_STAR_SUCCESS, "onAddFavStarSuccess")
                .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
                .add(CommandID.LOGOUT, "onLogout")
    }

    /**
     * Marks the request as user-started, so that onRequestFavStarListSuccess knows to rebuild.
     */
    override fun onRefresh() {
        mManualRefresh = true
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_FAV_STAR_LIST))
    }

    /**
     * A failed request only clears the flag; the current list stays as it is.
     */
    fun onRequestFavStarListFailed() {
        if (mManualRefresh) {
            mManualRefresh = false
        }
    }

    /**
     * A success that arrives without a manual refresh leaves the list untouched here.
     */
    fun onRequestFavStarListSuccess() {
        if (mManualRefresh) {
            starRefreshDataAsyncTask(false)
            mManualRefresh = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter.isShowUnliveCount = true
    }

    override fun refreshData() {
        val starList = LiveUtils.getFavStarInfoList(true, 4)
        val roomList = ArrayList<RoomListResult.Data>()
        val list: MutableList<FavStarInfo> = ArrayList()
        // Keeps a star only if it is neither live nor showing. For example, a star with isLive
        // false but isShowing true is dropped.
        if (starList.size > 0) {
            for (favStarInfo in starList) {
                if (!favStarInfo.isLive()) {
                    if (!favStarInfo.isShowing()) {
                        list.add(favStarInfo)
                        // The room and the star are added together, so roomList and mStarsList
                        // stay the same length and the same order.
                        roomList.add(RoomListResult.Data().apply {
                            setIsLive(favStarInfo.isLive)
                            this.starId = favStarInfo.getStarId()
                            roomId = favStarInfo.roomId
                            picUrl = favStarInfo.userPicUrl
                            nickName = favStarInfo.nickName
                            setCoverUrl(favStarInfo.roomPicUrl)
                            setmVtype(favStarInfo.vtype)
                            extension_type = favStarInfo.extension_type
                            isShowing = favStarInfo.isShowing
                            setMulti_room_extension_type(favStarInfo.multi_room_extension_type)
                        })
                    }
                }
            }
        }
        // An empty starList gives two empty lists, which clears the adapter.
        mAdapter.setRoomList(roomList)
        mStarsList = list
    }

    companion object {
        fun newInstance(): AllUnliveStarFragment {
            return AllUnliveStarFragment()
        }
    }
}
