/*
 * Binds ranking entries into rows of a recycler list, each showing a rank badge, a nickname and
 * the first award's gift icon with its count. Callers swap in a whole new list through setData,
 * which redraws every row. onCreateView inflates the row layout and onBindViewHolder fills it from
 * mData by position. No header or footer holders are created, because both factory methods return
 * null.
 */
package com.welnotix.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.utils.GiftUtils
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.refresh.UltimateRecyclerViewAdapter
import com.zallevan.android.R

class TopTenAdapter(var context: Context) : UltimateRecyclerViewAdapter<TopTenAdapter.TopTenViewHolder>() {

    /**
     * Starts as an empty list so getAdapterItemCount returns 0 before setData runs. setData stores
     * the caller's list by reference, so it is shared rather than copied.
     */
    lateinit var mData: List<Message.TopTenRankBean.ItemsBean>

    init {
        mData = ArrayList()
    }

    override fun newFooterHolder(view: View?): TopTenViewHolder? = null

    override fun newHeaderHolder(view: View?): TopTenViewHolder?  = null

    override fun onBindViewHolder(vh: TopTenViewHolder, position: Int) {
        super.onBindViewHolder(vh, position)
        val bean = mData[position]
        val rank: Int = bean.rank
        // Both badge views are hidden first because rows are recycled; without this a reused row
        // could keep the badge from its previous rank next to the new one.
        vh.itemView.findViewById<RoundTextView>(R.id.tvTopNum).visibility = View.GONE
        vh.itemView.findViewById<ImageView>(R.id.ivTopNum).visibility = View.GONE
        // Ranks 1, 2, 3 and -1 each get their own image badge. Any other value uses the text badge
        // instead, so rank 7 shows "7" and rank 0 shows "0".
        if (rank == 1) {
            vh.itemView.findViewById<ImageView>(R.id.ivTopNum).visibility = View.VISIBLE
            vh.itemView.findViewById<ImageView>(R.id.ivTopNum).setImageResource(R.drawable.game_top1)
        } else if (rank == 2) {
            vh.itemView.findViewById<ImageView>(R.id.ivTopNum).visibility = View.VISIBLE
            vh.itemView.findViewById<ImageView>(R.id.ivTopNum).setImageResource(R.drawable.game_top2)
        } else if (rank == 3) {
            vh.itemView.findViewById<ImageView>(R.id.ivTopNum).visibility = View.VISIBLE
            vh.itemView.findViewById<ImageView>(R.id.ivTopNum).setImageResource(R.drawable.game_top3)
        } else if (rank == -1) {
            vh.itemView.findViewById<ImageView>(R.id.ivTopNum).visibility = View.VISIBLE
            vh.itemView.findViewById<ImageView>(R.id.ivTopNum).setImageResource(R.drawable.game_top_lasthit)
        } else {
            vh.itemView.findViewById<RoundTextView>(R.id.tvTopNum).visibility = View.VISIBLE
            vh.itemView.findViewById<RoundTextView>(R.id.tvTopNum).text  = rank.toString()
        }
        vh.itemView.findViewById<TextView>(R.id.tvNickname).text  = bean.nickname

        val awardsBeans = bean.awards
        // Only the first award is shown. A null or empty awards list falls back to the default
        // gift icon and the text "x 0".
        if (awardsBeans != null && awardsBeans.size > 0) {
            val awardsBean: Message.TopTenRankBean.ItemsBean.AwardsBean = awardsBeans[0]
            // If no gift matches the id, picUrl is null and the loader gets a null URL along with
            // the default gift icon resource.
            val gift: GiftListResult.Gift? = GiftUtils.findGiftById(awardsBean.getGift_id())
            ImageUtils.loadUrlWithMaxSize(vh!!.itemView.findViewById(R.id.ivGift), gift?.picUrl, R.drawable.default_gift_icon2)
            vh.itemView.findViewById<TextView>(R.id.tvGiftNum).text = "x " + awardsBean.getCount()
        } else {
            vh.itemView.findViewById<ImageView>(R.id.ivGift).setImageResource(R.drawable.default_gift_icon2)
            vh.itemView.findViewById<TextView>(R.id.tvGiftNum).text = "x 0"
        }
    }

    override fun onCreateView(parent: ViewGroup?, viewType: Int): TopTenViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.game_top_ten_item, parent, false)
        return TopTenViewHolder(view)
    }

    /**
     * The same value, -1, is returned for every position.
     */
    override fun generateHeaderId(position: Int): Long = -1

    override fun getAdapterItemCount(): Int {
        return mData.size
    }
    /**
     * Replaces the list reference and refreshes all rows; no diffing is done.
     */
    fun setData(data :List<Message.TopTenRankBean.ItemsBean>){
        this.mData = data
        notifyDataSetChanged()
    }

    inner class TopTenViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
