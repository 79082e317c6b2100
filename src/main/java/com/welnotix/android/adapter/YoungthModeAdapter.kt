/*
 * Shows video entries as rows with a name and a cover picture, and passes the tapped entry's
 * videoUrl to listener. Callers assign infos directly; a null list counts as empty. The adapter
 * never calls a notify method itself.
 */
package com.welnotix.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.cloudapi.data.YoungthModeInfo
import com.welnotix.android.framework.utils.ImageUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R
import kotlinx.android.synthetic.main.layout_youngth_mode_item.view.*

class YoungthModeAdapter : RecyclerView.Adapter<YoungthModeAdapter.ViewHolder>() {
    var infos: MutableList<YoungthModeInfo>? = null
    var listener: OnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_youngth_mode_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mInfos = infos
        // Binding does nothing when infos is null or shorter than position, so the row keeps
        // whatever it showed before.
        if (mInfos != null && position < mInfos.size) {
            val info = mInfos[position]
            val itemView = holder.itemView
            itemView.tvVideoName.setText(info.name)
            ImageUtils.loadUrlWithMaxSize(itemView.imBgVideo, info.pictureUrl, R.drawable.default_img)
            // listener is read when the tap happens, so a listener set after binding still
            // receives the call.
            holder.itemView.setOnClickListener {
                listener?.onVideoClick(info.videoUrl)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
    }

    override fun getItemCount(): Int {
        return infos?.size ?: 0
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    interface OnItemClickListener {
        fun onVideoClick(videoUrl: String)
    }

}
