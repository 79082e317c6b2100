/*
 * ViewPager that splits a game list into pages of nine, each a GamePage inflated from game_page.
 * setGameList builds the pages, reports their count through GamePageListener and then installs a
 * fresh adapter. Page selections go to the same listener, which must be set before setGameList to
 * receive setPageNum.
 */
package com.welnotix.android.widget.live.game

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.welnotix.android.adapter.ViewPagerAdapter
import com.welnotix.android.cloudapi.data.GameDetailInfo
import com.welnotix.android.widget.dialog.GameListDialog
import com.zallevan.android.R

class GameViewPager : ViewPager {
    private val pageSize: Int = 9
    private var pages: MutableList<GamePage>? = null
    private var pagerAdapter: ViewPagerAdapter<*>? = null
    private var pageListener: GamePageListener? = null

    constructor(context: Context?) : super(context!!) {
        initPages()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        initPages()
    }

    private fun initPages() {
        pages = java.util.ArrayList()
        addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                pageListener?.onPage(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * Despite its name, this sets the height to WRAP_CONTENT, and only when layout params already
     * exist.
     */
    private fun setWidth(view: View) {
        if(view.layoutParams != null) {
            view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    interface GamePageListener {
        fun onPage(page: Int)
        fun setPageNum(pageNum: Int)
    }

    fun setGameList(dialog: GameListDialog?, gameList: List<GameDetailInfo>?){
        // A null or empty list returns without clearing, so any pages built earlier stay in place.
        if (gameList.isNullOrEmpty()) {
            return
        }

        pages!!.clear()
        val size = gameList.size
        var gameInfoCache: ArrayList<GameDetailInfo>? = null
        for (index in 0..size-1) {
            val gameInfo = gameList[index]
            if (gameInfoCache == null) {
                gameInfoCache = ArrayList<GameDetailInfo>()
            }
            gameInfo?.let{gameInfoCache!!.add(it)}
            // A page is flushed when it holds nine games or the last index is reached. Example: 20
            // games give pages of 9, 9 and 2, then setPageNum(3).
            if (gameInfoCache!!.size >= pageSize || index == gameList.size - 1) {
                val gamePage: GamePage = View.inflate(context, R.layout.game_page, null) as GamePage
                setWidth(gamePage)
                val view: View = gamePage.findViewById(R.id.game_grid_view)
                setWidth(view)
                // dialog is required here; a null dialog throws as soon as a page is built.
                gamePage.showGames(gameInfoCache, dialog!!)
                pages?.add(gamePage)
                gameInfoCache = null
            }
        }
        pageListener?.setPageNum(pages!!.size)

        pagerAdapter = ViewPagerAdapter(pages)
        adapter = pagerAdapter
    }

    public fun setOnPageListener(pageListener: GamePageListener?) {
        this.pageListener = pageListener
    }
}
