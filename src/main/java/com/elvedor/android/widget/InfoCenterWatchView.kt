/*
 * Shows the rooms the user recently watched in a horizontal list. The view's visibility and the
 * room ids come from the cached recently-viewed list. A remote lookup by those ids then fills the
 * adapter. Tapping the view opens the history screen, and tapping an item starts that room's live
 * activity.
 */
package com.elvedor.android.widget

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.activity.HistoryActivity
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.result.RecentlyViewStarListResult
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.ShowUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.view_info_center_watch.view.*

/**
 * 我看过
 */
class InfoCenterWatchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Set in init, so it is ready before requestData runs.
    lateinit var mAdapter: IWatchAdapter

    init {
        LayoutInflater.from(context).inflate(R.layout.view_info_center_watch, this)

        iWatchRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        mAdapter = IWatchAdapter()
        iWatchRecyclerView.adapter = mAdapter

        // The whole view acts as a link to the full history list.
        setOnClickListener {
            context.startActivity(Intent(context, HistoryActivity::class.java))
        }
    }

    // Visibility is decided synchronously from the cache, while the list contents arrive later
    // through the callback.
    fun requestData() {
        val repositoryList: RecentlyViewStarListResult? = Cache.getRecentlyViewStarList()
        val roomList = mutableListOf<RoomListResult.Data>()
        // This roomList is built from the cache but never passed to the adapter. Only the server
        // result is displayed.
        repositoryList?.users?.forEach {
            roomList.add(RoomListResult.Data().apply {
                this.title = it.title
                this.coverUrl = it.coverUrl
                this.appCoverUrl = it.coverUrl
                this.timestamp = it.timestamp
                this.nickName = it.nickName
                this.liveType = it.liveType
                this.isLive = it.isLive
                this.finance = it.finance
                this.followers = it.followers
                this.picUrl = it.picUrl
                this.id = it.roomId.toLong()
                this.location = it.location
                this.xyStarId = it.starId.toLong()
                this.heat = it.heat
            })
        }

        // Room ids are joined with underscores, so rooms 5, 8 and 13 become "5_8_13".
        var ids = ""
        if (repositoryList != null) {
            // An empty user list hides the view. A null cache result hides it as well, in the else
            // branch below.
            if (repositoryList.users?.isEmpty() == true) {
                visibility = GONE
            } else {
                visibility = VISIBLE
                for (i in 0 until repositoryList.users.size) {
                    ids = if (i == 0) {
                        repositoryList.users[i].roomId.toString()
                    } else ids + "_" + repositoryList.users[i].roomId
                }
            }
        } else {
            visibility = GONE
        }
        // The request is sent whatever visibility was chosen above.
        PublicAPI.getRoomsByIds(ids).execute(object : RequestCallback<RoomListResult> {
            override fun onRequestSuccess(result: RoomListResult?) {
                result?.dataList?.let {
                    // Booleans sort with false before true, so live rooms move to the end. Because
                    // the sort is stable, the server's order is kept within each group.
                    if (it.size > 1) {
                        it.sortBy {
                            it.isLive
                        }
                    }
                    mAdapter.setList(result.dataList)
                }
            }

            // On failure the adapter keeps its previous list.
            override fun onRequestFailure(result: RoomListResult?) {
            }
        })
    }

    // An inner class, so the click handler can use the outer view's context.
    inner class IWatchAdapter : BaseQuickAdapter<RoomListResult.Data, BaseViewHolder>(R.layout.item_iwatch_info_center) {
        override fun convert(holder: BaseViewHolder, item: RoomListResult.Data) {
            ImageUtils.loadUrlWithMaxSize(holder.getView(R.id.iWatchIcon), item.appCoverUrl, R.drawable.default_room_user)
            // The live badge shows if either flag is set.
            holder.getView<ImageView>(R.id.ivLive).visibility = if (item.isLive or item.isShowing) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener {
                // The item id fills two constructor slots, and every other field is given an empty
                // or zero value.
                val roomId: StarRoomInfo = StarRoomInfo(
                    true, item.id, item.id, null, "", null, 0, 0, "", 0, 0, 0L, 0, 0, null
                )
                ShowUtils.startLiveActivity(context, roomId, BroadCastRoomActivity::class.java)
            }
        }

    }
}
