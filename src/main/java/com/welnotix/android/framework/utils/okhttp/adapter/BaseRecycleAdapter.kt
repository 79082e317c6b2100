/*
 * Base adapter that inflates one layout for every row and hands each row and its item to convert,
 * which subclasses implement. Click and long-click listeners are set on each bound row view. They
 * report the holder's current adapter position, not the position at bind time, so rows moved since
 * binding still report the right index. Replacing data through the property or through setData
 * refreshes the whole list.
 */
package com.welnotix.android.framework.utils.okhttp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.framework.utils.okhttp.ui.BaseViewHolder
import com.welnotix.android.framework.utils.okhttp.ui.OnItemClickListener
import com.welnotix.android.framework.utils.okhttp.ui.OnItemLongClickListener

/**
 * Single-layout list adapter for the network debug pages. Subclasses bind one item in convert.
 * There are no header rows, so headCount is 0.
 */
abstract class BaseRecycleAdapter<T>(context: Context?, private val layoutId: Int) :
    RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * With a null context, the inflater is taken from the parent view when a holder is created.
     */
    private val inflater: LayoutInflater? = context?.let { LayoutInflater.from(it) }
    private var itemClickListener: OnItemClickListener? = null
    private var itemLongClickListener: OnItemLongClickListener? = null

    /**
     * Assigning keeps the caller's list instance (the request list clears, refills and assigns its
     * own list again); setData copies the list and skips null items.
     */
    var data: MutableList<T> = ArrayList()
        @JvmName("assignData")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    val headCount: Int
        get() = 0

    fun setData(list: List<T?>?) {
        // Example: [a, null, b] becomes a new list [a, b], and a null list gives an empty one; the
        // assignment goes through the setter, so the list is refreshed.
        data = ArrayList<T>().apply { list?.forEach { if (it != null) add(it) } }
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        itemLongClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = (inflater ?: LayoutInflater.from(parent.context)).inflate(layoutId, parent, false)
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // getOrNull passes null for a position past the end instead of throwing, so convert must
        // accept null items.
        convert(holder, data.getOrNull(position))
        holder.itemView.setOnClickListener { v: View ->
            val pos = holder.adapterPosition
            // NO_POSITION means the row is being removed or the data was just reset, so the click
            // is dropped.
            if (pos != RecyclerView.NO_POSITION) {
                itemClickListener?.onItemClick(v, pos)
            }
        }
        holder.itemView.setOnLongClickListener { v: View ->
            val pos = holder.adapterPosition
            // This returns true only when a listener exists and consumes the long press; otherwise
            // false reports it as unhandled.
            pos != RecyclerView.NO_POSITION && (itemLongClickListener?.onItemLongClick(v, pos) ?: false)
        }
    }

    override fun getItemCount(): Int = data.size

    abstract fun convert(holder: BaseViewHolder?, item: T?)
}
