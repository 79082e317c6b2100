// Stand-in for RongCloud IMKit's io.rong.imkit.RongContext: IMKit's shared state (the listeners the app
// set for conversation screens, the registered providers).
package io.rong.imkit;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

public class RongContext {
    private static final RongContext INSTANCE = new RongContext();

    private RongIM.ConversationBehaviorListener conversationBehaviorListener;
    private RongIM.ConversationClickListener conversationClickListener;
    private final Map<String, IContainerItemProvider.ConversationProvider> conversationTemplates = new HashMap<>();
    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> messageTemplates = new HashMap<>();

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

    /** Registers a conversation provider under the type of its ConversationProviderTag. */
    void registerConversationTemplate(IContainerItemProvider.ConversationProvider provider) {
        ConversationProviderTag tag = provider.getClass().getAnnotation(ConversationProviderTag.class);
        if (tag != null) {
            conversationTemplates.put(tag.conversationType(), provider);
        }
    }

    /** Registers a message provider under the content class of its ProviderTag. */
    void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag != null) {
            messageTemplates.put(tag.messageContent(), provider);
        }
    }

    /** The provider registered for a conversation type ("private", "system" ...), or null. */
    public IContainerItemProvider.ConversationProvider getConversationTemplate(String type) {
        return conversationTemplates.get(type);
    }

    /** The provider registered for a message content class, or null. */
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return messageTemplates.get(type);
    }

    /** The tag of the conversation provider registered for a type, or null. */
    public ConversationProviderTag getConversationProviderTag(String type) {
        IContainerItemProvider.ConversationProvider provider = conversationTemplates.get(type);
        return provider == null ? null : provider.getClass().getAnnotation(ConversationProviderTag.class);
    }
}
