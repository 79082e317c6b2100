/*
 * Shows a horizontal strip of live rooms: the logged-in user's favourite stars who are live or
 * showing, then rooms from two category queries. loadWatchList clears dataList, fills it from the
 * favourites, and then chains loadCategoryRooms for singId and danceId. Only the second callback
 * hands the combined list to the adapter and sets the view's visibility. Each request stays in
 * requests until its callback runs, so cancelRequests can cancel the ones still pending. Tapping
 * an entry opens BroadCastRoomActivity through ShowUtils.
 */
package com.elvedor.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.result.CategorieContentResult
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.Request
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.ShowUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.view_pp_watch_head.view.*

class PPWatchHeadView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    val TAG = "PPWatchHeadView"
    // Category id picked by environment: 4 in the test environment, 3 otherwise; it becomes the
    // first category query in loadWatchList.
    var singId = if (EnvironmentUtils.Config.isTestEnvironment()) 4 else 3
    var danceId = if (EnvironmentUtils.Config.isTestEnvironment()) 5 else 5
    // Holds requests still in flight; each is added before execute and removed in either callback,
    // so cancelRequests reaches only unanswered ones.
    private var requests: MutableList<Request<out BaseResult>> = ArrayList()
    // Accumulator shared by loadWatchList and its chained callbacks: favourites first, then the
    // singId rooms, then the danceId rooms.
    private var dataList: MutableList<RoomListResult.Data> = ArrayList()
    private lateinit var mAdapter: WatchAdapter

    init {
        LayoutInflater.from(context).inflate(R.layout.view_pp_watch_head, this)
        mAdapter = WatchAdapter()
        watchRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        watchRecyclerView.adapter = mAdapter
    }

    // Asks for category entries starting at 0 with a count of 30 and keeps those that are live or
    // showing. On failure the listener still gets the empty list, so the chain in loadWatchList
    // goes on and shows whatever it has.
    private fun loadCategoryRooms(id: Int, listener: liveListBackListener) {
        val arrays: MutableList<RoomListResult.Data> = ArrayList()
        val request = PublicAPI.getCategoryStars(id.toLong(), 0, 30)
        requests.add(request)
        // The TAG tag is set on the request before it is executed.
        request.setTag(TAG).execute(object : RequestCallback<CategorieContentResult> {
            override fun onRequestFailure(result: CategorieContentResult) {
                requests.remove(request)
                listener.onListLoaded(arrays)
            }

            override fun onRequestSuccess(dataResult: CategorieContentResult) {
                requests.remove(request)
                val result = dataResult.dataList
                for (datas in result) {
                    //只保留直播中或正在展示的
                    if (datas.isLive or datas.isShowing) {
                        arrays.add(datas)
                    }
                }
                listener.onListLoaded(arrays)
            }
        })
    }

    fun cancelRequests() {
        for (request in requests) {
            request.cancel()
        }
        requests.clear()
    }

    // The adapter is updated only after both category requests have answered, with success or
    // failure, so even the favourites appear no earlier than that.
    fun loadWatchList() {
        dataList.clear()
        val list = LiveUtils.getFavStarInfoList(true, 4)
        // Favourites are used only when the list is non-empty and a user is logged in; otherwise
        // only category rooms fill the strip.
        if (list.size > 0 && UserUtils.isLoggedIn()) {
            for (info in list) {
                val data = RoomListResult.Data()
                data.isLive = info.isLive
                data.isShowing = info.isShowing
                data.starId = info.starId
                data.roomId = info.roomId
                data.picUrl = info.userPicUrl
                data.nickName = info.nickName
                data.coverUrl = info.roomPicUrl
                data.setmVtype(info.vtype)
                data.liveType = info.liveType
                data.isShowing = info.isShowing
                data.multi_room_extension_type = info.multi_room_extension_type
                data.extension_room_id = info.extension_room_id
                data.extension_type = info.extension_type
                // Same filter as the category rooms: only entries that are live or showing are
                // kept.
                if (data.isLive || data.isShowing) {
                    dataList.add(data)
                }
            }
        }
        loadCategoryRooms(singId, object : liveListBackListener {
            override fun onListLoaded(list: List<RoomListResult.Data>) {
                dataList.addAll(list)
                // The danceId request is nested in the singId callback, so it starts only once the
                // first category has answered.
                loadCategoryRooms(danceId, object : liveListBackListener {
                    override fun onListLoaded(list: List<RoomListResult.Data>) {
                        dataList.addAll(list)
                        mAdapter.setList(dataList)
                        // The whole header is hidden when nothing was gathered, for example with
                        // no live favourites and both category requests failing.
                        visibility = if (dataList.size == 0) View.GONE else View.VISIBLE
                    }
                })
            }
        })
    }

    interface liveListBackListener {
        fun onListLoaded(list: List<RoomListResult.Data>)
    }

    inner class WatchAdapter : BaseQuickAdapter<RoomListResult.Data, BaseViewHolder>(R.layout.item_item_pp_watch_head, null) {
        override fun convert(holder: BaseViewHolder, item: RoomListResult.Data) {
            ImageUtils.loadUrlWithMaxSize(holder.getView<ImageView>(R.id.watch_icon), item.picUrl, R.drawable.default_room_user)
            // The nickname is cut with StringUtils.truncate to length 4 to fit the small item.
            holder.getView<TextView>(R.id.nickname).text = StringUtils.truncate(item.nickName, 4)
            val location = item.location
            // When either the location or its city is null, a fixed fallback text is shown
            // instead.
            val cityName = location?.city ?: "西瓜星球"

            holder.getView<TextView>(R.id.tvhometown).text = cityName
            holder.itemView.setOnClickListener {
                // Only the item id and extension_type come from the entry; all other StarRoomInfo
                // fields are passed as fixed defaults.
                val data = StarRoomInfo(true, item.id, item.id, null, "", null, 0, 0, "", 0, 0, 0, 0, 0, null, item.extension_type)
                ShowUtils.startLiveActivity(context, data, BroadCastRoomActivity::class.java)
            }
        }
    }
}
