/*
 * Feeds a game picker dialog: each cell shows a game's name and icon, plus a prop count when the
 * cached stage info lists props for that game. getView reuses inflated cells through a tagged
 * ViewHolder and attaches an OnItemClick for the current game. Tapping a cell records analytics,
 * launches the game and closes the dialog. The game list is held by reference and can be null, in
 * which case the grid is empty.
 */
package com.welnotix.android.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.welnotix.android.cloudapi.data.GameDetailInfo
import com.welnotix.android.cloudapi.result.GameStageInfoResult
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.GameUtil
import com.welnotix.android.widget.dialog.GameListDialog
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

import java.util.Locale

import org.json.JSONObject

/**
 * 游戏列表对话框适配器
 */
class GameListDialogAdapter(private val dialog: GameListDialog, context: Context) :
    SimpleBaseAdapter() {

    private val context: Context

    private var gameList: List<GameDetailInfo>? = null

    /**
     * 设置游戏数据们
     *
     * @param gameList 游戏数据们
     */
    fun setGameList(gameList: List<GameDetailInfo>?) {
        // Stores the reference only; the caller must refresh the adapter after changing it.
        this.gameList = gameList
    }

    init {
        // Prefers the dialog's context and falls back to the constructor context only when the
        // dialog returns null.
        this.context = dialog.context ?: context
    }

    override fun getCount(): Int {
        return if (gameList != null) gameList!!.size else 0
    }

    /**
     * 生成view
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val viewHolder: ViewHolder
        // Inflates and tags a new holder only when no view is recycled, so findViewById runs once
        // per cell view.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_game_page_item, null)
            viewHolder = ViewHolder(convertView)
            convertView!!.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }
        val gameDetailInfo: GameDetailInfo = gameList!!.get(position)
        viewHolder.nameView.text = gameDetailInfo.name
        showPropNum(viewHolder.propNumView, gameDetailInfo.extName)
        ImageUtils.loadUrlWithMaxSize(
            viewHolder.icon,
            gameDetailInfo.picUrl_V2,
            R.drawable.default_img
        )
        // A new listener per bind binds the click to the game now shown in this cell.
        convertView!!.setOnClickListener(OnItemClick(gameDetailInfo, context, dialog))
        return convertView
    }

    // 设置道具数量
    private fun showPropNum(v: TextView, extGameName: String?) {
        // Hidden first so that a recycled cell does not keep an earlier game's count when there is
        // no match.
        v.visibility = View.GONE
        if (extGameName == null) {
            return
        }
        val result: GameStageInfoResult? =
            Cache.getGameStageInfo()
        if (result != null && result.getmGameStageList() != null) {
            // Scans the cached stage list for the first entry whose game_name equals extName and
            // has prop_num above 0; matching entries with 0 props are passed over and the scan
            // continues.
            for (i in 0 until result.getmGameStageList().size) {
                if (extGameName == result.getmGameStageList().get(i).game_name) {
                    if (result.getmGameStageList().get(i).prop_num > 0) {
                        v.visibility = View.VISIBLE
                        // Locale.ENGLISH keeps the digits Western in every locale, e.g. prop_num 3
                        // shows "道具x 3".
                        v.text = String.format(
                            Locale.ENGLISH,
                            "道具x %d",
                            result.getmGameStageList().get(i).prop_num
                        )
                        break
                    }
                }
            }
        }
    }

    /**
     * Gridview的每个view项的item项
     */
    inner class ViewHolder(itemView: View) {
        var icon: ImageView

        var propNumView: TextView

        var nameView: TextView

        /**
         * 构造方法
         */
        init {
            icon = itemView.findViewById<View>(R.id.id_image) as ImageView
            propNumView = itemView.findViewById<View>(R.id.stage_prop_num) as TextView
            nameView = itemView.findViewById<View>(R.id.tvGameName) as TextView
        }
    }

    /**
     * 监听
     */
    class OnItemClick(
        private val data: GameDetailInfo?,
        private val context: Context,
        private val dialog: GameListDialog?
    ) : View.OnClickListener {
        /**
         * 点击事件,进入游戏
         */
        @SensorsDataInstrumented
        override fun onClick(v: View?) {
            // Nothing but the auto-track call runs when no game is attached.
            if (data != null) {
                // The view-click event id is "Atc004g" followed by the game id, e.g. "Atc004g6"
                // for game 6.
                SensorsAutoTrackUtils.getInstance().trackViewClick(v, "Atc004g" + data.gameId)
                GameUtil.enterGame(data, context)
                trackGameClick(data.gameId)
                // The close mode is changed before dismiss so the dismissal runs with it already
                // set.
                dialog?.setCloseCleanMode(false)
                dialog?.dismiss()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

        private fun trackGameClick(gameid: Int) {
            try {
                val properties = JSONObject()
                // The user id is sent as a string and only when it is positive.
                if (UserUtils.getUserId() > 0) {
                    properties.put("user_memeid", UserUtils.getUserId().toString())
                }
                // Known ids 3, 4, 6, 7, 8 and 9 map to their own type, and every other id is
                // reported as GOLD_FURNACE.
                when (gameid) {
                    3 -> properties.put("type", SensorsConfig.GameType.POKER.value)
                    4 -> properties.put("type", SensorsConfig.GameType.FLOP.value)
                    6 -> properties.put("type", SensorsConfig.GameType.SLOT.value)
                    7 -> properties.put("type", SensorsConfig.GameType.FOOTBALL.value)
                    8 -> properties.put("type", SensorsConfig.GameType.HUNDREDBEEF.value)
                    9 -> properties.put("type", SensorsConfig.GameType.FISH.value)
                    else -> properties.put("type", SensorsConfig.GameType.GOLD_FURNACE.value)
                }

                properties.put("client_type", "Android")

                SensorsUtils.track2("click_game", properties)
            } catch (e: Exception) {
                LogUtils.logException("exceptionStackTrace", e, true)
            }
        }
    }

    companion object {
        /**
         * 日志tag
         */
        private val TAG: String = GameListDialogAdapter::class.java.simpleName
    }
}
