/*
 * Filters and guards a conversation list built on the base ConversationListAdapter. add keeps some
 * conversations out of the base list before they are stored, and bindView refuses to bind a view
 * whose tag lacks a usable ViewHolder. The three findPosition overloads turn any exception from
 * the base lookup into -1. Callers therefore get -1 both when nothing is found and when the lookup
 * fails.
 */
package com.welnotix.android.activity.im.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.welnotix.android.framework.support.im.MessageUtils
import com.umeng.commonsdk.statistics.common.MLog
import io.rong.imkit.model.UIConversation
import io.rong.imkit.widget.adapter.ConversationListAdapter
import io.rong.imlib.model.Conversation

class MemeConversationListAdapter(context: Context?) : ConversationListAdapter(context) {
    override fun add(t: UIConversation?, position: Int) {
        // System conversations from sender 2339 are not listed
        if (t != null && t.conversationSenderId == "2339" && t.conversationType.getName() == Conversation.ConversationType.SYSTEM.name.lowercase()) {
            MLog.d("MemeConversationListAdapter", "系统消息${t.conversationSenderId}")
            return
        }
        // A conversation whose content is non-null and for which MessageUtils.shouldDisplay
        // returns true is not added. A null conversation or null content always falls through to
        // super.add.
        if (t?.messageContent != null && MessageUtils.shouldDisplay(t.messageContent)) {
            return
        }
        super.add(t, position)
    }

    override fun findPosition(message: UIConversation?): Int {
        return try {
            // Any exception from the base lookup is printed and reported as -1, the same value as
            // not found.
            super.findPosition(message)
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    override fun newView(context: Context?, position: Int, group: ViewGroup?): View {
        val default = super.newView(context, position, group)
        return default
    }

    override fun bindView(v: View?, position: Int, data: UIConversation?) {
        // A missing tag, a tag of another type, or a holder without contentView leaves the view
        // unbound, so it keeps whatever it showed before.
        val tag = v?.tag as? ViewHolder
        if (tag == null || tag.contentView == null) {
            return;
        }
        super.bindView(v, position, data)
    }

    override fun findPosition(type: Conversation.ConversationType?, targetId: String?): Int {
        return try {
            super.findPosition(type, targetId)
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    override fun findPosition(id: Long): Int {
        return try {
            super.findPosition(id)
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    inner class MemeConversationViewHolder {
        val itemView: View

        constructor(itemView: View) {
            this.itemView = itemView
        }
    }
}
