/*
 * Lists privilege entries as icon rows, each titled from its level and description. setData swaps
 * the list and redraws every row, and a null list shows nothing. An entry with level -1 is a
 * special row with a local icon, and its click is the only one forwarded to clickListener.
 */
package com.welnotix.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.cloudapi.result.PrivilegeInfo
import com.welnotix.android.framework.utils.ImageUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.layout_level_right_item.view.*

class LevelUpRightsAdapter : RecyclerView.Adapter<LevelUpRightsAdapter
.ViewHolder>() {
    var rights: List<PrivilegeInfo>? = null
    var clickListener:OnItemClickListener?=null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions beyond the current list are left unbound.
        if (null != rights && position < rights!!.size) {
            val information = rights!![position]
            if(information.level == -1L){
                holder.itemView.imgIcon.setImageDrawable(ContextCompat.getDrawable(holder.itemView.context,com.xiaoneng.xnchatui.R.drawable.pic_all_rights))
            }else{
                // Unlocked entries show the active icon URL and locked ones the plain icon, with
                // default_gift_icon2 passed as the fallback drawable.
                val url = if(!information.locked) information.mActiveIconUrl else information.mIconUrl
                ImageUtils.loadUrlWithMaxSize(holder.itemView.imgIcon,url,R.drawable.default_gift_icon2)
            }

            holder.itemView.tvTitle.text = "Lv.${information.level}解锁 ${information.desc}"
            // Clicks on other levels do nothing, and with a null clickListener the -1 click is
            // ignored too.
            holder.itemView.setOnClickListener {
                if(information.level == -1L){
                    clickListener?.onclick()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_level_right_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = if (null != rights) rights!!.size else 0

    fun setData(rightList: List<PrivilegeInfo>?) {
        rights = rightList
        this.notifyDataSetChanged()
    }

    class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnItemClickListener{
        fun onclick()
    }
}
