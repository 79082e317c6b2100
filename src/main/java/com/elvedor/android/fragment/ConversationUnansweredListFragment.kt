/*
 * The adapter created in onResolveAdapter is reused in onViewCreated. There a coroutine fetches
 * conversations through ConversationListHelper, filters them and adds only those in the unanswered
 * set. onDestroyView cancels both the fragment's and the helper's coroutines.
 */
package com.elvedor.android.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import com.welnotix.android.activity.im.adapter.MemeConversationListAdapter
import com.elvedor.android.helper.ConversationListHelper
import io.rong.imkit.fragment.ConversationListFragment
import io.rong.imkit.widget.adapter.ConversationListAdapter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * 未回复会话列表：会话列表里超过设定时长未回复的私聊会话（ConversationListHelper 的未回复列表）
 */
class ConversationUnansweredListFragment : ConversationListFragment() {

    private val scope = MainScope()
    private var helper: ConversationListHelper? = null
    private var conversationListAdapter: MemeConversationListAdapter? = null

    /**
     * The reference is kept because onViewCreated fills this same adapter; without it no list is
     * loaded.
     */
    override fun onResolveAdapter(context: Context?): ConversationListAdapter {
        val adapter = MemeConversationListAdapter(context)
        conversationListAdapter = adapter
        return adapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 不加载全部会话，只列出本次过滤出的未回复会话
        val adapter = conversationListAdapter ?: return
        val listHelper = ConversationListHelper(adapter)
        helper = listHelper
        scope.launch {
            // A null list leaves the adapter empty.
            val list = listHelper.getConversationList(requireContext()) ?: return@launch
            listHelper.filter(list)
            val unanswered = ConversationListHelper.getUnansweredConversations()
            // Keeps the fetched order, taking only items found in the unanswered collection.
            for (item in list.filter { unanswered.contains(it) }) {
                adapter.add(item)
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        // cancelChildren rather than cancel keeps the scope usable if the view is created again.
        scope.coroutineContext.cancelChildren()
        helper?.cancelScope()
        super.onDestroyView()
    }
}
