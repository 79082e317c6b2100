/*
 * A tappable board that shows a saved number and opens the baseball game page when tapped; -1
 * means no number and is shown as "?". Call show() to read the value from preferences and make the
 * board visible, and hide() to remove it from the layout.
 */
package com.welnotix.android.game

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.storage.environment.Preferences
import com.zallevan.android.R
import kotlinx.android.synthetic.main.layout_baseball_desc_board.view.*
import org.json.JSONObject

class BaseBallDescBoard @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_baseball_desc_board, this)
        // A tap on any part of the board posts a JSON payload with type and URL to the shared
        // notification hub under the hybrid-window key; the view itself opens nothing.
        setOnClickListener {
            val no = JSONObject()
            no.put("type", "popupWindow")
            no.put("url", APIConfig.getH5Url() + "app/game/baseball")
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, no.toString())
        }
    }

    fun hide() {
        visibility = View.GONE
    }

    fun show() {
        // When the preference is missing this reads -1, so the board shows "?".
        setNum(Preferences.getInt("game_luck_num", -1))
        visibility = View.VISIBLE
    }

    fun setNum(num: Int = -1) {
        var numStr = num.toString()
        numStr = if (num == -1) "?" else numStr
        tvNum.text = numStr
    }

}
