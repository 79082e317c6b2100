/*
 * Backs a grid of up to nine chosen photo file paths plus a trailing "-1" placeholder item that
 * shows the add-photo button while room remains. addData strips the placeholder, appends new paths
 * up to the limit, and adds it back if fewer than nine remain; removeAt restores it after a
 * deletion; getSelectedPhotos returns the list without it.
 */
package com.elvedor.android.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.GlideApp
import com.zallevan.android.R
import java.io.File

class PPUserReportPhotoAdapter :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_user_report_photo_pp, mutableListOf("-1")) {
    override fun convert(holder: BaseViewHolder, item: String) {
        // The placeholder shows only the add button, while a real item shows the photo and delete
        // views and loads the file path with Glide, center-cropped.
        if (item == "-1") {
            holder.setVisible(R.id.img_add_photo, true)
            holder.setVisible(R.id.img_photo, false)
            holder.setVisible(R.id.img_delete, false)

        } else {
            holder.setVisible(R.id.img_add_photo, false)
            holder.setVisible(R.id.img_photo, true)
            holder.setVisible(R.id.img_delete, true)
            val imgPhoto = holder.getView<ImageView>(R.id.img_photo)
            GlideApp.with(holder.itemView.context).load(File(item))
                .placeholder(R.drawable.bg_photo_empty)
                .centerCrop().into(imgPhoto)
        }
    }

    override fun addData(newData: Collection<String>) {
        data.remove("-1")
        // Example: with 6 photos and 5 new paths, remainCount is 3, so only the first 3 paths are
        // added, the list reaches 9 and no placeholder is put back.
        val remainCount = 9 - data.size
        if (newData.size <= remainCount) {
            data.addAll(newData)
        } else {
            data.addAll(newData.toMutableList().subList(0, remainCount))
        }
        if (data.size < 9) {
            data.add("-1")
        }
        notifyDataSetChanged()
    }

    fun getSelectedPhotos(): List<String> = data.filter { it != "-1" }

    override fun removeAt(position: Int) {
        super.removeAt(position)
        // After a deletion the list holds fewer than nine items, so a single placeholder is
        // appended at the end if none is present.
        if (this.itemCount < 9 && !data.contains("-1")) {
            addData("-1")
        }
    }
}
