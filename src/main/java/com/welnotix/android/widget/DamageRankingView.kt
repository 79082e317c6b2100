/*
 * Shows a ranking list on up to two ViewPager pages and a row for the current user's own rank.
 * updateRanks is the entry point. It looks for the current user's uid to fill that row, then
 * setPageData splits the list across two prebuilt RecyclerViews and initViewPager installs a fresh
 * pager adapter. The shared mHandler flips between the two pages every 10 seconds, and
 * onDetachedFromWindow cancels it. The two indicator backgrounds swap colours to follow the
 * selected page.
 */
package com.welnotix.android.widget

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.BaseOnPageChangeListener
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.zallevan.android.R

/**
 * 伤害榜/排名榜
 */
class DamageRankingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RelativeLayout(context, attrs, defStyle) {

    /**
     * Reset to false on each updateRanks call, then set true only if the current user's uid is
     * found in the new list.
     */
    var topTenHasMe = false

    /**
     * Holds the pending page flip. Each removeCallbacksAndMessages(null) on it drops any flip that
     * is still waiting.
     */
    var mHandler = Handler()

    /**
     * Reused across updates: setPageData clears and refills it, then passes it to a new
     * ViewPagerAdapter.
     */
    var pageViews: MutableList<View> = ArrayList()

    var inflater: LayoutInflater? = null

    /**
     * Built in code rather than inflated. This page shows the first five entries, and
     * afterFiveRecyclerView shows the rest.
     */
    lateinit var beforeFiveRecyclerView: RecyclerView

    lateinit var beforeAdapter: DamageAdapter

    lateinit var afterFiveRecyclerView: RecyclerView

    lateinit var afterAdapter: DamageAdapter

    /**
     * Runs before any public method, so every lateinit field is already set when setPageData or
     * clearData first touches it.
     */
    init {
        inflater = LayoutInflater.from(context)
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_damage_ranking, this, true)
        findViewById<RoundRelativeLayout>(R.id.title)
            .setBackgroundColor(Color.parseColor("#1a000000"))
        beforeFiveRecyclerView = RecyclerView(context)
        beforeFiveRecyclerView
            .layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        beforeAdapter = DamageAdapter()
        beforeFiveRecyclerView.adapter = beforeAdapter

        afterFiveRecyclerView = RecyclerView(context)
        afterFiveRecyclerView
            .layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        afterAdapter = DamageAdapter()
        afterFiveRecyclerView.adapter = afterAdapter
    }

    /**
     * Each call sets a new adapter built on the given page list and registers a page-change
     * listener.
     */
    private fun initViewPager(pageViews: MutableList<View>) {
        val adapter = ViewPagerAdapter(pageViews)
        findViewById<ViewPager>(R.id.viewPager)
            .adapter = adapter
        findViewById<ViewPager>(R.id.viewPager)
            .addOnPageChangeListener(object : BaseOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    if (position == 0) {
                        findViewById<RoundRelativeLayout>(R.id.rlHome).delegate
                            .setBackgroundColor(Color.WHITE)
                        findViewById<RoundRelativeLayout>(R.id.rlNext).delegate
                            .setBackgroundColor(Color.parseColor("#FFA4A9AE"))
                    } else {
                        findViewById<RoundRelativeLayout>(R.id.rlHome).delegate
                            .setBackgroundColor(Color.parseColor("#FFA4A9AE"))
                        findViewById<RoundRelativeLayout>(R.id.rlNext).delegate
                            .setBackgroundColor(Color.WHITE)
                    }
                    // Switch to the other page after 10 seconds
                    mHandler.removeCallbacksAndMessages(null)
                    // Because earlier callbacks were removed just above, only the flip for the
                    // latest selection stays pending.
                    mHandler.postDelayed({
                        if (position == 0) {
                            findViewById<ViewPager>(R.id.viewPager).currentItem = 1
                        } else {
                            findViewById<ViewPager>(R.id.viewPager).currentItem = 0
                        }
                    }, 10000)
                }
            })
        // Starts the cycle. Moving to page 1 fires onPageSelected, which schedules the flip back
        // to page 0, and so on. With one page, pending flips are dropped, so alternation stops
        // once the list shrinks to five or fewer.
        if (pageViews.size > 1) {
            mHandler.postDelayed({
                findViewById<ViewPager>(R.id.viewPager).currentItem = 1
            }, 10000)
        } else {
            mHandler.removeCallbacksAndMessages(null)
        }
    }

    /**
     * Example: 8 entries put indices 0–4 on page one and 5–7 on page two, and the indicator is
     * shown. 5 entries give a single page and the indicator is hidden. An empty list gives one
     * page with no rows. The subList views read through to the caller's list.
     */
    private fun setPageData(data: List<Message.RanksData.RanksBean>) {
        pageViews.clear()
        if (data.size <= 5) {
            findViewById<RelativeLayout>(R.id.rlIndicator).visibility = View.GONE
            pageViews.add(beforeFiveRecyclerView)
            beforeAdapter.setData(data)
        } else {
            findViewById<RelativeLayout>(R.id.rlIndicator).visibility = View.VISIBLE
            pageViews.add(beforeFiveRecyclerView)
            pageViews.add(afterFiveRecyclerView)
            beforeAdapter.setData(data.subList(0, 5))
            afterAdapter.setData(data.subList(5, data.size))
        }
        initViewPager(pageViews)
    }

    fun setPackUpListener(listener: OnClickListener) {
        findViewById<ImageView>(R.id.imgPackUp).setOnClickListener(listener)
    }

    fun clearData() {
        beforeAdapter.clearData()
        afterAdapter.clearData()
    }

    /**
     * The rank text is shown as passed in, and the name comes from UserUtils rather than from the
     * list. Damage of 100000 or more goes through formatTenThousand with "w+" appended. For
     * example, 99999 shows as "99999".
     */
    fun setMyRankInfo(rank: String, hurt: Long) {
        findViewById<TextView>(R.id.tvMyRanking).text = rank
        findViewById<TextView>(R.id.tvMyUserId).text =
            UserUtils.getUserInfoResult().data.nickName
        if (hurt >= 100000) {
            findViewById<TextView>(R.id.tvMyHurt).text = StringUtils.formatTenThousand(hurt) + "w+"
        } else {
            findViewById<TextView>(R.id.tvMyHurt).text = hurt.toString()
        }
    }

    fun updateRanks(data: List<Message.RanksData.RanksBean>) {
        topTenHasMe = false
        for (bean in data) {
            // The loop stops at the first match. If nothing matches, the my-rank row keeps
            // whatever it showed before.
            if (bean.uid == UserUtils.getUserId()) {
                topTenHasMe = true
                setMyRankInfo(bean.rank.toString(), bean.damage)
                break
            }
        }
        setPageData(data)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the timed flips so none run after the view has left the window.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Each page's view is also the key object the pager tracks, which is why isViewFromObject
     * compares the two directly.
     */
    class ViewPagerAdapter(private val pageViews: List<View>) : PagerAdapter() {
        override fun getCount(): Int {
            return pageViews.size
        }

        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            return arg0 == arg1
        }

        override fun destroyItem(arg0: View, arg1: Int, arg2: Any) {
            (arg0 as ViewPager).removeView(arg2 as View)
        }

        /**
         * Adds the prebuilt view for this position instead of inflating a new one. destroyItem
         * removes that same view again.
         */
        override fun instantiateItem(arg0: View, arg1: Int): Any {
            (arg0 as ViewPager).addView(pageViews[arg1])
            return pageViews[arg1]
        }
    }

    /**
     * Shows rank, nickname and damage for each entry. isFullItem returning true marks every row
     * type as full-width for the base adapter.
     */
    class DamageAdapter() : BaseRecyclerViewAdapter() {

        var mData: List<Message.RanksData.RanksBean>? = null

        override fun isFullItem(type: Int): Boolean {
            return true
        }

        override fun getAdapterItemCount(): Int {
            // With no list set yet, the count is 0, so no rows are bound.
            return if (mData != null) mData!!.size else 0
        }

        override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
            val itemView = viewHolder?.itemView
            // position indexes mData directly. The size check only covers an empty list.
            val data = if (mData != null && mData!!.size > 0) mData!![position] else null
            if (itemView != null && data != null) {
                itemView.findViewById<TextView>(R.id.tvRanking)?.text = data.rank.toString()
                itemView.findViewById<TextView>(R.id.tvUserId)?.text = data.nickname
                if (data.damage >= 100000) {
                    itemView.findViewById<TextView>(R.id.tvHurt)?.text =
                        StringUtils.formatTenThousand(data.damage) + "w+"
                } else {
                    itemView.findViewById<TextView>(R.id.tvHurt)?.text =
                        data.damage.toString()
                }
            }
        }

        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_ranking_data, parent, false)
            return DamageViewHolder(view)
        }

        inner class DamageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }

        fun setData(data: List<Message.RanksData.RanksBean>) {
            // Keeps a reference to the given list, so later changes to that list (or to a
            // subList's backing list) show up on the next bind.
            mData = data
            notifyDataSetChanged()
        }

        fun clearData() {
            // Drops the list given to setData, so no rows show; the caller's list (and, for a
            // subList, its backing list) is left as it is.
            mData?.let {
                mData = emptyList()
                notifyDataSetChanged()
            }
        }
    }

}
