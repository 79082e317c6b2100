/*
 * Renders interest tags as PairInfo items, where first marks the tag as selected and second is its
 * text. Selected tags are styled by the adapter-wide title: five known category titles each get
 * their own background drawable and text colour, and any other title gets the default background.
 * Unselected tags use the default background with a grey text colour.
 */
package com.elvedor.android.adapter

import android.graphics.Color
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elvedor.android.bean.PairInfo
import com.zallevan.android.R

/**
 * The title is read on each bind, so changing it affects rows only after they are rebound.
 */
class PPSelectInterestAdapter(var title: String) :
    BaseQuickAdapter<PairInfo, BaseViewHolder>(R.layout.pp_item_interest_tag) {


    override fun convert(helper: BaseViewHolder, item: PairInfo) {
        val tvTag = helper.getView<TextView>(R.id.mTVTag)
        tvTag.text = item.second
        if (item.first) {
            when (title) {
                "影视" ->{
                    tvTag.setBackgroundResource(R.drawable.pp_interest_tag_video_bg)
                    tvTag.setTextColor(Color.parseColor("#4946C6"))
                }
                "美食" ->{
                    tvTag.setBackgroundResource(R.drawable.pp_interest_tag_food_bg)
                    tvTag.setTextColor(Color.parseColor("#1787DD"))
                }
                "音乐" ->{
                    tvTag.setBackgroundResource(R.drawable.pp_interest_tag_music_bg)
                    tvTag.setTextColor(Color.parseColor("#D54BEC"))
                }
                "书籍" ->{
                    tvTag.setBackgroundResource(R.drawable.pp_interest_tag_book_bg)
                    tvTag.setTextColor(Color.parseColor("#069A83"))
                }
                "运动" ->{
                    tvTag.setBackgroundResource(R.drawable.pp_interest_tag_exercise_bg)
                    tvTag.setTextColor(Color.parseColor("#F47018"))
                }
                else ->{
                    // An unknown title sets only the background; the text colour is not touched on
                    // this path.
                    tvTag.setBackgroundResource(R.drawable.pp_interest_tag_defualt_bg)
                }
            }
        }else{
            tvTag.setBackgroundResource(R.drawable.pp_interest_tag_defualt_bg)
            tvTag.setTextColor(ContextCompat.getColor(context,R.color.color_949499))
        }
    }


}
