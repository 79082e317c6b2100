/*
 * Shows a bottom-anchored, full-width dialog with a five-column grid of room tools and sends each
 * tap to a room action, a game or a gift dialog. Each show() clears toolList and rebuilds it
 * through initData. initData adds the fixed tools, then the game row unless room mode is active.
 * It then fires requestGameGift, which may later insert a five-slot gift row at index 5. The
 * adapter reads toolList directly, so every change to the list is followed by
 * notifyDataSetChanged. Blank TOOL_NONE entries pad each row to five cells, and tapping one leaves
 * the dialog open.
 */
package com.welnotix.android.widget.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.activity.getSearchTag
import com.welnotix.android.activity.mobile.room.controller.RoomBottomManager
import com.welnotix.android.activity.shop.SendBroadcastActivity
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.adapter.GameListDialogAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.GameDetailInfo
import com.welnotix.android.cloudapi.result.GameDetailResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.ConfigUtil
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.GameGiftShowResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R
import com.zallevan.android.wxapi.ShareInfoResult
import com.zallevan.android.wxapi.dialog.ShareSelectDialog
import kotlinx.android.synthetic.main.dialog_tools_container.*

class RoomToolsBottomContainer(context: Context?) : BaseDialog(context, R.layout.dialog_tools_container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    // Backing list shared with the adapter. show() empties and refills it, and the gift request
    // may add to it later.
    var toolList: MutableList<ToolContainBean> = ArrayList()
    // Assigned in init, before show() can reach initData or requestGameGift, which both call
    // notifyDataSetChanged on it.
    lateinit var mAdapter: ToolsContainAdapter
    init {
        // The cast requires the dialog to be built from an Activity; any other Context, or null,
        // throws here.
        val windowManager = (context as Activity).windowManager
        val window = window
        val layoutParams =window?.attributes
        val d = windowManager.defaultDisplay // 获取屏幕宽、高
        // Uses the full display width, overriding the WRAP_CONTENT width passed to BaseDialog, so
        // the grid spans the screen.
        layoutParams?.width = d.width
        // A dim amount of zero keeps the room behind the dialog fully visible.
        window?.setDimAmount(0f)
        window?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        // The changed width only takes effect once the attributes are written back to the window.
        window?.attributes = layoutParams
        window?.setWindowAnimations(R.style.AnimationDialog) //添加动画
        // Five columns match the way initData and requestGameGift pad every row to five entries.
        mRecyclerView.layoutManager = GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false)
        mAdapter = ToolsContainAdapter()
        mRecyclerView.adapter = mAdapter
    }

    // Looks up gameId in the cached game list from the config file and opens it through
    // GameListDialogAdapter.OnItemClick. If the config or the id is missing, nothing happens. When
    // the young-mode config has games open, the level check is skipped. Otherwise the user needs
    // at least minLevel: with minLevel 10, a level-8 user gets a toast and a level-10 user gets
    // the game.
    private fun gameCLickAction(view: View?, gameId: Int) {
        val gameDetailResult = GameDetailResult::class.java
        val item1 = ConfigUtil.getConfigObject(ConfigUtil.CONFIG_FILE, ConfigUtil.KEY_GAME_LIST, gameDetailResult) as GameDetailResult?
        var gameDetailInfo: GameDetailInfo? = null
        // The loop never stops early, so if ids repeat, the last matching entry is the one used.
        item1?.dataList?.forEach {
            if (it.gameId == gameId) {
                gameDetailInfo = it
            }
        }
        gameDetailInfo?.let {
            val xglChannelMapItem = PropertiesUtils.getYoungModeConfig()
            if (xglChannelMapItem.isGame_open()) {
                context?.let { ctx -> GameListDialogAdapter.OnItemClick(it, ctx, null).onClick(view) }
            } else {
                // The comparison is strictly less-than, so a level equal to minLevel unlocks the
                // game.
                if (UserUtils.getUserLevel() < it.minLevel) {
                    PromptUtils.showToast("等级达到LV" + it.minLevel + "后立即解锁")
                } else {
                    context?.let { ctx -> GameListDialogAdapter.OnItemClick(it, ctx, null).onClick(view) }
                }
            }
        }

    }

    // Builds share data from the current star room and shows the share dialog only after the image
    // path callback fires. An empty path leaves imagePath unset, but the dialog still opens.
    private fun showSelectDialog() {
        val shareInfo = ShareInfoResult()
        shareInfo.contentUrl = LiveCommonData.getAppPicUrl2()
        shareInfo.desc = LiveCommonData.getAppPicUrl2()
        shareInfo.userId = LiveCommonData.getStarId()
        shareInfo.content = LiveCommonData.getStarNickName()
        shareInfo.roomId=LiveCommonData.getStarId()
        shareInfo.type=0
        ImageUtils.loadImagePath(context, LiveCommonData.getAppPicUrl2(),
                object : ImageUtils.ImagePathCallback {
                    override fun setImagePath(imagePath: String?) {
                        if (!TextUtils.isEmpty(imagePath)) {
                            shareInfo.imagePath = imagePath
                        }
                        // Records which room was shared before the share dialog appears.
                        Preferences.getEditor().putLong("star_room_id_share_record", LiveCommonData.getStarId()).apply()
                        // Opens on the activity that ActivityManager reports as current, not on
                        // this dialog's context.
                        ShareSelectDialog(ActivityManager.getInstance().getCurrentActivity(), shareInfo, 0).show()
                    }
                })
    }

    // Appends without clearing, so the caller must clear first, as show() does. The first row is
    // refresh, broadcast, share and two blanks. The list ends with 5 entries in room mode and 10
    // otherwise, before any gift row.
    fun initData() {
        toolList.add(ToolContainBean(R.drawable.tool_refresh, "刷新", TOOL_REFRESH))
        toolList.add(ToolContainBean(R.drawable.tool_broadcast, "发广播", TOOL_BROADCAST))
        toolList.add(ToolContainBean(R.drawable.tool_share, "分享", TOOL_SHARE))
        toolList.add(ToolContainBean(R.drawable.transparent, "", TOOL_NONE))
        toolList.add(ToolContainBean(R.drawable.transparent, "", TOOL_NONE))
        //根据条件加载游戏
        if (!LiveCommonData.isRoomModeActive()) {
            toolList.add(ToolContainBean(R.drawable.tool_blindbox, "拆盲盒", TOOL_BLINDBOX))
            toolList.add(ToolContainBean(R.drawable.tool_goldbox, "砸金蛋", TOOL_GOLDEGG))
            toolList.add(ToolContainBean(R.drawable.tool_footbox, "点球大赛", TOOL_FOOTBALL))
            toolList.add(ToolContainBean(R.drawable.tool_hero, "水浒英雄", TOOL_HERO))
            toolList.add(ToolContainBean(R.drawable.tool_moregame, "更多游戏", TOOL_MOREGAME))
        }
        // The base list is shown at once; the gift row, if any, appears only when the request
        // returns.
        mAdapter.notifyDataSetChanged()
        requestGameGift()
    }

    // Asks the server which gift entry to show. If show is true, the game-bag row is added.
    // Otherwise, when status is false and have_gift is true, the game-gift row is added. Any other
    // result, and any failure, leaves the list unchanged.
    fun requestGameGift() {
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java)
            .gameGiftShow().setTag(getSearchTag()).enqueue(object : RequestCallback<GameGiftShowResult> {
                override fun onRequestSuccess(result: GameGiftShowResult?) {
                    result?.let {
                        if (it.show) {
                            val tool = ArrayList<ToolContainBean>()
                            tool.add(ToolContainBean(R.drawable.tool_game_bag, "12元道具", TOOL_GAMEBAG))
                            tool.add(ToolContainBean(R.drawable.transparent, "", TOOL_NONE))
                            tool.add(ToolContainBean(R.drawable.transparent, "", TOOL_NONE))
                            tool.add(ToolContainBean(R.drawable.transparent, "", TOOL_NONE))
                            tool.add(ToolContainBean(R.drawable.transparent, "", TOOL_NONE))
                            // Inserting at index 5 makes the gift row the second row and pushes
                            // the game row to the third. In room mode the list holds exactly 5
                            // entries, so index 5 equals the size and the row is appended at the
                            // end.
                            toolList.addAll(5,tool)
                            mAdapter.notifyDataSetChanged()
                        } else  if (!it.status&& it.have_gift) {
                            val tool = ArrayList<ToolContainBean>()
                            tool.add(ToolContainBean(R.drawable.tool_game_gift, "游戏道具", TOOL_GAMEGIFT))
                            tool.add(ToolContainBean(R.drawable.transparent, "", TOOL_NONE))
                            tool.add(ToolContainBean(R.drawable.transparent, "", TOOL_NONE))
                            tool.add(ToolContainBean(R.drawable.transparent, "", TOOL_NONE))
                            tool.add(ToolContainBean(R.drawable.transparent, "", TOOL_NONE))
                            toolList.addAll(5,tool)
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                }

                override fun onRequestFailure(result: GameGiftShowResult?) {
                }

            })
    }

    // The list is rebuilt after super.show() on every display, so each opening reflects the
    // current room mode and gift state.
    override fun show() {
        super.show()
        toolList.clear()
        initData()
    }


    inner class ToolsContainAdapter : BaseRecyclerViewAdapter() {

        override fun getAdapterItemCount(): Int {
            return toolList.size
        }

        /**
         * No item spans the full width; every tool takes one grid cell.
         */
        override fun isFullItem(type: Int): Boolean {
            return false
        }

        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.item_tool_contain, parent, false)
            return ToolsContainViewHolder(itemView)
        }

        /**
         * Binds the icon and label for the position. The click listener captures this item's bean,
         * so it acts on the tool shown in this cell.
         */
        override fun onExtendBindView(holder: RecyclerView.ViewHolder?, position: Int) {
            val itemBean = toolList[position]
            val itemView = (holder as ToolsContainViewHolder).itemView
            ImageUtils.loadCircleResource(itemView.findViewById<ImageView>(R.id.ivItemIcon), itemBean.iconDrawable)
            itemView.findViewById<TextView>(R.id.tvItemName).text = itemBean.iconText
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // TOOL_NONE matches no branch, so a blank cell only reaches the tracking call
                    // below.
                    when (itemBean.toolType) {
                        TOOL_ACT -> DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_TASK_DIALOG)
                        TOOL_REFRESH -> DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_REFRESH)
                        TOOL_BROADCAST -> {
                            val broadcast = Intent(itemView.context, SendBroadcastActivity::class.java)
                            broadcast.putExtra("room_id", LiveCommonData.getStarId())
                            broadcast.putExtra("room_type", LiveCommonData.getRoomType().value)
                            itemView.context.startActivity(broadcast)
                        }
                        TOOL_SHARE -> showSelectDialog()
                        //游戏
                        TOOL_BLINDBOX -> {
                            // The game id passed here differs from the tool type constant. For
                            // example, TOOL_HERO (8) opens game id 13.
                            gameCLickAction(v, 2)
                        }
                        TOOL_GOLDEGG -> {
                            gameCLickAction(v, 6)
                        }
                        TOOL_FOOTBALL -> {
                            gameCLickAction(v, 7)
                        }
                        TOOL_HERO -> {
                            gameCLickAction(v, 13)
                        }
                        TOOL_MOREGAME -> {
                            // Hands off to the room's full game list dialog instead of opening a
                            // single game.
                            RoomBottomManager.getInstance().showGameListDialog()
                        }
                        TOOL_GAMEBAG -> {
                            SensorsAutoTrackUtils.getInstance().trackEvent("A087b104")
                            GameGiftBagDialog(itemView.context).show()
                        }
                        TOOL_GAMEGIFT -> {
                            SensorsAutoTrackUtils.getInstance().trackEvent("A087b105")
                            GameGiftContentDialog(itemView.context).show()
                        }
                    }
                    // Closes the tool grid after any real tool, including ones that have just
                    // opened an activity or another dialog. Blank cells keep it open.
                    if (itemBean.toolType != TOOL_NONE) {
                        dismiss()
                    }
                    // Runs for every tap, blank cells included.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            })
        }

        inner class ToolsContainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    // One grid cell: a drawable resource, its label, and the tool type code that the click handler
    // switches on.
    inner class ToolContainBean(iconDrawable: Int, iconText: String, toolType: Int) {
        var iconDrawable = iconDrawable
        var iconText = iconText
        var toolType = toolType
    }

    // Tool type codes compared in the click handler's when; only their distinctness matters there.
    // TOOL_NONE marks the padding cells.
    companion object {
        val TOOL_NONE = 0
        val TOOL_ACT = 1
        val TOOL_REFRESH = 2
        val TOOL_BROADCAST = 3
        val TOOL_SHARE = 4
        //游戏内容
        val TOOL_BLINDBOX = 5
        val TOOL_GOLDEGG = 6
        val TOOL_FOOTBALL = 7
        val TOOL_HERO = 8
        val TOOL_MOREGAME = 9
        //道具礼包和中将道具
        val TOOL_GAMEBAG = 10
        val TOOL_GAMEGIFT = 11

    }
}
