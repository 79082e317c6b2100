/*
 * Page view holding a grid of games. It finds its GridView once inflation finishes, and showGames
 * then fills the grid through a new adapter bound to the given dialog.
 */
package com.welnotix.android.widget.live.game

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.GridView
import com.welnotix.android.adapter.GameListDialogAdapter
import com.welnotix.android.cloudapi.data.GameDetailInfo
import com.welnotix.android.widget.dialog.GameListDialog
import com.zallevan.android.R

class GamePage(context: Context?, attrs: AttributeSet?) : FrameLayout(context!!, attrs) {

    private var adapter: GameListDialogAdapter? = null
    private var gameList: ArrayList<GameDetailInfo>? = null
    private var gridView: GridView? = null

    fun showGames(giftList: ArrayList<GameDetailInfo>?, dialog: GameListDialog) {
        this.gameList = giftList
        adapter = GameListDialogAdapter(dialog, dialog.context)
        adapter?.setGameList(gameList)
        // If onFinishInflate has not run yet, gridView is null, so the adapter is built but never
        // attached.
        gridView?.adapter = adapter
        adapter?.notifyDataSetChanged()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        gridView = findViewById(R.id.game_grid_view)
    }
}
