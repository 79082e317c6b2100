/*
 * Lays out a six-room recommendation block: a header room in one of three header views, chosen by
 * its extension_type, plus five small RoomViewStyle1 cards. initViews wraps the inflated child
 * views once at construction. bindRooms then fills them, sending every card through
 * setNormalRoomStyle, which sets the text, the cover, long-press follow handling and the click
 * that enters the room. roomViewList2 is rebuilt on each bind in display order and is read by the
 * card click handlers.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.welnotix.android.adapter.RoomViewStyle1
import com.welnotix.android.cloudapi.data.Finance
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog
import com.zallevan.android.R
import kotlinx.android.synthetic.main.recommend_view.view.*

class RecommendView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    // Wrapper view for the large single-room card; it stays null if multiRoom has no layStyle1
    // child, and then the modeUnset header shows nothing.
    var bigSignalRoomView: View? = null
    var bigSignalRoom: RoomViewStyle1? = null
    // The five small cards in slot order, two on the right and then three along the bottom; slot i
    // shows roomList[i + 1].
    var roomViewList: MutableList<RoomViewStyle1>? = null
    // Rooms in display order, header first and then the slots, handed to
    // LiveUtils.updateHotRoomList when a card is clicked.
    var roomViewList2: MutableList<RoomListResult.Data>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.recommend_view, this, true)
        initViews()
    }

    fun initViews() {
        roomViewList = mutableListOf<RoomViewStyle1>()
        roomViewList2 = mutableListOf<RoomListResult.Data>()
        // Cards sit only at even child positions (0 and 2 on the right, 0, 2 and 4 along the
        // bottom), so the order of these adds fixes each view's slot index.
        roomViewList?.add(RoomViewStyle1(layRight.getChildAt(0)))
        roomViewList?.add(RoomViewStyle1(layRight.getChildAt(2)))

        roomViewList?.add(RoomViewStyle1(layButtom.getChildAt(0)))
        roomViewList?.add(RoomViewStyle1(layButtom.getChildAt(2)))
        roomViewList?.add(RoomViewStyle1(layButtom.getChildAt(4)))
        bigSignalRoomView = multiRoom.findViewById(R.id.layStyle1)
        bigSignalRoomView?.let {
            bigSignalRoom = RoomViewStyle1(it)
        }
    }

    // Binds only when exactly six rooms arrive; any other size leaves the current content as it
    // was. isFollow picks which set of tracking keys is used.
    fun bindRooms(roomList: MutableList<RoomListResult.Data>, isFollow: Boolean = false) {

        if (roomList.size == 6) {
            // roomList[0].extension_type selects the header: modeStandard uses stageView,
            // modeUnset uses the large card, and anything else uses pkView, with the other two
            // hidden.
            if (roomList[0].extension_type == LiveCommonData.modeStandard) {
                stageView.visibility = View.VISIBLE
                bigSignalRoomView?.visibility = View.GONE
                stageView.bindRoom(roomList[0], if (isFollow) "A045b010" else "A045b017")
                pkView.visibility = View.GONE
            } else if (roomList[0].extension_type == LiveCommonData.modeUnset) {
                // single large room card
                stageView.visibility = View.GONE
                pkView.visibility = View.GONE
                bigSignalRoomView?.visibility = View.VISIBLE
                roomList[0]?.let {
                    // Index -1 marks the large card, which gets the big text style and an empty
                    // tracking key; it is the only call that binds the corner.
                    setNormalRoomStyle(it, bigSignalRoom, -1, false, true)
                }
            } else {
                bigSignalRoomView?.visibility = View.GONE
                stageView.visibility = View.GONE
                pkView.visibility = View.VISIBLE
                pkView.bindRoomData(roomList[0], if (isFollow) "A045b010" else "A045b017")
            }
            // Cleared first so the click handlers do not see rooms from an earlier bind.
            roomViewList2?.clear()
            roomList[0]?.let {
                roomViewList2?.add(it)
            }
            // The second right-hand card gets a fixed aspect ratio of 1.08.
            roomViewList?.get(1)?.setAspectRatio(1.08f)
            (0..4).forEach { index ->
                roomList[index + 1]?.let { data ->
                    setNormalRoomStyle(data, roomViewList?.get(index), index, isFollow, false)
                    // Example: index 3 shows roomList[4] in the middle bottom card and is appended
                    // fifth, after the header, which keeps roomViewList2 in display order.
                    roomViewList?.let {
                        if (it[index] != null) {
                            roomViewList2?.add(data)
                        }
                    }
                }
            }
        }

    }

    // Fills one card from data. index is the slot, 0 to 4, or -1 for the large card, and it picks
    // both the text sizes and the tracking key. A null viewStyle1 makes this a no-op.
    private fun setNormalRoomStyle(data: RoomListResult.Data, viewStyle1: RoomViewStyle1?, index: Int, follow: Boolean, setCorner: Boolean) {
        viewStyle1?.let {
            if (setCorner) {
                it.bindCorner(data.corner_v6, data.strip_url_v5)
            }
            it.setHeadTagVisibility(View.GONE)
            it.setCornerVisibility(View.GONE)
            if (it.previewPlayer != null) {
                it.setPreviewVisibility(View.GONE)
            }
            it.setViewerCount(data.isLive, data.heat.toInt())
            it.bindTopic(data)
            it.setLiveVisible(data.isLive)
            // Square cover size, used as both width and height when the image is loaded.
            val width = ShowConfig.getCoverSize()
            // Long press always consumes the event. A logged-in user gets RemoveFavoriteRoomDialog
            // if already following; otherwise ADD_FAV_STAR runs unless liveType equals
            // defaultVideoType, in which case nothing happens. A guest gets a toast and a
            // PLEASE_LOGIN notification.
            it.roomView.setOnLongClickListener(object : OnLongClickListener {
                override fun onLongClick(view: View?): Boolean {
                    if (UserUtils.isLoggedIn()) {
                        if (FollowedStarUtils.isFollowedStar(data.xyStarId)) {
                            RemoveFavoriteRoomDialog.show(viewStyle1.context, data.nickName, data.xyStarId)
                        } else if (data.liveType != LiveCommonData.defaultVideoType) {
                            CommandCenter.getInstance().execute(Command(CommandID.ADD_FAV_STAR,
                                    viewStyle1.context,
                                    data.id,
                                    data.nickName,
                                    data.picUrl,
                                    data.coverUrl,
                                    data.realVisitorCount,
                                    data.followers, data.isLive,
                                    Finance())
                            )
                        }
                    } else {
                        PromptUtils.showToast("请先登录再关注主播！")
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PLEASE_LOGIN)
                    }
                    return true
                }
            })

            // appCoverUrl is used when non-empty, with coverUrl as the fallback; img_room_def is
            // passed as the default drawable.
            val coverUrl = if (StringUtils.isEmpty(data.appCoverUrl)) {
                data.coverUrl
            } else {
                data.appCoverUrl
            }
            ImageUtils.loadUrl(viewStyle1.roomImage, coverUrl, width, width, R.drawable.img_room_def, true)

            val isLarge = index == -1
            if (isLarge) {
                viewStyle1.setRoomTheme(data.nickName)
                viewStyle1.setTopicStyle(14f, 22)
            } else {
                viewStyle1.setRoomThemeCompact(data.nickName)//房间标题
                viewStyle1.setTopicStyle(9f, 14, 2)
            }
            viewStyle1.setLocation(data.location?.city ?: "", if (isLarge) 13f else 10f)
            // Slots 0 to 4 map to A045b011 to A045b015 when follow is true and to A045b018 to
            // A045b022 otherwise; the large card's -1 gets an empty key.
            val entryPoint =
                    when (index) {
                        0 -> if (follow) {
                            "A045b011"
                        } else {
                            "A045b018"
                        }
                        1 -> if (follow) {
                            "A045b012"
                        } else {
                            "A045b019"
                        }
                        2 -> if (follow) {
                            "A045b013"
                        } else {
                            "A045b020"
                        }
                        3 -> if (follow) {
                            "A045b014"
                        } else {
                            "A045b021"
                        }
                        4 -> if (follow) {
                            "A045b015"
                        } else {
                            "A045b022"
                        }
                        else -> ""
                    }
            // The click lambda builds a listener and calls its onClick at once. Each click
            // therefore updates the hot room list with roomViewList2 as it stands, tracks
            // entryPoint, then enters the room.
            it.roomView.setOnClickListener {
                object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        roomViewList2?.let { rooms ->
                            LiveUtils.updateHotRoomList(data.isLive, data.id, rooms)
                        }
                        SensorsAutoTrackUtils.getInstance().trackEvent(entryPoint)
                        ShowUtils.enterRoomFromList(context, data, null)
                    }

                }.onClick(it)
            }
        }
    }
}
