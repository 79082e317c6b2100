/*
 * Handles the result of fetching the IM conversation list. It records the list size with the
 * provider manager, removes the conversations of filtered senders from the UI, and asks the
 * fragment to update its pinned conversations. It then starts a zone user info refresh for each
 * conversation and redraws the adapter when the refresh for the last one succeeds.
 */
package com.welnotix.android.activity.im

import com.welnotix.android.activity.im.provider.ImProviderManager
import com.welnotix.android.cloudapi.result.ZoneUserInfoResult
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

/**
 * 会话列表同步回调
 */
class ConversationListSyncCallback(
    private val fragment: MemeConversationListFragment
) : RongIMClient.ResultCallback<List<Conversation>>() {

    override fun onSuccess(conversations: List<Conversation>?) {
        // A detached fragment gets no updates, so nothing here touches its adapter.
        if (fragment.isDetached) return
        ImProviderManager.setResumeFrom(conversations?.size ?: 0)
        conversations?.forEachIndexed { index, conversation ->
            if (ImHelper.isFilteredSender(conversation.targetId)) {
                ImHelper.removeConversationByUi(conversation.targetId)
            }
            fragment.notifyTopConversation(false)
            ImHelper.refreshZoneUserInfo(AppUtils.parseUserId(conversation.targetId), object : RequestCallback<ZoneUserInfoResult> {
                override fun onRequestSuccess(result: ZoneUserInfoResult?) {
                    // Only the success callback for the last index redraws the list, whenever it
                    // arrives; with 3 conversations that is index 2. Failures never trigger a
                    // redraw.
                    if (index == conversations.size - 1) {
                        fragment.conversationListAdapter?.notifyDataSetChanged()
                    }
                }

                override fun onRequestFailure(result: ZoneUserInfoResult?) {}
            })
        }
    }

    override fun onError(e: RongIMClient.ErrorCode?) {}
}
