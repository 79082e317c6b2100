/*
 * Shows recently viewed stars as room cards of a single item type, turning each
 * RecentlyViewStarListResult.User into a RoomListResult.Data at bind time. The item count comes
 * from starListResult, the holder from onExtendCreateView, and the card content from the base
 * fillRoomStyle1, with a click handler added here. starListResult must be set before binding, and
 * rooms is handed on when a card is clicked.
 */
package com.welnotix.android.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.adapter.multiple_view.BaseCardView
import com.welnotix.android.adapter.multiple_view.RoomViewAction
import com.welnotix.android.cloudapi.result.RecentlyViewStarListResult
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.ShowUtils
import java.util.ArrayList

class RecentlyStarListNewAdapter(mContext: Context) : BaseRoomAdapter() {
    /**
     * When it is null, getAdapterItemCount returns 0, so no bind reaches the !! dereference.
     */
    var starListResult: RecentlyViewStarListResult? = null  // 观看记录结果，绑定时转换为 RoomListResult.Data

    val itemType = 26    // item类型
    private val context: Context = mContext
    /**
     * Not filled in this class; it is passed as-is to LiveUtils.updateHotRoomList on each click.
     */
    var rooms=ArrayList<RoomListResult.Data>()  // 页面上转换的数据集合
    override fun onGetItemType(position: Int): Int {
        return itemType
    }

    override fun isFullItem(type: Int): Boolean {
        return false
    }

    /**
     * Returns null for every position; card data is built in onExtendBindView instead.
     */
    override fun onGetRoomData(position: Int):RoomListResult.Data? {
        return null
    }

    override fun onExtendBindView(holder: RecyclerView.ViewHolder, type: Int, position: Int) {
        // 数据转换
        val realPosition = getDataPosition(position)
        val user = (starListResult!!.users)[realPosition] as RecentlyViewStarListResult.User
        // Copies the fields one by one: coverUrl fills both coverUrl and appCoverUrl, roomId
        // becomes id, starId becomes xyStarId and realVisitorCount becomes visitorCount.
        val data = RoomListResult.Data().apply {
            title=user.title
            coverUrl=user.coverUrl
            appCoverUrl = user.coverUrl
            timestamp = user.timestamp
            nickName=user.nickName
            liveType = user.liveType
            isLive = user.isLive
            finance=user.finance
            followers=user.followers
            picUrl=user.picUrl
            id=user.roomId
            location=user.location
            xyStarId = user.starId
            heat=user.heat
            visitorCount = user.realVisitorCount
        }
       // The cast holds because onExtendCreateView creates only RoomViewHolderStyle1 holders.
       val roomViewAction =(holder as RoomViewHolderStyle1).roomView
        this.fillRoomStyle1(roomViewAction,data,position)
    }

    override fun fillRoomStyle1(roomViewAction : RoomViewAction, roomData: RoomListResult.Data, position: Int) {
        super.fillRoomStyle1(roomViewAction,roomData,position)
        // Set after the super call, so it replaces any click listener the base put on rootLayout.
        roomViewAction.rootLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // 埋点
                val trackPosition = StringUtils.formatNumber("000",position)
                SensorsAutoTrackUtils.getInstance().trackViewClick(v,"A075t01l$trackPosition")

                // 点击直播间时用 rooms 更新直播间列表，再进入直播间
                LiveUtils.updateHotRoomList(roomData.isLive, roomData.id, rooms)
                ShowUtils.enterRoomFromList(context, roomData, roomData.title)
            }

        })
    }

    // 创建直播间卡片视图
    override fun onExtendCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RoomViewHolderStyle1(BaseCardView((parent.context)))
    }

    // 获取适配器的Item总数
    override fun getAdapterItemCount(): Int {
        return starListResult?.let { it.users.size } ?: 0
    }

}
