/*
 * DataListResult typed to Conversation, one element per chat conversation.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.Conversation;

/**
 * 会话列表
 */
public class ConversationListResult extends DataListResult<Conversation> {
    private static final long serialVersionUID = 1L;

}
