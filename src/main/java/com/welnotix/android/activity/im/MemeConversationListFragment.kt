package com.welnotix.android.activity.im

import android.content.Context
import com.welnotix.android.activity.im.adapter.MemeConversationListAdapter
import com.welnotix.android.activity.im.provider.ImProviderManager
import io.rong.imkit.fragment.ConversationListFragment
import io.rong.imkit.widget.adapter.ConversationListAdapter

/**
 * IM conversation list with this app's adapter. ConversationListSyncCallback refreshes it after
 * a sync.
 */
class MemeConversationListFragment : ConversationListFragment() {

    var conversationListAdapter: MemeConversationListAdapter? = null

    override fun onResolveAdapter(context: Context?): ConversationListAdapter {
        val adapter = MemeConversationListAdapter(context)
        conversationListAdapter = adapter
        return adapter
    }

    /**
     * Counts the pinned rows again (the last pinned row draws a divider) and redraws the list
     * when refresh is set.
     */
    fun notifyTopConversation(refresh: Boolean) {
        val adapter = conversationListAdapter ?: return
        var top = 0
        for (i in 0 until adapter.count) {
            if (adapter.getItem(i)?.isTop == true) {
                top++
            }
        }
        ImProviderManager.setTopConversationCount(top)
        if (refresh) {
            adapter.notifyDataSetChanged()
        }
    }
}
