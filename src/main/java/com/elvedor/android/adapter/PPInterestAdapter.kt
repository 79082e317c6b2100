/*
 * Supplies tag views to a TagsLayout from (category, name) pairs. Each getView call inflates a new
 * tag and writes the name. It then picks the background and text color by matching the category
 * against five fixed labels; any other category gets the default background. updateTags swaps in a
 * new list and asks the layout to redraw.
 */
package com.elvedor.android.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.elvedor.android.widget.TagsLayout
import com.zallevan.android.R

class PPInterestAdapter(var context: Context) : TagsLayout.Adapter() {

    /**
     * Null until updateTags is called; getCount then reports 0, so no views are requested.
     */
    var data: ArrayList<Pair<String, String>>? = null

    override fun getCount(): Int {
        return data?.size ?: 0
    }

    override fun getView(position: Int): View {
        // Inflated with a null parent, so the layout params of the tag's root are not applied.
        val itemView = LayoutInflater.from(context).inflate(R.layout.pp_item_interest_tag, null)
        val usedTags = data
        // A null or empty list returns the inflated tag with no name filled in.
        if (usedTags.isNullOrEmpty()) {
            return itemView
        }
        // position must be below the list size, and getCount supplies that bound.
        val (category, name) = usedTags[position]
        when (category) {
            "影视" -> {
                itemView.findViewById<TextView>(R.id.tvInterestName).run {
                    text = name
                    setBackgroundResource(com.xiaoneng.xnchatui.R.drawable.pp_interest_tag_video_bg)
                    setTextColor(Color.parseColor("#4946C6"))
                }
            }
            "音乐" -> {
                itemView.findViewById<TextView>(R.id.tvInterestName).run {
                    text = name
                    setBackgroundResource(com.xiaoneng.xnchatui.R.drawable.pp_interest_tag_music_bg)
                    setTextColor(Color.parseColor("#D54BEC"))
                }
            }
            "运动" -> {
                itemView.findViewById<TextView>(R.id.tvInterestName).run {
                    text = name
                    setBackgroundResource(com.xiaoneng.xnchatui.R.drawable.pp_interest_tag_exercise_bg)
                    setTextColor(Color.parseColor("#F47018"))
                }
            }
            "美食" -> {
                itemView.findViewById<TextView>(R.id.tvInterestName).run {
                    text = name
                    setBackgroundResource(com.xiaoneng.xnchatui.R.drawable.pp_interest_tag_food_bg)
                    setTextColor(Color.parseColor("#1787DD"))
                }
            }
            "书籍" -> {
                itemView.findViewById<TextView>(R.id.tvInterestName).run {
                    text = name
                    setBackgroundResource(com.xiaoneng.xnchatui.R.drawable.pp_interest_tag_book_bg)
                    setTextColor(Color.parseColor("#069A83"))
                }
            }
            else -> {
                // This branch sets no text color, so the color from the tag layout stays.
                itemView.findViewById<TextView>(R.id.tvInterestName).run {
                    text = name
                    setBackgroundResource(com.xiaoneng.xnchatui.R.drawable.pp_interest_tag_defualt_bg)
                }
            }
        }
        return itemView
    }

    fun updateTags(data: ArrayList<Pair<String, String>>) {
        // The caller's list is stored by reference, so later changes to it also change what
        // getCount and getView see.
        this.data = data
        notifyDataSetChanged()
    }

}
