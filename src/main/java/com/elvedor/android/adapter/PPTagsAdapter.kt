/*
 * Feeds string tags into TagsLayout, inflating a fresh tag view for each position and colouring it
 * by index. setDataAndNotify replaces the list and asks the layout to refresh.
 */
package com.elvedor.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.elvedor.android.widget.TagsLayout
import com.zallevan.android.R

class PPTagsAdapter(var context: Context) : TagsLayout.Adapter() {


    var data: ArrayList<String>? = null

    override fun getCount(): Int {
        // A null list counts as zero tags.
        return data?.size ?: 0
    }

    override fun getView(position: Int): View {
        // Inflated with no parent, so the layout params of the item layout's root are not applied.
        val inflate = LayoutInflater.from(context).inflate(R.layout.pp_item_tags, null)
        data?.takeIf { it.isNotEmpty() }?.apply {
            val tvTag = inflate.findViewById<TextView>(R.id.mTVContent)
            tvTag.text = get(position)
            // Positions 0 to 3 get four distinct backgrounds and later positions reuse the first,
            // so position 5 shows label_1.
            when(position){
                0 -> tvTag.setBackgroundResource(R.drawable.pp_shape_tag_label_1)
                1 -> tvTag.setBackgroundResource(R.drawable.pp_shape_tag_label_2)
                2 -> tvTag.setBackgroundResource(R.drawable.pp_shape_tag_label_3)
                3 -> tvTag.setBackgroundResource(R.drawable.pp_shape_tag_label_4)
                else -> tvTag.setBackgroundResource(R.drawable.pp_shape_tag_label_1)
            }
        }
        return inflate
    }

    fun setDataAndNotify(data: ArrayList<String>) {
        this.data = data
        notifyDataSetChanged()
    }
}
