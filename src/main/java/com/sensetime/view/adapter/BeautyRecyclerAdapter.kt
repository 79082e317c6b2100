/*
 * Shows a staggered grid of beauty options built from a list of BeautyBaseData, where each entry's
 * itemType picks the kind of row: 0 and 3 are selectable icon boxes, 1 is a full-width title and 2
 * is a full-width divider. onCreateViewHolder builds each view in code and inflates only the
 * divider, and onBindViewHolder fills the view and sets its click handler. All selectable rows
 * share one selectedPosition. A click reports the position to the OnAdapterClickListener, then
 * moves the selection and asks for rebinds, so only the matching position shows as checked.
 */
package com.sensetime.view.adapter

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.faceunity.R
import com.faceunity.ui.OnMultiClickListener
import com.sensetime.data.BeautyBaseData
import com.sensetime.view.BeautyBoxView
import com.sensetime.view.holder.IconTextHolder
import com.sensetime.view.holder.LineHolder
import com.sensetime.view.holder.TitleHolder
import java.io.File

/**
 * The constructor list is stored as it is and not copied.
 */
class BeautyRecyclerAdapter(var context: Context, mDatas: List<BeautyBaseData?>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every element must be non-null despite the nullable type, because getItemViewType uses !! on
     * each entry.
     */
    var dataList: List<BeautyBaseData?>
    /**
     * This starts at 0, so the first row shows as checked until a click. updateDatas does not
     * reset it, so it carries over to a new list.
     */
    var selectedPosition = 0
    var adapterClickListener: OnAdapterClickListener? = null;

    /**
     * Replaces the list and rebinds every row, keeping the current selectedPosition.
     */
    fun updateDatas(mDatas: List<BeautyBaseData?>) {
        dataList = mDatas
        notifyDataSetChanged()
    }

    fun setOnAdapterClickListener(listener: OnAdapterClickListener) {
        adapterClickListener = listener
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Types outside 0 to 3 still get an icon box from onCreateViewHolder, but onBindViewHolder
     * binds nothing for them.
     */
    override fun getItemViewType(position: Int): Int {
        return dataList[position]!!.itemType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemType = getItemViewType(position)
        val data = dataList[position]
        // This cast needs the RecyclerView to use StaggeredGridLayoutManager, or it throws
        // ClassCastException.
        if (itemType == 1 || itemType == 2) {
            val lp: StaggeredGridLayoutManager.LayoutParams = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            lp.isFullSpan = true
        }
        when (itemType) {
            0 -> {
                val itemHolder = holder as IconTextHolder
                // A null entry shows the fallback text with image 0.
                itemHolder.boxView.setText(data?.name ?: "无")
                itemHolder.boxView.setBackgroundImg(data?.imageRes ?: 0)
                itemHolder.boxView.setChecked(selectedPosition == position)
                // The listener keeps the position from this bind and is replaced each time the row
                // is rebound.
                holder.itemView.setOnClickListener(object : OnMultiClickListener() {
                    override fun onMultiClick(v: View) {
                        // The callback runs before the selection moves, so selectedPosition still
                        // holds the previous row during it.
                        adapterClickListener?.onItemClick(v, position);
                        val preSelectedPosition = selectedPosition
                        selectedPosition = position
                        notifyItemChanged(selectedPosition)
                        // The box is itself the item view, so its parent is the RecyclerView while
                        // it is attached. If it is detached, the safe casts give null and the old
                        // row is not refreshed. For example, clicking row 4 while row 2 is
                        // selected rebinds 4 as checked and then 2 as unchecked.
                        val recyclerView: RecyclerView? = holder.boxView.parent as? RecyclerView
                        val layoutManager: StaggeredGridLayoutManager? = recyclerView?.layoutManager as? StaggeredGridLayoutManager
                        if (layoutManager != null) {
                            // Refresh the previously selected item whenever it is in range, so a
                            // cached view just off screen is rebound too
                            if (preSelectedPosition in 0 until itemCount) {
                                notifyItemChanged(preSelectedPosition)
                            }
                        }
                    }
                })
            }
            1 -> {
                val title = holder as TitleHolder
                title.titleView.text = data?.name
            }
            2 -> { }
            // A non-zero imageRes is used as the image. Otherwise data.name is read as a file
            // path. A null entry throws at !!, and no text is set.
            3 -> {
                val itemHolder = holder as IconTextHolder

                if (data!!.imageRes != 0) {
                    itemHolder.boxView.setImageRes(data.imageRes)
                } else {
                    itemHolder.boxView.setImageURI(Uri.fromFile(File(data.name)))
                }
                itemHolder.boxView.setChecked(selectedPosition == position)
                holder.itemView.setOnClickListener(object : OnMultiClickListener() {
                    override fun onMultiClick(v: View) {
                        adapterClickListener?.onItemClick(v, position);
                        selectedPosition = position
                        // Rebinds every row, not only the old and new selections.
                        notifyDataSetChanged()
                    }
                })
            }
        }
    }

    /**
     * Types 0 and 3 and any unknown type all get a bare BeautyBoxView as the item view, and
     * IconTextHolder depends on that.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                IconTextHolder(BeautyBoxView(context))
            }
            1 -> {
                val tvTitle = TextView(context)
                tvTitle.layoutParams = StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                        StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT)
                tvTitle.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                tvTitle.textSize = 13F
                tvTitle.setTextColor(Color.parseColor("#A6FFFFFF"))
                TitleHolder(tvTitle)
            }
            2 -> {
                // Inflating against parent with attachToRoot false gives the view layout params
                // from the RecyclerView, and the full-span cast during binding needs those params.
                val vLine = LayoutInflater.from(context).inflate(R.layout.layout_beaufy_line, parent, false)
                LineHolder(vLine)
            }
            3 -> {
                IconTextHolder(BeautyBoxView(context))
            }
            else -> {
                IconTextHolder(BeautyBoxView(context))
            }
        }
    }

    /**
     * This gives dataList, which is declared with no initializer, its first value.
     */
    init {
        dataList = mDatas
    }
}
