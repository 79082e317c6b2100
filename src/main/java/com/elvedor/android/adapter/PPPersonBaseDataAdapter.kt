/*
 * Shows personal data as rows built from triples of (field id, label, value). The label goes into
 * the key view and the value goes into one of two content views.
 */
package com.elvedor.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zallevan.android.R

class PPPersonBaseDataAdapter: BaseQuickAdapter<kotlin.Triple<String, String, String>, BaseViewHolder>(R.layout.pp_item_base_personal_data, null) {
    override fun convert(holder: BaseViewHolder, item: Triple<String, String, String>) {
        holder.setText(R.id.mTVKey, item.second)
        // meme_id puts its value in the content container and shows the copy icon. Every other
        // field uses the plain content text with the copy icon hidden. Both branches set all three
        // visibilities because the holders are recycled.
        when(item.first){
            "meme_id" -> {
                holder.setGone(R.id.mTVContent, true)
                holder.setGone(R.id.mLLContent, false)
                holder.setGone(R.id.mIVCopy, false)
                holder.setText(R.id.mTVMMContent, item.third)
            }
            else -> {
                holder.setGone(R.id.mTVContent, false)
                holder.setGone(R.id.mLLContent, true)
                holder.setGone(R.id.mIVCopy, true)
                holder.setText(R.id.mTVContent, item.third)
            }
        }
    }
}
