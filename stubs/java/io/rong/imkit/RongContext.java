// Stand-in for RongCloud IMKit's io.rong.imkit.RongContext: IMKit's shared state (the listeners the app
// set for conversation screens, the registered providers).
package io.rong.imkit;

import io.rong.imkit.model.ConversationProviderTag;

public class RongContext {
    private static final RongContext INSTANCE = new RongContext();

    private RongIM.ConversationBehaviorListener conversationBehaviorListener;
    private RongIM.ConversationClickListener conversationClickListener;

    public static RongContext getInstance() {
        return INSTANCE;
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public RongIM.ConversationClickListener getConversationClickListener() {
        return conversationClickListener;
    }

    void setConversationClickListener(RongIM.ConversationClickListener listener) {
        this.conversationClickListener = listener;
    }

    /** The tag of the conversation provider registered for a type; none are registered here. */
    public ConversationProviderTag getConversationProviderTag(String type) {
        return null;
    }
}
