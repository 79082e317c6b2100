/*
 * Shows a dialog that states the user's game pass tier, an optional expiry date, and thumbnails of
 * games grouped by the pass tier they need. showTips picks the title text from the level, fills
 * two rows with images built by addGameImage, and then shows the dialog. The enter button closes
 * the dialog and broadcasts a request to open a popup web window at a URL read from the
 * properties.
 */
package com.welnotix.android.game

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.utils.GameUtil
import com.welnotix.android.widget.common.RoundImageView
import com.zallevan.android.R
import kotlinx.android.synthetic.main.dialog_game_tips.*
import org.json.JSONObject

class GameTipsDialog constructor(context: Context?, layoutResID: Int = R.layout.dialog_game_tips) : BaseDialog(
    context, layoutResID
) {
    /**
     * Pixel sizes converted from dp in init; addGameImage uses them to size, space and round each
     * thumbnail.
     */
    var imageSize: Int
    var imageMargin:Int
    var cornerRadius:Int

    init {
        tvCancel.setOnClickListener {
            this@GameTipsDialog.dismiss()
        }
        // The dialog is dismissed before the broadcast, so the popup window opened by whichever
        // observer handles ISSUE_OPEN_HIBRID_WINDOW does not appear under this dialog.
        tvEnter.setOnClickListener {
            this@GameTipsDialog.dismiss()
            val `object` = JSONObject()
            `object`.put("type", "popupWindow")
            `object`.put("url", PropertiesUtils.getH5_2339Flint().getNobleUrl())
            DataChangeNotification.getInstance()
                .notifyDataChanged(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, `object`.toString())
        }
        imageSize = DisplayUtils.dpToPx(48)
        imageMargin = DisplayUtils.dpToPx(6)
        cornerRadius = DisplayUtils.dpToPx(5)
    }

    /**
     * Each call appends a new rounded square image to parent with a left margin; nothing clears
     * the row first, so repeated calls keep adding images.
     */
    private fun addGameImage(parent: ViewGroup, imgUrl: String) {
        val roundImageView = RoundImageView(context)
        roundImageView.setRadius(cornerRadius, cornerRadius)
        val lp = LinearLayout.LayoutParams(imageSize, imageSize)
        lp.leftMargin = imageMargin
        roundImageView.layoutParams = lp
        ImageUtils.loadUrlWithMaxSize(roundImageView, imgUrl, 0)
        parent.addView(roundImageView)
    }


    /**
     * @param level 通行证等级
     * @param expired 通行证过期日期
     */
    fun showTips(level: Int, expired: Long) {
        // For example, level 2 gives the standard pass text, 3 or more gives the advanced pass
        // text, and 0, 1 or negative values give the no-pass text.
        val gamePassTips = if (level == 2) {
            "您当前拥有游戏通行证"
        } else if (level >= 3) {
            "您当前拥有高级游戏通行证"
        } else {
            "您当前未拥有游戏通行证"
        }
        // tvTime becomes visible only for a positive timestamp; otherwise it keeps whatever
        // visibility the layout gives it.
        if (expired > 0) {
            tvTime.visibility = View.VISIBLE
            tvTime.text = "通行证有效期至：" + TimeUtils.formatTime(
                expired,
                TimeUtils.DateFormat.YYYYMMDD_NEW
            )
        }
        tvTitle.text = gamePassTips

        // Games with gamePass 2 go to llGameL and games with gamePass 3 go to llGameH; any other
        // value is skipped, and a null list leaves both rows empty.
        val gameList = GameUtil.getFilteredGameList(3)
        if (gameList != null) {
            for (item in gameList) {
                if (item.gamePass == 2) {
                    addGameImage(llGameL, item.picUrl_V2)
                } else if (item.gamePass == 3) {
                    addGameImage(llGameH, item.picUrl_V2)
                }
            }
        }
        this.show()
    }
}
