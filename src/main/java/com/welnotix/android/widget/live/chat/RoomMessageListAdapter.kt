package com.welnotix.android.widget.live.chat

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.activity.mobile.room.holder.ItemViewHolder
import com.welnotix.android.widget.live.chat.mobile_spannable_string.ChatItemModel
import com.zallevan.android.R

/**
 * Messages of RoomMessageListView, for the public chat (user id 0) or a private chat. An item
 * whose count is not the current item type (built before a theme change, or history with -1)
 * gets its spans built again through the UpdateCallback before it shows.
 */
class RoomMessageListAdapter(private val context: Context) : RecyclerView.Adapter<ItemViewHolder>() {

    interface UpdateCallback {
        fun createSpans(data: Any?): Array<SpannableStringBuilder?>?
    }

    private var data: List<ChatItemModel> = emptyList()
    private var currentUserId = 0L
    private var itemType = 0
    private var updateCallback: UpdateCallback? = null

    /**
     * The list is kept, not copied; the view changes it and refreshes the adapter.
     */
    fun setData(list: List<ChatItemModel>) {
        data = list
    }

    fun setCurrentUserId(userId: Long) {
        currentUserId = userId
    }

    fun getCurrentUserId(): Long = currentUserId

    fun getItemType(): Int = itemType

    fun setItemType(type: Int) {
        itemType = type
    }

    fun setUpdateCallback(callback: UpdateCallback?) {
        updateCallback = callback
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_message_item, parent, false))
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val model = data[position]
        if (model.count != itemType) {
            updateCallback?.createSpans(model.payload)?.let {
                model.builderArray = it as Array<SpannableStringBuilder>
            }
            model.count = itemType
        }
        model.flag = true
        val payload = model.payload ?: return
        holder.bindMessage(model.builderArray, payload)
    }
}
